/*
 * Draws UTextArea and UFont onto off-screen images and looks in single pixel columns for a colour,
 * with no game running. blank fills an image with one colour, so any red found must have been
 * drawn by the code under test. The host is started first because MIDP Image and Font need the
 * emulator's device.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text areas and font that draw the instructions and briefings. */
public class TextAreaTest {

    static final int RED = 0xFF0000;

    @BeforeClass
    public static void host() throws ClassNotFoundException {
        Class.forName("GameHost"); // starts the host
    }

    static Image blank(int width, int height, int colour) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /** Whether column x of image holds colour. */
    static boolean columnHas(Image image, int x, int colour) {
        int[] column = new int[image.getHeight()];
        image.getRGB(column, 0, 1, x, 0, 1, image.getHeight());
        for (int pixel : column) {
            if ((pixel & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewlineEndsItsLineOnce() {
        UFont font = new UFont(Font.getDefaultFont());
        int line = font.getHeight();
        UTextArea area = new UTextArea();
        // A newline must start only one new line, so the text is four lines tall. An extra break
        // per newline would raise the clamp below.
        area.init(font, "1\n2\n3\n4", 0, 0, 100, 3 * line, 3 * line, 50, true, null);
        // A scroll far past the end is clamped to the largest allowed value.
        area.setScroll(1000);
        assertEquals(4 * line - line, area.getScroll()); // four lines, one of them shown
    }

    @Test
    public void anImageIsDrawnInsideAnAreaAwayFromTheLeftEdge() {
        UFont font = new UFont(Font.getDefaultFont());
        Image screen = blank(80, 5 * font.getHeight(), 0xFFFFFF);
        UTextArea area = new UTextArea();
        // The area starts at x 20 and is 40 wide, and "<image=0>" draws the first image of the
        // array, a red square.
        area.init(font, "<image=0>", 20, 0, 40, screen.getHeight(), screen.getHeight(), 40, true,
                new Image[] {blank(4, 4, RED)});
        area.paint(screen.getGraphics());
        // Red at column 21 and none at column 1 show that the image is placed from the area's left
        // edge, not the screen's.
        assertTrue(columnHas(screen, 21, RED));
        assertFalse(columnHas(screen, 1, RED));
    }

    @Test
    public void theFontDrawsWithoutAGraphicsOnTheOneItLastDrewOn() {
        UFont font = new UFont(Font.getDefaultFont());
        font.setTextColor(RED);
        Image screen = blank(60, font.getHeight(), 0xFFFFFF);
        font.drawString(screen.getGraphics(), "W", 0, 0);
        // The second call has no Graphics and must draw on the one the first call used, so this W
        // lands on screen at x 30.
        font.drawString("W", 30, 0);
        // The middle column of the second W must hold red.
        assertTrue(columnHas(screen, 30 + font.stringWidth("W") / 2, RED));
    }
}
