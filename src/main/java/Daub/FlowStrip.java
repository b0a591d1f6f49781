/*
 * Slider for brush flow that reads and writes the flow on target, paints its whole image in the
 * current brush color, and redraws when either the flow or the color changes.
 */
package Daub;

public class FlowStrip extends Strip
{
    public FlowStrip (Canvas canvas)
    {
        super(canvas);
        canvas.Subscribe(new Canvas.Handler() {
            @Override protected void BrushColorChanged (Hues.Ahsv color)
            {  Update();  }
            @Override protected void BrushFlowChanged (float flow)
            {  Update();  }
        });
    }

    @Override protected float GetValue ()
    {  return target.GetBrushFlow();  }

    /**
     * Unlike the color strips, the value is passed on without clamping.
     */
    @Override protected void OnValueChanged (float value)
    {  target.SetBrushFlow(value);  }

    @Override protected void UpdateImage ()
    {
        final int argb = target.GetBrushColor().ToInt();
        for (int x = 0; x < buffer.W(); x++)
            for (int y = 0; y < buffer.H(); y++)
                buffer.SetPixel(x, y, argb);
    }
}
