// Stand-in for ComplicationData of com.google.android.support:wearable, which no registry here
// serves: only the three parts that the complication layouts ask for.
package android.support.wearable.complications;

import android.graphics.drawable.Icon;

public class ComplicationData {
  private final CharSequence shortTitle;
  private final CharSequence shortText;
  private final Icon icon;

  /**
   * The library class has no public constructor.
   */
  public ComplicationData(CharSequence shortTitle, CharSequence shortText, Icon icon) {
    this.shortTitle = shortTitle;
    this.shortText = shortText;
    this.icon = icon;
  }

  /** The short title, or null. */
  public CharSequence getShortTitle() {
    return shortTitle;
  }

  /** The short text, or null. */
  public CharSequence getShortText() {
    return shortText;
  }

  /** The icon, or null. */
  public Icon getIcon() {
    return icon;
  }
}
