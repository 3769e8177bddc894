package unnamed;

/**
 * Debug logging; only errors are printed.
 */
public class Log {
    public static void debug(String msg) {
    }

    public static void info(String msg) {
    }

    public static void error(String msg) {
        System.out.println("ERROR >> " + msg);
    }

}
