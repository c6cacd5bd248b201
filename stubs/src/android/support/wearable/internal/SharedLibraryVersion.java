// Stand-in for the shared library version check of com.google.android.support:wearable, which no
// registry here serves. The rotary calls of the RotaryEncoderHelper stand-in are the platform's
// own from Android O on, so that is where its version 1 begins; below it there is none.
package android.support.wearable.internal;

import android.os.Build;

public class SharedLibraryVersion {
  /** The version of the wearable shared library on this device, 0 when there is none. */
  public static int version() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 0;
  }
}
