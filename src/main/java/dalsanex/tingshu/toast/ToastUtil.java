/*
 * Shows a centered toast whose view is the layout_tips layout, with the message placed in
 * tv_message. The int overload looks up the string first.
 */
package dalsanex.tingshu.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalsanex.tingshu.wear.R;

/**
 * Toast工具类
 *
 */
public class ToastUtil {

    public static void showToast(Context context, int messageId) {
        makeToast(context, context.getString(messageId)).show();
    }

    public static void showToast(Context context, String message) {
        makeToast(context, message).show();
    }

    private static Toast makeToast(Context context, String message) {
        // With attachToRoot true, inflate returns the new RelativeLayout root rather than the
        // layout's own top view, which is why this cast holds.
        RelativeLayout viewGroup = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tips, new RelativeLayout(context.getApplicationContext()), true);
        TextView mMessage = (TextView) viewGroup.findViewById(R.id.tv_message);
        mMessage.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(viewGroup);
        return toast;
    }
}
