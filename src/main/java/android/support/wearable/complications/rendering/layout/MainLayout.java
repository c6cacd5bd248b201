package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.layout.c;
import android.support.wearable.complications.rendering.layout.d;
import android.support.wearable.complications.rendering.layout.g;
import android.text.Layout;

/** Fits all pieces around the center of the complication. */
public class MainLayout extends c {
  /**
   * 1/sqrt(2) is about 0.707, the side of the square inscribed in a unit circle. Multiplied by 0.7
   * this gives about 0.495.
   */
  private static final float inverseSqrt2 = (float) (1f / Math.sqrt(2));

  private final g textHelper = new g();
  private final Rect bounds = new Rect();
  private final Rect textBounds = new Rect();

  @Override
  public void a(int index) {
    super.a(index);
    updateLayout();
  }

  @Override
  public void a(ComplicationData data) {
    super.a(data);
    updateLayout();
  }

  @Override
  public void b(int newGravity) {
    super.b(newGravity);
    updateLayout();
  }

  /**
   * Every setter that changes data, index or gravity calls this so the cached text bounds stay
   * current. Without data nothing is computed.
   */
  private void updateLayout() {
    if (a() == null) {
      return;
    }
    e(bounds);
    // Shrinks the bounds to fit inside the drawn circle. For 100x100 bounds this gives roughly
    // 49x49.
    d.a(bounds, bounds, inverseSqrt2 * 0.7f /* Scale inside drawn circle.*/);
    textHelper.a(bounds.width(), bounds.height(), a());
  }

  @Override
  public void e(Rect sizeChange) {
    c(sizeChange);

    if (a().f() == null || !d.a(sizeChange)) {
      d.e(sizeChange, sizeChange);
    } else {
      d.a(sizeChange, sizeChange);
    }

    // The final 5% shrink is applied on both branches.
    d.a(sizeChange, sizeChange, 0.95f);
  }

  @Override
  public void f(Rect sizeChange) {
    ComplicationData data = a();
    if (data.f() == null) {
      sizeChange.setEmpty();
      return;
    }
    c(sizeChange);

    if (!d.a(sizeChange)) {
      // Add offset of bounds as sizeChange stores relative offsets.
      textHelper.f(sizeChange);
      // The text helper returns offsets relative to bounds, so bounds' origin is added here.
      sizeChange.offset(bounds.left, bounds.top);
    } else if (data.e() != null && data.i() == null) {
      d.b(sizeChange, sizeChange);
      d.c(sizeChange, sizeChange);
    } else {
      d.b(sizeChange, sizeChange);
    }
  }

  @Override
  public void g(Rect sizeChange) {
    ComplicationData data = a();
    // Needs both e() and f() and no icon, as the text fills the right part beside an icon; else
    // the rect is emptied.
    if (data.e() == null || data.f() == null || data.i() != null) {
      sizeChange.setEmpty();
      return;
    }
    c(sizeChange);
    if (!d.a(sizeChange)) {
      // Add offset of bounds as sizeChange stores relative offsets.
      textHelper.g(sizeChange);
      sizeChange.offset(bounds.left, bounds.top);
    } else {
      d.b(sizeChange, sizeChange);
      d.d(sizeChange, sizeChange);
    }
  }

  @Override
  public void a(Rect sizeChange) {
    ComplicationData data = a();
    if (data.i() == null) {
      sizeChange.setEmpty();
      return;
    }
    c(sizeChange);

    if (data.f() == null || d.a(sizeChange)) {
      // Scales relative to the precomputed bounds, not to sizeChange.
      d.a(sizeChange, bounds, 0.7f);
    } else {
      // Add offset of bounds as sizeChange stores relative offsets.
      textHelper.a(sizeChange);
      sizeChange.offset(bounds.left, bounds.top);
    }
  }

  @Override
  public Layout.Alignment b() {
    c(textBounds);
    if (d.a(textBounds)) {
      return Layout.Alignment.ALIGN_NORMAL;
    } else {
      return textHelper.b();
    }
  }

  @Override
  public Layout.Alignment d() {
    return b();
  }

  @Override
  public int c() {
    ComplicationData data = a();

    c(textBounds);
    if (d.a(textBounds)) {
      // 16 or 80 are returned as gravity values, depending on whether e() is present.
      return (data.e() == null) ? 16 : 80;
    }

    return textHelper.c();
  }

  @Override
  public int e() {
    return 48;
  }
}
