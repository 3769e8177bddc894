/*
 * Loads startup data from bundled binary resources into static fields. loadAll runs loadTiles
 * before detectClasses because detection reads the class-name table that loadTiles fills.
 * detectClasses sets a bit in platformFlags for each listed class that Class.forName can load, and
 * isLowMemory tests two of those bits. On a read error the stack trace or message is printed, and
 * fields may be left unset or partly filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {

    // 取反存储的类名，第 0 项之后用于平台检测
    public static byte[][] classNames = null;


    /**
     * Bit i is set when classNames[i] loads. Entry 0 is never tested, so bit 0 stays clear.
     */
    public static byte platformFlags = 0;

    public static String aboutTitle;
    public static String aboutText;
    public static boolean enabled = true;
    public static boolean devMode = false;
    public static short[][] mapGrid = null;
    public static short mapSize = 0;
    public static byte[] buffer = null;
    public static String[] menuStrings = null;

    public static String[] strings = null;

    public static void loadAll() {
        loadTiles();
        detectClasses();
        loadAbout();
        loadSwitch();
    }

    public static void loadTiles() {


        DataInputStream ds = new DataInputStream((new String()).getClass().getResourceAsStream("/bin/c1.bin"));
        try {
            // Layout: a short count, then for each entry a short length and that many bytes. Each
            // byte is stored bitwise inverted and flipped back here with ~. A short count of UTF
            // menu labels follows.
            ResourceLoader.classNames = new byte[ds.readShort()][];
            for (short ti = 0; ti < ResourceLoader.classNames.length; ti++) {
                ResourceLoader.classNames[ti] = new byte[ds.readShort()];
                for (short k = 0; k < ResourceLoader.classNames[ti].length; k++) {
                    ResourceLoader.classNames[ti][k] = ds.readByte();
                    ResourceLoader.classNames[ti][k] = (byte) ~ResourceLoader.classNames[ti][k];
                }
            }
            GameCanvas.menuLabels = new String[ds.readShort()];

            for (int i = 0; i < GameCanvas.menuLabels.length; i++) {
                GameCanvas.menuLabels[i] = ds.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadAbout() {

        DataInputStream ds = new DataInputStream((new String()).getClass().getResourceAsStream("/bin/help_about.bin"));
        try {

            // Each section is an int count of UTF chunks joined into one string, first aboutTitle
            // and then aboutText.
            int len = ds.readInt();
            StringBuffer bBuffer = new StringBuffer();
            for (int i = 0; i < len; ++i) {
                bBuffer.append(ds.readUTF());
            }
            aboutTitle = bBuffer.toString();
            bBuffer.delete(0, bBuffer.length());
            len = ds.readInt();
            Log.info("strAbout len =" + len);

            for (int i = 0; i < len; ++i) {
                bBuffer.append(ds.readUTF());
            }
            aboutText = bBuffer.toString();

            ds.close();
            ds = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean isLowMemory() {
        // True when bit 2 or bit 3 is set, meaning classNames[2] or classNames[3] loaded. It is
        // also true when totalMemory reports exactly 8000000.
        boolean v = false | (ResourceLoader.platformFlags & 0x4) != 0 |
                (ResourceLoader.platformFlags & 0x8) != 0;

        if (v || Runtime.getRuntime().totalMemory() == 8000000L) {
            v = true;
        }
        return v;
    }

    public static final void loadSwitch() {
        try {
            DataInputStream in = new DataInputStream(
                    (new String()).getClass().getResourceAsStream("/bin/switch.bin"));
            // Only a first byte equal to the character '9' disables. If the read fails, enabled
            // keeps its prior value, which defaults to true.
            enabled = in.readByte() != '9';
            in.close();
        } catch (Exception e) {
            Log.error("！！！！导入检测文件异常！！！！检查此文件");
        }

    }

    public static final void detectClasses() {

        // Any set bit skips detection, so it runs once unless no class loaded.
        if (ResourceLoader.platformFlags != 0x0) {
            return;
        }

        // 能加载到的类对应的位记入 platformFlags
        for (byte i = 1; i < ResourceLoader.classNames.length; ++i) {
            try {
                Class.forName(new String(ResourceLoader.classNames[i]));
                ResourceLoader.platformFlags |= 1 << i;
            } catch (Exception e) {
            }
        }
    }

}
