/*
 * Walks through the program as a user would, on the one MIDlet that Phone starts, with the fixed
 * name order keeping s01 to s14 in sequence. A failing test can therefore leave every later one on
 * the wrong screen. Keys go through Phone.press, which waits until input is neither locked nor
 * busy. waitFor and until poll the program's static fields for up to 20 seconds. The tests read,
 * and sometimes set, the static state of the screen, assets, cards, sound and MIDlet classes
 * directly. nextStart replays a start inside the same process by reopening the record store and
 * putting the screen back to 10.
 */
package Tarot;

import static Tarot.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What a user does, in the order a user meets it, on one running MIDlet: each test starts on
 * the screen the one before it left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /** The loading screen with its image and bar, every image, then the language list. */
    @Test
    public void s01_startAndLoad() {
        start();
        // The program must be on screen 10 with the title image still held while loading runs.
        assertEquals(10, GameScreen.screen);
        assertNotNull(Assets.titleImage);
        waitFor(15);
        // The finished load is step 100, and the title image must have been dropped by then.
        assertEquals(100, Assets.loadStep);
        assertNull(Assets.titleImage);
        for (Object image : new Object[] { Assets.goldStars, Assets.blueStars, Assets.backgroundImage,
                Assets.arrowsImage, Assets.animeCardImage, Assets.textBackground, Assets.summaryImage,
                Assets.scrollImage, Assets.fingerImage, Assets.cardsImage, Assets.splashImage,
                Assets.pentacleImage, Assets.selectionImage }) {
            assertNotNull(image);
        }
        // Each of the three image arrays must have every slot filled.
        assertFalse(java.util.Arrays.asList(Assets.fontImages).contains(null));
        assertFalse(java.util.Arrays.asList(Assets.iconImages).contains(null));
        assertFalse(java.util.Arrays.asList(Assets.cardPictures).contains(null));
    }

    /** The first language choice is saved, loaded, and skips the list on the next start. */
    @Test
    public void s02_firstLanguageChoice() throws Exception {
        // One DOWN moves the language cursor to 1, the choice this test saves.
        press(DOWN);
        assertEquals(1, GameScreen.langCursor);
        press(SELECT);
        waitFor(20);
        // A fresh SaveStore on the same store name shows the choice was flushed to the record
        // store and not only kept in memory. The count of 1 shows no other key was stored.
        assertEquals("1", new SaveStore("tarot").read("langue"));
        assertEquals(1, Tarot_2.saveStore.recordCount());
        assertEquals("TURN SOUND ON?", Assets.texts[1][1]);

        // langIndex is reset so the replayed start must restore 1 from the store, and it must
        // reach the sound question without showing screen 15.
        GameScreen.langIndex = 0;
        assertFalse(nextStart());
        assertEquals(1, GameScreen.langIndex);
    }

    /** The right soft key leaves sound off; intro frames, blinking splash, 5 opens the menu. */
    @Test
    public void s03_soundQuestion() {
        // SOFT_RIGHT answers with sound off and moves on to screen 30.
        press(SOFT_RIGHT);
        assertEquals(30, GameScreen.screen);
        assertFalse(GameScreen.soundOn);
        // The three waits follow the intro: its frame counter passes 3, the animation ends with
        // the text hidden, then the text blinks back.
        until("the intro frames", () -> GameScreen.introFrame > 3);
        until("the splash", () -> !GameScreen.introAnimating && !GameScreen.blinkVisible);
        until("press 5 to blink back", () -> GameScreen.blinkVisible);
        // Screen 30 does not leave on DOWN; only FIVE moves on.
        press(DOWN);
        assertEquals(30, GameScreen.screen);
        press(FIVE);
        waitFor(40);
        // With sound off no player was ever created.
        assertNull(SoundPlayer.player);
    }

    /** Up/down turn the entries, select opens each of them. */
    @Test
    public void s04_mainMenu() {
        // menuIndex indexes MENU_ITEMS, whose values are the entry ids: the menu opens on 12, DOWN
        // gives 14, and two UPs from there land on 17.
        assertEquals(12, GameScreen.MENU_ITEMS[GameScreen.menuIndex]);
        press(DOWN);
        assertEquals(14, GameScreen.MENU_ITEMS[GameScreen.menuIndex]);
        press(UP);
        press(UP);
        assertEquals(17, GameScreen.MENU_ITEMS[GameScreen.menuIndex]);
        // Each pair is an entry id and the screen it opens. SOFT_RIGHT then leads back to screen
        // 40, which choose waits for before the next entry.
        int[][] entries = { { 13, 50 }, { 14, 160 }, { 15, 60 }, { 16, 70 }, { 17, 0 } };
        for (int[] entry : entries) {
            choose(entry[0]);
            waitFor(entry[1]);
            press(SOFT_RIGHT);
            waitFor(40);
        }
        // Entry 12 opens screen 85, where SELECT leads to 80 before SOFT_RIGHT returns to the
        // menu.
        choose(12);
        waitFor(85);
        press(SELECT);
        waitFor(80);
        press(SOFT_RIGHT);
        waitFor(40);
    }

    /** Help, about and credits page through and go back; about and credits add properties. */
    @Test
    public void s05_paged() {
        choose(15);
        waitFor(60);
        press(DOWN);
        // page counts from 0, so DOWN shows the second page and UP the first again.
        assertEquals(1, GameScreen.page);
        press(UP);
        assertEquals(0, GameScreen.page);
        press(SOFT_RIGHT);
        waitFor(40);
        choose(16);
        waitFor(70);
        // firstText and secondText are expected to come from Tarot.jad, which Phone hands to the
        // emulator as the application properties.
        assertEquals("1.0.0", GameScreen.firstText);
        assertEquals("TAROT", Assets.aboutPages[1][0]);
        press(SOFT_RIGHT);
        waitFor(40);
        choose(14);
        waitFor(160);
        assertEquals("IP4U", GameScreen.secondText);
        press(SOFT_RIGHT);
        waitFor(40);
    }

    /** Sound on and off; the language changes with a progress bar, is saved, and returns. */
    @Test
    public void s06_options() throws Exception {
        choose(13);
        waitFor(50);
        // DOWN reaches the sound entry, and each SELECT flips soundOn. optionsItems[1][1] is the
        // text id shown for it: 19 while on, 20 while off.
        press(DOWN);
        press(SELECT);
        assertTrue(GameScreen.soundOn);
        assertEquals(19, GameScreen.optionsItems[1][1]);
        press(SELECT);
        // Turning sound off keeps the screen busy for a while, so both flags are awaited.
        until("sound off", () -> !GameScreen.soundOn && !GameScreen.busy);
        assertEquals(20, GameScreen.optionsItems[1][1]);
        // UP and SELECT open screen 55. There UP moves the cursor from 1 back to language 0, and
        // SELECT shows the bar at once; progress must reach 100 by screen 50.
        press(UP);
        press(SELECT);
        waitFor(55);
        press(UP);
        press(SELECT);
        assertTrue(GameScreen.showLoadingBar);
        waitFor(50);
        assertEquals(100, GameScreen.loadProgress);
        assertEquals(0, GameScreen.langIndex);
        // Language 0 is saved to the store and its texts replace those of language 1.
        assertEquals("0", new SaveStore("tarot").read("langue"));
        assertEquals("JOUER", Assets.texts[0][12]);
        press(SOFT_RIGHT);
        waitFor(40);
    }

    /** Intro.mid on the splash, Menu.mid on the menus, each started once; off stops it. */
    @Test
    public void s07_music() throws Exception {
        // nextStart returns on the sound question, and SELECT answers yes this time so a player
        // appears.
        nextStart();
        press(SELECT);
        until("the intro track", () -> SoundPlayer.player != null);
        Player intro = SoundPlayer.player;
        // After five ticks the same player object must still be current, so the track is started
        // once and not on every tick.
        ticks(5);
        assertSame(intro, SoundPlayer.player);
        assertEquals(Player.STARTED, intro.getState());
        // length reads the MIDI sequence's tick count: 4 * 96 for the intro file, 6 * 96 for the
        // menu file.
        assertEquals(4 * 96, length(intro));
        press(FIVE);
        until("the menu track", () -> SoundPlayer.player != null && SoundPlayer.player != intro);
        Player menu = SoundPlayer.player;
        ticks(5);
        assertSame(menu, SoundPlayer.player);
        assertEquals(6 * 96, length(menu));
        choose(13);
        waitFor(50);
        // In the options, DOWN and SELECT turn sound off and must drop the player; SELECT again
        // must start the menu track anew.
        press(DOWN);
        press(SELECT);
        until("the music to stop", () -> SoundPlayer.player == null);
        press(SELECT);
        until("the menu track again", () -> SoundPlayer.player != null);
        press(SOFT_RIGHT);
        waitFor(40);
    }

    /** Play shows the rules pages, then the wheel of themes; the name follows the wheel. */
    @Test
    public void s08_rulesAndTheme() {
        choose(12);
        waitFor(85);
        // Screen 85 pages like the paged screens, and SELECT after returning to page 0 leads to
        // the wheel on screen 80.
        press(DOWN);
        assertEquals(1, GameScreen.page);
        press(UP);
        press(SELECT);
        waitFor(80);
        // LEFT turns the wheel one theme, three places: the first icon moves from place 0 to 3 and
        // the fifth arrives on 0.
        assertEquals("AMOUR", theme());
        press(LEFT);
        until("the wheel to stop", () -> !GameScreen.rotating);
        assertEquals("ARGENT", theme());
        assertEquals(3, GameScreen.firstWheelPos);
        assertEquals(0, GameScreen.fifthWheelPos);
        // Two RIGHTs from ARGENT pass AMOUR to TRAVAIL: firstWheelPos goes 3, 0, then 0 - 3 = -3,
        // which is 12 modulo the 15 places.
        press(RIGHT);
        press(RIGHT);
        until("the wheel to stop", () -> !GameScreen.rotating);
        assertEquals("TRAVAIL", theme());
        assertEquals(12, GameScreen.firstWheelPos);
    }

    /** Three cards load, the fan is dealt, three picks fill the slots, each is read. */
    @Test
    public void s09_reading() {
        // SELECT on the wheel passes screen 95, where the music stops, then reaches 120, the fan,
        // by which time all three cards must be loaded.
        press(SELECT);
        waitFor(95);
        assertNull(SoundPlayer.player);
        waitFor(120);
        assertArrayEquals(new boolean[] { true, true, true }, CardView.loaded);
        // The finger starts at x 148 over deck place 8. Picking it leaves -1 in deckOrder[8] and
        // moves the cursor on to 9, at x 160.
        assertEquals(148, CardData.fingerX);
        press(SELECT);
        assertEquals(-1, CardData.deckOrder[8]);
        until("the finger to move on", () -> CardData.cursor == 9 && !GameScreen.busy);
        // LEFT from 9 skips the hole at 8 and lands on 7, 12 px per place: 160 - 24 = 136.
        press(LEFT);
        assertEquals(7, CardData.cursor);
        assertEquals(136, CardData.fingerX);
        press(SELECT);
        // Picking 7 makes the cursor jump over the taken 8 straight to 9, back at x 160.
        until("the finger to skip the hole", () -> CardData.cursor == 9 && !GameScreen.busy);
        assertEquals(160, CardData.fingerX);
        press(SELECT);
        // After the third pick the fan clears and the cursor restarts at slot 0 of the drawn
        // cards.
        until("the fan to clear", () -> CardData.cardsVisible && CardData.cursor == 0 && !GameScreen.busy);
        assertEquals(3, CardData.pickedCount);
        // Each row holds the keys pressed before the next reading. slot is captured before SELECT
        // so the lambdas check the slot that was opened.
        for (int[] moves : new int[][] { {}, { RIGHT }, { LEFT, LEFT } }) {
            for (int move : moves) {
                press(move);
            }
            int slot = CardData.cursor;
            press(SELECT);
            // The first SELECT flips the card and the second opens its reading, after which the
            // slot counts as filled.
            until("the flip", () -> CardData.faceUp[slot]);
            press(SELECT);
            waitFor(140);
            until("the reading", () -> CardData.slotsFilled[slot]);
            assertNotNull(CardView.backImage);
            // chosenCards holds card numbers from 1, so card 1 must show NUMERALS[0], "I".
            assertEquals(NUMERALS[CardData.chosenCards[slot] - 1], CardView.numbers[slot]);
            assertTrue(CardView.titles[slot].length() > 0 && CardView.texts[slot].length() > 0);
            press(SOFT_RIGHT);
            waitFor(120);
        }
        // DOWN from the slots moves the cursor to 3, whose SELECT opens screen 150.
        press(DOWN);
        assertEquals(3, CardData.cursor);
        press(SELECT);
        waitFor(150);
        press(SOFT_RIGHT);
        waitFor(120);
    }

    /** The in-game menu opens and closes; each entry asks or leaves, "no" comes back. */
    @Test
    public void s10_inGameMenu() {
        // SOFT_RIGHT opens and closes the in-game menu in turn.
        press(SOFT_RIGHT);
        assertTrue(CardData.menuOpen);
        press(SOFT_RIGHT);
        assertFalse(CardData.menuOpen);
        press(SOFT_RIGHT);
        // Entries 21 and 17 ask on screen 0. SOFT_RIGHT answers no and returns to 120 with the
        // menu still open.
        for (int entry : new int[] { 21, 17 }) {
            chooseInGame(entry);
            waitFor(0);
            press(SOFT_RIGHT);
            waitFor(120);
            assertTrue(CardData.menuOpen);
        }
        chooseInGame(13);
        waitFor(50);
        press(SOFT_RIGHT);
        waitFor(120);
        // A copy of the current draw, to compare with the draw after entry 32.
        int[] dealt = CardData.chosenCards.clone();
        chooseInGame(32);
        waitFor(0);
        press(SELECT);
        waitFor(80);
        // After entry 32 and SELECT, the picks are reset, the first card is unloaded and no deck
        // place is left at -1.
        assertEquals(0, CardData.pickedCount);
        assertFalse(CardView.loaded[0]);
        assertFalse(java.util.Arrays.toString(CardData.deckOrder).contains("-1"));
        assertNotEquals(java.util.Arrays.toString(dealt), java.util.Arrays.toString(CardData.chosenCards));
    }

    /** # 2 1 3 8 # on the wheel; consecutive cards, each reading shows the next bonus text. */
    @Test
    public void s11_cheatCode() {
        // 50, 49, 51 and 56 are the key codes of the digits 2, 1, 3 and 8.
        for (int key : new int[] { HASH, 50, 49, 51, 56, HASH }) {
            press(key);
        }
        assertTrue(GameScreen.cheatEnabled);
        press(SELECT);
        waitFor(120);
        // With the code on, the draw is cards 1, 2 and 3.
        assertArrayEquals(new int[] { 1, 2, 3 }, CardData.chosenCards);
        for (int pick = 0; pick < 3; pick++) {
            press(SELECT);
            ticks(1);
        }
        until("the fan to clear", () -> CardData.cardsVisible && CardData.cursor == 0 && !GameScreen.busy);
        press(SELECT);
        until("the flip", () -> CardData.faceUp[0]);
        // slotReadCounts[0] counts the readings of slot 0 and indexes slotNotes[0], so each
        // repeated reading must show the next bonus text.
        for (String bonus : new String[] { "LE SAVOIR ET LE DON", "TOUT EST POSSIBLE" }) {
            press(SELECT);
            waitFor(140);
            assertEquals(bonus, CardData.slotNotes[0][CardData.slotReadCounts[0]]);
            press(SOFT_RIGHT);
            waitFor(120);
        }
    }

    /** Options from the game change the language; the drawn cards reload, bonus not doubled. */
    @Test
    public void s12_languageInGame() {
        // The bonus from s11 is still shown here. After switching to language 1 all texts must
        // reload in English, and the empty third bonus shows no bonus was added twice.
        assertEquals("LE SAVOIR ET LE DON", CardView.bonusTexts[0]);
        press(SOFT_RIGHT);
        chooseInGame(13);
        waitFor(50);
        press(SELECT);
        waitFor(55);
        // DOWN moves from language 0 to 1.
        press(DOWN);
        press(SELECT);
        waitFor(50);
        press(SOFT_RIGHT);
        waitFor(120);
        assertEquals("THE MAGICIAN", CardView.titles[0]);
        assertEquals("SKILL MEETS INSIGHT", CardView.bonusTexts[0]);
        assertEquals("A GIFT IS REVEALED", CardView.bonusTexts[1]);
        assertEquals("", CardView.bonusTexts[2]);
    }

    /** Hiding the canvas pauses in the chosen language and stops music; 5 returns. */
    @Test
    public void s13_pause() {
        // Entry 17 answered yes goes back to the main menu on 40, where the menu track plays.
        chooseInGame(17);
        waitFor(0);
        press(SELECT);
        waitFor(40);
        until("the menu track", () -> SoundPlayer.player != null);
        Display display = Display.getDisplay(AppController.midlet);
        // Showing another Displayable hides the canvas, which must stop the music. On return the
        // program waits on screen 5, which stays put on DOWN and leaves on FIVE.
        display.setCurrent(new Form(""));
        waitFor(5);
        assertNull(SoundPlayer.player);
        display.setCurrent(AppController.canvas);
        press(DOWN);
        assertEquals(5, GameScreen.screen);
        press(FIVE);
        waitFor(40);
        until("the menu track again", () -> SoundPlayer.player != null);
    }

    /** Quit asks first; yes destroys the MIDlet. */
    @Test
    public void s14_exit() {
        choose(17);
        waitFor(0);
        press(SELECT);
        // Quitting clears the MIDlet's game state and the player.
        assertNull(Tarot_2.gameState);
        assertNull(SoundPlayer.player);
    }

    /**
     * Waits for the in-game menu, whose entries come from slotIds.
     */
    private static void chooseInGame(int entry) {
        until("the menu", () -> CardData.menuOpen);
        turnTo(entry, GameScreen.slotIds);
    }

    /** Turns a menu down until the entry is highlighted, then selects it. */
    private static void turnTo(int entry, byte[] entries) {
        // A bound of one DOWN per entry fails the test if the entry is missing instead of looping
        // forever.
        for (int turn = 0; entries[GameScreen.menuIndex] != entry; turn++) {
            assertTrue("no entry " + entry, turn < entries.length);
            press(DOWN);
        }
        press(SELECT);
    }

    private static final String[] NUMERALS = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X",
            "XI", "XII", "XIII", "XIV", "XV", "XVI", "XVII", "XVIII", "XIX", "XX", "XXI", "XXII" };

    private static String theme() {
        // spreadIndex counts themes from 4, so spreadIndex - 4 indexes spreadTextIds from 0.
        return Assets.texts[GameScreen.langIndex][GameScreen.spreadTextIds[GameScreen.spreadIndex - 4]];
    }

    /** A next start: the store is opened again and the loading screen decides; true if 15 showed. */
    private static boolean nextStart() throws Exception {
        // Reopening the store reads what was flushed. Screen 10 makes the loading screen decide
        // again, and the one-element array lets the lambda record whether screen 15 showed.
        Tarot_2.saveStore = new SaveStore("tarot");
        GameScreen.screen = 10;
        boolean[] listed = { false };
        until("the sound question", () -> {
            listed[0] |= GameScreen.screen == 15;
            return GameScreen.screen == 20;
        });
        return listed[0];
    }

    /** The length in ticks of the MIDI file a player plays, which tells the three files apart. */
    private static long length(Player player) throws Exception {
        // Reads the player's private sequencer field by reflection, so this throws for a player
        // class without one.
        java.lang.reflect.Field field = player.getClass().getDeclaredField("sequencer");
        field.setAccessible(true);
        return ((javax.sound.midi.Sequencer) field.get(player)).getSequence().getTickLength();
    }

    private static void choose(int entry) {
        // Waits for screen 40 so each choice starts from the main menu.
        waitFor(40);
        turnTo(entry, GameScreen.MENU_ITEMS);
    }
}
