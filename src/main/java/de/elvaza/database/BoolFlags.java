/*
 * Converts booleans to "1"/"0" database flags; any other flag, null included, reads false.
 */
package de.elvaza.database;

public class BoolFlags {
    public static String toDbFlag(boolean bool) {
        return bool ? "1"  : "0";
    }

    public static boolean fromDbFlag(String flag) {
        return "1".equals(flag);
    }
}
