/*
 * Hosts the watch's main screen as a three-page ViewPager with a page indicator: navigation,
 * player and volume. The pager opens on the player page. Launch extras built by buildArguments
 * become the player fragment's arguments when that page is created. Later intents select the
 * player page again and pass their PlayerParams to the existing fragment. When the user is logged
 * in, user info is refreshed in the background on creation.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.wear.widget.drawer.PageIndicatorView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.server.UserInfoRepository;
import dalsanex.tingshu.wear.ui.fragment.NavigationFragment;
import dalsanex.tingshu.wear.ui.fragment.PlayerFragment;
import dalsanex.tingshu.wear.ui.fragment.VolumeFragment;
import dalsanex.tingshu.wear.utils.AccountUtils;

import io.reactivex.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private PlayerFragment playerFragment;

    /**
     * Page order is fixed: 0 navigation, 1 player, 2 volume. With a count of 3, the fallback after
     * the switch is never reached.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new NavigationFragment();
                case 1:
                    // The reference is kept so onNewIntent can hand new params to this fragment.
                    playerFragment = new PlayerFragment();
                    // The launch extras reach the player as its arguments.
                    playerFragment.setArguments(getIntent().getExtras());
                    return playerFragment;
                case 2:
                    return new VolumeFragment();
            }
            playerFragment = new PlayerFragment();
            return playerFragment;
        }
    };

    public static Bundle buildArguments(PlayerParams params, boolean fromRecent) {
        Bundle bundle = new Bundle();
        // onNewIntent reads the params back under the "data" key.
        bundle.putSerializable("data", params);
        bundle.putBoolean("isFromRecent", fromRecent);
        return bundle;
    }

    private void selectPage(int page) {
        viewPager.setCurrentItem(page);
        // The indicator is told directly so it matches a page change made in code.
        pageIndicator.onPageSelected(page);
    }

    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);

        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setPager(viewPager);
        selectPage(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_player);
        initViews();

        if (AccountUtils.isLoggedIn()) {
            // The result and any error are ignored; the call runs on io and no disposable is kept.
            UserInfoRepository.INSTANCE.fetchUserInfo().subscribeOn(Schedulers.io()).subscribe(user -> { }, error -> { });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectPage(1);
        Bundle data = intent.getExtras();
        // playerFragment stays null until the pager has created page 1; in that case the new
        // params are dropped.
        if(data != null && playerFragment != null) {
            PlayerParams params = (PlayerParams) data.getSerializable("data");
            playerFragment.applyParams(params);
        }
    }

}
