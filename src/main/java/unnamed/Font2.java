/*
 * Renders strings with a 1-bit bitmap font into an ARGB buffer and blits it with drawRGB. load
 * must run first, reading the glyph width, a sorted char code table and the per-glyph bitmaps.
 * draw stores the text, and prepare measures it, applies the anchor and allocates a zeroed buffer.
 * One of four styles then fills the buffer, and cells left at 0 stay transparent. All state is
 * static, so each draw replaces the previous text and buffer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Font2 {
    /**
     * Glyph height equals this width, and chars below 127 use half of it.
     */
    public static byte glyphWidth;
    /**
     * Bytes per glyph row, equal to ceil(glyphWidth / 8).
     */
    public static byte rowBytes;
    /**
     * Must be sorted ascending for the binary search in findGlyph.
     */
    private static short[] charCodes;
    private static byte[] bitmap;
    private static String fontPath = "/bin/font.bin";
    private static int textLength;
    private static int textWidth;
    private static int textHeight;
    private static String text;
    private static int[] pixels;

    /**
     * Loads the bitmap font from fontPath: glyph size, the sorted char code
     * table and the glyph bitmaps (1 bit per pixel, MSB first).
     */
    public static void load() {


        DataInputStream ds = new DataInputStream(
                "".getClass().getResourceAsStream(Font2.fontPath));

        try {
            Font2.glyphWidth = ds.readByte();
            // Example: width 12 gives (11 >> 3) + 1 = 2 bytes per row, and width 8 gives 1.
            Font2.rowBytes = (byte) (((Font2.glyphWidth - 1) >> 3) + 1);

            short count = ds.readShort();

            Font2.charCodes = new short[count];
            for (int l = 0; l < count; l++) {
                Font2.charCodes[l] = ds.readShort();
            }
            // Each glyph is glyphWidth rows of rowBytes bytes, so width 12 with 100 glyphs needs
            // 2400 bytes.
            Font2.bitmap = new byte[count * (Font2.glyphWidth * (((Font2.glyphWidth - 1) >> 3) + 1))];

            for (int i1 = 0; i1 < count; i1++) {
                ds.readFully(Font2.bitmap, i1 * Font2.glyphWidth * Font2.rowBytes, Font2.glyphWidth * Font2.rowBytes);
            }
            ds.close();
            ds = null;

        } catch (Exception e) {
            // On failure only a message is printed. Fields read so far stay set and the rest stay
            // null, so later draws can fail.
            System.out.println("字库初始化失败！");
        }


    }

    /**
     * This method is to compute the pixel length of a string to draw.
     *
     * @param text string to compute
     * @return pixel length of "string".
     */
    public static final short measure(String text) {

        short width = 0;
        // Example with glyphWidth 12: "Ab中" measures 6 + 6 + 12 = 24. The sum is a short, so a
        // very long string can overflow it.
        for (int i = text.length() - 1; i >= 0; --i) {
            width += (text.charAt(i) < 127 ? Font2.glyphWidth >> 1 : Font2.glyphWidth);
        }
        return width;

    }

    /**
     * This method draw the text from L to R. That is the 0th char will be drawn first.
     *
     * @param string the text to be drawn.
     * @param params parameter {x, y, anchor, color, second color or palette index, style}
     */
    public static final void draw(Graphics g, String string, int[] params) {

        // params is changed in place: prepare shifts x and y by the anchor, and colors may be made
        // opaque. Callers that reuse the array must refill those entries.
        Font2.text = string;

        prepare(params);

        // Style 0 is plain and style 1 is outlined in params[4]. Style 2 uses per-row palette
        // colors, and style 3 fills the unset cells of each glyph box with params[4]. Any other
        // value leaves the buffer transparent.
        switch (params[5]) {
            case 0:
                params[3] = opaque(params[3]);
                drawPlain(params);
                break;
            case 1:
                params[3] = opaque(params[3]);
                params[4] = opaque(params[4]);
                drawBordered(params);
                break;
            case 2:
                drawGradient(params);
                break;
            case 3:
                params[3] = opaque(params[3]);
                params[4] = opaque(params[4]);
                drawShadowed(params);
                break;
            default:
                break;
        }

        // With processAlpha true, cells still at 0 have alpha 0 and show nothing.
        g.drawRGB(Font2.pixels, 0, Font2.textWidth, params[0], params[1], Font2.textWidth, Font2.textHeight, true);
    }

    private static final void prepare(int[] n) {
        Font2.textLength = Font2.text.length();
        Font2.textWidth = Font2.measure(Font2.text);
        // The outlined style gets one extra row above and below for its border.
        Font2.textHeight = n[5] == 1 ? Font2.glyphWidth + 2 : Font2.glyphWidth;

        //parse anchor
        n[0] -= (n[2] & 0x01) != 0 ? Font2.textWidth >> 1 : (n[2] & 0x08) != 0 ? Font2.textWidth : 0;
        // Anchor bits match Graphics: HCENTER (1) and RIGHT (8) shift x, and VCENTER (2) and
        // BOTTOM (32) shift y. Example: width 60, height 12 and HCENTER|BOTTOM move x left by 30
        // and y up by 12.
        n[1] -= (n[2] & 0x02) != 0 ? Font2.textHeight >> 1 : (n[2] & 0x20) != 0 ? Font2.textHeight : 0;

        // A fresh zeroed array is allocated on every draw.
        Font2.pixels = new int[Font2.textWidth * Font2.textHeight];
    }

    private static final int opaque(int v) {
        // A color whose alpha byte is 0 gets full alpha, so 0x00FF0000 becomes 0xFFFF0000. This
        // keeps plain RGB values visible and nonzero.
        if ((v & 0xFF000000) == 0) {
            v |= 0xFF000000;
        }
        return v;
    }

    private static final void drawPlain(int[] aux) {

        int boundary = 0;

        // boundary is the buffer column where the current glyph starts, and it advances by each
        // glyph's width.
        for (int i = 0; i < Font2.textLength; ++i) {
            final char c = Font2.text.charAt(i);
            final int offset = Font2.findGlyph((short) c) * (Font2.glyphWidth << 1);
            final int width = c < 127 ? Font2.glyphWidth >> 1 : Font2.glyphWidth;

            for (int y = Font2.glyphWidth - 1; y >= 0; --y) {
                for (int x = width - 1; x >= 0; --x) {

                    // Bit x of row y sits in byte x >> 3 of that row, MSB first. For example, x =
                    // 9 tests mask 0x40 in the second byte.
                    if ((Font2.bitmap[offset + y * Font2.rowBytes + (x >> 3)] & (0x80 >> (x & 0x7))) != 0) {
                        Font2.pixels[boundary + x + y * Font2.textWidth] = aux[3];
                    }
                }
            }
            boundary += width;
        }
    }

    /**
     * boundary starts at textWidth, so glyphs are drawn one row down. Empty neighbours of each set
     * pixel get params[4], and a later glyph pixel overwrites any border already placed there.
     */
    private static final void drawBordered(int[] aux) {

        // 从第二行开始绘制，给上边框留出一行
        int boundary = Font2.textWidth;

        for (int i = 0; i < Font2.textLength; ++i) {

            final char ch = Font2.text.charAt(i);

            final int offset = Font2.findGlyph((short) ch) * (Font2.glyphWidth << 1);

            final int width = ch < 127 ? Font2.glyphWidth >> 1 : Font2.glyphWidth;

            for (int y = Font2.glyphWidth - 1; y >= 0; --y) {

                for (int x = width - 1; x >= 0; --x) {

                    int rowStart = offset + y * Font2.rowBytes;
                    int mask = 0x80 >> (x & 0x7);
                    int local = boundary + x + y * Font2.textWidth;

                    if ((Font2.bitmap[rowStart + (x >> 3)] & mask) != 0) {

                        Font2.pixels[local] = aux[3];

                        // Left and right borders stay inside the glyph's own columns. The up and
                        // down borders rely on the two extra rows prepare adds for style 1.
                        if (x > 0 && Font2.pixels[local - 1] == 0) {
                            Font2.pixels[local - 1] = aux[4];
                        }
                        if (x < width - 1 && Font2.pixels[local + 1] == 0) {
                            Font2.pixels[local + 1] = aux[4];
                        }
                        if (Font2.pixels[local - Font2.textWidth] == 0) {
                            Font2.pixels[local - Font2.textWidth] = aux[4];
                        }
                        if (Font2.pixels[local + Font2.textWidth] == 0) {
                            Font2.pixels[local + Font2.textWidth] = aux[4];
                        }
                    }
                }
            }
            boundary += width;
        }
    }

    private static final void drawShadowed(int[] aux) {

        int boundary = 0;

        for (int i = 0; i < Font2.textLength; ++i) {

            final char ch = Font2.text.charAt(i);

            final int offset = Font2.findGlyph((short) ch) * (Font2.glyphWidth << 1);

            final int width = ch < 127 ? Font2.glyphWidth >> 1 : Font2.glyphWidth;

            for (int y = Font2.glyphWidth - 1; y >= 0; --y) {

                for (int x = width - 1; x >= 0; --x) {

                    int mask = 0x80 >> (x & 0x7);

                    // Every cell of the glyph box is written: set bits get params[3] and the rest
                    // get params[4], giving a solid background.
                    if ((Font2.bitmap[offset + y * Font2.rowBytes + (x >> 3)] & mask) != 0) {
                        Font2.pixels[boundary + x + y * Font2.textWidth] = aux[3];
                    } else {
                        Font2.pixels[boundary + x + y * Font2.textWidth] = aux[4];
                    }
                }
            }
            boundary += width;
        }
    }

    /**
     * Draws the text with one color per glyph row, taken from PALETTE[aux[4]].<br>
     *
     * @param aux the parameter {x, y, anchor, color, palette index, style}
     */
    public static final void drawGradient(int[] aux) {


        int boundary = 0;

        for (int i = 0; i < Font2.textLength; ++i) {

            final char ch = Font2.text.charAt(i);

            final int offset = Font2.findGlyph((short) ch) * (Font2.glyphWidth << 1);
            final int width = ch < 127 ? Font2.glyphWidth >> 1 : Font2.glyphWidth;

            for (int y = Font2.glyphWidth - 1; y >= 0; --y) {

                for (int x = width - 1; x >= 0; --x) {
                    int rowStart = offset + y * Font2.rowBytes;
                    int mask = 0x80 >> (x & 0x7);

                    if ((Font2.bitmap[rowStart + (x >> 3)] & mask) != 0) {
                        // Row y picks PALETTE[params[4]][y], and that row has 12 entries, so glyph
                        // height must be at most 12. These colors are used as stored, without
                        // opaque.
                        Font2.pixels[boundary + x + y * Font2.textWidth] = Font2.PALETTE[aux[4]][y];
                    }
                }
            }
            boundary += width;
        }
    }

    public static final int[][] PALETTE = {
            {0xFFBBFF00, 0xFFAAFF11, 0xFF99FF22, 0xFF88FF33, 0xFF77FF44, 0xFF66FF55, 0xFF55FF66, 0xFF44FF77,
                    0xFF33FF88, 0xFF22FF99, 0xFF11FFAA, 0xFF00FFBB}
    };


    /**
     * find index of char in the lookup table with the char to search.
     *
     * @param key char to search.
     * @return position that found.
     */
    private static final int findGlyph(short key) {

        // index follows the last probe, so a missing key returns the last probed position. The
        // result is -1 only for an empty table.
        int index = -1, left = 0, right = Font2.charCodes.length - 1, mid;

        while (left <= right) {
            mid = (left + right) >> 1;
            index = mid;
            if (Font2.charCodes[mid] == key) {
                return index;
            } else if (Font2.charCodes[mid] > key) {
                right = mid - 1;
            } else if (Font2.charCodes[mid] < key) {
                left = mid + 1;
            }
        }

        return index;

    }

}
