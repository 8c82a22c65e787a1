/*
 * Plays each shooting range mode through GameHost and checks the timer, hit counting, score, and
 * the 16-bit record each mode keeps in its own store, md2 to md5. play deletes that store first,
 * so any record read at the end was written by this game. Targets are shot at offsets from their
 * corner. Enemy field 7 is the target type, odd for a fake, and setting it to 1 turns a target
 * fake. Fields such as timer, hitCount and targetCount are set between frames to jump to the end
 * of a round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Quick Shot, Time Attack, Perfect Shot and Pop'up Targets. */
public class RangeTest {

    /**
     * These are positions in the game mode menu, which GameHost.play reaches with that many DOWN
     * presses from Story at 0.
     */
    static final int QUICK_SHOT = 1, TIME_ATTACK = 2, PERFECT_SHOT = 3, POPUP_TARGETS = 4;

    GameHost game;

    GameHost play(int mode, String record) throws Exception {
        GameHost.record(record, -1);
        return game = new GameHost().mainMenu().play(mode);
    }

    @After
    public void stop() throws InterruptedException {
        game.stop();
    }

    @Test
    public void quickShotStartsWithSixtySecondsCountsHitsAndKeepsItsRecord() throws Exception {
        play(QUICK_SHOT, "md2");
        int time = game.num("timer");
        // Sixty seconds is 6000 timer units, so a unit is a hundredth of a second. Up to 300 units
        // may pass before the read.
        assertTrue(time <= 6000 && time > 5700);
        assertEquals(0, game.awaitTarget(0) % 2);
        game.shoot(0, 10, 12);
        assertEquals(1, game.num("hitCount"));
        // With 12 units left the round ends within a few frames: state 9 comes first, then 7, by
        // which time the record is saved.
        game.set("timer", (short) 12); // little time left
        game.awaitState(9).awaitState(7);
        assertEquals(1, GameHost.record("md2"));
    }

    @Test
    public void quickShotFakeTargetCostsFiveSeconds() throws Exception {
        play(QUICK_SHOT, "md2");
        game.awaitTarget(0);
        game.between(() -> game.enemy(0)[7] = 1); // the target holds a plastic gun
        int time = game.num("timer");
        game.shoot(0, 10, 12);
        assertEquals(0, game.num("hitCount"));
        // A fake costs five seconds, which is 500 units. The timer must drop by more than that,
        // because frames also run during the shot.
        assertTrue(game.num("timer") < time - 500);
    }

    @Test
    public void timeAttackEndsAtTwentyTargetsWithTheClearTimeAsRecord() throws Exception {
        play(TIME_ATTACK, "md3");
        game.awaitTarget(0);
        // 19 plus the hit below makes 20, which clears the round.
        game.set("hitCount", (short) 19); // one target left
        game.shoot(0, 10, 12).awaitState(7);
        int clearTime = game.num("timer");
        assertEquals(20, game.num("hitCount"));
        assertTrue(clearTime > 0);
        // Time Attack saves the timer reading at the clear as its record, not the hit count.
        assertEquals(clearTime, GameHost.record("md3"));
    }

    @Test
    public void timeAttackFailsAtOnceOnAFakeTarget() throws Exception {
        play(TIME_ATTACK, "md3");
        game.awaitTarget(0);
        game.between(() -> game.enemy(0)[7] = 1);
        game.shoot(0, 10, 12).awaitState(7);
        assertEquals(0, game.num("hitCount"));
        // A failed run saves no record, so the store stays absent and reads -1.
        assertEquals(-1, GameHost.record("md3"));
    }

    @Test
    public void perfectShotScoresWhereTheTargetIsHitAndEndsAtThreeMistakes() throws Exception {
        play(PERFECT_SHOT, "md4");
        // These three spots score 10, 5 and 1, which sum to the 16 checked below.
        int[][] spots = {{8, 4}, {8, 12}, {17, 20}}; // head, body, edge
        for (int[] spot : spots) {
            assertEquals(0, game.awaitTarget(0) % 2);
            // The twelve frames let one hit finish before the next target is awaited.
            game.shoot(0, spot[0], spot[1]).frames(12);
        }
        assertEquals(10 + 5 + 1, game.num("score"));
        for (int miss = 0; miss < 3; miss++) {
            // Each shot at world point (30, 30) counts as a mistake here; three of them end the
            // round.
            game.aim(30, 30).press(53);
        }
        game.awaitState(7);
        assertEquals(16, GameHost.record("md4"));
    }

    @Test
    public void popupTargetsEndAfterTwentyTargetsWithTheScoreAsRecord() throws Exception {
        play(POPUP_TARGETS, "md5");
        game.awaitTarget(0);
        game.shoot(0, 8, 4);
        assertEquals(10, game.num("score"));
        // Setting targetCount to 20 makes the next target the last. Once it is up, the round ends
        // and the score of 10 is saved.
        game.set("targetCount", (short) 20); // the twentieth target is up
        game.awaitTarget(0);
        game.awaitState(7);
        assertEquals(10, GameHost.record("md5"));
    }
}
