package Tarot;

/**
 * Metrics of the three bitmap fonts /font1.png to /font3.png. Each strip is fixed width and holds
 * the glyphs ' ' to '_' and then the Latin-1 capitals '\u00c0' to '\u00dd', one after another.
 */
public final class FontData {

    public static int[] fontHeights = { 16, 18, 14 };
    /**
     * glyphs[c - 32][font] is {source x, width} in the font's strip, or null for a character the
     * strip has no glyph for. The table runs up to char 255.
     */
    public static int[][][] glyphs;

    public FontData() {
        int[] widths = { 10, 12, 8 };
        glyphs = new int[256 - 32][][];
        for (int c = 32; c < 256; c++) {
            int n = -1;
            if (c <= 95) {
                n = c - 32;
            } else if (c >= 192 && c <= 221) {
                n = c - 192 + 64;
            }
            if (n >= 0) {
                glyphs[c - 32] = new int[3][];
                for (int font = 0; font < 3; font++) {
                    glyphs[c - 32][font] = new int[] { n * widths[font], widths[font] };
                }
            }
        }
    }
}
