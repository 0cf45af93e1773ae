package app.util;

/**
 * Bit operations on int flag sets.
 */
public final class BitFlags {

    private BitFlags() {
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * flags with every given flag set.
     */
    public static int addFlag(int flags, int... added) {
        for (int flag : added) {
            flags |= flag;
        }
        return flags;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
