/*
 * Renders the navigation drawer for DrawerPresenter from fixed single-page layouts that hold one
 * to seven icon circles. setItemCount inflates the layout for that count, wires each circle to
 * forward clicks to the presenter, and installs the peek view. The other methods then update those
 * circles and the title by index, and delayed hiding runs through a main-looper handler.
 */
package android.support.wearable.internal.view.drawer;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.R;
import android.support.wearable.internal.view.drawer.DrawerPresenter.DrawerView;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.drawer.WearableNavigationDrawer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** Actual implementation of a DrawerView, implements the interface required by DrawerPresenter. */
public class DrawerViewImpl implements DrawerView {

  /**
   * Entry i is the view id of the i-th circle in every layout, so this list must cover the largest
   * count in layoutIds.
   */
  private static final int[] iconIds = {
    R.id.wearable_support_nav_drawer_icon_0,
    R.id.wearable_support_nav_drawer_icon_1,
    R.id.wearable_support_nav_drawer_icon_2,
    R.id.wearable_support_nav_drawer_icon_3,
    R.id.wearable_support_nav_drawer_icon_4,
    R.id.wearable_support_nav_drawer_icon_5,
    R.id.wearable_support_nav_drawer_icon_6
  };

  /**
   * Indexed by item count; 0 marks a count without a layout, so a count of 0 or of 8 or more
   * clears the drawer content.
   */
  private static final int[] layoutIds = {
    0,
    R.layout.single_page_nav_drawer_1_item,
    R.layout.single_page_nav_drawer_2_item,
    R.layout.single_page_nav_drawer_3_item,
    R.layout.single_page_nav_drawer_4_item,
    R.layout.single_page_nav_drawer_5_item,
    R.layout.single_page_nav_drawer_6_item,
    R.layout.single_page_nav_drawer_7_item
  };

  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Closes the drawer fully, unlike hideDrawer, which only returns it to peeking.
   */
  private final Runnable hideRunnable =
      new Runnable() {
        @Override
        public void run() {
          drawer.closeDrawer();
        }
      };

  private final WearableNavigationDrawer drawer;
  private TextView titleView;
  private CircledImageView[] circles;
  private DrawerPresenterContract presenter;

  /** Creates a ViewImpl for the given {@code navigationDrawer}. */
  public DrawerViewImpl(WearableNavigationDrawer navigationDrawer) {
    if (navigationDrawer == null) {
      throw new IllegalArgumentException("Received null navigationDrawer.");
    }
    this.drawer = navigationDrawer;
  }

  @Override
  public void hideDrawer() {
    drawer.peekDrawer();
  }

  @Override
  public void setItemCount(int itemCount) {
    if (itemCount < 0
        || itemCount >= layoutIds.length
        || layoutIds[itemCount] == 0 /*unsupported*/) {
      drawer.setDrawerContent(null);
      return;
    }
    int layoutId = layoutIds[itemCount];
    LayoutInflater inflater = LayoutInflater.from(this.drawer.getContext());
    View rootView = inflater.inflate(layoutId, this.drawer, false);
    View peekView =
        inflater.inflate(R.layout.single_page_nav_drawer_peek_view, this.drawer, false);

    // If the inflated layout has no such view, this stays null and showTitle falls back to a
    // toast.
    titleView = (TextView) rootView.findViewById(R.id.wearable_support_nav_drawer_text);
    circles = new CircledImageView[itemCount];

    for (int i = 0; i < itemCount; i++) {
      circles[i] = (CircledImageView) rootView.findViewById(iconIds[i]);
      // Each listener keeps the presenter set at this moment, so setPresenter must come before
      // setItemCount, as DrawerPresenter's constructor does.
      circles[i].setOnClickListener(new ClickListener(i, presenter));
      // Every circle starts hidden, and the presenter then shows the selected one.
      circles[i].setCircleHidden(true);
    }
    this.drawer.setDrawerContent(rootView);
    this.drawer.setPeekContent(peekView);
  }

  @Override
  public void setItemContent(int position, Drawable icon, String title) {
    // This and the circle methods below need a prior setItemCount with a supported count, and a
    // position below that count.
    circles[position].setImageDrawable(icon);
    circles[position].setContentDescription(title);
  }

  @Override
  public void hideDelayed(long delay) {
    // Removing the pending close first restarts the delay; two calls 300 ms apart with 500 ms
    // close the drawer once, 500 ms after the second.
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, delay);
  }

  @Override
  public void setPresenter(DrawerPresenterContract drawerPresenter) {
    this.presenter = drawerPresenter;
  }

  @Override
  public void showTitle(String title, boolean shouldToast) {
    // A present title view is updated silently; a toast appears only when there is no title view
    // and the caller asks for one.
    if (titleView != null) {
      titleView.setText(title);
    } else if (shouldToast) {
      Toast toast = Toast.makeText(drawer.getContext(), title, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  @Override
  public void showItemCircle(int position) {
    circles[position].setCircleHidden(false);
  }

  @Override
  public void hideItemCircle(int position) {
    circles[position].setCircleHidden(true);
  }

  /**
   * Static and holding its own index and presenter, so it keeps no reference to the view
   * implementation.
   */
  private static class ClickListener implements View.OnClickListener {
    private final int index;
    private final DrawerPresenterContract drawerPresenter;

    private ClickListener(int index, DrawerPresenterContract drawerPresenter) {
      this.index = index;
      this.drawerPresenter = drawerPresenter;
    }

    @Override
    public void onClick(View v) {
      drawerPresenter.selectItem(index);
    }
  }
}
