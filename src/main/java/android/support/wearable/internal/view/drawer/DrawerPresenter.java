/*
 * Keeps the navigation drawer's selection and item count in step with an adapter and drives a
 * DrawerView to match. The constructor registers with the view and setAdapter registers with the
 * adapter, and both then call refresh. Refresh rebuilds the view's items when the count changes
 * and redraws every icon, the title and the selected circle. Selecting moves the highlight from
 * the old index to the new one and tells the adapter.
 */
package android.support.wearable.internal.view.drawer;

import android.graphics.drawable.Drawable;
import android.support.wearable.view.drawer.WearableNavigationDrawer;

/** Drawer MVP presenter. */
public class DrawerPresenter implements DrawerPresenterContract {
  private final DrawerView ui;
  private WearableNavigationDrawer.WearableNavigationDrawerAdapter adapter;
  private final boolean autoDismiss;
  /**
   * itemCount mirrors what the view last built, so refresh rebuilds the items only when the
   * adapter's count differs.
   */
  private int itemCount = 0;
  private int selectedIndex = 0;

  public DrawerPresenter(DrawerView ui, boolean autoDismiss) {
    if (ui == null) {
      throw new IllegalArgumentException("Received null ui.");
    }
    this.autoDismiss = autoDismiss;
    this.ui = ui;
    this.ui.setPresenter(DrawerPresenter.this);
    // With no adapter yet this returns at once, so nothing is drawn until setAdapter is called.
    refresh();
  }

  @Override
  public void selectItem(int index) {
    ui.hideItemCircle(selectedIndex);
    ui.showItemCircle(index);

    selectedIndex = index;

    // With autoDismiss the drawer hides at once; otherwise the view schedules hiding after 500 ms.
    if (autoDismiss) {
      ui.hideDrawer();
    } else {
      ui.hideDelayed(500L);
    }
    WearableNavigationDrawer.WearableNavigationDrawerAdapter currentAdapter = adapter;
    if (currentAdapter != null) {
      ui.showTitle(currentAdapter.getItemText(index), true /* toast */);
      currentAdapter.onItemSelected(index);
    }
  }

  /**
   * Moves the highlight like selectItem but leaves the drawer open and never toasts the title.
   */
  @Override
  public void selectItemSilently(int index, boolean smoothScroll) {
    ui.hideItemCircle(selectedIndex);
    ui.showItemCircle(index);

    selectedIndex = index;

    WearableNavigationDrawer.WearableNavigationDrawerAdapter currentAdapter = adapter;
    if (currentAdapter != null) {
      ui.showTitle(currentAdapter.getItemText(index), false /* toast */);
      currentAdapter.onItemSelected(index);
    }
  }

  @Override
  public void setAdapter(WearableNavigationDrawer.WearableNavigationDrawerAdapter adapter) {
    if (adapter == null) {
      throw new IllegalArgumentException("Received null adapter.");
    }
    this.adapter = adapter;
    this.adapter.setPresenter(DrawerPresenter.this);
    refresh();
  }

  @Override
  public boolean isCircular() {
    return false;
  }

  public void refresh() {
    WearableNavigationDrawer.WearableNavigationDrawerAdapter currentAdapter = adapter;
    if (currentAdapter == null) {
      return;
    }
    int newItemCount = currentAdapter.getCount();
    if (itemCount != newItemCount) {
      itemCount = newItemCount;
      // Clamps the selection when the list shrinks; for example, selected 5 with a new count of 3
      // becomes 2.
      selectedIndex = Math.min(selectedIndex, itemCount - 1);
      ui.setItemCount(itemCount);
    }
    for (int i = 0; i < itemCount; i++) {
      Drawable drawable = currentAdapter.getItemDrawable(i);
      ui.setItemContent(i, drawable, currentAdapter.getItemText(i));
    }
    // Runs on every refresh, even when the count is unchanged, so the title and highlight follow
    // the adapter.
    ui.showTitle(currentAdapter.getItemText(selectedIndex), false /* toast */);
    ui.showItemCircle(selectedIndex);
  }

  /** Implemented by DrawerViewImpl; the ui calls made by DrawerPresenter. */
  public interface DrawerView {
    void hideDrawer();

    void setItemCount(int count);

    void setItemContent(int index, Drawable icon, String contentDescription);

    void hideDelayed(long delay);

    void setPresenter(DrawerPresenterContract drawerPresenter);

    void showTitle(String title, boolean shouldToast);

    void showItemCircle(int index);

    void hideItemCircle(int index);
  }
}
