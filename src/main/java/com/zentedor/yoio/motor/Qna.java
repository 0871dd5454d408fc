/*
 * Keeps a FIFO memory of question/answer pairs and answers a new question with the stored answer
 * whose question is most similar by TF-IDF cosine. Questions are stored in parallel lists (text,
 * answer, feature counts, feedback weight) that share one index. Two maps derive from those lists
 * and are rebuilt whenever pruning shifts the indexes: a document-frequency map and an inverted
 * index from feature to positions. ensinar adds pairs, responder ranks candidates from the
 * inverted index, and feedback adjusts the weight of whichever pair responder last chose, so
 * feedback only makes sense after a responder call.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Memoria Q&A do Yoio: pares pergunta->resposta,
 * ranqueados por semelhanca TF-IDF (tokens + radicais + bigramas).
 */
public final class Qna {

    /**
     * A candidate whose cosine times weight does not exceed this value is never returned; it also
     * marks "no leader yet" inside responder.
     */
    public static final double LIMIAR = 0.35;  // nota minima para responder
    public static final int MAX_PARES = 1000;  // teto da memoria (poda os mais velhos FIFO)
    private final List<String> perguntas = new ArrayList<>();
    private final List<String> respostas = new ArrayList<>();
    /**
     * Per-pair feature counts from features(), kept so that cosine scores and the rebuild after
     * pruning never re-tokenize stored questions.
     */
    private final List<Map<String, Integer>> tfs = new ArrayList<>();
    private final Map<String, Integer> df = new HashMap<>(); // doc frequency por feature
    private final List<Double> pesos = new ArrayList<>();        // ranking por feedback (1.0 = neutro)
    /**
     * Holds only features longer than two characters that are not generic words, so responder
     * never draws candidates from words like "que" alone.
     */
    private final Map<String, List<Integer>> indice = new HashMap<>(); // feature -> posicoes
    /**
     * Maps the canonical form of a question to its position, so two questions that differ only in
     * ways canonico removes share one entry.
     */
    private final Map<String, Integer> porChave = new HashMap<>();   // chave canonica -> idx
    /**
     * Position of the pair responder last chose, or -1; it is cleared by pruning and limpar
     * because positions shift.
     */
    private int ultimoIdx = -1; // ultima resposta usada (leva o peso no feedback)

    /** Ensina um par; se a pergunta (canonicamente igual) ja existe, substitui a resposta. */
    public void ensinar(String pergunta, String resposta) {
        if (pergunta == null || resposta == null) return;
        pergunta = pergunta.trim();
        resposta = resposta.trim();
        if (pergunta.length() == 0 || resposta.length() == 0) return;
        // A canonically equal question keeps its position, features and weight; only the answer is
        // replaced.
        String chave = Normalizador.canonico(pergunta);
        Integer ant = porChave.get(chave); // mesma pergunta canonica -> substitui
        if (ant != null) { respostas.set(ant, resposta); return; }
        Map<String, Integer> f = features(pergunta);
        // A question that yields no tokens would have zero norm and could never score, so it is
        // dropped.
        if (f.isEmpty()) return;   // sem features - nao indexa
        // The new pair goes at the end, so its position equals the list size before it is added.
        final int idx = perguntas.size();
        porChave.put(chave, idx);
        perguntas.add(pergunta);
        respostas.add(resposta);
        tfs.add(f);
        pesos.add(1.0);
        // The same length and generic-word filter is repeated in podarSePreciso; both copies must
        // match, or a rebuild would change which pairs are candidates.
        for (String k : f.keySet())
            if (k.length() > 2 && !perguntaGenerica(k)) {
                List<Integer> l = indice.get(k);
                if (l == null) { l = new ArrayList<>(); indice.put(k, l); }
                l.add(idx);
            }
        // Document frequency counts every feature once per pair, generic ones included, so idf
        // still down-weights them in the cosine.
        for (String k : f.keySet()) {
            Integer c = df.get(k);
            df.put(k, c == null ? 1 : c + 1);
        }
        // Pruning runs after the pair is inserted, so a newly taught pair always survives it.
        podarSePreciso();
    }

    /** FIFO: se passou do teto, remove os pares mais antigos (e reconstroi df/indice). */
    private void podarSePreciso() {
        if (perguntas.size() <= MAX_PARES) return;
        // Cuts 100 below the cap so pruning is not repeated on every insert; with 1001 pairs it
        // removes 101 and leaves 900.
        int remover = perguntas.size() - MAX_PARES + 100; // poda em lote (folga de 100)
        for (int i = 0; i < remover; i++) {
            perguntas.remove(0); respostas.remove(0); tfs.remove(0); pesos.remove(0);
        }
        // Removing from the head shifts every position, so all maps are rebuilt from the surviving
        // lists.
        df.clear(); indice.clear(); porChave.clear(); ultimoIdx = -1;
        for (int i = 0; i < perguntas.size(); i++) {
            porChave.put(Normalizador.canonico(perguntas.get(i)), i);
            for (String k : tfs.get(i).keySet()) {
                Integer c = df.get(k); df.put(k, c == null ? 1 : c + 1);
                if (k.length() > 2 && !perguntaGenerica(k)) {
                    List<Integer> l = indice.get(k);
                    if (l == null) { l = new ArrayList<>(); indice.put(k, l); }
                    l.add(i);
                }
            }
        }
    }

    public int tamanho() { return perguntas.size(); }

    public void limpar() {
        perguntas.clear(); respostas.clear(); tfs.clear(); df.clear();
        pesos.clear(); indice.clear(); porChave.clear(); ultimoIdx = -1;
    }

    /**
     * Smoothed idf: with 9 pairs and a feature in 2 of them it gives log(1 + 9/3) = log 4 ≈ 1.39,
     * and an unseen feature gives log(1 + 9) ≈ 2.30.
     */
    private double idf(String feature) {
        Integer n = df.get(feature);
        return Math.log(1.0 + (double) perguntas.size() / ((n == null ? 0 : n) + 1));
    }

    /**
     * Melhor similaridade (cosseno TF-IDF) que a pergunta tem com qualquer
     * pergunta lembrada. Retorna 0.0 se nada lembra.
     */
    public double melhorNota(String pergunta) {
        if (perguntas.isEmpty() || pergunta == null) return 0;
        Map<String, Integer> q = features(pergunta);
        if (q.isEmpty()) return 0;
        double melhor = 0;
        // Unlike responder, this scores every stored pair without the inverted index, entity check
        // or feedback weight, giving the raw best cosine.
        for (int i = 0; i < perguntas.size(); i++) {
            double dot = 0, nq = 0, nd = 0;
            for (Map.Entry<String, Integer> e : q.entrySet()) {
                double wq = e.getValue() * idf(e.getKey());
                nq += wq * wq;
                Integer tf = tfs.get(i).get(e.getKey());
                if (tf != null) dot += wq * tf * idf(e.getKey());
            }
            for (Map.Entry<String, Integer> e : tfs.get(i).entrySet()) {
                double wd = e.getValue() * idf(e.getKey());
                nd += wd * wd;
            }
            // A zero norm on either side scores 0 instead of dividing by zero.
            double s = (nq == 0 || nd == 0) ? 0 : dot / Math.sqrt(nq * nd);
            if (s > melhor) melhor = s;
        }
        return melhor;
    }

    /**
     * Melhor resposta para a pergunta, ou null se nada passar do LIMIAR.
     * So entram candidatos que contem todos os tokens das entidades da
     * pergunta e que partilham com ela ao menos um token significativo.
     */
    public String responder(String pergunta) {
        if (perguntas.isEmpty() || pergunta == null) return null;
        // The token set is used only to test for a shared meaningful token with each candidate.
        Set<String> qtoks = new HashSet<>(Normalizador.tokens(pergunta));
        if (qtoks.isEmpty()) return null;
        Map<String, Integer> q = features(pergunta);
        List<String> entQ = Entidade.extrair(pergunta);
        Set<Integer> candidatos = new HashSet<>();
        // Candidates are the pairs that share at least one indexed feature with the question.
        for (String k : q.keySet()) {
            List<Integer> l = indice.get(k);
            if (l != null) candidatos.addAll(l);
        }
        // score holds the leader's score and starts at LIMIAR, so only scores above the threshold
        // can become the leader; melhor holds the runner-up.
        int idx = -1; double melhor = 0, score = LIMIAR;
        for (int i : candidatos) {
            boolean subconjunto = true; // nenhum token significativo em comum
            boolean entOk = true;       // todos os tokens das entidades presentes
            // Every token of every entity found in the question must appear among the candidate's
            // features.
            for (String e : entQ)
                for (String t : Normalizador.tokens(e))
                    if (!tfs.get(i).containsKey(t)) entOk = false;
            if (!entOk) continue;
            // A candidate must share at least one token longer than two characters that is not a
            // generic word; sharing only a radical or a bigram is not enough.
            for (String t : tfs.get(i).keySet())
                if (t.length() > 2 && qtoks.contains(t) && !perguntaGenerica(t)) {
                    subconjunto = false; break;
                }
            if (subconjunto) continue;
            double dot = 0, nq = 0, nd = 0;
            for (Map.Entry<String, Integer> e : q.entrySet()) {
                double wq = e.getValue() * idf(e.getKey());
                nq += wq * wq;
                Integer tf = tfs.get(i).get(e.getKey());
                if (tf != null) dot += wq * tf * idf(e.getKey());
            }
            for (Map.Entry<String, Integer> e : tfs.get(i).entrySet()) {
                double w = e.getValue() * idf(e.getKey());
                nd += w * w;
            }
            double s = (nq == 0 || nd == 0) ? 0 : dot / Math.sqrt(nq * nd);
            s *= pesos.get(i); // feedback ranqueia (1.0 = neutro)
            // When a new leader appears, the previous leader's score moves into melhor if its
            // answer differs, and the first leader replaces the LIMIAR marker with 0 so the
            // threshold is not taken as a runner-up. A lower score updates melhor only when its
            // answer differs from the leader's. Example: a leader at 0.60 and a different answer
            // at 0.55 leave a gap of 0.05 below 0.08, so the method returns null.
            if (s > score) {
                if (score == LIMIAR) score = 0;
                if (idx < 0 || !respostas.get(i).equals(respostas.get(idx)))
                    melhor = Math.max(melhor, score);
                score = s; idx = i;
            } else if (s > melhor && (idx < 0 || !respostas.get(i).equals(respostas.get(idx))))
                melhor = Math.max(melhor, s);
        }
        // Quase-empate entre respostas diferentes: sem desempate confiavel, nao responde.
        // ultimoIdx becomes -1 on a near-tie or when no candidate passed, so feedback then
        // changes no pair.
        if (idx >= 0 && melhor >= LIMIAR && score - melhor < 0.08) { ultimoIdx = -1; return null; }
        ultimoIdx = idx; // lembrado pro feedback
        return idx < 0 ? null : respostas.get(idx);
    }

    /** Gosto/nao-gosto da ultima resposta devolvida: sobe/desce o ranqueamento. */
    public void feedback(boolean positivo) {
        // Does nothing when no pair is remembered.
        if (ultimoIdx < 0 || ultimoIdx >= pesos.size()) return;
        // Each like multiplies by 1.15 (1.0, 1.15, 1.32, 1.52, then capped at 1.6) and each
        // dislike by 0.6 (1.0, 0.6, 0.36, 0.216, then floored at 0.2).
        double p = pesos.get(ultimoIdx) * (positivo ? 1.15 : 0.6);
        pesos.set(ultimoIdx, Math.max(0.2, Math.min(1.6, p)));
    }

    public double pesoDe(int i) { return pesos.get(i); }

    /** Features: tokens, radicais ("r:") e bigramas de tokens vizinhos, com contagem. */
    static Map<String, Integer> features(String texto) {
        // Each token adds itself, an "r:" radical and a bigram with the next token. For example,
        // two distinct tokens give two token counts, one or two radical entries (one if they share
        // a radical) and one bigram.
        List<String> toks = Normalizador.tokens(texto);
        Map<String, Integer> f = new HashMap<>();
        for (int i = 0; i < toks.size(); i++) {
            String t = toks.get(i);
            Integer c = f.get(t);
            f.put(t, c == null ? 1 : c + 1);
            String rad = "r:" + Radical.radical(t); // radical casa variacoes da palavra
            Integer rc = f.get(rad);
            f.put(rad, rc == null ? 1 : rc + 1);
            if (i + 1 < toks.size()) {
                String bg = t + "_" + toks.get(i + 1);
                Integer cb = f.get(bg);
                f.put(bg, cb == null ? 1 : cb + 1);
            }
        }
        return f;
    }

    /** "pergunta<TAB>resposta<TAB>peso" por linha. */
    public String serializar() {
        // Tabs and newlines are the field and record separators, so they are turned into spaces
        // inside questions and answers.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < perguntas.size(); i++)
            sb.append(perguntas.get(i).replace("\t", " ").replace("\n", " "))
              .append('\t')
              .append(respostas.get(i).replace("\t", " ").replace("\n", " "))
              .append('\t').append(pesos.get(i)).append('\n');
        return sb.toString();
    }

    /** So os pares mais recentes (cap de linhas E de caracteres). */
    public String serializarLimite(int maxPares, int maxChars) {
        java.util.List<String> sel = new java.util.ArrayList<>();
        int total = 0;
        // Walks from the newest pair backward and stops once maxPares lines are chosen.
        for (int i = perguntas.size() - 1; i >= 0 && sel.size() < maxPares; i--) {
            String l = perguntas.get(i).replace("\t", " ").replace("\n", " ") + '\t'
                     + respostas.get(i).replace("\t", " ").replace("\n", " ") + '\t'
                     + pesos.get(i) + '\n';
            // An oversized line is skipped and older, shorter lines may still fit; with maxChars
            // 100 and lines of 60, 50 and 30 characters it keeps 60 and 30.
            if (total + l.length() > maxChars) continue; // linha grande, pula e tenta menor
            sel.add(l); total += l.length();
        }
        java.util.Collections.reverse(sel); // ordem original (da mais antiga pra mais nova)
        StringBuilder sb = new StringBuilder();
        for (String l : sel) sb.append(l);
        return sb.toString();
    }

    /**
     * Every line goes through ensinar, so duplicates collapse, empty fields are dropped and
     * pruning applies as usual.
     */
    public void desserializar(String tsv) {
        if (tsv == null) return;
        for (String l : tsv.split("\n")) {
            // The limit of 3 splits off at most question, answer and weight.
            String[] p = l.split("\t", 3);
            if (p.length < 2) continue;
            ensinar(p[0], p[1]);
            // A readable weight goes to the pair stored under this line's question, if any.
            Integer idx = porChave.get(Normalizador.canonico(p[0]));
            if (p.length == 3 && idx != null) {
                try { pesos.set(idx, Double.parseDouble(p[2])); }
                catch (NumberFormatException ignorada) { /* peso invalido: mantem o atual */ }
            }
        }
    }

    // Palavras interrogativas e de ligacao: nao indexam nem bastam para
    // tornar uma lembranca candidata.
    private static boolean perguntaGenerica(String k) {
        // Compared against exact strings, so these words only match in the form the tokenizer
        // produces.
        return k.equals("quem") || k.equals("foi") || k.equals("que")
            || k.equals("qual") || k.equals("quais") || k.equals("quando")
            || k.equals("onde") || k.equals("como") || k.equals("porque")
            || k.equals("para") || k.equals("com") || k.equals("uma")
            || k.equals("uns") || k.equals("das") || k.equals("dos")
            || k.equals("significado");
    }
}
