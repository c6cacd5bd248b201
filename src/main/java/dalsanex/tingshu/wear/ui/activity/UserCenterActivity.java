/*
 * Shows the user center screen: a header with the account's name and avatar, and a list of
 * navigation entries that open other screens. When the type request is subscribed, the list first
 * shows five fixed entries plus any cached types. Each result then replaces the list with the
 * fixed entries plus the fetched types. The `loading` flag, set at subscription and cleared on
 * error or completion, makes both the header and the list ignore taps. The header is rebuilt in
 * every `onResume`, so it shows the account state each time the screen comes back.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.BaseActivity;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.model.ClassifyParentInfo.TypeItem;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.NavigationAdapter;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;
import dalsanex.tingshu.wear.db.ClassifyTypeCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity  {

    /**
     * Read by both the header and the list click handlers; while true, every tap is dropped.
     */
    private boolean loading;
    private View loadingView;

    private NavigationAdapter adapter;

    /**
     * Reads the account from `AccountUtils` on each call. A logged-in user gets the
     * accent-coloured name and a circle-cropped avatar loaded by Glide, with the same default head
     * for placeholder and error. Otherwise the screen shows white prompt text and the other
     * default head. The click listener is attached again on each call, replacing the previous one.
     */
    private void updateUserInfo() {
        final ImageView iconView = (ImageView) findViewById(R.id.iv_user_icon);
        TextView nameView = (TextView) findViewById(R.id.tv_user_name);
        if (AccountUtils.isLoggedIn()) {
            UserInfo user = AccountUtils.getUser();
            nameView.setText(user.getUserName());
            nameView.setTextColor(getResources().getColor(R.color.color_f39c11));
            Glide.with(this).load(user.getUserCover()).apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.icon_default_head2).error(R.drawable.icon_default_head2))
                    .into(iconView);
        } else {
            nameView.setTextColor(getResources().getColor(R.color.white));
            nameView.setText(getString(R.string.user_unlogin_text));
            // default avatar
            iconView.setImageResource(R.drawable.icon_default_head);
        }

        findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loading) {
                    return;
                }

                // The header opens the QR login screen whether or not a user is already logged in.
                ActivityLauncher.startActivity(UserCenterActivity.this, QRLoginActivity.class);
            }
        });
    }

    /**
     * Creates the adapter that `loadTypeItems` writes into, so this must run before that request
     * is subscribed.
     */
    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wear_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NavigationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new PositionConsumer<TypeItem>() {
            @Override
            public void onItemClick(int position, TypeItem item) {
                if(loading) {
                    return;
                }

                // The negative ids are the fixed entries from `buildDefaultItems`. Entry -4 opens
                // the recommend list with id -1 rather than its own id. Any other id is a fetched
                // type and opens the book list or the album list depending on `isBookType`.
                if (item.id == -4L) {
                    ActivityLauncher.startActivity(UserCenterActivity.this,
                            RecommListActivity.createArguments(-1L, getString(R.string.user_recomm_text)),
                            RecommListActivity.class);
                } else if (item.id == -1L) {
                    ActivityLauncher.startActivity(UserCenterActivity.this, CollectListActivity.class);
                } else if (item.id == -2L) {
                    ActivityLauncher.startActivity(UserCenterActivity.this, ListenRecordListActivity.class);
                } else if (item.id == -5L) {
                    ActivityLauncher.startActivity(UserCenterActivity.this, UserBuyActivity.class);
                } else if (item.id == -3L) {
                    ActivityLauncher.startActivity(UserCenterActivity.this, AppAboutActivity.class);
                } else if (item.isBookType()) {
                    ActivityLauncher.startActivity(UserCenterActivity.this,
                            RecommListActivity.createArguments(item.id, item.name), RecommListActivity.class);
                } else {
                    ActivityLauncher.startActivity(UserCenterActivity.this,
                            AblumnsRecommListActivity.createBundle(item.id, item.name), AblumnsRecommListActivity.class);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_user_center;
    }

    @Override
    public void initView() {
        loadingView = findViewById(R.id.loading);
        setupRecycler();
    }

    @Override
    protected void initData() {
        super.initData();
        loadTypeItems();
    }

    public void loadTypeItems() {
        // The value is passed unchanged to `fetchTypeList`.
        int RECOMM_LIST_TYPE = 273;
        // The fetch runs on the io scheduler. RxJava runs a `doOnSubscribe` callback on the
        // scheduler of the nearest `subscribeOn` below it, so the adapter and view changes at
        // subscription happen on the main thread, as do the results.
        DisposableObserver<List<TypeItem>> observer = ServerApi.fetchTypeList(RECOMM_LIST_TYPE)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        loading = true;
                        List<TypeItem> items = buildDefaultItems();
                        List<TypeItem> cachedList = ClassifyTypeCache.getTypeList();
                        // With an empty cache the list holds only the five fixed entries until the
                        // request emits.
                        if (!cachedList.isEmpty()) {
                            items.addAll(cachedList);
                        }
                        adapter.setItems(items);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<TypeItem>>() {
                    @Override
                    public void onNext(List<TypeItem> typeItems) {
                        // Builds a new list from the fixed entries each time instead of appending
                        // to the shown list, so cached rows are replaced, not duplicated: 5 fixed
                        // plus 12 fetched gives 17 rows.
                        List<TypeItem> items = buildDefaultItems();
                        items.addAll(typeItems);
                        adapter.setItems(items);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the cached list stays on screen; only the flag and the
                        // spinner are reset.
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }
                });
        addDisposable(observer);
    }

    /**
     * Returns a new list on each call so callers can append to it. The order is -4, -2, -1, -5,
     * -3, and each id has a matching branch in the click handler.
     */
    public List<TypeItem> buildDefaultItems() {
        List<TypeItem> types = new ArrayList<>();
        types.add(new TypeItem(-4L, R.drawable.icon_recommend2_more, getString(R.string.user_recomm_text)));
        types.add(new TypeItem(-2L, R.drawable.icon_play_more, getString(R.string.user_recent_text)));
        types.add(new TypeItem(-1L, R.drawable.icon_collect_more, getString(R.string.user_collect_text)));
        types.add(new TypeItem(-5L, R.drawable.icon_purchasedt_more, getString(R.string.user_buy_text)));
        types.add(new TypeItem(-3L, R.drawable.icon_personal_more, getString(R.string.app_about_us)));
        return types;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
    }

}
