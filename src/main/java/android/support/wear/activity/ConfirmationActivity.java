/*
 * Shows a confirmation overlay described by the launching intent and closes itself when the
 * overlay's animation ends. onCreate reads the animation type and message extras, translates the
 * type through a static table, and routes finishing through finishActivity, which subclasses can
 * override.
 */
package android.support.wear.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wear.R;
import android.support.wear.widget.ConfirmationOverlay;
import android.util.SparseIntArray;

/** Provides visual feedback about whether an operation finished. */
public class ConfirmationActivity extends Activity {

  /**
   * Keys are the accepted intent values and values are what setType receives, so a new type needs
   * a pair here.
   */
  private static final SparseIntArray animationTypes = new SparseIntArray();
  static {
    animationTypes.append(1, 0);
    animationTypes.append(2, 2);
    animationTypes.append(3, 1);
  }

  protected void finishActivity() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(R.style.ConfirmationActivity);
    final Intent intent = getIntent();

    int animation = intent.getIntExtra("android.support.wear.activity.extra.ANIMATION_TYPE", 1);
    // get alone returns 0 for a missing key, which is also a mapped value, so the key is checked
    // first; for example, 5 throws.
    if (animationTypes.indexOfKey(animation) < 0) {
      throw new IllegalArgumentException("Unknown type of animation: " + animation);
    }
    int confirmationAnimation = animationTypes.get(animation);

    String message = intent.getStringExtra("android.support.wear.activity.extra.MESSAGE");
    new ConfirmationOverlay()
        .setType(confirmationAnimation)
        .setMessage(message)
        .setFinishedAnimationListener(
            new ConfirmationOverlay.OnAnimationFinishedListener() {
              @Override
              public void onAnimationFinished() {
                finishActivity();
              }
            })
        .showOn(this);
  }
}
