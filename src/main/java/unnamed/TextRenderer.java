package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {

    /**
     * Font2.draw changes this shared array, so calls must not overlap and each call rewrites every
     * entry its style reads.
     */
    private static int[] regionBuf;

    /**
     * Must run before any drawing, since it loads the font and allocates the shared array.
     */
    public static final void init() {
        Font2.load();
        regionBuf = new int[6];
    }

    /**
     * Same as {@link #drawString(Graphics, String, int, int, int, int)}.
     */
    public static void paintText(Graphics canvas, String str, int x, int y, int anchor, int color) {
        drawString(canvas, str, x, y, anchor, color);
    }

    /**
     * get char's width, in pixels.<br>
     * chars below 127 take half the glyph width.
     */
    public static final byte charWidth(char ch) {
        return (byte) ((ch < 127) ? (Font2.glyphWidth >> 1) : Font2.glyphWidth);
    }

    /**
     * get string's width, in pixels.<br>
     */
    public static final short textWidth(String str) {
        return Font2.measure(str);
    }

    /**
     * Draws s with the bitmap font at (x, y) in a single color.
     */
    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        // Style 0 never reads entry 4, so its old value may stay there.
        regionBuf[5] = 0;
        regionBuf[0] = x;
        regionBuf[1] = y;
        regionBuf[2] = anchor;
        regionBuf[3] = color;
        Font2.draw(g, s, regionBuf);
    }

    /**
     * Draws s in color1 with a border in color2; color2 == -1 draws without border.
     */
    public static void drawStringStyled(Graphics g, String s, int x, int y, int anchor, int color1, int color2) {
        // -1 equals 0xFFFFFFFF, so opaque white cannot be chosen as a border color.
        regionBuf[5] = (color2 == -1) ? 0 : 1;
        regionBuf[0] = x;
        regionBuf[1] = y;
        regionBuf[2] = anchor;
        regionBuf[3] = color1;
        regionBuf[4] = color2;
        Font2.draw(g, s, regionBuf);
    }

}
