package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.rendering.layout.c;
import android.support.wearable.complications.rendering.layout.d;

public class TopLeftLayout extends c {
  @Override
  public void a(Rect sizeChange) {
    c(sizeChange);
    // The rect is both source and destination, so it is adjusted in place.
    d.e(sizeChange, sizeChange);
  }
}
