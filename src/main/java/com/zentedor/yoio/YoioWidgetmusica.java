/*
 * Widget provider for the widget_musica layout. onUpdate only links a tap on widget_root to
 * opening MainActivity, and repeats this for every id the system supplies.
 */
package com.zentedor.yoio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget minimalista — abre o yoio. Tipo: música.
 */
public class YoioWidgetmusica extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews v = new RemoteViews(ctx.getPackageName(), ctx.getResources().getIdentifier("widget_musica", "layout", ctx.getPackageName()));
            PendingIntent p = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            // The widget_root id is looked up by name. The widget_musica layout must contain a
            // view with that id, or this widget gets no working tap target.
            v.setOnClickPendingIntent(ctx.getResources().getIdentifier("widget_root", "id", ctx.getPackageName()), p);
            mgr.updateAppWidget(id, v);
        }
    }
}
