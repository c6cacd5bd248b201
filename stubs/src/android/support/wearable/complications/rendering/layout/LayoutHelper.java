// Stand-in for the complication layout helper base of com.google.android.support:wearable, which
// no registry here serves. It keeps the size and the data; each part's bounds are empty unless a
// subclass places that part.
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

public class LayoutHelper {
  private int width;
  private int height;
  private ComplicationData data;

  /** Sets the width. */
  public void setWidth(int width) {
    this.width = width;
  }

  /** Sets the height. */
  public void setHeight(int height) {
    this.height = height;
  }

  public void setComplicationData(ComplicationData data) {
    this.data = data;
  }

  /** Sets size and data at once. */
  public void update(int width, int height, ComplicationData data) {
    setWidth(width);
    setHeight(height);
    setComplicationData(data);
  }

  public ComplicationData getComplicationData() {
    return data;
  }

  /** The whole area, from the origin. */
  protected void getBounds(Rect outRect) {
    outRect.set(0, 0, width, height);
  }

  /** Icon bounds. */
  public void getIconBounds(Rect outRect) {
    outRect.setEmpty();
  }

  /** Image bounds. */
  public void getSmallImageBounds(Rect outRect) {
    outRect.setEmpty();
  }

  /** Ranged value bounds. */
  public void getRangedValueBounds(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short text bounds. */
  public void getShortTextBounds(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short title bounds. */
  public void getShortTitleBounds(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short text alignment. */
  public Layout.Alignment getShortTextAlignment() {
    return Layout.Alignment.ALIGN_CENTER;
  }

  /** Short text gravity. */
  public int getShortTextGravity() {
    return Gravity.CENTER;
  }

  /** Short title alignment. */
  public Layout.Alignment getShortTitleAlignment() {
    return Layout.Alignment.ALIGN_CENTER;
  }

  /** Short title gravity. */
  public int getShortTitleGravity() {
    return Gravity.CENTER;
  }
}
