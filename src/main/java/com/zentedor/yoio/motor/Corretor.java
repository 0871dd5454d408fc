/*
 * Corrects spelling in two stages. distancia, an edit distance that counts a swap of two
 * neighbouring letters as one edit, decides which dictionary words are close enough, and
 * jaroWinkler ranks the survivors. corrigir filters the dictionary by length and distance using
 * limiar. It then hands the shortlist to escolher, which tracks the best and runner-up candidates
 * and refuses to pick when they are nearly tied.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * O corretor ortográfico: distância de edição (Levenshtein com transposição
 * de vizinhas, {@code qeu→que}) filtra os candidatos e Jaro-Winkler desempata.
 */
public final class Corretor {

    /** Distância de edição com inserção, remoção, troca e transposição de letras vizinhas. */
    public static int distancia(String a, String b) {
        int na = a.length();
        int nb = b.length();
        // Cell [i][j] holds the distance between the first i chars of a and the first j chars of
        // b; row and column zero are pure insertions or deletions.
        int[][] m = new int[na + 1][nb + 1];
        for (int i = 0; i <= na; i++) m[i][0] = i;
        for (int j = 0; j <= nb; j++) m[0][j] = j;
        for (int i = 1; i <= na; i++) {
            for (int j = 1; j <= nb; j++) {
                int custo = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                m[i][j] = Math.min(Math.min(m[i - 1][j] + 1, m[i][j - 1] + 1),
                        m[i - 1][j - 1] + custo);
                // A swap of neighbouring letters costs one edit: for "qeu" and "que" the last cell
                // becomes m[1][1]+1 = 1 instead of 2.
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2)
                        && a.charAt(i - 2) == b.charAt(j - 1)) {
                    m[i][j] = Math.min(m[i][j], m[i - 2][j - 2] + 1);
                }
            }
        }
        return m[na][nb];
    }

    /** Similaridade Jaro-Winkler entre 0 e 1, com bônus para até 4 letras de prefixo comum. */
    public static double jaroWinkler(String s1, String s2) {
        if (s1 == null || s2 == null) return 0.0;
        if (s1.equals(s2)) return 1.0;
        int l1 = s1.length();
        int l2 = s2.length();
        if (l1 == 0 || l2 == 0) return 0.0;
        // Letters match only within this window; for two 8-letter words it reaches 3 positions
        // either side.
        int janela = Math.max(l1, l2) / 2 - 1;
        if (janela < 0) janela = 0;
        boolean[] casado1 = new boolean[l1];
        boolean[] casado2 = new boolean[l2];
        int acertos = 0;
        for (int i = 0; i < l1; i++) {
            int ini = Math.max(0, i - janela);
            int fim = Math.min(l2, i + janela + 1);
            for (int j = ini; j < fim; j++) {
                if (!casado2[j] && s1.charAt(i) == s2.charAt(j)) {
                    casado1[i] = true;
                    casado2[j] = true;
                    acertos++;
                    break;
                }
            }
        }
        if (acertos == 0) return 0.0;
        // Walks the matched letters of both strings in order, counting each position where they
        // differ.
        int trocas = 0;
        int k = 0;
        for (int i = 0; i < l1; i++) {
            if (!casado1[i]) continue;
            while (!casado2[k]) k++;
            if (s1.charAt(i) != s2.charAt(k)) trocas++;
            k++;
        }
        double jaro = ((double) acertos / l1 + (double) acertos / l2
                + (double) (acertos - trocas / 2) / acertos) / 3.0;
        int prefixo = 0;
        // The prefix bonus applies only when Jaro already exceeds 0.7; a shared 4-letter prefix
        // moves the score 40% of the way to 1.
        while (prefixo < 4 && prefixo < Math.min(l1, l2) && s1.charAt(prefixo) == s2.charAt(prefixo)) {
            prefixo++;
        }
        if (jaro > 0.7) jaro = jaro + 0.1 * prefixo * (1.0 - jaro);
        return jaro;
    }

    /** Quantas edições se toleram: nenhuma abaixo de 4 letras, 1 até 6 e 2 acima disso. */
    static int limiar(int comprimento) {
        // Example: "que" (3 letters) is never corrected, "casa" (4) allows one edit and "cachorro"
        // (8) allows two.
        if (comprimento < 4) return 0;
        if (comprimento <= 6) return 1;
        return 2;
    }

    /** Escolhe o candidato de menor distância, desempatando pela similaridade; em empate apertado mantém a palavra. */
    public static String escolher(String palavra, List<String> candidatos) {
        String w = Normalizador.canonico(palavra);
        if (w.length() == 0 || candidatos == null || candidatos.isEmpty()) return w;
        int limiar = limiar(w.length());
        if (limiar == 0) return w;
        String melhor = null;
        int melhorD = Integer.MAX_VALUE;
        double melhorSim = 0.0;
        String vice = null;
        int viceD = Integer.MAX_VALUE;
        double viceSim = 0.0;
        for (String c : candidatos) {
            if (c == null || c.equals(w)) continue;
            int d = distancia(w, c);
            if (d > limiar) continue;
            double sim = jaroWinkler(w, c);
            // A new best pushes the old best down to runner-up, so the runner-up is always the
            // second best seen so far.
            if (d < melhorD || (d == melhorD && sim > melhorSim)) {
                vice = melhor;
                viceD = melhorD;
                viceSim = melhorSim;
                melhor = c;
                melhorD = d;
                melhorSim = sim;
            } else if (vice == null || d < viceD || (d == viceD && sim > viceSim)) {
                vice = c;
                viceD = d;
                viceSim = sim;
            }
        }
        if (melhor == null) return w;
        // Two candidates at the same distance within 0.02 similarity count as a tie, and the
        // canonical word is returned instead of a guess.
        if (vice != null && viceD == melhorD && melhorSim - viceSim < 0.02) return w;
        return melhor;
    }

    /** Corrige a palavra pelo dicionário: sem vencedor claro, a palavra segue como está. */
    public static String corrigir(String palavra, Collection<String> dicionario) {
        String w = Normalizador.canonico(palavra);
        // Words already in the dictionary come back canonical without any search.
        if (w.length() == 0 || dicionario.contains(w)) return w;
        int limiar = limiar(w.length());
        if (limiar == 0) return w;
        List<String> perto = new ArrayList<String>();
        for (String c : dicionario) {
            // Edit distance is at least the length difference, so this skips the full matrix for
            // words that cannot qualify.
            if (Math.abs(c.length() - w.length()) > limiar) continue;
            if (distancia(w, c) <= limiar) perto.add(c);
        }
        return escolher(w, perto);
    }

    private Corretor() {}
}
