package android.support.wearable.complications.rendering.layout;

import android.graphics.Rect;
import android.support.wearable.complications.rendering.layout.c;
import android.support.wearable.complications.rendering.layout.d;

public class BottomLeftLayout extends c {

  @Override
  public void b(Rect sizeChange) {
    c(sizeChange);
    // The rect is both source and destination, so it is adjusted in place.
    d.e(sizeChange, sizeChange);
  }
}
