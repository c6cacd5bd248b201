// Stand-in for CircledImageView of com.google.android.support:wearable, which no registry here
// serves: an ImageView with a filled circle behind its image that can be hidden.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean circleHidden;

  public CircledImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    circlePaint.setColor(0xFF607D8B);
  }

  public void setCircleHidden(boolean circleHidden) {
    if (this.circleHidden != circleHidden) {
      this.circleHidden = circleHidden;
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (!circleHidden) {
      canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
          circlePaint);
    }
    super.onDraw(canvas);
  }
}
