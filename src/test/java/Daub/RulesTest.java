/*
 * Checks Daub's non-visual rules directly, without a window. It covers the stacked-square PNG
 * format and the resolution rule of Document, Canvas layer edits at the stack's ends, Hues
 * conversions and packing, Rect union and clipping, and Brush dabs at a layer's edges. PNG inputs
 * are written to a per-test temporary folder.
 */
package Daub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The rules the jobs rest on: the file format, the layer stack's ends, colours, rectangles, the brush
public class RulesTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rows above y = w, the file's first square, take top and the rest take bottom. In a 4x8
     * image, rows 0..3 are top and 4..7 are bottom.
     */
    private File Png(int w, int h, int top, int bottom) throws Exception {
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.setRGB(x, y, y < w ? top : bottom);
        final File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test public void DocumentLoadsAndSavesStackedSquares() throws Exception {
        // Layer 0 is the file's bottom square and layer 1 its top. The 0x80 alpha comes back
        // unchanged.
        final Document document = new Document(Png(4, 8, 0xFFFF0000, 0x800000FF).getPath());
        assertEquals(4, document.Resolution());
        assertEquals(2, document.LayerCount());
        assertEquals(0x800000FF, document.GetLayer(0).GetPixel(1, 1).ToInt());
        assertEquals(0xFFFF0000, document.GetLayer(1).GetPixel(1, 1).ToInt());

        final File saved = new File(folder.getRoot(), "saved.png");
        document.Save(saved.getPath());
        final BufferedImage image = ImageIO.read(saved);
        // Saving keeps the same order: the top layer stays at row 1 and the bottom layer at row 6.
        assertEquals(8, image.getHeight());
        assertEquals(0xFFFF0000, image.getRGB(2, 1));
        assertEquals(0x800000FF, image.getRGB(2, 6));

        try {
            // A height of 6 is not a whole number of 4-wide squares, so loading throws with
            // exactly this message.
            new Document(Png(4, 6, 0xFFFF0000, 0xFF0000FF).getPath());
            fail("a picture of 4x6 was taken as layers");
        } catch (Exception e) {
            assertEquals("H != R*N", e.getMessage());
        }
    }

    @Test public void ResolutionIsTheLargestPowerOfTwoThatFits() {
        // 0 still gives 1, and 1023 rounds down to 512.
        assertEquals(1, Document.GetResolutionForSize(0));
        assertEquals(512, Document.GetResolutionForSize(512));
        assertEquals(512, Document.GetResolutionForSize(1023));
    }

    @Test public void LayerEditsStopAtTheEndsOfTheStack() throws Exception {
        final Document document = new Document(null);
        final Canvas canvas = new Canvas(document);
        // On a single layer each edit changes nothing: one layer, index 0.
        canvas.SwitchLayer(+1);
        canvas.MoveLayer(+1);
        canvas.MergeLayers(0, -1);
        canvas.DeleteLayer();
        assertEquals(1, document.LayerCount());
        assertEquals(0, canvas.ActiveLayerIndex());

        // After AddLayer, the edits that reach past the top leave two layers, with index 1 active.
        canvas.AddLayer(+1);
        canvas.SwitchLayer(+1);
        canvas.MoveLayer(+1);
        canvas.MergeLayers(+1, 0);
        assertEquals(2, document.LayerCount());
        assertEquals(1, canvas.ActiveLayerIndex());

        // Switching down twice stops at 0, and moving down from 0 does nothing.
        canvas.SwitchLayer(-1);
        canvas.SwitchLayer(-1);
        canvas.MoveLayer(-1);
        assertEquals(0, canvas.ActiveLayerIndex());
    }

    private static void AssertRgb(float r, float g, float b, Hues.Rgb rgb) {
        assertEquals(r, rgb.R, 1e-5f);
        assertEquals(g, rgb.G, 1e-5f);
        assertEquals(b, rgb.B, 1e-5f);
    }

    @Test public void HuesTurnHsvToRgbAndBack() {
        // one hue in each sixth of the circle, each a branch of its own
        final float[][] sixths = { {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {0, 1, 1}, {0, 0, 1}, {1, 0, 1} };
        for (int i = 0; i < 6; i++) {
            final Hues.Rgb rgb = new Hues.Rgb(new Hues.Hsv(i / 6f, 1, 1));
            AssertRgb(sixths[i][0], sixths[i][1], sixths[i][2], rgb);
            assertEquals(i / 6f, new Hues.Hsv(rgb).H, 1e-5f);
        }
        // V 0.8 is the largest channel, and 0.8 × (1 − 0.5) = 0.4 is the smallest; hue 0 puts the
        // largest in red.
        AssertRgb(0.8f, 0.4f, 0.4f, new Hues.Rgb(new Hues.Hsv(0, 0.5f, 0.8f)));

        // Gray has exactly zero hue and saturation, and black also gets saturation 0.
        final Hues.Hsv gray = new Hues.Hsv(new Hues.Rgb(0.5f, 0.5f, 0.5f));
        assertEquals(0, gray.H, 0);
        assertEquals(0, gray.S, 0);
        assertEquals(0.5f, gray.V, 0);
        assertEquals(0, new Hues.Hsv(new Hues.Rgb(0, 0, 0)).S, 0);
    }

    @Test public void HuesPackColours() {
        // Both straight and premultiplied colours pack back to the same int.
        assertEquals(0x80402010, new Hues.Argb(0x80402010).ToInt());
        assertEquals(0x80402010, new Hues.PreArgb(0x80402010).ToInt());
        // Channels of 0.001 round to 0 in every byte.
        assertEquals(0, new Hues.PreArgb(0.001f, 0.001f, 0.001f, 0.001f).ToInt());
        // red stands in the lowest byte
        assertEquals(0xFF0000FF, new Hues.Ahsv(1, 0, 1, 1).ToInt());
    }

    @Test public void RectIncludesAndLimits() {
        // Rect text is [L*T|R*B(W*H)]. The union gives (0, 3) to (5, 9), 5x6. Clipping to L 1, T
        // 0, R 11, B 8 gives (1, 3) to (5, 8), 4x5.
        final Rect rect = Rect.FromLTRB(2, 3, 5, 7);
        rect.Include(Rect.FromLTRB(0, 4, 4, 9));
        assertEquals("[0*3|5*9(5*6)]", rect.toString());
        rect.Limit(Rect.FromLTWH(1, 0, 10, 8));
        assertEquals("[1*3|5*8(4*5)]", rect.toString());
    }

    @Test public void BrushDabsStayInsideTheLayer() {
        final Layer layer = new Layer(8);
        // Built with 3 and 1 and opaque red, on an 8x8 layer.
        final Brush brush = new Brush(3, 1, new Hues.Ahsv(1, 0, 1, 1));
        // A dab at the corner is cut at 0, and one at (7.5, 7.5) is cut at 8. The drag along the
        // top edge stays inside and paints pixel (6, 0).
        assertEquals("[0*0|5*5(5*5)]", brush.Touch(0, 0, layer).toString());
        assertTrue(layer.GetPixel(0, 0).A > 0);
        assertEquals("[4*4|8*8(4*4)]", brush.Touch(7.5f, 7.5f, layer).toString());
        final Rect dragged = brush.Drag(7.5f, 0, layer);
        assertTrue(dragged.L() >= 0 && dragged.T() >= 0 && dragged.R() <= 8 && dragged.B() <= 8);
        assertTrue(layer.GetPixel(6, 0).A > 0);
    }
}
