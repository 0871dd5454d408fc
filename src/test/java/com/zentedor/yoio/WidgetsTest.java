package com.zentedor.yoio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Cada widget mostra o seu layout e um toque no widget_root abre a conversa. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void toqueEmCadaWidgetAbreAConversa() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        Object[][] casos = {
            {YoioWidget.class, R.layout.widget_yoio}, {YoioWidgethistorico.class, R.layout.widget_historico},
            {YoioWidgetmusica.class, R.layout.widget_musica}, {YoioWidgetnoticias.class, R.layout.widget_noticias},
        };
        for (Object[] caso : casos) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) caso[0], (Integer) caso[1]);
            widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
            Intent aberta = shadowOf(app).getNextStartedActivity();
            assertEquals(caso[0].toString(), MainActivity.class.getName(), aberta.getComponent().getClassName());
        }
    }
}
