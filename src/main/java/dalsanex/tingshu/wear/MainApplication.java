package dalsanex.tingshu.wear;

import android.app.Application;

/**
 * The application: holds the instance that the rest of the app reaches through getInstance().
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
