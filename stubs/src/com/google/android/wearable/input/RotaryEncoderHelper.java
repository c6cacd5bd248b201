// Stand-in for RotaryEncoderHelper of com.google.android.wearable:wearable, which no registry here
// serves: it reads rotary input through the platform's own API (Android O and later).
package com.google.android.wearable.input;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RotaryEncoderHelper {
  /** Pixels of scrolling that one unit of rotation stands for. */
  public static float getScaledScrollFactor(Context context) {
    return ViewConfiguration.get(context).getScaledVerticalScrollFactor();
  }

  public static boolean isFromRotaryEncoder(MotionEvent event) {
    return event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER);
  }

  /** The rotation that the event reports. */
  public static float getRotaryAxisValue(MotionEvent event) {
    return event.getAxisValue(MotionEvent.AXIS_SCROLL);
  }
}
