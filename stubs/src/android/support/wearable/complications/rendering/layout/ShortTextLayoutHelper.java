// Stand-in for the short-text layout helper of com.google.android.support:wearable, which no
// registry here serves. An icon goes above the text, a title below it.
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;

public class ShortTextLayoutHelper extends LayoutHelper {
  @Override
  public void getIconBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    if (data.getIcon() == null) {
      outRect.setEmpty();
      return;
    }
    // Never checks isWideRectangle, so a wide area still gets the icon above the text, whereas the
    // library's helper places it at the left.
    getBounds(outRect);
    if (data.getShortText() != null) {
      LayoutUtils.getTopHalf(outRect, outRect);
    }
    LayoutUtils.getCentralSquare(outRect, outRect);
  }

  @Override
  public void getShortTextBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    if (data.getShortText() == null) {
      outRect.setEmpty();
      return;
    }
    getBounds(outRect);
    if (data.getIcon() != null) {
      LayoutUtils.getBottomHalf(outRect, outRect);
    } else if (data.getShortTitle() != null) {
      LayoutUtils.getTopHalf(outRect, outRect);
    }
  }

  @Override
  public void getShortTitleBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    if (data.getShortTitle() == null || data.getShortText() == null || data.getIcon() != null) {
      outRect.setEmpty();
      return;
    }
    getBounds(outRect);
    LayoutUtils.getBottomHalf(outRect, outRect);
  }
}
