/*
 * Checks the left soft key (MIDP code -6) on several screens: the label GameHost reads from
 * ULang.softKeyCmd, the state the key leads to, and whether paint draws the label. The GameHost is
 * built in a field initialiser, and JUnit makes a new instance for each test. Each test therefore
 * starts a fresh MIDlet at the title screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

public class SoftKeyTest {

    static final int LEFT_SOFT_KEY = -6;

    GameHost game = new GameHost();

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    @Test
    public void exitOnTheTitleScreenEndsTheGameAndTheMidletIsDestroyed() throws Exception {
        game.await("EXIT").press(LEFT_SOFT_KEY);
        // EXIT must end the canvas thread within five seconds. State 16 and the missing context
        // show the MIDlet was destroyed.
        game.midlet.thread.join(5000);
        assertFalse(game.midlet.thread.isAlive());
        assertEquals(16, game.num("gameState"));
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
    }

    @Test
    public void menuDuringPlayOpensTheInGameMenuAndResumeReturnsToPlay() throws Exception {
        game.mainMenu().play(0).press(LEFT_SOFT_KEY);
        assertEquals(18, game.num("gameState"));
        assertEquals("SELECT", GameHost.softKey());
        // The third in-game menu entry resumes play, state 5, with MENU on the soft key.
        game.press(56, 56, 53).await("MENU");
        assertEquals(5, game.num("gameState"));
    }

    @Test
    public void backOnTheInstructionsReturnsToTheMainMenu() throws Exception {
        game.mainMenu().press(56, 53).await("BACK").press(LEFT_SOFT_KEY);
        assertEquals(2, game.num("gameState"));
        assertEquals("SELECT", GameHost.softKey());
    }

    @Test
    public void paintDrawsTheSoftKeyLabelInTheBarBelowTheGame() throws Exception {
        game.await("EXIT").frames(2);
        // A block 24 pixels wide and 40 high is read from the bottom left of the canvas, which is
        // 176 pixels tall.
        int[] bar = new int[24 * 40];
        // the canvas sits 22 pixels below the top of the display; the bar is at its bottom left
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(bar, 0, 24, 0, 22 + 176 - 40, 24, 40);
        boolean drawn = false;
        for (int pixel : bar) {
            // A single non-black pixel in the block is taken as the drawn label.
            drawn |= (pixel & 0xFFFFFF) != 0;
        }
        assertTrue(drawn);
    }
}
