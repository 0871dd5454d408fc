/*
 * Named entities of a sentence by surface form. The rule itself lives in Leitura.entidades; this
 * class is the name the dialogue state, the Q&A and the extraction call it by.
 */
package com.zentedor.yoio.motor;

import java.util.List;

/**
 * Entidades nomeadas ("quem foi Sophie Charlotte" -> [Sophie Charlotte]).
 */
public final class Entidade {

    private Entidade() {}

    public static List<String> extrair(String frase) {
        return Leitura.entidades(frase);
    }

    /** A primeira entidade da frase, ou null quando não há nenhuma. */
    public static String principal(String frase) {
        List<String> todas = extrair(frase);
        return todas.isEmpty() ? null : todas.get(0);
    }
}
