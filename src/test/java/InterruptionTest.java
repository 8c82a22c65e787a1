/*
 * Checks what happens when the platform takes the display away during Story play, and when it ends
 * the MIDlet. Sound is stored as on ("snd" 2) before each game, so the in-game menu's toggle can
 * be seen turning it to 1. interrupt puts a Form over the canvas for 200 ms, then shows the canvas
 * again and waits for state 18, the in-game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The platform hides the game during play, or ends the MIDlet. */
public class InterruptionTest {

    static final int DOWN = 56, SELECT = 53;

    GameHost game;

    @Before
    public void play() throws Exception {
        GameHost.record("snd", 2);
        game = new GameHost().mainMenu().play(0);
    }

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    /** An incoming call: the host shows another screen over the game, then the game again. */
    void interrupt() throws InterruptedException {
        game.midlet.disp.setCurrent(new Form("Incoming call"));
        Thread.sleep(200);
        game.midlet.disp.setCurrent(game.canvas);
        // awaitState also waits two frames, so the menu is drawn before any key reaches it.
        game.awaitState(18);
    }

    @Test
    public void anInterruptionPausesPlayInTheInGameMenu() throws Exception {
        interrupt();
        assertEquals("SELECT", GameHost.softKey());
        game.press(SELECT);
        assertFalse((Boolean) game.get("soundEnabled"));
        assertEquals(1, GameHost.record("snd"));
        // The third entry of the in-game menu resumes play: state 5, with MENU on the soft key.
        game.press(DOWN, DOWN, SELECT).await("MENU");
        assertEquals(5, game.num("gameState"));
        interrupt();
        // The second entry leaves play for the main menu, state 2, whose soft key reads SELECT.
        game.press(DOWN, SELECT).await("SELECT");
        assertEquals(2, game.num("gameState"));
    }

    @Test
    public void theHostEndingTheMidletStopsTheGameLoop() throws Exception {
        // The MIDlet is ended through the host's own access rather than GameHost.stop, so the game
        // loop must stop by itself.
        MIDletBridge.getMIDletAccess(game.midlet).destroyApp(true);
        Thread.sleep(300);
        Object frame = game.get("nextFrameTime");
        Thread.sleep(300);
        // If nextFrameTime does not change over 300 ms, no new frame has started.
        assertEquals(frame, game.get("nextFrameTime"));
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
    }
}
