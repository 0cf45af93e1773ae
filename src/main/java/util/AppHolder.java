package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the running Application, set once by the Application's onCreate, and tracks the activity
 * that was created or resumed last.
 */
public final class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    private Application application;
    private Activity topActivity;

    private AppHolder() {
    }

    /**
     * Called from Application.onCreate before any other code needs the application.
     */
    public static void init(Application application) {
        INSTANCE.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                INSTANCE.topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity is not kept alive through this reference.
                if (INSTANCE.topActivity == activity) {
                    INSTANCE.topActivity = null;
                }
            }
        });
    }

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * The activity created or resumed last, or null when none is alive.
     */
    public Activity getTopActivity() {
        return topActivity;
    }
}
