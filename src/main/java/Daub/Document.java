/*
 * Holds a stack of square layers that share one resolution, and stores them as one tall picture
 * with one square per layer and layer 0 at the bottom. Each change to the layers or the resolution
 * is reported to the registered listeners after it is made. Load and Save use the same stacking
 * order, so a saved file loads back with the same layer indices.
 */
package Daub;

import Platform.Picture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Document
{
    public static final int DefaultResolution = 512;

    private int resolution = DefaultResolution;

    public int Resolution ()
    { return resolution; }

    private static int FloorToPow2 (int value)
    {
        int pow = 1, nextPow = 1;
        while (nextPow <= value) {
            pow = nextPow;
            nextPow *= 2;
        }
        return pow;
    }

    public static int GetResolutionForSize (int maxEdge)
    {
        if (maxEdge < 1) return 1;
        return FloorToPow2(maxEdge);
    }

    public void SuggestResolution (int maxEdge)
    {
        final int newRes = GetResolutionForSize(maxEdge);
        // Nothing is resized or announced when the power of two is unchanged.
        if (newRes == resolution) return;
        resolution = newRes;
        for (Layer layer : layers) layer.Resize(resolution);
        for (Listener listener : listeners) listener.ResolutionChanged(resolution);
    }

    public void Load (String filePath) throws Exception
    {
        if (filePath != null) {
            final Picture picture = new Picture(filePath);
            // The height must be a whole multiple of the width, so a 512 by 1536 picture gives
            // three layers. The check comes before clearing, so a rejected file leaves the current
            // layers in place.
            if (picture.H() % picture.W() != 0) throw new Exception("H != R*N");
            resolution = picture.W();
            layers.clear();
            // Walking from the bottom square upward makes the bottom square layer 0.
            for (int y = picture.H() - resolution; y >= 0; y -= resolution)
                layers.add(new Layer(picture, 0, y, resolution));
        } else {
            layers.clear();
            layers.add(new Layer(resolution = DefaultResolution));
        }

        for (Listener listener : listeners) listener.Loaded();
    }

    public void Save (String filePath) throws Exception
    {
        final Picture picture = new Picture(resolution, resolution * layers.size());
        // Layer i goes to y = (count-1-i)*resolution; with three layers at 512, layer 0 lands at y
        // = 1024 and layer 2 at y = 0.
        for (int i = 0, y = resolution * layers.size()-resolution; i < layers.size(); i++, y -= resolution) {
            layers.get(i).Stretch(picture.GetFrame(), Rect.FromLTWH(0, y, resolution, resolution));
        }
        picture.Save(filePath);
    }

    private final List<Layer> layers = new ArrayList<Layer>();

    public int LayerCount ()
    {
        return layers.size();
    }

    public Layer GetLayer (int index)
    {
        return layers.get(index);
    }

    public Layer AddLayer (int aboveIndex)
    {
        final Layer layer = new Layer(resolution);
        // Inserting at aboveIndex shifts the layer at that index and those over it up by one; the
        // index must lie between 0 and the layer count.
        layers.add(aboveIndex, layer);
        for (Listener listener : listeners) listener.LayersChanged();
        return layer;
    }

    public void SwapLayers (int indexA, int indexB)
    {
        final Layer layerA = layers.get(indexA);
        final Layer layerB = layers.get(indexB);
        layers.set(indexB, layerA);
        layers.set(indexA, layerB);
        for (Listener listener : listeners) listener.LayersChanged();
    }

    public void RemoveLayer (int index)
    {
        layers.remove(index);
        for (Listener listener : listeners) listener.LayersChanged();
    }

    public void MergeDown (int index, int topIndex)
    {
        // The upper layer is drawn onto the lower one before it is removed.
        layers.get(topIndex).MergeOnto(layers.get(index));
        layers.remove(topIndex);
        for (Listener listener : listeners) listener.LayersChanged();
    }

    public void CommitLayer (int index)
    {
        for (Listener listener : listeners) listener.LayerCommitted(index);
    }

    public Document (String filePath) throws Exception
    {
        Load(filePath);
    }

    public static class Listener
    {
        protected void LayersChanged     () { }
        protected void ResolutionChanged (int resolution) { }
        protected void LayerCommitted    (int index) { }
        protected void Loaded            () { }
    }

    /**
     * A set, so registering the same listener twice has no extra effect and the notification order
     * is unspecified.
     */
    private final Set<Listener> listeners = new HashSet<Listener>();

    public void Listen (Listener listener)
    {  listeners.add(listener);  }

    public void Unlisten (Listener listener)
    {  listeners.remove(listener);  }
}
