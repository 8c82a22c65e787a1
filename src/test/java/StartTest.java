/*
 * Checks both ways the suite can start. Through the host alone, startup fails at SilentScope's
 * platform check with a MIDletStateChangeException. Through GameHost, which starts the game past
 * that check, loading reaches the title screen and then the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

public class StartTest {

    @Test
    public void theHostCannotStartTheSuitePastThePlatformCheck() {
        // startError holds the first throwable the host reported, and its text becomes the failure
        // message.
        assertTrue(String.valueOf(GameHost.startError), GameHost.startError instanceof MIDletStateChangeException);
    }

    @Test
    public void behindTheCheckLoadingEndsOnTheTitleAndAKeyOpensTheMainMenu() throws Exception {
        GameHost game = new GameHost();
        assertEquals("EXIT", game.await("EXIT").softKey());
        assertEquals("SELECT", game.mainMenu().softKey());
        assertEquals(2, game.num("gameState"));
        game.stop();
    }
}
