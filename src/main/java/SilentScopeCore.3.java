import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SilentScopeCore extends Canvas implements CommandListener, Runnable
{
    LoadingScreen loadingScreen;

    private static int BUFFER_WIDTH;
    private static int BUFFER_HEIGHT;
    private static int REAL_SCREEN_WIDTH;
    private static int REAL_SCREEN_HEIGHT;

    private static int BUFFER_OFFSET_X;
    private static int BUFFER_OFFSET_Y;

    private Image doubleBuffer;

    UFont uFont;
    UFont softkeyFont;

    private boolean preClearScreen;
    private boolean paintLoadingMessage;

    private String loading[];
    private int languageSelection;


    public void paint(Graphics g)
    {
        if(preClearScreen)
        {
            preClearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }


        // The loading screen draws itself while it is active
        if(loadingScreen.isPainting)
        {
            if (uFont != null) g.setFont(uFont.getFont());
            loadingScreen.forceRepaint(g, uFont, loading[languageSelection]);
        }
        else
        {
            if(paintLoadingMessage)
            {
                // Black screen with the centered loading text and a line above the softkey area
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                uFont.setTextColor(0xFFFFFF);
                uFont.drawString(g, loading[languageSelection], getWidth()/2 - uFont.stringWidth(loading[languageSelection])/2,
                        BUFFER_HEIGHT/2 - uFont.getHeight()/2 + BUFFER_OFFSET_Y);
                g.setColor(255, 255, 255);
                g.drawLine(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1,
                        getWidth(), REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1);
            }
            else
            {
                // Update the game, then render the buffer
                updateGame();

                g.setColor(0, 0, 0);

                // Fill the black area around the buffer
                if(BUFFER_OFFSET_Y != 0)
                {
                    g.fillRect(0, 0, REAL_SCREEN_WIDTH, BUFFER_OFFSET_Y);
                    g.fillRect(0, BUFFER_HEIGHT+BUFFER_OFFSET_Y,
                        REAL_SCREEN_WIDTH, BUFFER_OFFSET_Y);
                }
                if(BUFFER_OFFSET_X != 0)
                {
                    g.fillRect(0, BUFFER_OFFSET_Y, BUFFER_OFFSET_X, BUFFER_HEIGHT);
                    g.fillRect(BUFFER_OFFSET_X+BUFFER_WIDTH, BUFFER_OFFSET_Y, BUFFER_OFFSET_X, BUFFER_HEIGHT);
                }

                // Paint the buffer on screen
                g.drawImage(doubleBuffer,
                        BUFFER_OFFSET_X, BUFFER_OFFSET_Y, Graphics.LEFT|Graphics.TOP);



                // Two black side rectangles left and right of the buffer
                g.setColor(0, 0, 0);
                g.fillRect(
                        0,
                        0,
                        (getWidth() - BUFFER_WIDTH)/2,
                        BUFFER_HEIGHT);
                g.fillRect(
                        (getWidth() - BUFFER_WIDTH)/2 + BUFFER_WIDTH,
                        0,
                        (getWidth() - BUFFER_WIDTH)/2,
                        BUFFER_HEIGHT);

            }
        }
    }
}
