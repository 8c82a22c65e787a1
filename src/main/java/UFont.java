import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a Font with text and shadow colours given as 0xRRGGBB.
 */
public class UFont {
    /* Alignment constants */
    public static final int ALIGN_LEFT		= 0;
    public static final int ALIGN_RIGHT		= 1;
    public static final int ALIGN_CENTER	= 2;

    /* Default colours */
    public int textColor		= 0x00FFFFFF;
    public int shadowColor		= 0x00808080;

    /* Positional vars */
    private int shadowOffsetX		= 0;	//default offsets
    private int shadowOffsetY		= 0;
    private int align			= ALIGN_CENTER;
    private int lineSpacing		= 1;

    /* Fonts */
    private Font font;
    /**
     * Set only by drawString(Graphics, ...); the other drawString and drawSubstring use the last
     * one stored, so that overload must run first.
     */
    private Graphics g;
    private boolean isGLFont = false;

    public UFont(Font f) {
        font = f;
    }

    public Font getFont() {
        // isGLFont is never set to true in this class, so the wrapped font is returned.
        if(isGLFont == false) {
            return font;
        } else {
            return g.getFont();
        }
    }

    public int getHeight() {
        return getFont().getHeight();
    }

    /* sets the fonts alignment */
    public void setAlignment(int alignment) {
        align = alignment;
    }

    public void setTextColor(int col) {
        textColor = col;
    }

    public void setShadowColor(int col) {
        shadowColor = col;
    }

    public void setShadowOffset(int horz, int vert) {
        shadowOffsetX = horz;
        shadowOffsetY = vert;
    }

    /* Return the width (in pixels) of a substring of text */
    public int substringWidth(String str,int pos, int len) {
        return getFont().substringWidth(str, pos, len);
    }

    /* Return the width (in pixels) of a string of text */
    public int stringWidth(String str) {
        return getFont().stringWidth(str);
    }

    /* Draw a portion of text rel to an anchor point */
    public void drawSubstring(String str, int pos, int len, int textX, int textY, int anchor){
        // Does not set a colour; it draws with whatever colour g already has.
        g.drawSubstring(str, pos, len, textX, textY, anchor);
    }

    /* Draw a string of text from its top-left corner */
    public void drawString(String str, int x, int y) {

        g.setColor(textColor);
        g.drawString(str, x, y, g.TOP | g.LEFT);

    }

    public void drawString(Graphics g, String str, int x, int y) {

        this.g = g;
        // Draw the shadow if it is on.
        if (shadowOffsetX != 0 || shadowOffsetY != 0) {
            g.setColor(shadowColor);
            g.drawString(str, x + shadowOffsetX, y + shadowOffsetY, g.TOP | g.LEFT);
        }

        // Draw the string from its top-left corner
        g.setColor(textColor);
        g.drawString(str, x, y, g.TOP | g.LEFT);


    }

}
