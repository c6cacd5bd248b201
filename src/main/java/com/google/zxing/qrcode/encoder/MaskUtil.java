/*
 * Scores a QR module grid against four mask penalty rules and supplies the formula that decides
 * which modules a mask pattern flips. Every rule reads the grid's backing byte array directly.
 * Rules 3 and 4 treat the value 1 as dark, and rule 3 needs 0 for its light pattern modules. Rules
 * 1 and 2 compare modules only for equality. The rules share no state, so a caller can sum their
 * results in any order to compare candidate masks.
 */
package com.google.zxing.qrcode.encoder;

final class MaskUtil {

    /**
     * Used twice by rule 4, so each whole step of |2*dark - total| * 10 / total adds 10 points.
     */
    private static final int BALANCE_WEIGHT = 10;

    /**
     * Points per 2x2 block of equal modules in rule 2.
     */
    private static final int BLOCK_WEIGHT = 3;

    /**
     * Points per finder-like run found by rule 3, counted separately for each direction.
     */
    private static final int FINDER_WEIGHT = 40;

    private static final int WHITE = 0;

    private static final int BLACK = 1;

    /**
     * A run of n equal modules (n >= 5) scores 3 + (n - 5), so a run of 7 scores 5; rows and
     * columns are scored independently and added.
     */
    static int applyMaskPenaltyRule1(ByteMatrix dataGrid) {
        return (applyMaskPenaltyRule1Internal(dataGrid, true)
                + applyMaskPenaltyRule1Internal(dataGrid, false));
    }

    /**
     * When row is true each line is array[line][...], otherwise a column; width here is the number
     * of lines scanned and height the length of each line.
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix grid, boolean row) {
        int penaltySum = 0;
        int width = row ? grid.getHeight() : grid.getWidth();
        int height = row ? grid.getWidth() : grid.getHeight();
        byte[][] grid2dArray = grid.getArray();

        int i;
        for (int line = 0; line < width; ++line) {
            // Starting at -1 makes the first module open a new run unless that module is itself
            // -1.
            byte data = -1;
            int lengthSum = 0;
            for (i = 0; i < height; ++i) {
                byte c = row ? grid2dArray[line][i] : grid2dArray[i][line];
                if (c == data) {
                    lengthSum++;
                } else {
                    // A run is scored only when it is broken, before the counter resets to the new
                    // value.
                    if (lengthSum >= 5) {
                        penaltySum = penaltySum + 3 + (lengthSum - 5);
                    }
                    data = c;
                    lengthSum = 1;
                }
            }
            // The run that reaches the end of the line is never broken inside the loop, so it is
            // scored here.
            if (lengthSum >= 5) {
                penaltySum = penaltySum + 3 + (lengthSum - 5);
            }
        }
        return penaltySum;
    }

    /**
     * Returns true where the pattern's expression is zero; e.g. mask 0 at i=1, j=2 gives 3 & 1 =
     * 1, so false, while mask 5 at i=2, j=3 gives temp 6, 0 + 0 = 0, so true; any mask outside
     * 0..7 throws.
     */
    static boolean getDataMaskBit(int mask, int i, int j) {
        int ret;
        switch (mask) {
            case 0:
                ret = (j + i) & 0x1;
                break;
            case 1:
                ret = j & 0x1;
                break;
            case 2:
                ret = i % 3;
                break;
            case 3:
                ret = (j + i) % 3;
                break;
            case 4:
                ret = ((j / 2) + (i / 3)) & 0x1;
                break;
            case 5:
                int temp = j * i;
                ret = (temp % 3) + (temp & 0x1);
                break;
            case 6:
                temp = j * i;
                ret = ((temp % 3) + (temp & 0x1)) & 0x1;
                break;
            case 7:
                temp = j * i;
                ret = (((j + i) & 0x1) + (temp % 3)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + mask);
        }
        return ret == 0;
    }

    /**
     * Bounds are clamped to the array, so a window partly off the edge checks only its inside part
     * and one fully outside counts as light.
     */
    private static boolean isWhiteHorizontal(byte[] bits, int start, int end) {
        start = Math.max(start, 0);
        end = Math.min(end, bits.length);
        for (int i = start; i < end; i++) {
            if (bits[i] == BLACK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same clamped check as isWhiteHorizontal, but down column col across rows start to end - 1.
     */
    private static boolean isWhiteVertical(byte[][] bits, int col, int start, int end) {
        start = Math.max(start, 0);
        end = Math.min(end, bits.length);
        for (int i = start; i < end; i++) {
            if (bits[i][col] == BLACK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overlapping blocks all count: a solid 3x3 area holds four 2x2 blocks and scores 12.
     */
    static int applyMaskPenaltyRule2(ByteMatrix grid) {
        byte[][] array = grid.getArray();
        int width = grid.getWidth();
        int height = grid.getHeight();
        int penalty = 0;

        for (int y = 0; y < height - 1; y++) {
            byte[] thisLine = array[y];
            for (int x = 0; x < width - 1; x++) {
                byte corner = thisLine[x];
                if (corner == thisLine[x + 1] && corner == array[y + 1][x] && corner == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return penalty * BLOCK_WEIGHT;
    }

    /**
     * At each module, looks right and down for dark-light-dark-dark-dark-light-dark with four
     * light modules before or after it; because the windows are clamped, a pattern touching the
     * grid edge satisfies the check on that side.
     */
    static int applyMaskPenaltyRule3(ByteMatrix grid) {
        byte[][] array = grid.getArray();
        int patterns = 0;
        int width = grid.getWidth();
        int height = grid.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] thisLine = array[y];

                // The x + 6 < width test keeps the seven reads in bounds and is evaluated first.
                if (x + 6 < width
                        && thisLine[x] == BLACK && thisLine[x + 1] == WHITE && thisLine[x + 2] == BLACK
                        && thisLine[x + 3] == BLACK && thisLine[x + 4] == BLACK
                        && thisLine[x + 5] == WHITE && thisLine[x + 6] == BLACK
                        && (isWhiteHorizontal(thisLine, x - 4, x)
                        || isWhiteHorizontal(thisLine, x + 7, x + 11))) {
                    patterns++;
                }
                if (y + 6 < height
                        && array[y][x] == BLACK && array[y + 1][x] == WHITE && array[y + 2][x] == BLACK
                        && array[y + 3][x] == BLACK && array[y + 4][x] == BLACK && array[y + 5][x] == WHITE
                        && array[y + 6][x] == BLACK
                        && (isWhiteVertical(array, x, y - 4, y)
                        || isWhiteVertical(array, x, y + 7, y + 11))) {
                    patterns++;
                }
            }
        }
        return patterns * FINDER_WEIGHT;
    }

    static int applyMaskPenaltyRule4(ByteMatrix grid) {
        int blackCells = 0;
        byte[][] array = grid.getArray();
        int width = grid.getWidth();
        int height = grid.getHeight();
        for (int y = 0; y < height; y++) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width; x++) {
                int value = arrayY[x];
                if (value == BLACK) {
                    blackCells += 1;
                }
            }
        }
        int total = grid.getHeight() * grid.getWidth();
        // Twice the distance of the dark count from half the grid; e.g. 441 modules with 250 dark
        // gives |500 - 441| = 59.
        int balance = Math.abs((blackCells << 1) - total);
        // Continuing the example, 59 * 10 / 441 floors to 1, times 10 is 10; any balance below
        // total / 10 scores 0, and a grid with no modules divides by zero and throws
        // ArithmeticException.
        return (balance * BALANCE_WEIGHT / total) * BALANCE_WEIGHT;
    }
}
