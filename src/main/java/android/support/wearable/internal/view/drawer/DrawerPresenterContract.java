package android.support.wearable.internal.view.drawer;

import android.support.wearable.view.drawer.WearableNavigationDrawer;

/** Presenter side of the navigation drawer's MVP contract. */
public interface DrawerPresenterContract {

  /**
   * The user pressed the item at {@code position} and the drawer may be hidden.
   *
   * <p>Tells the drawer to close, either at once or after a delay.
   */
  void selectItem(int position);

  /** Selects the item at {@code position} without hiding the drawer. */
  void selectItemSilently(int position, boolean smoothScroll);

  /** Sets the adapter. */
  void setAdapter(WearableNavigationDrawer.WearableNavigationDrawerAdapter adapter);

  /** Whether the setup the drawer is circular. */
  boolean isCircular();
}
