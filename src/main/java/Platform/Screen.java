/*
 * Reads desktop state: a screen pixel's ARGB color through a new Robot, or 0 if none can be
 * created, and the cursor position.
 */
package Platform;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

public final class Screen {

	public static int GetPixel(int x, int y) {
	
		try   { return new Robot().getPixelColor(x, y).getRGB(); }
		catch (AWTException e) { return 0; }
	}

	public static Point GetCursorLocation() {
	
		return MouseInfo.getPointerInfo().getLocation();
	}
};
