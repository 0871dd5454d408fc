/*
 * Reports whether a word is negated by a marker that appears a few tokens before it, comparing
 * canonical tokens of the text.
 */
package com.zentedor.yoio.motor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// detecta se uma palavra vem negada ("não gosto de blues") numa janela curta antes dela
public final class Negacao {

    private static final Set<String> MARCADORES =
            new HashSet<>(Arrays.asList("nao", "nunca", "nem", "jamais", "sem"));

    // true se `palavra` aparece na frase e há uma negativa a até 3 tokens antes (sem passar por "mas")
    public static boolean negada(String texto, String palavra) {
        // The text and the word both go through canonicalization, so accents and case do not
        // matter. Single-letter words are dropped from tokens and can never be found.
        List<String> tokens = Normalizador.tokens(texto);
        String alvo = Normalizador.canonico(palavra);
        for (int i = 0; i < tokens.size(); i++) {
            if (!tokens.get(i).equals(alvo)) continue;
            // Every occurrence of the word is checked. For "nao gosto de blues", "blues" is token
            // 3, so tokens 2 down to 0 are scanned and "nao" is found; a "mas" met first stops it.
            for (int j = i - 1; j >= Math.max(0, i - 3); j--) {
                if (tokens.get(j).equals("mas")) break;
                if (MARCADORES.contains(tokens.get(j))) return true;
            }
        }
        return false;
    }

    // true se qualquer uma das palavras aparece negada no texto
    public static boolean algumaNegada(String texto, String... palavras) {
        for (String p : palavras) {
            if (negada(texto, p)) return true;
        }
        return false;
    }

    private Negacao() {}
}
