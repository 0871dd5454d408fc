/*
 * Returns a ready-made one-line comparison for a subject. The canonical form is checked for a few
 * keywords in a fixed order. Any other subject gets a generic box comparison built from the raw
 * input.
 */
package com.zentedor.yoio.motor;

/** Gerador heurístico de analogias curtas (explicações por comparação). */
public final class Analogia {

    private Analogia() {}

    /** Devolve uma comparação do tipo "X é tipo Y: ...". */
    public static String comparar(String assunto) {
        // Keywords are tested in order, so a subject containing both internet and memoria gets the
        // internet line. The fallback echoes the subject exactly as given.
        String k = Normalizador.canonico(assunto);
        if (k.contains("internet")) return "Internet é tipo uma cidade de estradas: cada site é uma casa.";
        if (k.contains("memoria")) return "Memória é tipo uma mochila: cabe muita coisa, mas tem limite.";
        if (k.contains("motor")) return "Motor é tipo o coração do yoio: bate por regras.";
        return assunto + " é tipo uma caixa: por fora simples, por dentro cheio de peças.";
    }
}
