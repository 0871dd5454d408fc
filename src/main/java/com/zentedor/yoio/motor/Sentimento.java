/*
 * ler picks one tone from keywords in the message, and responder turns that tone into a canned
 * reply. NEUTRO produces no reply. The two are independent, so a caller reads the tone first and
 * then passes it to responder.
 */
package com.zentedor.yoio.motor;

/**
 * Leitor de tom: adapta a resposta pro humor do usuario.
 * - LER retorna o tom detectado.
 * - RESPONDER entrega a frase de acolhimento/parabens quando ha tom claro.
 */
public final class Sentimento {

    private Sentimento() {}

    public enum Tom { TRISTE, CANSADO, ANSIOSO, FELIZ, IRRITADO, NEUTRO }

    /** Guarda negação: tom negado não deve disparar. */
    public static Tom ler(String t) {
        // Checks run in a fixed order and the first hit wins, so a message that is both sad and
        // tired reads as TRISTE.
        String c = Normalizador.canonico(t);
        // Only the single words go through the negation check; phrases like "estou mal", "exausto"
        // or "nervoso" count even when negated.
        if ((c.contains("triste") && !Negacao.negada(t, "triste")) || c.contains("estou mal")) return Tom.TRISTE;
        if ((c.contains("cansado") && !Negacao.negada(t, "cansado")) || c.contains("exausto")) return Tom.CANSADO;
        if ((c.contains("ansioso") && !Negacao.negada(t, "ansioso")) || c.contains("nervoso")) return Tom.ANSIOSO;
        if (c.contains("amei") || c.contains("adorei") || (c.contains("feliz") && !Negacao.negada(t, "feliz"))) return Tom.FELIZ;
        // IRRITADO has no negation guard at all.
        if (c.contains("odiei") || c.contains("nao gostei") || c.contains("aff")) return Tom.IRRITADO;
        return Tom.NEUTRO;
    }

    /**
     * A null tone throws NullPointerException at the switch, and NEUTRO returns null, so callers
     * must handle a missing reply.
     */
    public static String responder(Tom tom) {
        switch (tom) {
            case TRISTE:   return "quer me contar o que pegou? fico aqui.";
            case CANSADO:  return "descansa um pouco. eu guardo o assunto pra depois.";
            case ANSIOSO:  return "respira comigo: inspira, segura, solta devagar. quer falar do que é?";
            case FELIZ:    return "sabia que você ia gostar.";
            case IRRITADO: return "justo. o que pegou mais: o assunto ou o jeito?";
            default:       return null; // neutro não intervém
        }
    }
}
