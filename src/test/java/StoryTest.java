/*
 * Plays Story mode through GameHost with md1 set to 100, so a new high score can be told from the
 * stored one. Tests shoot enemies at offsets from their corner, pose them to fire, and set fields
 * such as enemiesLeft, bossLife, timer and lives between frames to jump to the end of a stage or
 * game. The states awaited are 4 (briefing), 5 (play), 6 (stage result), 7 (final result), and 9
 * or 10 before 11 ("Continue?").
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Story mode: four stages, the result, and "Continue?". */
public class StoryTest {

    static final int DOWN = 56, FIRE = 53;

    GameHost game;

    @Before
    public void play() throws Exception {
        GameHost.record("md1", 100);
        game = new GameHost().mainMenu().play(0);
    }

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    /** From a stage's briefing into play. */
    void brief() throws InterruptedException {
        // Holding FIRE until MENU appears leaves the briefing however many frames it takes to
        // accept the key.
        game.awaitState(4).hold(FIRE, "MENU");
    }

    /**
     * Stands enemy 0 where a shot 11 pixels in is in the open: the boss of the second stage
     * between its hostages, the first enemy of the third stage by a window.
     */
    void inTheOpen() throws InterruptedException {
        // Stages count from 0, so 1 and 2 are the second and third stages.
        int stage = game.num("storyModeStage");
        if (stage == 1 || stage == 2) {
            // Only the x coordinate changes: 600 in the second stage and 396 in the third.
            game.between(() -> game.enemy(0)[0] = (short) (stage == 1 ? 600 : 396));
        }
    }

    @Test
    public void hitsScoreAHeadShotDoublesAndAnEnemyShotCostsALife() throws Exception {
        // A body shot at (12, 24) scores 1. A head shot at (12, 6) on enemy 1 scores 2, making 3.
        game.shoot(0, 12, 24);
        assertEquals(1, game.num("score"));
        game.shoot(1, 12, 6);
        assertEquals(3, game.num("score"));
        int lives = game.num("lives");
        game.pose(3, 6, 0); // about to shoot
        game.frames(2);
        assertEquals(lives - 1, game.num("lives"));
    }

    @Test
    public void clearedStagesShowTheirResultAndLeadToTheFinalRankingSavedToMd1() throws Exception {
        for (int stage = 0; stage < 4; stage++) {
            assertEquals(stage, game.num("storyModeStage"));
            // Even stages end when the last enemy falls and odd stages when the boss does, so one
            // hit clears each.
            if (stage % 2 == 0) {
                game.set("enemiesLeft", (byte) 1); // one enemy left
            } else {
                game.set("bossLife", (byte) 1); // the boss has one life left
            }
            inTheOpen();
            game.shoot(0, 11, 24).awaitState(6);
            assertTrue(game.num("stageTime") > 0);
            // Every shot hits, so hitCount / shotCount is 100 percent.
            assertEquals(100, 100 * game.num("hitCount") / game.num("shotCount"));
            game.press(FIRE);
            // No briefing follows the fourth stage; the final result comes next.
            if (stage < 3) {
                brief();
            }
        }
        game.awaitState(7);
        int score = game.num("score");
        assertTrue(score > 100);
        // The score is above the stored 100, so md1 is overwritten with it.
        assertEquals(score, GameHost.record("md1"));
        game.press(FIRE).await("SELECT");
        assertEquals(2, game.num("gameState"));
    }

    @Test
    public void theBossFallsToFiveBodyShotsOrOneHeadShot() throws Exception {
        game.set("enemiesLeft", (byte) 1);
        // Stage 0 is cleared first to reach the boss of stage 1.
        game.shoot(0, 12, 24).awaitState(6).press(FIRE);
        brief();
        inTheOpen();
        game.shoot(0, 11, 24).frames(6);
        // The body shot takes one of the boss's five lives, leaving 4. The head shot then ends the
        // stage, with storyModeStage still 1 at the result.
        assertEquals(4, game.num("bossLife"));
        game.shoot(0, 11, 6).awaitState(6);
        assertEquals(1, game.num("storyModeStage"));
    }

    @Test
    public void theLifeFoundInTheScopeGivesALifeAndShootingItCostsOne() throws Exception {
        game.press(42); // the scope
        // Enemy 5 is the life. Aiming at it in the scope raises lives to 4 and adds 5 points, and
        // shooting it then brings lives back to 3.
        game.aim(game.enemy(5)[0] + 12, game.enemy(5)[1] + 24).frames(2);
        assertEquals(4, game.num("lives"));
        assertEquals(5, game.num("score"));
        game.shoot(5, 12, 24);
        assertEquals(3, game.num("lives"));
    }

    @Test
    public void timeOverOffersToContinueOnceWithThreeLives() throws Exception {
        game.set("timer", (short) 12);
        // Once the 12 units run out, state 9 leads to 11, and FIRE on the first entry continues in
        // play with three lives.
        game.awaitState(9).awaitState(11).press(FIRE);
        assertEquals(5, game.num("gameState"));
        assertEquals(3, game.num("lives"));
        // A tolerance of 60 units allows for the frames that run before the read.
        assertEquals(2000, game.num("timer"), 60);
        game.set("timer", (short) 12);
        // The second time, no continue is offered and the game goes to 7. md1 stays 100 because
        // the score did not pass it.
        game.awaitState(9).awaitState(7);
        assertEquals(100, GameHost.record("md1"));
    }

    @Test
    public void noEndsWithTheResult() throws Exception {
        game.set("lives", (byte) 1);
        game.pose(3, 6, 0); // about to shoot
        // With one life and enemy 3 firing, the game goes through 10 to 11. DOWN then FIRE picks
        // the second entry, which ends with the result, state 7.
        game.awaitState(10).awaitState(11).press(DOWN, FIRE);
        assertEquals(7, game.num("gameState"));
    }
}
