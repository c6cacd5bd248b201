package com.google.zxing.qrcode.encoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskPenaltyTest {

  /**
   * An 11 x 2 grid: the top row is 1 0 1 1 1 0 1 0 0 0 0, the bottom row is all light.
   */
  @Test
  public void penaltyRulesScoreSmallGrid() {
    // 1 is dark and 0 is light.
    int[] top = {1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0};
    // Width 11 and height 2; set and the penalty rules take (x, y).
    ByteMatrix grid = new ByteMatrix(11, 2);
    for (int x = 0; x < 11; x++) {
      grid.set(x, 0, top[x]);
      // The bottom row is set light explicitly, so the expected scores do not rest on the matrix's
      // initial contents.
      grid.set(x, 1, 0);
    }
    // Rule 1: only the light bottom row has a run of five or more: 11 modules, 3 + 6.
    assertEquals(9, MaskUtil.applyMaskPenaltyRule1(grid));
    // Rule 2: light 2x2 blocks at x = 7, 8, 9, 3 points each.
    assertEquals(9, MaskUtil.applyMaskPenaltyRule2(grid));
    // Rule 3: the 1:1:3:1:1 pattern at the start of the top row, light off the grid's edge.
    assertEquals(40, MaskUtil.applyMaskPenaltyRule3(grid));
    // Rule 4: 5 dark of 22, |10 - 22| * 10 / 22 = 5 steps of 10.
    assertEquals(50, MaskUtil.applyMaskPenaltyRule4(grid));
  }
}
