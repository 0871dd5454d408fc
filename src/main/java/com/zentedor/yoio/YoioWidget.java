/*
 * Home-screen widget provider that makes every placed instance of the widget_yoio layout open
 * MainActivity on tap. onUpdate rebuilds the same RemoteViews for each id the system passes and
 * holds no state between calls, so every instance looks identical.
 */
package com.zentedor.yoio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget minimalista — atalho limpo: toque abre o yoio pra conversar.
 */
public class YoioWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            // The layout and the clickable view are looked up by name through getIdentifier, not
            // through R. Renaming widget_yoio or the widget_root id means editing these strings.
            RemoteViews v = new RemoteViews(ctx.getPackageName(), ctx.getResources().getIdentifier("widget_yoio", "layout", ctx.getPackageName()));
            Intent i = new Intent(ctx, MainActivity.class);
            // The request code is 0 and the intent is the same for every id, so all instances
            // share one PendingIntent. Recent Android versions require FLAG_IMMUTABLE or
            // FLAG_MUTABLE on it.
            PendingIntent p = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);
            v.setOnClickPendingIntent(ctx.getResources().getIdentifier("widget_root", "id", ctx.getPackageName()), p);
            mgr.updateAppWidget(id, v);
        }
    }
}
