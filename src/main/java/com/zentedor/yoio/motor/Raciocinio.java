/*
 * Builds an if-then sentence from the question and a stored conclusion, or says no fact is stored
 * when the conclusion is null.
 */
package com.zentedor.yoio.motor;

// Dedução simples SE-ENTÃO a partir de um fato guardado.
public final class Raciocinio {

    private Raciocinio() {}

    public static String deduzir(final String pergunta, final String conclusao) {
        if (conclusao == null) {
            return "Não tenho fato guardado pra deduzir de: " + pergunta;
        }
        return "Se " + pergunta + ", então " + conclusao + ".";
    }
}
