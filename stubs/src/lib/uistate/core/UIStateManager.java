// Stand-in for the state-view library (lib.uistate.core), which no registry serves.
package lib.uistate.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one named state view over the content view, or the content alone.
 */
public class UIStateManager {
    private final Map<String, UIState> states;
    private FrameLayout frame;
    private View content;

    private UIStateManager(Map<String, UIState> states) {
        this.states = states;
    }

    /**
     * Puts the content into a frame, in the content's place in its parent, so that a state view can
     * cover it.
     */
    public void attach(View content) {
        this.content = content;
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeViewAt(index);
        frame = new FrameLayout(content.getContext());
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
    }

    public void showState(String name) {
        clearState();
        View view = states.get(name).getView(frame);
        content.setVisibility(View.INVISIBLE);
        frame.addView(view);
    }

    public void clearState() {
        frame.removeViews(1, frame.getChildCount() - 1);
        content.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        clearState();
    }

    public static class Builder {
        private final Map<String, UIState> states = new HashMap<>();

        public Builder addState(String name, UIState state) {
            states.put(name, state);
            return this;
        }

        public UIStateManager build() {
            return new UIStateManager(states);
        }
    }
}
