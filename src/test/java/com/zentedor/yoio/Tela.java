package com.zentedor.yoio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A tela de conversa aberta no Robolectric, usada como uma pessoa usaria: digita e toca em enviar. */
final class Tela {
    final ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controle.get();

    /** Espera a carga da lista de palavras, que roda antes de tudo na fila de fundo. */
    Tela esperarLista() throws Exception {
        activity.fundo.submit(() -> { }).get(60, TimeUnit.SECONDS);
        return this;
    }

    String conversa() {
        return ((TextView) activity.findViewById(R.id.conversa)).getText().toString();
    }

    /** Envia a frase e devolve a resposta do yoio, esperando até {@code segundos} pela de fundo; "" sem resposta. */
    String dizer(String frase, int segundos) throws InterruptedException {
        int antes = conversa().length();
        ((EditText) activity.findViewById(R.id.entrada)).setText(frase);
        activity.findViewById(R.id.enviar).performClick();
        long fim = System.currentTimeMillis() + segundos * 1000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!conversa().substring(antes).contains("yoio: ") && System.currentTimeMillis() < fim) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String novo = conversa().substring(antes);
        int i = novo.indexOf("yoio: ");
        return i < 0 ? "" : novo.substring(i + 6).trim();
    }
}
