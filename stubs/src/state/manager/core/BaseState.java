// Stand-in for the state-view library (state.manager.core), which no registry serves.
package state.manager.core;

import lib.uistate.core.UIState;

/**
 * The state type that list screens hand to the state manager.
 */
public abstract class BaseState extends UIState {
}
