/*
 * Keeps one square image in two forms: a platform Picture used for drawing and saving, and a
 * row-major raster of premultiplied PreArgb pixels. Pull copies pixels from the picture into the
 * raster and Push copies them back, so raster edits stay out of the picture until Push is called.
 * Each constructor and Resize ends with a full Pull, so the raster starts out matching the
 * picture.
 */
package Daub;

import Platform.Frame;
import Platform.Picture;

public class Layer
{
    private Picture picture; 
    private Hues.PreArgb[][] raster;
    private int resolution; 
    
    public int Resolution () { return resolution; }

    public int W () { return resolution; }
    public int H () { return resolution; }

    public void Push ()
    {
        Push(Rect.FromLTWH(0, 0, resolution, resolution));
    }

    public void Pull ()
    {
        Pull(Rect.FromLTWH(0, 0, resolution, resolution));
    }

    public void Push (Rect rect)
    {
        for (int y = rect.T(); y < rect.B(); y++)
            for (int x = rect.L(); x < rect.R(); x++)
                Push(x, y);
    }

    public void Pull (Rect rect)
    {
        for (int y = rect.T(); y < rect.B(); y++)
            for (int x = rect.L(); x < rect.R(); x++)
                Pull(x, y);
    }

    public void Push (int x, int y)
    {
        picture.SetPixel(x, y, raster[y][x].ToInt());
    }

    public void Pull (int x, int y)
    {
        // A new PreArgb is made for each pixel, and GetPixel hands out that stored object, so
        // changes to it alter the raster directly.
        raster[y][x] = new Hues.PreArgb(picture.GetPixel(x, y));
    }

    public Hues.PreArgb GetPixel (int x, int y)
    {
        return raster[y][x];
    }

    public void Stretch (Frame frame, Rect rect)
    {
        frame.Stretch(picture, rect);
    }

    public void MergeOnto (Layer layer)
    {
        // This layer's picture, not its raster, is drawn over the whole target, then the target's
        // raster is refreshed by Pull.
        layer.picture.GetFrame().Stretch(picture, Rect.FromLTWH(0, 0, layer.picture.W(), layer.picture.H()));
        layer.Pull();
    }

    void Resize (int resolution)
    {
        final Picture picture = new Picture(resolution, resolution);
        final Frame frame = picture.GetFrame();
        frame.SetSmoothingLevel(2);
        // The old picture is stretched into the new one with smoothing before the field is
        // replaced.
        Stretch(frame, Rect.FromLTWH(0, 0, picture.W(), picture.H()));
        this.picture = picture;
        this.raster = new Hues.PreArgb[resolution][resolution];
        this.resolution = resolution;
        Pull();
    }

    public Layer (int resolution)
    {
        this.resolution = resolution;

        picture = new Picture(resolution, resolution);
        raster = new Hues.PreArgb[resolution][resolution];

        Pull();
    }

    public Layer (Picture picture, int offsetX, int offsetY, int resolution)
    {
        this.resolution = resolution;

        this.picture = new Picture(resolution, resolution);
        raster = new Hues.PreArgb[resolution][resolution];

        // Copies the resolution-sized square at the given offset of the source into this layer's
        // own picture.
        this.picture.GetFrame().Stretch(picture,
                Rect.FromLTWH(offsetX, offsetY, resolution, resolution),
                Rect.FromLTWH(0, 0, resolution, resolution));

        Pull();
    }
}
