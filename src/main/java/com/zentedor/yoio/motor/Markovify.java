package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Gerador de frases por cadeia de Markov no estilo do markovify: o
 * conhecimento é um conjunto de menzoes; os estados são janelas de
 * {@code stateSize} tokens, e a geração começa no estado BEGIN e termina em END
 * (assim sai frase inteira, não uma colcha de retalhos).
 *
 * <p><b>overlap ratio</b>: antes de aceitar uma frase, rejeita a que copia
 * longos trechos do corpus (memorização) — o maior trecho comum não pode passar
 * de {@code max(stateSize, min(limiteTokens, floor(ratio * tamanho)))}.</p>
 */
public final class Markovify {

    private static final String BEGIN = "\u0001BEGIN";
    private static final String END   = "\u0001END";

    // As menzoes aprendidas, em tokens
    private final List<List<String>> corpus = new ArrayList<>();
    // grafo: prefixo de N tokens -> { palavra seguinte: contagem }
    private final Map<List<String>, Map<String, Integer>> chain = new HashMap<>();
    private final int stateSize;
    private final Random rnd;

    private Markovify(int stateSize, Random rng) {
        this.stateSize = Math.max(1, Math.min(3, stateSize));
        this.rnd = rng;
    }

    /** @param stateSize tamanho do prefixo-estado (limitado a 1..3). */
    public Markovify(int stateSize) { this(stateSize, new Random()); }

    /** Semente fixa — para testes e respostas reproduzíveis. */
    public Markovify(int stateSize, long seed) { this(stateSize, new Random(seed)); }

    public int stateSize() { return stateSize; }
    public int tamanhoCorpus() { return corpus.size(); }

    /** Ingere UMA frase no corpus (a granularidade do markovify é a frase). */
    public void aprender(String frase) {
        List<String> tk = Montador.palavras(frase == null ? "" : frase);
        if (tk.size() < stateSize + 1) return;       // pequeno demais pra virar estado
        corpus.add(tk);
        // padrão-estado: [BEGIN x stateSize, ...tokens..., END]
        List<String> pad = new ArrayList<>();
        for (int i = 0; i < stateSize; i++) pad.add(BEGIN);
        pad.addAll(tk);
        pad.add(END);
        for (int i = 0; i + stateSize < pad.size(); i++) {
            List<String> est = new ArrayList<>(pad.subList(i, i + stateSize));
            Map<String, Integer> nx = chain.get(est);
            if (nx == null) { nx = new HashMap<>(); chain.put(est, nx); }
            String prox = pad.get(i + stateSize);
            Integer c = nx.get(prox);
            nx.put(prox, c == null ? 1 : c + 1);
        }
    }

    /** Ingere texto contínuo — quebra em menzoes. Devolve quantas entraram no corpus. */
    public int aprenderTexto(String texto) {
        if (texto == null) return 0;
        int antes = corpus.size();
        for (String parte : texto.split("[.!?;\\n]+")) aprender(parte);
        return corpus.size() - antes;
    }

    /** Combina corpora ponderados numa cadeia só (ponderar = REPETIR). */
    public static Markovify combinar(List<Markovify> fontes, double[] pesos) {
        if (fontes == null || fontes.isEmpty()) return null;
        Markovify m = new Markovify(fontes.get(0).stateSize);
        for (int f = 0; f < fontes.size(); f++) {
            Markovify src = fontes.get(f);
            int vezes = Math.max(1, (int) Math.round((pesos != null && f < pesos.length ? pesos[f] : 1.0) * 10.0));
            for (List<String> tk : src.corpus)
                for (int v = 0; v < vezes; v++) m.aprender(juntar(tk));
        }
        return m;
    }

    // ------------------------------------------------------------------
    // Geração
    // ------------------------------------------------------------------

    /** Sorteia o próximo token de um estado, ponderado pelas contagens. */
    private String proxima(List<String> estado) {
        Map<String, Integer> nx = chain.get(estado);
        if (nx == null || nx.isEmpty()) return END;
        int total = 0;
        for (int c : nx.values()) total += c;
        int r = rnd.nextInt(total);
        for (Map.Entry<String, Integer> e : nx.entrySet()) {
            r -= e.getValue();
            if (r < 0) return e.getKey();
        }
        return END;
    }

    /**
     * Maior substring comum (em tokens) entre a frase gerada e qualquer frase
     * do corpus — a métrica do markovify para evitar memória.
     */
    public int maiorOverlap(List<String> frase) {
        int melhor = 0;
        for (List<String> m : corpus) {
            int[] prev = new int[m.size() + 1];
            for (int i = 1; i <= frase.size(); i++) {
                int[] cur = new int[m.size() + 1];
                for (int j = 1; j <= m.size(); j++) {
                    if (frase.get(i - 1).equals(m.get(j - 1))) {
                        cur[j] = prev[j - 1] + 1;
                        if (cur[j] > melhor) melhor = cur[j];
                    }
                }
                prev = cur;
            }
        }
        return melhor;
    }

    /** A frase é aceitável: não copia trecho grande do corpus. */
    public boolean aceita(List<String> frase, double limiteRatio, int limiteTokens) {
        if (frase.isEmpty()) return false;
        int ov = maiorOverlap(frase);
        return ov <= Math.max(stateSize, Math.min(limiteTokens, (int) Math.floor(limiteRatio * frase.size())));
    }

    /** Gera UMA frase inteira (BEGIN→END), rejeitando as que copiam o corpus. */
    public String makeSentence() {
        return makeSentence(10, 0.7, 15, 4, 18, null);
    }

    /** Com parâmetros do user (tries, ratio, comprimento em palavras). */
    public String makeSentence(int tries, double overlapRatio,
                               int maxOverlapTokens, int minWords, int maxWords) {
        return makeSentence(tries, overlapRatio, maxOverlapTokens, minWords, maxWords, null);
    }

    /** Frase que CONTÉM a primeira palavra de {@code ancora}. */
    public String makeSentenceWithStart(String ancora, int tries) {
        List<String> a = Montador.palavras(ancora == null ? "" : ancora);
        if (a.isEmpty()) return null;
        return makeSentence(tries, 0.7, 15, 4, 18, a.get(0));
    }

    /**
     * Frase com no máximo {@code maxChars} caracteres.
     * {@code null} se não achar nenhuma no número de tentativas.
     */
    public String makeShortSentence(int maxChars) {
        for (int i = 0; i < 20; i++) {
            String f = makeSentence(10, 0.7, 15, 3, 12, null);
            if (f != null && f.length() <= maxChars) return f;
        }
        return null;
    }

    private String makeSentence(int tries, double overlapRatio, int maxOverlapTokens,
                                int minWords, int maxWords, String ancora) {
        if (corpus.size() < 3) return null;          // corpus pequeno demais
        for (int t = 0; t < Math.max(1, tries); t++) {
            List<String> estado = new ArrayList<>();
            for (int i = 0; i < stateSize; i++) estado.add(BEGIN);
            List<String> frase = new ArrayList<>();
            if (ancora != null) {
                // partir de um estado que termine na âncora
                List<List<String>> candidatos = new ArrayList<>();
                for (List<String> e : chain.keySet())
                    if (e.get(e.size() - 1).equals(ancora)) candidatos.add(e);
                if (candidatos.isEmpty()) return null;
                estado = new ArrayList<>(candidatos.get(rnd.nextInt(candidatos.size())));
                // a frase começa com os tokens do estado, sem os BEGIN
                for (String w : estado) if (!BEGIN.equals(w)) frase.add(w);
            }
            while (frase.size() < maxWords) {
                String prox = proxima(estado);
                if (END.equals(prox)) break;
                frase.add(prox);
                estado.remove(0);
                estado.add(prox);
            }
            if (frase.size() < minWords) continue;
            if (ancora != null && !frase.contains(ancora)) continue;
            if (!aceita(frase, overlapRatio, maxOverlapTokens)) continue;
            String out = juntar(frase);
            return Character.toUpperCase(out.charAt(0)) + out.substring(1) + ".";
        }
        return null;
    }

    private static String juntar(List<String> tk) {
        StringBuilder sb = new StringBuilder();
        for (String w : tk) { if (sb.length() > 0) sb.append(' '); sb.append(w); }
        return sb.toString();
    }
}
