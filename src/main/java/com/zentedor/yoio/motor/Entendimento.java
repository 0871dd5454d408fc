/*
 * Builds a one-line reading of a message from three parts: intent from Intencao, sentiment from
 * Sentimento, and a theme word picked here.
 */
package com.zentedor.yoio.motor;

/**
 * Leitura compacta da mensagem: junta intenção, sentimento e tema
 * numa linha só.
 */
public final class Entendimento {

    private Entendimento() {}

    public static String ler(String texto) {
        return "intenção=" + Intencao.classificar(texto)
                + " sentimento=" + Sentimento.ler(texto)
                + " tema=" + tema(texto);
    }

    /** a palavra mais longa (com mais de 3 letras) da mensagem */
    public static String tema(String texto) {
        // The theme is the first longest canonical token with more than three letters. Ties keep
        // the earlier token because the comparison is strict, and with no such token an empty
        // string is returned.
        String melhor = "";
        int score = 0;
        for (String tok : Normalizador.canonico(texto).split(" ")) {
            if (tok.length() > score && tok.length() > 3) {
                score = tok.length();
                melhor = tok;
            }
        }
        return melhor;
    }
}
