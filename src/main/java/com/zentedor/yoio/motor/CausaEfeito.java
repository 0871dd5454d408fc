/*
 * Finds a cause or an effect clause. It checks the canonical text for "porque", then "entao",
 * splits the original text on the first marker found, and returns the part after it with a label.
 * It returns null when no marker is present.
 */
package com.zentedor.yoio.motor;

/** Analisador heurístico de causa → efeito.
 *
 * Entrada:  "Choveu porque tinha nuvens" ou "Tinha nuvens então choveu"
 * Saída:    "Causa: tinha nuvens" ou "Efeito: choveu"
 */
public final class CausaEfeito {

    private CausaEfeito() {}

    /** Detecta um padrão causa → efeito no texto. Retorna a descrição ou null se não houver. */
    public static String analisar(String texto) {
        String k = Normalizador.canonico(texto);
        if (k.contains("porque")) {
            // Only the piece right after the first marker is kept: "A porque B porque C" gives
            // "Causa: B".
            String[] p = texto.split("(?i)porque");
            if (p.length > 1) return "Causa: " + p[1].trim();
        }
        if (k.contains("entao")) {
            String[] e = texto.split("(?iu)ent[aã]o");
            if (e.length > 1) return "Efeito: " + e[1].trim();
        }
        return null;
    }
}
