/*
 * Reuses the error layout for an empty state but sets only its text. The icon shows whatever the
 * layout itself defines, and no click listener is attached.
 */
package dalsanex.tingshu.wear.ui.wight.uistate;

import ui.state.core.BaseUIState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;

public class TextEmptyState extends BaseUIState {
    private String text;

    public TextEmptyState(String text) {
        this.text = text;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_state_error_view, container, false);
        TextView errorTv = view.findViewById(R.id.tv_error_text);
        errorTv.setText(text);
        return view;
    }
}
