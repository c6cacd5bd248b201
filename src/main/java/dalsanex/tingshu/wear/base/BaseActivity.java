package dalsanex.tingshu.wear.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Sets the layout of getLayoutId, then runs initView and initData; the subscriptions handed to
 * addDisposable are disposed with the activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so its views can be found there; initData runs after
        // both.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending answers so they never reach a destroyed screen; a subscription
        // added after this is disposed at once.
        disposables.dispose();
    }
}
