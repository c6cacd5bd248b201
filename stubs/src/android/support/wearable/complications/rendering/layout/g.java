// Stand-in for the short-text layout helper of com.google.android.support:wearable, which no
// registry here serves. An icon goes above the text, a title below it.
package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;

public class g extends c {
  @Override
  public void a(Rect outRect) {
    ComplicationData data = a();
    if (data.i() == null) {
      outRect.setEmpty();
      return;
    }
    c(outRect);
    if (data.f() != null) {
      d.c(outRect, outRect);
    }
    d.e(outRect, outRect);
  }

  @Override
  public void f(Rect outRect) {
    ComplicationData data = a();
    if (data.f() == null) {
      outRect.setEmpty();
      return;
    }
    c(outRect);
    if (data.i() != null) {
      d.d(outRect, outRect);
    } else if (data.e() != null) {
      d.c(outRect, outRect);
    }
  }

  @Override
  public void g(Rect outRect) {
    ComplicationData data = a();
    if (data.e() == null || data.f() == null || data.i() != null) {
      outRect.setEmpty();
      return;
    }
    c(outRect);
    d.d(outRect, outRect);
  }
}
