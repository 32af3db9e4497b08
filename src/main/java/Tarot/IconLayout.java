package Tarot;

/**
 * The 15 places of the theme wheel on the spread screen (80): the top-left corner of a 28x26 icon,
 * on an ellipse around (162, 190), 24 degrees apart. Place 0 sits at the bottom, inside the
 * selector drawn at (153, 245), and the five icons start on places 0, 3, 6, 9 and 12.
 */
public final class IconLayout {

    public static int[][] positions = { { 162, 253 }, { 211, 248 }, { 251, 232 }, { 276, 209 },
            { 281, 183 }, { 266, 159 }, { 233, 139 }, { 187, 128 }, { 137, 128 }, { 91, 139 },
            { 58, 158 }, { 43, 183 }, { 48, 209 }, { 73, 232 }, { 113, 248 } };
}
