/*
 * Walks the menus with MIDP key codes 50, 56 and 53 (the keys 2, 8 and 5) and checks which game
 * state each choice leads to, and which values are kept in record stores. The records md1 (high
 * score) and snd (sound, 1 off and 2 on) are written before the GameHost is built, since startup
 * must read them. Each test builds its own GameHost, and the @After method stops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Main menu, instructions, options and the game mode menu. */
public class MenuTest {

    static final int UP = 50, DOWN = 56, SELECT = 53;

    GameHost game;

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    @Test
    public void mainMenuWrapsAroundBackReturnsToTheTitleAndTheHighScoreComesFromMd1() throws Exception {
        GameHost.record("md1", 1234);
        game = new GameHost().mainMenu();
        assertEquals(1234, game.num("hiScore"));
        // UP on the first entry wraps to the last one, which returns to the title screen with
        // EXIT, state 15.
        game.press(UP, SELECT).await("EXIT");
        assertEquals(15, game.num("gameState"));
        // The fifth entry from the top opens state 12. It is not the last entry, which UP reached
        // above, so the menu has more than five entries.
        game.mainMenu().press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(12, game.num("gameState"));
    }

    @Test
    public void aHeldKeyMovesTheSelectionOnce() throws Exception {
        game = new GameHost().mainMenu();
        game.canvas.keyPressed(DOWN);
        // DOWN is held for six frames. If holding repeated the move, the selection would pass the
        // instructions entry; opening state 8 with BACK shows it moved once.
        game.frames(6).canvas.keyReleased(DOWN);
        game.frames(2).press(SELECT).await("BACK");
        assertEquals(8, game.num("gameState"));
    }

    @Test
    public void instructionsScrollDownAndUpNeverAboveTheTopAndFiveReturns() throws Exception {
        game = new GameHost().mainMenu().press(DOWN, SELECT).await("BACK");
        UTextArea help = game.canvas.instructionsTextArea;
        int line = game.canvas.uFont.getHeight();
        // the instructions fit on this screen: a longer text to scroll through
        game.between(() -> help.init(game.canvas.uFont, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12",
                5, 0, 100, 100, 100, 50, true, null));
        // Each DOWN scrolls by one font line, so two presses give 2 * line.
        game.press(DOWN, DOWN);
        assertEquals(2 * line, help.getScroll());
        game.press(UP);
        assertEquals(line, help.getScroll());
        // Two UPs from one line down stop at 0 rather than going negative.
        game.press(UP, UP);
        assertEquals(0, help.getScroll());
        // SELECT (5) leaves the instructions for the main menu, state 2.
        game.press(SELECT).await("SELECT");
        assertEquals(2, game.num("gameState"));
    }

    @Test
    public void optionsToggleSoundSavedInSndAndBackReturns() throws Exception {
        // With snd deleted, startup must create it as 2, sound on.
        GameHost.record("snd", -1);
        game = new GameHost().mainMenu();
        assertEquals(2, GameHost.record("snd"));
        game.press(DOWN, DOWN, SELECT);
        assertEquals(17, game.num("gameState"));
        // The first options entry toggles sound and writes snd at once: 2 becomes 1, then 2 again.
        game.press(SELECT);
        assertFalse((Boolean) game.get("soundEnabled"));
        assertEquals(1, GameHost.record("snd"));
        game.press(SELECT);
        assertTrue((Boolean) game.get("soundEnabled"));
        assertEquals(2, GameHost.record("snd"));
        // The second options entry returns to the main menu.
        game.press(DOWN, SELECT);
        assertEquals(2, game.num("gameState"));
    }

    @Test
    public void startUpReadsTheSoundSetting() throws Exception {
        GameHost.record("snd", 1);
        game = new GameHost().mainMenu();
        assertFalse((Boolean) game.get("soundEnabled"));
        // The first game is stopped so that the second startup reads the new snd value.
        game.stop();
        GameHost.record("snd", 2);
        game = new GameHost().mainMenu();
        assertTrue((Boolean) game.get("soundEnabled"));
    }

    @Test
    public void eachGameModeOpensItsOwnBriefingAndBackReturns() throws Exception {
        // SELECT opens the game mode menu, and UP wraps to its last entry, which leads back to the
        // main menu, state 2.
        game = new GameHost().mainMenu().press(SELECT, UP, SELECT);
        assertEquals(2, game.num("gameState"));
        for (int mode = 0; mode < 5; mode++) {
            game.press(SELECT);
            for (int i = 0; i < mode; i++) {
                game.press(DOWN);
            }
            // The entry mode places below Story opens that mode's briefing, state 4, and sets
            // gameplayMode to mode.
            game.press(SELECT).awaitState(4);
            assertEquals(mode, game.num("gameplayMode"));
            // SELECT leaves the briefing, the left soft key (-6) opens the in-game menu, and its
            // second entry returns to the main menu.
            game.press(SELECT).await("MENU").press(-6, DOWN, SELECT).await("SELECT");
            assertEquals(2, game.num("gameState"));
        }
    }
}
