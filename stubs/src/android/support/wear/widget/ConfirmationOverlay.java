// Stand-in for ConfirmationOverlay of com.android.support:wear, which no registry here serves. It
// shows the message over the activity on a colour that tells the type apart (0 success, 1 failure,
// 2 open on phone), takes it away after a second and then tells the listener.
package android.support.wear.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmationOverlay {
  /**
   * This stub has no setDuration, unlike the library.
   */
  private static final long DURATION_MS = 1000L;
  private static final int[] TYPE_COLORS = {0xFF2E7D32, 0xFFC62828, 0xFF1565C0};

  private int type;
  private String message;
  private OnAnimationFinishedListener listener;

  /** Sets the type. */
  public ConfirmationOverlay setType(int type) {
    this.type = type;
    return this;
  }

  /** Sets the message. */
  public ConfirmationOverlay setMessage(String message) {
    this.message = message;
    return this;
  }

  /** Sets the listener told when the overlay is gone. */
  public ConfirmationOverlay setFinishedAnimationListener(OnAnimationFinishedListener listener) {
    this.listener = listener;
    return this;
  }

  /** Shows the overlay on the activity. */
  public void showOn(Activity activity) {
    final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
    final TextView view = new TextView(activity);
    view.setText(message);
    view.setTextColor(Color.WHITE);
    view.setGravity(Gravity.CENTER);
    // This stub shows a coloured panel, unlike the library, which shows an animated icon for the
    // type.
    view.setBackgroundColor(TYPE_COLORS[type]);
    root.addView(view, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        root.removeView(view);
        if (listener != null) {
          listener.onAnimationFinished();
        }
      }
    }, DURATION_MS);
  }

  /** Told when the overlay is gone. */
  public interface OnAnimationFinishedListener {
    void onAnimationFinished();
  }
}
