import java.lang.reflect.Field;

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
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (startError == null) {
                    startError = throwable;
                }
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "SilentScope"});
    }

    final SilentScope midlet;
    final SilentScopeCore canvas;

    /** Builds the MIDlet inside the host, sets its display and starts its canvas thread. */
    GameHost() {
        ULang.softKeyCmd[0] = null; // the label an earlier game left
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
        for (int i = 0; i < 1000 && !label.equals(softKey()); i++) {
            Thread.sleep(10);
        }
        return this;
    }

    /** Waits until the game loop has run n more frames. */
    GameHost frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Object frame = get("stime");
            for (int j = 0; j < 1000 && frame.equals(get("stime")); j++) {
                Thread.sleep(2);
            }
        }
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

    /** From the title screen to the main menu. */
    GameHost mainMenu() throws InterruptedException {
        await("EXIT");
        canvas.keyPressed(53);
        await("SELECT");
        canvas.keyReleased(53);
        return frames(2);
    }

    /** From the main menu into play in the game mode at position mode (0 is Story). */
    GameHost play(int mode) throws InterruptedException {
        press(53);
        for (int i = 0; i < mode; i++) {
            press(56);
        }
        press(53).await(" ");
        canvas.keyPressed(53);
        await("MENU");
        canvas.keyReleased(53);
        return frames(2);
    }

    Object get(String field) {
        try {
            return field(field).get(canvas);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    int num(String field) {
        return ((Number) get(field)).intValue();
    }

    void set(String field, Object value) {
        try {
            field(field).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = SilentScopeCore.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the game as the host does, and waits until its loop has ended. */
    void stop() throws InterruptedException {
        midlet.destroyApp(true);
        midlet.thread.join(10000);
    }
}
