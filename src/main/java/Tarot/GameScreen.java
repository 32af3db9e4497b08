/*
 * Runs a card-reading application on a 352×416 canvas as a state machine keyed by the static int
 * screen. tick() runs update(), which advances every animation counter, music choice and loading
 * step and then asks for a repaint; render() draws the current state and handleKey() moves between
 * states. Nearly all state is static and shared with CardData, CardView, Assets and DrawUtil, and
 * the card screens (90 to 150) are painted by CardData.paint and driven by CardData.handleKey.
 * Language files are found at construction, their texts are loaded on screen 10 or 65, and each
 * language is freed before a reload.
 */
package Tarot;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends AppController {

	/**
	 * Drawn one entry per line on the pause screen when langIndex is 0.
	 */
	public static final String[] frenchPauseMessage = { "JEU INTERROMPU", "APPUYEZ SUR 5", "POUR REPRENDRE" };
	public static Tarot_2 midlet;
	/**
	 * Set by pause() and cleared when a select key leaves the pause screen.
	 */
	public static boolean paused = false;
	/**
	 * Set by the options screen when sound is switched off while music plays; update() consumes it
	 * on screen 50, stops the music and clears busy.
	 */
	public static boolean stopMusicRequested = false;
	/**
	 * Text keys of the five spread titles, indexed by spreadIndex minus 4; the constructor fills
	 * them with 22 to 26.
	 */
	public static int[] spreadTextIds = new int[5];
	/**
	 * Entry count from the first completed loadTexts pass, used as the divisor for the loading
	 * percentage; -1 until such a pass ends.
	 */
	public static int textLineCount = -1;
	public static int textKey = 0;
	/**
	 * langCursor is the highlighted row of a language list, langIndex the language whose texts are
	 * in use, and prevLangIndex the language that screen 65 frees before it loads langIndex.
	 */
	public static int langCursor = 0;
	public static int langIndex = 0;
	public static int prevLangIndex = 0;
	/**
	 * Numeric form of languages[1][langIndex]; this value is written to the store under "langue".
	 */
	public static int languageCode;
	public static boolean singleLanguage;
	public static boolean languageSaved = false;
	public static boolean firstLanguageChoice = false;
	/**
	 * Guards drawing on screen 80; set when the spread screen is entered and cleared whenever it
	 * is left.
	 */
	public static boolean spreadScreenReady = false;
	/**
	 * Set by a key that switches screen and cleared by renderState once the target screen draws,
	 * so keys pressed before that first frame are dropped.
	 */
	public static boolean inputLocked = false;
	// [0] = language names, [1] = language codes, [2] = resource paths
	public static String[][] languages;
	/**
	 * Current page of the paged text screens; down-paging stops at (line count - 2) / 6.
	 */
	public static int page = 0;
	/**
	 * Screen to return to from the pause screen 5; -1 while not paused.
	 */
	public static int pausedScreen = -1;
	/**
	 * State number that renderState, handleKey, update and updateMusic all switch on.
	 */
	public static int screen = -1;
	public static int menuIndex = 1;
	/**
	 * Text keys of the main-menu entries. Up and down rotate this array in place, so the entry
	 * sitting at menuIndex is the one chosen.
	 */
	public static final byte[] MENU_ITEMS = { 17, 12, 14, 13, 15, 16 };
	public static boolean showLoadingBar = false;
	public static int stepSize = 1;
	public static byte[] slotIds = { 32, 21, 13, 17 };
	/**
	 * Row of optionsItems in use: the constructor picks 1 (language and sound) for several
	 * languages or 2 (sound only) for one.
	 */
	public static int optionsLayout = 0;
	public static int optionsIndex = 0;
	/**
	 * Entries are text keys: 18 opens the language list, and 19 or 20 is the sound item,
	 * overwritten in place to show its state. soundOn is still false when this initializer runs,
	 * so every sound entry starts as 20.
	 */
	public static byte[][] optionsItems = { { 18 }, { 18, GameScreen.soundOn ? (byte) 19 : (byte) 20 },
			{ GameScreen.soundOn ? (byte) 19 : (byte) 20 } };
	public static String firstText = "";
	public static String secondText = "";
	/**
	 * True from the start of a reading until resetGame; Back on screens 0 and 60 then returns to
	 * the card screen 120 instead of the menu.
	 */
	public static boolean gameInProgress;
	/**
	 * Set once the intro is left while sound is suspended; updateMusic then stops starting the
	 * intro tune.
	 */
	public static boolean introHandled;
	/**
	 * Read and cleared by resetGame to send the player back to the main menu.
	 */
	public static boolean returnToMenu;
	/**
	 * Each flag from here to finalBouncing switches one per-tick animation in update(), which
	 * advances the matching counter below and clears the flag when the animation ends.
	 */
	public static boolean advanceCardFrame;
	public static boolean menuAnimating;
	public static boolean revealDelay;
	public static boolean blinking;
	public static boolean flippingCard;
	public static boolean wobbling;
	public static boolean rotating;
	public static boolean bouncing;
	public static boolean selectorAnimating;
	public static boolean shortDelay;
	public static boolean scanningDeck;
	public static boolean placingCard;
	public static boolean dealing;
	public static boolean introAnimating;
	public static boolean loadingCards;
	public static boolean resettingCards;
	public static boolean finalBlinking;
	public static boolean finalBouncing;
	public static boolean blinkVisible;
	public static boolean highlightVisible;
	/**
	 * While true, handleKey ignores every key outside the pause screen. Multi-tick steps set it:
	 * wheel turns, deck scan, card placing, dealing, resetting and the deferred music stop. Each
	 * clears it when it finishes.
	 */
	public static boolean busy;
	public static boolean musicPlaying;
	public static boolean exitRequested;
	public static boolean optionsFromGame;
	/**
	 * Last card number handed out in cheat mode; cycles 1 to 22.
	 */
	public static int cheatCard;
	public static int blinkCount;
	public static int blinkFrame;
	public static int bounceStep;
	public static int dotsFrame;
	public static int menuOffset;
	public static int revealCounter;
	public static int blinkCounter;
	public static int wobbleCounter;
	public static int rotateCounter;
	public static int bounceOffset;
	public static int selectorFrame;
	public static int delayCounter;
	public static int deckScanIndex;
	public static int placeCounter;
	public static int dealCounter;
	public static int introFrame;
	public static int resetCounter;
	public static int cardLoadStep;
	public static int finalBounceOffset;
	public static int finalBounceStep;
	/**
	 * Counts 0 to 19 on the menu and text screens and is passed to the drawing helpers.
	 */
	public static int scrollTick;
	// key sequence that toggles the cheat mode
	public static final byte[] CHEAT_CODE;
	public static boolean cheatEnabled;
	/**
	 * How many leading CHEAT_CODE entries the recent keys on screen 80 have matched.
	 */
	public static int cheatProgress;
	/**
	 * 1 or -1. It records the sense of the last wheel turn, is read by stepSpreadIndex, and is
	 * also flipped by the selector animation to pick the sprite row.
	 */
	private static int direction;
	/**
	 * Positions of the five spread icons on a ring of 15 slots, 0 to 14, used as indexes into
	 * IconLayout.positions. They start three apart, at 0, 3, 6, 9 and 12.
	 */
	public static int firstWheelPos;
	public static int secondWheelPos;
	public static int thirdWheelPos;
	public static int fourthWheelPos;
	public static int fifthWheelPos;
	/**
	 * Pixel coordinates for the three groups of five points drawn by drawDots.
	 */
	private static int[] dotX;
	private static int[] dotY;
	/**
	 * Colour ramp for drawDots; each dot group takes one entry chosen from dotsFrame.
	 */
	private static int[] dotColors;
	/**
	 * Selected spread on screen 80, kept within 4 to 8 by stepSpreadIndex; 0 outside that screen.
	 */
	public static int spreadIndex;
	public static boolean soundOn;
	/**
	 * Passed as the volume argument of every playMidi call.
	 */
	private static int volume;
	public static SoundPlayer soundPlayer;
	public static boolean soundSuspended;
	public static int languageCount;
	/**
	 * Percentage 0 to 100 written by loadTexts. The loading bar reads it, and screen 65 uses it to
	 * decide when loading is done.
	 */
	public static int loadProgress;
	public static int tickCount;
	public static CardData cardData;
	public Image backgroundImage;
	public Image iconImage;
	public Image titleImage;
	public static byte playMode;

	static {
		new Random();
		introHandled = false;
		returnToMenu = false;
		CHEAT_CODE = new byte[] { 35, 50, 49, 51, 56, 35 };
		firstWheelPos = 0;
		secondWheelPos = 3;
		thirdWheelPos = 6;
		fourthWheelPos = 9;
		fifthWheelPos = 12;
		dotX = new int[18];
		dotY = new int[18];
		dotColors = new int[9];
		loadProgress = 0;
		playMode = 0;
	}

	/**
	 * Builds the start state. It loads the three local images, and a missing one is left null by
	 * the empty catch. It sets screen 10 so that update() loads the assets, finds the language
	 * files, and sizes every per-language text table by the number found. loadLanguages must run
	 * before languages[0].length and languageCount are used below.
	 */
	public GameScreen(Tarot_2 midlet2) {
		super(midlet2);
		midlet = midlet2;
		new FontData();
		Assets.loadTitleImage();
		canvas.setFullScreenMode(true);
		try {
			backgroundImage = Image.createImage("/background.png");
			iconImage = Image.createImage("/icons_1.png");
			titleImage = Image.createImage("/game_title.png");
		} catch (Exception e) {
		}
		screen = 10;
		tickCount = 0;
		soundSuspended = false;
		soundOn = false;
		musicPlaying = false;
		gameInProgress = false;
		blinkVisible = true;
		highlightVisible = false;
		busy = false;
		cheatEnabled = false;
		cheatCard = 0;
		cheatProgress = 0;
		blinkCount = 0;
		bounceStep = 1;
		dotsFrame = 0;
		menuOffset = 0;
		revealCounter = 0;
		blinkCounter = 0;
		wobbleCounter = 0;
		rotateCounter = 0;
		bounceOffset = 0;
		selectorFrame = 0;
		delayCounter = 2;
		// The deck scan in update() counts down from this value.
		deckScanIndex = 15;
		placeCounter = 0;
		dealCounter = 0;
		introFrame = 0;
		resetCounter = 0;
		cardLoadStep = 0;
		blinkFrame = 0;
		finalBounceOffset = 0;
		finalBounceStep = 1;
		scrollTick = 0;
		blinking = true;
		advanceCardFrame = false;
		menuAnimating = false;
		revealDelay = false;
		flippingCard = false;
		wobbling = false;
		rotating = false;
		bouncing = false;
		selectorAnimating = false;
		shortDelay = false;
		placingCard = false;
		dealing = false;
		scanningDeck = false;
		introAnimating = false;
		loadingCards = false;
		resettingCards = false;
		finalBlinking = false;
		finalBouncing = false;
		exitRequested = false;
		optionsFromGame = false;
		spreadIndex = 0;
		spreadTextIds[0] = 22;
		spreadTextIds[1] = 23;
		spreadTextIds[2] = 24;
		spreadTextIds[3] = 25;
		spreadTextIds[4] = 26;
		direction = 0;
		volume = 30;
		soundPlayer = new SoundPlayer();

		// The ramp mirrors around index 4: entries 0 to 3 rise to the value repeated at 3 to 5,
		// and entries 6 to 8 repeat 2 to 0 in reverse.
		dotColors[0] = 1255223;
		dotColors[1] = 2708599;
		dotColors[2] = 5609918;
		dotColors[3] = 13034225;
		dotColors[4] = 13034225;
		dotColors[5] = 13034225;
		dotColors[6] = 5609918;
		dotColors[7] = 2708599;
		dotColors[8] = 1255223;

		System.currentTimeMillis();
		// A single language file skips the language list and hides the language item in the
		// options.
		languageCount = loadLanguages();
		if (languageCount == 1)
			singleLanguage = true;
		else
			singleLanguage = false;
		Assets.loadIndex = 9;
		Assets.loadIndex += 20;
		optionsLayout = singleLanguage ? 2 : 1;
		// Forty slots per language at first. loadTexts gives a row 90 slots only when that row is
		// null, which is the case after freeTexts.
		Assets.texts = new String[languages[0].length][40];
		Assets.aboutPages = new String[languageCount][];
		Assets.infoPages = new String[languageCount][];
		Assets.creditsPages = new String[languageCount][];
		Assets.spreadPages = new String[languageCount][];
		Assets.extraPages = new String[languageCount][];
		Assets.rulesPages = new String[languageCount][];
		Assets.cardNames = new String[languageCount][];
		Assets.noticePages = new String[languageCount][];
		Assets.warningPages = new String[languageCount][];
		Assets.alertPages = new String[languageCount][];

		cardData = new CardData();
	}

	public static void showProgress() {
		canvas.startTimer(100, 2);
	}

	public static void hideProgress() {
		canvas.stopTimer();
	}

	/**
	 * Painting entry point. The pause screen 5 is drawn here and every other screen goes to
	 * renderState. An exception ends the frame quietly, keeping whatever was already drawn.
	 */
	public final void render(Graphics g) {
		try {
			// On the pause screen, language 0 uses the built-in three-line text and language 1
			// uses the two lines from Assets.pauseMessage. The 25 ms sleep slows redraws while
			// paused.
			if (screen == 5) {
				g.drawImage(this.backgroundImage, 0, 0, 0);
				try {
					if (langIndex == 0) {
						for (int line = 1; line < 4; line++) {
							// The three lines land at y 195, 220 and 245, centred on x 176.
							TextRenderer.drawText(176, 170 + line * 25, frenchPauseMessage[line - 1], g, 33, 2);
						}
					}

					if (langIndex == 1) {
						for (int line = 1; line < 3; line++) {
							// Two lines at y 220 and 245, which line up with the lower two lines
							// of the langIndex 0 text.
							TextRenderer.drawText(176, 195 + line * 25, Assets.pauseMessage[line - 1], g, 33, 2);
						}
					}
					drawDots(g);

					Thread.sleep(25);
					return;
				} catch (Exception e) {
					return;
				}
			}
			renderState(g);
			return;
		} catch (Exception e2) {
			return;
		}
	}

	/**
	 * Draws one screen per state number. Screens that end a key-driven transition (30 and 101, 40,
	 * 80, 85 and the card screens) clear inputLocked so that handleKey accepts keys again; the
	 * other screens leave it as it is.
	 */
	private void renderState(Graphics g1) {
		try {
			switch (screen) {
			case 0:
				g1.drawImage(backgroundImage, 0, 0, 0);
				TextRenderer.drawIndexedText(176, 208, 4, g1, 3, 0);
				DrawUtil.drawFooter(g1, 2, 3);
				drawDots(g1);
				break;

			case 10:
				// Loading splash. It draws only while the title image exists; after
				// Assets.releaseTitleImage this case returns without drawing.
				if (Assets.titleImage != null) {
					g1.setColor(9970268);
					g1.fillRect(0, 0, 352, 416);
					// (352 - width) >> 1 centres the image because subtraction binds tighter than
					// the shift; a 200-pixel-wide image lands at x 76.
					g1.drawImage(Assets.titleImage, 352 - Assets.titleImage.getWidth() >> 1,
							416 - Assets.titleImage.getHeight() >> 1, 20);
					int barWidth;
					// Scales loadStep 0 to 100 onto a bar of at most 153 pixels; loadStep 50 gives
					// 50 * 153 / 100 = 76.
					if ((barWidth = Assets.loadStep * 153 / 100) >= 153) {
						barWidth = 153;
					}
					g1.setColor(16777215);
					g1.fillRect((352 - Assets.titleImage.getWidth() >> 1) + 4,
							(416 - Assets.titleImage.getHeight() >> 1) + 148, barWidth, 2);
					break;
				}
				return;

			case 15:
				try {
					g1.drawImage(backgroundImage, 0, 0, 0);
					DrawUtil.drawFooter(g1, Assets.languageFooters[langCursor], null);
					g1.setColor(16777215);
					// Lists the language names with the row at langCursor highlighted.
					DrawUtil.drawStringRow(g1, languages[0], langCursor, 10, -40, languages[0].length);
					drawDots(g1);
					canvas.repaint();
					break;
				} catch (Exception e) {
					System.out.println(" lang " + languages[0]);
					System.out.println(" error : 1 ");
					break;
				}

			case 20:
				try {
					g1.drawImage(backgroundImage, 0, 0, 0);
					TextRenderer.drawIndexedText(176, 208, 1, g1, 3, 0);
					DrawUtil.drawFooter(g1, 2, 3);
					drawDots(g1);
					break;
				} catch (Exception e) {
					break;
				}

			case 30:
			case 101:
				// Frame 0 starts the intro animation and clears the screen once; later frames draw
				// over what is already there.
				if (introFrame == 0) {
					introAnimating = true;
					g1.drawImage(backgroundImage, 0, 0, 0);
				}

				if (introAnimating) {
					drawDots(g1);
					// update() ends the animation when introFrame reaches 12, so only frames 0 to
					// 11 of cardPictures are drawn here.
					g1.drawImage(Assets.cardPictures[introFrame], 176, 0, 17);

					if (blinking && blinkVisible) {
						TextRenderer.drawIndexedText(176, 396, 5, g1, 3, 0);
					}
				} else {
					// After the animation the static splash is drawn instead.
					DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, 0, 352, 416);
					drawDots(g1);
					g1.drawImage(Assets.splashImage, 176, 0, 17);

					if (blinking && blinkVisible) {
						TextRenderer.drawIndexedText(176, 395, 5, g1, 3, 0);
					}
				}
				inputLocked = false;
				break;

			case 40:
				g1.drawImage(backgroundImage, 0, 0, 0);
				g1.drawImage(titleImage, 176, 0, 17);
				DrawUtil.drawFooter(g1, 9, -1);
				DrawUtil.drawIndexedRow(g1, MENU_ITEMS, menuIndex, 18, -60, 3, true, 10, scrollTick);
				drawDots(g1);
				inputLocked = false;
				break;

			case 41:
				g1.drawImage(backgroundImage, 0, 0, 0);
				g1.drawImage(titleImage, 176, 0, 17);
				DrawUtil.drawPagedText(0, Assets.noticePages[langIndex], 4, g1, 6, -60, 141, 270, 2, -50, scrollTick);
				DrawUtil.drawFooter(g1, -1, 8);
				break;

			case 42:
				g1.drawImage(backgroundImage, 0, 0, 0);
				g1.drawImage(titleImage, 176, 0, 17);
				break;

			case 43:
				g1.drawImage(backgroundImage, 0, 0, 0);
				g1.drawImage(titleImage, 176, 0, 17);

				// playMode 1 shows the alert pages; any other mode shows the warning pages with a
				// different footer.
				if (playMode == 1) {
					DrawUtil.drawPagedText(0, Assets.alertPages[langIndex], 4, g1, 6, -60, 141, 270, 2, -50, scrollTick);
					DrawUtil.drawFooter(g1, -1, 8);
					break;
				}
				DrawUtil.drawPagedText(0, Assets.warningPages[langIndex], 4, g1, 6, -60, 141, 270, 2, -50, scrollTick);
				DrawUtil.drawFooter(g1, -1, 11);
				break;

			case 45:
				g1.drawImage(backgroundImage, 0, 0, 0);
				g1.drawImage(titleImage, 176, 0, 17);
				DrawUtil.drawPagedText(0, Assets.cardNames[langIndex], 4, g1, 6, -60, 141, 270, 2, -50, scrollTick);
				DrawUtil.drawFooter(g1, -1, 17);
				break;

			case 50:
				g1.drawImage(this.backgroundImage, 0, 0, 0);
				g1.drawImage(this.backgroundImage, 0, 0, 0);
				g1.drawImage(this.titleImage, 176, 0, 17);
				DrawUtil.drawFooter(g1, 9, 8);
				// The options row shown depends on optionsLayout; the item at optionsIndex is
				// highlighted.
				DrawUtil.drawIndexedRow(g1, optionsItems[optionsLayout], optionsIndex, 18, -60,
						optionsItems[optionsLayout].length, false, 10, scrollTick);
				drawDots(g1);
				break;

			case 55:
				try {
					g1.drawImage(this.backgroundImage, 0, 0, 0);
					DrawUtil.drawFooter(g1, 9, 8);
					DrawUtil.drawStringRow(g1, languages[0], langCursor, 10, -40, languages[0].length);
					drawDots(g1);
					canvas.repaint();
					break;
				} catch (Exception e) {
					System.out.println(" error : 1 ");
					break;
				}

			case 60:
				DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, 0, 352, 416);
				g1.drawImage(this.titleImage, 176, 0, 17);
				DrawUtil.drawFooter(g1, -1, 8);
				DrawUtil.drawPagedText(page, Assets.infoPages[langIndex], 4, g1, 6, -60, 141, 270, 2, screen, scrollTick);
				drawDots(g1);
				break;

			case 65:
				g1.drawImage(backgroundImage, 0, 0, 0);
				// The bar appears only when the options language list led here; the first language
				// choice clears showLoadingBar, so no bar is drawn then.
				if (showLoadingBar) {
					DrawUtil.drawProgressBar(g1, 44, 394, 264, 7, loadProgress, 13410890, 0, 4366033);
					showLoadingBar = true;
				}
				drawDots(g1);
				break;

			case 70:
				DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, 0, 352, 416);
				g1.drawImage(titleImage, 176, 0, 17);
				DrawUtil.drawFooter(g1, -1, 8);
				DrawUtil.drawPagedText(page, Assets.aboutPages[langIndex], 4, g1, 6, -60, 141, 270, 2, screen, scrollTick);
				drawDots(g1);
				break;

			case 80:
				// Spread screen. Nothing is drawn until spreadScreenReady is set, which the rules
				// screen and resetGame do on entry.
				if (spreadScreenReady) {
					try {
						DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, 0, 352, 416);
						g1.drawImage(titleImage, 176, 0, 17);
						g1.drawImage(Assets.pentacleImage, 176, 307, 3);
						DrawUtil.drawFooter(g1, 9, 8);
						DrawUtil.drawPagedText(page, Assets.spreadPages[langIndex], 2, g1, 6, -10, 141, 270, 2, screen,
								scrollTick);
						drawDots(g1);

						if (!busy) {
							// spreadIndex runs 4 to 8, so spreadTextIds[spreadIndex - 4] picks one
							// of the five spread titles. It is hidden while busy, which covers a
							// wheel turn.
							TextRenderer.drawText(176, 298, Assets.texts[langIndex][spreadTextIds[spreadIndex - 4]], g1, 3, 1);
						}

						// Each 28×26 cell of the icon sheet follows one wheel position. Sheet x
						// offsets 0, 28, 56, 84 and 112 belong to the third, fourth, second, fifth
						// and first wheels.
						drawClippedImage(g1, IconLayout.positions[thirdWheelPos][0], IconLayout.positions[thirdWheelPos][1],
								iconImage, 0, 0, 28, 26);
						drawClippedImage(g1, IconLayout.positions[fourthWheelPos][0], IconLayout.positions[fourthWheelPos][1],
								iconImage, 28, 0, 28, 26);
						drawClippedImage(g1, IconLayout.positions[secondWheelPos][0], IconLayout.positions[secondWheelPos][1],
								iconImage, 56, 0, 28, 26);
						drawClippedImage(g1, IconLayout.positions[fifthWheelPos][0], IconLayout.positions[fifthWheelPos][1],
								iconImage, 84, 0, 28, 26);
						drawClippedImage(g1, IconLayout.positions[firstWheelPos][0], IconLayout.positions[firstWheelPos][1],
								iconImage, 112, 0, 28, 26);

						// selectorFrame runs 0 to 11. Frames 6 to 11 reuse sheet columns 0 to 5,
						// and the row is y 0 while direction is 1 and y 43 while it is -1. The
						// 43-pixel sprite at y 245 ends at 288, the bottom of the clip left by
						// drawClippedImage.
						if (selectorAnimating) {
							int srcY = 0;
							int frame = selectorFrame;

							if (direction == -1) {
								srcY = 43;
							}

							if (selectorFrame > 5) {
								frame -= 6;
							}

							DrawUtil.drawImageClipped(g1, 153, 245, Assets.selectionImage, frame * 46, srcY, 46, 43);
						}

						if (cheatEnabled) {
							TextRenderer.drawText(0, 0, "CHEAT CODE ON", g1, 0, 2);
						}
					} catch (Exception e) {
						g1.setColor(255);
						TextRenderer.drawText(0, 0, "error icon", g1, 0, 2);
					}

					canvas.repaint();
				}
				inputLocked = false;
				break;

			case 85:
				renderRules(g1);
				inputLocked = false;
				break;

			case 90:
			case 95:
			case 100:
			case 110:
			case 120:
			case 140:
			case 150:
				try {
					// Card screens are paced by a 50 ms sleep, and CardData draws all of them.
					Thread.sleep(50);
					CardData.paint(g1);
				} catch (Exception e) {
					g1.setColor(255);
					TextRenderer.drawText(0, 0, "card draw error", g1, 0, 2);
				}
				inputLocked = false;
				return;

			case 160:
				renderCredits(g1);
				break;

			default:
				return;
			}
		} catch (Exception e0) {
		}
	}

	/**
	 * Routes a key by the current screen. Keys are dropped while inputLocked is set and, outside
	 * the pause screen, while busy is set. The select group is -5, -6 and 53, -7 backs out, -1 or
	 * 50 moves up and -2 or 56 moves down.
	 */
	public final void handleKey(int keyCode) {
		if (inputLocked)
			return;
		try {
			// A select key leaves the pause screen and restores the saved screen; any other key is
			// ignored there.
			if (screen == 5) {
				if (keyCode != -5 && keyCode != -6 && keyCode != 53)
					return;
				screen = pausedScreen;
				pausedScreen = -1;
				paused = false;
				return;
			}
			if (busy)
				return;
			states: switch (screen) {
			case 0:
				switch (keyCode) {
				case -7:
					// Back returns to the open reading (screen 120 with its menu open) while a
					// game runs, otherwise to the main menu, and it cancels a pending exit.
					if (gameInProgress) {
						screen = 120;
						CardData.menuOpen = true;
					} else {
						screen = 40;
					}
					returnToMenu = false;
					exitRequested = false;
					menuAnimating = true;
					break;

				case -6:
				case -5:
				case 53:
					spreadScreenReady = false;
					// With exitRequested set the app stops its music and exits. Otherwise the
					// select key ends the reading through resetGame, which chooses the next
					// screen.
					if (exitRequested) {
						System.out.println(" 111111111111 ");
						musicPlaying = SoundPlayer.stopSound(musicPlaying);
						midlet.exit();
					}
					resetGame();
					DrawUtil.collectGarbage();
					return;

				default:
					break;
				}
				break;

			case 5:
				switch (keyCode) {
				case -6:
				case -5:
				case 53:
					screen = pausedScreen;
					pausedScreen = -1;
					break;
				default:
					break;
				}
				break;

			case 10:
			case 42:
				break;

			case 15:
				switch (keyCode) {
				case -6:
				case -5:
				case 53:
					try {
						langIndex = langCursor;
						// languages[1] holds codes such as "03" for file /3.txt, so parseInt gives
						// 3, the value saved under "langue".
						languageCode = Integer.parseInt(languages[1][langIndex]);
						Tarot_2.saveStore.write("langue", String.valueOf(languageCode));
					} catch (Exception exception) {
					}

					try {
						Tarot_2.saveStore.flush();
					} catch (RecordStoreException recordstoreexception) {
						recordstoreexception.printStackTrace();
					}

					try {
						// firstLanguageChoice makes screen 65 continue to the sound question (20)
						// instead of the options screen.
						firstLanguageChoice = true;
						prevLangIndex = langIndex;
						showLoadingBar = false;
						screen = 65;
						menuAnimating = false;
						return;
					} catch (Exception exception) {
						return;
					}

				case -2:
				case 56:
					try {
						langCursor++;
						if (langCursor > 1)
							langCursor = 0;
						System.out.println(" index language down : " + langCursor);
						return;
					} catch (Exception exception) {
						return;
					}

				case -1:
				case 50:
					try {
						langCursor--;
						if (langCursor < 0)
							langCursor = 1;
						System.out.println(" index language up : " + langCursor);
						return;
					} catch (Exception exception2) {
						break;
					}

				default:
					break;
				}
				break;

			case 20:
				switch (keyCode) {
				case -7:
					// Both answers lead to the intro screen 30. Back leaves sound off and marks
					// the sound item 20; select turns sound on and marks it 19. That item sits at
					// index 1 in layout 1 and at index 0 in layout 2.
					screen = 30;
					switch (optionsLayout) {
					case 1:
						optionsItems[optionsLayout][1] = 20;
						return;
					case 2:
						optionsItems[optionsLayout][0] = 20;
						break;
					default:
						break;
					}
					break;

				case -6:
				case -5:
				case 53:
					screen = 30;
					soundOn = true;
					switch (optionsLayout) {
					case 1:
						optionsItems[optionsLayout][1] = 19;
						break states;
					case 2:
						optionsItems[optionsLayout][0] = 19;
						return;
					default:
						return;
					}

				default:
					break;
				}
				break;

			case 30:
				switch (keyCode) {
				case -6:
				case -5:
				case 53:
					// Locks input until the menu has drawn once. When sound is suspended it also
					// stops the music and sets introHandled, so the intro tune is not started
					// again.
					inputLocked = true;
					screen = 40;
					introAnimating = false;
					menuAnimating = true;
					if (soundOn && soundSuspended) {
						musicPlaying = SoundPlayer.stopSound(musicPlaying);
						introHandled = true;
					}
					break;
				default:
					break;
				}
				break;

			case 40:
				switch (keyCode) {
				case -6:
				case -5:
				case 53:
					// Dispatches on the text key of the highlighted entry rather than its
					// position, because up and down rotate MENU_ITEMS.
					switch (MENU_ITEMS[menuIndex]) {
					case 12:
						// playMode decides what the first item opens: 0 the rules (85) on the way
						// to the spread screen, 1 the notice text (41), 2 the card-name text (45).
						switch (playMode) {
						case 0:
							page = 0;
							inputLocked = true;
							screen = 85;
							return;
						case 1:
							screen = 41;
							return;
						case 2:
							screen = 45;
							break;
						default:
							break;
						}
						break;

					case 13:
						screen = 50;
						optionsIndex = 0;
						loadProgress = 0;
						break;

					case 14:
						page = 0;
						screen = 160;
						break;

					case 15:
						page = 0;
						screen = 60;
						break;

					case 16:
						page = 0;
						screen = 70;
						break;

					case 17:
						// The exit entry goes through screen 0 with exitRequested set, where a
						// select key quits.
						menuAnimating = false;
						exitRequested = true;
						screen = 0;
						return;

					default:
						return;
					}
					break;

				case -2:
				case 56:
					// MENU_ITEMS has six entries, so this test fails and the array itself is
					// rotated while menuIndex stays put.
					if (3 == MENU_ITEMS.length) {
						menuIndex = (menuIndex + 1) % MENU_ITEMS.length;
						return;
					}
					DrawUtil.rotateLeft(MENU_ITEMS);
					return;

				case -1:
				case 50:
					if (3 == MENU_ITEMS.length) {
						menuIndex = (menuIndex - 1 + MENU_ITEMS.length) % MENU_ITEMS.length;
						return;
					}
					DrawUtil.rotateRight(MENU_ITEMS);
					break;

				default:
					break;
				}
				break;

			case 41:
				switch (keyCode) {
				case -7:
					screen = 40;
					break;
				case -6:
					return;
				default:
					break;
				}
				break;

			case 43:
				if (playMode == 0) {
					switch (keyCode) {
					case -7:
						page = 0;
						screen = 85;
						break;
					default:
						break;
					}
					break;
				}
				switch (keyCode) {
				case -7:
					screen = 40;
					break;
				default:
					break;
				}
				break;

			case 45:
				switch (keyCode) {
				case -7:
					musicPlaying = SoundPlayer.stopSound(musicPlaying);
					System.out.println(" 2222222222 ");
					midlet.exit();
					break;
				default:
					break;
				}
				break;

			case 50:
				switch (keyCode) {
				case -7:
					// Back returns to the card screen when the options were opened from a reading,
					// clearing that flag; otherwise it returns to the main menu.
					if (optionsFromGame) {
						screen = 120;
						optionsFromGame = false;
						break;
					}
					screen = 40;
					return;

				case -6:
				case -5:
				case 53:
					// Choosing 19 switches sound off and relabels the item at once. If music is
					// playing, busy also blocks keys until update() on screen 50 stops it.
					switch (optionsItems[optionsLayout][optionsIndex]) {
					case 18:
						loadProgress = 0;
						langCursor = langIndex;
						screen = 55;
						break;

					case 19:
						if (soundOn) {
							if (musicPlaying) {
								busy = true;
								stopMusicRequested = true;
							}
							soundOn = false;
							optionsItems[optionsLayout][optionsIndex] = 20;
						}
						return;

					case 20:
						soundOn = true;
						optionsItems[optionsLayout][optionsIndex] = 19;
						break;

					default:
						return;
					}
					break;

				case -2:
				case 56:
					optionsIndex = (optionsIndex + 1) % optionsItems[optionsLayout].length;
					return;

				case -1:
				case 50:
					optionsIndex = (optionsIndex - 1 + optionsItems[optionsLayout].length) % optionsItems[optionsLayout].length;
					break;

				default:
					break;
				}
				break;

			case 55:
				switch (keyCode) {
				case -7:
					screen = 50;
					break;

				case -6:
				case -5:
				case 53:
					// Applies the highlighted language, saves its code, and hands loading to
					// screen 65 with the progress bar shown.
					langIndex = langCursor;
					languageCode = Integer.parseInt(languages[1][langIndex]);

					// Reloading the open cards is deferred to update() through CardView.ready.
					if (CardData.menuOpen)
						CardView.ready = true;

					canvas.repaint();

					Tarot_2.saveStore.write("langue", String.valueOf(languageCode));

					try {
						Tarot_2.saveStore.flush();
					} catch (RecordStoreException recordstoreexception) {
						recordstoreexception.printStackTrace();
					}

					showLoadingBar = true;
					screen = 65;
					return;

				case -2:
				case 56:
					langCursor++;
					if (langCursor > 1)
						langCursor = 0;
					return;

				case -1:
				case 50:
					langCursor--;
					if (langCursor < 0) {
						langCursor = 1;
						return;
					}
					break;

				default:
					break;
				}
				break;

			case 60:
				switch (keyCode) {
				case -7:
					if (gameInProgress) {
						screen = 120;
					} else {
						screen = 40;
					}
					menuAnimating = true;
					return;

				case -2:
				case 56:
					// Paging ceiling: with 20 lines, (20 - 2) / 6 = 3, so pages 0 to 3 can be
					// reached.
					if (page < (Assets.infoPages[langIndex].length - 2) / 6) {
						page++;
					}
					return;

				case -1:
				case 50:
					if (page > 0) {
						page--;
					}
					break;

				default:
					break;
				}
				break;

			case 70:
				switch (keyCode) {
				case -7:
					screen = 40;
					menuAnimating = true;
					return;

				case -2:
				case 56:
					if (page < (Assets.aboutPages[langIndex].length - 2) / 6) {
						page++;
					}
					return;

				case -1:
				case 50:
					if (page > 0) {
						page--;
					}
					break;

				default:
					break;
				}
				break;

			case 80:
				// Every key on this screen feeds the cheat matcher before its normal action. A key
				// equal to the next expected entry advances the match, one equal to the first
				// entry restarts it at 1, and anything else resets it to 0. The full sequence
				// toggles cheat mode and resets the card counter.
				if (keyCode == CHEAT_CODE[cheatProgress]) {
					cheatProgress++;
				} else if (keyCode == CHEAT_CODE[0]) {
					cheatProgress = 1;
				} else {
					cheatProgress = 0;
				}
				if (cheatProgress == CHEAT_CODE.length) {
					cheatEnabled = !cheatEnabled;
					cheatProgress = 0;
					cheatCard = 0;
				}

				switch (keyCode) {
				case -7:
					// Leaving resets the spread index, the selector and the wheel layout to their
					// starting values.
					spreadScreenReady = false;
					screen = 40;
					spreadIndex = 0;
					selectorAnimating = false;
					firstWheelPos = 0;
					secondWheelPos = 3;
					thirdWheelPos = 6;
					fourthWheelPos = 9;
					fifthWheelPos = 12;
					return;

				case -6:
				case -5:
				case 53:
					// Starts the reading. Screen 95 with loadingCards set lets update() load the
					// three chosen cards over five ticks.
					spreadScreenReady = false;
					inputLocked = true;
					screen = 95;
					loadingCards = true;
					if (soundOn && soundSuspended) {
						musicPlaying = SoundPlayer.stopSound(musicPlaying);
					}
					if (cheatEnabled) {
						// In cheat mode the three chosen cards are the next numbers of the 1 to 22
						// cycle; for example, cheatCard 21 gives 22, 1 and 2. The per-slot notes
						// and read counts are cleared.
						for (int slot = 0; slot < 3; slot++) {
							cheatCard++;
							if (cheatCard > 22) {
								cheatCard = 1;
							}
							CardData.chosenCards[slot] = cheatCard;
						}
						CardData.slotNotes = new String[3][10];
						CardData.slotReadCounts = new int[3];
						for (int slot = 0; slot < CardData.slotReadCounts.length; slot++) {
							CardData.slotReadCounts[slot] = -1;
						}
						for (int slot = 0; slot < CardData.slotNotes.length; slot++) {
							for (int line = 0; line < CardData.slotNotes[slot].length; line++) {
								CardData.slotNotes[slot][line] = "";
							}
						}
					}
					gameInProgress = true;
					selectorAnimating = false;
					return;

				case -4:
				case 54: {
					// A turn takes one step here and two more in update() while rotating, three in
					// all. That equals the spacing of the starting positions, so each icon ends in
					// its neighbour's slot; busy holds keys until then. Example: firstWheelPos 0
					// becomes 14 here, then 13 and 12.
					busy = true;
					// each block moves one wheel position down by one, wrapping to 14
					int first;
					// The post-decrement, the extra decrement and the reassignment cancel to a
					// single step. For 3, the test sees 3, the field drops to 2, and first = 2 is
					// stored back.
					if (firstWheelPos-- > 0) {
						first = firstWheelPos;
						firstWheelPos = first - 1;
					} else {
						first = 14;
					}
					firstWheelPos = first;
					int fifth;
					if (fifthWheelPos-- > 0) {
						fifth = fifthWheelPos;
						fifthWheelPos = fifth - 1;
					} else {
						fifth = 14;
					}
					fifthWheelPos = fifth;
					int fourth;
					if (fourthWheelPos-- > 0) {
						fourth = fourthWheelPos;
						fourthWheelPos = fourth - 1;
					} else {
						fourth = 14;
					}
					fourthWheelPos = fourth;
					int third;
					if (thirdWheelPos-- > 0) {
						third = thirdWheelPos;
						thirdWheelPos = third - 1;
					} else {
						third = 14;
					}
					thirdWheelPos = third;
					int second;
					if (secondWheelPos-- > 0) {
						second = secondWheelPos;
						secondWheelPos = second - 1;
					} else {
						second = 14;
					}
					secondWheelPos = second;
					direction = -1;
					// Frame 6 with direction -1 resumes the selector on its second sprite row once
					// the turn ends.
					selectorFrame = 6;
					rotating = true;
					selectorAnimating = false;
					// Must follow the direction assignment, because stepSpreadIndex reads
					// direction.
					stepSpreadIndex();
					return;
				}

				case -3:
				case 52: {
					// Mirror of the other turn: firstWheelPos 12 becomes 13 here, then 14 and 0 in
					// update().
					busy = true;
					// each block moves one wheel position up by one, wrapping to 0
					int first;
					if (firstWheelPos++ < 14) {
						first = firstWheelPos;
						firstWheelPos = first + 1;
					} else {
						first = 0;
					}
					firstWheelPos = first;
					int fifth;
					if (fifthWheelPos++ < 14) {
						fifth = fifthWheelPos;
						fifthWheelPos = fifth + 1;
					} else {
						fifth = 0;
					}
					fifthWheelPos = fifth;
					int fourth;
					if (fourthWheelPos++ < 14) {
						fourth = fourthWheelPos;
						fourthWheelPos = fourth + 1;
					} else {
						fourth = 0;
					}
					fourthWheelPos = fourth;
					int third;
					if (thirdWheelPos++ < 14) {
						third = thirdWheelPos;
						thirdWheelPos = third + 1;
					} else {
						third = 0;
					}
					thirdWheelPos = third;
					int second;
					if (secondWheelPos++ < 14) {
						second = secondWheelPos;
						secondWheelPos = second + 1;
					} else {
						second = 0;
					}
					secondWheelPos = second;
					direction = 1;
					selectorFrame = 0;
					rotating = true;
					selectorAnimating = false;
					stepSpreadIndex();
					break;
				}

				default:
					break;
				}
				break;

			case 85:
				switch (keyCode) {
				case -6:
				case -5:
				case 53:
					try {
						// Leaves the rules for the spread screen with the first spread (index 4)
						// selected and its animations running.
						spreadScreenReady = true;
						inputLocked = true;
						screen = 80;
						spreadIndex = 4;
						bouncing = true;
						selectorAnimating = true;
						return;
					} catch (Exception exception3) {
						return;
					}

				case -2:
				case 56:
					if (page < (Assets.rulesPages[langIndex].length - 2) / 6) {
						page++;
					}
					return;

				case -1:
				case 50:
					if (page > 0) {
						page--;
					}
					break;

				default:
					break;
				}
				break;

			case 90:
			case 95:
			case 100:
			case 110:
			case 120:
			case 140:
			case 150:
				// All card screens hand their keys to CardData.
				CardData.handleKey(keyCode);
				return;

			case 160:
				switch (keyCode) {
				case -7:
					screen = 40;
					menuAnimating = true;
					break;
				default:
					break;
				}
				break;

			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws three groups of five single pixels, using drawLine with equal ends. Each group runs
	 * two frames behind the previous one: group one uses dotColors[dotsFrame] for frames 1 to 8,
	 * group two dotColors[dotsFrame - 2] for frames 3 to 10, and group three dotColors[dotsFrame -
	 * 4] from frame 5. At frame 6 the groups use entries 6, 4 and 2; at frame 0 nothing is drawn.
	 */
	public static void drawDots(Graphics p) {
		if (dotsFrame > 0 && dotsFrame < 9) {
			p.setColor(dotColors[dotsFrame]);

			for (int dot = 0; dot < 5; dot++) {
				p.drawLine(dotX[dot], dotY[dot], dotX[dot], dotY[dot]);
			}
		}

		if (dotsFrame > 2 && dotsFrame < 11) {
			p.setColor(dotColors[dotsFrame - 2]);

			for (int dot = 6; dot < 11; dot++) {
				p.drawLine(dotX[dot], dotY[dot], dotX[dot], dotY[dot]);
			}
		}

		if (dotsFrame > 4) {
			p.setColor(dotColors[dotsFrame - 4]);

			for (int dot = 12; dot < 17; dot++) {
				p.drawLine(dotX[dot], dotY[dot], dotX[dot], dotY[dot]);
			}
		}
	}

	// moves the spread index one step in the current direction, wrapping within 4..8
	private static void stepSpreadIndex() {
		// Going up from 8 gives 4 and going down from 4 gives 8. In between the index moves by
		// one, since the post-increment, the extra step and the reassignment cancel as in the
		// wheel code.
		if (direction == 1) {
			int next;
			if (spreadIndex++ < 8) {
				next = spreadIndex;
				spreadIndex = next + 1;
			} else {
				next = 4;
			}
			spreadIndex = next;
			return;
		}

		if (direction == -1) {
			int next;
			if (spreadIndex-- > 4) {
				next = spreadIndex;
				spreadIndex = next - 1;
			} else {
				next = 8;
			}
			spreadIndex = next;
		}
	}

	/**
	 * Called at the start of every update(). The pause screen stops the music, and the intro
	 * screen starts the intro tune unless introHandled is set. The menu-type screens restart the
	 * menu tune and screen 90 the draw tune, but only while no card menu is open. Every case also
	 * needs sound on and not suspended, and each result is kept in musicPlaying.
	 */
	private void updateMusic() {
		switch (screen) {
		case 0:
			return;
		case 5:
			musicPlaying = SoundPlayer.stopSound(musicPlaying);
			return;
		case 10:
			return;
		case 15:
			return;
		case 20:
			return;
		case 30:
			if (soundOn && !soundSuspended && !introHandled) {
				try {
					musicPlaying = soundPlayer.playMidi("/Intro.mid", -1, volume);
					musicPlaying = SoundPlayer.playSound();
					return;
				} catch (Exception e) {
					System.out.println(" error 1111111111111 ");
					return;
				}
			}
			break;
		case 40:
		case 50:
		case 55:
		case 60:
		case 70:
		case 80:
			try {
				if (!CardData.menuOpen && soundOn && !soundSuspended) {
					try {
						musicPlaying = SoundPlayer.stopSound(musicPlaying);
						musicPlaying = soundPlayer.playMidi("/Menu.mid", -1, volume);
						musicPlaying = SoundPlayer.playSound();
					} catch (Exception e) {
						System.out.println(" error 1111111111111 ");
					}
				}
			} catch (Exception e) {
			}
			// Menu-type screens request a repaint here on every tick, whether or not music
			// started.
			canvas.repaint();
			return;
		case 90:
			if (!CardData.menuOpen && soundOn && !soundSuspended) {
				try {
					musicPlaying = SoundPlayer.stopSound(musicPlaying);
					musicPlaying = soundPlayer.playMidi("/Draw.mid", -1, volume);
					musicPlaying = SoundPlayer.playSound();
					return;
				} catch (Exception e) {
					System.out.println(" error 1111111111111 ");
				}
			}
			break;
		case 101:
			return;
		default:
			break;
		}
	}

	/**
	 * While on the pause screen only onPause runs, so every animation counter in update() is
	 * frozen and the music stays stopped.
	 */
	public final void tick() {
		try {
			if (screen != 5) {
				update();
				return;
			}
			onPause();
			return;
		} catch (Exception e) {
			return;
		}
	}

	private void onPause() {
		screen = 5;
		musicPlaying = SoundPlayer.stopSound(musicPlaying);
	}

	private void update() {
		try {
			tickCount++;
			updateMusic();
			// Screen 65 sets the longer delay of 10000 below; every other screen restores 3000.
			if (screen != 65 && Tarot_2.splashDelay != 3000) {
				Tarot_2.splashDelay = 3000;
			}
			// Intro frames advance one per tick, and each tick is slowed by 20 ms. Reaching frame
			// 12 ends the animation before that frame is drawn, so cardPictures needs entries 0 to
			// 11.
			if (introAnimating) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				introFrame++;
				if (introFrame == 19) {
					introFrame = 13;
				} else if (introFrame == 12) {
					blinking = true;
					introAnimating = false;
				}
			}

			if (loadingCards) {
				// Card loading is spread over five ticks. Steps 1 to 3 load chosenCards[0] to [2],
				// steps 0 and 4 are idle, and step 5 moves to screen 100.
				if (cardLoadStep > 0 && cardLoadStep < 4) {
					try {
						CardData.readingResults.selectCard(CardData.chosenCards[cardLoadStep - 1], cardLoadStep - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Starting from step 0, the loads happen on ticks 2, 3 and 4 and the switch to
				// screen 100 on tick 5.
				cardLoadStep++;
				if (cardLoadStep == 5) {
					cardLoadStep = 0;
					loadingCards = false;
					screen = 100;
					advanceCardFrame = false;
					// Screen 100 lasts 16 ticks of revealDelay before the card screen 120 takes
					// over.
					revealDelay = true;
					musicPlaying = SoundPlayer.stopSound(musicPlaying);
				}
			}
			if (finalBouncing) {
				// Climbs 1 per tick from 0 to 2, then falls to -35 and snaps back to 0, a 39-tick
				// cycle.
				finalBounceOffset += finalBounceStep;
				if (finalBounceOffset == 2) {
					finalBounceStep = -1;
				}
				if (finalBounceOffset == -35) {
					finalBounceOffset = 0;
					finalBounceStep = 1;
				}
			}
			if (finalBlinking) {
				// The first toggle comes after 14 ticks and later ones every 6 (frames 8 to 14).
				// After 7 toggles the highlight is forced on and the final bounce starts.
				blinkFrame++;
				if (blinkFrame == 14) {
					blinkFrame = 8;
					blinkCount++;
					highlightVisible = !highlightVisible;
					if (blinkCount == 7) {
						blinkCount = 0;
						blinkFrame = 0;
						finalBlinking = false;
						highlightVisible = true;
						finalBouncing = true;
					}
				}
			}
			if (flippingCard) {
				// After six card frames the card under CardData.cursor is marked face up and the
				// card screen 120 resumes.
				CardData.cardFrame++;
				if (CardData.cardFrame == 6) {
					CardData.cardFrame = 0;
					screen = 120;
					flippingCard = false;
					CardData.faceUp[CardData.cursor] = true;
				}
				// Checked only on the tick the flip ends; once all three CardView slots are
				// selected, the final blink starts.
				if (CardView.selected[0] && CardView.selected[1] && CardView.selected[2] && !flippingCard) {
					finalBlinking = true;
				}
			}
			if (blinking) {
				// From 0 the first toggle comes on tick 5, then every 4 ticks, because the counter
				// restarts at 1.
				blinkCounter++;
				if (blinkCounter == 5) {
					blinkCounter = 1;
					blinkVisible = !blinkVisible;
				}
			}
			if (menuAnimating) {
				// Cycles through 0, 24, 48 and 72, then back to 0.
				menuOffset += 24;
				if (menuOffset == 96) {
					menuOffset = 0;
				}
			}
			if (selectorAnimating) {
				// Frames run 0 to 11. direction is 1 for frames 0 to 5 and -1 for 6 to 11, which
				// renderState uses to choose the sprite row.
				selectorFrame++;
				if (selectorFrame == 6) {
					direction = -1;
				} else if (selectorFrame == 12) {
					direction = 1;
					selectorFrame = 0;
				}
			}
			if (bouncing) {
				// Rises to 12, falls to -18, then snaps to 0: 12 + 30 = 42 ticks per cycle.
				bounceOffset += bounceStep;
				if (bounceOffset == 12) {
					bounceStep = -1;
				}
				if (bounceOffset == -18) {
					bounceOffset = 0;
					bounceStep = 1;
				}
			}
			if (rotating) {
				// each block moves one wheel position by one step, wrapping within 0..14
				if (direction == -1) {
					int first;
					if (firstWheelPos-- > 0) {
						first = firstWheelPos;
						firstWheelPos = first - 1;
					} else {
						first = 14;
					}
					firstWheelPos = first;
					int fifth;
					if (fifthWheelPos-- > 0) {
						fifth = fifthWheelPos;
						fifthWheelPos = fifth - 1;
					} else {
						fifth = 14;
					}
					fifthWheelPos = fifth;
					int fourth;
					if (fourthWheelPos-- > 0) {
						fourth = fourthWheelPos;
						fourthWheelPos = fourth - 1;
					} else {
						fourth = 14;
					}
					fourthWheelPos = fourth;
					int third;
					if (thirdWheelPos-- > 0) {
						third = thirdWheelPos;
						thirdWheelPos = third - 1;
					} else {
						third = 14;
					}
					thirdWheelPos = third;
					int second;
					if (secondWheelPos-- > 0) {
						second = secondWheelPos;
						secondWheelPos = second - 1;
					} else {
						second = 14;
					}
					secondWheelPos = second;
				} else if (direction == 1) {
					int first;
					if (firstWheelPos++ < 14) {
						first = firstWheelPos;
						firstWheelPos = first + 1;
					} else {
						first = 0;
					}
					firstWheelPos = first;
					int fifth;
					if (fifthWheelPos++ < 14) {
						fifth = fifthWheelPos;
						fifthWheelPos = fifth + 1;
					} else {
						fifth = 0;
					}
					fifthWheelPos = fifth;
					int fourth;
					if (fourthWheelPos++ < 14) {
						fourth = fourthWheelPos;
						fourthWheelPos = fourth + 1;
					} else {
						fourth = 0;
					}
					fourthWheelPos = fourth;
					int third;
					if (thirdWheelPos++ < 14) {
						third = thirdWheelPos;
						thirdWheelPos = third + 1;
					} else {
						third = 0;
					}
					thirdWheelPos = third;
					int second;
					if (secondWheelPos++ < 14) {
						second = secondWheelPos;
						secondWheelPos = second + 1;
					} else {
						second = 0;
					}
					secondWheelPos = second;
				}
				// Two ticks of steps follow the one taken in handleKey. Then keys are released and
				// the selector animation resumes.
				rotateCounter++;
				if (rotateCounter == 2) {
					busy = false;
					selectorAnimating = true;
					rotating = false;
					rotateCounter = 0;
				}
			}
			if (wobbling) {
				// Toggles CardData.cursorDirection. A stretch at 1 lasts 6 ticks because the
				// counter restarts at 0, and a stretch at -1 lasts 5 because it restarts at 1.
				wobbleCounter++;
				switch (CardData.cursorDirection) {
				case -1:
					if (wobbleCounter > 5) {
						CardData.cursorDirection = 1;
						wobbleCounter = 0;
					}
					break;

				case 1:
					if (wobbleCounter > 5) {
						CardData.cursorDirection = -1;
						wobbleCounter = 1;
					}
					break;

				default:
					break;
				}
			}
			if (shortDelay) {
				delayCounter++;
				if (delayCounter == 2) {
					shortDelay = false;
				}
			}
			if (advanceCardFrame) {
				// Advances the card animation one frame per tick while set.
				CardData.cardFrame++;
			}
			if (revealDelay) {
				revealCounter++;
				if (revealCounter == 16) {
					screen = 120;
					revealDelay = false;
					revealCounter = 0;
				}
			}
			if (scanningDeck) {
				// Each tick moves deckScanIndex down past the next run of -1 entries in
				// CardData.deckOrder. At 0 the scan ends, the index returns to 15, keys are
				// released and the cards are shown.
				deckScanIndex--;
				busy = true;
				while (CardData.deckOrder[deckScanIndex] == -1 && deckScanIndex != 0) {
					deckScanIndex--;
				}
				if (deckScanIndex == 0) {
					scanningDeck = false;
					deckScanIndex = 15;
					busy = false;
					CardData.cardsVisible = true;
				}
			}
			if (placingCard) {
				busy = true;
				// After 5 ticks the pointer is placed beside the slot chosen by CardData.cursor,
				// offset by 17% of the finger image width. A 100-pixel image puts cursor 1 at x 42
				// + 17 = 59, y 141.
				placeCounter++;
				if (placeCounter == 5) {
					placeCounter = 0;
					placingCard = false;
					busy = false;
					if (CardData.cursor == 1) {
						CardData.fingerX = 42 + Assets.fingerImage.getWidth() * 17 / 100;
						CardData.fingerY = 141;
					} else if (CardData.cursor == 0) {
						CardData.fingerX = 176 - Assets.fingerImage.getWidth() * 17 / 100;
						CardData.fingerY = 104;
					} else if (CardData.cursor == 2) {
						CardData.fingerX = 249 + Assets.fingerImage.getWidth() * 17 / 100;
						CardData.fingerY = 141;
					} else if (CardData.cursor == 3) {
						CardData.fingerX = 176 - Assets.fingerImage.getWidth() * 17 / 100;
						CardData.fingerY = 352;
					}
				}
			}
			if (resettingCards) {
				busy = true;
				resetCounter++;
				// After 5 ticks the cursor returns to slot 0 with the pointer at its top position.
				if (resetCounter == 5) {
					resettingCards = false;
					busy = false;
					menuOffset = 0;
					resetCounter = 0;
					CardData.cursor = 0;
					CardData.fingerX = 176 - Assets.fingerImage.getWidth() * 17 / 100;
					CardData.fingerY = 104;
				}
			}
			if (dealing) {
				busy = true;
				dealCounter++;
				// After 5 ticks, either the next pick is offered with keys released (fewer than
				// three picked), or at three the reset above takes over and keeps busy set.
				if (dealCounter == 5) {
					dealing = false;
					if (CardData.pickedCount < 3) {
						CardData.moveCursor();
						busy = false;
					} else if (CardData.pickedCount == 3) {
						resettingCards = true;
					}
				}
			}
			// Set by a language change while the card menu is open; on this tick all three chosen
			// cards are reloaded in the new language.
			if (CardView.ready) {
				for (int slot = 0; slot < 3; slot++) {
					CardView.loaded[slot] = false;
					CardView.bonusTexts[slot] = "";
					CardData.readingResults.selectCard(CardData.chosenCards[slot], slot);
				}
				CardView.ready = false;
			}

			switch (screen) {
			case 10:
				// Loads one more batch of assets per tick until loadStep reaches 100. It then
				// restores the saved language and goes to the sound question (20) when there is
				// one language or a saved choice, otherwise to the language list (15).
				Assets.loadImages();
				if (Assets.loadStep == 100) {
					loadSavedLanguage();
					if (singleLanguage) {
						screen = 20;
					} else if (languageSaved) {
						screen = 20;
					} else {
						screen = 15;
					}
					Assets.releaseTitleImage();
					busy = false;
					menuAnimating = true;
				}
				break;

			case 40:
			case 60:
			case 70:
			case 85:
				scrollTick++;
				if (scrollTick == 20) {
					scrollTick = 0;
				}
				break;

			case 50:
				if (stopMusicRequested) {
					musicPlaying = SoundPlayer.stopSound(musicPlaying);
					soundOn = false;
					optionsItems[optionsLayout][optionsIndex] = 20;
					stopMusicRequested = false;
					busy = false;
				}
				break;

			case 65:
				// Each tick on this screen frees the previous language and reloads langIndex with
				// progress. It stays here until a pass ends with loadProgress at 100, then goes to
				// 20 after the first choice or to the options (50).
				Tarot_2.splashDelay = 10000;
				freeTexts(prevLangIndex);
				loadCurrentLanguage(true);
				prevLangIndex = langIndex;
				if (loadProgress == 100) {
					if (firstLanguageChoice) {
						screen = 20;
						firstLanguageChoice = false;
						break;
					}
					screen = 50;
				}
				break;

			case 120:
				if (CardData.menuOpen) {
					scrollTick++;
					if (scrollTick == 20) {
						scrollTick = 0;
					}
				}
				break;

			default:
				break;
			}

			// Every update ends with a repaint request, so render follows each tick.
			canvas.repaint();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Restores the language only when the store holds exactly one record: it reads "langue", finds
	 * the matching code in languages[1] and loads it without progress. With no such record, only a
	 * single-language install is loaded here; otherwise the player chooses on screen 15.
	 */
	private void loadSavedLanguage() {
		int savedCount = 0;
		try {
			savedCount = Tarot_2.saveStore.recordCount();
		} catch (RecordStoreException e) {
		}
		if (savedCount == 1) {
			languageCode = Integer.parseInt(Tarot_2.saveStore.read("langue"));
			languageSaved = true;
			for (int index = 0; index < languages[0].length; index++) {
				if (Integer.parseInt(languages[1][index]) == languageCode) {
					langIndex = index;
					prevLangIndex = index;
					langCursor = langIndex;
					break;
				}
			}
			loadCurrentLanguage(false);
			return;
		}
		if (singleLanguage) {
			loadCurrentLanguage(false);
		}
	}

	/**
	 * Loads langIndex, except that a single-language install with languageCode -1 loads entry 0.
	 * Exceptions are printed and swallowed.
	 */
	private void loadCurrentLanguage(boolean withProgress) {
		try {
			if (!singleLanguage) {
				loadTexts(langIndex, withProgress);
				return;
			}
			if (languageCode != -1) {
				loadTexts(langIndex, withProgress);
				return;
			}
			loadTexts(0, withProgress);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Probes /0.txt to /5.txt and keeps the ids that exist, in order. It then reads each file to
	 * fill languages with its name, code and path, plus the per-language footer and loading line.
	 * Returns how many files were found, at most six.
	 */
	private int loadLanguages() {
		byte[] buffer = new byte[0];
		int count = 0;
		int[] fileIds = new int[6];
		for (int fileId = 0; fileId < 6; fileId++) {
			try {
				InputStream resourceAsStream;
				if ((resourceAsStream = getClass().getResourceAsStream("/" + fileId + ".txt")) != null) {
					count++;
					fileIds[count - 1] = fileId;
					resourceAsStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		languages = new String[3][count];
		Assets.languageFooters = new String[count];
		Assets.loadingLines = new String[count];
		int index = 0;
		try {
			for (; index < count; index++) {
				try {
					InputStream resourceAsStream = getClass().getResourceAsStream("/" + fileIds[index] + ".txt");
					// Only the first 3000 bytes are read, and one read call may return fewer.
					buffer = new byte[3000];
					resourceAsStream.read(buffer);
					resourceAsStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String content = new String(buffer);
				buffer = null;
				// Each entry runs from its "N:" prefix to the next ';'. substring(2) or
				// substring(3) drops the prefix, so "0:Name;" yields "Name".
				int nameStart = content.indexOf("0:");
				String nameEntry = content.substring(nameStart, content.indexOf(";", nameStart));
				languages[0][index] = nameEntry.substring(2);
				languages[1][index] = "0" + fileIds[index];
				languages[2][index] = "/" + fileIds[index] + ".txt";
				int footerStart = content.indexOf("9:");
				String footerEntry = content.substring(footerStart, content.indexOf(";", footerStart));
				Assets.languageFooters[index] = footerEntry.substring(2);
				int noteStart = content.indexOf("30:");
				String noteEntry = content.substring(noteStart, content.indexOf(";", noteStart));
				Assets.loadingLines[index] = noteEntry.substring(3);
				System.gc();
			}
		} catch (Exception e) {
		}
		return count;
	}

	// parses "key:text;" entries of a language file into Assets.texts
	private void loadTexts(int lang, boolean withProgress) {
		loadProgress = 0;
		int lineCount = 0;
		try {
			byte[] buffer = new byte[0];
			int pos = 0;
			try {
				InputStream resourceAsStream = getClass().getResourceAsStream(languages[2][lang]);
				buffer = new byte[3000];
				resourceAsStream.read(buffer);
				resourceAsStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String content = new String(buffer);
			int more = 1;
			// A row nulled by freeTexts is recreated with 90 slots.
			if (Assets.texts[lang] == null) {
				Assets.texts[lang] = new String[90];
			}
			while (more != 0) {
				try {
					// The key is the number before the next ':' and the text runs to the following
					// ';'. A non-number or a key beyond the row length is skipped by the empty
					// catch but still counted.
					textKey = Integer.parseInt(content.substring(pos, content.indexOf(":", pos)));
					Assets.texts[lang][textKey] = content.substring(content.indexOf(":", pos) + 1, content.indexOf(";", pos));
				} catch (Exception e) {
				}
				lineCount++;
				if (withProgress) {
					// Progress is measured against the entry count of the first pass; 30 of 60
					// entries gives 50, and the value is capped at 100.
					loadProgress = lineCount * 100 / textLineCount;
					if (loadProgress > 100) {
						loadProgress = 100;
					}
					canvas.repaint();
				}
				// Skips the ';' and the two characters after it to reach the next key; parsing
				// stops when no ':' remains.
				pos = content.indexOf(";", pos) + 3;
				if (content.indexOf(":", pos) == -1) {
					more = 0;
				}
			}
			System.gc();
		} catch (Exception e) {
		}
		// Long texts are split into page lines for this language, and most of the source strings
		// are then dropped to save memory. Keys 35 and 36 are kept.
		DrawUtil.splitLines(Assets.aboutPages, Assets.texts, 27, false, lang);
		Assets.texts[lang][27] = null;
		DrawUtil.splitLines(Assets.infoPages, Assets.texts, 28, false, lang);
		Assets.texts[lang][28] = null;
		DrawUtil.splitLines(Assets.creditsPages, Assets.texts, 29, false, lang);
		Assets.texts[lang][29] = null;
		DrawUtil.splitLines(Assets.spreadPages, Assets.texts, 31, false, lang);
		Assets.texts[lang][31] = null;
		DrawUtil.splitLines(Assets.extraPages, Assets.texts, 6, false, lang);
		Assets.texts[lang][6] = null;
		DrawUtil.splitLines(Assets.rulesPages, Assets.texts, 33, false, lang);
		Assets.texts[lang][33] = null;
		DrawUtil.splitLines(Assets.cardNames, Assets.texts, 35, false, lang);
		DrawUtil.splitLines(Assets.noticePages, Assets.texts, 36, false, lang);
		// Only the first completed pass fixes the count that later progress is measured against.
		if (textLineCount == -1) {
			textLineCount = lineCount;
		}
	}

	/**
	 * Clears one language. Every string in its texts row and in its info, about, credits, spread,
	 * extra and rules pages is nulled, those arrays are released, and the collector is asked to
	 * run. cardNames and noticePages are left as they are.
	 */
	private static void freeTexts(int lang) {
		if (Assets.texts[lang] != null) {
			for (int index = 0; index < Assets.texts[lang].length; index++) {
				Assets.texts[lang][index] = null;
			}
		}
		if (Assets.infoPages[lang] != null) {
			for (int index = 0; index < Assets.infoPages[lang].length; index++) {
				Assets.infoPages[lang][index] = null;
			}
		}
		Assets.infoPages[lang] = null;
		if (Assets.aboutPages[lang] != null) {
			for (int index = 0; index < Assets.aboutPages[lang].length; index++) {
				Assets.aboutPages[lang][index] = null;
			}
		}
		Assets.aboutPages[lang] = null;
		if (Assets.creditsPages[lang] != null) {
			for (int index = 0; index < Assets.creditsPages[lang].length; index++) {
				Assets.creditsPages[lang][index] = null;
			}
		}
		Assets.creditsPages[lang] = null;
		if (Assets.spreadPages[lang] != null) {
			for (int index = 0; index < Assets.spreadPages[lang].length; index++) {
				Assets.spreadPages[lang][index] = null;
			}
		}
		Assets.spreadPages[lang] = null;
		if (Assets.extraPages[lang] != null) {
			for (int index = 0; index < Assets.extraPages[lang].length; index++) {
				Assets.extraPages[lang][index] = null;
			}
		}
		Assets.extraPages[lang] = null;
		if (Assets.rulesPages[lang] != null) {
			for (int index = 0; index < Assets.rulesPages[lang].length; index++) {
				Assets.rulesPages[lang][index] = null;
			}
		}
		Assets.rulesPages[lang] = null;
		Assets.texts[lang] = null;
		System.gc();
	}

	public static void resetSlotIds() {
		slotIds[0] = 32;
		slotIds[1] = 21;
		slotIds[2] = 13;
		slotIds[3] = 17;
	}

	private void renderRules(Graphics g1) {
		DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, 0, 352, 416);
		g1.drawImage(titleImage, 176, 0, 17);
		DrawUtil.drawFooter(g1, 11, -1);
		DrawUtil.drawPagedText(page, Assets.rulesPages[langIndex], 2, g1, 6, -60, 141, 270, 2, screen, scrollTick);
		drawDots(g1);
	}

	private void renderCredits(Graphics g1) {
		// Draws the bottom 416 rows of the background: with an image 600 pixels tall, the source y
		// is 184.
		DrawUtil.drawImageClipped(g1, 0, 0, Assets.backgroundImage, 0, Assets.backgroundImage.getHeight() - 416, 352, 416);
		DrawUtil.drawPagedText(page, Assets.creditsPages[langIndex], 2, g1, 6, 0, 141, 270, 2, screen, scrollTick);
		drawDots(g1);
		DrawUtil.drawFooter(g1, -1, 8);
	}

	/**
	 * Ends a reading and prepares a fresh one. It clears the cheat notes when cheat mode is on,
	 * then picks the next screen. It rebuilds the card flags, the 22-card deck (shuffled), the
	 * pointer position and the per-slot views. If neither returnToMenu nor selectedSlot 1 applies,
	 * the screen is left unchanged.
	 */
	private static void resetGame() {
		if (cheatEnabled) {
			for (int slot = 0; slot < CardData.slotReadCounts.length; slot++) {
				CardData.slotReadCounts[slot] = -1;
			}
			for (int slot = 0; slot < CardData.slotNotes.length; slot++) {
				for (int line = 0; line < CardData.slotNotes[slot].length; line++) {
					CardData.slotNotes[slot][line] = "";
				}
			}
		}
		// returnToMenu goes back to the main menu. CardData.selectedSlot 1 goes straight back to the
		// spread screen with spreadIndex 4.
		if (returnToMenu) {
			screen = 40;
			spreadIndex = 0;
			returnToMenu = false;
		} else if (CardData.selectedSlot == 1) {
			try {
				spreadScreenReady = true;
				screen = 80;
			} catch (Exception e) {
			}
			selectorAnimating = true;
			spreadIndex = 4;
		}
		advanceCardFrame = false;
		menuAnimating = true;
		wobbling = false;
		gameInProgress = false;
		highlightVisible = false;
		firstWheelPos = 0;
		secondWheelPos = 3;
		thirdWheelPos = 6;
		fourthWheelPos = 9;
		fifthWheelPos = 12;
		CardData.faceUp[0] = false;
		CardData.faceUp[1] = false;
		CardData.faceUp[2] = false;
		CardData.menuOpen = false;
		CardData.menuDrawn = false;
		CardData.cardsVisible = false;
		CardData.allPicked = false;
		CardData.cardRevealed = false;
		CardData.leftRevealedAfterFirst = false;
		CardData.highlighted = new boolean[] { false, false, false };
		CardData.slotsFilled = new boolean[] { false, false, false };
		CardData.chosenCards = new int[] { 0, 0, 0 };
		CardData.pickedCount = 0;
		CardData.cardFrame = 0;
		CardData.cursor = 8;
		// cursor 8 places the card at x 12 * 8 + 72 = 168.
		CardData.fingerX = 12 * CardData.cursor + 72;
		CardData.fingerY = 291;
		CardData.highlighted = new boolean[] { false, false, false };
		for (int index = 0; index < 15; index++) {
			CardData.cardIndices[index] = DrawUtil.randomInt(5, CardData.rng);
		}
		// The deck holds cards 1 to 22 before shuffleDeck reorders it.
		CardData.deckOrder = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
		CardData.shuffleDeck();
		CardView.loaded = new boolean[] { false, false, false };
		CardView.selected = new boolean[] { false, false, false };
		CardView.backImage = null;
		CardView.cardImages = new Image[] { null, null, null };
		CardView.imageNames = new String[] { "", "", "" };
		CardView.bonusTexts = new String[] { "", "", "" };
		CardView.texts = new String[] { "", "", "" };
		CardView.titles = new String[] { "", "", "" };
		CardView.numbers = new String[] { "", "", "" };
		CardView.bonusCard = -1;
	}

	/**
	 * Ignored on the loading and language screens (10 and 15). Otherwise it stops the music and
	 * saves the current screen unless already paused, so a second call keeps the first saved
	 * screen; a select key on screen 5 restores it.
	 */
	public final void pause() {
		try {
			if (screen == 10 || screen == 15) {
				return;
			}
			paused = true;
			musicPlaying = SoundPlayer.stopSound(musicPlaying);
			if (screen != 5) {
				pausedScreen = screen;
			}
			screen = 5;
			if (CardData.menuDrawn) {
				CardData.menuDrawn = false;
			}
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Copies a width×height cell from a sprite sheet: it clips to the destination rectangle and
	 * draws the whole sheet shifted by the source offset. The clip is then set to the top 352×288
	 * area rather than the full screen, and later drawing in the same frame inherits it.
	 */
	private static void drawClippedImage(Graphics p, int x, int y, Image img,
			int srcX, int srcY, int width, int height) {
		try {
			p.setClip(x, y, width, height);
			p.drawImage(img, x - srcX, y - srcY, 0);

			p.setClip(0, 0, 352, 288);
			return;
		} catch (Exception e) {
			return;
		}
	}
}
