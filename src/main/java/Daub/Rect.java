/*
 * Integer axis-aligned rectangle that stores all four edges and both sizes, so each Rectangular
 * getter is a plain field read. Every factory and mutator sets the dependent fields to keep r = l
 * + w and b = t + h. Include and Limit change this rectangle in place, while Inflate returns a new
 * one.
 */
package Daub;

import Platform.Rectangular;

public class Rect implements Rectangular {

	private int l, t, r, b, w, h;

	@Override public int L() { return l; } @Override public int R() { return r; }
	@Override public int T() { return t; } @Override public int B() { return b; }
	@Override public int W() { return w; } @Override public int H() { return h; }
	
	public Rect() { l = t = r = b = w = h = 0; }
	
	public Rect(Rect source) {
	
		l = source.l; t = source.t; r = source.r;
		b = source.b; w = source.w; h = source.h;
	}
	
	public static Rect FromLTWH(int l, int t, int w, int h) {

		Rect r = new Rect();
		
		r.l = l; r.t = t;
		r.w = w; r.h = h;
		r.r = l + w; r.b = t + h;
		
		return r;
	}

	public static Rect FromLTRB(int l, int t, int r, int b) {

		Rect rect = new Rect();
		
		rect.l = l; rect.t = t;
		rect.r = r; rect.b = b;
		rect.w = r - l; rect.h = b - t;
		
		return rect;
	}
	
	/**
	 * Anchors at the right-bottom corner: FromRBWH(10, 10, 4, 3) gives left 6 and top 7.
	 */
	public static Rect FromRBWH(int r, int b, int w, int h) {

		Rect rect = new Rect();
		
		rect.r = r; rect.b = b;
		rect.w = w; rect.h = h;
		
		rect.l = r - w;
		rect.t = b - h;
		
		return rect;
	}
	
	/**
	 * A negative delta shrinks the rectangle: Inflate(1) on 0, 0, 4, 4 gives -1, -1, 5, 5 with
	 * width 6.
	 */
	public Rect Inflate(int delta) {
	
		return FromLTRB(
		
			l - delta, t - delta,
			r + delta, b + delta
		);
	}
	
	/**
	 * Grows this rectangle to the bounding box of both.
	 */
	public void Include(Rect rect) {
	
		if (rect.l < l) { l = rect.l; }
		if (rect.r > r) { r = rect.r; }
	
		if (rect.t < t) { t = rect.t; }
		if (rect.b > b) { b = rect.b; }
		
		w = r - l;
		h = b - t;
	}

	/**
	 * Shrinks to the overlap; with no overlap, w or h comes out zero or negative.
	 */
	public void Limit(Rect rect) {
	
		if (rect.l > l) { l = rect.l; }
		if (rect.t > t) { t = rect.t; }
		
		if (rect.r < r) { r = rect.r; }
		if (rect.b < b) { b = rect.b; }
		
		w = r - l;
		h = b - t;
	}
	
	/**
	 * Half-open test: the left and top edges count, the right and bottom do not, so FromLTWH(2, 3,
	 * 4, 5) holds (2, 3) but not (6, 3).
	 */
	public boolean Has(int x, int y) {
	
		return x >= l && y >= t && x < r && y < b;
	}
	
	@Override public String toString() {
	
		return "[" + l + "*" + t + "|" + r + "*" + b + "(" + w + "*" + h + ")]";
	}
};
