/*
 * Holds the state of a three-card reading in static fields, and draws and drives its screens from
 * it. The constructor shuffles deckOrder, copies its first three values into chosenCards, rolls a
 * face for each of the 15 fan positions in cardIndices, and places the cursor and finger. paint
 * draws whichever screen GameScreen.screen names (90, 95, 100, 110, 120, 140 or 150), reading
 * these fields together with GameScreen's counters and flags. handleKey changes the same fields in
 * response to key codes. Picking a fan position writes -1 into deckOrder at that index, and the
 * cursor code in handleKey and moveCursor steps over those holes. Because every field is static,
 * building a new CardData resets the one reading there is.
 */
package Tarot;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class CardData {

    /**
     * Read by shuffleDeck and by the fan-face roll. It is created only in the constructor, so the
     * constructor must run before shuffleDeck is called on its own.
     */
    public static Random rng;

    /**
     * Picks the frame of the state 90 strip animation and of the state 110 flip. This class only
     * sets it to 0 to restart an animation or to -1; it never advances it here.
     */
    public static int cardFrame;

    // true while the in-game menu is open over the spread
    public static boolean menuOpen;
    // true once the menu overlay has been drawn
    public static boolean menuDrawn;

    /**
     * Index i below 15 stands for fan position i, and a picked position holds -1. shuffleDeck
     * permutes all 22 values, and its first three become chosenCards.
     */
    public static int[] deckOrder = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
    /**
     * Face column of each fan position; paint and drawCards multiply it by 72 to find the source x
     * in cardsImage. Its length of 15 also bounds the cursor's movement along the fan.
     */
    public static int[] cardIndices;
    /**
     * One value per slot, copied from deckOrder[0..2] by shuffleDeck. selectCard reads it by slot
     * index, not by the fan position that was picked.
     */
    public static int[] chosenCards = new int[3];

    /**
     * Read in state 120 to decide which face-up slots get the travelling highlight from
     * drawCursor; nothing in this class sets it.
     */
    public static boolean[] highlighted = { false, false, false };
    public static boolean[] slotsFilled = { false, false, false };

    /**
     * While cards are being picked, this is a fan position from 0 to 14. Once allPicked is set it
     * is a slot: 0 top, 1 left, 2 right, or 3 for the spot below the spread.
     */
    public static int cursor;
    /**
     * Set to 1 or -1, and chooses which edge path drawCursor follows; the constructor starts it at
     * 1.
     */
    public static int cursorDirection;
    /**
     * Moves 12 pixels per fan step, which matches the 12-pixel spacing of fan cards, so the finger
     * stays lined up with the card under the cursor.
     */
    public static int fingerX;
    public static int fingerY;
    /**
     * Source x and y of the 61x98 card back inside cardsImage. cardOffset also pushes the spread
     * label down by twice its value.
     */
    public static int cardBackX;
    public static int cardOffset;
    /**
     * Width and height of one cell in the state 90 strips; paint multiplies the frame column by
     * the width to get the source x.
     */
    public static int readingCardW;
    public static int readingCardH;

    /**
     * Counts picks from 0 to 3. Each pick fills the next slot: the first goes to slot 0, the
     * second to slot 1, the third to slot 2.
     */
    public static int pickedCount;
    /**
     * Fan position of the newest pick, so that drawCards can find which hole should draw the card
     * in flight.
     */
    public static int lastPicked;

    public static int selectedSlot;

    /**
     * Gates the spread icon in state 120; this class only clears it.
     */
    public static boolean cardsVisible;
    /**
     * Set in selectCard together with pickedCount reaching 3. From then on, left and right move
     * between slots, and the confirm keys flip or open cards instead of picking.
     */
    public static boolean allPicked;
    /**
     * Set by the first selectCard call that opens a reading. leftRevealedAfterFirst only becomes
     * true when slot 1 is opened after some earlier slot was already opened.
     */
    public static boolean cardRevealed;
    public static boolean leftRevealedAfterFirst;
    /**
     * Counts state 90 paint calls. It decides whether frame 9 loops back or holds, and key -7
     * resets it.
     */
    public static int animTick;
    /**
     * Receives the chosen card and its slot in selectCard; the constructor replaces it on each new
     * reading.
     */
    public static CardView readingResults;

    /**
     * Created only when GameScreen.cheatEnabled is set, as 3 slots of 10 empty strings.
     */
    public static String[][] slotNotes;
    /**
     * Counts the readings opened per slot. It stays null unless cheatEnabled is set, which is why
     * selectCard guards its increment with the same flag.
     */
    public static int[] slotReadCounts;
    /**
     * One flag per slot; state 110 draws the slot's face from CardView.cardImages where its flag
     * is set, and a back otherwise.
     */
    public static boolean[] faceUp;
    /**
     * Indexed by spreadIndex - 4, in the same order as frenchLabels.
     */
    public static String[] englishLabels;
    public static String[] frenchLabels = new String[5];

    static {
        // Allocated once, and refilled by every constructor call, so no new array is made per
        // reading.
        CardData.cardIndices = new int[15];
        CardData.animTick = 0;
    }

    /**
     * Resets every static field of the reading. The first pass through also fills faceUp with
     * three false flags, which state 110 needs before it can index them.
     */
    public CardData() {
        CardData.faceUp = new boolean[3];
        for (int i = 0; i < 3; ++i) {
            CardData.faceUp[i] = false;
        }
        // Must come before shuffleDeck and the fan loop below, because both read rng.
        CardData.rng = new Random();
        // The note and count arrays exist only with cheatEnabled set; every other use of
        // slotReadCounts checks the same flag first.
        if (GameScreen.cheatEnabled) {
            CardData.slotNotes = new String[3][10];
            CardData.slotReadCounts = new int[3];
            for (int i = 0; i < CardData.slotReadCounts.length; ++i) {
                CardData.slotReadCounts[i] = 0;
            }
            for (int i = 0; i < CardData.slotNotes.length; ++i) {
                for (int j = 0; j < CardData.slotNotes[i].length; ++j) {
                    CardData.slotNotes[i][j] = "";
                }
            }
        }
        // The deck is rebuilt before the shuffle, as GameScreen.resetGame does, so no -1 hole of an
        // earlier reading is dealt again.
        CardData.deckOrder = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
        // Besides permuting the rebuilt deck, this sets chosenCards to its first three values, so
        // the reading's cards are fixed here.
        shuffleDeck();
        CardData.pickedCount = 0;
        CardData.lastPicked = 0;
        CardData.cardsVisible = false;
        CardData.allPicked = false;
        CardData.cardRevealed = false;
        CardData.leftRevealedAfterFirst = false;
        CardData.menuOpen = false;
        CardData.menuDrawn = false;
        // Each of the 15 fan positions gets its own random face column, independent of deckOrder;
        // duplicates between positions are allowed.
        for (int i = 0; i < 15; ++i) {
            CardData.cardIndices[i] = DrawUtil.randomInt(5, CardData.rng);
        }
        // Starts on fan position 8. The finger x works out as 72 + 96 - 20 = 148, which equals 52
        // + 8 * 12, the left edge of that fan card as drawCards places it.
        CardData.cursor = 8;
        CardData.fingerX = 72 + CardData.cursor * 12 - 20;
        CardData.fingerY = 287;
        CardData.selectedSlot = 1;
        CardData.cardFrame = -1;
        CardData.cursorDirection = 1;
        // A fresh CardView per reading, so results from an earlier reading are not reused.
        readingResults = new CardView();
        // The back sits at source (7, 4) in cardsImage, and the label y in states 110 and 120 adds
        // 8 for this offset.
        CardData.cardBackX = 7;
        CardData.cardOffset = 4;
        // These are the cell sizes of the 216x156 frames in extraImages[0..2], used by the state 90
        // animation.
        CardData.readingCardW = 216;
        CardData.readingCardH = 156;
        // Order must match spreadIndex 4 to 8. For example, spreadIndex 6 gives index 2, which is
        // SANTÉ in French and HEALTH in English.
        CardData.frenchLabels = new String[] { "AMOUR", "MAT\u00c9RIEL", "SANT\u00c9",
                "SPIRITUEL", "TRAVAIL" };
        CardData.englishLabels = new String[] { "LOVE", "WEALTH", "HEALTH",
                "SPIRITUAL", "WORK" };
    }

    /**
     * Draws the current GameScreen.screen. An exception thrown while drawing is caught at the end
     * of this method.
     */
    public static void paint(final Graphics graphics) {
        // Each case returns on its own, and any screen value not listed draws nothing.
        try {
            switch (GameScreen.screen) {
                case 90: {
                    // The full background is painted only at frame 0; later frames repaint just
                    // the 216x156 area at (72, 0) over what is already on screen.
                    if (CardData.cardFrame == 0) {
                        DrawUtil.drawImageClipped(graphics, 0, 0,
                                Assets.backgroundImage, 0,
                                Assets.backgroundImage.getHeight() - 416, 352,
                                416);
                    }
                    GameScreen.drawDots(graphics);
                    // cardFrame steps through three strips of 216x156 cells. Frames 3 and 6 are
                    // the last cell of one strip and the first of the next, so both are drawn.
                    // Frame 5, for example, takes column 2 of extraImages[1] at source x 432.
                    if (CardData.cardFrame <= 3) {
                        DrawUtil.drawImageClipped(graphics, 72, 0, Assets.extraImages[0],
                                CardData.cardFrame * CardData.readingCardW, 0,
                                CardData.readingCardW, CardData.readingCardH);
                    }
                    if (CardData.cardFrame >= 3 && CardData.cardFrame <= 6) {
                        DrawUtil.drawImageClipped(graphics, 72, 0, Assets.extraImages[1],
                                (CardData.cardFrame - 3) * CardData.readingCardW,
                                0, CardData.readingCardW, CardData.readingCardH);
                    }
                    if (CardData.cardFrame >= 6 && CardData.cardFrame <= 9) {
                        DrawUtil.drawImageClipped(graphics, 72, 0, Assets.extraImages[2],
                                (CardData.cardFrame - 6) * CardData.readingCardW,
                                0, CardData.readingCardW, CardData.readingCardH);
                    }
                    // Before tick 27, reaching frame 9 sends the frame back to -1 so the strips
                    // play again; from tick 27 on, frame 9 is left as it is.
                    if (CardData.animTick < 27 && CardData.cardFrame == 9) {
                        CardData.cardFrame = -1;
                    }
                    // One tick per paint, so the loop limit of 27 counts frames drawn, not time.
                    ++CardData.animTick;
                    DrawUtil.drawFooter(graphics, 7, 34);
                    return;
                }
                case 95: {
                    DrawUtil.drawImageClipped(graphics, 0, 0, Assets.backgroundImage, 0,
                            Assets.backgroundImage.getHeight() - 416, 352, 416);
                    GameScreen.drawDots(graphics);
                    // The bar shows only while loadingCards is set; otherwise state 95 shows just
                    // the background and dots, and handleKey ignores every key in this state.
                    if (GameScreen.loadingCards) {
                        // cardLoadStep counts 0 to 3, giving 0, 33, 66 and 100 percent.
                        DrawUtil.drawProgressBar(graphics, 44, 394, 264, 7,
                                GameScreen.cardLoadStep * 100 / 3, 13410890, 0, 4366033);
                        return;
                    }
                    return;
                }
                case 100: {
                    DrawUtil.drawImageClipped(graphics, 0, 0, Assets.backgroundImage, 0,
                            Assets.backgroundImage.getHeight() - 416, 352, 416);
                    GameScreen.drawDots(graphics);
                    // Fan row y, the same formula drawCards uses. With a font height of 20, for
                    // example, it is 313 - 40 - 10 = 263.
                    int k = 313 - FontData.fontHeights[0] * 2 - 10;
                    int n3 = 0;
                    if (GameScreen.revealCounter > 0) {
                        n3 = GameScreen.revealCounter - 1;
                    }
                    // revealCounter is the number of fan cards shown so far and must stay within 15,
                    // the length of cardIndices.
                    for (int j = 0; j < GameScreen.revealCounter; ++j) {
                        DrawUtil.drawImageClipped(graphics, 52 + j * 12, k,
                                Assets.cardsImage, CardData.cardIndices[j] * 72,
                                0, 72, 103);
                    }
                    // Covers only the newest card, index revealCounter - 1, and draws it again;
                    // with revealCounter 0, neither loop draws anything.
                    for (int l = n3; l < GameScreen.revealCounter; ++l) {
                        DrawUtil.drawImageClipped(graphics, 52 + l * 12, k,
                                Assets.cardsImage, CardData.cardIndices[l] * 72,
                                0, 72, 103);
                    }
                    return;
                }
                case 110: {
                    DrawUtil.drawImageClipped(graphics, 0, 0, Assets.backgroundImage,
                            0, Assets.backgroundImage.getHeight() - 416, 352, 416);
                    DrawUtil.drawFooter(graphics, 9, 10);
                    // The slot layout is shared with state 120: slot 0 at the top (145, 29), slot
                    // 1 on the left (42, 70), slot 2 on the right (249, 70). The slot under the
                    // cursor gets no back here, because the animeCardImage flip frames below draw it.
                    if (CardData.faceUp[1]) {
                        DrawUtil.drawImageClipped(graphics, 42, 70,
                                CardView.cardImages[1], 0, 0, 61, 98);
                    } else if (GameScreen.flippingCard && CardData.cursor != 1) {
                        DrawUtil.drawImageClipped(graphics, 42, 70,
                                Assets.cardsImage, CardData.cardBackX,
                                CardData.cardOffset, 61, 98);
                    }
                    if (CardData.faceUp[0]) {
                        DrawUtil.drawImageClipped(graphics, 145, 29,
                                CardView.cardImages[0], 0, 0, 61, 98);
                    } else if (GameScreen.flippingCard && CardData.cursor != 0) {
                        DrawUtil.drawImageClipped(graphics, 145, 29,
                                Assets.cardsImage, CardData.cardBackX,
                                CardData.cardOffset, 61, 98);
                    }
                    if (CardData.faceUp[2]) {
                        DrawUtil.drawImageClipped(graphics, 249, 70,
                                CardView.cardImages[2], 0, 0, 61, 98);
                    } else if (GameScreen.flippingCard && CardData.cursor != 2) {
                        DrawUtil.drawImageClipped(graphics, 249, 70,
                                Assets.cardsImage, CardData.cardBackX,
                                CardData.cardOffset, 61, 98);
                    }
                    // spreadIndex must be 4 to 8 so that spreadIndex - 4 indexes the five labels.
                    // langIndex 0 picks the French set.
                    TextRenderer.drawText(176, 208
                            + Assets.iconImages[0].getHeight()
                            + CardData.cardOffset * 2
                            + 60,
                            (GameScreen.langIndex == 0) ? CardData.frenchLabels[GameScreen.spreadIndex - 4]
                                    : CardData.englishLabels[GameScreen.spreadIndex - 4],
                            graphics, 3, 1);
                    // Marks the slot under the cursor as selected in CardView on every frame, so
                    // state 120 will later draw that slot's face from CardView.cardImages.
                    CardView.selected[CardData.cursor] = true;
                    GameScreen.drawDots(graphics);
                    if (GameScreen.flippingCard) {
                        // Cursor 3 maps to the spot below the spread at (145, 237); any other
                        // value leaves the flip at (0, 0).
                        int cardSlotX = 0;
                        int cardSlotY = 0;
                        if (CardData.cursor == 0) {
                            cardSlotX = 145;
                            cardSlotY = 29;
                        } else if (CardData.cursor == 1) {
                            cardSlotX = 42;
                            cardSlotY = 70;
                        } else if (CardData.cursor == 2) {
                            cardSlotX = 249;
                            cardSlotY = 70;
                        } else if (CardData.cursor == 3) {
                            cardSlotX = 145;
                            cardSlotY = 237;
                        }
                        // The flip frames are drawn 2 pixels above the slot's top edge.
                        final int n5 = cardSlotY - 2;
                        // cardFrame 0-2, 3-4 and 5-6 choose the 61-pixel columns at x 0, 61 and
                        // 122 of animeCardImage. Above 6, none is drawn.
                        if (CardData.cardFrame <= 2) {
                            DrawUtil.drawImageClipped(graphics, cardSlotX, n5,
                                    Assets.animeCardImage, 0, 0, 61,
                                    Assets.animeCardImage.getHeight());
                        }
                        if (CardData.cardFrame > 2 && CardData.cardFrame <= 4) {
                            DrawUtil.drawImageClipped(graphics, cardSlotX, n5,
                                    Assets.animeCardImage, 61, 0, 61,
                                    Assets.animeCardImage.getHeight());
                        }
                        if (CardData.cardFrame > 4 && CardData.cardFrame <= 6) {
                            DrawUtil.drawImageClipped(graphics, cardSlotX, n5,
                                    Assets.animeCardImage, 122, 0, 61,
                                    Assets.animeCardImage.getHeight());
                        }
                    }
                    int n6;
                    // Only iconImages 0 to 2 are used, and any other bounceOffset falls back to 0.
                    if (GameScreen.bounceOffset >= 0 && GameScreen.bounceOffset <= 2) {
                        n6 = GameScreen.bounceOffset;
                    } else {
                        n6 = 0;
                    }
                    // Each spread shows one 28x26 column of the chosen icon strip. For example,
                    // spreadIndex 4 takes x 112, the fifth column; any spreadIndex outside 4 to 8
                    // draws no icon.
                    switch (GameScreen.spreadIndex) {
                        case 4: {
                            DrawUtil.drawImageClipped(graphics, 162, 225,
                                    Assets.iconImages[n6], 112, 0, 28, 26);
                            break;
                        }
                        case 5: {
                            DrawUtil.drawImageClipped(graphics, 162, 225,
                                    Assets.iconImages[n6], 84, 0, 28, 26);
                            break;
                        }
                        case 6: {
                            DrawUtil.drawImageClipped(graphics, 162, 225,
                                    Assets.iconImages[n6], 28, 0, 28, 26);
                            break;
                        }
                        case 7: {
                            DrawUtil.drawImageClipped(graphics, 162, 225,
                                    Assets.iconImages[n6], 0, 0, 28, 26);
                            break;
                        }
                        case 8: {
                            DrawUtil.drawImageClipped(graphics, 162, 225,
                                    Assets.iconImages[n6], 56, 0, 28, 26);
                            break;
                        }
                    }
                    // The finger is hidden while a card flips. Otherwise its x is also written to
                    // standard output on every frame.
                    if (!GameScreen.flippingCard) {
                        graphics.drawImage(Assets.fingerImage, CardData.fingerX,
                                CardData.fingerY, 0);
                        System.out.println(" this.i_FingerX : " + CardData.fingerX);
                        return;
                    }
                    return;
                }
                case 120: {
                    // Once the menu overlay has been drawn, later frames redraw only the overlay
                    // and skip the spread. This lasts until a menu key clears menuDrawn.
                    if (CardData.menuDrawn) {
                        drawResult(graphics);
                        return;
                    }
                    DrawUtil.drawImageClipped(graphics, 0, 0, Assets.backgroundImage,
                            0, Assets.backgroundImage.getHeight() - 416, 352, 416);
                    // Same label and position as state 110, so the label does not jump when the
                    // screen changes.
                    TextRenderer.drawText(176, 208
                            + Assets.iconImages[0].getHeight()
                            + CardData.cardOffset * 2
                            + 60,
                            (GameScreen.langIndex == 0) ? CardData.frenchLabels[GameScreen.spreadIndex - 4]
                                    : CardData.englishLabels[GameScreen.spreadIndex - 4],
                            graphics, 3, 1);
                    // Footer and dots are left out while the menu is open, because drawResult
                    // draws its own footer.
                    if (!CardData.menuOpen) {
                        DrawUtil.drawFooter(graphics, 9, 10);
                    }
                    if (!CardData.menuOpen) {
                        GameScreen.drawDots(graphics);
                    }
                    if (CardData.cardsVisible) {
                        int n7;
                        if (GameScreen.bounceOffset >= 0 && GameScreen.bounceOffset <= 2) {
                            n7 = GameScreen.bounceOffset;
                        } else {
                            n7 = 0;
                        }
                        switch (GameScreen.spreadIndex) {
                            case 4: {
                                DrawUtil.drawImageClipped(graphics, 162, 225,
                                        Assets.iconImages[n7], 112, 0, 28, 26);
                                break;
                            }
                            case 5: {
                                DrawUtil.drawImageClipped(graphics, 162, 225,
                                        Assets.iconImages[n7], 84, 0, 28, 26);
                                break;
                            }
                            case 6: {
                                DrawUtil.drawImageClipped(graphics, 162, 225,
                                        Assets.iconImages[n7], 28, 0, 28, 26);
                                break;
                            }
                            case 7: {
                                DrawUtil.drawImageClipped(graphics, 162, 225,
                                        Assets.iconImages[n7], 0, 0, 28, 26);
                                break;
                            }
                            case 8: {
                                DrawUtil.drawImageClipped(graphics, 162, 225,
                                        Assets.iconImages[n7], 56, 0, 28, 26);
                                break;
                            }
                        }
                    }
                    // Slots fill in pick order: the first pick goes to slot 0 at the top, the
                    // second to slot 1 on the left, the third to slot 2 on the right. While the
                    // newest card is still flying (dealing), its slot back is held back because
                    // drawPickedCard draws it in flight.
                    if (CardData.pickedCount >= 2) {
                        if (CardView.selected[1]) {
                            DrawUtil.drawImageClipped(graphics, 42, 70,
                                    CardView.cardImages[1], 0, 0, 61, 98);
                        } else if (CardData.pickedCount != 2 || !GameScreen.dealing) {
                            DrawUtil.drawImageClipped(graphics, 42, 70,
                                    Assets.cardsImage, CardData.cardBackX,
                                    CardData.cardOffset, 61, 98);
                        }
                    }
                    if (CardData.pickedCount >= 1) {
                        if (CardView.selected[0]) {
                            DrawUtil.drawImageClipped(graphics, 145, 29,
                                    CardView.cardImages[0], 0, 0, 61, 98);
                        } else if (CardData.pickedCount != 1 || !GameScreen.dealing) {
                            DrawUtil.drawImageClipped(graphics, 145, 29,
                                    Assets.cardsImage, CardData.cardBackX,
                                    CardData.cardOffset, 61, 98);
                        }
                    }
                    if (CardData.pickedCount >= 3) {
                        if (CardView.selected[2]) {
                            DrawUtil.drawImageClipped(graphics, 249, 70,
                                    CardView.cardImages[2], 0, 0, 61, 98);
                        } else if (CardData.pickedCount != 3 || !GameScreen.dealing) {
                            DrawUtil.drawImageClipped(graphics, 249, 70,
                                    Assets.cardsImage, CardData.cardBackX,
                                    CardData.cardOffset, 61, 98);
                        }
                    }
                    // The fan and the flying card are drawn after the slot backs, so a card in
                    // flight passes over them.
                    drawCards(graphics);
                    // The highlight needs slot 0 and at least one other slot face up. Slot 0 is
                    // outlined only when a face-up side slot holds CardView.bonusCard, and it is
                    // drawn at y 28, one pixel above the slot.
                    if (CardView.selected[0] && (CardView.selected[1] || CardView.selected[2])) {
                        if (CardData.highlighted[0]
                                && ((CardView.selected[1] && CardData.chosenCards[1] == CardView.bonusCard) || (CardView.selected[2] && CardData.chosenCards[2] == CardView.bonusCard))) {
                            drawCursor(145, 28, graphics);
                        }
                        if (CardData.highlighted[1] && CardView.selected[1]) {
                            drawCursor(42, 70, graphics);
                        }
                        if (CardData.highlighted[2] && CardView.selected[2]) {
                            drawCursor(249, 70, graphics);
                        }
                    }
                    // The summary frame is shown only when all three slots are face up. Its x
                    // subtracts a sixth of the strip width from 176; a 102-wide strip, for
                    // example, gives 159, which centres a 34-wide frame on x 176.
                    if (CardView.selected[0] && CardView.selected[1] && CardView.selected[2]) {
                        if (GameScreen.highlightVisible) {
                            int n8;
                            // A negative finalBounceOffset is held at frame 0. Each frame is a 34x29
                            // cell.
                            if ((n8 = GameScreen.finalBounceOffset) < 0) {
                                n8 = 0;
                            }
                            DrawUtil.drawImageClipped(graphics,
                                    176 - Assets.summaryImage.getWidth()
                                    / 6, 339, Assets.summaryImage, n8 * 34, 0, 34, 29);
                        }
                    }
                    // resettingCards sends the finger to the top slot. placingCard sends it to the
                    // slot chosen by the cursor, with 3 meaning the spot below.
                    if (GameScreen.resettingCards) {
                        // The finger aims at 17 percent of its own width left of x 176. For
                        // example, a 60-wide finger gives 176 - 10 = 166.
                        drawFinger(graphics, 176 - Assets.fingerImage.getWidth()
                                * 17 / 100, 104);
                    } else if (GameScreen.placingCard) {
                        switch (CardData.cursor) {
                            case 0: {
                                drawFinger(graphics, 176 - Assets.fingerImage.getWidth()
                                        * 17 / 100, 104);
                                break;
                            }
                            case 1: {
                                drawFinger(graphics, 42 + Assets.fingerImage.getWidth()
                                        * 17 / 100, 141);
                                break;
                            }
                            case 2: {
                                drawFinger(graphics,
                                        249 + Assets.fingerImage.getWidth() * 17
                                        / 100, 141);
                                break;
                            }
                            case 3: {
                                drawFinger(graphics,
                                        176 - Assets.fingerImage.getWidth()
                                        * 17 / 100, 352);
                                break;
                            }
                        }
                    } else if (!CardData.menuOpen) {
                        graphics.drawImage(Assets.fingerImage, CardData.fingerX,
                                CardData.fingerY, 0);
                    }
                    // The overlay is drawn last so it covers the spread. drawResult sets
                    // menuDrawn, so the next paint takes the early branch at the top of this case.
                    if (CardData.menuOpen) {
                        drawResult(graphics);
                        return;
                    }
                    return;
                }
                case 140:
                case 150: {
                    // Errors from CardView.drawScreen are swallowed here, so the outer catch is
                    // never reached for them.
                    try {
                        CardView.drawScreen(graphics);
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        } catch (Exception ex2) {
            // After an error the frame is left as far as it got; only the colour changes.
            graphics.setColor(255);
        }
    }

    /**
     * Draws the in-game menu panel over the bottom of the screen and records that it has been
     * drawn.
     */
    private static void drawResult(final Graphics graphics) {
        // Top of the text panel: screen height 416 less one font line, 2 pixels and the panel
        // image height.
        final int n = 416 - FontData.fontHeights[0] - 2 - Assets.textBackground.getHeight();
        // With all cards picked, only the background strip from the panel top down is repainted,
        // leaving the spread above it visible. Otherwise the whole background is repainted first.
        if (CardData.allPicked) {
            DrawUtil.drawImageClipped(graphics, 0, n, Assets.backgroundImage, 0,
                    Assets.backgroundImage.getHeight() - 416 + n, 352,
                    416 - n);
        } else {
            DrawUtil.drawImageClipped(graphics, 0, 0, Assets.backgroundImage, 0,
                    Assets.backgroundImage.getHeight() - 416, 352, 416);
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the panel is centred on x 176, half the
        // 352-pixel width, with its top at the panel line.
        graphics.drawImage(Assets.textBackground, 176, n, 17);
        DrawUtil.drawFooter(graphics, 9, 11);
        // The entries come from GameScreen.slotIds, with menuIndex marking the highlighted one.
        DrawUtil.drawIndexedRow(graphics, GameScreen.slotIds, GameScreen.menuIndex, 10,
                -139, 3, true, 7, GameScreen.scrollTick);
        GameScreen.drawDots(graphics);
        // paint checks this flag in state 120 to draw only the overlay on later frames.
        CardData.menuDrawn = true;
    }

    /**
     * steps and holes are used only by the left and right fan moves in state 120, and are reset to
     * 1 and 0 on every call.
     */
    public static void handleKey(final int keyCode) {
        int steps = 1;
        int holes = 0;
        // While an animation holds busy, every key is dropped.
        if (GameScreen.busy) {
            return;
        }
        // Each state handles its own key codes; states not listed ignore keys.
        switch (GameScreen.screen) {
            case 90: {
                // Keys -6, -5 and 53 end the intro animation, move to the loading screen and stop
                // music; -7 restarts the animation from tick 0.
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53: {
                        GameScreen.screen = 95;
                        GameScreen.loadingCards = true;
                        GameScreen.musicPlaying = SoundPlayer.stopSound(GameScreen.musicPlaying);
                        return;
                    }
                    case -7: {
                        CardData.animTick = 0;
                        CardData.cardFrame = -1;
                        return;
                    }
                    default:
                        break;
                }
                break;
            }
            case 95: {
                return;
            }
            // Any key leaves the fan reveal for the picking screen. The finger returns to x 148,
            // the position matching fan place 8, but the cursor itself is not changed here.
            case 100: {
                CardData.fingerX = 148;
                GameScreen.screen = 120;
                GameScreen.revealDelay = false;
                GameScreen.revealCounter = 0;
                CardData.cardFrame = 0;
                return;
            }
            case 120: {
                // With the menu open, the keys act on the entry at slotIds[menuIndex] instead of
                // on the spread.
                if (CardData.menuOpen) {
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 53: {
                            // Each known id clears menuDrawn and changes screen. Ids 32, 21 and 17
                            // also close the menu and each raise a different GameScreen flag;
                            // unknown ids do nothing.
                            switch (GameScreen.slotIds[GameScreen.menuIndex]) {
                                case 32: {
                                    GameScreen.screen = 0;
                                    CardData.menuDrawn = false;
                                    CardData.menuOpen = false;
                                    GameScreen.introHandled = true;
                                    return;
                                }
                                case 21: {
                                    GameScreen.screen = 0;
                                    GameScreen.menuAnimating = false;
                                    CardData.menuDrawn = false;
                                    CardData.menuOpen = false;
                                    GameScreen.exitRequested = true;
                                    return;
                                }
                                // Goes to screen 50 with optionsFromGame set but leaves menuOpen
                                // true, so on return to state 120 the menu is drawn again.
                                case 13:
                                    GameScreen.screen = 50;
                                    GameScreen.optionsIndex = 0;
                                    CardData.menuDrawn = false;
                                    GameScreen.optionsFromGame = true;
                                    return;
                                case 17: {
                                    GameScreen.screen = 0;
                                    GameScreen.menuAnimating = false;
                                    CardData.menuDrawn = false;
                                    CardData.menuOpen = false;
                                    GameScreen.returnToMenu = true;
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        // With exactly three entries the highlight moves and wraps, 2 going to 0.
                        // With any other count the array is rotated instead and menuIndex stays
                        // where it is.
                        case -2:
                        case 56: {
                            if (3 == GameScreen.slotIds.length) {
                                GameScreen.menuIndex = (GameScreen.menuIndex + 1)
                                        % GameScreen.slotIds.length;
                                return;
                            }
                            DrawUtil.rotateLeft(GameScreen.slotIds);
                            return;
                        }
                        // Wraps the other way; from index 0 it gives (0 - 1 + 3) % 3 = 2.
                        case -1:
                        case 50: {
                            if (3 == GameScreen.slotIds.length) {
                                GameScreen.menuIndex = (GameScreen.menuIndex
                                        - 1 + GameScreen.slotIds.length)
                                        % GameScreen.slotIds.length;
                                return;
                            }
                            DrawUtil.rotateRight(GameScreen.slotIds);
                            return;
                        }
                        // Closes the menu and clears menuDrawn, so the next paint redraws the
                        // whole spread.
                        case -7: {
                            GameScreen.screen = 120;
                            GameScreen.wobbling = true;
                            CardData.menuOpen = false;
                            CardData.menuDrawn = false;
                            return;
                        }
                        default:
                            return;
                    }
                } else {
                    // With the menu closed the keys act on the spread: picking from the fan before
                    // allPicked, and moving between slots after it.
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 53: {
                            // The spot below the spread, cursor 3, leads to screen 150 only once
                            // all three slots are face up.
                            if (CardView.selected[0] && CardView.selected[1]
                                    && CardView.selected[2] && CardData.cursor == 3) {
                                GameScreen.screen = 150;
                                return;
                            }
                            // A face-up slot under the cursor opens its reading again through
                            // selectCard. No hole is written then, because pickedCount is already
                            // 3.
                            if ((CardData.cursor == 0 && CardView.selected[0])
                                    || (CardData.cursor == 1 && CardView.selected[1])
                                    || (CardData.cursor == 2 && CardView.selected[2])) {
                                selectCard();
                                return;
                            }
                            // After all three picks, confirming on a slot that is not face up
                            // starts the flip in state 110.
                            if (CardData.allPicked) {
                                GameScreen.screen = 110;
                                GameScreen.flippingCard = true;
                                return;
                            }
                            // While picking, confirm takes the fan position under the cursor and
                            // starts the dealing motion from counter 0.
                            selectCard();
                            GameScreen.dealCounter = 0;
                            GameScreen.dealing = true;
                            return;
                        }
                        // After all picks, right moves from slot 1 to 0, or from 0 or 3 to 2. busy
                        // then drops keys until the placing motion is over. The fan move below
                        // cannot run then, because allPicked is only set when pickedCount reaches
                        // 3.
                        case -4:
                        case 54: {
                            if (CardData.allPicked) {
                                if (CardData.cursor == 1) {
                                    CardData.cursor = 0;
                                    CardData.cardFrame = 0;
                                    GameScreen.busy = true;
                                    GameScreen.placingCard = true;
                                }
                                else if (CardData.cursor == 0 || CardData.cursor == 3) {
                                    CardData.cursor = 2;
                                    CardData.cardFrame = 0;
                                    GameScreen.busy = true;
                                    GameScreen.placingCard = true;
                                }
                            }
                            // Moving right is allowed only below the last fan position, 14, so the
                            // first increment stays inside cardIndices.
                            if (CardData.pickedCount < 3
                                    && CardData.cursor < CardData.cardIndices.length - 1) {
                                ++CardData.cursor;
                                // Picked fan positions hold -1, so the cursor skips over them and
                                // counts the steps moved and the holes crossed. If the cursor runs
                                // off the end, it goes back to where it started and steps drops to
                                // 0, so the finger and the flash stay untouched. Example:
                                // cursor 5 with position 6 picked lands on 7 and moves the finger
                                // 24 pixels.
                                while (CardData.deckOrder[CardData.cursor] == -1) {
                                    ++holes;
                                    if (CardData.cursor >= CardData.cardIndices.length - 1) {
                                        CardData.cursor -= holes;
                                        steps -= holes;
                                        break;
                                    }
                                    ++CardData.cursor;
                                    ++steps;
                                }
                                // steps can be 0 here, when the skip found no free place, and then
                                // the finger stays where it is.
                                CardData.fingerX += 12 * steps;
                                // Resetting delayCounter to 0 lowers the card drawCards raises
                                // under the cursor, since the raise is 20 pixels per delayCounter.
                                if (steps > 0) {
                                    GameScreen.shortDelay = true;
                                    GameScreen.delayCounter = 0;
                                    return;
                                }
                                return;
                            } else {
                                return;
                            }
                        }
                        // After all picks, left moves from slot 2 to 0, or from 0 or 3 to 1, and
                        // starts the same placing motion as right.
                        case -3:
                        case 52: {
                            if (CardData.allPicked) {
                                if (CardData.cursor == 2) {
                                    CardData.cursor = 0;
                                    CardData.cardFrame = 0;
                                    GameScreen.busy = true;
                                    GameScreen.placingCard = true;
                                }
                                else if (CardData.cursor == 0 || CardData.cursor == 3) {
                                    CardData.cursor = 1;
                                    CardData.cardFrame = 0;
                                    GameScreen.busy = true;
                                    GameScreen.placingCard = true;
                                }
                            }
                            // Moving left needs a fan position above 0, so the first decrement
                            // stays at 0 or above.
                            if (CardData.pickedCount < 3 && CardData.cursor > 0) {
                                --CardData.cursor;
                                // This mirrors the rightward skip. Holes are passed over, and
                                // reaching position 0 on a hole puts the cursor back and zeroes
                                // steps.
                                while (CardData.deckOrder[CardData.cursor] == -1) {
                                    ++holes;
                                    if (CardData.cursor <= 0) {
                                        CardData.cursor += holes;
                                        steps -= holes;
                                        break;
                                    }
                                    --CardData.cursor;
                                    ++steps;
                                }
                                // Same rule as the rightward move: 12 pixels per fan place, and
                                // nothing moves when steps is 0.
                                CardData.fingerX -= 12 * steps;
                                if (steps > 0) {
                                    GameScreen.shortDelay = true;
                                    GameScreen.delayCounter = 0;
                                    return;
                                }
                                return;
                            } else {
                                return;
                            }
                        }
                        // The spot below the spread is reachable only once all three slots are
                        // face up.
                        case -2:
                        case 56: {
                            if (CardData.allPicked && CardView.selected[0]
                                    && CardView.selected[1] && CardView.selected[2]) {
                                CardData.cursor = 3;
                                CardData.cardFrame = 0;
                                GameScreen.busy = true;
                                GameScreen.placingCard = true;
                                return;
                            }
                            return;
                        }
                        // Up from the spot below always lands on slot 0 at the top.
                        case -1:
                        case 50: {
                            if (CardData.allPicked && CardData.cursor == 3) {
                                CardData.cursor = 0;
                                CardData.cardFrame = 0;
                                GameScreen.busy = true;
                                GameScreen.placingCard = true;
                                return;
                            }
                            return;
                        }
                        // Opening the menu resets the highlighted entry to 1 and rebuilds
                        // slotIds before the overlay is first drawn.
                        case -7: {
                            GameScreen.menuAnimating = true;
                            GameScreen.wobbling = false;
                            CardData.selectedSlot = 1;
                            GameScreen.menuIndex = 1;
                            GameScreen.resetSlotIds();
                            CardData.cardFrame = 0;
                            CardData.menuOpen = true;
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
            // Leaving a card reading frees the back image and returns to the spread with the frame
            // reset.
            case 140:
            case 150: {
                switch (keyCode) {
                    case -7: {
                        CardView.clearBackImage();
                        CardData.cardFrame = 0;
                        GameScreen.screen = 120;
                        return;
                    }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Draws one piece of a highlight that travels around a 61x98 card. Direction 1 moves 24 pixels
     * per tick along the top edge for wobbleCounter 0 and 1, then 25 per tick down the right edge.
     * Direction -1 moves along the bottom edge from the right for ticks up to 2, then up the left
     * edge.
     */
    private static void drawCursor(int n, int n2, final Graphics graphics) {
        // n3 to n6 become the source rectangle in scrollImage, while n and n2 become the target
        // position.
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        // Examples at a slot at (42, 70): direction 1 with wobbleCounter 1 draws at (66, 57);
        // wobbleCounter 3 draws at (103, 95). Direction -1 with wobbleCounter 1 draws at (79,
        // 168).
        switch (CardData.cursorDirection) {
            case -1: {
                if (GameScreen.wobbleCounter <= 2) {
                    n += 61 - GameScreen.wobbleCounter * 24;
                    n2 += 98;
                    n3 = GameScreen.menuOffset;
                    n4 = 12;
                    n5 = 24;
                    n6 = 12;
                    break;
                }
                if (GameScreen.wobbleCounter > 2) {
                    n -= 12;
                    n2 += 98 - (GameScreen.wobbleCounter - 2) * 25;
                    n3 = GameScreen.menuOffset;
                    n4 = 0;
                    n5 = 13;
                    n6 = 25;
                }
                break;
            }
            case 1: {
                if (GameScreen.wobbleCounter < 2) {
                    // Steps of 24 along the top edge, 13 pixels above the card, using a 24x13
                    // piece.
                    n += GameScreen.wobbleCounter * 24;
                    n2 -= 13;
                    n3 = GameScreen.menuOffset;
                    n4 = 0;
                    n5 = 24;
                    n6 = 13;
                    break;
                }
                if (GameScreen.wobbleCounter >= 2) {
                    // Along the right edge the piece is 12x25, taken 12 pixels further into
                    // scrollImage than the top-edge piece.
                    n += 61;
                    n2 += (GameScreen.wobbleCounter - 2) * 25;
                    n3 = GameScreen.menuOffset + 12;
                    n4 = 0;
                    n5 = 12;
                    n6 = 25;
                }
                break;
            }
        }
        // Any other cursorDirection leaves everything at 0 and draws an empty rectangle at the
        // slot's corner.
        DrawUtil.drawImageClipped(graphics, n, n2, Assets.scrollImage, n3, n4, n5, n6);
    }

    /**
     * Shuffles deckOrder in place and then takes the reading's three cards from its front.
     */
    public static void shuffleDeck() {
        // 150 swaps of two positions from DrawUtil.randomInt bounded by the array length. A swap
        // of a position with itself changes nothing, and any -1 holes present are shuffled along
        // with the rest.
        for (int i = 0; i < 150; ++i) {
            final int randomInt = DrawUtil.randomInt(CardData.deckOrder.length, CardData.rng);
            final int randomInt2 = DrawUtil.randomInt(CardData.deckOrder.length, CardData.rng);
            final int n = CardData.deckOrder[randomInt];
            CardData.deckOrder[randomInt] = CardData.deckOrder[randomInt2];
            CardData.deckOrder[randomInt2] = n;
        }
        // chosenCards is copied from the shuffled order, so calling this again also changes the
        // reading's three cards.
        for (int j = 0; j < 3; ++j) {
            CardData.chosenCards[j] = CardData.deckOrder[j];
        }
    }

    /**
     * Fan cards are drawn from the left, and the card under the cursor is raised 20 pixels per
     * delayCounter. A picked hole draws the flying card only for the first or second pick, while the
     * third pick's flight is drawn in the scanningDeck pass.
     */
    private static void drawCards(final Graphics graphics) {
        // The same fan row y as state 100, so the fan does not shift between the two screens.
        final int n5 = 313 - FontData.fontHeights[0] * 2 - 10;
        // The normal fan is drawn only while fewer than three cards are picked.
        if (CardData.pickedCount < 3) {
            for (int i = 0; i < 15; ++i) {
                if (CardData.deckOrder[i] != -1) {
                    // For example, with cursor 8 and delayCounter 2, card 8 is drawn 40 pixels
                    // above the row at x 148.
                    DrawUtil.drawImageClipped(graphics, 52 + i * 12,
                            n5 - 20 * ((CardData.cursor == i) ? GameScreen.delayCounter : 0), Assets.cardsImage,
                            CardData.cardIndices[i] * 72, 0, 72, 103);
                }
                else if (GameScreen.dealing) {
                    if (CardData.lastPicked == i && CardData.pickedCount == 1) {
                        drawPickedCard(graphics, CardData.lastPicked, 145, 29);
                    }
                    else if (CardData.lastPicked == i && CardData.pickedCount == 2) {
                        drawPickedCard(graphics, CardData.lastPicked, 42, 70);
                    }
                }
            }
        }
        else if (GameScreen.dealing) {
            // Once three cards are picked the normal fan is no longer drawn. The scanningDeck pass
            // takes over and draws only positions below deckScanIndex.
            GameScreen.scanningDeck = true;
        }
        // Only positions below deckScanIndex are drawn. Every hole in that range draws the third
        // card's flight to slot 2, so with several holes the same card is drawn again at the same
        // spot.
        if (GameScreen.scanningDeck) {
            for (int j = 0; j < GameScreen.deckScanIndex; ++j) {
                if (CardData.deckOrder[j] != -1) {
                    DrawUtil.drawImageClipped(graphics, 52 + j * 12, n5, Assets.cardsImage,
                            CardData.cardIndices[j] * 72, 0, 72, 103);
                }
                else if (GameScreen.dealing) {
                    drawPickedCard(graphics, CardData.lastPicked, 249, 70);
                }
            }
        }
    }

    /**
     * Moves a fan card from its place in the fan, x 52 + 12 * n, toward the slot (n2, n3) in
     * fifths, so at dealCounter 5 it reaches the target apart from rounding. Example: fan place 8
     * starts at x 148 and toward 42 moves 21 pixels per tick and ends at 43.
     */
    private static void drawPickedCard(final Graphics graphics, final int n, final int n2, final int n3) {
        // Start x is the card's fan place. Start y is 15 pixels lower than the fan row that
        // drawCards uses.
        final int n4 = 52 + 12 * n;
        // Equals 303 - 2 * font height + 15, where 303 - 2 * font height is the fan row y.
        final int n5 = 318 - FontData.fontHeights[0] * 2;
        final int n6 = (n4 - n2) / 5;
        final int n7 = (n5 - n3) / 5;
        DrawUtil.drawImageClipped(graphics, n4 - n6 * GameScreen.dealCounter, n5 - n7 * GameScreen.dealCounter, Assets.cardsImage,
                CardData.cardIndices[n] * 72, 0, 72, 103);
    }

    /**
     * Uses the same fifths for the finger. From x 148 toward 100 the step is 9, so at timer 5 the
     * finger stops at 103, 3 pixels short because of integer division. resettingCards steps by
     * resetCounter, placingCard by placeCounter.
     */
    private static void drawFinger(final Graphics graphics, final int n, final int n2) {
        // The stored finger position is the start of every frame's motion and is not updated here,
        // so each frame's position is computed afresh from the counter.
        final int fingerX = CardData.fingerX;
        final int fingerY = CardData.fingerY;
        final int n3 = (fingerX - n) / 5;
        final int n4 = (fingerY - n2) / 5;
        if (GameScreen.resettingCards) {
            graphics.drawImage(Assets.fingerImage, fingerX - n3 * GameScreen.resetCounter, fingerY - n4 * GameScreen.resetCounter, 0);
        }
        else if (GameScreen.placingCard) {
            graphics.drawImage(Assets.fingerImage, fingerX - n3 * GameScreen.placeCounter, fingerY - n4 * GameScreen.placeCounter, 0);
        }
    }

    /**
     * Either opens the reading for the slot under the cursor (after all picks), or takes the fan
     * card under the cursor (before that).
     */
    private static void selectCard() {
        // Here the cursor must be a slot from 0 to 2, because it indexes chosenCards, which has
        // three entries.
        if (CardData.allPicked) {
            CardView.loadBackImage();
            GameScreen.screen = 140;
            // Passes the card chosen by shuffleDeck for this slot, not the face shown on the fan
            // card that was picked.
            CardData.readingResults.selectCard(CardData.chosenCards[CardData.cursor], CardData.cursor);
            GameScreen.menuAnimating = true;
            // This is checked before cardRevealed is set, so if slot 1 is opened first,
            // leftRevealedAfterFirst stays false.
            if (CardData.cardRevealed && CardData.cursor == 1 && !CardData.leftRevealedAfterFirst) {
                CardData.leftRevealedAfterFirst = true;
            }
            if (!CardData.cardRevealed) {
                CardData.cardRevealed = true;
            }
            if (GameScreen.cheatEnabled) {
                CardData.slotReadCounts[CardData.cursor]++;
            }
        }
        // Once allPicked is set, pickedCount is 3 and this block is skipped, so opening a reading
        // never writes a hole.
        if (CardData.pickedCount < 3) {
            CardData.deckOrder[CardData.cursor] = -1;
            CardData.lastPicked = CardData.cursor;
            ++CardData.pickedCount;
            if (CardData.pickedCount == 3) {
                CardData.cardFrame = 0;
                CardData.allPicked = true;
            }
        }
    }

    /**
     * Moves the cursor one free fan place, updating fingerX by 12 pixels per place crossed.
     */
    public static void moveCursor() {
        int steps = 1;
        // At the last position, 14, it moves left past holes but stops at 0 even if position 0 is
        // a hole.
        if (CardData.cursor == CardData.cardIndices.length - 1) {
            --CardData.cursor;
            while (CardData.deckOrder[CardData.cursor] == -1 && CardData.cursor > 0) {
                --CardData.cursor;
                ++steps;
            }
            CardData.fingerX -= 12 * steps;
            return;
        }
        // Example: cursor 8 with position 9 free lands on 9 and moves the finger 12 pixels right.
        if (CardData.cursor >= 0) {
            ++CardData.cursor;
            while (CardData.deckOrder[CardData.cursor] == -1) {
                if (CardData.cursor >= CardData.cardIndices.length - 1) {
                    // Reaching position 14 on a hole steps back 2. For example, from 13 with 14
                    // picked, the cursor lands on 12 with steps -1, moving the finger 12 pixels
                    // left.
                    CardData.cursor -= 2;
                    steps -= 2;
                    break;
                }
                ++CardData.cursor;
                ++steps;
            }
            CardData.fingerX += 12 * steps;
        }
    }
}
