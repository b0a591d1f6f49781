/*
 * Draws the brush outline as a dark circle with a light one just inside it, both at quarter
 * opacity, so the ring shows on both light and dark paint.
 */
package Daub;

import Platform.Frame;
import Platform.Widget;

import java.awt.Color;

public class BrushCursor extends Widget {

    static final float alpha = 0.25f;
    static final Color
            inColor = new Color(1.0f, 1.0f, 1.0f, alpha),
            outColor = new Color(0.0f, 0.0f, 0.0f, alpha);

    protected void OnPaint(Frame frame) {
        frame.SetColor(outColor);
        frame.DrawArc(0, 0, W() - 1, H() - 1, 0, 360);
        frame.SetColor(inColor);
        frame.DrawArc(1, 1, W() - 3, H() - 3, 0, 360);
    }
}
