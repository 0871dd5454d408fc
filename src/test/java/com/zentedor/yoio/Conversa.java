/*
 * The start for a person: opens MainActivity in Robolectric (this project's Android host), types
 * each line of the file named by -Dyoio.conversa into the input, taps send, waits up to a few
 * seconds for a reply that comes from background work, and prints each exchange. Not a test:
 * surefire's default run leaves it out; the README runs it with -Dtest=Conversa.
 */
package com.zentedor.yoio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Conversa {

    @Test
    public void conversar() throws Exception {
        Tela tela = new Tela().esperarLista();
        for (String frase : Files.readAllLines(Paths.get(System.getProperty("yoio.conversa")), StandardCharsets.UTF_8)) {
            if (frase.trim().isEmpty()) continue;
            int antes = tela.conversa().length();
            tela.dizer(frase, 5);
            System.out.print(tela.conversa().substring(antes));
            Intent aberta = shadowOf(tela.activity).getNextStartedActivity();
            if (aberta != null) System.out.println("(abriu " + aberta.getAction() + ")");
        }
    }
}
