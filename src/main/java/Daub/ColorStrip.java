/*
 * Draws a slider image for one brush color component and writes slider values back into the brush
 * color. Subclasses pick the component in ValueToColor and adjust the lower band's color in
 * ApplyAltColor, while UpdateImage sweeps that component from 0 at the left edge across the buffer
 * width. Each strip subscribes to brush color changes in its constructor, so it redraws whenever
 * the color moves.
 */
package Daub;

public abstract class ColorStrip extends Strip
{
    //Base

    protected abstract void ValueToColor (float value, Hues.Ahsv color);

    protected abstract void ApplyAltColor (Hues.Ahsv color);

    protected @Override void UpdateImage ()
    {
        final Hues.Ahsv color = target.GetBrushColor();
        final Hues.Ahsv altColor = target.GetBrushColor();
        altColor.A = 1;
        // The alt color is made opaque before the subclass adjusts it, so the lower band shows the
        // component without the brush's transparency.
        ApplyAltColor(altColor);

        for (int x = 0; x < buffer.W(); x++) {
            // t runs from 0 at x = 0 up to (W-1)/W, so the right edge never reaches exactly 1.
            final float t = (float)x / buffer.W();

            ValueToColor(t, color);
            ValueToColor(t, altColor);

            // The top three quarters show the plain color and the rest the alt color; with H = 24,
            // split = 24*3/4 = 18, so rows 0 to 17 and rows 18 to 23.
            final int split = buffer.H() * 3/4;
            final int colorPixel = color.ToInt();
            final int altPixel = altColor.ToInt();

            for (int y = 0; y < split; y++)
                buffer.SetPixel(x, y, colorPixel);

            for (int y = split; y < buffer.H(); y++)
                buffer.SetPixel(x, y, altPixel);
        }
    }

    protected @Override void OnValueChanged (float value)
    {
        final Hues.Ahsv color = target.GetBrushColor();
        // Clamped to [0, 1], so dragging past either end pins the component at that end.
        ValueToColor(value < 0? 0 : value > 1? 1 : value, color);
        target.SetBrushColor(color);
    }

    //Extended

    public static class HueStrip         extends ColorStrip { protected @Override float GetValue () { return target.GetBrushColor().H; } protected @Override void ValueToColor (float value, Hues.Ahsv color) { color.H = value; } protected @Override void ApplyAltColor (Hues.Ahsv color) { color.V = 1; color.S = 1; } public HueStrip (Canvas canvas) { super(canvas); } }
    public static class SaturationStrip  extends ColorStrip { protected @Override float GetValue () { return target.GetBrushColor().S; } protected @Override void ValueToColor (float value, Hues.Ahsv color) { color.S = value; } protected @Override void ApplyAltColor (Hues.Ahsv color) { color.V = 1; } public SaturationStrip (Canvas canvas) { super(canvas); } }
    /**
     * Both leave the alt color as is; for AlphaStrip, ValueToColor then overwrites the forced
     * alpha in each column, so both bands show the same ramp.
     */
    public static class ValueStrip       extends ColorStrip { protected @Override float GetValue () { return target.GetBrushColor().V; } protected @Override void ValueToColor (float value, Hues.Ahsv color) { color.V = value; } protected @Override void ApplyAltColor (Hues.Ahsv color) { } public ValueStrip (Canvas canvas) { super(canvas); } }
    public static class AlphaStrip       extends ColorStrip { protected @Override float GetValue () { return target.GetBrushColor().A; } protected @Override void ValueToColor (float value, Hues.Ahsv color) { color.A = value; } protected @Override void ApplyAltColor (Hues.Ahsv color) { } public AlphaStrip (Canvas canvas) { super(canvas); } }

    public ColorStrip (Canvas canvas)
    {
        super(canvas);
        canvas.Subscribe(new Canvas.Handler() {
            @Override protected void BrushColorChanged (Hues.Ahsv color)
            {  Update();  }
        });
    }
}
