package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.layout.LayoutHelper;
import android.support.wearable.complications.rendering.layout.LayoutUtils;
import android.support.wearable.complications.rendering.layout.ShortTextLayoutHelper;
import android.text.Layout;
import android.view.Gravity;

/** Fits all pieces around the center of the complication. */
public class MainLayout extends LayoutHelper {
  /**
   * 1/sqrt(2) is about 0.707, the side of the square inscribed in a unit circle. Multiplied by 0.7
   * this gives about 0.495.
   */
  private static final float inverseSqrt2 = (float) (1f / Math.sqrt(2));

  private final ShortTextLayoutHelper textHelper = new ShortTextLayoutHelper();
  private final Rect bounds = new Rect();
  private final Rect textBounds = new Rect();

  @Override
  public void setWidth(int width) {
    super.setWidth(width);
    updateLayout();
  }

  @Override
  public void setComplicationData(ComplicationData data) {
    super.setComplicationData(data);
    updateLayout();
  }

  @Override
  public void setHeight(int height) {
    super.setHeight(height);
    updateLayout();
  }

  /**
   * Every setter that changes data, width or height calls this so the cached text bounds stay
   * current. Without data nothing is computed.
   */
  private void updateLayout() {
    if (getComplicationData() == null) {
      return;
    }
    getRangedValueBounds(bounds);
    // Shrinks the bounds to fit inside the drawn circle. For 100x100 bounds this gives roughly
    // 49x49.
    LayoutUtils.scaledAroundCenter(
        bounds, bounds, inverseSqrt2 * 0.7f /* Scale inside drawn circle.*/);
    textHelper.update(bounds.width(), bounds.height(), getComplicationData());
  }

  @Override
  public void getRangedValueBounds(Rect outRect) {
    getBounds(outRect);

    if (getComplicationData().getShortText() == null || !LayoutUtils.isWideRectangle(outRect)) {
      LayoutUtils.getCentralSquare(outRect, outRect);
    } else {
      LayoutUtils.getLeftPart(outRect, outRect);
    }

    // The final 5% shrink is applied on both branches.
    LayoutUtils.scaledAroundCenter(outRect, outRect, 0.95f);
  }

  @Override
  public void getShortTextBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    if (data.getShortText() == null) {
      outRect.setEmpty();
      return;
    }
    getBounds(outRect);

    if (!LayoutUtils.isWideRectangle(outRect)) {
      // Add offset of bounds as outRect stores relative offsets.
      textHelper.getShortTextBounds(outRect);
      // The text helper returns offsets relative to bounds, so bounds' origin is added here.
      outRect.offset(bounds.left, bounds.top);
    } else if (data.getShortTitle() != null && data.getIcon() == null) {
      LayoutUtils.getRightPart(outRect, outRect);
      LayoutUtils.getTopHalf(outRect, outRect);
    } else {
      LayoutUtils.getRightPart(outRect, outRect);
    }
  }

  @Override
  public void getShortTitleBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    // Needs both a short title and a short text and no icon, as the text fills the right part
    // beside an icon; else the rect is emptied.
    if (data.getShortTitle() == null || data.getShortText() == null || data.getIcon() != null) {
      outRect.setEmpty();
      return;
    }
    getBounds(outRect);
    if (!LayoutUtils.isWideRectangle(outRect)) {
      // Add offset of bounds as outRect stores relative offsets.
      textHelper.getShortTitleBounds(outRect);
      outRect.offset(bounds.left, bounds.top);
    } else {
      LayoutUtils.getRightPart(outRect, outRect);
      LayoutUtils.getBottomHalf(outRect, outRect);
    }
  }

  @Override
  public void getIconBounds(Rect outRect) {
    ComplicationData data = getComplicationData();
    if (data.getIcon() == null) {
      outRect.setEmpty();
      return;
    }
    getBounds(outRect);

    if (data.getShortText() == null || LayoutUtils.isWideRectangle(outRect)) {
      // Scales relative to the precomputed bounds, not to outRect.
      LayoutUtils.scaledAroundCenter(outRect, bounds, 0.7f);
    } else {
      // Add offset of bounds as outRect stores relative offsets.
      textHelper.getIconBounds(outRect);
      outRect.offset(bounds.left, bounds.top);
    }
  }

  @Override
  public Layout.Alignment getShortTextAlignment() {
    getBounds(textBounds);
    if (LayoutUtils.isWideRectangle(textBounds)) {
      return Layout.Alignment.ALIGN_NORMAL;
    } else {
      return textHelper.getShortTextAlignment();
    }
  }

  @Override
  public Layout.Alignment getShortTitleAlignment() {
    return getShortTextAlignment();
  }

  @Override
  public int getShortTextGravity() {
    ComplicationData data = getComplicationData();

    getBounds(textBounds);
    if (LayoutUtils.isWideRectangle(textBounds)) {
      // Centered vertically without a short title, at the bottom with one.
      return (data.getShortTitle() == null) ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
    }

    return textHelper.getShortTextGravity();
  }

  @Override
  public int getShortTitleGravity() {
    return Gravity.TOP;
  }
}
