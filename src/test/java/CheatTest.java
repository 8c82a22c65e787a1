/*
 * Starts Story play through GameHost and types the cheat code as MIDP key codes, where 42 is the
 * star key and 48 to 57 are the digits 0 to 9. type sends every key but the last as a full press.
 * It then holds the last key while polling one display pixel for a white flash, which is how the
 * tests see the code accepted. timeRuns compares the timer field across three frames. Clearing
 * hasCheatCodeTimedOut through GameHost.set lets the code be accepted on any date.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** The cheat code * * 5 2 8 7 3 6 * *, which expired 60 days after its fixed start. */
public class CheatTest {

    static final int[] CHEAT = {42, 42, 53, 50, 56, 55, 51, 54, 42, 42};

    GameHost game;

    @Before
    public void play() throws Exception {
        game = new GameHost().mainMenu().play(0);
    }

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    /** Types the keys, and tells whether the screen flashed white at the last one. */
    boolean type(int... keys) throws InterruptedException {
        int last = keys[keys.length - 1];
        for (int i = 0; i < keys.length - 1; i++) {
            game.press(keys[i]);
        }
        game.canvas.keyPressed(last);
        boolean flashed = false;
        int[] pixel = new int[1];
        // The flash may be brief, so the pixel is sampled about once a millisecond while the key
        // is held, for at most 300 tries.
        for (int i = 0; i < 300 && !flashed; i++) {
            // the canvas's top left corner, which play leaves black
            DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixel, 0, 1, 1, 23, 1, 1);
            flashed = (pixel[0] & 0xFFFFFF) == 0xFFFFFF;
            Thread.sleep(1);
        }
        game.canvas.keyReleased(last);
        // The two frames after release let the game settle before the next key or timer read.
        game.frames(2);
        return flashed;
    }

    boolean timeRuns() throws InterruptedException {
        int time = game.num("timer");
        game.frames(3);
        // The timer counts down, so a smaller value three frames later means time is running.
        return game.num("timer") < time;
    }

    @Test
    public void withTodaysDateTheCodeIsRefused() throws Exception {
        assertEquals(false, type(CHEAT));
        assertTrue(timeRuns());
    }

    @Test
    public void behindTheDateCheckTheCodeTogglesCheatModeInWhichNothingIsLost() throws Exception {
        game.set("hasCheatCodeTimedOut", false);
        // The fifth key is 57 instead of 56, so no flash may come, and the full code typed next
        // must still be recognised from its first key.
        assertEquals(false, type(42, 42, 53, 50, 57, 55, 51, 54)); // a wrong key starts over
        assertTrue(type(CHEAT));
        assertEquals(false, timeRuns());
        int lives = game.num("lives");
        // Enemy 0 in state 6 with its timer at 0 fires at once, so unchanged lives show that cheat
        // mode blocks the loss.
        game.pose(0, 6, 0); // about to shoot
        game.frames(2);
        assertEquals(lives, game.num("lives"));
        // Typing the code a second time leaves cheat mode, so time runs again.
        assertTrue(type(CHEAT));
        assertTrue(timeRuns());
    }
}
