/*
 * Passes a click to onSafeClick only when more than 1500 ms have passed since the last accepted
 * click; other clicks are dropped.
 */
package dalsanex.tingshu.wear.utils;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * This field is static, so the 1500 ms window is shared by every instance: an accepted click
     * on one view blocks clicks on all others.
     */
    private static long lastClickTime = 0;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000 + 500) {

            lastClickTime = currentTime;

            onSafeClick(v);
        }
    }
}
