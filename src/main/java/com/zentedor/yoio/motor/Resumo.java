/*
 * Builds extractive summaries and keyword lists from text by comparing sets of word stems. resumir
 * splits the text into sentences, stems each one with radicais, weights sentence pairs with
 * semelhanca and ranks them by power iteration. It then adds an optional topic bonus and picks a
 * varied subset before restoring reading order. palavrasChave iterates the same way over a stem
 * co-occurrence graph and maps the winning stems back to their most frequent word.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resumo extrativo no espirito do TextRank, porem com DOIS upgrades sobre
 * o comparador bruto de palavras iguais:
 *
 *  A) Radicais antes de casar - agora "correndo" casa com
 *     "corre", "corredor", "correram". Compara RAIZ, nao palavra.
 *  B) Rerank MMR (Maximal Marginal Relevance): depois do PageRank, um segundo
 *     passe escolhe as frases IMPORTANTES *e diferentes entre si* - evita
 *     escolher 3 frases quase iguais so porque elas tem as palavras centrais
 *     do assunto. O PageRank puro nao resolve redundancia.
 *
 * Tudo local e deterministico.
 */
public final class Resumo {
    private Resumo() {}

    // Palavras de ligacao, ignoradas antes de tirar os radicais.
    private static final Set<String> LIGACAO = new HashSet<>(Arrays.asList(
            "que","com","para","por","uma","uns","umas","dos","das","nos","nas",
            "pelo","pela","como","mais","mas","foi","ser","sao","era","esta",
            "este","essa","esse","isso","aquilo","ele","ela","eles","elas",
            "seu","sua","seus","suas","meu","minha","tambem","muito","ja",
            "quando","onde","quem","qual","sobre","entre","depois","antes",
            "ainda","assim","entao","porque","sem","sob","ate","apos","desde"));

    /**
     * Tokens under three characters or in LIGACAO are skipped. The LinkedHashSet keeps first-seen
     * order and collapses repeated stems, and a set left empty scores 0 in semelhanca.
     */
    static Set<String> radicais(String texto) {
        Set<String> s = new LinkedHashSet<>();
        for (String t : Normalizador.tokens(texto)) {
            if (t.length() < 3 || LIGACAO.contains(t)) continue;
            s.add(Radical.radical(t));
        }
        return s;
    }

    /** Resume um texto longo em ate {@code max} frases. */
    public static String resumir(String texto, int max) {
        return resumir(texto, max, null);
    }

    /** Resume um texto longo, informando o assunto para puxar as frases certas. */
    public static String resumir(String texto, int max, String assunto) {
        if (texto == null || max <= 0) return "";

        List<String> sent = new ArrayList<>();
        // The lookbehind splits only on whitespace after . ! or ?, so the punctuation stays with
        // its sentence; fragments under 25 characters are dropped.
        for (String s : texto.split("(?<=[.!?])\\s+")) {
            String limpo = s.trim();
            if (limpo.length() >= 25) sent.add(limpo);
        }
        // If no sentence survives, the whole trimmed text is returned regardless of max.
        if (sent.isEmpty()) return texto.trim();
        int n = sent.size();

        // Radicais por frase (evita recomputar)
        List<Set<String>> rad = new ArrayList<>();
        for (String s : sent) rad.add(radicais(s));

        // Similaridade baseada em radicais (mesma formula do TextRank original)
        double[][] w = new double[n][n];
        double[] sum = new double[n];
        // The diagonal stays 0 so no sentence votes for itself; sum[i] turns row i into transition
        // weights below.
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) {
                if (i == j) continue;
                w[i][j] = semelhanca(rad.get(i), rad.get(j));
                sum[i] += w[i][j];
            }

        // PageRank (power iteration) sobre a matriz de transicao normalizada
        double[] pr = new double[n];
        Arrays.fill(pr, 1.0 / n);
        // Scores start uniform at 1/n with damping 0.85. Iteration stops after 50 rounds or when
        // no score moves by 1e-4. A sentence sharing no stem with any other has sum 0, passes
        // nothing on and keeps only the (1-0.85)/n base.
        for (int it = 0; it < 50; it++) {
            double[] novo = new double[n];
            double delta = 0;
            for (int j = 0; j < n; j++) {
                double acum = 0;
                for (int i = 0; i < n; i++)
                    if (sum[i] > 0) acum += (w[i][j] / sum[i]) * pr[i];
                novo[j] = (1 - 0.85) / n + 0.85 * acum;
                delta = Math.max(delta, Math.abs(novo[j] - pr[j]));
            }
            pr = novo;
            if (delta < 1e-4) break;
        }

        // Bonus QUERY-AWARE: quanto a frase fala do assunto? Soma direto ao
        // PageRank (radicais ja filtram as palavras de ligacao). Frases que
        // NOMEAM o assunto sobem.
        Set<String> qRad = assunto == null ? null : radicais(assunto);
        double[] score = new double[n];
        double maior = 0;
        // Score is PageRank plus 1.5 times the topic overlap, so pr 0.2 with overlap 0.4 gives
        // 0.8. Dividing by the maximum then puts the best sentence at 1.0, which lets MMR weigh
        // scores on a fixed scale.
        for (int i = 0; i < n; i++) {
            score[i] = pr[i] + ((qRad == null || qRad.isEmpty())
                    ? 0 : 1.5 * semelhanca(rad.get(i), qRad));
            if (score[i] > maior) maior = score[i];
        }
        if (maior > 0) for (int i = 0; i < n; i++) score[i] /= maior;

        // MMR (Maximal Marginal Relevance): greedy seleciona frase com maior
        // (relevancia - redundancia max com ja selecionadas). Garante cobertura.
        // Formula: MMR(s) = lambda * rel(s) - (1-lambda) * max_{s' em S} sim(s, s')
        final double LAMBDA = 0.6;   // 1.0 = so importancia; 0.0 = so diversidade
        List<Integer> selecionadas = new ArrayList<>();
        // Each round takes the unchosen sentence that maximizes 0.6 times its score minus 0.4
        // times its highest raw similarity to a chosen one. Score 1.0 with similarity 0.5 gives
        // 0.4 and loses to score 0.8 with no overlap, which gives 0.48. The strict > keeps the
        // lowest index on ties.
        while (selecionadas.size() < Math.min(max, n)) {
            int melhor = -1;
            double melhorScore = -1e9;
            for (int i = 0; i < n; i++) {
                if (selecionadas.contains(i)) continue;
                double red = 0;
                for (int s : selecionadas) red = Math.max(red, w[i][s]);
                double mmr = LAMBDA * score[i] - (1 - LAMBDA) * red;
                if (mmr > melhorScore) { melhorScore = mmr; melhor = i; }
            }
            if (melhor < 0) break;
            selecionadas.add(melhor);
        }
        // Picks arrive in MMR order, so sorting the indices restores text order before they are
        // joined with single spaces.
        Collections.sort(selecionadas);   // devolve em ORDEM de aparicao (coerencia)
        StringBuilder sb = new StringBuilder();
        for (int i : selecionadas) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(sent.get(i));
        }
        return sb.toString();
    }

    /**
     * Extrai ate {@code max} PALAVRAS-CHAVE (em forma "natural", nao radical)
     * usando o mesmo TextRank, mas ao inves de frases, opera sobre radicais
     * e conta co-ocorrencias numa janela de 4 tokens.
     *
     * Guarda a FORMA ORIGINAL mais frequente de cada radical, entao a
     * saida e legivel, mas o ranking roda com radicais (agrupando
     * "correr", "correndo", "correram").
     */
    public static List<String> palavrasChave(String texto, int max) {
        List<String> saida = new ArrayList<>();
        if (texto == null || max <= 0) return saida;

        // Converte em sequencia de (radical, forma-original) + filtra ligacao
        List<String> rads = new ArrayList<>();
        Map<String, String> formaMaisFrequente = new HashMap<>();
        Map<String, Integer> contagem = new HashMap<>();
        // rads keeps every stem at its position, duplicates included, because the window below
        // depends on positions. A word replaces its stem's representative only when its stem|word
        // count strictly beats the current one. If one form of a stem appears once and another
        // form then appears twice, the second form's first occurrence only ties and is ignored,
        // and its second occurrence takes over.
        for (String t : Normalizador.tokens(texto)) {
            if (t.length() < 3 || LIGACAO.contains(t)) continue;
            String r = Radical.radical(t);
            rads.add(r);
            String chave = r + "|" + t;
            contagem.put(chave, contagem.containsKey(chave) ? contagem.get(chave) + 1 : 1);
            // A forma que aparece MAIS sera a representante do radical
            String atual = formaMaisFrequente.get(r);
            if (atual == null || contagem.get(chave) > contagem.get(r + "|" + atual))
                formaMaisFrequente.put(r, t);
        }

        // Vocabulario de radicais presentes (evita matriz maior que o necessario)
        List<String> vocab = new ArrayList<>(new LinkedHashSet<>(rads));
        int n = vocab.size();
        if (n == 0) return saida;
        Map<String, Integer> ix = new HashMap<>();
        for (int i = 0; i < n; i++) ix.put(vocab.get(i), i);

        // Janela de co-ocorrencia: toda palavra conecta com as 3 seguintes
        final int JANELA = 4;
        double[][] w = new double[n][n];
        // Each position links to the next three. For stems a b c d e, a connects to b, c and d but
        // not to e. Same-stem pairs are skipped, both directions are incremented, and repeated
        // neighbours add weight.
        for (int i = 0; i < rads.size(); i++)
            for (int j = i + 1; j < Math.min(rads.size(), i + JANELA); j++) {
                int a = ix.get(rads.get(i)), b = ix.get(rads.get(j));
                if (a == b) continue;
                w[a][b] += 1;
                w[b][a] += 1;
            }

        // PageRank sobre o grafo de co-ocorrencia
        double[] outDeg = new double[n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) outDeg[i] += w[i][j];
        double[] pr = new double[n];
        Arrays.fill(pr, 1.0);
        // Unlike resumir, scores start at 1.0 and the base share is 0.15 without dividing by n, so
        // a stem with no neighbours stays at 0.15.
        for (int it = 0; it < 50; it++) {
            double[] novo = new double[n];
            double delta = 0;
            for (int i = 0; i < n; i++) {
                double acum = 0;
                for (int j = 0; j < n; j++)
                    if (outDeg[j] > 0) acum += (w[j][i] / outDeg[j]) * pr[j];
                novo[i] = (1 - 0.85) + 0.85 * acum;
                delta = Math.max(delta, Math.abs(novo[i] - pr[i]));
            }
            pr = novo;
            if (delta < 1e-4) break;
        }

        // Devolve em forma natural, ordenado por importancia
        final double[] finals = pr;
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < n; i++) idx.add(i);
        Collections.sort(idx, new Comparator<Integer>() {
            @Override public int compare(Integer a, Integer b) {
                // Sorts by descending score; equal scores fall back to vocabulary order, so
                // earlier stems win.
                return finals[a] > finals[b] ? -1 : finals[a] < finals[b] ? 1 : a - b;
            }
        });
        for (int i = 0; i < Math.min(max, n); i++) {
            String rad = vocab.get(idx.get(i));
            saida.add(formaMaisFrequente.get(rad));
        }
        return saida;
    }

    /**
     * Sobreposicao entre dois conjuntos de radicais, normalizada como no
     * TextRank: divide por (log|A| + log|B|).
     */
    static double semelhanca(Set<String> a, Set<String> b) {
        // Divides the shared stems by ln|A| + ln|B|: sizes 4 and 5 with 2 shared give 2 / 2.996 ≈
        // 0.67. Two one-stem sets have a denominator of 0 and, since they share their stem, return
        // 1. The value is not capped: two identical 2-stem sets give ≈ 1.44.
        if (a.isEmpty() || b.isEmpty()) return 0;
        int inter = 0;
        for (String s : a) if (b.contains(s)) inter++;
        if (inter == 0) return 0;
        double denom = Math.log(a.size()) + Math.log(b.size());
        return denom == 0 ? 1 : inter / denom;
    }

    /** Jaccard sobre conjuntos de tokens. */
    static double jaccard(Set<String> a, Set<String> b) {
        // Shared count over union size; {a,b,c} and {b,c,d} give 2 / 4 = 0.5.
        if (a.isEmpty() || b.isEmpty()) return 0;
        int inter = 0;
        for (String s : a) if (b.contains(s)) inter++;
        int uniao = a.size() + b.size() - inter;
        return uniao == 0 ? 0 : inter / (double) uniao;
    }
}
