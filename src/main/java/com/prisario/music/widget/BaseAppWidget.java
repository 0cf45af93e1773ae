package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's home-screen widgets. Each widget draws itself in onUpdate; updateWidgets asks
 * every placed widget of this app to redraw, after a song or play-state change.
 */
public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Sends the standard update broadcast to each of this app's providers that extends this class
     * and has widgets on the home screen.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            ComponentName provider = info.provider;
            if (!provider.getPackageName().equals(context.getPackageName()) || !isAppWidget(provider)) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    private static boolean isAppWidget(ComponentName provider) {
        try {
            return BaseAppWidget.class.isAssignableFrom(Class.forName(provider.getClassName()));
        } catch (ClassNotFoundException e) {
            // a provider declared by this package always loads; nothing to update otherwise
            return false;
        }
    }
}
