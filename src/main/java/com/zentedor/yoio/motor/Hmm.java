/*
 * Tags each word of a sentence with a Blocos.Classe using a hidden Markov model whose counts sit
 * in shared maps. The constructor seeds those maps through aprenderEtiquetada, which parses
 * "word/CLASS" tokens and hands the blocks to aprender, which raises the start, transition,
 * emission, suffix and per-state totals. etiquetar reads the same counts through the smoothed
 * log-probability helpers, scores every state at every word by Viterbi, then backtracks. Any later
 * call to aprender changes the results of later taggings, because the counts stay open after
 * seeding.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Etiquetador de classes gramaticais com um MODELO OCULTO DE MARKOV (HMM).
 *
 * <p>Aprende, com exemplos etiquetados, contagens de início, transição e
 * emissão, e decodifica a frase inteira por VITERBI.</p>
 *
 * <p>A decodificação global leva em conta as DEPENDÊNCIAS ENTRE BLOCOS: a
 * transição aprendida entre classes vizinhas pesa junto com a emissão de
 * cada palavra, em vez de etiquetar token a token.</p>
 *
 * <p>Fórmula (probabilidades em log, Laplace add-alpha):</p>
 * <pre>
 *   P(c1)            inicial
 *   P(ci | ci-1)     transicao, ponderada pelo bloqueio estrutural encaixa(ci-1,ci)
 *   P(wi | ci)       emissao, com recurso ao sufixo para palavra nao vista
 *   ci* = MAX(...)   VITERBI
 * </pre>
 *
 * <p>O termo ESTRUTURAL de transição vale 1.0 quando
 * {@code Blocos.encaixa} aceita o par e 0.02 quando não aceita; o resto é
 * pura contagem.</p>
 */
public final class Hmm {

    /**
     * Add-alpha smoothing constant shared by all three probability helpers: an unseen start or
     * transition still gets 0.1 over the row total plus 0.1 times the number of states.
     */
    private static final double ALFA = 0.1;
    /**
     * Fixed state order for Viterbi; the back-pointer table stores indices into this array, and
     * because comparisons use strict greater-than, the lower index wins a tie.
     */
    private static final Blocos.Classe[] ESTADOS = Blocos.Classe.values();

    /**
     * How many trained sentences had each class as their first kept block.
     */
    private final Map<Blocos.Classe, Integer> inicio = new EnumMap<>(Blocos.Classe.class);
    /**
     * One row per previous class with counts per next class; rows are created lazily, so a class
     * never seen as a predecessor has no row at all.
     */
    private final Map<Blocos.Classe, Map<Blocos.Classe, Integer>> transicao = new EnumMap<>(Blocos.Classe.class);
    /**
     * Per-class word counts keyed by the word exactly as stored in the block, so etiquetar must
     * canonicalize the same way for lookups to hit.
     */
    private final Map<Blocos.Classe, Map<String, Integer>> emissao = new EnumMap<>(Blocos.Classe.class);
    /**
     * Sufixo-tipo por classe: contagem dos ÚLTIMOS 3 CARACTERES de cada palavra
     * vista naquela classe. Emissão só lexical não tem como adivinhar a classe
     * de uma palavra desconhecida; o sufixo funciona como traço morfológico
     * barato para esse caso.
     */
    private final Map<Blocos.Classe, Map<String, Integer>> sufixo = new EnumMap<>(Blocos.Classe.class);
    /**
     * Blocks counted per class; this is the denominator for both the exact-word and the suffix
     * emission fractions.
     */
    private final Map<Blocos.Classe, Integer> totalEstado = new EnumMap<>(Blocos.Classe.class);
    /**
     * Distinct words across all classes; its size is the vocabulary term in emission smoothing.
     */
    private final Set<String> vocabulario = new HashSet<>();
    /**
     * Counts only sentences that contributed at least one block.
     */
    private int frasesTreinadas = 0;

    public Hmm() {
        // Seeding in the constructor gives every new instance prior counts, so tagging is informed
        // from the first call.
        semear();
    }

    public int frasesTreinadas() {
        return frasesTreinadas;
    }

    public int vocabulario() {
        return vocabulario.size();
    }

    /** Assinatura mínima de tipo de uma palavra: os seus últimos 3 caracteres. */
    private static String sufixoDe(String palavra) {
        // Words of three characters or fewer are their own suffix, e.g. "eu" stays "eu" and
        // "dormi" gives "rmi".
        return palavra.length() > 3 ? palavra.substring(palavra.length() - 3) : palavra;
    }

    private static void somar(Map<String, Integer> mapa, String chave, int incremento) {
        Integer atual = mapa.get(chave);
        // A missing key is treated as zero, so the first increment stores the increment itself.
        mapa.put(chave, (atual == null ? 0 : atual) + incremento);
    }

    /** Aprende uma sequência JÁ etiquetada (contagem pura: inicial, transição, emissão). */
    public void aprender(List<Blocos.Bloco> blocosEtiquetados) {
        // Null or empty input changes nothing and is not counted as a trained sentence.
        if (blocosEtiquetados == null || blocosEtiquetados.isEmpty()) {
            return;
        }
        Blocos.Classe anterior = null;
        boolean aprendeu = false;
        for (Blocos.Bloco b : blocosEtiquetados) {
            // Null and DESCONHECIDA blocks are skipped without resetting anterior, so the
            // transition joins the blocks on either side of the gap: SUJEITO, DESCONHECIDA, VERBO
            // counts SUJEITO->VERBO.
            if (b == null || b.classe == Blocos.Classe.DESCONHECIDA) {
                continue;
            }
            // The first kept block feeds the start counts; every later one feeds the row of the
            // previous kept class.
            if (anterior == null) {
                Integer c = inicio.get(b.classe);
                inicio.put(b.classe, (c == null ? 0 : c) + 1);
            } else {
                Map<Blocos.Classe, Integer> linha = transicao.get(anterior);
                if (linha == null) {
                    linha = new EnumMap<>(Blocos.Classe.class);
                    transicao.put(anterior, linha);
                }
                Integer c = linha.get(b.classe);
                linha.put(b.classe, (c == null ? 0 : c) + 1);
            }
            Map<String, Integer> lex = emissao.get(b.classe);
            if (lex == null) {
                lex = new HashMap<>();
                emissao.put(b.classe, lex);
            }
            somar(lex, b.palavra, 1);
            vocabulario.add(b.palavra);
            Map<String, Integer> suf = sufixo.get(b.classe);
            if (suf == null) {
                suf = new HashMap<>();
                sufixo.put(b.classe, suf);
            }
            // The suffix count is kept next to the exact word so logEmissao has something to fall
            // back on when the word was never seen in a class.
            somar(suf, sufixoDe(b.palavra), 1);
            Integer t = totalEstado.get(b.classe);
            totalEstado.put(b.classe, (t == null ? 0 : t) + 1);
            anterior = b.classe;
            aprendeu = true;
        }
        if (aprendeu) {
            frasesTreinadas++;
        }
    }

    /**
     * Aprende uma frase no formato treino: {@code palavra/CLASSE ...}. Trechos
     * sem barra ou com classe desconhecida são ignorados.
     */
    public void aprenderEtiquetada(String frase) {
        if (frase == null) {
            return;
        }
        List<Blocos.Bloco> blocos = new ArrayList<>();
        // Splits on runs of whitespace; lastIndexOf lets the word itself contain a slash, e.g.
        // "a/b/VERBO" gives word "a/b" and class VERBO.
        for (String trecho : frase.trim().split("\\s+")) {
            int barra = trecho.lastIndexOf('/');
            // Position 0 would mean an empty word and -1 no slash; both tokens are dropped.
            if (barra <= 0) {
                continue;
            }
            try {
                String palavra = Normalizador.canonico(trecho.substring(0, barra));
                // valueOf needs the exact enum constant name, so a misspelled or empty class
                // throws and the catch below drops just that token.
                Blocos.Classe classe = Blocos.Classe.valueOf(trecho.substring(barra + 1));
                blocos.add(new Blocos.Bloco(palavra, classe, "hmm"));
            } catch (Exception ignorado) {
                // trecho mal formado: pula sem derrubar a sementeira
            }
        }
        // If every token was dropped the list is empty and aprender returns without counting a
        // sentence.
        aprender(blocos);
    }

    // ---------------------------------------------------------------- log-probabilidades

    private double logInicio(Blocos.Classe c) {
        // Re-sums all start counts on every call; e.g. with 10 starts, 6 of them for this class,
        // and 8 states the result is log(6.1 / 10.8).
        int total = 0;
        for (int v : inicio.values()) {
            total += v;
        }
        Integer v = inicio.get(c);
        double num = ALFA + (v == null ? 0 : v);
        double den = ALFA * ESTADOS.length + total;
        return Math.log(num / den);
    }

    private double logTransicao(Blocos.Classe de, Blocos.Classe para) {
        // A missing row gives total 0, so every target gets 0.1 / (0.1 * k) = 1/k before the
        // structural weight is applied.
        Map<Blocos.Classe, Integer> linha = transicao.get(de);
        int total = 0;
        if (linha != null) {
            for (int v : linha.values()) {
                total += v;
            }
        }
        Integer v = linha == null ? null : linha.get(para);
        // bloqueio estrutural: par aceito por encaixa mantém o peso cheio,
        // par recusado leva uma penalidade; a contagem continua valendo.
        double peso = Blocos.encaixa(de, para) ? 1.0 : 0.02;
        // The weight multiplies the smoothed probability, so a pair rejected by encaixa loses
        // log(0.02), about 3.9, from the Viterbi score but can still win with strong counts or
        // emissions.
        double num = peso * (ALFA + (v == null ? 0 : v));
        double den = ALFA * ESTADOS.length + total;
        return Math.log(num / den);
    }

    /**
     * Two branches: a word seen in this state uses add-alpha over the vocabulary size; any other
     * word blends a suffix estimate with the unseen-word estimate, so an unknown word ending like
     * this state's words scores higher here. E.g. count 3, 20 blocks in the state, vocabulary 100
     * gives log(3.1 / 30).
     */
    private double logEmissao(Blocos.Classe estado, String palavra) {
        Integer total = totalEstado.get(estado);
        int t = total == null ? 0 : total;
        Map<String, Integer> lex = emissao.get(estado);
        // evidência exata da palavra neste estado tem prioridade
        Integer exata = lex == null ? null : lex.get(palavra);
        // Stored counts start at 1 and only grow, so a present entry always passes the > 0 test.
        if (exata != null && exata > 0) {
            return Math.log((ALFA + exata) / (ALFA * Math.max(1, vocabulario.size()) + t));
        }
        // palavra nunca vista NESTE estado: mistura meio a meio a fração do
        // sufixo entre as palavras do estado com a probabilidade suavizada
        // de uma palavra sem contagem.
        Map<String, Integer> suf = sufixo.get(estado);
        Integer contagemSufixo = suf == null ? null : suf.get(sufixoDe(palavra));
        // Worked case: 20 blocks in the state, suffix count 4, vocabulary 100 gives parcelaSufixo
        // 4.1/40 = 0.1025 and parcelaPalpite 0.1/30 ≈ 0.0033, so the result is log(0.0529).
        double parcelaSufixo = (ALFA + (contagemSufixo == null ? 0 : contagemSufixo))
                / (20.0 + t);
        double parcelaPalpite = ALFA / (ALFA * Math.max(1, vocabulario.size()) + t);
        return Math.log(0.5 * parcelaSufixo + 0.5 * parcelaPalpite);
    }

    // ---------------------------------------------------------------- decodificação

    /** Resultado de uma decodificação: os blocos etiquetados e a log-probabilidade do caminho. */
    public static final class Etiquetas {
        /**
         * Filled by etiquetar after construction, in word order.
         */
        public final List<Blocos.Bloco> blocos = new ArrayList<>();
        /**
         * Sum of the start, transition and emission log terms along the chosen path; 0.0 when
         * there were no words.
         */
        public final double logProbabilidade;

        Etiquetas(double logProbabilidade) {
            this.logProbabilidade = logProbabilidade;
        }

        public String descrever() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < blocos.size(); i++) {
                if (i > 0) {
                    sb.append(" -> ");
                }
                // Each block is rendered through its own toString.
                sb.append(blocos.get(i));
            }
            return sb.toString();
        }
    }

    /** VITERBI: acha o caminho de classes de MÁXIMA probabilidade para a frase. */
    public Etiquetas etiquetar(String textoBruto) {
        List<String> palavras = new ArrayList<>();
        if (textoBruto != null) {
            for (String t : textoBruto.trim().split("\\s+")) {
                // Trims leading quotes and trailing quotes or punctuation from each token, so
                // "oi!" becomes oi; a token made only of those marks is dropped by the length
                // check.
                String limpa = t.replaceAll("^[\"'“”]+|[\"'“”.,!?;:]+$", "");
                if (limpa.length() > 0) {
                    // Uses the same canonicalization as aprenderEtiquetada so lookups hit the
                    // stored emission and suffix keys.
                    palavras.add(Normalizador.canonico(limpa));
                }
            }
        }
        Etiquetas resultado = new Etiquetas(0.0);
        int n = palavras.size();
        int k = ESTADOS.length;
        // Null or blank text returns an empty result before the tables are allocated.
        if (n == 0) {
            return resultado;
        }

        // v[i][e] is the best log score of any path ending in state e at word i; volta[i][e] is
        // the previous state on that path.
        double[][] v = new double[n][k];
        int[][] volta = new int[n][k];

        for (int e = 0; e < k; e++) {
            v[0][e] = logInicio(ESTADOS[e]) + logEmissao(ESTADOS[e], palavras.get(0));
            // -1 marks the first word; backtracking stops at index 1 and never reads it.
            volta[0][e] = -1;
        }
        for (int i = 1; i < n; i++) {
            for (int atual = 0; atual < k; atual++) {
                double melhor = Double.NEGATIVE_INFINITY;
                // Every log term is of a positive number and therefore finite, so the first
                // comparison always replaces melhor and melhorAnt is always a real predecessor.
                int melhorAnt = 0;
                for (int anterior = 0; anterior < k; anterior++) {
                    // logTransicao re-sums its row on each call, so this inner loop costs k
                    // transitions times the row size for every word and state.
                    double score = v[i - 1][anterior] + logTransicao(ESTADOS[anterior], ESTADOS[atual]);
                    if (score > melhor) {
                        melhor = score;
                        melhorAnt = anterior;
                    }
                }
                // Emission does not depend on the predecessor, so it is added once after the max
                // instead of inside the loop.
                v[i][atual] = melhor + logEmissao(ESTADOS[atual], palavras.get(i));
                volta[i][atual] = melhorAnt;
            }
        }

        double melhorFinal = Double.NEGATIVE_INFINITY;
        int melhorEstado = 0;
        for (int e = 0; e < k; e++) {
            // Strict comparison keeps the lowest-index state when final scores tie.
            if (v[n - 1][e] > melhorFinal) {
                melhorFinal = v[n - 1][e];
                melhorEstado = e;
            }
        }

        int[] caminho = new int[n];
        caminho[n - 1] = melhorEstado;
        // Follows back-pointers from the last word; with n = 3 it reads volta[2][caminho[2]] and
        // then volta[1][caminho[1]].
        for (int i = n - 1; i > 0; i--) {
            caminho[i - 1] = volta[i][caminho[i]];
        }

        // Replaces the placeholder so the result carries the final path score.
        resultado = new Etiquetas(melhorFinal);
        for (int i = 0; i < n; i++) {
            resultado.blocos.add(new Blocos.Bloco(palavras.get(i), ESTADOS[caminho[i]], "hmm"));
        }
        return resultado;
    }

    // ---------------------------------------------------------------- sementeira mínima

    /** Estruturas básicas do português como crença inicial (sujeito verbo objeto ...). */
    private void semear() {
        // Each seed is one sentence in "word/CLASS" form; a class name that is not an exact
        // Blocos.Classe constant makes that token disappear silently.
        String[] sementes = {
            "eu/SUJEITO dormi/VERBO nada/OBJETO hoje/TEMPO",
            "eu/SUJEITO sou/VERBO kawaiizinho/QUALIDADE fofinho/QUALIDADE",
            "eu/SUJEITO nao/NEGACAO dormi/VERBO nada/OBJETO",
            "ela/SUJEITO canta/VERBO musica/OBJETO bonita/QUALIDADE",
            "quem/PERGUNTA foi/VERBO a/LIGACAO cantora/OBJETO",
            "quando/PERGUNTA ela/SUJEITO morreu/VERBO",
            "eu/SUJEITO gosto/VERBO de/LIGACAO musica/OBJETO nova/QUALIDADE",
            "voce/SUJEITO acha/VERBO hyperpop/OBJETO bom/QUALIDADE",
            "eu/SUJEITO to/VERBO cansado/QUALIDADE hoje/TEMPO",
            "ela/SUJEITO lancou/VERBO album/OBJETO novo/QUALIDADE ontem/TEMPO",
            "eu/SUJEITO quero/VERBO criar/VERBO uma/LIGACAO lore/OBJETO",
            "musica/OBJETO boa/QUALIDADE combina/VERBO com/LIGACAO neon/OBJETO",
            "eu/SUJEITO comi/VERBO pizza/OBJETO com/LIGACAO a/LIGACAO galera/OBJETO",
            "ele/SUJEITO chegou/VERBO em/LIGACAO casa/OBJETO cedo/TEMPO",
            "eu/SUJEITO nao/NEGACAO quero/VERBO dormir/VERBO agora/TEMPO",
            "a/LIGACAO noite/OBJETO tava/VERBO estranha/QUALIDADE",
            "eu/SUJEITO sonhei/VERBO com/LIGACAO a/LIGACAO escola/OBJETO ontem/TEMPO",
            "qual/PERGUNTA seu/LIGACAO nome/OBJETO",
            "eu/SUJEITO me/LIGACAO machuquei/VERBO no/LIGACAO joelho/OBJETO",
            "ela/SUJEITO e/VERBO diva/QUALIDADE demais/QUALIDADE",
            "eu/SUJEITO vou/VERBO dormir/VERBO depois/TEMPO",
            "o/LIGACAO album/OBJETO novo/QUALIDADE saiu/VERBO hoje/TEMPO",
            "eu/SUJEITO ouvi/VERBO a/LIGACAO musica/OBJETO inteira/QUALIDADE",
            "gente/SUJEITO eu/SUJEITO to/VERBO feliz/QUALIDADE hoje/TEMPO",
            "eu/SUJEITO quero/VERBO dormir/VERBO agora/TEMPO",
            "as/LIGACAO cantoras/OBJETO cantando/VERBO pop/OBJETO",
            "a/LIGACAO cantora/OBJETO canta/VERBO musica/OBJETO boa/QUALIDADE",
            "eu/SUJEITO vi/VERBO um/LIGACAO filme/OBJETO ontem/TEMPO"
        };
        for (String frase : sementes) {
            aprenderEtiquetada(frase);
        }
    }
}
