/*
 * Drives Daub's shown window on a real screen with one AWT Robot. Each test opens a Face on a
 * generated PNG or on no file, sends key names through Face.OnKey on the event thread, and drags
 * the mouse at content coordinates. It then checks screen pixels, the window title or files
 * written into Paths.Home. Open must come before any key, drag or pixel helper. CloseFace runs
 * after each test and waits for the screen to turn black, so the next test does not read the last
 * window. Pixel checks retry for about two seconds because the screen lags the window.
 */
package Daub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Platform.Paths;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The jobs of JOBS.md, one test each, on Daub's window as its main shows it.
// Points are in the window's content: at the start size (512x536) the square picture
// lies at (0, 12), or at (0, 8) for a 64x64 one, and the five strips at y 504..528,
// the flow strip from x 412.
public class JobsTest {

    /**
     * Opaque ARGB values. GRAY is the blank picture's colour, as Start checks at the centre.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GRAY = 0xFF808080;
    /**
     * FLOW_X 432 lies inside the flow strip (from x 412), and STRIP_Y 510 lies inside the strips'
     * band 504..528. MID_X, MID_Y is the centre of the 512 square at the start size: 256 across,
     * 12 + 256 = 268 down.
     */
    private static final int FLOW_X = 432, STRIP_Y = 510, MID_X = 256, MID_Y = 268;

    /**
     * Each test gets a fresh folder for its PNGs, so no test sees another's input.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built once in Prepare and shared by every test and helper.
     */
    private static Robot robot;
    /**
     * The Face under test, or null once closed; CloseFace uses this to skip a second close.
     */
    private Face face;

    @BeforeClass public static void Prepare() throws Exception {
        robot = new Robot();
        // Save and Export write here, and Files lists this directory, so it must exist before any
        // test.
        new File(Paths.Home).mkdirs();
    }

    // Closes the window and waits until it is off the screen (Xvfb's bare screen is black)
    @After public void CloseFace() throws Exception {
        // Tests that close mid-way and never reopen leave face null, so the @After call does
        // nothing.
        if (face == null) return;
        // Read before closing, because Frame() throws once no window is showing.
        final Point o = Origin();
        SwingUtilities.invokeAndWait(face::Close);
        face = null;
        // Polls up to 40 times 50 ms with no assertion, so a slow close only delays the next test.
        for (int i = 0; i < 40 && !robot.getPixelColor(o.x + MID_X, o.y + MID_Y).equals(Color.BLACK); i++) robot.delay(50);
    }

    // A PNG of 64x64 layers, layer 1 first, each of one colour within a frame of another
    private String Png(String name, int frame, int... layers) throws Exception {
        // Layers stack vertically: the image is 64 wide and 64 times the layer count tall, e.g.
        // 64x128 for two layers.
        final BufferedImage image = new BufferedImage(64, 64 * layers.length, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < layers.length; i++)
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++) {
                    // Each layer's outermost one-pixel ring takes the frame colour; FullScreen and
                    // WindowSize look for it at the picture's edges.
                    final boolean edge = x == 0 || y == 0 || x == 63 || y == 63;
                    // Layer i goes to band N-1-i, so layer 1 sits at the bottom of the file. For
                    // layers BLUE, RED, red fills rows 0..63 and blue rows 64..127.
                    image.setRGB(x, 64 * (layers.length - 1 - i) + y, edge ? frame : layers[i]);
                }
        // newFile refuses a name already used in this test's folder, so names within one test must
        // differ.
        final File file = folder.newFile(name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private void Open(String path) throws Exception {
        // A null path opens the blank 512 picture titled "Daub".
        face = new Face(path);
        SwingUtilities.invokeAndWait(face::Show);
        // The bare screen is black, so a non-black centre shows the window has been drawn.
        Expect(MID_X, MID_Y, c -> !c.equals(Color.BLACK));
        Settle();
    }

    private void Settle() {
        // Waits for an idle event queue, pauses for repaints, then waits again to flush any events
        // posted in the pause.
        robot.waitForIdle();
        robot.delay(100);
        robot.waitForIdle();
    }

    private void Key(String... keys) throws Exception {
        for (String key : keys)
            SwingUtilities.invokeAndWait(() -> face.OnKey(key));
        Settle();
    }

    private JFrame Frame() {
        // Takes the first showing JFrame, which relies on one window being shown at a time.
        for (java.awt.Frame frame : java.awt.Frame.getFrames())
            if (frame.isShowing() && frame instanceof JFrame) return (JFrame)frame;
        throw new AssertionError("no window shown");
    }

    /**
     * All test points are relative to the content pane, so the title bar's height does not matter.
     */
    private Point Origin() { return Frame().getContentPane().getLocationOnScreen(); }

    private Color At(int x, int y) {
        final Point o = Origin();
        return robot.getPixelColor(o.x + x, o.y + y);
    }

    // Presses the button (with a modifier key, or 0) at one point of the content, drags to another
    // and releases there, then leaves the window
    private void Drag(int button, int modifier, int x0, int y0, int x1, int y1) {
        final Point o = Origin();
        robot.mouseMove(o.x + x0, o.y + y0);
        robot.waitForIdle();
        // Pressed before the button so the press event carries the modifier, and released only
        // after the button.
        if (modifier != 0) robot.keyPress(modifier);
        robot.mousePress(button);
        robot.waitForIdle();
        // Twenty even steps give the window intermediate drag events. From x 100 to 400 each step
        // is 15 px; with equal ends the pointer stays put and the drag is a click.
        for (int i = 1; i <= 20; i++)
            robot.mouseMove(o.x + x0 + (x1 - x0) * i / 20, o.y + y0 + (y1 - y0) * i / 20);
        robot.waitForIdle();
        robot.mouseRelease(button);
        robot.waitForIdle();
        if (modifier != 0) robot.keyRelease(modifier);
        // Moves the pointer off the content before any pixel is read.
        robot.mouseMove(0, 0);
        Settle();
    }

    private static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;

    /**
     * Largest per-channel difference, with alpha ignored. For example, (200, 128, 128) against
     * GRAY is 72.
     */
    private static int Distance(Color c, int argb) {
        final Color d = new Color(argb);
        return Math.max(Math.abs(c.getRed() - d.getRed()),
                Math.max(Math.abs(c.getGreen() - d.getGreen()), Math.abs(c.getBlue() - d.getBlue())));
    }

    // Waits a little for the pixel at (x, y) of the content to pass, as the screen may lag the window
    private void Expect(int x, int y, Predicate<Color> wanted) {
        Color c = At(x, y);
        // Up to 40 rereads 50 ms apart; the failure message names the colour and point.
        for (int i = 0; i < 40 && !wanted.test(c); i++) {
            robot.delay(50);
            c = At(x, y);
        }
        assertTrue(c + " at " + x + ", " + y, wanted.test(c));
    }

    /**
     * Each channel within 39. Layers and Hide use it for 0xFF800080, halfway between RED and BLUE.
     */
    private static Predicate<Color> Near(int argb) { return c -> Distance(c, argb) < 40; }

    // The brush colour as it is shown in full by its saturation (S = V = 1): one channel full, one empty
    private static final Predicate<Color> Saturated = c -> {
        // After sorting, min 0 and max 255 match any hue at full saturation and value, e.g. (255,
        // 128, 0), so tests need not know the brush hue. Gray fails.
        final int[] rgb = { c.getRed(), c.getGreen(), c.getBlue() };
        Arrays.sort(rgb);
        return rgb[0] == 0 && rgb[2] == 255;
    };

    private File Written(Set<String> before) {
        // The difference from the earlier listing must be exactly one name, so an action writing
        // no file or several fails here.
        final Set<String> now = Files();
        now.removeAll(before);
        assertEquals(1, now.size());
        return new File(Paths.Home, now.iterator().next());
    }

    private static Set<String> Files() {
        // Relies on Prepare having created the directory.
        return new HashSet<String>(Arrays.asList(new File(Paths.Home).list()));
    }

    /**
     * Blank start: title, content size 512x536, gray centre and a saturated flow strip. A
     * two-layer PNG then shows "2/2" and its top, red layer; a one-layer PNG has no layer counter.
     */
    @Test public void Start() throws Exception {
        Open(null);
        assertEquals("Daub | 512", face.GetTitle());
        assertEquals(new Dimension(512, 536), Frame().getContentPane().getSize());
        Expect(MID_X, MID_Y, new Color(GRAY)::equals);
        Expect(FLOW_X, STRIP_Y, Saturated);
        // Closed before reopening, because Frame() would otherwise find the old window.
        CloseFace();

        Open(Png("two.png", BLUE, BLUE, RED));
        assertEquals("two.png | 2/2 | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(RED));
        CloseFace();

        Open(Png("one.png", BLUE, BLUE));
        assertEquals("one.png | 64", face.GetTitle());
    }

    @Test public void Paint() throws Exception {
        Open(null);
        // A stroke along y 212 marks the title with * and changes pixels on its line, while y 312,
        // 100 px away, stays gray.
        Drag(LEFT, 0, 100, 212, 400, 212);
        assertEquals("Daub* | 512", face.GetTitle());
        Expect(250, 212, c -> Distance(c, GRAY) > 20);
        Expect(250, 312, new Color(GRAY)::equals);
    }

    @Test public void BrushSize() throws Exception {
        Open(null);
        // A right drag of 100 px changes the brush. The stroke at y 112 then reaches y 172, 60 px
        // away.
        Drag(InputEvent.BUTTON3_DOWN_MASK, 0, 256, 268, 356, 268);
        Drag(LEFT, 0, 100, 112, 400, 112);
        Expect(250, 172, c -> Distance(c, GRAY) > 10);

        // After the ` key, a stroke at y 312 leaves y 306, six pixels off, untouched.
        Key("`");
        Drag(LEFT, 0, 100, 312, 400, 312);
        Expect(250, 306, new Color(GRAY)::equals);

        // A Ctrl left drag of 100 px makes strokes wide again: the stroke at y 412 reaches y 352.
        Drag(LEFT, KeyEvent.VK_CONTROL, 256, 268, 356, 268);
        Drag(LEFT, 0, 100, 412, 400, 412);
        Expect(250, 352, c -> Distance(c, GRAY) > 10);
    }

    @Test public void Pick() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        // A middle click at the centre picks red from the top layer into the flow strip.
        Drag(InputEvent.BUTTON2_DOWN_MASK, 0, MID_X, MID_Y, MID_X, MID_Y);
        Expect(FLOW_X, STRIP_Y, new Color(RED)::equals);

        // the layer above the active one is not picked
        Key("Down");
        // With layer 1 active, a Shift left click picks blue, not the red above it.
        Drag(LEFT, KeyEvent.VK_SHIFT, MID_X, MID_Y, MID_X, MID_Y);
        Expect(FLOW_X, STRIP_Y, new Color(BLUE)::equals);

        // out of the picture, onto the window's title bar
        final Point o = Origin();
        // Read before the drag, since picking off the content takes whatever the screen shows
        // there.
        final Color outside = robot.getPixelColor(o.x + 100, o.y - 8);
        Drag(InputEvent.BUTTON2_DOWN_MASK, 0, MID_X, MID_Y, 100, -8);
        Expect(FLOW_X, STRIP_Y, outside::equals);
    }

    @Test public void ColorStrips() throws Exception {
        Open(null);
        // value strip from x 311: its left end is black, and every strip shows it
        Drag(LEFT, 0, 311, STRIP_Y, 311, STRIP_Y);
        Expect(FLOW_X, STRIP_Y, Color.BLACK::equals);
        Expect(240, STRIP_Y, Color.BLACK::equals);
        Expect(312, STRIP_Y, c -> c.getRed() > 200);

        // Dragging across the value strip from x 311 to 404 brings the brush back to full
        // saturation and value.
        Drag(LEFT, 0, 311, STRIP_Y, 404, STRIP_Y);
        Expect(FLOW_X, STRIP_Y, Saturated);
    }

    @Test public void Flow() throws Exception {
        Open(null);
        // A click at the flow strip's left end makes the next stroke leave the picture within 10
        // of gray. A click at its right end, x 503, makes the stroke differ by more than 60.
        Drag(LEFT, 0, 412, STRIP_Y, 412, STRIP_Y);
        Drag(LEFT, 0, 100, 112, 400, 112);
        Expect(250, 112, c -> Distance(c, GRAY) < 10);

        Drag(LEFT, 0, 503, STRIP_Y, 503, STRIP_Y);
        Drag(LEFT, 0, 100, 312, 400, 312);
        Expect(250, 312, c -> Distance(c, GRAY) > 60);
    }

    @Test public void Eraser() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        // On the red top layer, Space turns strokes into erasing: the blue layer beneath shows
        // through at the centre. A second Space returns the flow strip to a saturated colour.
        Key("Space");
        Drag(LEFT, 0, 50, MID_Y, 450, MID_Y);
        Expect(MID_X, MID_Y, c -> c.getBlue() > 30);

        Key("Space");
        Expect(FLOW_X, STRIP_Y, Saturated);
    }

    @Test public void Layers() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        // Down activates layer 1. The centre turns near 0xFF800080, halfway between RED and BLUE.
        Key("Down");
        assertEquals("two.png | 1/2 | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(0xFF800080));

        // Shift Up moves the active layer to the top: now 2/2, marked changed, with blue at the
        // centre.
        Key("Shift Up");
        assertEquals("two.png* | 2/2 | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(BLUE));

        // Ctrl Down adds a layer, giving 2/3. Del removes it and leaves 1/2.
        Key("Ctrl Down");
        assertEquals("two.png* | 2/3 | 64", face.GetTitle());
        Key("Del");
        assertEquals("two.png* | 1/2 | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(0xFF800080));

        // Up then Alt Down leaves a single layer, so the title drops its counter.
        Key("Up", "Alt Down");
        assertEquals("two.png* | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(BLUE));

        // Ctrl Up adds a second layer and Down selects layer 1. Alt Up then leaves one layer
        // again, still showing blue.
        Key("Ctrl Up", "Down", "Alt Up");
        assertEquals("two.png* | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(BLUE));
    }

    @Test public void Hide() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        // With layer 1 active, H makes the centre blue as the red top layer goes from view, and a
        // second H brings back the halfway colour.
        Key("Down", "H");
        Expect(MID_X, MID_Y, Near(BLUE));
        Key("H");
        Expect(MID_X, MID_Y, Near(0xFF800080));
    }

    @Test public void Save() throws Exception {
        Open(null);
        // The content sits 12 px down, so a stroke at content y 112 lands on picture row 100.
        Drag(LEFT, 0, 100, 112, 400, 112);
        Set<String> before = Files();
        // Saving an untitled picture writes one new file, named in the title without *. Its one
        // layer makes it 512 tall.
        Key("S");
        final File first = Written(before);
        assertEquals(first.getName() + " | 512", face.GetTitle());
        BufferedImage image = ImageIO.read(first);
        assertEquals(512, image.getHeight());
        assertTrue(new Color(image.getRGB(250, 100), true).getAlpha() > 0);

        // Ctrl Up adds a layer, and the stroke at y 312 lands on its row 300.
        Key("Ctrl Up");
        Drag(LEFT, 0, 100, 312, 400, 312);
        before = Files();
        Key("Shift S");
        final File second = Written(before);
        assertEquals(second.getName() + " | 2/2 | 512", face.GetTitle());
        image = ImageIO.read(second);
        // Shift S writes a further new file with both layers, 1024 tall. Layer 1 is at the bottom,
        // so its row 100 is file row 612. The top layer holds only the row 300 stroke.
        assertEquals(1024, image.getHeight());
        assertTrue(new Color(image.getRGB(250, 512 + 100), true).getAlpha() > 0);
        assertEquals(0, new Color(image.getRGB(250, 100), true).getAlpha());
        assertTrue(new Color(image.getRGB(250, 300), true).getAlpha() > 0);

        Drag(LEFT, 0, 100, 412, 400, 412);
        // A plain S now rewrites the second file in place, and its title stays the same. The
        // stroke at content y 412 appears at row 400.
        Key("S");
        assertEquals(second.getName() + " | 2/2 | 512", face.GetTitle());
        assertTrue(new Color(ImageIO.read(second).getRGB(250, 400), true).getAlpha() > 0);
    }

    @Test public void Revert() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        Key("Space");
        Drag(LEFT, 0, 50, MID_Y, 450, MID_Y);
        assertEquals("two.png* | 2/2 | 64", face.GetTitle());
        // After erasing, Down and Z restore the file as loaded: no *, layer 2/2 again, red at the
        // centre.
        Key("Down", "Z");
        assertEquals("two.png | 2/2 | 64", face.GetTitle());
        Expect(MID_X, MID_Y, Near(RED));
        CloseFace();

        Open(null);
        // On an untitled picture, Ctrl Up then Z returns to the one-layer blank title.
        Key("Ctrl Up", "Z");
        assertEquals("Daub | 512", face.GetTitle());
    }

    @Test public void Export() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        Key("Down");
        Set<String> before = Files();
        // E writes only the active layer: 64 tall, exactly BLUE on layer 1 and exactly RED on
        // layer 2.
        Key("E");
        BufferedImage image = ImageIO.read(Written(before));
        assertEquals(64, image.getHeight());
        assertEquals(BLUE, image.getRGB(32, 32));

        Key("Up");
        before = Files();
        Key("E");
        assertEquals(RED, ImageIO.read(Written(before)).getRGB(32, 32));
    }

    @Test public void Resample() throws Exception {
        Open(Png("two.png", BLUE, BLUE, RED));
        // R makes the 64 picture 512, marked changed, with the centre still red.
        Key("R");
        assertEquals("two.png* | 2/2 | 512", face.GetTitle());
        Expect(MID_X, MID_Y, Near(RED));
    }

    @Test public void FullScreen() throws Exception {
        Open(Png("framed.png", RED, BLUE));
        Key("Enter");
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(screen, Frame().getContentPane().getSize());
        // the picture's height fills the screen, centred: its one-pixel frame is in view
        final int side = screen.height, left = (screen.width - side) / 2, pixel = side / 64;
        Expect(screen.width / 2, pixel / 2, Near(RED));
        Expect(left + pixel / 2, side / 2, Near(RED));
        Expect(left + side - pixel / 2, side / 2, Near(RED));
        Expect(screen.width / 2, side / 2, Near(BLUE));

        // A second Enter gives back the 512x536 content.
        Key("Enter");
        assertEquals(new Dimension(512, 536), Frame().getContentPane().getSize());
    }

    @Test public void WindowSize() throws Exception {
        Open(Png("framed.png", RED, BLUE));
        // A 64 picture at 8 px a pixel puts its frame at x 0..7 and 504..511 and at y 8..15, where
        // x 4, x 508 and y 12 fall.
        Expect(4, MID_Y, Near(RED));
        Expect(508, MID_Y, Near(RED));
        Expect(MID_X, 12, Near(RED));

        SwingUtilities.invokeAndWait(() -> {
            Frame().getContentPane().setPreferredSize(new Dimension(960, 512));
            Frame().pack();
            Frame().setLocationRelativeTo(null);
        });
        Settle();
        // zoom 8, the square from x 224 to 736
        Expect(228, 256, Near(RED));
        Expect(732, 256, Near(RED));
        Expect(480, 4, Near(RED));
        // the strips span the new width: the flow strip ends at 952
        Expect(940, 490, Saturated);
    }
}
