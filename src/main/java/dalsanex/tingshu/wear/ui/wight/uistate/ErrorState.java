/*
 * Builds the view for an error UI state by inflating layout_state_error_view without attaching it
 * to the container. It shows the given icon resource and text, and when a listener was passed to
 * the constructor the icon is made clickable.
 */
package dalsanex.tingshu.wear.ui.wight.uistate;

import ui.state.core.BaseUIState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;

public class ErrorState extends BaseUIState {
    private int icon;
    private String text;
    private View.OnClickListener mOnClickListener;

    public ErrorState(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public ErrorState(int icon, String text, View.OnClickListener listener) {
        this.icon = icon;
        this.text = text;
        this.mOnClickListener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_state_error_view, container, false);
        ImageView iconIv = view.findViewById(R.id.iv_error_icon);
        TextView errorTv = view.findViewById(R.id.tv_error_text);

        iconIv.setImageResource(this.icon);
        errorTv.setText(this.text);

        // Only the icon gets the listener, not the text. With the two-argument constructor nothing
        // here is made clickable.
        if (mOnClickListener != null) {
            iconIv.setOnClickListener(mOnClickListener);
        }

        return view;
    }
}
