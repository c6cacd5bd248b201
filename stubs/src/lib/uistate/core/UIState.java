// Stand-in for the state-view library (lib.uistate.core), which no registry serves.
package lib.uistate.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view shown over the content, such as loading, empty or error; created once, on first show.
 */
public abstract class UIState {
    private View view;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    View getView(ViewGroup container) {
        if (view == null) {
            view = onCreateView(LayoutInflater.from(container.getContext()), container);
        }
        return view;
    }
}
