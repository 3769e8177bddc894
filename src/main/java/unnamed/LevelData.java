/*
 * Loads the level tables from one bundled binary resource into static arrays shared by the game.
 * load reads five sections in a fixed sequence (guns, shots, wingmen, moves, paths), so the reader
 * order must match the file layout, and each section starts with a big-endian short count. Four
 * sections are groups of fixed-width short records; moves holds raw byte blocks. Any read error is
 * printed and swallowed, leaving the failing table and those after it unassigned by this call.
 */
package unnamed;

import java.io.DataInputStream;

public class LevelData {
    public static short[][][] guns;
    public static short[][][] shots;
    public static short[][][] wingmen;
    public static byte[][] moves;
    public static short[][][] paths;

    public static void load(){
        DataInputStream in = null;
        try {
            in = new DataInputStream("/bin/flyer.bin".getClass().getResourceAsStream("/bin/flyer.bin"));
            guns = readGuns(in);
            shots = readShots(in);
            wingmen = readWingmen(in);
            moves = readMoves(in);
            paths = readPaths(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing sits in its own try so it also runs after a failed read; if opening had failed,
        // in is null and the resulting exception is ignored as well.
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Layout: group count, then for each group a record count followed by that many four-short
     * records. A negative count throws when the array is created and ends up in load's catch.
     */
    private static short[][][] readGuns(DataInputStream in) throws Exception {
        short count = in.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++){
            short cnt2 = in.readShort();
            short[][] inner = new short[cnt2][];
            for (int j = 0; j < cnt2; j++){
                short[] entry = new short[4];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                entry[3] = in.readShort();
                inner[j] = entry;
            }
            result[i] = inner;
        }
        return result;
    }

    private static short[][][] readShots(DataInputStream in) throws Exception {
        short count = in.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++){
            short cnt2 = in.readShort();
            short[][] inner = new short[cnt2][];
            for (int j = 0; j < cnt2; j++){
                // Each shot record is fourteen shorts read in order; only index 4 is changed after
                // reading.
                short[] entry = new short[14];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                entry[3] = in.readShort();
                entry[4] = in.readShort();
                // Reflects the value across 360: -90 becomes 90, 90 becomes 270 and 0 stays 0, so
                // inputs within plus or minus 360 end up in 0..360.
                entry[4] = (short)(entry[4] <= 0 ? -entry[4] : 360 - entry[4]);
                entry[5] = in.readShort();
                entry[6] = in.readShort();
                entry[7] = in.readShort();
                entry[8] = in.readShort();
                entry[9] = in.readShort();
                entry[10] = in.readShort();
                entry[11] = in.readShort();
                entry[12] = in.readShort();
                entry[13] = in.readShort();
                inner[j] = entry;
            }
            result[i] = inner;
        }
        return result;
    }

    /**
     * Same group layout as readGuns, with five-short records.
     */
    private static short[][][] readWingmen(DataInputStream in) throws Exception {
        short count = in.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++){
            short cnt2 = in.readShort();
            short[][] inner = new short[cnt2][];
            for (int j = 0; j < cnt2; j++){
                short[] entry = new short[5];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                entry[3] = in.readShort();
                entry[4] = in.readShort();
                inner[j] = entry;
            }
            result[i] = inner;
        }
        return result;
    }

    private static byte[][] readMoves(DataInputStream in) throws Exception {
        short count = in.readShort();
        byte[][] result = new byte[count][];
        for (int i = 0; i < count; i++){
            // The stored length counts two-byte units, so it is doubled into a byte count: a
            // stored 3 reads six bytes.
            int len = in.readShort() << 1;
            byte[] data = new byte[len];
            for (int k = 0; k < len; k++){
                data[k] = in.readByte();
            }
            result[i] = data;
        }
        return result;
    }

    /**
     * Same group layout, with three-short records.
     */
    private static short[][][] readPaths(DataInputStream in) throws Exception {
        short count = in.readShort();
        short[][][] result = new short[count][][];
        for (int i = 0; i < count; i++){
            short cnt2 = in.readShort();
            short[][] inner = new short[cnt2][];
            for (int j = 0; j < cnt2; j++){
                short[] entry = new short[3];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                inner[j] = entry;
            }
            result[i] = inner;
        }
        return result;
    }
}
