/*
 * Plays a MIDI resource through one static Player shared by all instances. playMidi creates,
 * prefetches and sets the volume of the player, and playSound then starts it. stopSound stops,
 * closes and nulls it. GameScreen.soundSuspended follows this: it is set when start succeeds and
 * cleared when a player is closed. playSound checks GameScreen.paused first.
 */
package Tarot;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    public static Player player;
    private static VolumeControl volumeControl;

    public final boolean playMidi(String resourcePath, int loopCount, int volume) {
        return loadMidi(resourcePath, loopCount, volume);
    }

    /**
     * Returns true on failure; playMidi passes this on, so true from playMidi means the music did
     * not load.
     */
    private boolean loadMidi(String resourcePath, int loopCount, int volume) {
        boolean failed = true;
        try {
            // Reads the file from the application's own resources via getResourceAsStream.
            player = Manager.createPlayer((getClass()).getResourceAsStream(resourcePath), "audio/midi");
            player.setLoopCount(loopCount);
            player.prefetch();
            player.realize();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // VolumeControl levels run from 0 to 100. A device without the control plays at its own
            // level.
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
            failed = false;
        } catch (IOException ex) {
            // On either exception, failed stays true.
            System.out.println("  error load : ");
        } catch (MediaException ex) {
        }
        return failed;
    }

    public static boolean playSound() {
        try {
            System.out.println("  play sound false: " + GameScreen.paused);
            // When paused, the player is closed and nulled before the start, so nothing plays and
            // false is returned.
            if (GameScreen.paused) {
                System.out.println("  play sound false: ");
                stopSound(true);
            }

        } catch (Exception e) {
            System.out.println("  play error : ");
        }
        boolean started = false;
        if (player != null) {
            try {
                player.start();
                // soundSuspended is set only after start succeeds.
                GameScreen.soundSuspended = true;
                started = true;
            } catch (MediaException e) {
                System.out.println(" error to play : ");
            }

        } else {
            started = false;
        }
        return started;
    }

    /**
     * Returns false once a stop request completes, even with no player. Returns true when playing
     * is false or when stop throws.
     */
    public static boolean stopSound(boolean playing) {
        boolean stillPlaying = true;
        if (playing) {
            try {
                if (player != null) {
                    player.stop();
                    player.close();
                    player = null;
                    GameScreen.soundSuspended = false;
                    System.gc();
                }
                stillPlaying = false;

            } catch (MediaException mediaexception) {
            }

        } else {
            stillPlaying = true;
        }
        System.gc();
        return stillPlaying;
    }
}
