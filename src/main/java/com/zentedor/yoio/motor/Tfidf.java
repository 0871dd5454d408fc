/*
 * Indexes texts incrementally and scores a query against each one by the cosine of their TF-IDF
 * vectors. adicionar stores each new, non-duplicate text, records its term counts, raises document
 * frequencies and appends its id to each term's postings. notas builds the query vector with the
 * same termos, visits only documents found through postings, and reads idf at call time. ranking
 * and maisParecido both build on notas, whose list is indexed by insertion order.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TF-IDF + similaridade de cosseno - a recuperacao de informacao CLASSICA.
 *
 * Resolve o caso que a distancia de edicao nao cobre - quando a pessoa usa
 * palavras da mesma raiz, ordem diferente de palavras ou inclui muitas
 * palavras a mais.
 *
 * Ideia: cada documento vira um vetor de frequencia de tokens, radicais e
 * bigramas, ponderado por IDF (raro = importante). Para achar o mais
 * parecido, calcula o coseno entre o vetor da pergunta e o de cada documento
 * da base.
 *
 * Suaviza com:
 *  - sublinear TF (log(tf) + 1) - palavra repetida 10x nao domina;
 *  - IDF "log((N+1)/(df+1)) + 1" - evita zerar termos comuns;
 *  - bigramas de radicais ADJACENTES no vetor - captura alguma ordem
 *    ("matar formiga" vs "matar pessoa" nao colidem nos bigramas certos).
 */
public final class Tfidf {
    /**
     * docs and tfs are parallel lists indexed by document id. df counts documents per term,
     * postings holds ids in ascending insertion order, and vistos holds canonical forms so repeats
     * are rejected.
     */
    private final List<String> docs = new ArrayList<>();
    private final List<Map<String, Integer>> tfs = new ArrayList<>();
    private final Map<String, Integer> df = new HashMap<>();
    private final Map<String, List<Integer>> postings = new HashMap<>();
    private final Set<String> vistos = new HashSet<>();

    /** Gera os termos de um texto: tokens, radicais e bigramas de radicais. */
    static Map<String, Integer> termos(String texto) {
        // Each token adds three kinds of term: the raw token, its stem prefixed r:, and, from the
        // second token on, a b: pair of the previous and current stems. The prefixes keep the
        // kinds from colliding.
        List<String> toks = Normalizador.tokens(texto);
        Map<String, Integer> tf = new HashMap<>();
        String ant = null;
        for (String t : toks) {
            contar(tf, t);
            String rad = Radical.radical(t);
            contar(tf, "r:" + rad);      // radical (principal feature)
            if (ant != null) contar(tf, "b:" + ant + "_" + rad); // bigrama de ordem
            ant = rad;
        }
        return tf;
    }
    private static void contar(Map<String, Integer> tf, String k) {
        Integer c = tf.get(k); tf.put(k, c == null ? 1 : c + 1);
    }

    public void adicionar(String doc) {
        if (doc == null) return;
        String norm = Normalizador.canonico(doc).trim();
        if (norm.length() == 0) return;
        // A text whose canonical form was already added is ignored, so ids stay dense. The stored
        // text and its terms come from the original string, not the canonical form.
        if (!vistos.add(norm)) return;
        int id = docs.size();
        docs.add(doc);
        Map<String, Integer> tf = termos(doc);
        tfs.add(tf);
        // Iterating keySet raises df by one per distinct term, however often that term repeats.
        for (String t : tf.keySet()) {
            Integer c = df.get(t); df.put(t, c == null ? 1 : c + 1);
            List<Integer> lst = postings.get(t);
            if (lst == null) { lst = new ArrayList<>(); postings.put(t, lst); }
            lst.add(id);
        }
    }

    public int tamanho() { return docs.size(); }

    /**
     * With N documents, idf is ln((N+1)/(df+1)) + 1. N=9 and df=4 give ≈ 1.69, and a term absent
     * from the index gives ≈ 3.30. Since df never exceeds N, idf is at least 1.
     */
    private double idf(String t) {
        Integer c = df.get(t);
        double N = docs.size();
        double dfi = c == null ? 0 : c;
        return Math.log((N + 1.0) / (dfi + 1.0)) + 1.0;
    }
    /**
     * Gives 1 for a single occurrence and about 3.30 for ten.
     */
    private static double tfSub(int f) { return Math.log(f) + 1.0; }

    /** Coseno TF-IDF entre a consulta e cada documento (0 para quem nao compartilha termo). */
    public List<Double> notas(String consulta) {
        Map<String, Integer> qtf = termos(consulta);
        // vetor da consulta: w_q = tf_sub * idf
        Map<String, Double> wq = new HashMap<>();
        double nq = 0;
        for (Map.Entry<String, Integer> e : qtf.entrySet()) {
            double w = tfSub(e.getValue()) * idf(e.getKey());
            wq.put(e.getKey(), w); nq += w * w;
        }
        // candidatos via postings (qualquer doc que compartilhe termo)
        Set<Integer> cand = new HashSet<>();
        for (String t : qtf.keySet()) {
            List<Integer> lst = postings.get(t);
            if (lst != null) cand.addAll(lst);
        }
        Map<Integer, Double> sims = new HashMap<>();
        // Document norms are recomputed from all terms on every call, so they follow the current
        // idf. Query terms unknown to the index still enlarge nq and lower every cosine, and an
        // empty query gives nq 0 and all zeros.
        for (int d : cand) {
            Map<String, Integer> dtf = tfs.get(d);
            double dot = 0, nd = 0;
            for (Map.Entry<String, Integer> e : dtf.entrySet()) {
                double wd = tfSub(e.getValue()) * idf(e.getKey());
                nd += wd * wd;
                Double awq = wq.get(e.getKey());
                if (awq != null) dot += awq * wd;
            }
            double sim = (nq == 0 || nd == 0) ? 0 : dot / Math.sqrt(nd * nq);
            sims.put(d, sim);
        }
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            Double v = sims.get(i); out.add(v == null ? 0.0 : v);
        }
        return out;
    }

    /** TOP-K resultados por cosseno TF-IDF. */
    public List<String> ranking(String consulta, int k) {
        final List<Double> sc = notas(consulta);
        List<Integer> idx = new ArrayList<>();
        // Only positive scores are kept. Collections.sort is stable, so equal scores keep
        // insertion order.
        for (int i = 0; i < docs.size(); i++) if (sc.get(i) > 0) idx.add(i);
        Collections.sort(idx, new Comparator<Integer>() {
            @Override public int compare(Integer a, Integer b) {
                return Double.compare(sc.get(b), sc.get(a));
            }
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < idx.size() && i < k; i++) out.add(docs.get(idx.get(i)));
        return out;
    }

    /** Documento MAIS parecido, se supera o limite; senao null. */
    public String maisParecido(String consulta, double limite) {
        List<Double> sc = notas(consulta);
        // A score must strictly exceed limite, and later ties never replace an earlier best.
        String best = null; double bn = limite;
        for (int i = 0; i < docs.size(); i++) {
            if (sc.get(i) > bn) { bn = sc.get(i); best = docs.get(i); }
        }
        return best;
    }
}
