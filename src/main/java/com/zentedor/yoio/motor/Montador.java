/*
 * Learns word sequences from sentences and builds new sentences, verses and quality reports from
 * them. aprender tokenizes each sentence through Normalizador and feeds a set of parallel
 * structures: the token list, its joined text, its trigram shingles, word and shingle inverted
 * indexes, start pairs, end words, word frequencies, and order-2 and order-1 successor counts, all
 * tied to the sentence's position in corpus. gerarInterno repeatedly builds candidates through
 * candidato (escolherInicio, then sortear or salto per word), filters them with ehCopia, novidade
 * and theme checks, and keeps the best by pontuar. Every index must stay aligned with corpus,
 * which is why reaching the size cap clears everything and relearns the kept sentences. All
 * randomness comes from one Random, so a seeded instance repeats its outputs for the same sequence
 * of calls.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Montador — o cérebro do Yô.io.
 *
 * Uma cadeia de Markov de ordem 2 (pensa em pares de palavras) treinada
 * nas próprias conversas, MAIS um laço de generate-and-test que filtra as
 * criações pra ficarem melhores e MAIS ÚNICAS.
 *
 * Saídas:
 *  - gerar(tema)          → a melhor frase que ele achar
 *  - gerarVariacoes(tema) → várias frases diferentes sobre o mesmo tema
 *  - gerarPoema(tema)     → versos em sequência, puxando a rima
 *  - avaliar(tema)        → medição em números (o juiz do laço)
 */
public final class Montador {

    /**
     * Single source of every random choice (start pair, order-1 switch, weighted draw, jump);
     * sharing one instance is what makes the seeded constructor reproducible.
     */
    private final Random rnd;

    // Corpus aprendido: cada item é uma frase já tokenizada.
    private final List<List<String>> corpus = new ArrayList<>();
    /**
     * Teto do arquivo: o corpus não cresce pra sempre. Passando disso, as
     * frases mais ANTIGAS saem e tudo é RECONSTRUÍDO a partir das mais novas.
     */
    public static final int MAX_CORPUS = 5000;

    // Shingles (trios de palavras) do corpus, por frase — a métrica de
    // "quanto ele se parece com algo que já disse" (índice de Jaccard).
    private final List<Set<String>> shinglesCorpus = new ArrayList<>();
    // Índice invertido trio → frases: pra achar rápido só quem compartilha
    // algum trio com a criação (evita varrer o corpus todo).
    private final Map<String, List<Integer>> indiceShingle = new HashMap<>();

    // Cadeia de Markov: "w1 w2" → (próxima palavra → contagem)
    private final Map<String, Map<String, Integer>> tri = new HashMap<>();
    // Fallback de ordem 1: "w2" → contagens
    private final Map<String, Map<String, Integer>> bi = new HashMap<>();
    // Iniciadores: pares [M1,M2] que abrem frase
    private final List<String[]> inicios = new ArrayList<>();
    // Vocabulário dos finais de frase (onde dá pra terminar de verdade)
    private final Set<String> finais = new HashSet<>();
    // Frequência de cada palavra no corpus
    private final Map<String, Integer> freq = new HashMap<>();
    // Frases inteiras já vistas do corpus — usadas pra rejeitar qualquer
    // criação que virasse cópia.
    private final Set<String> corpusJunto = new HashSet<>();
    /**
     * Joined text of each sentence at the same index as corpus, so ehCopia can fetch a stored
     * sentence's text directly from a shingle index hit.
     */
    private final List<String> corpusTexto = new ArrayList<>();

    // Motor de LIGAÇÃO: índice palavra → frases que a contêm (acha a conversa
    // rápido, sem varrer o corpus) e, por palavra, as frases que a COMEÇAM —
    // pra costurar uma frase que já comece na ponte do que foi dito.
    private final Map<String, List<Integer>> indicePalavra = new HashMap<>();
    /**
     * Keyed by either word of a start pair; the same String[] object is shared with inicios, and a
     * sentence adds at most one entry per distinct start word.
     */
    private final Map<String, List<String[]>> inicioPorPalavra = new HashMap<>();

    /**
     * Reluctant matching with DOTALL and case-insensitive flags removes each script or style block
     * up to its first closing tag, even across lines; these run before P_TAG because stripping
     * tags first would leave the script body behind as text.
     */
    private static final Pattern P_SCRIPT = Pattern.compile("(?is)<script.*?</script>");
    private static final Pattern P_STYLE = Pattern.compile("(?is)<style.*?</style>");
    private static final Pattern P_TAG = Pattern.compile("<[^>]+>");
    private static final Pattern P_ENT = Pattern.compile("&[a-z]+;");
    /**
     * Any run of period, exclamation, question mark, semicolon or newline is one boundary, so
     * "Oi!! Tudo bem?" splits into two fragments.
     */
    private static final Pattern P_CORTE = Pattern.compile("[.!?;\\n]+");

    public Montador() {
        this(new Random());
    }

    // Com semente, o gerador fica DETERMINÍSTICO.
    public Montador(long semente) {
        this(new Random(semente));
    }

    /**
     * Both public constructors funnel here; the Random stays fixed for the object's life.
     */
    private Montador(Random rnd) {
        this.rnd = rnd;
    }

    /** Quebra um texto em palavras canônicas (via Normalizador). */
    static List<String> palavras(String texto) {
        // The canonical text is split on single spaces and empty pieces from consecutive spaces
        // are dropped, so input with no words yields an empty list.
        List<String> out = new ArrayList<>();
        String b = Normalizador.canonico(texto);
        for (String parte : b.split(" ")) {
            if (parte.length() > 0) out.add(parte);
        }
        return out;
    }

    // ----------------------------------------------------------------
    //  Aprendizado: cada frase muda o cérebro
    // ----------------------------------------------------------------

    public void aprender(String frase) {
        // Fewer than three tokens cannot form a trigram, so such sentences never enter; an exact
        // duplicate of a stored normalized sentence is also ignored, which makes relearning saved
        // memory idempotent.
        List<String> toks = palavras(frase);
        if (toks.size() < 3) return; // precisa de pelo menos 3 pra um trio
        String junta = juntar(toks);
        if (corpusJunto.contains(junta)) return; // a mesma frase não entra 2x

        // Chegou no teto? Descarta as frases mais ANTIGAS e treina de novo do
        // zero com as restantes.
        if (corpus.size() >= MAX_CORPUS) {
            // With MAX_CORPUS at 5000, subList(500, size) drops the oldest 500 sentences and keeps
            // the newest 4500; the copy is needed because corpus is cleared next. Each kept
            // sentence is relearned through this same method, rebuilding every index with fresh
            // positions, and only then is the incoming sentence added.
            List<List<String>> recentes =
                    new ArrayList<>(corpus.subList(MAX_CORPUS / 10, corpus.size()));
            corpus.clear();
            shinglesCorpus.clear();
            indiceShingle.clear();
            tri.clear();
            bi.clear();
            inicios.clear();
            finais.clear();
            freq.clear();
            corpusJunto.clear();
            corpusTexto.clear();
            indicePalavra.clear();
            inicioPorPalavra.clear();
            opcoesSalto = null;
            for (List<String> v : recentes) aprender(juntar(v));
        }

        // These lists grow together, so position corpus.size() - 1 identifies this sentence in
        // shinglesCorpus, corpusTexto and both inverted indexes.
        corpus.add(toks);
        corpusJunto.add(junta);
        corpusTexto.add(junta);
        opcoesSalto = null; // vocabulário mudou — recomputa os saltos de ligação
        // shingles da frase (deduplicados) + índice invertido
        Set<String> sh = shingles(toks);
        shinglesCorpus.add(sh);
        // índice palavra → frases (pra achar a conversa que contém uma palavra)
        for (String w : new HashSet<>(toks)) {
            List<Integer> lw = indicePalavra.get(w);
            if (lw == null) {
                lw = new ArrayList<>();
                indicePalavra.put(w, lw);
            }
            lw.add(corpus.size() - 1);
        }
        // The shingle set is already deduplicated, so each trigram lists this sentence once.
        for (String s : sh) {
            List<Integer> lst = indiceShingle.get(s);
            if (lst == null) {
                lst = new ArrayList<>();
                indiceShingle.put(s, lst);
            }
            lst.add(corpus.size() - 1);
        }
        // iniciador
        String[] ini = {toks.get(0), toks.get(1)};
        // At least three tokens exist here, so both start words are present.
        inicios.add(ini);
        // por quais palavras a frase COMEÇA (pra costurar uma frase na ponte)
        for (int k = 0; k < 2; k++) {
            String w = ini[k];
            List<String[]> lp = inicioPorPalavra.get(w);
            if (lp == null) {
                lp = new ArrayList<>();
                inicioPorPalavra.put(w, lp);
            }
            // com as duas palavras iguais, o par entra uma vez só
            if (k == 0 || !ini[1].equals(ini[0])) lp.add(ini);
        }
        // final
        finais.add(toks.get(toks.size() - 1));
        // frequência
        for (String w : toks) {
            Integer c = freq.get(w);
            freq.put(w, c == null ? 1 : c + 1);
        }
        // transições de ordem 2 (trio → próxima)
        for (int i = 0; i + 2 < toks.size(); i++) {
            // The key is the two preceding words joined by a space; a 5-token sentence adds 3
            // order-2 transitions here and 4 order-1 transitions below.
            contar(tri, toks.get(i) + " " + toks.get(i + 1), toks.get(i + 2));
        }
        // transições de ordem 1 (bigrama → próxima)
        for (int i = 0; i + 1 < toks.size(); i++) {
            contar(bi, toks.get(i), toks.get(i + 1));
        }
    }

    /**
     * APRENDE UM TEXTO INTEIRO (ex.: a página de um link): tira HTML,
     * scripts, estilos e entidades, quebra em frases e treina o cérebro
     * que já existe com cada frase boa.
     *
     * <p><b>Devolve quantas frases ENTRARAM no corpus</b> (0 se o texto
     * era só lixo).
     */
    public int aprenderTexto(String texto) {
        if (texto == null) return 0;
        String t = texto;
        t = P_SCRIPT.matcher(t).replaceAll(" ");
        t = P_STYLE.matcher(t).replaceAll(" ");
        t = P_TAG.matcher(t).replaceAll(" ");
        t = t.replace("&amp;", " e ").replace("&nbsp;", " ");
        t = P_ENT.matcher(t).replaceAll(" ");
        // The result is the change in corpus size, so fragments rejected by aprender (too short or
        // duplicates) are not counted.
        int antes = corpus.size();
        // Each fragment goes straight to aprender, which tokenizes and filters it.
        String[] frases = P_CORTE.split(t);
        for (String f : frases) aprender(f); // o funil interno separa o bom
        return corpus.size() - antes;
    }

    /**
     * Shared counter for tri and bi: creates the inner map on the first sighting of a key and
     * increments the successor's count, so counts start at 1.
     */
    private static void contar(Map<String, Map<String, Integer>> mapa, String chave, String prox) {
        Map<String, Integer> m = mapa.get(chave);
        if (m == null) {
            m = new HashMap<>();
            mapa.put(chave, m);
        }
        Integer c = m.get(prox);
        m.put(prox, c == null ? 1 : c + 1);
    }

    public int tamanhoCorpus() {
        return corpus.size();
    }

    /** As frases que o Yô ainda CARREGA dentro dele. */
    public List<String> frasesCorpus() {
        // Rebuilt from the token lists, so the text is the normalized form rather than the
        // original input.
        List<String> out = new ArrayList<>();
        for (List<String> toks : corpus) out.add(juntar(toks));
        return out;
    }

    public int vocabulario() {
        // Counts the distinct canonical words currently in the corpus.
        return freq.size();
    }

    /**
     * O Yô SABE essa palavra? Normaliza pelo Normalizador e procura no
     * vocabulário do corpus (freq).
     */
    public boolean conhece(String palavra) {
        if (palavra == null) return false;
        // Null yields false; otherwise the word is canonicalized exactly as aprender does, so the
        // lookup matches the form used as freq keys.
        return freq.containsKey(Normalizador.canonico(palavra));
    }

    // ----------------------------------------------------------------
    //  Métricas de qualidade
    // ----------------------------------------------------------------

    /**
     * NOVIDADE: 1 menos a maior semelhança de Jaccard (sobre os shingles,
     * trios de palavras) entre a criação e qualquer frase do corpus.
     *
     * 1.0 = inédita (boa). 0.0 = virou cópia do que já foi escrito, ou
     * curta demais pra ter um trio.
     */
    public double novidade(String texto) {
        return novidade(palavras(texto));
    }

    double novidade(List<String> toks) {
        Set<String> sh = shingles(toks);
        // No trigram means nothing to compare, so short inputs score 0, the same as a copy.
        if (sh.isEmpty()) return 0.0;
        double melhor = 0.0;
        // conta os trios de interseção com cada frase que compartilhou algum trio
        Map<Integer, Integer> inter = new HashMap<>();
        for (String s : sh) {
            List<Integer> lst = indiceShingle.get(s);
            if (lst == null) continue;
            for (Integer idx : lst) {
                Integer c = inter.get(idx);
                inter.put(idx, c == null ? 1 : c + 1);
            }
        }
        for (Map.Entry<Integer, Integer> e : inter.entrySet()) {
            // Union is |A| + |B| - |A∩B|: a candidate with 4 trigrams sharing 2 with a stored
            // sentence of 6 gives union 8, Jaccard 0.25 and, if that is the maximum, novidade
            // 0.75.
            int uniao = sh.size() + shinglesCorpus.get(e.getKey()).size() - e.getValue();
            if (uniao > 0) {
                melhor = Math.max(melhor, (double) e.getValue() / uniao);
            }
        }
        return 1.0 - melhor;
    }

    /**
     * CÓPIA de verdade: a frase já está no corpus, ou contém / está contida
     * numa frase do corpus que compartilha algum trio com ela. Frase vazia
     * conta como cópia.
     */
    public boolean ehCopia(String texto) {
        return ehCopia(palavras(texto));
    }

    boolean ehCopia(List<String> toks) {
        // Empty input counts as a copy, so gerarInterno never keeps it; the exact match on the
        // normalized joined text is the cheapest check and runs first.
        if (toks.isEmpty()) return true;
        String junta = juntar(toks);
        if (corpusJunto.contains(junta)) return true; // frase inteira, exata
        // frases do corpus que dividem algum trio: uma contida na outra?
        Set<Integer> cand = new HashSet<>();
        for (String s : shingles(toks)) {
            List<Integer> lst = indiceShingle.get(s);
            if (lst != null) cand.addAll(lst);
        }
        // Only sentences sharing at least one trigram are tested; the test is a character
        // substring match on the space-joined texts, in either direction.
        for (int ci : cand) {
            String cj = corpusTexto.get(ci);
            if (cj.contains(junta) || junta.contains(cj)) return true;
        }
        return false;
    }

    /**
     * FLUÊNCIA: fração dos bigramas da criação que existem na cadeia.
     * 1.0 = toda costura conecta com caminho conhecido.
     * 0.0 = nenhum par conhecido.
     */
    public double fluencia(String texto) {
        return fluencia(palavras(texto));
    }

    double fluencia(List<String> toks) {
        // Fewer than two tokens have no bigram and score 0; with 5 tokens and 3 of the 4 bigrams
        // found in bi, the result is 0.75.
        if (toks.size() < 2) return 0.0;
        int ok = 0;
        for (int i = 0; i + 1 < toks.size(); i++) {
            Map<String, Integer> suc = bi.get(toks.get(i));
            if (suc != null && suc.containsKey(toks.get(i + 1))) ok++;
        }
        return ok / (double) (toks.size() - 1);
    }

    /**
     * Contagem de "juntas" — trios da frase que o Yô nunca aprendeu (nunca
     * foi escrito assim). 0 = frase inteira feita de trios já vistos; cada
     * trio inventado eleva a contagem.
     */
    public int juncoes(String texto) {
        return juncoes(palavras(texto));
    }

    int juncoes(List<String> toks) {
        // Each position whose two-word key is unknown, or whose third word never followed it, adds
        // one; sentences under three tokens always return 0.
        int n = 0;
        for (int i = 0; i + 2 < toks.size(); i++) {
            Map<String, Integer> suc = tri.get(toks.get(i) + " " + toks.get(i + 1));
            if (suc == null || !suc.containsKey(toks.get(i + 2))) n++;
        }
        return n;
    }

    /** Frase nova que se parece com o tema — a melhor de várias tentativas. */
    public String gerar(String tema, int maxPalavras) {
        // Plain generation with no bridge words and no required words.
        return gerar(tema, maxPalavras, null);
    }

    // ----------------------------------------------------------------
    //  Motor de LIGAÇÃO (a costura por palavras: ponte + resposta)
    // ----------------------------------------------------------------

    /**
     * Quantas frases do corpus têm alguma palavra de {@code a} E alguma de
     * {@code b} — ex.: "aprendi" E "nike" JUNTOS numa frase? Usa o índice
     * invertido, sem varrer o corpus. 0 ⇒ as palavras nunca se encontram.
     */
    public int contarJunto(Collection<String> a, Collection<String> b) {
        // Gathers the sentence indexes containing any word of a, then keeps those also containing
        // any word of b; duplicate words are collapsed first, and words are looked up as given,
        // without normalization.
        Set<Integer> ca = new HashSet<>();
        for (String w : new HashSet<>(a)) {
            List<Integer> l = indicePalavra.get(w);
            if (l != null) ca.addAll(l);
        }
        if (ca.isEmpty()) return 0;
        Set<Integer> cb = new HashSet<>();
        for (String w : new HashSet<>(b)) {
            List<Integer> l = indicePalavra.get(w);
            if (l != null) cb.addAll(l);
        }
        ca.retainAll(cb);
        return ca.size();
    }

    /**
     * Gera uma frase que CONTÉM cada palavra de {@code requerido}
     * (ex.: "aprendi" E "nike"), usando {@code bridge} como conteúdo de apoio.
     */
    public String gerarCom(String tema, int maxPalavras,
                           Collection<String> bridge, Collection<String> requerido) {
        // Required words are checked after generation by exact token match, so they must already
        // be in canonical form.
        return gerarInterno(tema, maxPalavras, bridge, requerido);
    }

    public String gerar(String tema, int maxPalavras, Collection<String> bridge) {
        return gerarInterno(tema, maxPalavras, bridge, null);
    }

    /**
     * NÚCLEO da geração: monta o conteúdo-alvo (tema + bridge + requerido),
     * sorteia até 120 candidatas de exatamente {@code maxPalavras} palavras,
     * descarta cópias, finais pendurados, pouca novidade e candidatas sem
     * ligação com o tema, e fica com a de maior pontuação.
     * Passar {@code requerido=null} = sem palavras obrigatórias.
     */
    private String gerarInterno(String tema, int maxPalavras,
                           Collection<String> bridge, Collection<String> requerido) {
        // At least three words per sentence and at least three learned sentences are needed;
        // otherwise null comes back at once.
        if (maxPalavras < 3 || corpus.size() < 3) return null;
        // conteúdo-alvo, limpo de functional e de tokens de 1 letra
        Set<String> conteudo = new HashSet<>();
        if (tema != null) conteudo.addAll(palavras(tema));
        if (bridge != null) for (String b : bridge) conteudo.addAll(palavras(b));
        // Required words enter as given, without passing through palavras; functional words and
        // single letters are then removed, so the target set can end up empty.
        if (requerido != null) conteudo.addAll(requerido);
        conteudo.removeIf(w -> pendurada(w) || w.length() <= 1);
        List<String> temaToks = tema == null ? null : palavras(tema);
        // tema sem nenhuma palavra conhecida: não há o que costurar
        if (tema != null && !temaToks.isEmpty()) {
            // The check looks at the filtered target set, so a theme made only of functional
            // words, with no bridge, returns null.
            boolean conhecida = false;
            for (String w : conteudo) {
                if (freq.containsKey(w)) conhecida = true;
            }
            if (!conhecida) return null;
        }
        double melhorScore = -1e9;
        String melhorFrase = null;
        // Up to 120 attempts; a candidate is skipped when the chain stopped short of maxPalavras,
        // when it ends in a functional word, when it is a copy, or when novidade is below 0.25.
        for (int tent = 0; tent < 120; tent++) {
            List<String> cand = candidato(conteudo, maxPalavras);
            if (cand == null || cand.size() != maxPalavras) continue;
            if (pendurada(cand.get(cand.size() - 1)) || ehCopia(cand)) continue;
            double nov = novidade(cand);
            if (nov < 0.25) continue;
            String junta = juntar(cand);
            // A candidate passes if it contains a theme token or, failing that, any target word;
            // temaToks is unfiltered, so a functional theme word in the candidate is enough.
            if (tema != null) {
                // precisa tocar o tema (ou, ao menos, o conteúdo-alvo)
                boolean liga = false;
                for (String w : temaToks) {
                    if (cand.contains(w)) liga = true;
                }
                if (!liga) {
                    for (String w : cand) {
                        if (conteudo.contains(w)) liga = true;
                    }
                }
                if (!liga) continue;
            }
            // containsAll on the token list, so each required word must appear as an exact token.
            if (requerido != null && !cand.containsAll(requerido)) continue;
            double score = pontuar(cand, conteudo, nov, temaToks);
            // Ties keep the earlier candidate; the early stop after this groups as (tent >= 24 &&
            // score > 8.5) || (tent >= 12 && score > 11.0), since && binds tighter than ||.
            if (score > melhorScore) {
                melhorScore = score;
                melhorFrase = junta;
            }
            // para cedo quando já achou uma boa o bastante
            if (tent >= 24 && melhorScore > 8.5 || tent >= 12 && melhorScore > 11.0) break;
        }
        // só devolve se houver ao menos um trio novo (não é trecho decorado)
        if (melhorFrase != null && juncoes(melhorFrase) != 0) return melhorFrase;
        // Also reached when the best candidate has no unseen trigram: juncoes of 0 means it is
        // made entirely of learned trigrams, so it is rejected rather than returned.
        return null;
    }

    /** Pontuação de uma candidata: conteúdo, tema, novidade, fluência, variedade e final. */
    private double pontuar(List<String> cand, Set<String> conteudo, double novidade,
                           List<String> temaToks) {
        // Counts words of the candidate that are in the target set and, separately, in the theme
        // tokens; both counts are capped in the sum so stuffing more of them stops paying off.
        int noTema = 0;
        int noConteudo = 0;
        for (String w : cand) {
            if (conteudo.contains(w)) noConteudo++;
        }
        if (temaToks != null) {
            for (String w : cand) {
                if (temaToks.contains(w)) noTema++;
            }
        }
        // variedade and repetidas both come from the distinct-token count, so a repeated word
        // lowers the score twice.
        double variedade = new HashSet<>(cand).size() / (double) cand.size();
        double fimBom = finais.contains(cand.get(cand.size() - 1)) ? 0.5 : 0.0;
        int repetidas = cand.size() - new HashSet<>(cand).size();
        // Example: a 6-word candidate with 2 target words, 1 theme word, novidade 0.8, 2 unseen
        // trigrams, fluencia 1.0, no repeats and a known end word scores 3.0 + 3.0 + 3.2 + 1.4 +
        // 2.0 + 2.5 + 0.5 = 15.6; unseen trigrams raise the score.
        double soma = Math.min(noConteudo, 3) * 1.5 + Math.min(noTema, 2) * 3.0 + 4.0 * novidade
                + juncoes(cand) * 0.7 + fluencia(cand) * 2.0 + variedade * 2.5 + fimBom;
        return soma - repetidas * 1.2;
    }

    /** Monta UMA frase candidata seguindo a cadeia a partir de um início. */
    private List<String> candidato(Set<String> tema, int max) {
        // Starts from a start pair, so every candidate already has two words before the loop.
        String[] ini = escolherInicio(tema);
        if (ini == null) return null;

        List<String> texto = new ArrayList<>(Arrays.asList(ini));

        while (texto.size() < max) {
            // de vez em quando força ordem 1 (quebra o eco do trio)
            boolean usarO1 = texto.size() >= 3 && rnd.nextDouble() < 0.45;
            Map<String, Integer> suc = null;

            // Lookup order: order-2 successors unless the 45% order-1 switch fired (possible only
            // from three words on), then order-1 successors of the last word, then order-2 again,
            // which matters when the switch skipped it and bi had nothing.
            if (texto.size() >= 2 && !usarO1) {
                String w1 = texto.get(texto.size() - 2);
                String w2 = texto.get(texto.size() - 1);
                suc = tri.get(w1 + " " + w2);
            }
            if (suc == null || suc.isEmpty()) {
                suc = bi.get(texto.get(texto.size() - 1));
            }
            if ((suc == null || suc.isEmpty()) && texto.size() >= 2) {
                String w1 = texto.get(texto.size() - 2);
                suc = tri.get(w1 + " " + texto.get(texto.size() - 1));
            }

            // JUNTA SECA: a cadeia empacou aqui (nada aprendido continua este
            // trecho). Tenta o SALTO de ligação — traz uma palavra conhecida e
            // a cadeia segue a partir dela. Sem salto possível, ou sem espaço
            // pra continuar depois dele, a tentativa é descartada.
            if (suc == null || suc.isEmpty()) {
                String salto = salto(texto, tema);
                // A jump needs room for at least one chained word after it: with max 6 and 5 words
                // already, the attempt is discarded; with 4 words, the jump makes 5 and the loop
                // continues.
                if (salto == null || texto.size() >= max - 1) return null;
                texto.add(salto);
                continue;
            }

            // A null draw abandons the whole attempt and gerarInterno moves on to the next try.
            String prox = sortear(suc, texto, tema, max);
            if (prox == null) return null; // a frase travou: descarta essa tentativa
            texto.add(prox);
        }
        return texto;
    }

    /**
     * Built lazily from freq and bi and reset to null by aprender whenever a sentence is added or
     * the corpus is rebuilt.
     */
    private List<String> opcoesSalto = null;        // cache: palavras com cadeia que não são functional

    /**
     * SALTO de ligação: traz uma palavra que o Yô CONHECE (tem cadeia) e
     * que ainda não está na frase — de preferência uma da CONVERSA
     * (bridge/tema). Costura entre ilhas que a Markov isolada nunca ligaria
     * (ex.: "aprendi" → ... → "nike").
     */
    private String salto(List<String> texto,
                         Set<String> bridge) {
        // Keeps words that have at least one order-1 successor and are not functional, computed
        // once per vocabulary state.
        if (opcoesSalto == null) {
            opcoesSalto = new ArrayList<>();
            for (String w : freq.keySet()) {
                // TEM cadeia E NÃO é functional: a ponte é por CONTEÚDO.
                if (bi.containsKey(w) && !pendurada(w)) opcoesSalto.add(w);
            }
        }
        List<String> cands = new ArrayList<>();
        // Words already in the sentence are excluded, so a jump never repeats a word; when every
        // option is used there is no jump.
        for (String w : opcoesSalto) if (!texto.contains(w)) cands.add(w);
        if (cands.isEmpty()) return null;
        // Prefere uma palavra da conversa; sem nenhuma, salto cego.
        List<String> naConversa = new ArrayList<>();
        // Here bridge is the target content set passed down from candidato, not the raw bridge
        // argument.
        for (String w : cands) if (bridge.contains(w)) naConversa.add(w);
        if (!naConversa.isEmpty()) cands = naConversa;
        return cands.get(rnd.nextInt(cands.size()));
    }

    /** Sorteia um par [M1,M2] de onde começar a geração, de preferência
     *  um que comece com palavra do tema. */
    private String[] escolherInicio(Set<String> tema) {
        if (inicios.isEmpty()) return null;
        // 35% começa no acaso total (variação), 65% tenta ancorar no assunto
        if (rnd.nextDouble() >= 0.35) {
            // Reached about 65% of the time; start pairs whose first or second word is a target
            // word are pooled, and a pair matching two target words appears twice, doubling its
            // chance.
            List<String[]> ancorados = null;
            for (String w : tema) {
                List<String[]> l = inicioPorPalavra.get(w);
                if (l != null && !l.isEmpty()) {
                    if (ancorados == null) ancorados = new ArrayList<>(l);
                    else ancorados.addAll(l);
                }
            }
            if (ancorados != null && !ancorados.isEmpty()) {
                return ancorados.get(rnd.nextInt(ancorados.size()));
            }
        }
        // Uniform draw over all start pairs; also reached when no target word opens any sentence.
        return inicios.get(rnd.nextInt(inicios.size()));
    }

    /** Escolhe UMA próxima palavra com junção + tema + progresso. */
    private String sortear(Map<String, Integer> suc, List<String> texto,
                           Set<String> tema, int max) {
        // Each successor gets a weight built from its count and adjusted for theme, reuse,
        // repeated trigrams, functional pairs, "e" runs and the last slot; one word is then drawn
        // by weight.
        Map<String, Double> pesos = new HashMap<>();
        double total = 0;
        for (Map.Entry<String, Integer> e : suc.entrySet()) {
            String w = e.getKey();
            // Square root flattens counts: 9 occurrences weigh 3, a single one weighs 1.
            double peso = Math.sqrt(e.getValue()); // achata pra não travar no comum

            // A target word seen 9 times goes from 3 to 12.
            if (tema.contains(w)) peso *= 4.0;       // palavra do conteúdo-alvo

            boolean pm = pendurada(w);
            int emTexto = 0;
            for (String t : texto) if (t.equals(w)) emTexto++;
            // palavra já usada perde força; de conteúdo fora do tema, não repete
            if (emTexto > 0) peso *= Math.pow(0.12, emTexto);
            // Content words outside the target set are zeroed after one use, content target words
            // keep a 0.12 factor until their second use, and functional words are only damped,
            // e.g. used twice they keep 0.12² ≈ 0.0144.
            if (emTexto >= 1 && !pm && !tema.contains(w)) peso = 0.0;
            if (emTexto >= 2 && !pm)      peso = 0.0;

            // The trigram this word would complete is compared with every trigram already in the
            // text; an exact repeat sets the weight to zero.
            if (texto.size() >= 2) {
                // trio que ficaria: se já existe no texto, bloqueia
                String trio = texto.get(texto.size() - 2) + " " + texto.get(texto.size() - 1) + " " + w;
                for (int i = 0; i + 2 < texto.size(); i++) {
                    if ((texto.get(i) + " " + texto.get(i + 1) + " " + texto.get(i + 2))
                            .equals(trio)) {
                        peso = 0.0;
                    }
                }
            }
            if (w.equals(texto.get(texto.size() - 1))) peso *= 0.01; // não repete a colada
            // duas functional seguidas quase nunca
            if (pm && pendurada(texto.get(texto.size() - 1))) peso *= 0.05;
            // "e" demais vira enumeração
            if (w.equals("e")) {
                // es counts every "e" already present; from the third "e" on the weight is
                // multiplied by 0.08.
                int es = 0;
                for (String t : texto) if (t.equals("e")) es++;
                if (es >= 2) peso *= 0.08;
            }
            // última palavra: puxa quem costuma fechar frase
            if (texto.size() == max - 1 && finais.contains(w)) peso *= 2.5;

            pesos.put(w, peso);
            total += peso;
        }
        // Roulette draw: r falls in [0, total) and each weight is subtracted in map iteration
        // order until r drops below zero; with weights 1 and 3 and r = 2.5, the first leaves
        // 1.5 and the second leaves -1.5, so the second word wins. A zero weight never wins.
        double r = rnd.nextDouble() * total;
        for (Map.Entry<String, Double> e : pesos.entrySet()) {
            r -= e.getValue();
            if (r < 0) return e.getKey();
        }
        // Reached when every weight is zero (all successors blocked), or by rounding.
        return null;
    }

    // ----------------------------------------------------------------
    //  Saídas turbinadas
    // ----------------------------------------------------------------

    /**
     * Até {@code quantas} variações DO MESMO TEMA: não cospe a mesma coisa
     * de sempre — cospe possibilidades. Frases repetidas são descartadas.
     */
    public List<String> gerarVariacoes(String tema, int maxPalavras, int quantas,
                                       Collection<String> bridge) {
        List<String> out = new ArrayList<>();
        // Up to twelve generation calls per requested sentence; exact duplicates are skipped, so
        // fewer than quantas may come back, including an empty list.
        for (int tent = 0; tent < quantas * 12 && out.size() < quantas; tent++) {
            String f = gerar(tema, maxPalavras, bridge);
            if (f != null && !out.contains(f)) out.add(f);
        }
        return out;
    }

    /**
     * Versos em sequência: cada verso é a melhor tentativa entre várias,
     * pontuada por novidade, menos palavras repetidas dos versos anteriores
     * e um bônus se rimar com o verso anterior.
     *
     * Se um verso não render nada, para ali e devolve o que já foi escrito
     * (null se nada foi escrito).
     */
    public String gerarPoema(String tema, int versos, int maxPalavras,
                             Collection<String> bridge) {
        List<String> escritos = new ArrayList<>();
        // assinatura de vocabulário de cada verso já escrito (pra evitar o
        // MESMO verso com palavras trocadas)
        List<Set<String>> ocupadas = new ArrayList<>();

        for (int v = 0; v < versos; v++) {
            double melhorScore = -1e9;
            String melhorVerso = null;

            // 24 attempts per verse: the first 12 aim at maxPalavras, then even attempts add one
            // word and odd ones remove one, never below 4; with maxPalavras 4, attempt 13 still
            // targets 4.
            for (int tent = 0; tent < 24; tent++) {
                // variação de tamanho: metade na métrica, o resto alternando
                // uma palavra a mais / a menos
                int alvo = Math.max(4, maxPalavras
                        + (tent < 12 ? 0 : (tent % 2 == 0 ? 1 : -1)));
                String vv = gerar(tema, alvo, bridge);
                if (vv == null) continue;
                // sem repetir a frase já escrita
                if (escritos.contains(vv)) continue;

                // Score starts from novidade (0 to 1) and loses 0.35 per word shared with each
                // earlier verse, so a word present in two earlier verses costs 0.7.
                double score = novidade(vv);                 // inédito
                Set<String> tv = new HashSet<>(palavras(vv));
                // sobreposição com versos anteriores tira pontos ⇒ palavras
                // TROCADAS entre versos.
                for (Set<String> anterior : ocupadas) {
                    int repetidas = 0;
                    for (String w : anterior) if (tv.contains(w)) repetidas++;
                    score -= repetidas * 0.35;               // penaliza palavra igual
                }
                // Rhyming with the immediately preceding verse adds 2.5, more than the whole
                // novidade range.
                if (!escritos.isEmpty()
                        && rima(escritos.get(escritos.size() - 1), vv)) {
                    score += 2.5;                            // e puxa a RIMA
                }
                if (score > melhorScore) {
                    melhorScore = score;
                    melhorVerso = vv;
                }
            }
            // Stops at the first verse that yields nothing, returning the verses so far or null.
            if (melhorVerso == null) {
                return escritos.isEmpty() ? null : juntarLinhas(escritos);
            }
            escritos.add(melhorVerso);
            // The chosen verse's word set feeds the overlap penalty of all later verses.
            ocupadas.add(new HashSet<>(palavras(melhorVerso)));
        }
        return juntarLinhas(escritos);
    }

    /**
     * O LAÇO DE MELHORIA: gera N frases sobre o tema e mede cada uma pelo
     * mesmo termômetro. Devolve um relatório em texto — é o juiz ficando
     * visível.
     */
    public String avaliar(String tema, int maxPalavras, int amostras, Collection<String> bridge) {
        // Each sample is an independent gerar call; failed ones count in amostras but not in ok,
        // averages divide by ok, and Locale.US keeps the decimal separator a period.
        int ok = 0, copias = 0, juncoesTot = 0;
        double somaNov = 0, somaFlu = 0;
        for (int i = 0; i < amostras; i++) {
            String f = gerar(tema, maxPalavras, bridge);
            if (f == null) continue;
            ok++;
            if (ehCopia(f)) copias++;
            somaNov += novidade(f);
            somaFlu += fluencia(f);
            juncoesTot += juncoes(f);
        }
        return "montou=" + ok + "/" + amostras
                + " copias=" + copias
                + " novidadeMedia=" + (ok == 0 ? "0" : String.format(Locale.US, "%.2f", somaNov / ok))
                + " fluenciaMedia=" + (ok == 0 ? "0" : String.format(Locale.US, "%.2f", somaFlu / ok))
                + " juncoesMedia=" + (ok == 0 ? "0" : String.format(Locale.US, "%.1f", juncoesTot / (double) ok));
    }

    // ----------------------------------------------------------------
    //  Persistência
    // ----------------------------------------------------------------

    /** Corpo completo em texto, uma frase por linha. */
    public String serializar() {
        // Writes the normalized joined form of each sentence, oldest first, one per line.
        StringBuilder sb = new StringBuilder();
        for (List<String> toks : corpus) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(juntar(toks));
        }
        return sb.toString();
    }

    /** Reaprende uma memória salva por {@link #serializar()}. */
    public void desserializar(String texto) {
        // Lines are relearned in order, restoring oldest-first order; blank, short or duplicate
        // lines are dropped by aprender, and lines add to whatever corpus already exists.
        if (texto == null) return;
        for (String linha : texto.split("\n")) {
            aprender(linha);
        }
    }

    // ----------------------------------------------------------------
    //  Rima
    // ----------------------------------------------------------------

    /**
     * Rima por sufixo: as duas últimas letras da última palavra de cada
     * texto (palavras diferentes, com 3+ letras).
     */
    public static boolean rima(String a, String b) {
        // Compares the last two letters of each final normalized word: "casa" and "mesa" rhyme via
        // "sa", while the same word twice or a word under three letters never rhymes.
        List<String> ta = palavras(a);
        List<String> tb = palavras(b);
        if (ta.isEmpty() || tb.isEmpty()) return false;
        String ua = ta.get(ta.size() - 1);
        String ub = tb.get(tb.size() - 1);
        if (ua.equals(ub) || ua.length() < 3 || ub.length() < 3) return false;
        return ua.substring(ua.length() - 2).equals(ub.substring(ub.length() - 2));
    }

    // ----------------------------------------------------------------
    //  Utilidades
    // ----------------------------------------------------------------

    // Shingles = TRIOS de palavras consecutivas (k=3): base da métrica de
    // novidade e da busca de cópia.
    private static Set<String> shingles(List<String> toks) {
        // n tokens give up to n - 2 trigrams; repeated trigrams collapse in the set, and fewer
        // than three tokens give an empty set.
        Set<String> s = new HashSet<>();
        for (int i = 0; i + 2 < toks.size(); i++) {
            s.add(toks.get(i) + " " + toks.get(i + 1) + " " + toks.get(i + 2));
        }
        return s;
    }

    /**
     * Single spaces between tokens; this form is the key for corpusJunto and the text compared in
     * ehCopia.
     */
    private static String juntar(List<String> toks) {
        StringBuilder sb = new StringBuilder();
        for (String t : toks) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(t);
        }
        return sb.toString();
    }

    // Junta versos com quebra de linha (saída em versos, um por linha).
    private static String juntarLinhas(List<String> linhas) {
        // Newline between verses with none trailing.
        StringBuilder sb = new StringBuilder();
        for (String l : linhas) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(l);
        }
        return sb.toString();
    }

    // Palavras functional: não fecham frase nem servem de conteúdo.
    static boolean pendurada(String w) {
        // Exact match against a fixed list of canonical short words; used to block sentence
        // endings, strip target content, exclude jump words and damp consecutive pairs in sortear.
        return w.equals("a") || w.equals("o") || w.equals("e")
                || w.equals("de") || w.equals("do") || w.equals("da")
                || w.equals("no") || w.equals("na") || w.equals("em") || w.equals("com")
                || w.equals("para") || w.equals("que") || w.equals("um") || w.equals("uma")
                || w.equals("meu") || w.equals("minha") || w.equals("seu")
                || w.equals("sua") || w.equals("eu") || w.equals("ele") || w.equals("ela");
    }
}
