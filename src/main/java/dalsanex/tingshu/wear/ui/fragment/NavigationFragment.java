/*
 * Shows the navigation list fragment: the same five fixed entries as the user center, followed by
 * the fetched types, plus a search button. When the view is created the fragment registers on
 * EventBus and starts `loadTypes`; `onDestroyView` unregisters it and disposes the request. While
 * the request runs, `loading` makes `onItemClick` ignore taps. A login event, or coming back after
 * `onStop` while the activity is still alive, only redraws the current rows; it does not fetch the
 * types again.
 */
package dalsanex.tingshu.wear.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.event.IndexHolder;
import dalsanex.tingshu.wear.model.ClassifyParentInfo.TypeItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.activity.AblumnsRecommListActivity;
import dalsanex.tingshu.wear.ui.activity.AppAboutActivity;
import dalsanex.tingshu.wear.ui.activity.CollectListActivity;
import dalsanex.tingshu.wear.ui.activity.ListenRecordListActivity;
import dalsanex.tingshu.wear.ui.activity.RecommListActivity;
import dalsanex.tingshu.wear.ui.activity.SearchActivity;
import dalsanex.tingshu.wear.ui.activity.UserBuyActivity;
import dalsanex.tingshu.wear.ui.adapter.NavigationAdapter;
import dalsanex.tingshu.wear.utils.ActivityLauncher;
import dalsanex.tingshu.wear.db.ClassifyTypeCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationFragment extends Fragment  implements PositionConsumer<TypeItem> {

    private Context context;
    private NavigationAdapter adapter;
    private boolean loading;
    private View loadingView;

    /**
     * Goes through the application instance, which does not need the fragment to be attached to an
     * activity, unlike `Fragment.getString`.
     */
    private String getStringRes(int resId) {
        return MainApplication.getInstance().getString(resId);
    }

    /**
     * Must finish before `loadTypes`, because the subscription callback writes to `adapter` and
     * `loadingView`. `onCreateView` runs before `onViewCreated`, which keeps that order.
     */
    private void initViews(View root) {
        loadingView = root.findViewById(R.id.loading);
        root.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startActivity(getActivity(), SearchActivity.class);
            }
        });

        RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.wear_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NavigationAdapter();
        recyclerView.setAdapter(adapter);
        // The fragment itself handles clicks through `onItemClick`.
        adapter.setItemClickListener(this);
    }

    /**
     * Set in `onStop` and consumed once by the next `onResume`, which then redraws the list.
     */
    boolean needRefresh = false;

    /**
     * The type request, disposed with the view.
     */
    private DisposableObserver<List<TypeItem>> observer;

    /**
     * Each call replaces `observer`, so only the latest request is disposed in `onDestroyView`.
     * The value 273 is passed through to `fetchTypeList` as in the user center.
     */
    public void loadTypes() {
        int RECOMM_LIST_TYPE = 273;
        // Kept so that onDestroyView disposes it, as UserCenterActivity disposes its requests.
        observer = ServerApi.fetchTypeList(RECOMM_LIST_TYPE)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // This runs on the main thread because of the `subscribeOn(mainThread)`
                        // below it, so touching the adapter and views here is allowed.
                        loading = true;
                        List<TypeItem> items = buildDefaultItems();
                        List<TypeItem> cachedList = ClassifyTypeCache.getTypeList();
                        // With an empty cache only the five fixed entries are shown until the
                        // first emission.
                        if(!cachedList.isEmpty()) {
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
                        // Clearing the flag on the first emission lets taps through as soon as
                        // fetched rows are shown. The spinner stays visible until `onComplete` or
                        // `onError`.
                        loading = false;
                        // Rebuilt from new fixed entries so cached rows are replaced, not added
                        // to: 5 fixed plus 8 fetched gives 13 rows.
                        List<TypeItem> items = buildDefaultItems();
                        items.addAll(typeItems);
                        adapter.setItems(items);
                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onItemClick(int position, TypeItem item) {
        if(loading) {
            return;
        }

        // Uses the same id mapping as `UserCenterActivity`: entry -4 opens the recommend list with
        // id -1. Other ids open the book or album list by `isBookType`. `context` comes from
        // `onCreateView`.
        if (item.id == -4L) {
            ActivityLauncher.startActivity(context,
                    RecommListActivity.createArguments(-1L, getStringRes(R.string.user_recomm_text)),
                    RecommListActivity.class);
        } else if (item.id == -1L) {
            ActivityLauncher.startActivity(context, CollectListActivity.class);
        } else if (item.id == -2L) {
            ActivityLauncher.startActivity(context, ListenRecordListActivity.class);
        } else if (item.id == -5L) {
            ActivityLauncher.startActivity(context, UserBuyActivity.class);
        } else if (item.id == -3L) {
            ActivityLauncher.startActivity(context, AppAboutActivity.class);
        } else if (item.isBookType()) {
            ActivityLauncher.startActivity(context,
                    RecommListActivity.createArguments(item.id, item.name), RecommListActivity.class);
        } else {
            ActivityLauncher.startActivity(context,
                    AblumnsRecommListActivity.createBundle(item.id, item.name), AblumnsRecommListActivity.class);
        }
    }

    /**
     * Returns a new list on each call, ordered -4, -2, -1, -5, -3, so `loadTypes` can append to
     * it.
     */
    public List<TypeItem> buildDefaultItems() {
        List<TypeItem> types = new ArrayList<>();
        types.add(new TypeItem(-4L, R.drawable.icon_recommend2_more, getStringRes(R.string.user_recomm_text)));
        types.add(new TypeItem(-2L, R.drawable.icon_play_more, getStringRes(R.string.user_recent_text)));
        types.add(new TypeItem(-1L, R.drawable.icon_collect_more, getStringRes(R.string.user_collect_text)));
        types.add(new TypeItem(-5L, R.drawable.icon_purchasedt_more, getStringRes(R.string.user_buy_text)));
        types.add(new TypeItem(-3L, R.drawable.icon_personal_more, getStringRes(R.string.app_about_us)));
        return types;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Captured here for the layout manager and for every screen launch in `onItemClick`.
        context = getContext();
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in `onViewCreated`. Each view creation registers again, and
        // EventBus rejects a second registration, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
        if (observer != null) {
            // Stops callbacks from writing to the adapter and views of a destroyed view.
            observer.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needRefresh) {
            needRefresh = false;
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        // Only a stop while the activity stays alive, such as another screen opened on top, marks
        // the list for a redraw.
        if (activity != null && !activity.isFinishing()) {
            needRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(IndexHolder holder) {
        // Redraws the existing rows only; the type list is not fetched again for this event.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the request starts, and undone in `onDestroyView`.
        EventBus.getDefault().register(this);
        loadTypes();
    }

}
