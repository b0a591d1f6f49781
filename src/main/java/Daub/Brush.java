/*
 * Paints soft round dabs of one colour into a Layer. Regenerate turns radius and flow into a
 * square mask of per-pixel strengths, and Splat blends that mask into the layer at a sub-pixel
 * position. Touch starts a stroke with one dab, and Drag lays further dabs at a fixed spacing
 * along the path. Both clip the changed rectangle to the layer, pass it to Push and return it.
 */
package Daub;

public class Brush {

    /**
     * This is the exponent in the falloff 1 - d^15, which keeps strength near full until close to
     * the rim.
     */
    private static final int hardnessPow = 15;
    private static final float relativeInterval = 0.05f;
    /**
     * These are the per-dab alpha at flow 0, 0.5 and 1, and flow between them is interpolated in
     * two linear pieces.
     */
    private static final float mina = 0.001f, mida = 0.02f, maxa = 0.2f;

    private int radius, side;
    private float alpha, flow;
    private float[] mask;

    /**
     * Holds the last pointer position and the last dabbed point, which trails the pointer by less
     * than one spacing step.
     */
    private float lastMoveX, lastMoveY, lastSplatX, lastSplatY;

    public int GetSide() { return side; }
    public int GetRadius() { return radius; }
    public float GetFlow() { return flow; }

    public void SetRadius(int value) {
        radius = value;
        Regenerate();
    }
    public void SetFlow(float value) {
        flow = value;
        Regenerate();
    }

    public Hues.Ahsv Color;

    private void Regenerate() {
        // Flow 0.25 gives 0.001 + 0.019 * 0.5 = 0.0105.
        if (flow < 0.5)
            alpha = mina + (mida - mina) * flow * 2;
        else
            alpha = mida + (maxa - mida) * (flow - 0.5f) * 2;

        int i = 0;
        side = 1 + radius * 2;
        mask = new float[side * side];
        // Radius 0 gives a one-cell mask, and returning here avoids dividing by a zero radius
        // below.
        if (mask.length == 1) {
            mask[0] = alpha;
            return;
        }
        for (int y=0; y<side; y++) {
            for (int x=0; x<side; x++, i++) {
                float dx = x - radius;
                float dy = y - radius;
                // Distance is measured from the cell edge nearest the centre. With radius 2, cell
                // (0, 2) gets ratio 0.75 and about 0.99 of alpha, while the corner at ratio 1.06
                // clamps to 0.
                if (dx < 0)
                    dx += 0.5;
                else if (dx > 0)
                    dx -= 0.5;
                if (dy < 0)
                    dy += 0.5;
                else if (dy > 0)
                    dy -= 0.5;
                double r = Math.sqrt(dx * dx + dy * dy);
                r /= radius;
                float c = 1 - (float) Math.pow(r, hardnessPow);
                mask[i] = c > 0 ? c * alpha : 0;
            }
        }
    }

    public Brush(int radius, float flow, Hues.Ahsv color) {
        this.radius = radius;
        this.flow = flow;
        this.Color = color;
        Regenerate();
    }

    public Rect GetBounds(int x, int y) {
        return Rect.FromLTWH(x - radius, y - radius, side, side);
    }

    private Rect Splat(float x, float y, Layer layer) {
        Hues.PreArgb colorPre = new Hues.PreArgb(Color);

        // When x - m is not an integer, r - l - 1 equals side, so the loops visit side by side
        // cells in mask order. Side 5 and x 10.3 give l 7, r 13 and five columns.
        float m = side / 2f;
        int l = (int) Math.floor(x - m);
        int r = (int) Math.ceil(x + m);
        int t = (int) Math.floor(y - m);
        int b = (int) Math.ceil(y + m);

        // These are bilinear weights for the fractional position. The four products sum to 1, so
        // each mask value is spread over a 2 by 2 block of pixels.
        float wx = Math.round(x) + 0.5f - x;
        float wy = Math.round(y) + 0.5f - y;

        float wxA = wx * wy;
        float wxB = (1 - wx) * wy;
        float wxC = wx * (1 - wy);
        float wxD = (1 - wx) * (1 - wy);

        for (int i=0, posy = t; posy++ < b - 1; ) {
            for (int posx = l; posx++ < r - 1; i++) {
                // i advances on every inner iteration, so skipping cells outside the layer keeps
                // the mask index aligned.
                if (posx - 1 >= 0 && posx < layer.W() && posy - 1 >= 0 && posy < layer.H()) {
                    float c = mask[i];
                    Blender.Default.Blend(layer.GetPixel(posx - 1, posy - 1), colorPre, wxA * c);
                    Blender.Default.Blend(layer.GetPixel(posx - 0, posy - 1), colorPre, wxB * c);
                    Blender.Default.Blend(layer.GetPixel(posx - 1, posy - 0), colorPre, wxC * c);
                    Blender.Default.Blend(layer.GetPixel(posx - 0, posy - 0), colorPre, wxD * c);
                }
            }
        }

        return Rect.FromLTRB(l, t, r + 1, b + 1);
    }

    public Rect Touch(float x, float y, Layer layer) {
        Rect bounds = Splat(x, y, layer);
        lastMoveX = lastSplatX = x;
        lastMoveY = lastSplatY = y;
        bounds.Limit(Rect.FromLTWH(0, 0, layer.W(), layer.H()));
        layer.Push(bounds);
        return bounds;
    }

    public Rect Drag(float x, float y, Layer layer) {
        float moveDx = x - lastMoveX;
        float moveDy = y - lastMoveY;

        // A repeated pointer position changes nothing and returns null.
        if (moveDx == 0 && moveDy == 0)
            return null;

        lastMoveX = x;
        lastMoveY = y;

        float dx = x - lastSplatX;
        float dy = y - lastSplatY;
        float mag = (float)Math.sqrt(dx * dx + dy * dy);
        // Spacing is 5% of the mask side. With side 21 the spacing is 1.05, so a distance of 3.3
        // since the last dab lays 3 dabs and carries 0.15 over to the next call.
        float interval = relativeInterval * side;
        if (mag <= interval)
            return null;
        float nx = dx * interval / mag;
        float ny = dy * interval / mag;
        int nSteps = (int)(mag / interval);
        Rect bounds = Rect.FromLTWH((int)x, (int)y, 0, 0);
        for (int j=0; j<nSteps; j++) {
            lastSplatX += nx;
            lastSplatY += ny;
            bounds.Include(Splat(lastSplatX, lastSplatY, layer));
        }

        bounds.Limit(Rect.FromLTWH(0, 0, layer.W(), layer.H()));
        layer.Push(bounds);

        return bounds;
    }
}
