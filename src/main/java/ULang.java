/*
 * Chooses the language string resource and supplies static helpers for drawing text and labelling
 * softkeys on an LCDUI canvas. The constructor ignores languageOption and always builds the US
 * English resource, which getLangResources returns. softKeyCmd is static and shared by every
 * caller, holding the current Command for each softkey. Each setSoftLabel call replaces that
 * slot's Command on the given canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ULang {
    
    ULangRes lang = null;
    public static final int LEFT_SOFTKEY = 1;
    public static final int RIGHT_SOFTKEY = 2;
    
    /**
     * Slot id-1 holds each softkey's command: LEFT_SOFTKEY (1) uses slot 0 and RIGHT_SOFTKEY (2)
     * uses slot 1.
     */
    public static Command softKeyCmd[] = new Command [2];

    public ULang (int languageOption) 
    {
        // Only American English is available
        lang = new ULangResUSEnglish();
    }
    
    // Returns the language resource they have chosen
    public ULangRes getLangResources() 
    {
	    return lang;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Centres text
    ////////////////////////////////////////////////////////////////////////////////////////
    public static void centreText (javax.microedition.lcdui.Graphics g, String message, int height)
    {
	// Use the helper function to draw the string in the centre
	ULang.drawString (g, message, 90, (short) (height + (height >> 1)), Graphics.TOP | Graphics.HCENTER);
    } 

    ////////////////////////////////////////////////////////////////////////////////////////
    // Set the label of a particular softkey
    ////////////////////////////////////////////////////////////////////////////////////////
    public static void setSoftLabel (Canvas c, int id, String label) 
    {
        // Any other id is ignored, which keeps id-1 within the two array slots.
        if (id != RIGHT_SOFTKEY && id != LEFT_SOFTKEY)
            return;
        // Removing the previous command first keeps the canvas from showing both the old and the
        // new label.
        if (softKeyCmd[id-1] != null)
            c.removeCommand(softKeyCmd[id-1]);
        // Both branches give Command.OK. The id is also the priority, so under MIDP, where lower
        // values rank higher, the left label (1) outranks the right (2).
        softKeyCmd[id-1] = new Command (label, (id == LEFT_SOFTKEY) ? Command.OK : Command.OK, id);
        c.addCommand(softKeyCmd[id-1]);
    }   

    ////////////////////////////////////////////////////////////////////////////////////////
    // A helper function that is called instead of Graphics.drawString
    ////////////////////////////////////////////////////////////////////////////////////////
    public static void drawString(javax.microedition.lcdui.Graphics g, String str, int x, int y, int anchor) 
    {
        g.drawString(str, x, y, anchor);
    } 

    ////////////////////////////////////////////////////////////////////////////////////////
    // Returns the string width
    ////////////////////////////////////////////////////////////////////////////////////////
    public static int stringWidth(Font f, String str)
    {	
        return f.stringWidth(str);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Returns the string height
    ////////////////////////////////////////////////////////////////////////////////////////
    public static int stringHeight(Font f)
    {	
        return f.getHeight();
    }

}
