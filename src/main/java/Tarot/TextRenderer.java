/*
 * Draws text from a bitmap font: each character is uppercased and mapped to glyph index (char -
 * 32). FontData.glyphs[index][font] supplies the glyph's x in the font sheet and its width, and
 * drawRegion copies that cell from Assets.fontImages. drawText turns an anchor into a bottom y,
 * and drawGlyphs subtracts the font height to get the cell's top. measureWidth applies the same
 * spacing as drawGlyphs, so centred and right-aligned text line up.
 */
package Tarot;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    // Entry point: draw text with alignment and font.
    public static final void drawText(int x, int y, String text, Graphics g, int alignment, int fontId) {
        // HCENTER|TOP adds a full font height and HCENTER|VCENTER half, so in every case y becomes
        // the bottom of the text.
        switch (alignment) {
        case Graphics.HCENTER | Graphics.BOTTOM:
        case Graphics.HCENTER | Graphics.TOP:
        case Graphics.HCENTER | Graphics.VCENTER:
            // Horizontally centred; TOP and VCENTER move the baseline down
            if (alignment == (Graphics.HCENTER | Graphics.TOP)) {
                drawCentered(g, text.toUpperCase(), x, y + FontData.fontHeights[fontId], fontId);
            } else if (alignment == (Graphics.HCENTER | Graphics.VCENTER)) {
                drawCentered(g, text.toUpperCase(), x, y + FontData.fontHeights[fontId] / 2, fontId);
            } else {
                drawCentered(g, text.toUpperCase(), x, y, fontId);
            }
            break;
        case Graphics.RIGHT | Graphics.BOTTOM:
            drawGlyphs(g, text.toUpperCase(), x - measureWidth(text.toUpperCase(), fontId), y, fontId);
            break;
        case Graphics.TOP | Graphics.LEFT:
            drawGlyphs(g, text.toUpperCase(), x, y + FontData.fontHeights[fontId], fontId);
            break;
        default:
            drawGlyphs(g, text.toUpperCase(), x, y, fontId);
            break;
        }
    }

    public static final int measureText(String text, int fontId) {
        return measureWidth(text, fontId);
    }

    public static final int measureIndexedText(int index, int fontId) {
        // A negative langIndex is measured against row 0; drawIndexedText has no such
        // fallback.
        String text = GameScreen.langIndex >= 0 ? Assets.texts[GameScreen.langIndex][index]
                : Assets.texts[0][index];
        return measureText(text, fontId);
    }

    public static final void drawIndexedText(int x, int y, int index, Graphics g, int alignment, int fontId) {
        drawText(x, y, Assets.texts[GameScreen.langIndex][index], g, alignment, fontId);
    }

    private static void drawCentered(Graphics g, String text, int x, int y, int fontId) {
        int startX = x - measureWidth(text, fontId) / 2;
        drawGlyphs(g, text, startX, y, fontId);
    }

    private static void drawGlyphs(Graphics g, String text, int x, int y, int fontId) {
        // The caller's y is the text bottom; the glyph cell is drawn from its top.
        y -= lineHeight(fontId);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if ((x >= clipX) || (x >= (clipX + clipWidth)) || (y < clipY) || (y > (clipY + clipHeight))
                || ((y >= g.getClipY()) && (y <= (g.getClipY() + g.getClipHeight())))) {

            // Stops once the row is wholly off the 416 px screen, at or below y 416 or a full font
            // height above 0.
            for (int i = 0; (i < text.length()) && (y < 416) && (y > -FontData.fontHeights[fontId]); i++) {
                int glyphIndex;
                // Characters below space, and glyph slots that are null, are skipped without
                // moving the cursor.
                if ((glyphIndex = text.charAt(i) - 32) >= 0 && FontData.glyphs[glyphIndex] != null) {
                    if (glyphIndex == 0) {
                        x += FontData.glyphs[glyphIndex][fontId][1];
                    } else {

                        try {
                            g.drawRegion(Assets.fontImages[fontId], FontData.glyphs[glyphIndex][fontId][0], 0,
                                    FontData.glyphs[glyphIndex][fontId][1], FontData.fontHeights[fontId],
                                            0, x, y, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            System.out.println("text = " + text);
                            System.out.println("fontType = " + fontId);
                            System.out.println("index = " + glyphIndex);
                        }
                        // Each visible glyph is followed by a 2 px gap; a space advances only by
                        // its own width.
                        x += FontData.glyphs[glyphIndex][fontId][1] + 2;
                    }
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Adds each glyph's width, plus 2 px for a non-space glyph that is not the last character,
     * matching drawGlyphs. For "AB" that is wA + 2 + wB. Characters whose lookup throws add
     * nothing.
     */
    public static int measureWidth(String text, int fontId) {
        int totalWidth = 0;
        int index = 0;

        for (int i = 0; i < text.length();) {
            try {
                int j;
                if ((j = text.charAt(i) - 32) >= 0) {
                    if ((j > 0) && (i < (text.length() - 1))) {
                        totalWidth += FontData.glyphs[j][fontId][1] + 2;
                    } else {
                        totalWidth += FontData.glyphs[j][fontId][1];
                    }
                }
            } catch (Exception ex) {
            }
            i++;
        }

        return totalWidth;
    }

    private static int lineHeight(int fontId) {
        // Fixed height per font
        return FontData.fontHeights[fontId];
    }
}
