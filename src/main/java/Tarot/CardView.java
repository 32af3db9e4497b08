/*
 * Shows the reading for up to three drawn cards, one per slot, using parallel static arrays
 * indexed by slot. selectCard sets cardIndex to the chosen slot. The first time that slot is
 * chosen, it calls loadCardData, which parses the card's text resource into that slot's image,
 * number, star value, title, main text and bonus text. drawScreen then reads these arrays together
 * with GameScreen, CardData and Assets state to draw screen 140 for the current slot, or screen
 * 150 with all three texts. The constructor resets the four text arrays to empty strings and
 * bonusCard to -1.
 */
package Tarot;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardView
{

    public static String imageName = "";
    /**
     * Per-slot value parsed from the spread's section of the card file. drawScreen draws three
     * stars for 0 or 6, two for 1 or 5 and one for 3 or 4, using gold for the higher value of each
     * pair and blue for the lower. Any other value draws no stars.
     */
    private static int cardValues[] = new int[3];
    public static Image cardImages[] = new Image[3];
    public static Image backImage;
    /**
     * Image name read for each slot. loadBackImage builds its path from the entry at
     * CardData.cursor.
     */
    public static String imageNames[] = {
        "", "", ""
    };
    /**
     * Set by loadCardData when a slot finishes parsing. While it is true, selectCard does not
     * parse that slot again.
     */
    public static boolean loaded[] = {
        false, false, false
    };
    /**
     * Read by drawScreen to decide whether bonus text applies. Slot 0's bonus text also requires
     * slot 1 or 2 to be selected.
     */
    public static boolean selected[] = {
        false, false, false
    };
    public static String texts[];
    public static String bonusTexts[];
    public static String titles[];
    public static String numbers[];
    public static int cardIndex;
    /**
     * Y position of the texts and bonus lines on screen 150. drawScreen adds 15 to it after slot
     * 1's and after slot 0's line.
     */
    public static int textY;
    /**
     * Id from slot 0's bonus list that matched a chosen card. It is -1 after construction until
     * loadCardData finds one.
     */
    public static int bonusCard;
    public static boolean ready = false;

    public CardView()
    {
        texts = (new String[] {
            "", "", ""
        });
        bonusTexts = (new String[] {
            "", "", ""
        });
        titles = (new String[] {
            "", "", ""
        });
        numbers = (new String[] {
            "", "", ""
        });
        textY = 0;
        bonusCard = -1;
    }

    /**
     * Draws the screen chosen by GameScreen.screen, and nothing for values other than 140 and 150.
     * Any exception thrown while drawing, such as from a null image, is swallowed, and the frame
     * keeps whatever was drawn before it.
     */
    public static void drawScreen(Graphics g)
    {
        int textH;
        int drawn;
        try
        {
            switch(GameScreen.screen)
            {
            case 140:
                // textH is the bottom edge of the text block: the 416-pixel drawing height less
                // one font-0 line and a 30-pixel margin.
                textH = 416 - FontData.fontHeights[0] - 30;
                // Copies the bottom 352x416 region of the background, starting 416 rows above its
                // lower edge.
                DrawUtil.drawImageClipped(g, 0, 0, Assets.backgroundImage, 0, Assets.backgroundImage.getHeight() - 416, 352, 416);
                DrawUtil.drawImageClipped(g, 56, 89, backImage, 0, 0, 82, 139);
                if(GameScreen.cheatEnabled)
                {
                    // In cheat mode the scroll shows the slot's current note,
                    // slotNotes[cardIndex][slotReadCounts[cardIndex]]. It is drawn only while the
                    // count is below 10 and that entry is not null.
                    if(CardData.slotReadCounts[cardIndex] < 10 && CardData.slotNotes[cardIndex][CardData.slotReadCounts[cardIndex]] != null)
                    {
                        // Anchor 17 is HCENTER|TOP, so the scroll is centred on x 176 and its
                        // bottom sits one font-0 line above the 416-pixel bottom.
                        g.drawImage(Assets.scrollImage, 176, (416 - FontData.fontHeights[0]) - Assets.scrollImage.getHeight(), 17);
                        TextRenderer.drawText(176, 381, CardData.slotNotes[cardIndex][CardData.slotReadCounts[cardIndex]], g, 3, 1);
                    }
                } else
                if(selected[0])
                    if(cardIndex == 0)
                    {
                        // Slot 0 shows its bonus text only when slot 1 or 2 is selected and holds
                        // bonusCard. Slots 1 and 2 show theirs whenever slot 0 is selected and the
                        // text is not empty.
                        if(selected[1] && CardData.chosenCards[1] == bonusCard || selected[2] && CardData.chosenCards[2] == bonusCard)
                            if(bonusTexts[cardIndex].length() > 0)
                            {
                                g.drawImage(Assets.scrollImage, 176, (416 - FontData.fontHeights[0]) - Assets.scrollImage.getHeight(), 17);
                                TextRenderer.drawText(176, 381, bonusTexts[cardIndex], g, 3, 1);
                            }
                    } else
                    if(bonusTexts[cardIndex].length() > 0)
                    {
                        g.drawImage(Assets.scrollImage, 176, (416 - FontData.fontHeights[0]) - Assets.scrollImage.getHeight(), 17);
                        TextRenderer.drawText(176, 381, bonusTexts[cardIndex], g, 3, 1);
                    }
                if(GameScreen.cheatEnabled)
                {
                    drawn = 0;
                    // In cheat mode the text always starts one font-2 line below the top of the
                    // text background, without centring.
                    DrawUtil.drawText(176, (textH - Assets.textBackground.getHeight()) + FontData.fontHeights[2], texts[cardIndex], g, true, 0, 2, Assets.backgroundImage);
                    g.drawImage(Assets.textBackground, 176, textH - Assets.textBackground.getHeight(), 17);
                    int titleY = 159;
                    int numberY = 174;
                    // Titles longer than 12 characters move up 12 pixels and push the number down
                    // 20, so the title goes from y 159 to 147 and the number from 174 to 194.
                    if(titles[cardIndex].length() > 12)
                    {
                        titleY -= 12;
                        numberY += 20;
                    }
                    DrawUtil.drawWrappedText(217, titleY, titles[cardIndex], g, 1, 12);
                    TextRenderer.drawText(217, numberY, numbers[cardIndex], g, 3, 1);
                } else
                {
                    drawn = 0;
                    // The text is top-aligned only when this slot's bonus text would show under
                    // the same slot-0 and bonusCard rules as the scroll. In every other case drawn
                    // stays 0 and the text is centred below.
                    if(bonusTexts[cardIndex].length() > 0 && selected[0] && (selected[1] || selected[2]) && (cardIndex == 0 && (selected[1] && CardData.chosenCards[1] == bonusCard || selected[2] && CardData.chosenCards[2] == bonusCard) || cardIndex == 1 || cardIndex == 2))
                    {
                        DrawUtil.drawText(176, (textH - Assets.textBackground.getHeight()) + FontData.fontHeights[2], texts[cardIndex], g, true, 0, 2, Assets.backgroundImage);
                        drawn = 1;
                    }
                    if(drawn == 0)
                    {
                        // center the text vertically inside the text background
                        int blockHeight = DrawUtil.ceilDiv(texts[cardIndex].length(), 22) * FontData.fontHeights[0];
                        // drawY is half the space that blockHeight leaves in textBackground. For
                        // example, a 100-pixel background and a 60-pixel block give 20.
                        int drawY = (Assets.textBackground.getHeight() - blockHeight) / 2;
                        DrawUtil.drawText(176, (textH - Assets.textBackground.getHeight()) + drawY, texts[cardIndex], g, true, 0, 2, Assets.backgroundImage);
                    }
                    g.drawImage(Assets.textBackground, 176, textH - Assets.textBackground.getHeight(), 17);
                    int titleY = 159;
                    int numberY = 174;
                    if(titles[cardIndex].length() > 12)
                    {
                        titleY -= 12;
                        numberY += 20;
                    }
                    DrawUtil.drawWrappedText(217, titleY, titles[cardIndex], g, 1, 12);
                    TextRenderer.drawText(217, numberY, numbers[cardIndex], g, 3, 1);
                }
                // The footer and dots are drawn after the card content, on both the cheat and the
                // normal path.
                DrawUtil.drawFooter(g, -1, 8);
                GameScreen.drawDots(g);
                // A bounceOffset outside 0–2 falls back to frame 0, so the icon index stays within
                // the three icon images.
                int frame = GameScreen.bounceOffset >= 0 && GameScreen.bounceOffset <= 2 ? GameScreen.bounceOffset : 0;
                // spreadIndex 4–8 are the same values that choose the text section in loadCardData.
                // Each one selects a 28x26 cell of the icon strip.
                switch(GameScreen.spreadIndex)
                {
                case 4:
                    DrawUtil.drawImageClipped(g, 203, 112, Assets.iconImages[frame], 112, 0, 28, 26);
                    break;

                case 5:
                    DrawUtil.drawImageClipped(g, 203, 112, Assets.iconImages[frame], 84, 0, 28, 26);
                    break;

                case 6:
                    DrawUtil.drawImageClipped(g, 203, 112, Assets.iconImages[frame], 28, 0, 28, 26);
                    break;

                case 7:
                    DrawUtil.drawImageClipped(g, 203, 112, Assets.iconImages[frame], 0, 0, 28, 26);
                    break;

                case 8:
                    DrawUtil.drawImageClipped(g, 203, 112, Assets.iconImages[frame], 56, 0, 28, 26);
                    break;
                }
                // frame is reused as the star sprite's x offset. It starts at menuOffset, moves 24
                // px per star and wraps at 96, so a start of 72 gives 72, 0, 24.
                frame = GameScreen.menuOffset;
                switch(cardValues[cardIndex])
                {
                default:
                    break;

                case 0:
                case 6:
                    Image image = cardValues[cardIndex] == 6 ? Assets.goldStars : Assets.blueStars;
                    // Star x positions are (270 - 48j)/2 + 87, which gives 222, 198 and 174 for j
                    // = 0, 1 and 2.
                    for(int j = 0; j < 3; j++)
                    {
                        DrawUtil.drawImageClipped(g, ((270 - 48 * j) / 2 + 82) + 5, 210, image, frame, 0, 24, 25);
                        frame += 24;
                        if(frame == 96)
                            frame = 0;
                    }

                    break;

                case 1:
                case 5:
                    Image image1 = cardValues[cardIndex] == 5 ? Assets.goldStars : Assets.blueStars;
                    for(int k = 0; k < 2; k++)
                    {
                        // Star x positions are (270 - 48k)/2 + 80, which gives 215 and 191.
                        DrawUtil.drawImageClipped(g, ((270 - 48 * k) / 2 + 82) - 2, 210, image1, frame, 0, 24, 25);
                        frame += 24;
                        if(frame == 96)
                            frame = 0;
                    }

                    break;

                case 3:
                case 4:
                    // A single star at x 205 uses menuOffset directly as its sprite offset.
                    DrawUtil.drawImageClipped(g, 205, 210, cardValues[cardIndex] == 4 ? Assets.goldStars : Assets.blueStars, GameScreen.menuOffset, 0, 24, 25);
                    break;
                }
                // Marks this slot as shown. The line is reached only if nothing above threw.
                CardData.slotsFilled[cardIndex] = true;
                break;

            case 150:
                drawn = 0;
                // On this screen textH is reused as a line count: the sum of ceilDiv(length, 22)
                // over the three texts.
                textH = 0;
                for(int l = 0; l < 3; l++)
                    textH += DrawUtil.ceilDiv(texts[l].length(), 22);

                // Centres that many font-0 lines in 416 pixels, then lifts them 8 pixels. For
                // example, 10 lines of 14 pixels give (416 - 140)/2 - 8 = 130.
                int startY = (416 - textH * FontData.fontHeights[0]) / 2 - 8;
                DrawUtil.drawImageClipped(g, 0, 0, Assets.backgroundImage, 0, Assets.backgroundImage.getHeight() - 416, 352, 416);
                // Slot 1's text goes first at startY, then slot 0's and slot 2's at textY, so the
                // slots appear in the order 1, 0, 2.
                DrawUtil.drawText(176, startY, texts[1], g, true, 0, 2, Assets.backgroundImage);
                if(GameScreen.cheatEnabled)
                    TextRenderer.drawText(176, textY, CardData.slotNotes[1][CardData.slotReadCounts[1]], g, 3, 1);
                else
                if(bonusTexts[1].length() > 0)
                    TextRenderer.drawText(176, textY, bonusTexts[1], g, 3, 1);
                textY += 15;
                DrawUtil.drawText(176, textY, texts[0], g, true, 0, 2, Assets.backgroundImage);
                if(GameScreen.cheatEnabled)
                    TextRenderer.drawText(176, textY, CardData.slotNotes[0][CardData.slotReadCounts[0]], g, 3, 1);
                else
                if(bonusTexts[0].length() > 0)
                    TextRenderer.drawText(176, textY, bonusTexts[0], g, 3, 1);
                textY += 15;
                DrawUtil.drawText(176, textY, texts[2], g, true, 0, 2, Assets.backgroundImage);
                if(GameScreen.cheatEnabled)
                    TextRenderer.drawText(176, textY, CardData.slotNotes[2][CardData.slotReadCounts[2]], g, 3, 1);
                else
                if(bonusTexts[2].length() > 0)
                    TextRenderer.drawText(176, textY, bonusTexts[2], g, 3, 1);
                DrawUtil.drawFooter(g, -1, 8);
                GameScreen.drawDots(g);
                break;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Makes cardIdx the current slot. If that slot is not yet loaded, it parses
     * "/carte<imageId>.txt". A slot that is already loaded keeps its data even when a different
     * imageId is passed. Exceptions from parsing are printed here.
     */
    public final void selectCard(int imageId, int cardIdx)
    {
        try
        {
            cardIndex = cardIdx;
            if(!loaded[cardIndex])
                loadCardData("carte" + imageId);
            return;
        }
        catch(Exception exception) { exception.printStackTrace(); }
    }

    /**
     * Records imageName for the current slot and loads "/S_<name>.png". On an IOException the name
     * is still stored but the slot's image stays as it was.
     */
    private static void loadCardImage()
    {
        try
        {
            imageNames[cardIndex] = imageName;
            cardImages[cardIndex] = Image.createImage("/S_" + imageName + ".png");
            return;
        }
        catch(IOException ignored) { }
    }

    public static void clearBackImage()
    {
        backImage = null;
    }

    /**
     * Loads the back image of the slot at CardData.cursor from "/B_<name>.png". On an
     * IOException, backImage keeps its previous value, which is null after clearBackImage.
     */
    public static void loadBackImage()
    {
        try
        {
            backImage = Image.createImage("/B_" + imageNames[CardData.cursor] + ".png");
        }
        catch(IOException ignored) { }
    }

    /**
     * Fills the current slot from a text resource made of key:value; entries. Each value runs from
     * just after its key to the next ';'. When a key is absent, indexOf returns -1, so the search
     * starts just past the beginning of the file; for "image:" that is -1 + 6 = 5.
     */
    private void loadCardData(String fileName)
    {
        byte buffer[] = null;
        String prefix = "";
        String sectionKey = "";
        String cardData = "";
        String groupedCardIds = "";
        try
        {
            InputStream stream = getClass().getResourceAsStream("/" + fileName + ".txt");
            // Only the bytes returned by one read call are used, at most 5000. The rest of the
            // buffer stays zero and still becomes part of cardData. The bytes are decoded with the
            // platform default encoding.
            buffer = new byte[5000];
            stream.read(buffer);
            cardData = new String(buffer);
            stream.close();
        }
        catch(Exception ex) { }
        // spreadIndex 4–8 select the section. Any other value leaves sectionKey and prefix empty.
        switch(GameScreen.spreadIndex)
        {
        case 4:
            sectionKey = "love";
            prefix = "text-" + sectionKey + ":";
            break;

        case 5:
            sectionKey = "wealth";
            prefix = "text-" + sectionKey + ":";
            break;

        case 6:
            sectionKey = "health";
            prefix = "text-" + sectionKey + ":";
            break;

        case 7:
            sectionKey = "spiritual";
            prefix = "text-" + sectionKey + ":";
            break;

        case 8:
            sectionKey = "work";
            prefix = "text-" + sectionKey + ":";
            break;
        }
        // The image name is parsed first, and the card image is loaded through loadCardImage
        // before any other field is read.
        int idx = cardData.indexOf("image:") + 6;
        for(int i = idx; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            imageName = cardData.substring(idx, i);
            loadCardImage();
            break;
        }

        // "number:" is searched from the start of the file. idx is left just past that key so the
        // next search starts there.
        idx = cardData.indexOf("number:") + 7;
        for(int i = idx; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            numbers[cardIndex] = cardData.substring(idx, i);
            break;
        }

        // The star value is the text after the first sectionKey found after "number:", skipping
        // one separator character; for example, "love:3;" gives 3. Integer.parseInt throws on
        // anything that is not digits, which ends parsing in selectCard's catch and leaves loaded
        // false. With an empty sectionKey, reading starts one character past idx.
        idx = cardData.indexOf(sectionKey, idx) + sectionKey.length() + 1;
        for(int i = idx; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            cardValues[cardIndex] = Integer.parseInt(cardData.substring(idx, i));
            break;
        }

        idx = cardData.indexOf("carte-bonus:") + 12;
        for(int i = idx; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            // A trailing comma is added so every id, including the last, ends at a ','; for
            // example, "3,7" becomes "3,7,".
            groupedCardIds = cardData.substring(idx, i) + ',';
            break;
        }

        int start = 0;
        // For slot 0, this keeps the listed ids that equal one of the three chosenCards. An
        // id matching several entries is kept once per match.
        if(cardIndex == 0)
        {
            // groupCount counts matches, not distinct ids.
            int groupCount = 0;
            String selectedIds = "";
            for(int i = 0; i < groupedCardIds.length(); i++)
            {
                if(groupedCardIds.charAt(i) != ',')
                    continue;
                for(int k = 0; k < 3; k++)
                {
                    if(!groupedCardIds.substring(start, i).equals(String.valueOf(CardData.chosenCards[k])))
                        continue;
                    selectedIds = selectedIds.concat(groupedCardIds.substring(start, i)).concat(",");
                    groupCount++;
                }

                // start moves past each comma, so substring(start, i) is always the id just ended.
                start = i + 1;
            }

            // With several matches, the one at position ceilDiv(2, selectedSlot) is kept. If that
            // position is past the last match, or only one id matched, the full list stays and is
            // filtered again below.
            if(groupCount > 1)
            {
                int choice = DrawUtil.ceilDiv(2, CardData.selectedSlot);
                int currentChoice = 0;
                int choiceStart = 0;
                // Example: with selectedIds "3,7,", choice 1 keeps "7," and choice 0 keeps "3,".
                // Choice 2 finds no third comma and leaves groupedCardIds unchanged.
                for(int i = 0; i < selectedIds.length(); i++)
                {
                    if(selectedIds.charAt(i) != ',')
                        continue;
                    if(currentChoice == choice)
                    {
                        groupedCardIds = selectedIds.substring(choiceStart, i).concat(",");
                        break;
                    }
                    currentChoice++;
                    choiceStart = i + 1;
                }

            }
        }
        // idx moves to 3 past the start of the "-<languageCode>-" marker. Title, text and bonus
        // entries are searched from there, so each language block supplies its own.
        idx = cardData.indexOf("-" + GameScreen.languageCode + "-") + 3;
        int titleStart = cardData.indexOf("titre:", idx) + 6;
        for(int i = titleStart; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            titles[cardIndex] = cardData.substring(titleStart, i);
            break;
        }

        // With an empty prefix, when spreadIndex is outside 4 to 8, the text starts at idx itself.
        int textStart = cardData.indexOf(prefix, idx) + prefix.length();
        for(int i = textStart; i < cardData.length(); i++)
        {
            if(cardData.charAt(i) != ';')
                continue;
            texts[cardIndex] = cardData.substring(textStart, i);
            break;
        }

        if(GameScreen.cheatEnabled)
        {
            // collect every bonus text; entries follow one another while the next key starts with 'b'
            int searchPos = idx;
            int descIdx = 0;
            String nextChar;
            // The loop continues while the character three positions after an entry's ';' is 'b'.
            // Entries therefore need exactly two characters between the ';' and the next key for
            // all of them to be read.
            for(boolean found = true; found; found = nextChar.equals("b"))
            {
                int markerPos = cardData.indexOf("bonus-carte", searchPos);
                int entryStart = cardData.indexOf(":", markerPos) + 1;
                searchPos = cardData.indexOf(";", entryStart);
                // Notes are stored in file order from index 0, which is the order drawScreen reads
                // them in through slotReadCounts.
                CardData.slotNotes[cardIndex][descIdx] = cardData.substring(entryStart, searchPos);
                nextChar = String.valueOf(cardData.charAt(searchPos + 3));
                descIdx++;
            }

        }
        // Second pass over the id list, which for slot 0 may have been narrowed to one id above,
        // collecting the bonus text of each qualifying id.
        int idStart = 0;
        for(int end = 0; end < groupedCardIds.length(); end++)
        {
            if(groupedCardIds.charAt(end) != ',')
                continue;
            for(int k = 0; k < 3; k++)
            {
                // An id is taken when it equals chosenCards[k] and either this is slot 0, or
                // this is slot 1 or 2 and the id is slot 0's card number. Because k runs over all
                // three entries, duplicates in chosenCards add the text more than once.
                if(!groupedCardIds.substring(idStart, end).equals(String.valueOf(CardData.chosenCards[k])) || (cardIndex != 1 && cardIndex != 2 || CardData.chosenCards[0] != Integer.parseInt(groupedCardIds.substring(idStart, end))) && cardIndex != 0)
                    continue;
                if(cardIndex == 0)
                    bonusCard = Integer.parseInt(groupedCardIds.substring(idStart, end));
                String bonusKey = "bonus-carte" + groupedCardIds.substring(idStart, end) + ":";
                // The key is searched from the language marker, so only bonus entries at or after
                // it are found.
                int bonusStart = cardData.indexOf(bonusKey, idx) + bonusKey.length();
                for(int j = bonusStart; j < cardData.length(); j++)
                {
                    if(cardData.charAt(j) != ';')
                        continue;
                    if(bonusTexts[cardIndex].length() > 0)
                        bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(" ");
                    bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(cardData.substring(bonusStart, j));
                    // A found bonus text marks the slot highlighted and sets GameScreen.wobbling.
                    // Neither flag is cleared in this class.
                    CardData.highlighted[cardIndex] = true;
                    GameScreen.wobbling = true;
                    break;
                }

            }

            idStart = end + 1;
        }

        // Reached only when no exception escaped, so a failed parse leaves the slot unloaded and
        // selectCard will try it again.
        loaded[cardIndex] = true;
    }
}
