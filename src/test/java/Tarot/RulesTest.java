/*
 * Checks single rules of the program. After start, the class waits for loading to finish and calls
 * GameScreen.hideProgress, and from then on each test sets the static state it needs. The tests
 * send keys straight to the canvas, bypassing Phone.press and its waits, and call game.tick or
 * render themselves. settle clears flags before each test because every test shares one process
 * and runs in no set order.
 */
package Tarot;

import static Tarot.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. The frame timer is stopped, so only the test moves the program: it
 * presses keys on the canvas and runs the program's ticks itself.
 */
public class RulesTest {

    @BeforeClass
    public static void stopTheClock() {
        start();
        // Loading must be over and screen 10 left first, so every image exists for the drawing
        // tests.
        until("the images", () -> Assets.loadStep == 100 && GameScreen.screen != 10);
        GameScreen.hideProgress();
    }

    @Before
    public void settle() {
        // Flags left set by the startup run or by another test are cleared so a key sent straight
        // to the canvas meets a settled screen.
        GameScreen.inputLocked = false;
        GameScreen.busy = false;
        GameScreen.soundOn = false;
        GameScreen.cheatEnabled = false;
        CardData.menuOpen = false;
    }

    @Test
    public void saveStoreKeepsOneRecordPerKeyAcrossReopening() throws Exception {
        // A store of its own, kept apart from the program's "tarot" store.
        SaveStore store = new SaveStore("rules");
        assertNull(store.read("langue"));
        store.write("langue", "0");
        store.write("son", "1");
        // write only changes memory, so nothing is stored before the first flush.
        assertEquals(0, store.recordCount());
        store.flush();
        store.write("langue", "1");
        store.flush();
        // The second flush replaced the langue record instead of adding one: two keys, two
        // records.
        assertEquals(2, store.recordCount());
        // A new instance reads the records again, so both values come from the store.
        SaveStore reopened = new SaveStore("rules");
        assertEquals("1", reopened.read("langue"));
        assertEquals("1", reopened.read("son"));
    }

    @Test
    public void languageFileFillsTheTextsAndThePagesKeepEachLine() {
        // Screen 55 with cursor 1 chooses language 1. The loop ticks while screen 65 shows, at
        // most five times, and screen 50 must be reached by then.
        GameScreen.screen = 55;
        GameScreen.langCursor = 1;
        AppController.canvas.keyPressed(SELECT);
        for (int tick = 0; tick < 5 && GameScreen.screen == 65; tick++) {
            game.tick();
        }
        assertEquals(50, GameScreen.screen);
        String[] texts = Assets.texts[1];
        assertEquals("ENGLISH", texts[0]);
        assertEquals("DEAL", texts[34]);
        // Text id 27 stays null in language 1, so not every slot of the texts array is filled.
        assertNull(texts[27]);
        // The page arrays end with a null after their last line.
        assertArrayEquals(new String[] { "CREDITS", "A GAME BY ", "PLACEHOLDER IMAGES", "AND TEXTS.", null },
                Assets.creditsPages[1]);
        assertArrayEquals(new String[] { "CHOOSE A THEME", null }, Assets.spreadPages[1]);
        assertEquals("GIVE A BONUS TEXT.", Assets.rulesPages[1][10]);
        assertEquals("ENGLISH", GameScreen.languages[0][1]);
        assertEquals("LOADING...", Assets.loadingLines[1]);
    }

    @Test
    public void cardFileGivesTitleNumberStarsTextAndBonusOnlyWithItsPartner() {
        // Cards 1 and 2 drawn together each get a bonus text, and card 5 gets none.
        GameScreen.spreadIndex = 4;
        GameScreen.languageCode = 1;
        read(1, 2, 5);
        assertEquals("THE MAGICIAN", CardView.titles[0]);
        assertEquals("I", CardView.numbers[0]);
        assertEquals("A NEW LOVE CAN BEGIN.", CardView.texts[0]);
        assertEquals("SKILL MEETS INSIGHT", CardView.bonusTexts[0]);
        assertEquals("A GIFT IS REVEALED", CardView.bonusTexts[1]);
        assertEquals("", CardView.bonusTexts[2]);
        assertEquals("magician", CardView.imageNames[0]);
        // Card 1 must show three stars of one colour and card 2 two stars of another.
        assertStars(0, 0xE6BE28, 3);
        assertStars(1, 0x3C78E6, 2);

        // Without card 2 beside it, card 12 in the first slot gets no bonus.
        read(12, 5, 7);
        assertEquals("", CardView.bonusTexts[0]);
        assertStars(0, 0x3C78E6, 3);
        assertStars(2, 0xE6BE28, 1);
    }

    @Test
    public void fingerSkipsPickedPlacesAndStaysAtBothEnds() {
        GameScreen.screen = 120;
        CardData.allPicked = false;
        CardData.pickedCount = 1;
        // The holes are at 0, 6 and 14. Each move is {cursor before, key, cursor after, finger
        // shift}, 12 px per place. From 5, RIGHT skips 6 to reach 7 at +24. From 1, LEFT meets the
        // hole at 0 and stays put, and so does 13 going RIGHT into 14. From 7, LEFT skips 6 to
        // reach 5 at -24.
        CardData.deckOrder = new int[] { -1, 2, 3, 4, 5, 6, -1, 8, 9, 10, 11, 12, 13, 14, -1, 16, 17, 18, 19, 20, 21, 22 };
        int[][] moves = { { 5, RIGHT, 7, 24 }, { 1, LEFT, 1, 0 }, { 13, RIGHT, 13, 0 }, { 7, LEFT, 5, -24 } };
        for (int[] move : moves) {
            CardData.cursor = move[0];
            CardData.fingerX = 100;
            CardData.handleKey(move[1]);
            assertEquals(move[2], CardData.cursor);
            assertEquals(100 + move[3], CardData.fingerX);
        }
        // With 13 taken too, moveCursor from 14 passes down over 13 to 12: 100 - 24 = 76.
        CardData.deckOrder[13] = -1;
        CardData.cursor = 14;
        CardData.fingerX = 100;
        CardData.moveCursor();
        assertEquals(12, CardData.cursor);
        assertEquals(76, CardData.fingerX);
    }

    @Test
    public void aNewReadingDealsTheWholeDeckAgain() {
        // Holes left from a reading must not survive a new CardData: sorted, the deck runs from 1
        // up to 22.
        CardData.deckOrder = new int[] { -1, 2, 3, 4, 5, 6, -1, 8, 9, 10, 11, 12, 13, 14, -1, 16, 17, 18, 19, 20, 21, 22 };
        new CardData();
        int[] deck = CardData.deckOrder.clone();
        java.util.Arrays.sort(deck);
        assertEquals(1, deck[0]);
        assertEquals(22, deck[21]);
        assertTrue(CardData.chosenCards[0] > 0 && CardData.chosenCards[1] > 0 && CardData.chosenCards[2] > 0);
    }

    @Test(timeout = 10000)
    public void titlesWrapWhenAWordIsLongerThanTheLine() {
        // The timeout stops a wrap that never ends. Each title must take two 15 px lines from y
        // 159, so textY ends at 189.
        Graphics g = Image.createImage(352, 416).getGraphics();
        // a first word over the 12 characters, then a last word over them
        for (String title : new String[] { "L'IMPERATRICE SAGE", "LA GRANDE-PRETRESSE" }) {
            DrawUtil.drawWrappedText(217, 159, title, g, 1, 12);
            assertEquals(159 + 2 * 15, CardView.textY);
        }
    }

    @Test
    public void themeWheelWrapsBothWays() {
        // RIGHT from spreadIndex 4 wraps to 8. firstWheelPos goes to 14 on the key and to 12 after
        // two ticks, three places back modulo 15, and LEFT undoes both.
        GameScreen.screen = 80;
        GameScreen.spreadIndex = 4;
        GameScreen.firstWheelPos = 0;
        AppController.canvas.keyPressed(RIGHT);
        assertEquals(8, GameScreen.spreadIndex);
        assertEquals(14, GameScreen.firstWheelPos);
        game.tick();
        game.tick();
        assertEquals(12, GameScreen.firstWheelPos);
        assertFalse(GameScreen.busy);
        AppController.canvas.keyPressed(LEFT);
        game.tick();
        game.tick();
        assertEquals(4, GameScreen.spreadIndex);
        assertEquals(0, GameScreen.firstWheelPos);
        // spreadScreenReady lets render draw the wheel. The sampled pixel is the centre of the
        // 28x26 icon at secondWheelPos.
        GameScreen.spreadScreenReady = true;
        Image screen = Image.createImage(352, 416);
        game.render(screen.getGraphics());
        int[] place = IconLayout.positions[GameScreen.secondWheelPos];
        assertEquals(0xE6508C, pixel(screen, place[0] + 14, place[1] + 13));
    }

    @Test
    public void textIsDrawnFromTheFontStrips() {
        Image screen = Image.createImage(352, 416);
        Graphics g = screen.getGraphics();
        // The screen is filled white before the text is drawn in colour 0. A sits at 10 to 19, a 2
        // px gap follows, then B at 22 to 31. '{' adds no width, so É starts at 34, and row 50
        // itself stays blank.
        g.fillRect(0, 0, 352, 416);
        // bottom edge 50: 'A' and 'B' 10 px wide and 2 px apart, '{' has no glyph, then 'É'
        TextRenderer.drawText(10, 50, "AB{\u00c9", g, 0, 0);
        int[] drawn = { 10, 19, 22, 31, 34, 43 };
        int[] blank = { 20, 21, 32, 33, 44 };
        for (int x : drawn) {
            assertEquals(0xFFFFFF, pixel(screen, x, 40));
        }
        for (int x : blank) {
            assertEquals(0, pixel(screen, x, 40));
        }
        assertEquals(0, pixel(screen, 15, 50));
        // In font 2, "AB{" measures two 8 px glyphs each followed by a 2 px gap, with nothing for
        // '{': 8 + 2 + 8 + 2 = 20.
        assertEquals(20, TextRenderer.measureText("AB{", 2));
    }

    @Test
    public void screensIgnoreKeysTheyDoNotTake() {
        GameScreen.page = 1;
        GameScreen.langCursor = 0;
        GameScreen.pausedScreen = 40;
        CardData.allPicked = true;
        CardData.cursor = 0;
        CardView.selected = new boolean[] { true, false, false };
        // screen, key, the screen after it
        int[][] cases = { { 10, SELECT, 10 }, { 20, 49, 20 }, { 60, DOWN, 60 }, { 0, DOWN, 0 }, { 5, DOWN, 5 },
                { 15, UP, 15 }, { 120, DOWN, 120 }, { 140, SELECT, 140 }, { 5, FIVE, 40 } };
        // Each case expects the screen left unchanged, except the last one: FIVE on screen 5
        // returns to pausedScreen 40.
        for (int[] c : cases) {
            GameScreen.screen = c[0];
            AppController.canvas.keyPressed(c[1]);
            assertEquals(c[2], GameScreen.screen);
        }
        assertEquals(1, GameScreen.page);
        // UP on screen 15 moves langCursor from 0 to 1 without leaving the screen.
        assertEquals(1, GameScreen.langCursor);
        assertEquals(0, CardData.cursor);
    }

    private static void read(int... cards) {
        // A fresh CardView with nothing marked loaded, then each card goes to its slot through
        // readingResults.selectCard.
        new CardView();
        CardView.loaded = new boolean[3];
        CardData.chosenCards = cards;
        for (int slot = 0; slot < 3; slot++) {
            CardData.readingResults.selectCard(cards[slot], slot);
        }
    }

    /** Draws the reading of a slot and looks for count stars of the colour under the card. */
    private static void assertStars(int slot, int colour, int count) {
        GameScreen.screen = 140;
        CardView.cardIndex = slot;
        Image screen = Image.createImage(352, 416);
        CardView.drawScreen(screen.getGraphics());
        // Star centres are 24 px apart. The checked x 160 or 180 lies left of the expected row and
        // must not match, so a longer row fails.
        int[] xs = count == 3 ? new int[] { 186, 210, 234 } : count == 2 ? new int[] { 203, 227 } : new int[] { 217 };
        for (int x : xs) {
            assertEquals(colour, pixel(screen, x, 222));
        }
        assertNotEquals(colour, pixel(screen, count == 3 ? 160 : 180, 222));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
