/*
 * Builds a multinomial Naive Bayes text classifier. treinar accumulates per-class example counts
 * and per-term counts from the term map that Tfidf.termos returns. logProbabilidade turns those
 * counts into a smoothed log score. probabilidades, classificar, confianca and explicar all work
 * from the same counts and the shared vocabulary. Training and querying can be interleaved, since
 * every query reads the current counts. rotas lazily builds one shared two-class instance from
 * fixed example phrases.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Naive Bayes multinomial com vocabulario compartilhado e suavizacao de Laplace.
 * Classifica texto em categorias aprendidas com exemplos.
 */
public final class NaiveBayes {

    /**
     * Adds one to every term count so a term unseen in a class gets a small nonzero probability;
     * the denominator therefore grows by ALFA times the vocabulary size.
     */
    public static final double ALFA = 1.0; // suavizacao de Laplace

    /**
     * Holds the instance built by rotas; further training on it changes the result for every
     * caller.
     */
    private static NaiveBayes rotasCache = null;

    /**
     * Insertion order is training order, which fixes both the order in which classes are scored
     * and how ties are broken.
     */
    private final Map<String, Integer> exemplosPorClasse = new LinkedHashMap<String, Integer>();
    private final Map<String, Map<String, Integer>> contagem = new LinkedHashMap<String, Map<String, Integer>>();
    /**
     * Per class, the sum of all weighted term counts, used as the base of the smoothing
     * denominator.
     */
    private final Map<String, Integer> totalTermos = new LinkedHashMap<String, Integer>();
    /**
     * Shared across classes, so training any class enlarges every class's denominator.
     */
    private final Set<String> vocabulario = new HashSet<String>();
    private int totalExemplos = 0;

    public void treinar(String classe, String texto) {
        treinar(classe, texto, 1);
    }

    public void treinar(String classe, String texto, int multiplicador) {
        // Null input or a non-positive weight is ignored, leaving all counters untouched.
        if (classe == null || texto == null || multiplicador <= 0) return;
        Map<String, Integer> vetor = Tfidf.termos(texto);
        // Skipping texts with no terms ensures a class only exists once it has term totals, so
        // later lookups in totalTermos never return null for a known class.
        if (vetor.isEmpty()) return;
        Integer anterior = exemplosPorClasse.get(classe);
        exemplosPorClasse.put(classe, (anterior == null ? 0 : anterior.intValue()) + multiplicador);
        totalExemplos += multiplicador;
        Map<String, Integer> contagemClasse = contagem.get(classe);
        if (contagemClasse == null) {
            contagemClasse = new HashMap<String, Integer>();
            contagem.put(classe, contagemClasse);
        }
        int somaTermos = 0;
        for (Map.Entry<String, Integer> e : vetor.entrySet()) {
            // A multiplier of 3 counts the text exactly as if it were trained three times.
            int quantidade = e.getValue().intValue() * multiplicador;
            Integer anteriorTermo = contagemClasse.get(e.getKey());
            contagemClasse.put(e.getKey(), (anteriorTermo == null ? 0 : anteriorTermo.intValue()) + quantidade);
            vocabulario.add(e.getKey());
            somaTermos += quantidade;
        }
        Integer anteriorTotal = totalTermos.get(classe);
        totalTermos.put(classe, (anteriorTotal == null ? 0 : anteriorTotal.intValue()) + somaTermos);
    }

    public Set<String> classes() { return new LinkedHashSet<String>(exemplosPorClasse.keySet()); }

    public int exemplos() { return totalExemplos; }

    public int vocabulario() { return vocabulario.size(); }

    /** Log-probabilidade nao normalizada da classe para um texto. */
    public double logProbabilidade(String classe, String texto) {
        Integer exemplosClasse = exemplosPorClasse.get(classe);
        // An unknown class or an untrained model scores negative infinity, which softmax then
        // turns into zero probability.
        if (exemplosClasse == null || totalExemplos == 0) return Double.NEGATIVE_INFINITY;
        double logPrior = Math.log(exemplosClasse.intValue() / (double) totalExemplos);
        Map<String, Integer> contagemClasse = contagem.get(classe);
        int totalClasse = totalTermos.get(classe).intValue();
        // Example: a class with 3 of 5 examples, 10 term occurrences and a vocabulary of 20 gives
        // a prior of log 0.6 and a denominator of 30. A query term it never saw adds log(1/30) per
        // occurrence, and a term counted twice adds log(3/30). Terms absent from the whole
        // vocabulary still lower every class's score, each by that class's own denominator.
        double denominador = totalClasse + ALFA * vocabulario.size();
        double log = logPrior;
        for (Map.Entry<String, Integer> e : Tfidf.termos(texto).entrySet()) {
            Integer qtd = contagemClasse.get(e.getKey());
            double freq = qtd == null ? 0 : qtd.intValue();
            log += e.getValue().intValue() * Math.log((freq + ALFA) / denominador);
        }
        return log;
    }

    /** Probabilidades normalizadas por classe (softmax estabilizado). */
    public Map<String, Double> probabilidades(String texto) {
        Map<String, Double> logs = new LinkedHashMap<String, Double>();
        double max = Double.NEGATIVE_INFINITY;
        for (String classe : exemplosPorClasse.keySet()) {
            double l = logProbabilidade(classe, texto);
            logs.put(classe, l);
            if (l > max) max = l;
        }
        Map<String, Double> exps = new LinkedHashMap<String, Double>();
        double soma = 0.0;
        for (Map.Entry<String, Double> e : logs.entrySet()) {
            // Subtracting the maximum keeps exp from underflowing. Logs of -1000 and -1002 become
            // exp(0)=1 and exp(-2)≈0.135, which normalize to about 0.88 and 0.12.
            double v = Math.exp(e.getValue().doubleValue() - max);
            exps.put(e.getKey(), v);
            soma += v;
        }
        List<Map.Entry<String, Double>> ordenado = new ArrayList<Map.Entry<String, Double>>(exps.entrySet());
        // Sorts by descending probability; the sort is stable, so equal scores keep training
        // order. The LinkedHashMap then preserves this order for callers.
        Collections.sort(ordenado, new Comparator<Map.Entry<String, Double>>() {
            @Override
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                return Double.compare(b.getValue().doubleValue(), a.getValue().doubleValue());
            }
        });
        Map<String, Double> resultado = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> e : ordenado) {
            resultado.put(e.getKey(), soma == 0 ? 0.0 : e.getValue().doubleValue() / soma);
        }
        return resultado;
    }

    public String classificar(String texto) {
        Map<String, Double> p = probabilidades(texto);
        // Relies on probabilidades returning the most probable class first; on a tie the
        // earliest-trained class wins.
        return p.isEmpty() ? null : p.keySet().iterator().next();
    }

    public double confianca(String texto) {
        Map<String, Double> p = probabilidades(texto);
        // Gives the top class's normalized probability, or 0.0 when nothing has been trained.
        return p.isEmpty() ? 0.0 : p.values().iterator().next().doubleValue();
    }

    /** Termos que mais empurram o texto para a classe vencedora contra a segunda colocada. */
    public List<String> explicar(String texto, int maximo) {
        Map<String, Double> p = probabilidades(texto);
        List<String> explicacao = new ArrayList<String>();
        // With fewer than two classes there is no runner-up to compare against, so the list is
        // empty.
        if (p.size() < 2) return explicacao;
        Iterator<String> it = p.keySet().iterator();
        String vencedor = it.next();
        String segundo = it.next();
        Map<String, Integer> contagemVencedor = contagem.get(vencedor);
        Map<String, Integer> contagemSegundo = contagem.get(segundo);
        double denVencedor = totalTermos.get(vencedor).intValue() + ALFA * vocabulario.size();
        double denSegundo = totalTermos.get(segundo).intValue() + ALFA * vocabulario.size();
        final Map<String, Double> odds = new HashMap<String, Double>();
        for (Map.Entry<String, Integer> e : Tfidf.termos(texto).entrySet()) {
            // Terms containing a colon are never offered as an explanation.
            if (e.getKey().contains(":")) continue;
            Integer iv = contagemVencedor.get(e.getKey());
            Integer is = contagemSegundo.get(e.getKey());
            double pv = ((iv == null ? 0 : iv.intValue()) + ALFA) / denVencedor;
            double ps = ((is == null ? 0 : is.intValue()) + ALFA) / denSegundo;
            // Each term's weight is its count times the log ratio of its smoothed probabilities. A
            // term seen 3 times in a winner with denominator 30 and never in a runner-up with
            // denominator 25 gives log((4/30)/(1/25)) ≈ 1.20.
            odds.put(e.getKey(), e.getValue().intValue() * Math.log(pv / ps));
        }
        List<String> chaves = new ArrayList<String>(odds.keySet());
        Collections.sort(chaves, new Comparator<String>() {
            @Override public int compare(String a, String b) {
                return Double.compare(odds.get(b).doubleValue(), odds.get(a).doubleValue());
            }
        });
        for (String chave : chaves) {
            // Stops at the limit or at the first term that does not favour the winner; a maximo of
            // zero or less yields an empty list.
            if (explicacao.size() >= maximo || odds.get(chave).doubleValue() <= 0) break;
            explicacao.add(chave);
        }
        return explicacao;
    }

    /**
     * Rotas de linguagem do Yoio: pesquisar (pedir informacao) vs conversar
     * (papo casual, desabafo, criacao). Aprendido com exemplos canonicos.
     */
    public static synchronized NaiveBayes rotas() {
        // The method is synchronized, so concurrent first calls build the instance once.
        if (rotasCache != null) return rotasCache;
        NaiveBayes nb = new NaiveBayes();
        String[] pesquisar = {
            "quem foi a cantora de hyperpop",
            "quando o album novo foi lancado",
            "onde fica a capital do pais",
            "quantos anos tem o presidente",
            "qual o preco do dolar hoje",
            "noticias do campeonato de hoje",
            "quem ganhou o jogo ontem",
            "quando estreia o filme novo",
            "o que aconteceu na cidade hoje",
            "qual a previsao do clima amanha",
            "quem escreveu esse livro famoso",
            "quando nasceu o cantor",
            "onde foi o show da banda",
            "quantas pessoas foram no evento",
            "resultado do jogo de futebol",
            "cotacao da moeda estrangeira",
            "quem venceu a eleicao do governo",
            "data de lancamento do jogo novo",
            "historia da cidade antiga",
            "quem e o autor da musica famosa"
        };
        String[] conversar = {
            "eu dormi nada hoje to cansado",
            "to pensando em criar uma lore nova",
            "eu sou kawaiizinho fofinho",
            "me machuquei no joelho ontem",
            "to cagando agora mano",
            "eu gosto muito dessa musica nova",
            "voce acha que hyperpop e bom",
            "oi tudo bem com voce",
            "meu nome e lucas e eu moro aqui",
            "sonhei com a escola ontem",
            "to feliz hoje porque descansei",
            "quero criar um poema sobre a noite",
            "nao dormi nada hj oq eu faco",
            "eu comi pizza com a galera",
            "acho esse album muito legal",
            "to com fome e sono agora",
            "eu fui na biblioteca ontem com meu amigo",
            "valeu mano voce e divo",
            "eu nunca deveria ter te conhecido",
            "minha favorita e aquela cantora"
        };
        // Each phrase has weight 1, so both classes start with equal priors of 20 examples each.
        for (int i = 0; i < pesquisar.length; i++) nb.treinar("pesquisar", pesquisar[i]);
        for (int i = 0; i < conversar.length; i++) nb.treinar("conversar", conversar[i]);
        rotasCache = nb;
        return nb;
    }
}
