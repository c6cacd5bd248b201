// Stand-in for the layout geometry utils of com.google.android.support:wearable, which no registry
// here serves. Each method writes its result to the first rect and reads the second.
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;

public class LayoutUtils {
  /** Whether the rect is at least twice as wide as it is high. */
  public static boolean isWideRectangle(Rect rect) {
    return rect.width() >= rect.height() * 2;
  }

  /** The rect scaled by the factor around its center. */
  public static void scaledAroundCenter(Rect outRect, Rect inRect, float scale) {
    float halfWidth = inRect.width() * scale / 2;
    float halfHeight = inRect.height() * scale / 2;
    float centerX = inRect.exactCenterX();
    float centerY = inRect.exactCenterY();
    outRect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight),
        (int) (centerX + halfWidth), (int) (centerY + halfHeight));
  }

  /** The largest square centered in the rect. */
  public static void getCentralSquare(Rect outRect, Rect inRect) {
    int side = Math.min(inRect.width(), inRect.height());
    int left = inRect.centerX() - side / 2;
    int top = inRect.centerY() - side / 2;
    outRect.set(left, top, left + side, top + side);
  }

  /** The square at the left end of the rect. */
  public static void getLeftPart(Rect outRect, Rect inRect) {
    outRect.set(inRect.left, inRect.top, inRect.left + inRect.height(), inRect.bottom);
  }

  /** What is right of the left square. */
  public static void getRightPart(Rect outRect, Rect inRect) {
    outRect.set(inRect.left + inRect.height(), inRect.top, inRect.right, inRect.bottom);
  }

  /** The top half. */
  public static void getTopHalf(Rect outRect, Rect inRect) {
    outRect.set(inRect.left, inRect.top, inRect.right, inRect.centerY());
  }

  /** The bottom half. */
  public static void getBottomHalf(Rect outRect, Rect inRect) {
    outRect.set(inRect.left, inRect.centerY(), inRect.right, inRect.bottom);
  }
}
