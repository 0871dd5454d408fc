/*
 * Works like the main widget but inflates the widget_historico layout. For each id passed to
 * onUpdate it wires a tap on the widget_root view to open MainActivity, and it keeps no data of
 * its own.
 */
package com.zentedor.yoio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget minimalista — abre o yoio. Tipo: histórico.
 */
public class YoioWidgethistorico extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews v = new RemoteViews(ctx.getPackageName(), ctx.getResources().getIdentifier("widget_historico", "layout", ctx.getPackageName()));
            // The four widget providers all use request code 0 and an intent for MainActivity with
            // nothing else set. So this PendingIntent matches theirs, and a tap on any widget
            // opens the same screen.
            PendingIntent p = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            v.setOnClickPendingIntent(ctx.getResources().getIdentifier("widget_root", "id", ctx.getPackageName()), p);
            mgr.updateAppWidget(id, v);
        }
    }
}
