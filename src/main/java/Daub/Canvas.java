/*
 * Shows a Document's layers scaled into a centred square and turns mouse input into painting,
 * brush-size tuning or colour picking on the active layer. Window and canvas coordinates are
 * linked through left, top and zoom, which Reconfigure recomputes on resize, load or resolution
 * change. activeLayer and current must name the same layer, so layer operations update both and
 * then notify the subscribed Handlers.
 */
package Daub;

import Platform.Control;
import Platform.Frame;
import Platform.Screen;
import Platform.Widget;

import java.awt.Color;
import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

public class Canvas extends Control {

    public final Document document;

    Document.Listener documentListener = new Document.Listener() {

        protected void LayersChanged() {
            InvalidateCanvas();
        }

        // Keeps the brush the same fraction of the picture, so 0.05 at resolution 2000 gives
        // radius 100.
        protected void ResolutionChanged(int newResolution) {
            SetBrushRelativeRadius(relativeBrushRadius);
            Reconfigure();
        }

        // After a load the top layer becomes active and the radius is rebuilt for the loaded
        // resolution.
        protected void Loaded() {
            activeLayer = document.LayerCount()- 1;
            current = document.GetLayer(activeLayer);
            SetBrushRelativeRadius(relativeBrushRadius);
            Reconfigure();
            for (Handler h : listeners)
                h.ActiveLayerChanged(activeLayer);
        }
    };

    private float curX, curY;
    private BrushCursor cursor;
    private Brush brush;

    /**
     * Places the cursor as a square around the brush in window units, only while it is visible.
     */
    void UpdateCursor() {
        if (cursor.IsVisible()) {
            cursor.Place(Rect.FromLTRB(
                    C2WX(curX - brush.GetRadius()),
                    C2WY(curY - brush.GetRadius()),
                    C2WX(curX + brush.GetRadius()),
                    C2WY(curY + brush.GetRadius())));
        }
    }

    /**
     * This is the brush radius as a fraction of the document resolution, and the absolute radius
     * comes from it by truncation.
     */
    private float relativeBrushRadius = 0.05f;

    public Hues.Ahsv GetBrushColor() {
        return new Hues.Ahsv(brush.Color);
    }

    public float GetBrushFlow() {
        return brush.GetFlow();
    }

    public void SetBrushColor(Hues.Ahsv color) {
        brush.Color = new Hues.Ahsv(color);
        // Each handler receives its own newly built Ahsv, not the object stored in the brush.
        for (Canvas.Handler h : listeners)
            h.BrushColorChanged(new Hues.Ahsv(color));
    }

    public void SetBrushFlow(float flow) {
        brush.SetFlow(flow);
        for (Canvas.Handler h : listeners)
            h.BrushFlowChanged(brush.GetFlow());
    }

    void SetBrushAbsoluteRadius(int absoluteRadius) {
        brush.SetRadius(absoluteRadius);
        // Reads the radius back from the brush and divides it by the resolution, so radius 50 at
        // 1000 gives 0.05.
        relativeBrushRadius = (float)brush.GetRadius() / document.Resolution();
        UpdateCursor();
    }

    void SetBrushRelativeRadius(float relativeRadius) {
        relativeBrushRadius = relativeRadius;
        brush.SetRadius((int)(document.Resolution() * relativeBrushRadius));
    }

    private static final Color backColor = Color.GRAY;
    private static final float overlayAlpha = 0.5f;

    private int left, top;
    private float zoom;
    private Rect square;

    /**
     * Canvas units are window pixels divided by zoom, minus the offset, and the C2W methods invert
     * this and truncate to int. With zoom 0.5 and left 100, window x 300 maps to 500 and back to
     * 300.
     */
    public float W2CS(int wS) { return wS / zoom; }
    public float W2CX(int wX) { return wX / zoom - left; }
    public float W2CY(int wY) { return wY / zoom - top; }

    public int C2WS(float cS) { return (int)(cS * zoom); }
    public int C2WX(float cX) { return (int)((cX + left) * zoom); }
    public int C2WY(float cY) { return (int)((cY + top) * zoom); }

    public Rect C2W(Rect c) { return Rect.FromLTRB(C2WX(c.L()), C2WY(c.T()), C2WX(c.R()), C2WY(c.B())); }

    private void Reconfigure() {
        // The left side is always 1, so the first branch runs when the control is taller than
        // wide: it fits the width and centres vertically, while the other branch fits the height.
        // A control of 800 by 600 at resolution 1000 gives zoom 0.6, left 166 and a 600 pixel
        // square at x 99.
        if ((float)document.Resolution() / document.Resolution() > (float)W() / H()) {
            left = 0;
            zoom = (float)W() / document.Resolution();
            top = (int)((H() / zoom - document.Resolution()) / 2);
        }
        else {
            top = 0;
            zoom = (float)H() / document.Resolution();
            left = (int)((W() / zoom - document.Resolution()) / 2);
        }
        int sideLen = (int)(document.Resolution() * zoom);
        square = Rect.FromLTWH(
                (int)(left * zoom),
                (int)(top * zoom),
                sideLen, sideLen);

        // The picture has moved under the mouse, so cursor visibility and canvas position are
        // refreshed from the current mouse location.
        Point mp = GetMousePosition();

        cursor.SetVisible(mp.x >= 0 && mp.x < W() && mp.y >= 0 && mp.y < H());
        curX = W2CX(mp.x);
        curY = W2CY(mp.y);
        UpdateCursor();

        Invalidate();
    }

    public void InvalidateCanvas(Rect rect) { Invalidate(C2W(rect)); }
    public void InvalidateCanvas() {
        Invalidate();
    }

    protected void OnPaint(Frame frame) {
        frame.SetColor(backColor);
        frame.FillRect(square);

        // Layers are drawn bottom up. Those above the active one are shown at half opacity, or not
        // at all while hiding, and only the active layer gets smoothing level 2.
        for (int layer=0; layer<document.LayerCount(); layer++) {
            frame.SetAlpha(layer <= activeLayer ? 1.0f : (overhide ? 0.0f : overlayAlpha));
            frame.SetSmoothingLevel(layer == activeLayer ? 2 : 1);
            document.GetLayer(layer).Stretch(frame, square);
            frame.SetAlpha(1.0f);
        }
    }

    private boolean overhide = false;

    private int activeLayer;
    private Layer current;

    public int ActiveLayerIndex() { return activeLayer; }
    public boolean IsHiding() { return overhide; }

    public void SelectLayer(int idx) {
        activeLayer = idx;

        // Out-of-range indices are clamped to the first or last layer.
        if (activeLayer < 0) activeLayer = 0;
        else if (activeLayer >= document.LayerCount() - 1) activeLayer = document.LayerCount() - 1;

        current = document.GetLayer(activeLayer);

        InvalidateCanvas();
        for (Handler h : listeners)
            h.ActiveLayerChanged(activeLayer);
    }

    public void SwitchLayer(int dA) {
        if (document.LayerCount() == 1)
            return;
        SelectLayer(activeLayer + dA);
    }

    public void AddLayer(int dA) {
        // The index moves by dA first, and a new layer is added at that index and becomes current.
        current = document.AddLayer(activeLayer += dA);
        for (Handler h : listeners)
            h.ActiveLayerChanged(activeLayer);
    }

    public void MoveLayer(int dA) {
        if (document.LayerCount() == 1)
            return;

        int toIndex = activeLayer + dA;

        // A move past either end is ignored, not clamped.
        if (toIndex < 0)
            return;
        if (toIndex >= document.LayerCount())
            return;

        document.SwapLayers(activeLayer, toIndex);
        activeLayer = toIndex;

        for (Handler h : listeners)
            h.ActiveLayerChanged(activeLayer);
    }

    public void DeleteLayer() {
        if (document.LayerCount() == 1)
            return;

        document.RemoveLayer(activeLayer);

        // After removal the layer below becomes active, or the first layer if the bottom one was
        // deleted.
        if (--activeLayer < 0)
            activeLayer = 0;

        current = document.GetLayer(activeLayer);

        for (Handler h : listeners)
            h.ActiveLayerChanged(activeLayer);
    }

    public void MergeLayers(int upper, int lower) {
        // Both arguments are offsets from the active layer. With active layer 3, MergeLayers(0,
        // -1) calls MergeDown(2, 3) and makes layer 2 active.
        upper += activeLayer;
        lower += activeLayer;
        if (lower < 0) return;
        if (upper >= document.LayerCount()) return;

        document.MergeDown(lower, upper);
        activeLayer = lower;
        current = document.GetLayer(lower);
        for (Handler h : listeners)
            h.ActiveLayerChanged(activeLayer);
    }

    public void ToggleHiding() {
        overhide = !overhide;
        InvalidateCanvas();
        for (Handler h : listeners)
            h.HidingChanged(overhide);
    }

    public enum WorkMode {
        NOTHING,
        PAINTING,
        TUNING,
        PICKING
    }
    /**
     * Set on press by OnMouseDown or by SetMode, and reset to NOTHING on every release.
     */
    private WorkMode mode = WorkMode.NOTHING;

    public WorkMode GetMode() { return mode; }

    public void SetMode(WorkMode m) {
        mode = m;
        for (Handler h : listeners)
            h.ModeChanged(m);
    }

    protected void OnMouseMove(int wX, int wY, int button, int keys) {
        float cX = W2CX(wX);
        float cY = W2CY(wY);

        // Without a held button only the cursor follows the mouse, whatever the mode.
        WorkMode m = WorkMode.NOTHING;
        if (button != 0) m = mode;

        switch (m) {
            case NOTHING:
                curX = cX;
                curY = cY;
                UpdateCursor();
                break;
            case PICKING:
                curX = cX;
                curY = cY;
                Pick();
                break;
            case PAINTING:
                curX = cX;
                curY = cY;
                Rect bounds = brush.Drag(cX, cY, current);
                // Drag returns null when the move was too short to lay a dab, and then nothing is
                // repainted.
                if (bounds != null) {
                    InvalidateCanvas(bounds.Inflate(2));
                }
                UpdateCursor();
                break;
            case TUNING:
                // curX and curY stay at the press point while tuning, so the radius is the drag
                // distance. Pressing at (100, 100) and moving to (130, 140) gives 50.
                float dx = cX - curX;
                float dy = cY - curY;
                SetBrushAbsoluteRadius((int)Math.sqrt(dx * dx + dy * dy));
                break;
        }
    }

    protected void OnMouseEnter(int wX, int wY, int button, int keys) {
        float cX = W2CX(wX);
        float cY = W2CY(wY);
        curX = cX;
        curY = cY;
        cursor.SetVisible(mode != WorkMode.PICKING);
        UpdateCursor();
    }

    protected void OnMouseDown(int wX, int wY, int button, int keys) {
        float cX = W2CX(wX);
        float cY = W2CY(wY);

        curX = cX;
        curY = cY;

        // A new mode is chosen only when idle. Plain button 1 paints; otherwise button 3 or
        // exactly Ctrl tunes; otherwise button 2 or exactly Shift picks, and anything else stays
        // NOTHING. Keys are compared for equality, so combined modifiers match neither Ctrl nor
        // Shift.
        if (mode == WorkMode.NOTHING) {
            if (button == 1 && keys == 0)
                mode = WorkMode.PAINTING;
            else if (button != 3 && keys != Keys.Ctrl) {
                if (button == 2 || keys == Keys.Shift)
                    mode = WorkMode.PICKING;
            }
            else
                mode = WorkMode.TUNING;
        }

        switch (mode) {
            case PAINTING:
                Rect r = brush.Touch(cX, cY, current).Inflate(2);
                InvalidateCanvas(r);
                break;
            case TUNING:
                // The radius starts at zero so the following drag sets it to the distance from the
                // press point.
                SetBrushAbsoluteRadius(0);
                break;
            case PICKING:
                cursor.SetVisible(false);
                Pick();
                break;
        }

        UpdateCursor();
        for (Handler h : listeners)
            h.ModeChanged(mode);
    }

    protected void OnMouseUp(int wX, int wY, int button, int keys) {
        float cX = W2CX(wX);
        float cY = W2CY(wY);
        switch (mode) {
            case PAINTING:
                // Only a painting stroke is committed, once per press and release.
                document.CommitLayer(activeLayer);
                break;
            case TUNING:
                curX = cX;
                curY = cY;
                break;
            case PICKING:
                cursor.SetVisible(true);
                break;
        }
        mode = WorkMode.NOTHING;
        UpdateCursor();
        for (Handler h : listeners)
            h.ModeChanged(mode);
    }

    protected void OnMouseOut() {
        cursor.SetVisible(false);
        UpdateCursor();
    }

    /**
     * Returns the colour of the topmost pixel with nonzero alpha, searching from the active layer
     * down and ignoring layers above it. It returns 0 outside the square or when every searched
     * pixel is transparent.
     */
    int PickTopPixel(int wX, int wY) {
        if (!square.Has(wX, wY))
            return 0;

        float cX = W2CX(wX);
        float cY = W2CY(wY);

        for (int layer=activeLayer; layer>=0; --layer) {
            Hues.PreArgb c = document.GetLayer(layer).GetPixel((int)cX, (int)cY);
            if (c.A > 0)
                return c.ToInt();
        }

        return 0;
    }

    void Pick() {
        Point mp = GetMousePosition();

        int c;
        // Inside the control the layers are sampled, and outside it the colour comes from the
        // screen pixel under the global cursor.
        if (mp.x >= 0 && mp.y >= 0 && mp.x < W() && mp.y < H()) {
            c = PickTopPixel(mp.x, mp.y);
        }
        else {
            Point global = Screen.GetCursorLocation();
            c = Screen.GetPixel(global.x, global.y);
        }

        Hues.RgbToHsv(new Hues.Rgb(c), brush.Color);

        for (Handler h : listeners)
            h.BrushColorChanged(new Hues.Ahsv(brush.Color));
    }

    /**
     * Gives the ratio of the resolution suited to the square's on-screen width to the current
     * resolution. 1.0 means they already match, and 0 is returned before Reconfigure has built the
     * square.
     */
    public float EstimateReres() {
        if (square == null) {
            return 0.0f;
        }
        return Document.GetResolutionForSize(square.W()) / (float) document.Resolution();
    }

    public void ResToSize() {
        if (EstimateReres() == 1.0f)
            return;
        document.SuggestResolution(square.W());
        // Reapplies the relative radius so the brush keeps its proportion if the resolution
        // changed.
        SetBrushRelativeRadius(relativeBrushRadius);
    }

    public Canvas(Document document) throws Exception {
        super();
        this.document = document;
        activeLayer = this.document.LayerCount() - 1;
        current = this.document.GetLayer(activeLayer);
        super.Subscribe(new Widget.Handler() {
            protected void SizeChanged(int newWidth, int newHeight) {
                Reconfigure();
            }
        });
        this.document.Listen(documentListener);
        // The brush starts at half flow and 5% radius, with a random second colour component.
        brush = new Brush(
                (int)(this.document.Resolution() * relativeBrushRadius),
                .5f,
                new Hues.Ahsv(1.0f, (float)Math.random(), 1.0f, 1.0f));
        cursor = new BrushCursor();
        cursor.SetVisible(false);
        Add(cursor, 1);
    }

    /**
     * A HashSet ignores a repeated subscription of the same handler and gives no fixed
     * notification order.
     */
    private final Set<Handler> listeners = new HashSet<Handler>();

    public void Subscribe(Handler handler) { listeners.add(handler); }
    public void Unsubscribe(Handler handler) { listeners.remove(handler); }

    /**
     * The callbacks do nothing by default, so subscribers override only the events they need.
     */
    public static class Handler {
        protected void BrushColorChanged(Hues.Ahsv brushColor) {}
        protected void BrushFlowChanged(float brushFlow) {}
        protected void HidingChanged(boolean hiding) {}
        protected void ModeChanged(WorkMode mode) {}
        protected void ActiveLayerChanged(int layerIndex) {}
    }
}
