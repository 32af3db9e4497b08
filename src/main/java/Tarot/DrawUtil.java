/*
 * Static drawing helpers for a 352 by 416 px area centred on (176, 208): vertical menus with an
 * animated star frame and blinking chevrons, soft-key footers, paged and word-wrapped text, and a
 * progress bar, plus small array and math helpers. Text goes through TextRenderer, with strings
 * taken from Assets.texts at row GameScreen.langIndex. Sprite frames are cut from sheets by
 * drawImageClipped. GameScreen.menuOffset is shared animation state: drawLabelFrame reads it as a
 * frame offset and drawPagedText advances it. splitLines builds the line arrays that drawPagedText
 * pages through, and drawWrappedText stores where its text ended in CardView.textY.
 */
package Tarot;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    // Shift all bytes right; wrap last to front.
    public static void rotateRight(byte[] a) {
        // An empty array throws here because a[length - 1] does not exist; {1,2,3} becomes
        // {3,1,2}.
        byte temp = a[a.length - 1];
        for (int i = a.length - 1; i > 0; i--) {
            a[i] = a[i - 1];
        }
        a[0] = temp;
    }

    // Shift all bytes left; wrap first to end.
    public static void rotateLeft(byte[] a) {
        // An empty array throws on a[0]; {1,2,3} becomes {2,3,1}.
        byte temp = a[0];
        for (int i = 0; i < a.length - 1; i++) {
            a[i] = a[i + 1];
        }
        a[a.length - 1] = temp;
    }

    // Draw vertical list of indexed texts; highlight selected.
    public static void drawIndexedRow(Graphics g, byte[] textIds, int selected,
                                       int spacing, int yOffset, int total,
                                       boolean drawArrows, int arrowPad, int tick) {
    int topY = 0;
    int bottomY = 0;
    for (int i = 0; i < total; i++) {

        // Rows are stacked around y 208 - yOffset. For example, with font height 20, spacing 10
        // and total 3, the block is 3*20 + 2*10 = 80 px, half of it is 40, and the rows sit at
        // 168, 198 and 228 when yOffset is 0.
        int y = 208 - yOffset - (total * FontData.fontHeights[0] + (total - 1) * spacing >> 1) + i * (spacing + FontData.fontHeights[0]);
        // Only the row at index selected gets the star frame and the highlight font 1.
        if (i == selected) drawLabelFrame(g, y, Assets.texts[GameScreen.langIndex][textIds[i]]);

        TextRenderer.drawIndexedText(176, y, textIds[i], g, 3, i == selected ? 1 : 0);
        // topY and bottomY are the outer edges of the first and last rows, half a font height from
        // their centres, and they bound the chevrons; with total 1 only topY is set and bottomY
        // stays 0.
        if (i == 0) {
            topY = y - (FontData.fontHeights[0] >> 1);
        } else if (i == total - 1) {
            bottomY = y + (FontData.fontHeights[0] >> 1);
        }
    }
    if (drawArrows) {
        drawBlinkingArrows(g, topY, bottomY, arrowPad, tick);
    }
}

    // Draw vertical list of strings; highlight selected.
    public static void drawStringRow(Graphics g, String[] labels, int selected,
                                      int spacing, int yOffset, int total) {
    for (int i = 0; i < total; i++) {

        // Same centring as drawIndexedRow; this variant draws no arrows.
        int y = 208 - yOffset - (total * FontData.fontHeights[0] + (total - 1) * spacing >> 1) + i * (spacing + FontData.fontHeights[0]);
        if (i == selected) drawLabelFrame(g, y, labels[i]);

        TextRenderer.drawText(176, y, labels[i], g, 3, i == selected ? 1 : 0);
    }
}

    // Draw star brackets left/right of selected label.
    private static void drawLabelFrame(Graphics g, int y, String text) {
    // The left bracket is 13 px wide and the right one 12 px, each 3 px clear of the text.
    // menuOffset picks the animation frame.
    drawImageClipped(g, 176 - TextRenderer.measureWidth(text, 1) / 2 - 13 - 3, y - 12, Assets.goldStars,
            GameScreen.menuOffset, 0, 13, 25);
    // Width is measured in font 1, the font the selected row is drawn in, so the brackets sit
    // against the highlighted text.
    drawImageClipped(g, 176 + TextRenderer.measureWidth(text, 1) / 2 + 1 + 3, y - 12, Assets.goldStars,
            GameScreen.menuOffset + 12, 0, 12, 25);
}

    // Count '\n' separated lines.
    private static int countLines(String s) {
    // Starts at 1 so text with no '\n' is one line; an empty string also counts as one.
    int count = 1;
    for (int i = 0; i < s.length(); i++) {
        if (s.charAt(i) == '\n')
            count++;
    }
    return count;
}

    // Split paragraph by '\n' into array; optionally strip color prefix.
    public static void splitLines(String[][] pages, String[][] texts, int key, boolean stripColor, int languageId) {

    // The array gets one slot per line, but the loop fills all but the last, so the text after the
    // final '\n' is not stored and that slot stays null.
    pages[languageId] = new String[countLines(texts[languageId][key])];
    int offset = 0;
    for (int i = 0; i < pages[languageId].length - 1; i++) {
        // lineEnd is one character before the '\n', so the character right before each break is not
        // kept.
        int lineEnd = texts[languageId][key].indexOf("\n", offset) - 1;
        String line = texts[languageId][key].substring(offset, lineEnd);
        if (stripColor) {
            if (line.length() != 0) {
                if (line.charAt(0) == '<') {
                    // Drops the first 7 characters of a line that starts with '<'.
                    line = line.substring(7);
                }
            }
        }
        pages[languageId][i] = line;
        // The next line starts just past the '\n', so the break itself is skipped.
        offset = texts[languageId][key].indexOf("\n", offset) + 1;
    }
}

    // Blink up/down chevrons around selected row.
    private static void drawBlinkingArrows(Graphics g, int yTop, int yBot,
                                            int pad, int tick) {
    // Drawn for 5 ticks out of every 10, so the pair blinks; the up chevron is the sheet's first
    // 12 px, the down chevron the next 12 px.
    if (tick % 10 < 5) {
        // The 13 px chevron ends pad px above topY.
        drawImageClipped(g, 170, yTop - 13 - pad, Assets.arrowsImage, 0, 0, 12, 13);

        drawImageClipped(g, 170, yBot + pad, Assets.arrowsImage, 12, 0, 12, 13);
    }
}

    /**
     * Draws soft-key labels on the bottom edge, the left one 2 px from x 0 and the right one
     * ending 2 px before x 352; -1 skips a side. Alignment 0 takes TextRenderer's default case, so
     * y 416 is the text's bottom.
     */
    public static void drawFooter(Graphics g, int leftIndex, int rightIndex) {
    if (leftIndex != -1) {
        TextRenderer.drawIndexedText(2, 416, leftIndex, g, 0, 0);
    }
    if (rightIndex != -1) {
        TextRenderer.drawIndexedText(352 - TextRenderer.measureIndexedText(rightIndex, 0) - 2, 416,
                rightIndex, g, 0, 0);
    }
}

    /**
     * String variant; null skips a side.
     */
    public static void drawFooter(Graphics g, String left, String right) {
    if (left != null) {
        TextRenderer.drawText(2, 416, left, g, 0, 0);
    }
    if (right != null) {
        TextRenderer.drawText(352 - TextRenderer.measureText(right, 0) - 2, 416, right, g, 0,
                0);
    }
}

    public static void drawPagedText(int pageIndex, String[] lines, int lineSpacing, Graphics g, int linesPerPage,
            int yCenter, int yTop, int yBot, int fontId, int pageCount, int tick) {

        // Lines on this page, with the last array slot left out; e.g. pageIndex 1, linesPerPage 4,
        // 7 lines gives min(8, 6) - 4 = 2 lines, indices 4 and 5.
        int count = Math.min(pageIndex * linesPerPage + linesPerPage, lines.length - 1) - pageIndex * linesPerPage;
        // Half the page block height plus yCenter; each row is drawn at 208 - y plus its row step
        // and half a font height.
        int y = (count * FontData.fontHeights[fontId] + (count - 1) * lineSpacing) / 2 + yCenter;

        int j = 0;
        for (int i = pageIndex * linesPerPage; (i < lines.length - 1) && (i < ((pageIndex * linesPerPage) + linesPerPage)); i++) {
            // pageCount selects a layout here. -50 draws plain lines, 70 appends firstText to
            // line 0, 160 appends secondText to line 1, and any other value parses "<n>" star
            // markers.
            if (pageCount != -50) {
                if (pageCount != 70) {
                    if (i == 1) {
                        if (pageCount == 160) {
                            TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i] + GameScreen.secondText, g, 33, fontId);
                        } else {
                            TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i], g, 33, fontId);
                        }
                    } else if ((lines[i].substring(0, 1).equals("<")) && (lines[i].substring(2, 3).equals(">"))) {
                        // Centres a 72 px strip of three 24 px stars followed by the text after
                        // the 3-character marker.
                        j = (352 - (72 + TextRenderer.measureText(lines[i].substring(3), fontId))) / 2;
                        if (lines[i].substring(1, 2).equals("1")) {
                            for (int l1 = 0; l1 < 3; l1++) {
                                drawImageClipped(g, j + 24 * l1, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2 - 25, Assets.blueStars, GameScreen.menuOffset, 0, 24, 25);
                            }

                        } else if (lines[i].substring(1, 2).equals("2")) {
                            for (int k1 = 0; k1 < 3; k1++) {
                                drawImageClipped(g, j + 24 * k1, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2 - 25, Assets.goldStars, GameScreen.menuOffset, 0, 24, 25);
                            }
                        }

                        // Steps the shared frame offset 0, 24, 48, 72, then back to 0, once for
                        // each marker line drawn.
                        GameScreen.menuOffset = GameScreen.menuOffset + 24 == 96 ? 0 : GameScreen.menuOffset + 24;
                        TextRenderer.drawText(j + 72, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i].substring(3), g, 36, fontId);
                    } else {
                        TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i], g, 33, fontId);
                    }
                } else {
                    if (i == 0) {
                        TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i] + " " + GameScreen.firstText, g, 33, fontId);
                    } else {
                        TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i], g, 33, fontId);
                    }
                }
            } else {
                TextRenderer.drawText(176, 208 - y + (i - (pageIndex * linesPerPage)) * (lineSpacing + FontData.fontHeights[fontId]) + FontData.fontHeights[fontId] / 2, lines[i], g, 33, fontId);
            }
        }

        // Page arrows are drawn only on screens 85, 60 and 70.
        switch (GameScreen.screen) {
        case 85:
        case 60:
        case 70:
            if (tick % 10 < 5) {
                if (pageIndex > 0) {
                    drawImageClipped(g, 170, yTop + 40, Assets.arrowsImage, 0, 0, 12, 13);
                }
                // With 7 lines and 4 per page, (7 - 2) / 4 = 1, so page 0 shows the down arrow and
                // page 1 does not.
                if (pageIndex < (lines.length - 2) / linesPerPage) {
                    drawImageClipped(g, 170, yBot + 55, Assets.arrowsImage, 12, 0, 12, 13);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Draws the w by h region at (srcX, srcY) of a sheet at (x, y) by clipping to that box and
     * shifting the whole image up-left by the source offset; the caller's clip is restored
     * afterwards, even when image is null.
     */
    public static final void drawImageClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h) {
        // Save clip
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setClip(x, y, w, h);
        if (image != null) {
            g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }

        // Restore clip
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static final int randomInt(int max, Random rand) {
        return Math.abs(rand.nextInt() % max);
    }

    public static final int ceilDiv(int a, int b) {
        // ceil(a/b) without using floating point
        return (a + (b - 1)) / b;
    }

    public static final void collectGarbage() {
        System.gc();
    }

    /**
     * center, allCaps and image are ignored; -1 selects the default 22-character limit.
     */
    public static final void drawText(int x, int y, String text, Graphics g,
                                       boolean center, int allCaps, int fontType, Image image) {
        drawWrappedText(x, y, text, g, fontType, -1);
    }

    /**
     * Wraps by character count, not pixel width, drawing each line centred at x with a 15 px step.
     */
    public static final void drawWrappedText(int x, int y, String text, Graphics g,
                                              int fontType, int maxWidth) {
        int lineCount = 0;

        int maxLength = 22;
        if (maxWidth != -1) {
            maxLength = maxWidth;
        }

        // Text within the limit, or with no space at all, is drawn as one line at the end.
        if (text.length() > maxLength) {
            boolean noSpace = true;
            for (int pos = 0; pos < text.length(); pos++) {
                if (text.charAt(pos) == ' ') {
                    noSpace = false;
                }
            }

            if (!noSpace) {
                // A rest with no space after its first character is one word, drawn whole below.
                while (text.length() > maxLength && text.indexOf(' ', 1) != -1) {
                    // With limit 10, "the quick brown fox" has a space at index 9, so "the quick"
                    // is drawn, then the remaining "brown fox" fits and is drawn on the second
                    // line, leaving textY at y + 30.
                    if (text.toUpperCase().charAt(maxLength - 1) == ' ') {
                        for (int pos = maxLength - 1; pos > 0; pos--) {
                            if (text.toUpperCase().charAt(pos) == ' ') {
                                TextRenderer.drawText(x, y + lineCount * 15, text.substring(0, pos), g, 3, fontType);
                                text = text.substring(pos + 1, text.length());
                                break;
                            }
                        }
                    } else if (text.lastIndexOf(' ', maxLength) <= 0) {
                        // A first word longer than the limit takes a line of its own, whole.
                        int pos = text.indexOf(' ', 1);
                        TextRenderer.drawText(x, y + lineCount * 15, text.substring(0, pos), g, 3, fontType);
                        text = text.substring(pos + 1, text.length());
                    } else if (text.toUpperCase().charAt(maxLength) != ' ') {
                        for (int pos = maxLength - 1; pos > 0; pos--) {
                            if (text.toUpperCase().charAt(pos) == ' ') {
                                TextRenderer.drawText(x, y + lineCount * 15, text.substring(0, pos), g, 3, fontType);
                                text = text.substring(pos + 1, text.length());
                                break;
                            }
                        }

                    } else {
                        // A space at exactly maxLength splits there, and that space is dropped.
                        TextRenderer.drawText(x, y + lineCount * 15, text.substring(0, maxLength), g, 3, fontType);
                        text = text.substring(maxLength + 1, text.length());
                    }
                    lineCount++;
                }

                TextRenderer.drawText(x, y + lineCount * 15, text, g, 3, fontType);
                // textY is the y just below the last line drawn, for text placed after it.
                CardView.textY = y + (lineCount + 1) * 15;
                return;
            }
        }

        TextRenderer.drawText(x, y, text, g, 3, fontType);
        CardView.textY = y + 15;
    }

    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height, int progress, int outline, int base, int fill) {
    // Progress is a percentage; e.g. 50 of a 100 px bar gives 50, and the fill, inset 1 px inside
    // the outline, is 49 px wide.
    int filledWidth = (progress * width) / 100;

    // Filled background for the bar area
    g.setColor(base);
    g.fillRect(x, y, width, height);

    // Outline
    g.setColor(outline);
    g.drawRect(x, y, width, height - 1);

    // Bar fill
    if (filledWidth >= width) {
        filledWidth = width;
    }
    g.setColor(fill);
    g.fillRect(x + 1, y + 1, filledWidth - 1, height - 2);

    // Also draws the loading line of the current language at a fixed position.
    TextRenderer.drawText(176, 386, Assets.loadingLines[GameScreen.langIndex], g, 3, 0);
}

}
