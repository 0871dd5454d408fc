/*
 * Keeps an in-memory BM25 index of registered phrases. adicionar skips repeats by canonical form,
 * stores per-document term counts from Tfidf.termos and token lengths, and updates document
 * frequencies, postings and the average length. ranquear gathers candidates through the postings
 * of the query's terms, scores them with nota and sorts them highest first. ranking and
 * maisRelevante read that order, and maisRelevante also gates the top entry with relevancia. A
 * document's number is its position in docs, which never shifts because nothing is removed.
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
 * BM25: idf(termo) * (frequencia * (k1 + 1)) / (frequencia + k1 * norma do documento).
 * Cada frase registrada é um documento, sem repetir a mesma forma canônica.
 */
public final class Bm25 {
    public static final double K1 = 1.2;
    public static final double B = 0.75;

    private final List<String> docs = new ArrayList<String>(); // ordem determinística de registro
    /**
     * tfs and tamanhos are parallel to docs: index i in each list describes the same document.
     */
    private final List<Map<String, Integer>> tfs = new ArrayList<Map<String, Integer>>();
    private final List<Integer> tamanhos = new ArrayList<Integer>();
    /**
     * Counts documents per term, since each key of f is added once per document.
     */
    private final Map<String, Integer> df = new HashMap<String, Integer>();
    private final Map<String, List<Integer>> postings = new HashMap<String, List<Integer>>();
    private final Set<String> vistos = new HashSet<String>(); // dedupe por forma canônica
    private double tamanhoMedio = 0;

    public void adicionar(String doc) {
        if (doc == null) return;
        String identidade = Normalizador.canonico(doc).trim();
        // The identity is recorded before the emptiness check below, so a phrase yielding no terms
        // still blocks later phrases of the same canonical form.
        if (identidade.length() == 0 || !vistos.add(identidade)) return;
        Map<String, Integer> f = Tfidf.termos(doc);
        int comprimento = Normalizador.tokens(doc).size();
        if (comprimento == 0 || f.isEmpty()) return;
        int posicao = docs.size();
        docs.add(doc);
        tfs.add(f);
        tamanhos.add(comprimento);
        for (String t : f.keySet()) {
            Integer prev = df.get(t);
            df.put(t, (prev == null ? 0 : prev) + 1);
            List<Integer> lista = postings.get(t);
            if (lista == null) {
                lista = new ArrayList<Integer>();
                postings.put(t, lista);
            }
            lista.add(posicao);
        }
        // Recomputed over every document on each add; lengths 4 and 8 give an average of 6.
        long total = 0;
        for (int tamanho : tamanhos) total += tamanho;
        tamanhoMedio = total / (double) tamanhos.size();
    }

    public int tamanho() {
        return docs.size();
    }

    private double idf(String t) {
        Integer prev = df.get(t);
        double d = prev == null ? 0 : prev;
        double n = docs.size();
        // The 1.0 + keeps idf positive. Example: n=10, d=2 gives log(1 + 8.5/2.5) = log(4.4) ≈
        // 1.48.
        return Math.log(1.0 + (n - d + 0.5) / (d + 0.5));
    }

    public double nota(String query, int doc) {
        if (doc < 0 || doc >= docs.size() || query == null) return 0;
        // A 12-token document with average 6 has norma 2, so normalizacao = 1.2 * (0.25 + 1.5) =
        // 2.1.
        double norma = tamanhoMedio == 0 ? 1 : tamanhos.get(doc) / tamanhoMedio;
        double normalizacao = K1 * (1 - B + B * norma);
        Map<String, Integer> consulta = Tfidf.termos(query);
        double total = 0;
        for (String termo : consulta.keySet()) {
            // Only distinct query terms count; repeating a word in the query adds nothing.
            Integer prev = tfs.get(doc).get(termo);
            if (prev == null) continue;
            double frequencia = prev;
            // Term frequency 1 with normalizacao 2.1 contributes idf * 2.2 / 3.1 ≈ 0.71 * idf.
            total += idf(termo) * (frequencia * (K1 + 1)) / (frequencia + normalizacao);
        }
        return total;
    }

    public double relevancia(String query, int doc) {
        if (query == null) return 0;
        Map<String, Integer> consulta = Tfidf.termos(query);
        double maximo = 0;
        for (String termo : consulta.keySet()) {
            // Each fraction approaches K1 + 1 as frequency grows, so maximo is the score ceiling
            // for the query's indexed terms; the ratio is clamped to 1.
            if (df.containsKey(termo)) maximo += idf(termo) * (K1 + 1);
        }
        return maximo == 0 ? 0 : Math.min(1.0, nota(query, doc) / maximo);
    }

    public List<Integer> ranquear(String query) {
        final Map<Integer, Double> notas = new HashMap<Integer, Double>();
        Set<Integer> candidatos = new HashSet<Integer>();
        if (query != null) {
            for (String termo : Tfidf.termos(query).keySet()) {
                List<Integer> documentos = postings.get(termo);
                if (documentos != null) candidatos.addAll(documentos);
            }
        }
        List<Integer> resultado = new ArrayList<Integer>();
        for (int documento : candidatos) {
            double nota = nota(query, documento);
            // Only positive scores enter the result, so the notas.get lookups in the comparator
            // always find a value.
            if (nota > 0) {
                notas.put(documento, nota);
                resultado.add(documento);
            }
        }
        Collections.sort(resultado, new Comparator<Integer>() {
            @Override
            public int compare(Integer esquerda, Integer direita) {
                return Double.compare(notas.get(direita), notas.get(esquerda));
            }
        });
        return resultado;
    }

    public List<String> ranking(String query, int limite) {
        List<String> saida = new ArrayList<String>();
        for (int doc : ranquear(query)) {
            // A limite of 0 or less returns an empty list.
            if (saida.size() >= limite) break;
            saida.add(docs.get(doc));
        }
        return saida;
    }

    public String maisRelevante(String query, double piso) {
        List<Integer> classificacao = ranquear(query);
        if (classificacao.isEmpty()) return null;
        int melhor = classificacao.get(0);
        // piso is on relevancia's 0-to-1 scale, and only the top-ranked document is tested.
        return relevancia(query, melhor) >= piso ? docs.get(melhor) : null;
    }
}
