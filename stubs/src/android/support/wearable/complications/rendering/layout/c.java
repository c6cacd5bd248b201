// Stand-in for the complication layout helper base of com.google.android.support:wearable, which
// no registry here serves. It keeps the size and the data; each part's bounds are empty unless a
// subclass places that part.
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

public class c {
  private int width;
  private int height;
  private ComplicationData data;

  /** Sets the width. */
  public void a(int width) {
    this.width = width;
  }

  /** Sets the height. */
  public void b(int height) {
    this.height = height;
  }

  public void a(ComplicationData data) {
    this.data = data;
  }

  /** Sets size and data at once. */
  public void a(int width, int height, ComplicationData data) {
    a(width);
    b(height);
    a(data);
  }

  public ComplicationData a() {
    return data;
  }

  /** The whole area, from the origin. */
  protected void c(Rect outRect) {
    outRect.set(0, 0, width, height);
  }

  /** Icon bounds. */
  public void a(Rect outRect) {
    outRect.setEmpty();
  }

  /** Image bounds. */
  public void b(Rect outRect) {
    outRect.setEmpty();
  }

  /** Ranged value bounds. */
  public void e(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short text bounds. */
  public void f(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short title bounds. */
  public void g(Rect outRect) {
    outRect.setEmpty();
  }

  /** Short text alignment. */
  public Layout.Alignment b() {
    return Layout.Alignment.ALIGN_CENTER;
  }

  /** Short text gravity. */
  public int c() {
    return Gravity.CENTER;
  }

  /** Short title alignment. */
  public Layout.Alignment d() {
    return Layout.Alignment.ALIGN_CENTER;
  }

  /** Short title gravity. */
  public int e() {
    return Gravity.CENTER;
  }
}
