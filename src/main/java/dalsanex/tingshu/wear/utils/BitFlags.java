/*
 * Tests single bits of a long flag value against the fixed masks 1, 2, 4, 8 and 16. Only the 16
 * check is static, going through the shared INSTANCE. The other checks are instance methods
 * reached via INSTANCE, since the constructor is private.
 */
package dalsanex.tingshu.wear.utils;

public final class BitFlags {
    private static long flagOne = 1; // 0000 0000 0000 0001
    private static long flagTwo = 2; // 0000 0000 0000 0010
    private static long flagFour = 4; // 0000 0000 0000 0100
    private static long flagEight = 8; // 0000 0000 0000 1000
    private static long flagSixteen = 16; // 0000 0000 0001 0000

    public static final BitFlags INSTANCE = new BitFlags();

    public static final boolean hasFlagSixteen(long bitFlags) {
        return INSTANCE.hasFlag(bitFlags, flagSixteen);
    }

    public final boolean hasFlagOne(long bitFlags) {
        return this.hasFlag(bitFlags, flagOne);
    }

    public final boolean hasFlagTwo(long bitFlags) {
        return this.hasFlag(bitFlags, flagTwo);
    }

    public final boolean hasFlagFour(long bitFlags) {
        return this.hasFlag(bitFlags, flagFour);
    }

    public final boolean hasFlagEight(long bitFlags) {
        return this.hasFlag(bitFlags, flagEight);
    }

    /**
     * A one-bit positive mask makes the AND either 0 or the mask, so > 0 means the bit is set. For
     * example, bitFlags 10 (binary 1010) has flags 2 and 8.
     */
    public final boolean hasFlag(long bitFlags, long checkedFlag) {
        return (bitFlags & checkedFlag) > 0;
    }

    /**
     * Only masks 1, 2, 4 and 8 count here; a value with only 16 set returns false.
     */
    public final boolean hasAnyFlag(long bitFlags) {
        return this.hasFlagEight(bitFlags) || this.hasFlagFour(bitFlags) || this.hasFlagOne(bitFlags) || this.hasFlagTwo(bitFlags);
    }

    private BitFlags() {
    }
}
