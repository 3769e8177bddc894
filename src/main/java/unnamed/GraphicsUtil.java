/*
 * Static drawing and utility helpers for a 240 by 320 MIDP display. They cover fixed-point
 * trigonometry from degree tables, random numbers, short-array serialisation, a cached 120 by 120
 * translucent tile, bitmap-digit numbers, framed popups, and text layouts that wrap, parse bracket
 * tags and split text into pages. Helpers that set a clip reset it to the full 240 by 320 area
 * afterwards, so any clip the caller had is lost. The tile is built by setShadowMode and reused
 * until its mode or parameter changes. Paging needs initPaging, then drawPage on each page in
 * order, because drawPage records where the following page starts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
	/**
	 * Shared generator for randomByte and randomShort; it is public, so other callers advance the
	 * same sequence.
	 */
	public static final Random random = new Random();

	private static Image bgImage = null;

	private static int spareIndex = 0x0;

	private static byte fillValue = 0x20;

	private static final short[] atanTable = {
			0, 71, 143, 215, 286, 358, 431, 503, 576, 649, 722, 796, 871, 946, 1021, 1098, 1175, 1252, 1331, 1410, 1491, 1572, 1655,
			1739, 1824, 1910, 1998, 2087, 2178, 2270, 2365, 2461, 2559, 2660, 2763, 2868, 2976, 3087, 3200, 3317, 3437, 3561, 3688,
			3820, 3955, 4096
	};

	private static final short[] sinTable = {
			0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 1401, 1468, 1534,
			1600, 1666, 1731, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741,
			2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617,
			3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056,
			4065, 4074, 4080, 4086, 4090, 4094, 4095, 4096
	};

	/**
	 * The 120 by 120 ARGB tile that tileImage repeats; setShadowMode replaces it whenever its mode
	 * or parameter changes, and it is null until the first call.
	 */
	public static Image shadowImage = null;

	/**
	 * Mode and parameter that built shadowImage; both start at -1, so the first setShadowMode call
	 * always builds a tile.
	 */
	public static byte cachedType = -1;

	public static int cachedParam = -1;

	public static Image[] digitImages;

	/**
	 * For each strip, [0] is the width of one glyph cell and [1] the strip height; filled by
	 * loadDigitImages.
	 */
	public static byte[][] digitMetrics = null;
	
	/**
	 * Corner images in order top-left, top-right, bottom-right, bottom-left, loaded by reset and
	 * drawn by drawFramedBox.
	 */
	public static Image[] frameImages;
	/**
	 * Growth stage of drawPopup, counted from 1 to 4; drawPopup never lowers it, so set it back to
	 * 1 to replay the opening.
	 */
	public static int animStep = 1;

	/**
	 * Colours chosen by the number in a [C=n] tag; n must be 0 to 10.
	 */
	public final static int[] palette = {
			0x00000000, 0x00ffffff, 0x00ff0000, 0x000012ff, 0x0000aeff, 0x0000ffc0, 0x0000ff1e, 0x009000ff, 0x00f600ff, 0x00ffe400, 0x00ffa200
	};

	public static Vector items = new Vector(1);

	/**
	 * Start index in the text of each page; entry 0 stays 0, and each later entry is written by
	 * drawPage when the page before it is drawn.
	 */
	public static short[] pageStarts = null;

	/**
	 * Page currently shown, kept between 0 and pageStarts.length - 1 by prevPage and nextPage.
	 */
	public static byte pageIndex = 0;

	/**
	 * Writes a length prefix, then each element, as 16-bit big-endian values; readShortArray reads
	 * the same layout back. The length is written as a short, so only arrays of up to 32767
	 * elements read back correctly.
	 */
	public static final void writeShortArray(DataOutputStream output, short[] values) throws Exception
	{
		output.writeShort(values.length);

		for (short index = 0; index < values.length; index++)
		{
			output.writeShort(values[index]);
		}
	}

	public static final short[] readShortArray(DataInputStream input) throws Exception
	{
		short[] values = new short[input.readShort()];

		for (short index = 0; index < values.length; index++)
		{
			values[index] = input.readShort();
		}

		return values;
	}

	/**
	 * Reads length bytes from offset as a big-endian integer. Lengths 1 and 2 are sign-extended:
	 * bytes {0xFF, 0x10} with length 2 give 0xFF10 cast to short, which is -240. Length 4 fills
	 * the whole int.
	 */
	public static final int readBytes(byte[] buffer, int offset, int length)
	{
		int value = 0;
		int shift = 0;

		for (int index = length - 1; index >= 0; index--)
		{
			shift = (length - index - 1) << 3;
			// Java sign-extends each byte when promoting it to int; the mask drops those extra
			// bits, which would otherwise overwrite the higher bytes.
			value |= (buffer[offset + index] << shift) & (0xff << shift);
		}

		switch (length)
		{
			case 1:
				value = (byte) value;
				break;

			case 2:
				value = (short) value;
				break;
		}

		return value;
	}

	public static final byte randomByte(int max)
	{
		// Result is in 0 to max - 1.
		return (byte) (Math.abs(random.nextInt()) % max);
	}

	public static short randomShort(int min, int max)
	{
		// Result is in min to max inclusive; min 3 and max 5 give a modulus of 3 and results 3, 4
		// or 5.
		return (short) (Math.abs(random.nextInt()) % (max - min + 1) + min);
	}

	public static final Image loadImage(String name)
	{
		Image image = null;

		try
		{
			// Looks up /bin/<name>.png on the classpath; any failure is swallowed and null is
			// returned, so callers must handle a null image.
			image = Image.createImage("/bin/" + name + ".png");
		}
		catch (Exception exception)
		{

		}

		return image;
	}

	/**
	 * Repeats the image from the top-left of the rectangle, across and then down; the clip trims
	 * the last row and column of tiles to the rectangle.
	 */
	public static final void tileImage(Graphics g, Image image, int x, int y, int width, int height)
	{
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		short offsetX = 0;
		short offsetY = 0;

		g.setClip(x, y, width, height);

		while (offsetY < height)
		{
			while (offsetX < width)
			{
				// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
				g.drawImage(image, x + offsetX, y + offsetY, 20);
				offsetX += imageWidth;
			}

			offsetX = 0;
			offsetY += imageHeight;
		}

		// Sets the clip to the full 240 by 320 area rather than restoring the caller's clip.
		g.setClip(0, 0, 240, 320);
	}

	public static final void drawShadowRegion(Graphics g, int x, int y, int width, int height, int argb)
	{
		// Mode 1 builds a solid tile of argb, so the region is covered with that colour; it is
		// translucent when the alpha byte is below 0xFF.
		setShadowMode((byte) 1, argb);
		tileImage(g, shadowImage, x, y, width, height);
	}

	public static final void drawShadowRect(Graphics g, short[] bounds, int argb, int type)
	{
		drawShadowRegion(g, bounds[0], bounds[1], bounds[2], bounds[3], argb);
	}
	
	public static boolean drawPopup(Graphics g, short[] bounds, int argb)
	{
		Image[] images = frameImages;
		
		// Grows the box by 6 pixels on every side, so the frame sits around the given content
		// area.
		bounds = new short[]{ (short)(bounds[0] - 6), (short)(bounds[1] - 6), (short)(bounds[2] + 12), (short)(bounds[3] + 12)};
		
		if (animStep < 4)
		{
			// Half the animated box size is one eighth of the full size per stage, with a minimum
			// of 12. With a grown width of 200, stages 1 to 3 draw boxes 50, 100 and 150 wide,
			// centred on the full box, and the fourth call draws all 200.
			int frameWidth = (bounds[2] >> 3) * animStep;
			int frameHeight = (bounds[3] >> 3) * animStep;
			
			if (frameWidth < 12)
			{
				frameWidth = 12;
			}
			
			if (frameHeight < 12)
			{
				frameHeight = 12;
			}
						
			bounds = new short[] { (short)(bounds[0] + (bounds[2] >> 1) - frameWidth), (short)(bounds[1] + (bounds[3] >> 1) - frameHeight), (short)(frameWidth << 1), (short)(frameHeight << 1)};
						
			// Each call during the opening draws one stage and advances animStep; it returns false
			// until the full box is reached.
			drawFramedBox(g, bounds, images, argb);
			
			animStep += 1;
			return false;
		}
				
		drawFramedBox(g, bounds, images, argb);
		
		// Returning true tells the caller the popup is fully open.
		return true;
	}

	/**
	 * rect holds two corner points x1, y1, x2, y2 in either order, and both edges are inclusive.
	 * With rect {10, 10, 0, 0}, the point (0, 5) is inside.
	 */
	public static final boolean isInsideRect(short x, short y, short[] rect)
	{
		if (rect[0] > rect[2])
		{
			if (x > rect[0] || x < rect[2])
				return false;
		}
		else
		{
			if (x < rect[0] || x > rect[2])
				return false;
		}

		if (rect[1] > rect[3])
		{
			if (y > rect[1] || y < rect[3])
				return false;
		}
		else
		{
			if (y < rect[1] || y > rect[3])
				return false;
		}

		return true;
	}

	public static final boolean rectsOverlap(short[] rect1, int[] rect2)
	{
		if (rect1 == null || rect2 == null)
		{
			return false;
		}

		// Both rectangles are left, top, right, bottom with inclusive edges, so rectangles that
		// only share an edge count as overlapping.
		return rect1[0] <= rect2[2] && rect2[0] <= rect1[2] && rect1[1] <= rect2[3] && rect2[1] <= rect1[3];
	}

	/**
	 * Returns the angle of (x, y) in whole degrees from 0 to 359, measured from the positive x
	 * axis toward positive y. On the axes it returns 0, 90, 180 or 270 directly, and (0, 0) gives
	 * 270.
	 */
	public static final int atan2Degrees(int x, int y)
	{
		int degrees = -1;

		if (x == 0)
		{
			return y > 0 ? 90 : 270;
		}

		int absX = x < 0 ? -x : x;

		if (y == 0)
		{
			return x > 0 ? 0 : 180;
		}

		int absY = y < 0 ? -y : y;

		// Divides the smaller component by the larger, so the ratio scaled by 4096 stays between 0
		// and 4096 and fits the 0 to 45 degree table; above 45 degrees the complementary angle is
		// used. For (3, 1) the ratio is 4096 / 3 = 1365, nearest entry 18 (1331), so the result is
		// 18.
		if (absX >= absY)
		{
			degrees = lookupAtan((absY << 12) / absX);
		}
		else
		{
			degrees = 90 - lookupAtan((absX << 12) / absY);
		}

		// Moves the first-quadrant angle into the quadrant given by the signs; (-100, 100) gives
		// 180 - 45 = 135.
		return x >= 0 ? (y >= 0 ? degrees : 360 - degrees) : (y >= 0 ? 180 - degrees : 180 + degrees);
	}

	// Binary search of the tangent table for the nearest angle in degrees
	private static final int lookupAtan(int t)
	{
		// The table is compared against the tangent ratio scaled by 4096, one entry per degree.
		// The search keeps atanTable[loIndex] <= t, and either hiIndex is 45 or atanTable[hiIndex]
		// > t.
		int loIndex = 0;
		int hiIndex = 45;

		while (hiIndex - loIndex > 1)
		{
			int mid = (loIndex + hiIndex) >> 1;

			if (atanTable[mid] > t)
			{
				hiIndex = mid;
			}
			else
			{
				loIndex = mid;
			}
		}

		int hiDistance = atanTable[hiIndex] - t;
		int loDistance = t - atanTable[loIndex];

		// Picks the closer neighbour; a tie returns the lower angle.
		return hiDistance < loDistance ? hiIndex : loIndex;
	}

	/**
	 * Returns value times the sine of degrees in 4096 fixed point, using the 0 to 90 degree table
	 * and the quadrant symmetries; degrees must be 0 to 360. For value 100 at 30 degrees,
	 * sinTable[30] is 2048 and the result is 50; at 210 degrees it is -50.
	 */
	public static final int multiplyByCos(int value, int degrees)
	{
		if (degrees <= 90)
		{
			return (value * sinTable[degrees]) >> 12;
		}
		else if (degrees <= 180)
		{
			return (value * sinTable[180 - degrees]) >> 12;
		}
		else if (degrees <= 270)
		{
			return -((value * sinTable[degrees - 180]) >> 12);
		}
		else
		{
			return -((value * sinTable[360 - degrees]) >> 12);
		}
	}

	public static final int multiplyBySin(int value, int degrees)
	{
		// Shifts the angle by 90 degrees, wrapping above 270, so the result is value times the
		// cosine of degrees; 300 degrees becomes 30, and value 100 gives 50.
		return multiplyByCos(value, degrees > 270 ? degrees - 270 : degrees + 90);
	}

	public static final void setShadowMode(byte mode, int param)
	{
		// Skips the rebuild when the same tile is already cached, so repeated draws do not
		// allocate a new 14400-pixel image each time.
		if (mode == cachedType && param == cachedParam)
			return;

		// Any mode other than 1, 2 or 3 leaves shadowImage null, and that mode and parameter are
		// still recorded.
		shadowImage = null;

		switch (mode)
		{
			case 1:
				createSolidImage(param);
				break;

			case 2:
				createRadialImage(param);
				break;

			case 3:
				createFadeImage(param);
				break;
		}

		cachedType = mode;
		cachedParam = param;
	}

	/**
	 * Builds a black tile whose alpha rises pixel by pixel down the image: alpha is index *
	 * alphaLevel / 120, capped at opaque. With alphaLevel 1, each row's alpha equals its row
	 * number, from 0 at the top to 119 at the bottom; with 3, rows from 85 down are fully opaque.
	 */
	public static final void createFadeImage(int alphaLevel)
	{
		final int MAX_COLOR = 255;
		final int SIZE = 120;

		int[] pixels = new int[SIZE * SIZE];

		int color = 0;

		for (int index = pixels.length - 1; index >= 0; index--)
		{
			color = (index * alphaLevel) / SIZE;

			if (color < MAX_COLOR)
			{
				// The colour bits stay 0, so the pixel is black with the computed alpha.
				pixels[index] = color << 24;
			}
			else
			{
				pixels[index] = 0xFF000000;
			}
		}

		// The true flag makes the alpha byte of each pixel take effect.
		shadowImage = Image.createRGBImage(pixels, 120, 120, true);
		pixels = null;
	}

	/**
	 * Sets every pixel to the given ARGB value, so its alpha byte sets the transparency of the
	 * whole tile.
	 */
	public static final void createSolidImage(int color)
	{
		final int SIZE = 120;

		int[] pixels = new int[SIZE * SIZE];

		for (int index = pixels.length - 1; index >= 0; index--)
		{
			pixels[index] = color;
		}

		shadowImage = Image.createRGBImage(pixels, 120, 120, true);
		pixels = null;
	}

	/**
	 * Builds a black tile whose alpha grows with distance from the top-left corner; each pixel
	 * uses the rounded-up distance times alphaLevel / 120. That step uses integer division, so any
	 * alphaLevel below 120 gives a fully transparent tile.
	 */
	public static final void createRadialImage(int alphaLevel)
	{
		final int SIZE = 120;

		int[] pixels = new int[SIZE * SIZE];

		int level = 0;
		int limit = 0;
		int step = alphaLevel / SIZE;

		for (short x = SIZE - 1; x >= 0; x--)
		{
			for (short y = SIZE - 1; y >= 0; y--)
			{
				if (x > y)
				{
					limit = x;
				}
				else
				{
					limit = y;
				}

				level = x * x + y * y;

				// Starts from the larger coordinate, which never exceeds the distance, and counts
				// up to the smallest whole number whose square reaches x² + y²; for (3, 4) that is
				// 5.
				while (limit * limit < level)
				{
					limit++;
				}

				// Pixels more than 120 from the corner, near the opposite corner, are opaque
				// black.
				if (limit > 120)
				{
					pixels[y * 120 + x] = 0xFF000000;
				}
				else
				{
					pixels[y * 120 + x] = (limit * step) << 24;
				}
			}
		}

		shadowImage = Image.createRGBImage(pixels, 120, 120, true);
		pixels = null;
	}

	public static final void drawBorderBars(Graphics c)
	{
		// Draws the tile four times, rotated so its top-left corner meets at (120, 160) in each
		// quadrant of the band from y 40 to 280, then fills black bars above and below the band.
		// With the radial tile, this darkens the band toward its edges; anchor 0 counts as
		// top-left.
		c.drawImage(shadowImage, 120, 160, 0);
		c.drawRegion(shadowImage, 0, 0, 120, 120, javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 0, 160, 0);
		c.drawRegion(shadowImage, 0, 0, 120, 120, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 0, 40, 0);
		c.drawRegion(shadowImage, 0, 0, 120, 120, javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 120, 40, 0);
		c.setColor(0);
		c.fillRect(0, 0, 240, 40);
		c.fillRect(0, 280, 240, 40);
	}

	public static final void loadDigitImages()
	{
		// Each number strip is cut into cells one tenth of its width. Widths and heights are
		// stored as bytes, so both must stay under 128 pixels, and all three images must load, or
		// getWidth fails on null.
		digitImages = new Image[3];
		digitMetrics = new byte[3][2];

		digitImages[0] = GraphicsUtil.loadImage("num_1");
		digitMetrics[0][0] = (byte) (digitImages[0].getWidth() / 10);
		digitMetrics[0][1] = (byte) digitImages[0].getHeight();

		digitImages[1] = GraphicsUtil.loadImage("num_2");
		digitMetrics[1][0] = (byte) (digitImages[1].getWidth() / 10);
		digitMetrics[1][1] = (byte) digitImages[1].getHeight();

		digitImages[2] = GraphicsUtil.loadImage("num_3");
		digitMetrics[2][0] = (byte) (digitImages[2].getWidth() / 10);
		digitMetrics[2][1] = (byte) digitImages[2].getHeight();
	}

	public static final void drawNumberAligned(Graphics g, String str, short[] bounds, int alignment, byte colorIndex)
	{
		short x = bounds[0];
		short y = bounds[1];
		
		// Flag 8 (Graphics.RIGHT) moves the anchor to the right edge and flag 1 (HCENTER) to the
		// centre; flags 32 (BOTTOM) and 2 (VCENTER) do the same vertically. The same flags are
		// then used as the glyph anchor.
		if ((alignment & 8) != 0)
		{
			x += bounds[2];
		}
		else if ((alignment & 1) != 0)
		{
			x += (bounds[2] >> 1);
		}

		if ((alignment & 32) != 0)
		{
			y += bounds[3];
		}
		else if ((alignment & 2) != 0)
		{
			y += (bounds[3] >> 1);
		}

		drawNumber(g, str, x, y, alignment, colorIndex);
	}

	/**
	 * colorIndex picks one of the three strips from loadDigitImages, which must have run first.
	 */
	public static final void drawNumber(Graphics g, String str, short x, short y, int alignment, byte colorIndex)
	{
		int length = str.length();
		int number = 0;

		// With right alignment, the start moves left by all but one cell, so the last glyph's
		// right edge lands on x. With 8-pixel cells, "123" at x 100 draws glyphs anchored at 84,
		// 92 and 100; centring moves by half that amount.
		if ((alignment & 8) != 0)
		{
			x -= digitMetrics[colorIndex][0] * (length - 1);
		}
		else if ((alignment & 1) != 0)
		{
			x -= (digitMetrics[colorIndex][0] * (length - 1)) >> 1;
		}

		for (int index = 0; index != length; index++)
		{
			number = 0;

			// Digits map to cells 0 to 9 and '/' to cell 10. Spaces and '-' draw nothing but still
			// take a slot, because each glyph's x comes from its position in the string.
			switch (str.charAt(index))
			{
				case '/':
					number = 10;
					break;

				case ' ':
				case '-':
					continue;

				default:
					number = str.charAt(index) - 0x30;
					break;
			}

			g.drawRegion(digitImages[colorIndex], digitMetrics[colorIndex][0] * number, 0, digitMetrics[colorIndex][0], digitMetrics[colorIndex][1], 0, x + digitMetrics[colorIndex][0] * index, y, alignment);
		}
	}

	public static final void reset()
	{
		// Must run before drawPopup or drawFramedBox is given frameImages, since both read all
		// four entries.
		frameImages = new Image[4];

		for (int index = 0; index < frameImages.length; index++)
		{
			frameImages[index] = loadImage("frame" + index);
		}
	}

	public static void drawFramedBox(Graphics g, short[] bounds, Image[] images, int argb)
	{
		int anchor = Graphics.TOP | Graphics.LEFT;
		int bright = 0x62272F;
		int normal = 0xFFC790;
		int dark = 0xE78268;

		// Insets the fill by 3 pixels, so the border lines drawn next sit around it.
		drawShadowRegion(g, bounds[0] + 3, bounds[1] + 3, bounds[2] - 6, bounds[3] - 6, argb);
		g.setColor(bright);
		// Each side gets three 1-pixel lines at insets 0, 1 and 2, each stopping 12 pixels short
		// of the corners, where the corner images are drawn.
		g.drawLine(bounds[0] + 12, bounds[1], bounds[0] + bounds[2] - 12, bounds[1]);
		g.drawLine(bounds[0], bounds[1] + 12, bounds[0], bounds[1] + bounds[3] - 12);
		g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 1, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 1);
		g.drawLine(bounds[0] + bounds[2] - 1, bounds[1] + 12, bounds[0] + bounds[2] - 1, bounds[1] + bounds[3] - 12);
		g.setColor(normal);
		g.drawLine(bounds[0] + 12, bounds[1] + 1, bounds[0] + bounds[2] - 12, bounds[1] + 1);
		g.drawLine(bounds[0] + 1, bounds[1] + 12, bounds[0] + 1, bounds[1] + bounds[3] - 12);
		g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 2, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 2);
		g.drawLine(bounds[0] + bounds[2] - 2, bounds[1] + 12, bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] - 12);
		g.setColor(dark);
		g.drawLine(bounds[0] + 12, bounds[1] + 2, bounds[0] + bounds[2] - 12, bounds[1] + 2);
		g.drawLine(bounds[0] + 2, bounds[1] + 12, bounds[0] + 2, bounds[1] + bounds[3] - 12);
		g.drawLine(bounds[0] + 12, bounds[1] + bounds[3] - 3, bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 3);
		g.drawLine(bounds[0] + bounds[2] - 3, bounds[1] + 12, bounds[0] + bounds[2] - 3, bounds[1] + bounds[3] - 12);
		// Corners are drawn top-left, top-right, bottom-right, bottom-left; the top-right image
		// sits 16 pixels in from the right and 8 above the top.
		g.drawImage(images[0], bounds[0], bounds[1], anchor);
		g.drawImage(images[1], bounds[0] + bounds[2] - 16, bounds[1] - 8, anchor);
		g.drawImage(images[2], bounds[0] + bounds[2] - 12, bounds[1] + bounds[3] - 12, anchor);
		g.drawImage(images[3], bounds[0], bounds[1] + bounds[3] - 12, anchor);
	}

	// Tags in brackets: C sets the colour, I draws an icon, N breaks lines, T indents
	public static final int drawMarkupText(Graphics g, String str, short yOffset, short[] bounds, int color)
	{
		// Characters below code 127 advance 6 pixels and all others 12; lines step 12 plus
		// spacing, which is 15 pixels.
		final int WIDE_CHAR_WIDTH = 12;
		final int CHAR_WIDTH = WIDE_CHAR_WIDTH / 2;
		final int CHAR_HEIGHT = WIDE_CHAR_WIDTH;

		int spacing = 3;
		int closeBracket = 0;

		g.setColor(color);

		int x = bounds[0];
		int y = bounds[1];
		int textX = 0;
		int openBracket = 0;
		int charIndex = 0;
		int equalsIndex = 0;
		int colorCode = 0;

		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

		while (charIndex < str.length())
		{
			switch (str.charAt(charIndex))
			{
				// Scans to the matching ']', recording the last '/' and '=' inside it. Positions
				// left over from earlier tags lie before openBracket, so the checks below ignore
				// them. Every '[' must be closed, or charAt runs past the end.
				case '[':
					colorCode = -1;
					openBracket = charIndex;
					char token = str.charAt(charIndex);

					do
					{
						charIndex++;
						token = str.charAt(charIndex);

						if (token == ']')
						{
							break;
						}

						if (token == '/')
						{
							closeBracket = charIndex;
						}
						else if (token == '=')
						{
							equalsIndex = charIndex;
						}
					}
					while (true);

					// The tag letter follows '/' or, when '=' is present, comes just before it,
					// with the number after '=' as its argument. "[C=2]" sets palette[2], "[/C]"
					// restores the base colour, "[N=2]" moves down two lines, "[T=3]" indents 36
					// pixels and "[I=5]" passes 5 to GameCanvas.drawPublicIcon. A tag with neither
					// '/' nor '=' leaves the token as ']', which matches no case.
					if (closeBracket > openBracket)
					{
						token = str.charAt(closeBracket + 1);
					}

					if (equalsIndex > openBracket)
					{
						token = str.charAt(equalsIndex - 1);
						colorCode = Short.parseShort(str.substring(equalsIndex + 1, charIndex));
					}

					switch (token)
					{
						case 'C':
							if (colorCode != -1)
							{
								g.setColor(palette[colorCode]);
							}
							else
							{
								g.setColor(color);
							}
							break;

						case 'I':
							if (colorCode != -1)
							{
								// An icon takes 16 pixels; if that would pass the right edge, a
								// new line starts first.
								if (x + 16 > bounds[0] + bounds[2])
								{
									x = bounds[0];
									y += CHAR_HEIGHT + spacing;
								}
								
								GameCanvas.drawPublicIcon(g, colorCode, (short) (x + WIDE_CHAR_WIDTH / 2 + 2), (short) (y + yOffset + 6));
								x = x + 16;
							}
							break;

						case 'N':
							if (colorCode != -1)
							{
								for (short lineIndex = (short) colorCode; lineIndex > 0; lineIndex--)
								{
									y += CHAR_HEIGHT + spacing;
								}
							}
							else
							{
								y += CHAR_HEIGHT + spacing;
							}
							
							x = bounds[0];
							break;
							
						case 'T':
							if (colorCode != -1)
							{
								textX = WIDE_CHAR_WIDTH * colorCode;
								x += textX;
							}
							else
							{
								x += WIDE_CHAR_WIDTH;
							}
							break;
					}
					break;

				default:
					// yOffset shifts the drawn text vertically. A character is drawn only when its
					// line is at least partly inside the box, but its position still advances.
					if (y + yOffset > bounds[1] - CHAR_HEIGHT && y + yOffset < bounds[1] + bounds[3])
					{
						TextRenderer.paintText(g, String.valueOf(str.charAt(charIndex)), x, y + yOffset, Graphics.TOP | Graphics.LEFT, g.getColor());
					}
					
					x += str.charAt(charIndex) < 127 ? CHAR_WIDTH : WIDE_CHAR_WIDTH;

					// Wraps per character, once less than one wide character of room is left.
					if (x > (bounds[0] + bounds[2] - WIDE_CHAR_WIDTH))
					{
						x = bounds[0];
						y += CHAR_HEIGHT + spacing;
					}
					break;
			}
			
			charIndex++;
		}

		g.setClip(0, 0, 240, 320);

		// Returns the height the text used, including the last line; two lines give 15 + 15 = 30.
		return y + CHAR_HEIGHT + spacing - bounds[1];
	}
	
	public static final void drawTextAligned(Graphics g, String str, short[] bounds, int alignment, int color)
	{	
		short x = bounds[0];
		short y = bounds[1];

		// Uses the same anchor rules as drawNumberAligned; the alignment is then passed on as the
		// text anchor.
		if ((alignment & 8) != 0)
		{
			x += bounds[2];
		}
		else if ((alignment & 1) != 0)
		{
			x += (bounds[2] >> 1);
		}

		if ((alignment & 32) != 0)
		{
			y += bounds[3];
		}
		else if ((alignment & 2) != 0)
		{
			y += (bounds[3] >> 1);
		}

		TextRenderer.paintText(g, str, x, y, alignment, color);
	}
	
	/**
	 * Works like drawTextAligned, but clipped to bounds and shifted right by offsetX, so text can
	 * slide within the box.
	 */
	public static final void drawTextOffset(Graphics g, String str, short offsetX, short[] bounds, int alignment, int color)
	{	
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

		short x = bounds[0];
		short y = bounds[1];

		if ((alignment & 8) != 0)
		{
			x += bounds[2];
		}
		else if ((alignment & 1) != 0)
		{
			x += (bounds[2] >> 1);
		}

		if ((alignment & 32) != 0)
		{
			y += bounds[3];
		}
		else if ((alignment & 2) != 0)
		{
			y += (bounds[3] >> 1);
		}

		TextRenderer.paintText(g, str, x + offsetX, y, alignment, color);
		
		g.setClip(0, 0, 240, 320);
	}
	
	public static final int drawWrappedText(Graphics g, String str, short yOffset, short[] bounds, int flags, int color)
	{
		final int WIDE_CHAR_WIDTH = 12;
		final int CHAR_WIDTH = WIDE_CHAR_WIDTH / 2;
		final int CHAR_HEIGHT = WIDE_CHAR_WIDTH;

		int spacing = 1;
		
		int width = 0;
		
		int y = bounds[1];
		int maxWidth = bounds[2];
		int strPos = 0;
		int wordStartPos = 0;
		int yTemp = 0;
		String lineText = null;

		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		
		// Builds one line at a time; lineText is set when a line ends and is drawn in the same
		// pass.
		while (strPos < str.length())
		{
			if (str.charAt(strPos) < 127)
			{
				width += CHAR_WIDTH;
			}
			else
			{
				width += WIDE_CHAR_WIDTH;
			}

			// '&' and '|' force a break and are not drawn; the line is the text before them.
			if (str.charAt(strPos) == '&' || str.charAt(strPos) == '|')
			{
				lineText = str.substring(wordStartPos, (strPos - 1) + 1);
				wordStartPos = strPos + 1;
				width = 0;
			}
			else
			{
				// When the width overflows, the position steps back one, so the overflowing
				// character is counted again as the first of the next line.
				if (width > maxWidth)
				{
					strPos--;
					lineText = str.substring(wordStartPos, strPos + 1);
					width = 0;
					wordStartPos = strPos + 1;
				}
				else if (strPos == str.length() - 1)
				{
					// The last character closes the final line; if the text ends with a separator,
					// that separator has already closed it.
					lineText = str.substring(wordStartPos, strPos + 1);
					width = 0;
				}
			}

			if (lineText != null)
			{
				// The x comes from textAnchor, so lines align left, centre or right according to
				// flags; lines are 13 pixels apart.
				short anchor[] = textAnchor(bounds, flags);

				if (y + yOffset > bounds[1] - CHAR_HEIGHT && y + yOffset < bounds[1] + bounds[3])
				{
					TextRenderer.paintText(g, lineText, anchor[0], y + yOffset, flags, color);
				}
				
				y += CHAR_HEIGHT + spacing;
				yTemp = y;
				lineText = null;
			}
			
			strPos++;
		}
		
		g.setClip(0, 0, 240, 320);
		
		// Returns the height of all lines; three lines give 39, and empty text gives 0.
		return yTemp - bounds[1];
	}

	/**
	 * Returns a new {x, y}. HCENTER is checked before RIGHT here, the reverse of drawTextAligned,
	 * and VCENTER is ignored.
	 */
	public static short[] textAnchor(short[] rect, int flags)
	{
		short anchor[] = new short[2];

		anchor[0] = rect[0];
		anchor[1] = rect[1];

		if ((flags & 32) != 0)
		{
			anchor[1] += rect[3];
		}

		if ((flags & 1) != 0)
		{
			anchor[0] += rect[2] >> 1;
		}
		else if ((flags & 8) != 0)
		{
			anchor[0] += rect[2];
		}

		return anchor;
	}

	/**
	 * Splits text into lines measured with font. '|' and '&' end a line and are dropped, and a
	 * character that would overflow boundWidth starts a new line. Consecutive separators give
	 * empty lines, and empty text gives null rather than an empty array.
	 */
	public static String[] wrapText(String str, Font font, int boundWidth)
	{
		Vector results = new Vector(10, 5);
		int strPos = 0;
		StringBuffer line = new StringBuffer();
		char c = '\0';
		final int len = str.length();

		while (true)
		{
			if (strPos >= len)
				break;

			c = str.charAt(strPos);

			if (c == '|' || c == '&')
			{
				results.addElement(line.toString());
				line.delete(0, line.length());
			}
			else
			{
				int width = font.stringWidth(line.toString()) + font.charWidth(c);

				// If the first character of a line is wider than boundWidth, an empty line is
				// added before it.
				if (width > boundWidth)
				{
					results.addElement(line.toString());
					line.delete(0, line.length());
				}

				line.append(c);
			}

			strPos++;
		}

		if (strPos == len && line.length() > 0)
		{
			results.addElement(line.toString());
			line = null;
		}

		int size = results.size();

		if (size > 0)
		{
			String resultArray[] = new String[size];

			for (int index = 0; index < size; index++)
			{
				resultArray[index] = (String) results.elementAt(index);
			}

			return resultArray;
		}

		return null;
	}

	public static void drawLines(String s[], int x, int y, int fillColor, int outlineColor, int anchor)
	{
		final int Font_Height = 15;

		for (int i = 0; i < s.length; i++)
		{
			drawOutlinedText(GameCanvas.screenGraphics, s[i], x, y + Font_Height * i, anchor, fillColor, outlineColor);
		}
	}

	public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int fillColor, int outlineColor)
	{
		// A negative outlineColor skips the outline. Otherwise the text is first drawn at four
		// 1-pixel offsets, so the fill drawn last sits on top.
		if (outlineColor >= 0)
		{
			graphics.setColor(outlineColor);
			
			TextRenderer.paintText(graphics, text, x - 1, y, anchor, outlineColor);
			TextRenderer.paintText(graphics, text, x + 1, y, anchor, outlineColor);
			TextRenderer.paintText(graphics, text, x, y - 1, anchor, outlineColor);
			TextRenderer.paintText(graphics, text, x, y + 1, anchor, outlineColor);
		}
		
		graphics.setColor(fillColor);
		
		TextRenderer.paintText(graphics, text, x, y, anchor, fillColor);
	}

	public static final void initPaging(String text, short[] bounds)
	{
		// All page starts begin at 0, so only page 0 is known until drawPage records the rest.
		pageIndex = 0;
		pageStarts = new short[countPages(text, bounds[2], bounds[3])];
	}

	public static final void prevPage()
	{
		// Stays at 0 on the first page.
		pageIndex = pageIndex > 0 ? --pageIndex : 0;
	}

	public static final void nextPage()
	{
		// Stays on the last page. nextPage should follow a drawPage of the current page, since
		// drawPage writes where the next page starts.
		pageIndex = pageIndex < pageStarts.length - 1 ? ++pageIndex : (byte) (pageStarts.length - 1);
	}

	public static final void drawPage(Graphics g, String str, short[] bounds, int color)
	{
		if (pageIndex < pageStarts.length - 1)
		{
			// Records where this page stopped as the start of the next, so pages must be drawn in
			// order the first time through.
			short nextIndex = drawPageChunk(g, str, pageStarts[pageIndex], bounds, color);
			pageStarts[pageIndex + 1] = nextIndex;
		}
		else
		{
			drawPageChunk(g, str, pageStarts[pageIndex], bounds, color);
		}
	}

	// Draws text from startIndex until the page is full and returns where drawing stopped
	private static final short drawPageChunk(Graphics g, String str, short startIndex, short[] bounds, int color)
	{
		final int LINE_HEIGHT = 15;
		
		short x = bounds[0];
		short y = bounds[1];
		short index = startIndex;
		int openBracket = 0;
		int closeBracket = 0;
		int equalsIndex = 0;

		int colorCode = 0;
		int currentColor = color;

		char c = '\0';

		g.setColor(color);

		while (index < str.length())
		{
			switch (str.charAt(index))
			{
				// '|' starts an indented paragraph; if the new line no longer fits, the page ends
				// and the next one begins after the '|'.
				case '|':
					x = (short) (bounds[0] + 12);
					y += LINE_HEIGHT;

					if (y > bounds[1] + bounds[3] - 12)
					{
						return ++index;
					}
					break;

				// Tags are parsed as in drawMarkupText, but only the C colour tag has an effect
				// here.
				case '[':
					colorCode = -1;
					openBracket = index;
					c = str.charAt(index);

					do
					{
						index++;
						c = str.charAt(index);

						if (c == ']')
						{
							break;
						}

						if (c == '/')
						{
							closeBracket = index;
						}
						else if (c == '=')
						{
							equalsIndex = index;
						}
					}
					while (true);

					if (closeBracket > openBracket)
					{
						c = str.charAt(closeBracket + 1);
					}

					if (equalsIndex > openBracket)
					{
						c = str.charAt(equalsIndex - 1);
						colorCode = Short.parseShort(str.substring(equalsIndex + 1, index));
					}

					switch (c)
					{
						case 'C':
							if (colorCode != -1)
							{
								currentColor = palette[colorCode];
							}
							else
							{
								currentColor = color;
							}
							break;
					}
					break;

				default:
					// The colour is passed to paintText, so tags only change currentColor.
					TextRenderer.paintText(g, String.valueOf(str.charAt(index)), x, y, Graphics.TOP | Graphics.LEFT, currentColor);
					x = (short) (x + ((str.charAt(index) < 127 ? 6 : 12)));

					// The character is drawn before the check, so when the page fills, the next
					// page starts after it.
					if (x > bounds[0] + bounds[2] - 12)
					{
						x = bounds[0];
						y += LINE_HEIGHT;

						if (y > bounds[1] + bounds[3] - 12)
						{
							return ++index;
						}
					}
					break;
			}

			index++;
		}

		// Returns the text length when all of the rest fits on this page.
		return index;
	}

	/**
	 * Runs the same layout as drawPageChunk without drawing: tags take no room, characters take 6
	 * or 12 pixels, lines take 15, and both margins are 12 pixels. With height 60, a page ends
	 * once y passes 48, so each page holds four lines.
	 */
	private static final short countPages(String str, short width, short height)
	{
		final int LINE_HEIGHT = 15;
		
		short x = 0;
		short y = 0;
		short index = 0;
		short pages = 1;

		while (index < str.length())
		{
			char c = '\0';

			switch (str.charAt(index))
			{
				case '[':
					// Skips the whole tag; an unclosed '[' runs past the end.
					do
					{
						index++;
						c = str.charAt(index);
					}
					while (c != ']');
					break;

				case '|':
					x = (short) (0 + 12);
					y += LINE_HEIGHT;

					if (y > height - 12)
					{
						// A full page starts the next one at the top-left, as drawPageChunk does.
						y = x = 0;
						pages += 1;
					}
					break;

				default:
					x = (short) (x + (str.charAt(index) < 127 ? 6 : 12));

					if (x > width - 12)
					{
						x = 0;
						y += LINE_HEIGHT;

						if (y > height - 12)
						{
							x = y = 0;
							pages += 1;
						}
					}
					break;
			}

			index++;
		}

		return pages;
	}
}
