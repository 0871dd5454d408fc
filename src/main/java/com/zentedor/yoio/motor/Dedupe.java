/*
 * Drops near-duplicate passages. Each text becomes a set of three-word windows over its normalized
 * tokens, and two sets are compared with Resumo.jaccard. limpar keeps a passage only if it scores
 * below LIMIAR against every passage already kept, so input order decides which copy survives.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Remoção de passagens redundantes por similaridade (Jaccard) em 3-shingles.
 */
public final class Dedupe {

    /** semelhança a partir da qual duas passagens contam como repetidas */
    public static final double LIMIAR = 0.6;

    private Dedupe() {}

    /** conjunto de grupos de 3 palavras (shingles) do texto */
    public static Set<String> shingles(String texto) {
        List<String> tok = Normalizador.tokens(texto);
        Set<String> s = new HashSet<String>();
        // A text with one or two tokens yields a single shingle holding the whole token list, so
        // short passages can still be compared. A text with zero tokens yields an empty set.
        if (tok.size() < 3) {
            if (!tok.isEmpty()) s.add(String.join(" ", tok));
            return s;
        }
        // The number of windows is size minus 2. For tokens "a b c d" this gives "a b c" and "b c
        // d".
        for (int i = 0; i + 2 < tok.size(); i++) {
            s.add(tok.get(i) + " " + tok.get(i + 1) + " " + tok.get(i + 2));
        }
        return s;
    }

    public static double semelhanca(String a, String b) {
        return Resumo.jaccard(shingles(a), shingles(b));
    }

    /** remove passagens redundantes, mantendo a primeira */
    public static List<String> limpar(List<String> passagens) {
        List<String> mantidas = new ArrayList<String>();
        for (String p : passagens) {
            boolean dup = false;
            Iterator<String> it = mantidas.iterator();
            while (it.hasNext()) {
                // Each passage is compared only with the passages kept so far. A score of exactly
                // 0.6 already counts as a duplicate and drops the later passage.
                if (semelhanca(p, it.next()) >= LIMIAR) { dup = true; break; }
            }
            if (!dup) mantidas.add(p);
        }
        return mantidas;
    }
}
