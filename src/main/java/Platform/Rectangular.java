/*
 * Integer edges and sizes shared by rectangles, frames and widgets.
 */
package Platform;

public interface Rectangular {

	int L(); int R();
	int T(); int B();
	
	int W(); int H();
};
