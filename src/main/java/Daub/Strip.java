/*
 * Abstract horizontal slider control over a 0..1 value: subclasses supply the value, draw the
 * strip into buffer in UpdateImage and react to picks in OnValueChanged. A resize reallocates a
 * checkered backdrop and the buffer at the control's size, then redraws. Painting layers backdrop,
 * buffer and the slider image.
 */
package Daub;

import Platform.Control;
import Platform.Frame;
import Platform.Own;
import Platform.Picture;

public abstract class Strip extends Control {

	protected Canvas target; protected Picture backdrop, buffer;

	public static final int DarkCheckColor = 0xFF444444;
	public static final int LiteCheckColor = 0xFF888888;
	
	protected static final Picture slider = Own.Picture("Skin/Slider.png");
	
	protected abstract float GetValue();
	
	protected abstract void UpdateImage();
	protected abstract void OnValueChanged(float value);
	
	protected void UpdateBackdrop() {
	
		// 2x2 pixel checkerboard behind the strip
		for (int y = 0; y < backdrop.H(); y++) {
			for (int x = 0; x < backdrop.W(); x++) {
			
				boolean odd = (x % 4 < 2) ^ (y % 4 < 2);

				backdrop.SetPixel(x, y, odd ? DarkCheckColor : LiteCheckColor);
			}
		}
	}
	
	/**
	 * Both pictures are dropped when either size is zero, which OnPaint treats as nothing to draw.
	 */
	protected void OnSize(int width, int height) {
	
		if (width > 0 && height > 0) {
		
			buffer = new Picture(W(), H());
			backdrop = new Picture(W(), H());
			
			UpdateBackdrop();
			Update();
		}
		else {
			backdrop = buffer = null;
		}
	}
	
	protected void OnPaint(Frame frame) {

		if (buffer == null || backdrop == null) { return; }
	
		// Centers the slider on the value: 0.5 on a 200-pixel strip with a 10-pixel slider gives x
		// 95.
		int sliderX = (int)(GetValue() * W() + 0.5f) - slider.W() / 2;
		
		frame.Stretch(backdrop, Rect.FromLTWH(0, 0, W(), H()));
		frame.Stretch(buffer, Rect.FromLTWH(0, 0, W(), H()));

		frame.Stretch(slider, Rect.FromLTWH(sliderX, 0, slider.W(), H()));
	}
	
	/**
	 * Maps x to a fraction of the width clamped to 0..1, so x 250 on a 200-pixel strip reports 1.
	 */
	void SelectValue(int x) {
	
		float factor = (float)x / W();
		
		if (factor < 0) { factor = 0; }
		else if (factor > 1) { factor = 1; }
		
		OnValueChanged(factor);
	}
	
	protected void OnMouseMove(int x, int y, int bt, int kb) {
	
		if (bt != 0) { SelectValue(x); }
	}
	
	protected void OnMouseDown(int x, int y, int bt, int kb) {
	
		SelectValue(x);
	}
	
	public void Update() {
	
		UpdateImage(); Invalidate();
	}
	
	public Strip(Canvas target) { this.target = target; }
}
