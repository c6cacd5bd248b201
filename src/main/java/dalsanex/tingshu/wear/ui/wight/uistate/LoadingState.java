/*
 * Supplies the loading view for the UI state by inflating layout_state_loading_view into the
 * container without attaching it.
 */
package dalsanex.tingshu.wear.ui.wight.uistate;

import ui.state.core.BaseUIState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalsanex.tingshu.wear.R;

public class LoadingState extends BaseUIState {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_state_loading_view, container, false);
    }
}
