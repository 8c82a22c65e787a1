import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: MicroEmulator's headless host with the suite started through it (record stores
 * in memory), and games started behind SilentScope.startApp's check, as startApp does once the
 * check is passed.
 */
class GameHost {

    /** What the host reported when it started the suite. */
    static Throwable startError;

    static {
        // Only the first throwable is kept: the one reported when the suite was started below.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (startError == null) {
                    startError = throwable;
                }
            }
        });
        // The static block runs once per JVM, on first use of GameHost. The suite's start fails at
        // startApp's check; StartTest expects that in startError.
        Headless.main(new String[] {"--usesystemclassloader", "SilentScope"});
    }

    final SilentScope midlet;
    final SilentScopeCore canvas;

    /** Builds the MIDlet inside the host, sets its display and starts its canvas thread. */
    GameHost() {
        // softKeyCmd is static and outlives a game; without clearing it, await could match the
        // label an earlier game left.
        ULang.softKeyCmd[0] = null; // the label an earlier game left
        // The MIDlet's constructor needs a context on this thread. The finally clears it even if
        // the constructor throws, so no later code on the thread sees it.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            midlet = new SilentScope();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        MIDletBridge.setCurrentMIDlet(midlet);
        canvas = midlet.canvas;
        midlet.disp.setCurrent(canvas);
        midlet.thread.start();
    }

    /** The label of the left soft key. */
    static String softKey() {
        return ULang.softKeyCmd[0] == null ? null : ULang.softKeyCmd[0].getLabel();
    }

    /** Waits until the left soft key reads label. */
    GameHost await(String label) throws InterruptedException {
        // Gives up after about 10 s without failing; the caller's next assertion shows the missing
        // label.
        for (int i = 0; i < 1000 && !label.equals(softKey()); i++) {
            Thread.sleep(10);
        }
        return this;
    }

    /**
     * Waits until the game has drawn n more frames, or its loop has ended: a frame of the loop
     * starts (nextFrameTime) once the last one is drawn; showNotify sets nextFrameTime to 0 between frames.
     */
    GameHost frames(int n) throws InterruptedException {
        // i <= n waits for n + 1 changes, since the first may belong to a frame already under way.
        for (int i = 0; i <= n; i++) {
            Object frame = get("nextFrameTime");
            // Waits while nextFrameTime is unchanged or 0, up to 5000 × 2 ms (about 10 s) per
            // frame, and stops at once if the loop has ended. It is compared with 0L because the
            // boxed long never equals an Integer 0.
            for (int j = 0; j < 5000 && canvas.isRunning
                    && (frame.equals(get("nextFrameTime")) || get("nextFrameTime").equals(0L)); j++) {
                Thread.sleep(2);
            }
        }
        return this;
    }

    /** Runs change on the host's event thread, where the game plays in paint: between two frames. */
    GameHost between(final Runnable change) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.disp.callSerially(() -> {
            change.run();
            done.countDown();
        });
        // After 10 s this returns even if change has not run; the await result is ignored.
        done.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** Presses and releases a key, each held for two frames. */
    GameHost press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
        return frames(2);
    }

    GameHost press(int... keyCodes) throws InterruptedException {
        for (int k : keyCodes) {
            press(k);
        }
        return this;
    }

    /** Holds a key down until the left soft key reads label. */
    GameHost hold(int keyCode, String label) throws InterruptedException {
        canvas.keyPressed(keyCode);
        await(label);
        canvas.keyReleased(keyCode);
        return frames(2);
    }

    /** From the title screen to the main menu. */
    GameHost mainMenu() throws InterruptedException {
        // 53 is key 5, which confirms in every menu.
        return await("EXIT").hold(53, "SELECT");
    }

    /** From the main menu into play in the game mode at position mode (0 is Story). */
    GameHost play(int mode) throws InterruptedException {
        press(53);
        for (int i = 0; i < mode; i++) {
            press(56);
        }
        // Waits for the blank label, then holds fire until play shows MENU.
        return press(53).await(" ").hold(53, "MENU");
    }

    /** Moves the scope so that it aims at world point (x, y). */
    GameHost aim(int x, int y) throws InterruptedException {
        return between(() -> aimAt(x, y));
    }

    private void aimAt(int x, int y) {
        // Each scope step is 16 pixels in mode 0 and 8 otherwise. The aim point lies unit + 8 from
        // the scope origin. Example: Story, x = 100 gives 76, so scopeX = 4 and scopeShiftX = -12.
        int unit = num("gameplayMode") == 0 ? 16 : 8;
        x -= unit + 8;
        y -= unit + 8;
        write("scopeX", (short) (x / unit));
        write("scopeShiftX", (short) -(x % unit));
        write("scopeY", (short) (y / unit));
        write("scopeShiftY", (short) -(y % unit));
    }

    short[] enemy(int e) {
        return ((short[][]) get("enemies"))[e];
    }

    /** Makes enemy e stand still in state (5: aiming, 6: shooting) with its timer at time. */
    GameHost pose(int e, int state, int time) throws InterruptedException {
        return between(() -> still(e, state, time));
    }

    /**
     * Index 6 holds the enemy's timer and 8 its state; 9 and 10 are set to 0 and 200 so it stands
     * still.
     */
    private short[] still(int e, int state, int time) {
        short[] enemy = enemy(e);
        enemy[9] = 0;
        enemy[10] = 200;
        enemy[6] = (short) time;
        enemy[8] = (short) state;
        return enemy;
    }

    /** Makes enemy e stand still, aiming, then shoots it at (dx, dy) from its corner. */
    GameHost shoot(int e, int dx, int dy) throws InterruptedException {
        between(() -> {
            short[] enemy = still(e, 5, 200);
            // enemy[0] and enemy[1] are the enemy's corner in world points.
            aimAt(enemy[0] + dx, enemy[1] + dy);
        });
        return press(53);
    }

    /** Waits until the shooting range shows target e, and gives its type (odd is a fake). */
    int awaitTarget(int e) throws InterruptedException {
        // A state below 2 means the target is not up yet; this waits up to 100 frames.
        for (int i = 0; i < 100 && enemy(e)[8] < 2; i++) {
            frames(1);
        }
        return enemy(e)[7];
    }

    /** Waits until the game has drawn state (a new state's first frame only clears the screen). */
    GameHost awaitState(int state) throws InterruptedException {
        // Waits up to about 20 s. The extra two frames get past the new state's first frame, which
        // only clears the screen.
        for (int i = 0; i < 2000 && num("gameState") != state; i++) {
            Thread.sleep(10);
        }
        return frames(2);
    }

    /** The 16-bit value the game keeps in record store name, or -1 where there is none. */
    static int record(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                return -1;
            }
            byte[] data = store.getRecord(1);
            // Little-endian: bytes 0xD2, 0x04 read as 1234.
            return (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Keeps value in record store name, or deletes the store where value is -1. */
    static void record(String name, int value) throws RecordStoreException {
        try {
            // Deleting first leaves at most one record, so record 1 always holds the value.
            // Deleting a store that does not exist throws, and that is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException absent) {
        }
        if (value != -1) {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Low byte first, matching the read; bits above 16 are dropped.
            store.addRecord(new byte[] {(byte) value, (byte) (value >> 8)}, 0, 2);
            store.closeRecordStore();
        }
    }

    Object get(String field) {
        try {
            return field(field).get(canvas);
        } catch (IllegalAccessException e) {
            // Reflection failures become assertion errors, so the test fails instead of going on.
            throw new AssertionError(e);
        }
    }

    int num(String field) {
        return ((Number) get(field)).intValue();
    }

    /** Sets a field of the game between two frames. */
    void set(String field, Object value) throws InterruptedException {
        between(() -> write(field, value));
    }

    private void write(String field, Object value) {
        try {
            field(field).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            // getDeclaredField finds only fields declared on SilentScopeCore, private ones
            // included, and not inherited ones.
            Field f = SilentScopeCore.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Unless it has ended, ends the game as the MIDlet's destroyApp does, and waits for its loop. */
    void stop() throws InterruptedException {
        // A game that has already ended, for example through EXIT, is left alone; join waits up to
        // 10 s for the loop.
        if (canvas.isRunning) {
            midlet.destroyApp(true);
            midlet.thread.join(10000);
        }
    }
}
