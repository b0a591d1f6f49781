package Platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameTest {

    // A picture's fresh graphics has no clip: its frame still covers the whole picture
    @Test public void PictureFrameTilesTheWholePicture() {
        final Picture tile = new Picture(1, 1);
        tile.SetPixel(0, 0, 0xFFFF0000);
        final Picture picture = new Picture(4, 3);
        picture.GetFrame().Tile(tile);
        // (3, 2) is the last pixel of the 4x3 picture. It is filled only if the tiling reaches it.
        assertEquals(0xFFFF0000, picture.GetPixel(3, 2));
    }
}
