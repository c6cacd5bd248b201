/*
 * Puts the icon in the largest centered square of the complication bounds, writing into outRect;
 * other pieces keep LayoutHelper's results.
 */
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.rendering.layout.LayoutHelper;
import android.support.wearable.complications.rendering.layout.LayoutUtils;

public class TopLeftLayout extends LayoutHelper {
  @Override
  public void getIconBounds(Rect outRect) {
    getBounds(outRect);
    LayoutUtils.getCentralSquare(outRect, outRect);
  }
}
