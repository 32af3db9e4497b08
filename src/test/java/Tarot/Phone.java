package Tarot;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless device, loaded from the test's
 * class path, so the tests see the program's own static state and press keys on its canvas.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;
    static final int FIVE = 53, HASH = 35;

    static GameScreen game;

    static synchronized void start() {
        if (game == null) {
            Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "352", "416",
                    "--appclassloader", "system", "--propertiesjad", "Tarot.jad", "Tarot.Tarot_2" });
            until("the MIDlet runs", () -> Tarot_2.gameState != null && GameScreen.screen != -1);
            game = Tarot_2.gameState;
        }
    }

    /** Presses a key once the screen takes keys, as a user waits for the screen to settle. */
    static void press(int key) {
        until("keys are taken", () -> !GameScreen.inputLocked && !GameScreen.busy);
        AppController.canvas.keyPressed(key);
    }

    static void waitFor(int screen) {
        until("screen " + screen, () -> GameScreen.screen == screen);
    }

    static void ticks(int count) {
        int end = GameScreen.tickCount + count;
        until(count + " ticks", () -> GameScreen.tickCount >= end);
    }

    static void until(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + " on screen " + GameScreen.screen);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
