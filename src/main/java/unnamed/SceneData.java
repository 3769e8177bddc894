/*
 * Loads bundled binary game data into static tables. loadConfig reads one config stream that sizes
 * the block, sprite and map tables, fills the level and tile tables, then calls LevelData.load.
 * loadBlock and loadMap fill table slots on demand and skip ids that are already loaded, and
 * loading a block also loads every map it lists. loadConfig must run first, because it allocates
 * the arrays these loaders index.
 */
package unnamed;

import java.io.DataInputStream;

public class SceneData {

	public static Animator[] blocks;
	public static MapData[] sceneMaps;
	public static MapData[] spriteMaps;

	public static short dialogIconBlockId = -1;
	public static short portraitBlockId = -1;
	public static short textIconBlockId = -1;
	public static short effectBlockId = -1;

	public static byte levelCount;
	public static int[] levelOffsets;
	public static short[][] levelLinks;

	public static short blockCount;
	public static short spriteCount;
	public static short mapCount;

	public static short tileCount;
	public static short[] tileIds;
	public static short[] tileKinds;
	public static byte[] tileFlags;
	public static byte[] tileAttrs;
	public static byte[] tileExtra;

	public static final DataInputStream openResource(String path)
			throws Exception {
		// The path is resolved from the classpath root when it starts with a slash, as every
		// caller here does.
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	public static final boolean hasAttr(int tileIndex, int attrMask) {
		// True only when all bits of attrMask are set; for example, attrs 0b0110 gives true with
		// mask 0b0010 and false with mask 0b0011.
		return (tileAttrs[tileIndex] & attrMask) == attrMask;
	}

	public static void loadConfig() {
		DataInputStream dis = null;
		try {
			dis = openResource("/bin/config.bin");
			// Fields carry no tags, so this read order must match the file layout exactly.
			levelCount = dis.readByte();
			levelOffsets = new int[levelCount + 1];
			for (int i = 0; i < levelOffsets.length; i++) {
				levelOffsets[i] = dis.readInt();
			}
			dialogIconBlockId = dis.readShort();
			portraitBlockId = dis.readShort();
			textIconBlockId = dis.readShort();
			effectBlockId = dis.readShort();

			blockCount = dis.readShort();
			blocks = new Animator[blockCount];

			spriteCount = dis.readShort();
			spriteMaps = new MapData[spriteCount];

			mapCount = dis.readShort();
			sceneMaps = new MapData[mapCount];

			levelLinks = new short[levelCount][];
			for (int i = 0; i < levelCount; i++) {
				levelLinks[i] = new short[dis.readShort()];
				for (int j = 0; j < levelLinks[i].length; j++) {
					levelLinks[i][j] = dis.readShort();
				}
			}

			// Read as a signed byte, so a count byte of 128 or more becomes negative.
			tileCount = dis.readByte();
			tileIds = new short[tileCount];
			tileKinds = new short[tileCount];
			tileFlags = new byte[tileCount];
			tileAttrs = new byte[tileCount];
			tileExtra = new byte[tileCount];
			for (int i = 0; i < tileCount; i++) {
				tileIds[i] = dis.readShort();
				tileKinds[i] = dis.readShort();
				tileFlags[i] = dis.readByte();
				tileAttrs[i] = dis.readByte();
				tileExtra[i] = dis.readByte();
			}
			dis.close();
			dis = null;
		} catch (Exception exception) {
			exception.printStackTrace();
			dis = null;
		} finally {
			dis = null;
		}
		// Runs after the try block, so level data loads even if the config read failed.
		LevelData.load();
	}

	public static void loadBlock(short blockId) {
		// A negative id means no block.
		if (blockId < 0 || blocks[blockId] != null)
			return;
		DataInputStream dis = null;
		try {
			if (blocks[blockId] != null)
				return;
			dis = openResource("/bin/split/" + blockId + ".a");
			blocks[blockId] = Animator.load(dis);
			dis.close();
			dis = null;
			// The maps this block lists are loaded here, so they are in sceneMaps when loadBlock
			// returns.
			short[] mapIds = blocks[blockId].mapIds;
			for (byte i = 0; i < mapIds.length; i++) {
				if (sceneMaps[mapIds[i]] == null) {
					loadMap(mapIds[i]);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			dis = null;
		} finally {
			dis = null;
		}
		// Skipped on the early return for negative or already loaded ids.
		System.gc();
	}

	public static void loadMap(short mapId) {
		DataInputStream dis = null;
		if (sceneMaps[mapId] != null) {
			return;
		}
		try {
			dis = openResource("/bin/split/" + mapId + ".m");
			sceneMaps[mapId] = MapData.load(dis);
			dis.close();
			dis = null;
		} catch (Exception exception) {
			exception.printStackTrace();
			dis = null;
		} finally {
			dis = null;
		}
	}

}
