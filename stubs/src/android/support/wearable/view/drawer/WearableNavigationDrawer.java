// Stand-in for WearableNavigationDrawer of com.google.android.support:wearable, which no registry
// here serves. It holds the drawer content and the peek view: closed, only the peek view shows; a
// tap on it opens the drawer.
package android.support.wearable.view.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.internal.view.drawer.DrawerPresenter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WearableNavigationDrawer extends FrameLayout {
  private View drawerContent;
  private View peekContent;

  public WearableNavigationDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Replaces the drawer content; null leaves none. */
  public void setDrawerContent(View content) {
    if (drawerContent != null) {
      removeView(drawerContent);
    }
    drawerContent = content;
    if (content != null) {
      addView(content);
    }
    peekDrawer();
  }

  /** Replaces the view shown while the drawer is closed. */
  public void setPeekContent(View peek) {
    if (peekContent != null) {
      removeView(peekContent);
    }
    peekContent = peek;
    if (peek != null) {
      addView(peek);
      peek.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          show(true);
        }
      });
    }
    peekDrawer();
  }

  /** Closes the drawer, which leaves its peek view showing. */
  public void closeDrawer() {
    peekDrawer();
  }

  /** Shows only the peek view. */
  public void peekDrawer() {
    show(false);
  }

  private void show(boolean open) {
    if (drawerContent != null) {
      drawerContent.setVisibility(open ? VISIBLE : GONE);
    }
    if (peekContent != null) {
      peekContent.setVisibility(open ? GONE : VISIBLE);
    }
  }

  /** The items of the drawer. */
  public abstract static class WearableNavigationDrawerAdapter {
    private DrawerPresenter presenter;

    /** The number of items. */
    public abstract int getCount();

    /** The title of the item. */
    public abstract String getItemText(int position);

    /** The icon of the item. */
    public abstract Drawable getItemDrawable(int position);

    /** Called when the item is selected. */
    public abstract void onItemSelected(int position);

    /** Sets the presenter that shows these items. */
    public void setPresenter(DrawerPresenter presenter) {
      this.presenter = presenter;
    }
  }
}
