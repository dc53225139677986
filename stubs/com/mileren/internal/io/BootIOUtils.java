package com.mileren.internal.io;

/**
 * Stand-in for the maker's internal I/O utilities, which are not served: only the member that
 * MemoryParser calls.
 */
public class BootIOUtils {

    /**
     * A byte count with an optional unit k, m, g or t (either case, powers of 1024): "512m" gives
     * 536870912, "1024" gives 1024. Anything else throws NumberFormatException.
     */
    public static long parseStringAsBytes(String s) {
        int shift = s.isEmpty() ? -1 : "kmgt".indexOf(Character.toLowerCase(s.charAt(s.length() - 1)));
        if (shift == -1) {
            return Long.parseLong(s);
        }
        return Long.parseLong(s.substring(0, s.length() - 1)) << (10 * (shift + 1));
    }
}
