/*
 * Learns word n-gram counts from tokenized text and uses them to score, rank and sample the next
 * word. aprender splits text with Normalizador.tokens and updates the unigram counts plus the
 * follower counts for contexts of one, two and three words. Each of those has a parallel map of
 * per-context totals. probabilidade blends the relative frequencies with fixed weights.
 * distribuicao gathers candidates from the history tail and normalizes their blended scores.
 * provavel takes the highest-scoring word, while gerar samples repeatedly using the shared Random.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * O cérebro estatístico do Yoio. Aprende cada mensagem e gera continuações
 * novas a partir de um prompt.
 *
 * <p>Estratégia: contagens de n-gramas com contexto de 1, 2 e 3 palavras
 * (bigram, trigram, quadgram) mais a frequência global de cada palavra. Para
 * escolher a próxima palavra, os níveis são misturados com pesos fixos, dando
 * mais peso ao contexto mais longo.</p>
 */
public final class Markov {

    // indice [contexto] -> {palavra: contagem}
    private final Map<String, Map<String, Integer>> quad = new HashMap<>();
    /**
     * Trigram and quadgram context keys are words joined by single spaces, so every lookup must
     * build its key exactly as aprender does.
     */
    private final Map<String, Map<String, Integer>> tri   = new HashMap<>();
    private final Map<String, Map<String, Integer>> bi    = new HashMap<>();
    private final Map<String, Integer> uni                = new HashMap<>();
    /**
     * Each total equals the sum of its context's row counts, and prob divides by it, so rows and
     * totals must always change together, as contar does.
     */
    private final Map<String, Integer> quadTotal = new HashMap<>();
    private final Map<String, Integer> triTotal   = new HashMap<>();
    private final Map<String, Integer> biTotal    = new HashMap<>();
    /**
     * Counts every learned token, repeats included, and is the denominator of the unigram term.
     */
    private int uniTotal = 0;

    /**
     * Every draw in gerar comes from this generator, so a seeded instance repeats its output for
     * the same learned data and calls.
     */
    private final Random rnd;        // semente fixa = respostas reproduzíveis

    private Markov(Random rng) {
        this.rnd = rng;
    }

    public Markov() {
        this(new Random());          // sem semente: respostas variadas
    }

    /** Semente fixa — para testes e respostas reproduzíveis. */
    public Markov(long seed) {
        this(new Random(seed));
    }

    /**
     * Increments next within the ctx row, creating the row on first sight, and bumps the context
     * total. For example, learning "a b" and then "a c" leaves row a = {b:1, c:1} with total 2.
     */
    private static void contar(Map<String, Map<String, Integer>> tbl,
                               Map<String, Integer> tot, String ctx, String next) {
        Map<String, Integer> row = tbl.get(ctx);
        if (row == null) { row = new HashMap<>(); tbl.put(ctx, row); }
        Integer c = row.get(next);
        row.put(next, c == null ? 1 : c + 1);
        Integer t = tot.get(ctx);
        tot.put(ctx, t == null ? 1 : t + 1);
    }

    /** Ingere uma menzao no conhecimento (unigramas, bigramas, trigramas e quadgramas). */
    public void aprender(String texto) {
        List<String> tk = Normalizador.tokens(texto);
        for (int i = 0; i < tk.size(); i++) {
            Integer c = uni.get(tk.get(i));
            uni.put(tk.get(i), c == null ? 1 : c + 1);
            uniTotal++;
            // The guards end each n-gram at the message boundary, so a message of k tokens adds
            // k-1 bigrams, k-2 trigrams and k-3 quadgrams. Nothing links two separate calls.
            if (i + 1 < tk.size()) contar(bi, biTotal, tk.get(i), tk.get(i + 1));
            if (i + 2 < tk.size()) contar(tri, triTotal, tk.get(i) + " " + tk.get(i + 1), tk.get(i + 2));
            if (i + 3 < tk.size()) contar(quad, quadTotal, tk.get(i) + " " + tk.get(i + 1) + " " + tk.get(i + 2), tk.get(i + 3));
        }
    }

    private static double prob(Map<String, Map<String, Integer>> tbl,
                               Map<String, Integer> tot, String ctx, String w) {
        // A null context means the history was too short for this level, so that level contributes
        // zero.
        if (ctx == null) return 0;
        Map<String, Integer> row = tbl.get(ctx);
        if (row == null) return 0;
        Integer c = row.get(w);
        Integer t = tot.get(ctx);
        // Returns count divided by context total; for example, row {b:3, c:1} gives b a value of
        // 0.75.
        return (c == null || t == null || t == 0) ? 0 : (double) c / t;
    }

    /**
     * Probabilidade de {@code proximo} dado o HISTORICO recente (lista de
     * palavras). Mistura com pesos fixos os contextos de 3, 2 e 1 palavras e a
     * frequência global da palavra.
     */
    public double probabilidade(List<String> historico, String proximo) {
        int n = historico.size();
        // Only the last three history words are used, and a shorter history leaves the longer keys
        // null.
        String q3 = n >= 3 ? historico.get(n - 3) + " " + historico.get(n - 2) + " " + historico.get(n - 1) : null;
        String q2 = n >= 2 ? historico.get(n - 2) + " " + historico.get(n - 1) : null;
        String q1 = n >= 1 ? historico.get(n - 1) : null;
        Integer cu = uni.get(proximo);
        // The weights sum to 1. For example, quad 0.5, tri 1.0, bi 0.2 and unigram 0.01 give 0.275
        // + 0.25 + 0.03 + 0.0005 = 0.5555.
        double pu = (cu != null && uniTotal != 0) ? (double) cu / uniTotal : 0;
        // quad (contexto exacto de 3 palavras) = máxima especificidade
        // tri (contexto de 2 palavras)             = forte especificidade
        // bi (contexto de 1 palavra)                  = moderate
        // uni (palavras sem contexto)              = frequência global
        return 0.55 * prob(quad, quadTotal, q3, proximo)
             + 0.25 * prob(tri,   triTotal,   q2, proximo)
             + 0.15 * prob(bi,    biTotal,    q1, proximo)
             + 0.05 * pu;
    }

    /**
     * Distribuicao de probabilidade para o proximo token (probabilidades
     * normalizadas a partir dos CANDIDATOS coletados da cauda do historico).
     */
    public Map<String, Double> distribuicao(List<String> historico) {
        int n = historico.size();
        // Candidates are only words seen after one of the tail contexts, so an unknown last word
        // yields an empty map even when unigrams exist.
        Set<String> cand = new HashSet<>();
        if (n >= 3) coletar(quad, historico.get(n - 3) + " " + historico.get(n - 2) + " " + historico.get(n - 1), cand);
        if (n >= 2) coletar(tri,   historico.get(n - 2) + " " + historico.get(n - 1), cand);
        if (n >= 1) coletar(bi,    historico.get(n - 1), cand);
        Map<String, Double> dist = new HashMap<>();
        double s = 0;
        for (String w : cand) {
            double p = probabilidade(historico, w);
            if (p > 0) { dist.put(w, p); s += p; }
        }
        // Dividing by the sum makes the values add up to 1; when s is 0 the map is already empty.
        if (s > 0) for (Map.Entry<String, Double> e : dist.entrySet()) e.setValue(e.getValue() / s);
        return dist;
    }

    private static void coletar(Map<String, Map<String, Integer>> tbl, String ctx, Set<String> out) {
        Map<String, Integer> row = tbl.get(ctx);
        // The set merges duplicate followers found at several levels.
        if (row != null) out.addAll(row.keySet());
    }

    /**
     * Palavra mais provavel depois de {@code a} seguido de {@code b} (qualquer
     * um dos dois pode ser {@code null}). {@code null} se não houver candidato.
     */
    public String provavel(String a, String b) {
        List<String> h = new ArrayList<>();
        if (a != null) h.add(a);
        if (b != null) h.add(b);
        // Because top starts at 0 and the comparison is strict, an empty distribution returns null
        // and ties keep the first entry in HashMap order.
        String melhor = null; double top = 0;
        for (Map.Entry<String, Double> e : distribuicao(h).entrySet())
            if (e.getValue() > top) { top = e.getValue(); melhor = e.getKey(); }
        return melhor;
    }

    /**
     * GERA uma menzao nova a partir de um prompt. Amostra o próximo token da
     * distribuicao até bater o tamanho ou travar. {@code null} se o prompt não
     * tiver tokens.
     */
    public String gerar(String prompt, int tamanho) {
        List<String> seq = new ArrayList<>(Normalizador.tokens(prompt));
        if (seq.isEmpty()) return null;
        // The tamanho limit includes the prompt tokens, so a prompt already that long comes back
        // unchanged apart from normalization.
        while (seq.size() < tamanho) {
            Map<String, Double> dist = distribuicao(seq);
            if (dist.isEmpty()) break;              // nao conhecemos -> para
            // The draw picks the first entry whose running sum exceeds r. For example, with
            // {x:0.6, y:0.4} and r = 0.7, x is passed at 0.6 and y is chosen at 1.0.
            double r = rnd.nextDouble(), acum = 0; String escolhida = null;
            Iterator<Map.Entry<String, Double>> it = dist.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Double> e = it.next();
                acum += e.getValue();
                if (r < acum) { escolhida = e.getKey(); break; }
            }
            // Rounding can leave the final running sum just below r, and then nothing is chosen
            // and generation stops.
            if (escolhida == null) break;
            // Loop: a mesma palavra pela terceira vez seguida = travado.
            if (seq.size() >= 2 && escolhida.equals(seq.get(seq.size() - 1)) && escolhida.equals(seq.get(seq.size() - 2))) break;
            seq.add(escolhida);
        }
        StringBuilder sb = new StringBuilder();
        // Tokens are rejoined with single spaces, so the text is whatever Normalizador.tokens
        // produced rather than the original prompt.
        for (String w : seq) { if (sb.length() > 0) sb.append(' '); sb.append(w); }
        return sb.toString();
    }
}
