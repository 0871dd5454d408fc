/*
 * Tap-to-open widget for the widget_noticias layout. Each update builds a fresh RemoteViews per id
 * and points its widget_root view at MainActivity, with no content of its own.
 */
package com.zentedor.yoio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget minimalista — abre o yoio. Tipo: notícias.
 */
public class YoioWidgetnoticias extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews v = new RemoteViews(ctx.getPackageName(), ctx.getResources().getIdentifier("widget_noticias", "layout", ctx.getPackageName()));
            // FLAG_IMMUTABLE stops receivers from changing the intent. The unchanged intent and
            // request code 0 make this the same PendingIntent the other widgets use.
            PendingIntent p = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            v.setOnClickPendingIntent(ctx.getResources().getIdentifier("widget_root", "id", ctx.getPackageName()), p);
            mgr.updateAppWidget(id, v);
        }
    }
}
