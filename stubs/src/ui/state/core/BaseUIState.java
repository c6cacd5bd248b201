// Stand-in for the state-view library (ui.state.core), which no registry serves.
package ui.state.core;

import state.manager.core.BaseState;

/**
 * Base of the app's state views; they build their view in onCreateView.
 */
public abstract class BaseUIState extends BaseState {
}
