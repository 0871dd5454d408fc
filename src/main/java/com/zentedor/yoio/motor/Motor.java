/*
 * Turns user text into replies using only local components, with no Android dependency. Learning
 * calls pass each input to the Markov chain, Montador, TF-IDF, BM25, HMM, memories and blocks, so
 * later answers can draw on it. responderLocal runs an ordered cascade of commands and local
 * sources and returns the first non-null reply, or null when nothing local fits. consultaPesquisa
 * then decides whether to search and with what query. The montar* generators take a theme and fall
 * back to the long-context subject and then the oldest remembered like. Components are shared as
 * public fields, and the context is saved and restored as one concatenated string.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fachada pura do cérebro: entrada -> saída, ZERO Android.
 * Agrupa Normalizador + Corretor + Expansao + Qna + Blocos + Markov +
 * Montador + Markovify + construtores de resposta, e expõe API limpa
 * (aprender*, responder*, montar*). A UI só chama isso.
 */
public final class Motor {

    /**
     * Created as a field initializer, so it already exists when the constructor fills it from
     * DicionarioDados before any other component is built.
     */
    public final Dicionario dicionario = new Dicionario();
    public final Markov markov;
    public final Montador montador;
    public final Tfidf tfidf;
    public final Bm25 bm25;
    public final Hmm hmm;
    public final Contexto contexto;
    public final MemoriaLonga memoriaLonga;
    public final MemoriaPersistente memoria;
    public final Qna qna;
    public final ContextoLongo contextoLongo;
    public final EstadoDialogo estado;
    public final Correcao correcao;
    public final Blocos blocos;
    /** Trie: prefixo + palavras + "quis dizer". */
    public final PalavrasPtBr palavrasPtBr;
    /** Aprende o jeito dessa pessoa escrever (só estilística, ninguém vê). */
    public final Estilo estilo;
    /** O porão dos "ocorridos": horror honesto, interno. */
    public final Ocorridos ocorridos;
    /**
     * Distinct user likes in insertion order, capped at 200 by aprenderGosto. gostos() hands out a
     * copy, but Escolha.escolher receives the list itself.
     */
    private final List<String> gostos;

    /** Cache do Markovify: reconstrói só quando o corpus mudou de tamanho. */
    private Markovify markovifyCache = null;
    /**
     * Corpus size the cached chain was built from. It starts at -1 alongside a null cache, so the
     * first montarMarkovify call always builds one.
     */
    private int markovifyCorpus = -1;

    /**
     * The dictionary is loaded before anything else. Every other component and the likes list
     * start in the state their constructors give them.
     */
    public Motor() {
        // carrega os verbetes offline antes de montar o resto
        DicionarioDados.carregar(dicionario);
        markov = new Markov();
        montador = new Montador();
        tfidf = new Tfidf();
        bm25 = new Bm25();
        hmm = new Hmm();
        contexto = new Contexto();
        memoriaLonga = new MemoriaLonga();
        memoria = new MemoriaPersistente();
        qna = new Qna();
        contextoLongo = new ContextoLongo();
        estado = new EstadoDialogo();
        correcao = new Correcao();
        blocos = new Blocos();
        palavrasPtBr = new PalavrasPtBr();
        estilo = new Estilo();
        ocorridos = new Ocorridos();
        gostos = new ArrayList<>();
    }

    // --- memória: gostos ---
    public void aprenderGosto(String g) {
        // Null, empty or whitespace-only likes are ignored.
        if (g == null || g.trim().isEmpty()) return;
        String g2 = g.trim();
        // Duplicates are found by canonical form, so two spellings that Normalizador.canonico maps
        // to the same key count as one, and the spelling stored first is kept. The scan is linear
        // over at most 200 entries.
        String chave = Normalizador.canonico(g2);
        for (String ex : gostos) {
            if (Normalizador.canonico(ex).equals(chave)) return;
        }
        // The trimmed original text is stored, not the canonical key. Past 200 entries the oldest
        // are removed from the front, so the list holds the 200 most recent distinct likes.
        gostos.add(g2);
        while (gostos.size() > 200) gostos.remove(0);
    }

    public List<String> gostos() {
        // A fresh copy on each call, so changes by the caller do not reach the internal list.
        return new ArrayList<>(gostos);
    }

    // --- aprendizado ---
    public void aprenderFrase(String frase) {
        // Every learner except the Montador receives the sentence unconditionally.
        markov.aprender(frase);
        // Personal statements (name, home, likes, dislikes) are kept out of the Montador, so
        // generated text is not built from them. They still reach memoriaLonga.extrairFato below.
        String c = Normalizador.canonico(frase);
        if (!(c.startsWith("meu nome") || c.startsWith("me chamo") || c.startsWith("moro em")
                || c.startsWith("gosto de") || c.startsWith("nao gosto de"))) {
            montador.aprender(frase);
        }
        tfidf.adicionar(frase);
        bm25.adicionar(frase);
        // The HMM is trained on the word blocks from a fresh analysis with intent "conversa" and
        // no route or memories, not on the raw string.
        hmm.aprender(blocos.analisar(frase, "conversa", null, null, dicionario, null).palavras);
        memoria.lembrarFrase(frase);
        memoriaLonga.lembrarFrase(frase);
        memoriaLonga.extrairFato(frase);
        contextoLongo.observar(frase);
        estado.observar(frase);
        // cada frase de conversa também ensina os blocos
        blocos.aprender(frase, dicionario);
    }

    /**
     * The answer, not the question, feeds the Montador. The answer is filed under the dialogue
     * entity when one is set, otherwise under the long-context subject, and nothing is filed when
     * that is null or empty.
     */
    public void aprenderPar(String pergunta, String resposta) {
        qna.ensinar(pergunta, resposta);
        montador.aprender(resposta);
        String assunto = estado.entidade() != null ? estado.entidade()
            : contextoLongo.assunto();
        if (assunto != null && assunto.length() > 0) contexto.lembrar(assunto, resposta);
    }

    public void aprenderResposta(String resposta) {
        // Blank replies are ignored. A reply updates the long-context subject, and a non-empty
        // subject then becomes the dialogue theme.
        if (resposta == null || resposta.trim().isEmpty()) return;
        contextoLongo.observarResposta(resposta);
        String tema = contextoLongo.assunto();
        if (tema.length() > 0) estado.definirTema(tema);
    }

    public void definirEntidade(String entidade) {
        estado.definirEntidade(entidade);
    }

    // --- contexto longo (salvar/carregar via JSON) ---
    public String serializarContexto() {
        // The four serialized parts are concatenated with no separator. desserializarContexto
        // hands the whole string to each component, so each one must find its own part in the
        // combined text.
        return contextoLongo.serializar() + estado.serializar() + memoriaLonga.serializar()
                + blocos.serializar();
    }

    public void desserializarContexto(String json) {
        // Null or empty input leaves every component untouched.
        if (json == null || json.length() == 0) return;
        contextoLongo.desserializar(json);
        estado.desserializar(json);
        memoriaLonga.desserializar(json);
        blocos.desserializar(json);
        // Likes restored into memoriaLonga are copied into the local list through aprenderGosto,
        // so de-duplication and the 200 cap still apply.
        for (String g : memoriaLonga.gostos()) aprenderGosto(g);
    }

    /**
     * Likes are cleared in both places: the local list, and the "gostos" and "nao_gostos" entries
     * of memoriaLonga.
     */
    public void esquecerGostos() {
        gostos.clear();
        memoriaLonga.esquecer("gostos");
        memoriaLonga.esquecer("nao_gostos");
    }

    /** Kawa esquece o contexto atual, a conversa recente e o que aprendeu localmente. */
    public void esquecerContextoMemoria() {
        // Resets Q&A, subjects, dialogue state, filed answers, facts, likes and learned block
        // vocabulary. The dictionary, Markov chain, Montador, TF-IDF, BM25, HMM, style and
        // ocorridos keep what they hold.
        qna.limpar();
        contextoLongo.limpar();
        estado.limpar();
        contexto.limpar();
        memoriaLonga.limpar();
        gostos.clear();
        blocos.limparAprendido();   // apaga o vocabulário que ela APRENDEU; o alfabeto fica
    }

    // --- respostas (núcleo LOCAL, sem IA) ---
    /** Retorna a resposta local ou null se precisar pesquisar. */
    public String responderLocal(String frase) {
        // toda frase ensina o jeito de conversar dessa pessoa
        estilo.observar(frase);
        // Style is observed for every input before any early return. A correction lesson is
        // checked next and consumes the input when correcao.ensinar accepts it.
        if (correcao.ensinar(frase)) {
            return "corrigido. não erro isso de novo.";
        }
        // Perigo.guiar outranks every later branch. The sentence is logged in ocorridos and only
        // the guidance text goes back.
        String seg = Perigo.guiar(frase);
        if (seg != null) {
            ocorridos.registrar(frase);   // registra o horror, mas NUNCA entrega
            return seg;
        }
        // A solution is returned only when Solucoes finds one and the canonical text also mentions
        // a problem, a solution, no wifi or a freeze. Otherwise the cascade continues even though
        // sol was found. For example, "o celular travou" returns sol if Solucoes resolves it.
        String sol = Solucoes.resolver(frase);
        String canSol = Normalizador.canonico(frase);
        if (sol != null && (canSol.contains("problema")
                || canSol.contains("solucao") || canSol.contains("sem wifi")
                || canSol.contains("travou"))) {
            return sol;
        }
        // Command checks below test the canonical text, but several take their argument from the
        // raw frase. The raw and canonical forms must therefore keep the same leading words.
        String can = Normalizador.canonico(frase);
        // diccao de musica e fonetica
        if (can.startsWith("como se fala ") || can.startsWith("diccao de ")) {
            // Skips the prefix: three words for "como se fala", two for "diccao de".
            int inicio = frase.indexOf(' ', frase.indexOf(' ') + 1) + 1;
            if (can.startsWith("como se fala ")) inicio = frase.indexOf(' ', inicio) + 1;
            return Diccao.explicar(frase.substring(inicio).trim());
        }
        if (can.equals("ocorridos") || can.equals("relatorio")) {
            return ocorridos.relatorio();
        }
        if (can.startsWith("analogia de ")) {
            // 12 is the length of "analogia de ", so the raw text after that prefix is what gets
            // compared.
            return Analogia.comparar(frase.substring(12).trim());
        }
        if (can.equals("memoria")) {
            return memoriaLonga.resumo();
        }
        // blocos canônicos (como o Kawa entendeu a frase)
        if (can.contains("blocos") || can.contains("tabu")
                || can.contains("como voce entendeu") || can.contains("como vc entendeu")) {
            return analisarBlocos(frase);
        }
        // lista as funções do bot
        if (can.equals("funcoes") || can.equals("comandos")) {
            return Funcoes.listar();
        }
        // !leitura <frase>: entendimento estruturado da frase
        if (can.startsWith("!leitura") || can.startsWith("leitura ")) {
            // Strips an optional "!" and the word "leitura", ignoring case. An empty rest falls
            // back to a fixed demo sentence, and the route from classificarFrase is appended.
            String alvo = frase.replaceFirst("(?i)^!?leitura\\s*", "");
            if (alvo.trim().length() == 0) alvo = "eu nao dormi nada hoje";
            return Leitura.ler(alvo).descrever()
                    + "\nrota: " + classificarFrase(alvo).rota;
        }
        // The demo commands from here on share one shape: strip the command word, use a sample
        // input when nothing is left, and return a text report of the algorithm's output.
        if (can.equals("radical") || can.startsWith("radical ")) {
            String alvo = frase.replaceFirst("(?i)^!?radical\\s*(de\\s+)?", "").trim();
            if (alvo.length() == 0) alvo = "cantoras";
            StringBuilder sb = new StringBuilder("radical (stemming, sem IA):");
            for (String t : Normalizador.tokens(alvo)) {
                sb.append("\n").append(t).append(" -> ").append(Radical.radical(t));
            }
            return sb.toString();
        }
        if (can.equals("tfidf") || can.startsWith("tfidf ")) {
            String alvo = frase.replaceFirst("(?i)^!tfidf\\s*", "").trim();
            if (alvo.length() == 0) {
                return "manda !tfidf <frase> que eu mostro as frases guardadas mais parecidas"
                        + " (TF-IDF + radical + bigrama, sem IA)";
            }
            // Top three stored sentences by TF-IDF. An empty ranking gets its own message rather
            // than an empty list.
            List<String> top = tfidf.ranking(alvo, 3);
            if (top.isEmpty()) return "nenhuma frase guardada parecida com isso ainda";
            StringBuilder sb = new StringBuilder("mais parecidas (TF-IDF):");
            for (String f : top) sb.append("\n• ").append(f);
            return sb.toString();
        }
        if (can.equals("bayes") || can.startsWith("bayes ")) {
            String alvo = frase.replaceFirst("(?i)^!bayes\\s*", "").trim();
            if (alvo.length() == 0) alvo = "quem ganhou o jogo ontem";
            // Each route's probability is rounded to a whole percentage. Up to four terms that
            // pushed the result are listed, and the final route from classificarFrase is reported
            // separately.
            NaiveBayes nb = NaiveBayes.rotas();
            Map<String, Double> prob = nb.probabilidades(alvo);
            StringBuilder sb = new StringBuilder("naive bayes (sem IA):");
            for (Map.Entry<String, Double> e : prob.entrySet()) {
                sb.append("\n").append(e.getKey()).append(": ")
                  .append(Math.round(e.getValue() * 100)).append("%");
            }
            List<String> emp = nb.explicar(alvo, 4);
            if (!emp.isEmpty()) sb.append("\nempurraram: ")
                    .append(String.join(", ", emp));
            sb.append("\nrota final: ").append(classificarFrase(alvo).rota);
            return sb.toString();
        }
        if (can.equals("hmm") || can.startsWith("hmm ")) {
            String alvo = frase.replaceFirst("(?i)^!hmm\\s*", "").trim();
            if (alvo.length() == 0) alvo = "eu sou kawaiizinho fofinho";
            Hmm.Etiquetas et = hmm.etiquetar(alvo);
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            return "hmm + viterbi (sem IA):\n" + et.descrever()
                    + "\nlog da sequencia: " + String.format(Locale.US, "%.2f", et.logProbabilidade)
                    + " \u00b7 treinado em " + hmm.frasesTreinadas() + " frases";
        }
        if (can.equals("bm25") || can.startsWith("bm25 ")) {
            String alvo = frase.replaceFirst("(?i)^!bm25\\s*", "").trim();
            if (alvo.length() == 0) {
                return "manda !bm25 <frase> que eu mostro as frases guardadas mais relevantes"
                        + " (BM25, sem IA)";
            }
            // Shows at most three results, each followed by bm25.nota for the stored position that
            // ranquear returned.
            List<Integer> ordem = bm25.ranquear(alvo);
            if (ordem.isEmpty()) return "nenhuma frase guardada relevante pra isso ainda";
            StringBuilder sb = new StringBuilder("mais relevantes (BM25):");
            for (int i = 0; i < ordem.size() && i < 3; i++) {
                int pos = ordem.get(i);
                sb.append("\n\u2022 ").append(bm25.ranking(alvo, 3).get(i))
                        .append(" (").append(String.format(Locale.US, "%.2f",
                        bm25.nota(alvo, pos))).append(")");
            }
            return sb.toString();
        }
        if (can.equals("corrige") || can.startsWith("corrige ")) {
            String alvo = frase.replaceFirst("(?i)^!corrige\\s*", "").trim();
            // Each token goes through corrigirPalavra. When the suggestion differs, the edit
            // distance and the Jaro-Winkler similarity as a percentage are shown. For example, if
            // the default "kawaiiznho" became "kawaiizinho", the distance would be 1 (one inserted
            // letter).
            if (alvo.length() == 0) alvo = "kawaiiznho";
            StringBuilder sb = new StringBuilder("corretor (Levenshtein + Jaro-Winkler na Trie, sem IA):");
            for (String t : Normalizador.tokens(alvo)) {
                String fix = corrigirPalavra(t);
                sb.append("\n").append(t).append(" -> ").append(fix);
                if (!fix.equals(t)) {
                    sb.append(" (distancia ").append(Corretor.distancia(t, fix))
                      .append(", semelhanca ")
                      .append(Math.round(Corretor.jaroWinkler(t, fix) * 100)).append("%)");
                } else {
                    sb.append(" (sem correcao segura)");
                }
            }
            return sb.toString();
        }
        if (can.equals("prefixo") || can.startsWith("prefixo ")) {
            String pre = frase.replaceFirst("(?i)^!prefixo\\s*", "").trim();
            if (pre.length() == 0) pre = "kawa";
            // The Trie can be empty while words are still loading, so a zero size returns a retry
            // message instead of an empty search.
            if (palavrasPtBr.tamanho() == 0) return "dicionario ainda carregando, tenta de novo ja ja";
            List<String> achadas = palavrasPtBr.prefixo(pre, 12);
            if (achadas.isEmpty()) return "nenhuma palavra do dicionario comeca com \"" + pre + "\"";
            return "prefixo na Trie (" + palavrasPtBr.tamanho() + " palavras, "
                   + palavrasPtBr.nos() + " nos):\n" + String.join(", ", achadas);
        }
        if (can.equals("resumo") || can.startsWith("resumo ")) {
            String alvo = frase.replaceFirst("(?i)^!resumo\\s*", "").trim();
            // Texts under 80 characters get usage help instead of a summary: two central sentences
            // plus up to five keywords.
            if (alvo.length() < 80) {
                return "manda !resumo <texto grande> que eu extraio as frases centrais"
                        + " (TextRank + MMR, sem IA)";
            }
            List<String> chaves = Resumo.palavrasChave(alvo, 5);
            return "resumo (TextRank + MMR, sem IA):\n"
                    + Resumo.resumir(alvo, 2)
                    + (chaves.isEmpty() ? "" : "\npalavras-chave: " + String.join(", ", chaves));
        }
        // !zoar <tema>: paródia rotulada, montada pelo gerador do próprio motor
        if (can.equals("zoar") || can.startsWith("zoar ")) {
            String alvo = frase.replaceFirst("(?i)^!?zoar\\s*", "").trim();
            if (alvo.length() == 0) alvo = "hyperpop";
            String zoeira = montarComPalavra(alvo);
            return "paródia (zoeira rotulada, sem IA): " + (zoeira != null ? zoeira
                    : "ainda não tenho vocabulário pra zoar \"" + alvo + "\"");
        }
        if (can.equals("tecnologia") || can.contains("qual tecnologia")) {
            return Tecnologia.descrever();
        }
        if (can.contains("como voce pensa") || can.contains("como vc pensa")) {
            return Inteligencia.explicarPensamento(frase);
        }
        if (can.startsWith("descreve ") || can.startsWith("descricao de ")) {
            return Descricoes.descrever(frase.substring(frase.indexOf(' ') + 1).trim());
        }
        // 0) correção automática de erro de digitação
        String corr = correcao.corrigir(frase);
        if (corr != null) return corr;
        // 0.1) pedido do tipo "monta um poema sobre X" / "faz um texto de 10 palavras"
        String pedido = montarPedido(frase);
        if (pedido != null) return pedido;
        // 0.2) reação curta
        String reacao = ReacaoCurta.responder(frase);
        if (reacao != null) return reacao;
        // 0.25) sentimento
        Sentimento.Tom tom = Sentimento.ler(frase);
        // Any non-neutral sentiment ends the cascade, so emotional sentences never reach facts,
        // Q&A, opinions or retrieval.
        if (tom != Sentimento.Tom.NEUTRO) return Sentimento.responder(tom);
        // 0.3) decisão/escolha: "vou ver sailor moon ou vampeta 24" -> sai um só
        String escolha = Escolha.escolher(frase, gostos);
        if (escolha != null) return escolha;
        // 0.5) "significado de X" -> dicionário
        if (can.startsWith("significado de ")) {
            // 15 is the length of "significado de ". A missing definition falls through to the
            // later steps instead of returning.
            String alvo = can.substring(15).trim();
            String def = dicionario.explicar(alvo);
            if (def != null) return def;
        }
        // 1) memória de fatos ("teu nome é X?" / "me chamo X" / "gosto de X")
        String fato = memoriaLonga.responderFato(frase);
        // A fact reply is also fed back as a bot reply, so the long-context subject follows it.
        if (fato != null) { contextoLongo.observarResposta(fato); return fato; }
        // 2) Q&A ensinado explicitamente
        String d = qna.responder(frase);
        if (d != null) return d;
        // 3) opinião ("o que você acha de X" / "você gosta de Y")
        if (ehOpiniao(frase)) {
            String r = montarOpiniao(frase);
            if (r != null) return r;
            String rm = montarComBlocos(temaOpiniao(frase), "opiniao");
            if (rm != null) return rm;
        }
        // 4) TF-IDF semelhança por cosseno: frase guardada mais parecida
        String tf = tfidf.maisParecido(frase, 0.65);
        // 0.65 and 0.45 are the minimum scores passed to TF-IDF and BM25. A weaker match falls
        // through to the next source, and so does the user's own sentence, as in BM25 below.
        if (tf != null && !Normalizador.canonico(tf).equals(can)) return tf;
        // 5) BM25: relevância por palavra (complementa o TF-IDF)
        String bm = bm25.maisRelevante(frase, 0.45);
        // A BM25 hit that equals the input in canonical form is rejected, so the user's own
        // sentence is not echoed back.
        if (bm != null && !Normalizador.canonico(bm).equals(can)) return bm;
        // Null tells the caller that no local source answered and a search is needed.
        return null;
    }

    /**
     * Monta uma resposta a partir de um pedido com tema/tamanho.
     * Exemplos: "monta um poema sobre gato", "faz um texto de 10 palavras sobre chuva",
     * "monta uma historia sobre ela". Retorna null se não reconhecer o pedido.
     */
    public String montarPedido(String frase) {
        String can = Normalizador.canonico(frase);
        // A request is recognized by a leading verb, or by "monta um" or "faz um" anywhere.
        // Anything else returns null so responderLocal moves on.
        boolean ehPedido = can.startsWith("faz ") || can.startsWith("monta ") || can.startsWith("escreve ")
                || can.startsWith("cria ") || can.contains("monta um") || can.contains("faz um");
        if (!ehPedido) return null;
        // The theme is everything after " sobre " (7 characters). For example, "monta um poema
        // sobre gato" gives "gato".
        int pos = can.indexOf(" sobre ");
        String tema = pos >= 0 ? can.substring(pos + 7).trim() : null;
        if (tema == null) {
            // Without "sobre", a trailing "poema/historia/conto de X" supplies X. The pattern only
            // admits lowercase letters, digits and spaces, so it runs on the canonical text.
            Matcher m = Pattern.compile("(?:poema|historia|conto) de ([a-z0-9 ]+)$").matcher(can);
            if (m.find()) tema = m.group(1).trim();
        }
        // A missing theme falls back to the long-context subject and then the oldest like, and can
        // still end up null.
        if (tema == null || tema.length() == 0) {
            tema = contextoLongo.assunto();
            if (tema == null || tema.length() <= 0) tema = gostos.isEmpty() ? null : gostos.get(0);
        }
        // Poem is checked before story, so a request mentioning both words yields a poem.
        if (can.contains("poema") || can.contains("verso")) return montarPoema(tema);
        if (can.contains("historia") || can.contains("conto")) return montarHistoria(tema);
        // Requests that name no poem, story, text or sentence are not handled here.
        if (!can.contains("texto") && !can.contains("frase")) return null;
        // The size comes from "N palavras", defaulting to 10, and "frase" without "palavras"
        // forces 8. For example, "faz um texto de 20 palavras sobre chuva" gives theme "chuva" and
        // size 20, while "faz uma frase" gives size 8.
        Matcher m = Pattern.compile("(\\d+)\\s*palavras").matcher(can);
        int tamanho = m.find() ? Integer.parseInt(m.group(1)) : 10;
        return montarTexto(tema, can.contains("frase") && !can.contains("palavras") ? 8 : tamanho);
    }

    /** Alimenta o cérebro com um texto grande. Devolve quantas frases aprendeu. */
    public int aprenderPesquisa(String texto) {
        // além do Montador, extrai os padrões de frase pros BLOCOS
        blocos.aprenderTexto(texto, dicionario);
        // Blocks learn from the text first. The returned count is the Montador's only.
        return montador.aprenderTexto(texto);
    }

    /**
     * Mostra a análise por blocos: como o Kawa leu a frase.
     * Aceita: "!blocos X", "blocos X", "tabu X", "mostra os blocos X",
     * "como voce entendeu X". Se não vier frase, usa a última da conversa.
     */
    public String analisarBlocos(String frase) {
        // Null becomes empty, which later falls back to the last conversation turn.
        String f = frase == null ? "" : frase.trim();
        String can = Normalizador.canonico(f);
        // tira o comando e fica com o que o usuário quer analisar
        for (String pre : new String[]{"!blocos ", "blocos ", "tabu ", "mostra os blocos ",
                "como voce entendeu ", "como vc entendeu "}) {
            // The prefix is matched on canonical text but cut from the trimmed raw text by the
            // same length, so canonicalization must keep the prefix length. Only the first
            // matching prefix is removed.
            if (can.startsWith(pre)) {
                f = f.substring(pre.length()).trim();
                break;
            }
        }
        // A bare command or empty rest analyzes the most recent turn with its "u:" or "b:" tag
        // stripped. With no turns, a fixed sample sentence is used.
        if (Normalizador.canonico(f).equals("blocos") || Normalizador.canonico(f).equals("tabu")
                || f.length() == 0) {
            List<String> turnos = contextoLongo.turnos();
            f = turnos.isEmpty() ? "eu dormi nada hoje"
                    : turnos.get(turnos.size() - 1).replaceFirst("^[ub]:", "").trim();
        }
        // The analysis carries the current subject, the dialogue entity and the first remembered
        // like, each added only when present.
        List<String> memorias = new ArrayList<>();
        String temaMem = contextoLongo.assunto();
        if (temaMem != null && temaMem.length() > 0) memorias.add("tema: " + temaMem);
        if (estado.entidade() != null) memorias.add("entidade: " + estado.entidade());
        if (!memoriaLonga.gostos().isEmpty()) memorias.add("gosto: " + memoriaLonga.gostos().get(0));
        // Opinion detection overrides the intent classifier. Enum names are lowercased with
        // Locale.US so the labels do not depend on the device locale.
        String intencao = ehOpiniao(f) ? "opiniao"
                : Intencao.classificar(f).name().toLowerCase(Locale.US);
        String rota = classificarFrase(f).rota.name().toLowerCase(Locale.US);
        Blocos.Quadro bloco = blocos.analisar(f, intencao, rota, memorias, dicionario, null);
        // hmm + viterbi: preenche as classes desconhecidas com a etiqueta da sequencia
        Hmm.Etiquetas em = hmm.etiquetar(f);
        // HMM tags are merged only when both analyses split the sentence into the same number of
        // words, because positions are matched by index. Only blocks still DESCONHECIDA take the
        // HMM class, and they are marked with source "hmm".
        if (em.blocos.size() == bloco.palavras.size()) {
            for (int i = 0; i < bloco.palavras.size(); i++) {
                Blocos.Bloco b = bloco.palavras.get(i);
                Blocos.Classe v = em.blocos.get(i).classe;
                if (b.classe == Blocos.Classe.DESCONHECIDA
                        && v != Blocos.Classe.DESCONHECIDA) {
                    bloco.palavras.set(i,
                            new Blocos.Bloco(b.palavra, v, "hmm"));
                }
            }
        }
        return bloco.descrever() + "\nhmm/viterbi: " + em.descrever();
    }

    /** Monta uma frase usando os BLOCOS (modelos reais + vocabulário aprendido). */
    public String montarComBlocos(String tema, String ctx) {
        // The theme falls back from the argument to the subject to the oldest like, and may end up
        // null.
        String t = tema == null || tema.trim().length() == 0 ? contextoLongo.assunto() : tema;
        if (t == null || t.length() <= 0) t = gostos.isEmpty() ? null : gostos.get(0);
        // Memories join local likes and memoriaLonga likes, so a like stored in both appears
        // twice. The score is notaOpiniao of the theme, or 0 when there is none.
        List<String> mem = new ArrayList<>(gostos);
        mem.addAll(memoriaLonga.gostos());
        double nota = t == null ? 0.0 : notaOpiniao(t);
        return blocos.gerar(t, ctx, mem, nota);
    }

    /** Palavras relacionadas ao tema vindas do dicionário (para puxar o vocabulário). */
    private List<String> extrasDoTema(String tema) {
        // For each theme word found in the dictionary, adds its definition and every dictionary
        // word of the same category, including the word itself. Words not in the dictionary, and
        // entries with a null category, add nothing beyond the definition.
        List<String> e = new ArrayList<>();
        if (tema == null) return e;
        for (String w : Montador.palavras(tema)) {
            Dicionario.Verbete v = dicionario.buscar(w);
            if (v == null) continue;
            e.add(v.significado);
            // puxa outras palavras da mesma categoria
            for (String termo : dicionario.palavras()) {
                Dicionario.Verbete outro = dicionario.buscar(termo);
                if (outro != null && outro.categoria != null
                        && outro.categoria.equals(v.categoria)) {
                    e.add(termo);
                }
            }
        }
        return e;
    }

    /** Frase a partir de um tema, usando o vocabulário aprendido. */
    public String montarTexto(String tema, int tamanhoAlvo) {
        // Null from the generator is passed through. Otherwise the first character is capitalized
        // and a period is appended.
        String s = montador.gerar(tema, tamanhoAlvo, extrasDoTema(tema));
        if (s == null) return null;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1) + ".";
    }

    /** Monta uma historia curta em varias frases, sempre sem IA. */
    public String montarHistoria(String tema) {
        // Three variations with target length 12, each capitalized, ended with a period and joined
        // by single spaces. Returns null when none were generated.
        List<String> partes = montarVariacoes(tema, 12, 3);
        if (partes.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String p : partes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append('.');
        }
        return sb.toString();
    }

    /** Varias frases sobre o mesmo tema, sem IA. */
    public List<String> montarVariacoes(String tema, int tamanhoAlvo, int quantidade) {
        return montador.gerarVariacoes(tema, tamanhoAlvo, quantidade, extrasDoTema(tema));
    }

    /** Poema de verso curto: quebra em linhas pra soar como poema. */
    public String montarPoema(String tema) {
        // Each line of the generated poem is capitalized separately, and the newlines are kept.
        String s = montador.gerarPoema(tema, 4, 6, extrasDoTema(tema));
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        for (String linha : s.split("\n")) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(Character.toUpperCase(linha.charAt(0))).append(linha.substring(1));
        }
        return sb.toString();
    }

    // --- palavras-sementes de valência ---
    private static final Set<String> POSITIVAS = new HashSet<>(
            Arrays.asList("bom","boa","legal","ajuda","combina",
            "guarda","sentido","bonito","divo","amo","adoro","gosto","curto",
            "melhor","certo","brilha","nova"));
    /**
     * Negative seed words subtract from notaOpiniao's score exactly as POSITIVAS add to it. Both
     * sets are accent-free lowercase words, compared with Montador.palavras output.
     */
    private static final Set<String> NEGATIVAS = new HashSet<>(
            Arrays.asList("ruim","chato","quebra","confunde","odeio",
            "pior","errado","trava","travou","travamento","atraso","erro",
            "sumir","vergonha","medo","estraga"));

    // --- detecção de OPINIÃO ---
    public static boolean ehOpiniao(String frase) {
        // Factual question openers and questions about what the bot is return false before the
        // opinion patterns are tried. For example, "quem voce acha que ganhou" is not an opinion.
        if (frase == null) return false;
        // perguntas de fato e perguntas sobre o que o bot é não são opinião
        String can = Normalizador.canonico(frase);
        if (Pattern.matches("^(quem|quando|onde|quantos|quantas|significado de)\\b.*", can)) {
            return false;
        }
        if (Pattern.matches(".*\\bvoce e (uma )?(ia|humano|humana|pessoa|chatgpt|gemini|claude)\\b.*", can)) {
            return false;
        }
        // Matches "voce/vc" followed by an opinion verb, "voce gosta de", "o que voce acha", an
        // opinion phrase, or "acha que" followed later by an evaluative word. For example, "o que
        // vc acha de gatos" matches, but "acha que vai chover" does not.
        return can.matches(".*\\b(voce|vc) (acha|pensa|acredita|prefere|curte)\\b.*")
            || can.matches(".*\\bvoce gosta de\\b.*")
            || can.matches(".*\\bo que (voce|vc) (acha|pensa)\\b.*")
            || can.matches(".*\\b(na sua opiniao|sua opiniao|qual sua opiniao)\\b.*")
            || can.matches(".*\\bacha que\\b.*\\b(bom|ruim|legal|chato|certo|errado|melhor|pior)\\b.*");
    }

    /** Extrai o TEMA da pergunta de opinião (o que vem depois de palavras-ponte). */
    private String temaOpiniao(String frase) {
        // The theme is the canonical sentence minus connectives, opinion verbs and evaluative
        // words, in the original order. For example, "o que voce acha de gatos pretos" gives
        // "gatos pretos".
        Set<String> ignorar = new HashSet<>(Arrays.asList(
            "voce","vc","acha","pensa","acredita","prefere","curte","gosta",
            "que","o","a","e","de","do","da","em","na","no","sua","seu",
            "opiniao","qual","sobre","isso","ai","bom","ruim","legal",
            "chato","certo","errado","melhor","pior","boa","ma"));
        StringBuilder tema = new StringBuilder();
        for (String w : Normalizador.canonico(frase).split(" ")) {
            if (w.length() == 0 || ignorar.contains(w)) continue;
            if (tema.length() > 0) tema.append(' ');
            tema.append(w);
        }
        String t = tema.length() > 0 ? tema.toString() : null;
        // When every word was filtered out, the subject and then the oldest like are used. The
        // result may still be null.
        if (t == null) {
            String assunto = contextoLongo.assunto();
            if (assunto != null && assunto.length() > 0) t = assunto;
            else if (!gostos.isEmpty()) t = gostos.get(0);
        }
        return t;
    }

    /**
     * Aprende o VOCABULÁRIO do dicionário como FRASES (exemplo + definição),
     * pra o Montador ter vocabulário de verdade pra combinar opiniões.
     */
    public void semearDicionario() {
        // Feeds every entry's example, and "word definition", to both the Montador and Markov.
        // Nothing records that seeding already happened, so each call feeds the whole dictionary
        // again.
        for (String termo : dicionario.palavras()) {
            Dicionario.Verbete v = dicionario.buscar(termo);
            if (v == null) continue;
            if (v.exemplo != null && v.exemplo.length() > 0) {
                montador.aprender(v.exemplo);
                markov.aprender(v.exemplo);
            }
            if (v.significado != null && v.significado.length() > 0) {
                montador.aprender(termo + " " + v.significado);
                markov.aprender(termo + " " + v.significado);
            }
        }
    }

    /** Sentimento do TEMA vindo do dicionário + gostos lembrados (+3 cada). */
    public double notaOpiniao(String tema) {
        if (tema == null) return 0.0;
        List<String> palavras = Montador.palavras(tema);
        // Score is 1.5 × (positive minus negative co-occurrence counts), ±0.8 per seed word in
        // each theme word's definition, and +3 per like whose canonical form the theme contains.
        // For example, theme "chuva" with counts 2 and 1, one negative seed in its definition and
        // no likes scores (2−1)×1.5−0.8 = 0.7.
        double nota = (montador.contarJunto(palavras, POSITIVAS)
                - montador.contarJunto(palavras, NEGATIVAS)) * 1.5;
        for (String pal : palavras) {
            Dicionario.Verbete v = dicionario.buscar(pal);
            if (v == null || v.significado == null) continue;
            for (String w : Montador.palavras(v.significado)) {
                if (POSITIVAS.contains(w)) nota += 0.8;
                if (NEGATIVAS.contains(w)) nota -= 0.8;
            }
        }
        for (String g : gostos) {
            if (tema.contains(Normalizador.canonico(g))) nota += 3.0;
        }
        // A like present in both lists counts twice, adding 6.
        for (String g : memoriaLonga.gostos()) {
            if (tema.contains(Normalizador.canonico(g))) nota += 3.0;
        }
        return nota;
    }

    /** Monta uma opinião usando o VOCABULÁRIO APRENDIDO, carregada na direção. */
    public String montarOpiniao(String frase) {
        semearDicionario();   // garante que o vocabulário está aprendido
        String tema = temaOpiniao(frase);
        // The same fallback as temaOpiniao, reached only when it returned null.
        if (tema == null || tema.length() == 0) {
            String assunto = contextoLongo.assunto();
            tema = assunto != null && assunto.length() > 0 ? assunto
                : gostos.isEmpty() ? null : gostos.get(0);
        }
        if (tema != null && tema.length() > 0) {
            double nota = notaOpiniao(tema);
            // gera uma frase puxada pra 'bom' e outra pra 'ruim' e serve a de maior nota
            String[] grupos = {"bom", "ruim"};
            String melhor = null;
            // A very low start value, so any generated candidate replaces it.
            double melhorVal = -1e9;
            for (String g : grupos) {
                // Extras are the theme's dictionary words plus the direction word and its
                // definition.
                List<String> extras = new ArrayList<>(extrasDoTema(tema));
                Dicionario.Verbete gv = dicionario.buscar(g);
                if (gv != null && gv.significado != null) extras.add(gv.significado);
                extras.add(g);
                // a primeira palavra do tema entra como traço junto com a direção
                String primeiraPalavra = tema.contains(" ")
                        ? tema.substring(0, tema.indexOf(' ')) : tema;
                List<String> tracos = Arrays.asList(g, primeiraPalavra);
                // tenta varios comprimentos-alvo até sair uma frase
                String c = null;
                // Up to 8 rounds over five target lengths around 12, so at most 40 gerarCom calls
                // before the single-word fallback.
                for (int esforco = 0; esforco < 8 && c == null; esforco++) {
                    for (int alvo : new int[]{12, 11, 13, 10, 14}) {
                        c = montador.gerarCom(tema, alvo, extras, tracos);
                        if (c != null) break;
                    }
                }
                // se o tema inteiro não rendeu, tenta só pela primeira palavra dele
                if (c == null) {
                    String raiz = tema.contains(" ")
                            ? tema.substring(0, tema.indexOf(' ')) : tema;
                    c = montador.gerarCom(raiz, 12, extras, tracos);
                }
                if (c == null) continue;
                // nota: fluência + novidade + junções, somada (ou subtraída) a nota do tema
                double val = montador.fluencia(c) * 2.0
                        + montador.novidade(c)
                        + montador.juncoes(c) * 0.2
                        + (g.equals("bom") ? nota : -nota);
                if (val > melhorVal) { melhorVal = val; melhor = c; }
            }
            if (melhor != null) {
                return Character.toUpperCase(melhor.charAt(0)) + melhor.substring(1) + ".";
            }
        }
        // Reached when there is no theme or neither direction produced a sentence. The theme
        // passed here may be null.
        String m = montarTexto(tema, 12);
        if (m == null) m = montarTexto(tema, 10);
        if (m == null) {
            String assunto = contextoLongo.assunto();
            if (assunto != null && assunto.length() > 0) m = montarTexto(assunto, 10);
        }
        return m;
    }

    /**
     * Decide se a frase deve IR À INTERNET. Se for opinião, retorna null
     * (nunca pesquisa) e deixa o Montador responder.
     */
    public String consultaPesquisa(String frase) {
        if (ehOpiniao(frase)) return null;   // opinião nunca pesquisa
        // Personal questions never search.
        Intencao.Tipo intent = Intencao.classificar(frase);
        if (intent == Intencao.Tipo.PESSOAL) return null;
        // When dialogue-state pronoun resolution changes the canonical text, the resolved sentence
        // is returned as the query.
        String resolvida = estado.resolverPronome(frase);
        if (!resolvida.equals(frase) && !Normalizador.canonico(resolvida).equals(Normalizador.canonico(frase))) {
            return resolvida;
        }
        // fallback de pronome: "ela trabalha onde?" troca o pronome pelo assunto atual
        String can = Normalizador.canonico(frase);
        // Possessive forms become "de " plus the subject, and bare pronouns become the subject.
        // quoteReplacement keeps "$" or "\" in the subject literal. For example, with subject
        // "ana", "onde ela trabalha" becomes "onde ana trabalha", returned in canonical form.
        if (can.matches(".*\\b(ela|ele|dela|dele|isso|disso|nisso)\\b.*")
                && contextoLongo.assunto().length() > 0) {
            String alvo = Matcher.quoteReplacement(contextoLongo.assunto());
            String novo = can
                .replaceAll("\\b(dela|dele|disso|nisso)\\b", "de " + alvo)
                .replaceAll("\\b(ela|ele|isso)\\b", alvo);
            if (!novo.equals(can)) return novo;
        }
        // follow-up ("qual o melhor?") expande pra consulta de pesquisa; fica antes
        // do bloqueio de frase curta, porque o follow-up costuma ser curto.
        String fu = contextoLongo.expandirFollowUp(frase);
        if (fu != null) return fu;
        String fuFatos = contexto.consultaFollowUp(frase);
        if (fuFatos != null) return fuFatos;
        // frase curta de CONVERSA não vai à internet
        if (intent == Intencao.Tipo.CONVERSA && Normalizador.tokens(frase).size() < 2) return null;
        ClassificadorFrase.Resultado leitura = classificarFrase(frase);
        // Searches with the raw sentence when the classifier routes to PESQUISAR or finds no
        // conversation points.
        if (leitura.rota == ClassificadorFrase.Rota.PESQUISAR || leitura.pontosConversa <= 0) {
            return frase;
        }
        return null;
    }

    /** Decide entre as fontes locais de resposta pela confiança de cada uma. */
    public Decisao.Escolha decidir(String frase) {
        // Fixed confidences per source: correction 1.0, fact 0.95, definition 0.9, and 0 when the
        // source has no answer. Q&A contributes its own best score.
        double pCorrecao = correcao.corrigir(frase) != null ? 1.0 : 0.0;
        double pFato = memoriaLonga.responderFato(frase) != null ? 0.95 : 0.0;
        double pDef = Normalizador.canonico(frase).startsWith("significado de ")
                && dicionario.explicar(Normalizador.canonico(frase).substring(15).trim()) != null
                ? 0.9 : 0.0;
        return Decisao.decidir(pCorrecao, pFato, pDef, qna.melhorNota(frase));
    }

    public ClassificadorFrase.Resultado classificarFrase(String frase) {
        // A term counts as known if the dictionary, the Montador or the Trie knows it. Corrections
        // go through corrigirPalavra.
        return ClassificadorFrase.classificar(frase, new ClassificadorFrase.Conhece() {
            @Override public boolean conhece(String termo) {
                return dicionario.buscar(termo) != null
                    || montador.conhece(termo) || palavrasPtBr.conhece(termo);
            }
        }, new ClassificadorFrase.Corrige() {
            @Override public String corrigir(String palavra) {
                return corrigirPalavra(palavra);
            }
        });
    }

    public String corrigirPalavra(String palavra) {
        // Empty canonical input returns empty. The Trie's suggestion wins when it changes the
        // word. Otherwise Corretor searches dictionary words plus a fixed slang list, a set that
        // is rebuilt on every call.
        String can = Normalizador.canonico(palavra);
        if (can.length() == 0) return can;
        String trie = palavrasPtBr.corrigir(can);
        if (!trie.equals(can)) return trie;
        Set<String> conhecidas = new HashSet<>(dicionario.palavras());
        conhecidas.addAll(Arrays.asList("kawaiizinho", "kawaiizinha", "fofinho", "fofinha",
                "hyperpop", "kawaii", "lore", "vibe", "crush", "yoio"));
        return Corretor.corrigir(can, conhecidas);
    }

    /**
     * Aprende "palavra = definição": uma explicação curta vira conhecimento
     * (dicionário + Montador + Markov).
     */
    public void aprenderSentido(String palavra, String definicao) {
        // Null or blank word or definition is ignored. The rest is stored with the "wikcionario"
        // label and taught as "word definition" to the Montador and Markov.
        if (palavra == null || definicao == null) return;
        String p = palavra.trim();
        String d = definicao.trim();
        if (p.length() == 0 || d.length() == 0) return;
        dicionario.ensinar(p, d, "wikcionario", "");
        montador.aprender(p + " " + d);
        markov.aprender(p + " " + d);
    }

    /**
     * Tira uma frase do MARKOVIFY: cadeia Markov com start/end e
     * aceitação por comprimento (makeSentence).
     *
     * @param comeco palavra inicial opcional ("komo eu nao entendi" -> "komo");
     *               a cadeia sai de lá, mantendo a CONVERSA fluida com a pessoa.
     */
    public String montarMarkovify(String comeco) {
        semearDicionario();   // vocabulário aprendido como frases
        // The order-2 chain is rebuilt from the whole corpus only when the corpus size changed.
        // Content that changes at the same size keeps the old chain.
        int n = montador.tamanhoCorpus();
        if (markovifyCache == null || markovifyCorpus != n) {
            Markovify m = new Markovify(2);
            for (String f : montador.frasesCorpus()) m.aprender(f);
            markovifyCache = m;
            markovifyCorpus = n;
        }
        String s = null;
        // Only the first word of comeco is used as the start. If no sentence comes from it, a free
        // sentence is tried, and then a short one.
        if (comeco != null && comeco.trim().length() > 0) {
            String inicio = comeco.trim().split(" ")[0];
            s = markovifyCache.makeSentenceWithStart(inicio, 30);
        }
        if (s == null) s = markovifyCache.makeSentence(40, 0.5, 8, 5, 16);
        if (s == null) s = markovifyCache.makeShortSentence(140);
        return s;
    }

    /** Escreve em torno de QUALQUER palavra (dicionário + vocabulário aprendido). */
    public String montarComPalavra(String palavra) {
        // A blank word returns null. Target 12 is tried, then 10, then a single variation of 10,
        // capitalized and ended with a period. The result may still be null.
        if (palavra == null || palavra.trim().length() == 0) return null;
        semearDicionario();
        String r = montarTexto(palavra.trim(), 12);
        if (r == null) r = montarTexto(palavra.trim(), 10);
        if (r == null) {
            List<String> alt = montarVariacoes(palavra.trim(), 10, 1);
            if (!alt.isEmpty()) r = Character.toUpperCase(alt.get(0).charAt(0)) + alt.get(0).substring(1) + ".";
        }
        return r;
    }

    /** Atalho: consulta de pesquisa já expandida (pronta pra mandar à internet). */
    public String consultaExpandida(String frase) {
        // Expansion applies only to queries that consultaPesquisa chose to search, and null passes
        // straight through.
        String c = consultaPesquisa(frase);
        return c == null ? null : Expansao.expandir(c);
    }
}
