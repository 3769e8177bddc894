/*
 * Constant table of byte arrays indexed 0 to 11; only entry 1 is set, to the single value 2.
 */
package unnamed;

public interface MoveTables {
    static byte[][] moveTable = new byte[][] {
            null /* 0 */,
            {2} /* 1 */,
            null /* 2 */,
            null /* 3 */,
            null /* 4 */,
            null /* 5 */,
            null /* 6 */,
            null /* 7 */,
            null /* 8 */,
            null /* 9 */,
            null /* 10 */,
            null /* 11 */
    };
}
