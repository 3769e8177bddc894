/*
 * Reads one map's header from a shared resource: two tables of ints, then seeks to the chosen map
 * and reads its tile counts and tile size. Pixel size is derived from these. On failure, the
 * result is null if it fails before the object exists, or an object with only some fields read if
 * it fails after.
 */
package unnamed;

import java.io.DataInputStream;

public class MapInfo {

    public short width;

    public short height;

    public byte tileWidth;

    public byte tileHeight;

    public short pixelWidth;

    public short pixelHeight;

    public void unload() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }


    public static MapInfo load(byte mapIndex) {

        MapInfo mapInfo = null;
        DataInputStream ds = null;

        try {
            ds = SceneData.openResource("/bin/map.bin");
            mapInfo = new MapInfo();

            int[] s, o;
            // Each table holds its count byte plus one ints.
            o = new int[ds.readByte() + 1];
            for (int i = 0; i < o.length; ++i) {
                o[i] = ds.readInt();
            }
            s = new int[ds.readByte() + 1];
            for (int i = 0; i < s.length; ++i) {
                s[i] = ds.readInt();
            }
            // skip() moves forward from the end of both tables, so each entry of s is relative to
            // that point.
            ds.skip(s[mapIndex]);

            mapInfo.width = ds.readShort();
            mapInfo.height = ds.readShort();
            mapInfo.tileWidth = ds.readByte();
            mapInfo.tileHeight = ds.readByte();

            // For example, 100 tiles of width 16 gives 1600; the result is cast to short.
            mapInfo.pixelWidth = (short) (mapInfo.width * mapInfo.tileWidth);
            mapInfo.pixelHeight = (short) (mapInfo.height * mapInfo.tileHeight);
            ds.close();
            ds = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapInfo;
    }

}
