package android.support.wearable.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.wearable.internal.SharedLibraryVersion;
import android.view.MotionEvent;

import com.google.android.wearable.input.RotaryEncoderHelper;

/** Provides access to rotary input data from WearOS devices. */
@TargetApi(Build.VERSION_CODES.M)
public class RotaryHelper {

  /**
   * Returns the scaling factor that can be multiplied by the axis value for this to be equivalent
   * to a swipe of the corresponding distance on the touchscreen.
   *
   * @param context The {@link Context} that will be using rotary input.
   * @return the factor. If the current device does not support rotary input, returns 64.
   */
  @Deprecated
  public static float getScrollFactor(Context context) {
    // Rotary data is read only when the reported API level is at least 1; otherwise fixed
    // fallbacks are used.
    if (isSupported()) {
      return RotaryEncoderHelper.getScaledScrollFactor(context);
    }
    // This is the fallback factor when rotary input is not supported, as documented above.
    return 64f;
  }

  /**
   * @return true if the current version of API supports rotary input, false otherwise
   */
  private static boolean isSupported() {
    return SharedLibraryVersion.version() >= 1;
  }

  /**
   * Returns true if the motion event is from a rotary input device.
   *
   * @param event the {@link MotionEvent} to check
   * @return true if the motion event was from a rotary input device
   */
  public static boolean isRotaryEvent(MotionEvent event) {
    // Returns false on devices without rotary support, without querying the encoder helper.
    return isSupported() && RotaryEncoderHelper.isFromRotaryEncoder(event);
  }

  /**
   * If this was a rotary motion event, returns the change in rotation since the last reported
   * motion event. Rotating clockwise is represented with a positive value, counterclockwise is a
   * negative value.
   *
   * @param events the {@link MotionEvent}(s) to check
   * @return the total rotation represented by the event(s) or 0 if this is not a rotary motion
   *     event
   */
  public static float getRotaryAxisValue(MotionEvent events) {
    // Returns 0 on unsupported devices, so callers can apply the value without checking support
    // first.
    return isSupported() ? RotaryEncoderHelper.getRotaryAxisValue(events) : 0f;
  }
}
