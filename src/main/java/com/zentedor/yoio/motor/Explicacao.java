/*
 * Formats an explanation as a first-sentence summary followed by the full passage. When the
 * passage is null or empty, it returns an offer to search instead.
 */
package com.zentedor.yoio.motor;

/**
 * Explica em duas camadas: SIMPLES (a primeira frase da passagem)
 * e DETALHE (a passagem inteira).
 */
public final class Explicacao {

    /** camada simples (1ª frase) + detalhe (passagem inteira) */
    public static String explicar(String termo, String passagem) {
        if (passagem == null || passagem.length() == 0) {
            return termo + ": ainda não sei explicar isso, mas posso pesquisar.";
        }
        // Cuts at the first period and puts one back. "Texto um. Texto dois." gives "Texto um.".
        String frase = passagem.split("\\.")[0] + ".";
        return "Simples: " + frase + "\nDetalhe: " + passagem;
    }

    private Explicacao() {}
}
