/*
 * Loads every static game table from one binary classpath resource into public static arrays, in a
 * single sequential pass. loadGameData opens the stream and skips a leading int table. It then
 * calls the section readers in a fixed order that must match the file layout, because each reader
 * continues exactly where the previous one stopped. Strings are read with readUTF, numbers as
 * big-endian shorts, and most counts as one signed byte. readHeader must run before readActions,
 * since the group count it stores sizes each action's frame rows. Any exception is printed and
 * ends the load, so tables of sections not yet reached keep their previous values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData {

    public static int labelCount;
    /**
     * Set by readHeader and later used as the second dimension of actionFrames, so the header must
     * be read before the action section.
     */
    public static int groupCount;

    /**
     * Length of both entryNames and entryRects.
     */
    public static int entryCount;
    public static int gameVersion;

    public static String[] groupNames;
    public static String[] tagNames;
    public static String[] labels;
    public static String[] entryNames;

    /**
     * Three strings per skill; slots 0 and 1 of an upgraded skill are overwritten with those of
     * its chain's first skill once loading finishes.
     */
    public static String[][] skillNames;
    public static String[][] figureNames;
    public static String[][] itemNames;
    public static String[][] mapNames;
    public static String[][] actionNames;
    public static String[][] effectNames;
    public static String[][] stageNames;

    /**
     * Twelve shorts per skill; slot 2 holds the index of the skill it upgrades into, or -1 when it
     * has none.
     */
    public static short[][] skillStats;
    public static short[][] figureStats;
    public static short[][] itemStats;
    public static short[][] mapStats;
    public static short[][] actionStats;
    public static short[][] effectStats;
    public static short[][] stageStats;

    public static short[][] skillCosts;
    public static short[][] skillEffects;
    public static short[][] skillAux;
    /**
     * One row per chain start, listing skill indices along the upgrade path beginning with that
     * start skill.
     */
    public static short[][] skillChains;

    public static short[][] figureFrames;
    public static short[][] figureBoxes;

    public static short[][] itemA;
    public static short[][] itemB;

    public static short[][] mapData;

    /**
     * Per action, groupCount rows of four shorts; rows the file does not supply stay zero.
     */
    public static short[][][] actionFrames;
    public static short[][] actionExtra;

    public static short[][] actionMeta;
    public static short[][] actionData;

    public static short[][] effectA;
    public static short[][] effectB;
    public static short[][] effectC;

    public static short[][] stageA;
    public static short[][] stageB;

    /**
     * Set by readFigures and readItems respectively; they give the lengths of the figure and item
     * tables.
     */
    public static int figureCount;
    public static int itemCount;

    public static void loadGameData() {
        // Sampled before loading so the difference can be logged at the end; a garbage collection
        // during the load can make that difference small or negative.
        long freeMemory = Runtime.getRuntime().freeMemory();
        DataInputStream stream = null;
        try {
            // A leading slash resolves the path from the classpath root; if the resource is
            // absent, getResourceAsStream returns null and the first read throws, landing in the
            // catch below.
            stream = new DataInputStream(
                    "/bin/gameData.bin".getClass().getResourceAsStream("/bin/gameData.bin"));
            // leading int table is read past and not kept
            int[] header = new int[stream.readByte() + 1];
            // The table holds one more int than the count byte says: a byte of 3 reads 4 ints, 16
            // bytes in all.
            for (int j = 0; j < header.length; ++j) {
                header[j] = stream.readInt();
            }

            // Each reader consumes its section in full, so reordering these calls would misalign
            // every later read.
            readHeader(stream);
            readSkills(stream);
            readFigures(stream);
            readItems(stream);
            readMaps(stream);
            readActions(stream);
            readEffects(stream);
            readStages(stream);

            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
            stream = null;
        } finally {
            stream = null;
        }
        // Reports the drop in free heap across the load, in kilobytes.
        Log.info("GameData Mem :" + ((freeMemory - Runtime.getRuntime().freeMemory()) / 1024L) + "k");
    }

    /**
     * Reads a signed count byte and then that many shorts; a byte above 127 becomes negative and
     * the allocation throws NegativeArraySizeException.
     */
    private static short[] readCountedShorts(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readByte()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = stream.readShort();
        }
        return values;
    }

    /**
     * The count byte gives pairs of shorts: a byte of 3 reads 6 shorts.
     */
    private static short[] readDoubledShorts(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readByte() * 2];
        for (int i = 0; i < values.length; ++i) {
            values[i] = stream.readShort();
        }
        return values;
    }

    /**
     * Same layout as readCountedShorts, a count byte followed by that many shorts.
     */
    private static short[] readCountedShortsAlt(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readByte()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = stream.readShort();
        }
        return values;
    }

    /**
     * Reads, in order, the version byte and three byte-counted string lists, then the entry list
     * with its rectangles.
     */
    private static void readHeader(DataInputStream stream) throws IOException {
        gameVersion = stream.readByte();

        groupCount = stream.readByte();
        groupNames = new String[groupCount];
        for (int i = 0; i < groupCount; ++i) {
            groupNames[i] = stream.readUTF();
        }

        tagNames = new String[stream.readByte()];
        for (int i = 0; i < tagNames.length; ++i) {
            tagNames[i] = stream.readUTF();
        }

        labelCount = stream.readByte();
        labels = new String[labelCount];
        for (int i = 0; i < labelCount; ++i) {
            labels[i] = stream.readUTF();
        }

        entryCount = stream.readByte();
        entryNames = new String[entryCount];
        // Each entry's name is followed directly by four shorts, stored here in the order read.
        entryRects = new short[entryCount][4];
        for (int i = 0; i < entryCount; ++i) {
            entryNames[i] = stream.readUTF();
            entryRects[i][0] = stream.readShort();
            entryRects[i][1] = stream.readShort();
            entryRects[i][2] = stream.readShort();
            entryRects[i][3] = stream.readShort();
        }
    }

    public static short[][] entryRects;

    /**
     * Reads every skill record, then groups the skills into upgrade chains using stats slot 2, and
     * finally copies names along each chain.
     */
    private static void readSkills(DataInputStream stream) throws IOException {
        byte rawCount = stream.readByte();
        // Unlike the other section counts, this one is treated as unsigned, so up to 255 skills
        // load: a raw byte of -56 gives 200.
        int j = rawCount < 0 ? rawCount & 255 : (int) rawCount;
        skillNames = new String[j][3];
        skillStats = new short[j][12];
        skillCosts = new short[j][];
        skillEffects = new short[j][];
        skillAux = new short[j][];
        Vector vector = new Vector();
        // Per skill the file holds three strings and twelve shorts, then three lists: costs and
        // aux are byte-counted, and effects hold byte-counted pairs.
        for (int i = 0; i < j; ++i) {
            vector.addElement(String.valueOf(i));
            skillNames[i][0] = stream.readUTF();
            skillNames[i][1] = stream.readUTF();
            skillNames[i][2] = stream.readUTF();
            skillStats[i][0] = stream.readShort();
            skillStats[i][1] = stream.readShort();
            skillStats[i][2] = stream.readShort();
            skillStats[i][3] = stream.readShort();
            skillStats[i][4] = stream.readShort();
            skillStats[i][5] = stream.readShort();
            skillStats[i][6] = stream.readShort();
            skillStats[i][7] = stream.readShort();
            skillStats[i][8] = stream.readShort();
            skillStats[i][9] = stream.readShort();
            skillStats[i][10] = stream.readShort();
            skillStats[i][11] = stream.readShort();
            skillCosts[i] = readCountedShortsAlt(stream);
            skillAux[i] = readCountedShorts(stream);
            skillEffects[i] = readDoubledShorts(stream);
        }

        // a skill that no other skill upgrades into starts a chain
        int k = j;
        boolean[] isRoot = new boolean[j];
        for (int i = 0; i < j; ++i) {
            isRoot[i] = true;
        }
        // Each skill with an upgrade target lowers k by one and marks that target as not a chain
        // start. Example: four skills with links 0→1, 1→2, 2 none and 3 none give k = 2, with
        // starts 0 and 3.
        for (int i = 0; i < j; ++i) {
            if (skillStats[i][2] != -1) {
                --k;
                isRoot[skillStats[i][2]] = false;
            }
        }

        // One row per chain start, sized by the k computed above.
        skillChains = new short[k][];
        int i = 0;
        for (int l = 0; l < j; ++l) {
            if (isRoot[l]) {
                String string;
                Vector vector2 = new Vector();
                vector2.addElement(String.valueOf(l));
                short s = skillStats[l][2];
                boolean cyclic = false;
                // Follows the upgrade links from the start skill until a -1; with the example
                // above, start 0 collects 0, 1 and 2.
                while (s != -1) {
                    String string2 = String.valueOf(s);
                    // A repeated index means the links loop; the walk stops rather than running
                    // forever.
                    if (vector2.contains(string2)) {
                        cyclic = true;
                        break;
                    }
                    vector2.addElement(string2);
                    s = skillStats[s][2];
                }
                // Only a message is printed; the chain still keeps the indices collected before
                // the repeat.
                if (cyclic) {
                    System.out.println(">>Error! \u6280\u80fd\u6570\u636e\u7f16\u8f91\u9519\u8bef\uff0c\u5347\u7ea7\u6570\u636e\u95f4\u975e\u5355\u4e00\u5173\u8054!\u8bf7\u4fee\u6b63");
                }
                // The indices were collected as strings for the contains check and are parsed back
                // into shorts here.
                skillChains[i] = new short[vector2.size()];
                for (int m = 0; m < vector2.size(); ++m) {
                    string = (String) vector2.elementAt(m);
                    skillChains[i][m] = Short.parseShort(string);
                }
                ++i;
            }
        }
        // upgraded skills share the names of their chain's first skill
        int l = 0;
        // Only slots 0 and 1 are copied from the chain's first skill; slot 2 keeps each skill's
        // own string.
        while (l < skillChains.length) {
            int i2 = 1;
            while (i2 < skillChains[l].length) {
                skillNames[skillChains[l][i2]][0] = skillNames[skillChains[l][0]][0];
                skillNames[skillChains[l][i2]][1] = skillNames[skillChains[l][0]][1];
                ++i2;
            }
            ++l;
        }
    }

    /**
     * Per figure: three strings and nine shorts, then two byte-counted short lists, frames and
     * then boxes.
     */
    private static void readFigures(DataInputStream stream) throws IOException {
        figureCount = stream.readByte();
        figureNames = new String[figureCount][3];
        figureStats = new short[figureCount][9];
        figureFrames = new short[figureCount][];
        figureBoxes = new short[figureCount][];
        // A count byte above 127 is negative here and the array allocations above have already
        // thrown.
        for (int i = 0; i < figureCount; ++i) {
            figureNames[i][0] = stream.readUTF();
            figureNames[i][1] = stream.readUTF();
            figureNames[i][2] = stream.readUTF();
            figureStats[i][0] = stream.readShort();
            figureStats[i][1] = stream.readShort();
            figureStats[i][2] = stream.readShort();
            figureStats[i][3] = stream.readShort();
            figureStats[i][4] = stream.readShort();
            figureStats[i][5] = stream.readShort();
            figureStats[i][6] = stream.readShort();
            figureStats[i][7] = stream.readShort();
            figureStats[i][8] = stream.readShort();
            figureFrames[i] = readCountedShortsAlt(stream);
            figureBoxes[i] = readCountedShorts(stream);
        }
    }

    /**
     * Per item: three strings and eight shorts, then a byte-counted list and a list of
     * byte-counted pairs.
     */
    private static void readItems(DataInputStream stream) throws IOException {
        itemCount = stream.readByte();
        itemNames = new String[itemCount][3];
        itemStats = new short[itemCount][8];
        itemA = new short[itemCount][];
        itemB = new short[itemCount][];
        for (int i = 0; i < itemCount; ++i) {
            itemNames[i][0] = stream.readUTF();
            itemNames[i][1] = stream.readUTF();
            itemNames[i][2] = stream.readUTF();
            itemStats[i][0] = stream.readShort();
            itemStats[i][1] = stream.readShort();
            itemStats[i][2] = stream.readShort();
            itemStats[i][3] = stream.readShort();
            itemStats[i][4] = stream.readShort();
            itemStats[i][5] = stream.readShort();
            itemStats[i][6] = stream.readShort();
            itemStats[i][7] = stream.readShort();
            itemA[i] = readCountedShorts(stream);
            itemB[i] = readDoubledShorts(stream);
        }
    }

    /**
     * Per map: one string, then two short-counted lists; the second list's count gives pairs.
     */
    private static void readMaps(DataInputStream stream) throws IOException {
        byte mapCount = stream.readByte();
        mapNames = new String[mapCount][2];
        mapStats = new short[mapCount][8];
        mapData = new short[mapCount][];
        for (int i = 0; i < mapCount; ++i) {
            mapNames[i][0] = stream.readUTF();
            short s = stream.readShort();
            // The row allocated above with length 8 is replaced by one sized from the stream, so
            // the map's stats may hold any number of values.
            mapStats[i] = new short[s];
            for (int j = 0; j < s; ++j) {
                mapStats[i][j] = stream.readShort();
            }
            short s2 = stream.readShort();
            // A count of 5 reads 10 shorts.
            mapData[i] = new short[s2 << 1];
            for (int s3 = 0; s3 < mapData[i].length; ++s3) {
                mapData[i][s3] = stream.readShort();
            }
        }
    }

    /**
     * Per action: two strings and fifteen shorts, a short-counted set of four-short frame rows,
     * five extra shorts, a pair list, and then a byte-counted meta list.
     */
    private static void readActions(DataInputStream stream) throws IOException {
        byte actionCount = stream.readByte();
        actionNames = new String[actionCount][2];
        actionStats = new short[actionCount][15];
        actionFrames = new short[actionCount][groupCount][4];
        actionExtra = new short[actionCount][5];
        actionData = new short[actionCount][];
        actionMeta = new short[actionCount][];
        for (int i = 0; i < actionCount; ++i) {
            actionNames[i][0] = stream.readUTF();
            actionNames[i][1] = stream.readUTF();
            actionStats[i][0] = stream.readShort();
            actionStats[i][1] = stream.readShort();
            actionStats[i][2] = stream.readShort();
            actionStats[i][3] = stream.readShort();
            actionStats[i][4] = stream.readShort();
            actionStats[i][5] = stream.readShort();
            actionStats[i][6] = stream.readShort();
            actionStats[i][7] = stream.readShort();
            actionStats[i][8] = stream.readShort();
            actionStats[i][9] = stream.readShort();
            actionStats[i][10] = stream.readShort();
            actionStats[i][11] = stream.readShort();
            actionStats[i][12] = stream.readShort();
            actionStats[i][13] = stream.readShort();
            actionStats[i][14] = stream.readShort();
            short s = stream.readShort();
            // The frame count must not exceed groupCount, or the row index goes past actionFrames
            // and throws ArrayIndexOutOfBoundsException.
            for (int j = 0; j < s; ++j) {
                actionFrames[i][j][0] = stream.readShort();
                actionFrames[i][j][1] = stream.readShort();
                actionFrames[i][j][2] = stream.readShort();
                actionFrames[i][j][3] = stream.readShort();
            }
            actionExtra[i][0] = stream.readShort();
            actionExtra[i][1] = stream.readShort();
            actionExtra[i][2] = stream.readShort();
            actionExtra[i][3] = stream.readShort();
            actionExtra[i][4] = stream.readShort();
            short s2 = stream.readShort();
            // The count gives pairs, so a count of 4 reads 8 shorts.
            actionData[i] = new short[s2 << 1];
            for (int s3 = 0; s3 < actionData[i].length; ++s3) {
                actionData[i][s3] = stream.readShort();
            }
            // Read last, after the pair list, to match the record layout.
            actionMeta[i] = readCountedShortsAlt(stream);
        }
    }

    /**
     * Per effect: two strings and two shorts, then three lists whose counts are shorts rather than
     * bytes.
     */
    private static void readEffects(DataInputStream stream) throws IOException {
        byte effectCount = stream.readByte();
        effectNames = new String[effectCount][2];
        effectStats = new short[effectCount][2];
        effectA = new short[effectCount][];
        effectB = new short[effectCount][];
        effectC = new short[effectCount][];
        for (int i = 0; i < effectCount; ++i) {
            effectNames[i][0] = stream.readUTF();
            effectNames[i][1] = stream.readUTF();
            effectStats[i][0] = stream.readShort();
            effectStats[i][1] = stream.readShort();
            short s = stream.readShort();
            effectA[i] = new short[s];
            for (short s2 = 0; s2 < effectA[i].length; ++s2) {
                effectA[i][s2] = stream.readShort();
            }
            short s3 = stream.readShort();
            effectB[i] = new short[s3];
            for (short s4 = 0; s4 < effectB[i].length; ++s4) {
                effectB[i][s4] = stream.readShort();
            }
            short s5 = stream.readShort();
            effectC[i] = new short[s5];
            for (short s6 = 0; s6 < effectC[i].length; ++s6) {
                effectC[i][s6] = stream.readShort();
            }
        }
    }

    /**
     * Per stage: two strings and sixteen shorts, then two byte-counted short lists.
     */
    private static void readStages(DataInputStream stream) throws IOException {
        byte stageCount = stream.readByte();
        stageNames = new String[stageCount][2];
        stageStats = new short[stageCount][16];
        stageA = new short[stageCount][];
        stageB = new short[stageCount][];
        for (int i = 0; i < stageCount; ++i) {
            stageNames[i][0] = stream.readUTF();
            stageNames[i][1] = stream.readUTF();
            stageStats[i][0] = stream.readShort();
            stageStats[i][1] = stream.readShort();
            stageStats[i][2] = stream.readShort();
            stageStats[i][3] = stream.readShort();
            stageStats[i][4] = stream.readShort();
            stageStats[i][5] = stream.readShort();
            stageStats[i][6] = stream.readShort();
            stageStats[i][7] = stream.readShort();
            stageStats[i][8] = stream.readShort();
            stageStats[i][9] = stream.readShort();
            stageStats[i][10] = stream.readShort();
            stageStats[i][11] = stream.readShort();
            stageStats[i][12] = stream.readShort();
            stageStats[i][13] = stream.readShort();
            stageStats[i][14] = stream.readShort();
            stageStats[i][15] = stream.readShort();
            stageA[i] = readCountedShortsAlt(stream);
            stageB[i] = readCountedShorts(stream);
        }
    }
}
