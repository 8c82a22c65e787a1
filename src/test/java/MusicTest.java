/*
 * Loads music.wad through SingleTrack without an audio device, and checks the tracks it keeps and
 * the curMusic value it records, reading both private fields by reflection. The host is started
 * first by loading GameHost, whose static block runs the headless emulator. The second test plays
 * and stops from two threads at once, and requires only that both finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The six tracks of music.wad (no audio device here: the player cannot open a line). */
public class MusicTest {

    static Object field(SingleTrack track, String name) throws Exception {
        Field f = SingleTrack.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(track);
    }

    @BeforeClass
    public static void host() throws ClassNotFoundException {
        // Class.forName initialises GameHost, and with it the emulator that MIDP calls need.
        Class.forName("GameHost"); // starts the host
    }

    @Test
    public void readsSixTracksIgnoresOthersAndStopsWithNothingPlaying() throws Exception {
        SingleTrack track = new SingleTrack(null, new String[] {"/music.wad"});
        Vector sounds = (Vector) field(track, "sounds");
        assertEquals(6, sounds.size());
        for (int i = 0; i < 6; i++) {
            // Every kept track must begin with "MThd", the header of a Standard MIDI File.
            assertEquals("MThd", new String((byte[]) sounds.elementAt(i), 0, 4, "US-ASCII"));
        }
        // stop and reset must not throw when nothing is playing.
        track.stop(0);
        track.reset();
        // Index 6 is past the last of the six tracks and -1 is before the first, so neither is
        // played and curMusic stays -1.
        track.play(6, 0);
        track.play(-1, 0);
        assertEquals(-1, field(track, "curMusic"));
        // A valid index is recorded in curMusic even though no line can be opened.
        track.play(5, 0);
        assertEquals(5, field(track, "curMusic"));
        // reset puts curMusic back to -1.
        track.reset();
        assertEquals(-1, field(track, "curMusic"));
    }

    @Test
    public void playAndStopFromTwoThreadsBothEnd() throws Exception {
        // the canvas thread and the host's event thread both play and stop the music
        SingleTrack track = new SingleTrack(null, new String[] {"/music.wad"});
        Thread player = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                track.play(i % 6, 0);
            }
        });
        Thread stopper = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                track.stop(0);
            }
        });
        for (Thread thread : new Thread[] {player, stopper}) {
            // The threads are daemons, so if one hangs the assertion fails and the JVM is not kept
            // alive.
            thread.setDaemon(true);
            thread.start();
        }
        // The two-minute joins bound the wait, and isAlive then tells whether either thread is
        // stuck.
        player.join(120000);
        stopper.join(120000);
        assertFalse(player.isAlive() || stopper.isAlive());
    }
}
