/*
 * Static shared values: a two-int scratch array, flag and name arrays, and a short.
 */
package unnamed;

public class GameState {
    public static int[] scratch = new int[2];
    public static boolean[] enabledFlags = null;
    public static String[] names = null;
    public static short lastValue = 0;

    public static final void reserved(byte i) {
    }
}
