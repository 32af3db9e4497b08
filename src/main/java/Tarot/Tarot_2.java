/*
 * MIDlet entry point: the first startApp opens the "tarot" save store, creates the GameScreen and
 * copies two application properties into GameScreen.firstText and secondText. exit destroys the
 * game state and notifies the platform.
 */
package Tarot;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class Tarot_2 extends MIDlet {

	public static int						splashDelay	= 3000;
	public static GameScreen				gameState;
	public static SaveStore					saveStore;

	public boolean							started		= false;

	public void startApp() {
		// Guards against setup running again when the platform calls startApp after a pause.
		if (!started) {
			try {
				saveStore = new SaveStore("tarot");
			} catch (RecordStoreException e) {
			}

			if (gameState == null) {
				gameState = new GameScreen(this);
			}
			GameScreen.firstText = new String(getAppProperty("MIDlet-Version"));
			GameScreen.secondText = new String(getAppProperty("IP4U-GMG"));

			GameScreen.showProgress();
			started = true;
		}

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (unconditional) {
			gameState = null;
			GameScreen.hideProgress();
		}
	}

	public final void exit() {
		System.out.println(" aaaaaaaaaaa ");
		destroyApp(true);
		notifyDestroyed();
	}

}
