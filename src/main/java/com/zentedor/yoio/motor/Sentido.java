/*
 * Resolves three ambiguous words by looking for one clue word in the context, returning a readable
 * sense string, or null for any other word.
 */
package com.zentedor.yoio.motor;

/** Polissemia rapida (desempate de sentido da palavra pelo contexto). */
public final class Sentido {

    private Sentido() {}

    /** Sentido da palavra pelo contexto, ou null se a palavra nao e ambigua. */
    public static String sentido(String palavra, String contexto) {
        // A null context is treated as empty, so an ambiguous word falls back to its second sense.
        String c = Normalizador.canonico(contexto == null ? "" : contexto);
        String p = Normalizador.canonico(palavra);
        // Each word has one clue; when the clue is absent the other sense is returned, so these
        // three words never yield null.
        if (p.equals("banco")) return c.contains("dinheiro") ? "banco = instituição financeira" : "banco = assento comprido";
        if (p.equals("manga")) return c.contains("fruta") ? "manga = fruta" : "manga = parte da roupa no braço";
        if (p.equals("capital")) return c.contains("cidade") ? "capital = cidade principal" : "capital = dinheiro guardado";
        return null;
    }
}
