import javax.microedition.lcdui.Graphics;

public class LoadingScreen {

    // The screen state.
    public boolean isPainting = false;
    public boolean drawBar = false;
    
    // Screen settings.
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int maxTicks = 0;
    public int currentTick = 0;

    public void forceRepaint(Graphics g, UFont font, String loadingText) {
        
        // Basic loading screen.

        // Clear the screen.
        g.setColor(0,0,0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Middle the texts.
        int fontY = (screenHeight - ((font.getHeight() + 12) + 3)) / 2;

        if (drawBar) {

            // "Loading" text.
            int fontWidth = font.stringWidth(loadingText);
            int fontX = (screenWidth - fontWidth) /2;
            font.drawString(g, loadingText, fontX, fontY);
            
            // Draw progress bar border.
            g.setColor(255,255,255);
            g.drawRect(5, fontY + font.getHeight() + 3, screenWidth - 10, 12);
            
            // Draw progress bar fill.
            g.setColor(0,0,255);
            // The fill is full when currentTick reaches 2 * maxTicks; width 176, maxTicks 10,
            // currentTick 10 gives 10 * 165 / 20 = 82. maxTicks must be non-zero while drawBar is
            // set.
            g.fillRect(6, fontY + font.getHeight() + 4, currentTick * (screenWidth - 11) / (maxTicks * 2), 11);
            
        }

    }   
}
