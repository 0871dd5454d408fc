/*
 * Runs a long chain of checks against the conversation engine Motor and its helper classes. Each
 * check prints its message when it passes, and the first failing check stops the whole run through
 * checar. Most sections build a fresh Motor and teach it through aprenderFrase, aprenderPar or
 * aprenderGosto before querying it, so their expectations rest only on what that section taught.
 * Some sections keep reusing an earlier motor (motorPar, motorCorpus, motorClassificador,
 * motorPtBr), so their results also depend on everything taught to it before. Static helpers are
 * called directly with fixed inputs. "OK" is printed only after every check has passed.
 */
package com.zentedor.yoio.motor;

/**
 * Holds only the static entry point and the assertion helper; it keeps no fields, so all state
 * lives in the local motors and models created inside main.
 */
public final class TesteMotor {
    /**
     * Declared to throw Exception because the word-list sections write through GZIPOutputStream,
     * call getBytes with a charset name and may open a FileInputStream, all of which throw checked
     * IO exceptions. The statements must stay in order, because later sections reuse motors taught
     * earlier.
     */
    public static void main(String[] args) throws Exception {
        Motor motor = new Motor();

        // Teaches the dictionary the word before any query runs, so the "significado de lore"
        // request below has an entry to answer from. The four strings are passed positionally as
        // shown.
        motor.dicionario.ensinar("lore", "história e contexto de um universo", "internet", "a lore desse álbum é enorme");
        motor.aprenderGosto("hyperpop");
        motor.aprenderFrase("musica pop eletronica combina com noite e neon");

        // These first prints are smoke output only: nothing is asserted, and a query the motor
        // cannot answer locally simply prints "null".
        System.out.println(motor.responderLocal("67"));
        System.out.println(motor.responderLocal("que"));
        System.out.println(motor.responderLocal("tô triste"));
        System.out.println(motor.responderLocal("significado de lore"));
        System.out.println(motor.responderLocal("hyperpop ou rock"));
        // Prints the intent enum for a who-question without checking it; the asserted intent check
        // comes later with a personal sentence.
        System.out.println(Intencao.classificar("quem é a SOPHIE"));
        System.out.println(Corretor.corrigir("ghostng", java.util.Arrays.asList("ghosting", "lore", "vibe")));
        System.out.println(Resumo.resumir("O yoio aprende palavras novas todos os dias. Ele guarda frases da conversa. "
                + "O motor monta respostas com regra e memória. Pesquisa entra quando precisa de fato novo.", 2));

        // QnA local: par ensinado, match por tema, atualização sem duplicata.
        Motor motorPar = new Motor();
        // The two taught questions share their opening words and first name and differ only in
        // case and an extra surname. The next checks require each query to reach its own pair
        // rather than the longer or shorter neighbour.
        motorPar.aprenderPar("quem foi SOPHIE", "produtora de pop eletronico");
        motorPar.aprenderPar("quem foi Sophie Charlotte", "atriz brasileira");
        // The query carries a trailing question mark that the taught question lacks, so
        // punctuation must not stop the exact pair from matching.
        checar("produtora de pop eletronico".equals(motorPar.responderLocal("quem foi SOPHIE?")), "SOPHIE nao vira Sophie Charlotte");
        checar("atriz brasileira".equals(motorPar.responderLocal("quem foi Sophie Charlotte")), "nome completo casa com o par certo");
        // Calls the question-answer store directly, bypassing responderLocal; null is the expected
        // refusal when no taught pair fits, leaving the question to web search.
        checar(motorPar.qna.responder("quem foi Olivia Rodrigo") == null, "sem par ensinado, QnA nao chuta: pesquisa");
        checar(motorPar.qna.responder("qual o clima amanha") == null, "tema diferente nao casa");
        // Teaches the same question a second time with a new answer. The following check requires
        // the store to keep two entries and return the new answer, so a repeated question replaces
        // its pair instead of adding a third.
        motorPar.aprenderPar("quem foi SOPHIE", "resposta atualizada");
        checar(motorPar.qna.tamanho() == 2 && "resposta atualizada".equals(motorPar.qna.responder("quem foi SOPHIE")), "pergunta repetida atualiza, nao duplica");
        // Prints the best match score for inspection only; no threshold is asserted here.
        System.out.println("QnA nota SOPHIE=" + motorPar.qna.melhorNota("quem foi SOPHIE?"));

        // Contexto conversacional: follow-up continua o assunto, frase pessoal não pesquisa.
        Motor motorContexto = new Motor();
        // Teaching a who-question through aprenderFrase must leave a non-empty subject in
        // contextoLongo for the follow-up check.
        motorContexto.aprenderFrase("quem foi SOPHIE produtora de hyperpop");
        checar(motorContexto.contextoLongo.assunto().length() > 0, "contexto longo guarda assunto");
        // consultaPesquisa is called twice here, once for the null test and once for contains, so
        // a follow-up word like "continua" must give the same subject-bearing query on both calls.
        checar(motorContexto.consultaPesquisa("continua") != null
                && motorContexto.consultaPesquisa("continua").contains(motorContexto.contextoLongo.assunto()), "follow-up continua o assunto");
        // A first-person plan mentioning an unknown-looking word must produce no search query, and
        // the intent classifier must label the same sentence PESSOAL.
        checar(motorContexto.consultaPesquisa("eu estou pensando em criar uma lore") == null, "frase pessoal nao pesquisa (lore)");
        checar(Intencao.classificar("eu estou pensando em criar uma lore") == Intencao.Tipo.PESSOAL, "intencao pessoal");

        // Memória estruturada: fatos e gostos entram na resposta local quando perguntados.
        Motor motorMemoria = new Motor();
        // Three sentences teach a name, a taste and a city. The later answers are checked in lower
        // case, so the stored name is expected lowercased even though it was taught capitalised.
        motorMemoria.aprenderFrase("meu nome e Caio");
        motorMemoria.aprenderFrase("gosto de hyperpop");
        motorMemoria.aprenderFrase("moro em Sao Paulo");
        // Each responderLocal call is repeated, once for the null test and once for contains, so
        // memory answers must not change between calls.
        checar(motorMemoria.responderLocal("qual meu nome") != null && motorMemoria.responderLocal("qual meu nome").contains("caio"), "lembra o nome");
        checar(motorMemoria.responderLocal("o que eu gosto") != null && motorMemoria.responderLocal("o que eu gosto").contains("hyperpop"), "lembra o gosto");
        checar(motorMemoria.responderLocal("onde moro") != null, "lembra a cidade");

        // Motor de decisão: seleção de quem responde, não resposta pronta.
        checar(motorMemoria.decidir("qual meu nome").fonte == Decisao.Fonte.MEMORIA, "decisao escolhe memoria");
        // A fresh Motor has no taught pair, fact or correction, so no source is confident and the
        // decision must fall back to PESQUISA.
        checar(new Motor().decidir("quem foi alguem desconhecido").fonte == Decisao.Fonte.PESQUISA, "sem fonte confiante, pesquisa");
        // Scores are passed positionally: two close values, 0.9 and 0.88, in the last two slots
        // must lead to search rather than picking the slightly higher one.
        checar(Decisao.decidir(0, 0, 0.9, 0.88).fonte == Decisao.Fonte.PESQUISA, "empate apertado pesquisa, nao chuta");
        // A score of 1.0 in the first slot with 0.95 in the second must make CORRECAO win, with
        // the last two slots at zero.
        checar(Decisao.decidir(1.0, 0.95, 0, 0).fonte == Decisao.Fonte.CORRECAO, "correcao ensinada vence");

        // Estreitamento do QnA: no modo bigrama de nome completo.
        Motor motorQnaBigrama = new Motor();
        // The pairs are taught in the reverse order of the earlier section, so the full-name
        // answer must not depend on which pair was stored first.
        motorQnaBigrama.aprenderPar("quem foi Sophie Charlotte", "atriz");
        motorQnaBigrama.aprenderPar("quem foi SOPHIE", "produtora");
        checar("atriz".equals(motorQnaBigrama.qna.responder("quem foi Sophie Charlotte")), "bigrama casa nome completo");

        // Pesos aprendidos: feedback ruim derruba, persiste.
        double pesoDe = motorQnaBigrama.qna.pesoDe(0);
        motorQnaBigrama.qna.feedback(false);
        checar(motorQnaBigrama.qna.pesoDe(0) < pesoDe, "feedback negativo derruba peso");
        // Round-trips the store through serializar and desserializar into a fresh Qna; both taught
        // pairs must come back.
        Qna qna = new Qna();
        qna.desserializar(motorQnaBigrama.qna.serializar());
        checar(qna.tamanho() == 2, "QnA persiste e restaura pares");

        // Motor de ranqueamento BM25: nao elege por frequencia bruta.
        Bm25 bm = new Bm25();
        bm.adicionar("SOPHIE produtora hyperpop");
        bm.adicionar("musica musica musica musica musica musica pop pop pop festa festa noite noite");
        checar(bm.ranquear("SOPHIE hyperpop").get(0) == 0, "BM25 ranqueia trecho direto primeiro");
        // A query whose terms appear in no document must score exactly 0 for document 0.
        checar(bm.nota("assunto inexistente", 0) == 0, "BM25 sem termo = 0");

        // Expansão de consulta e PRF.
        checar(Expansao.expandir("musica da cantora").contains("album"), "expansao adiciona sinonimo");
        checar(Expansao.pseudoFeedback("quem foi SOPHIE", java.util.Arrays.asList(
                "SOPHIE produtora hyperpop hyperpop", "SOPHIE hyperpop noite")).contains("hyperpop"), "PRF colhe termo que co-ocorre");

        // Resumo focado e anti-redundância (MMR).
        String resumoFoco = Resumo.resumir("O yoio aprende palavras novas todos os dias com a conversa. "
                + "Ele guarda frases e fatos da pessoa na memoria longa do aparelho. "
                + "O motor monta respostas com regra memoria e pesquisa quando precisa. "
                + "O motor monta respostas com regra memoria e pesquisa quando precisa de fato. "
                + "A SOPHIE produziu hyperpop e mudou o pop eletronico dos anos 2010.", 2, "SOPHIE hyperpop");
        // The focused summary asks for two sentences with a query naming the entity and genre, so
        // the last sentence, the only one containing both, must be among them.
        checar(resumoFoco.contains("SOPHIE"), "resumo focado traz a frase da consulta");
        // Two input sentences are near-duplicates sharing the phrase "motor monta". Splitting the
        // summary on that phrase gives at most two pieces only when it occurs at most once, e.g.
        // one occurrence mid-text yields two parts, so only one of the pair may be kept.
        checar(resumoFoco.split("motor monta").length <= 2, "MMR nao repete frase quase igual");

        // Avaliação automatizada: números reais, não impressão.
        Avaliacao.Resultado resultado = Avaliacao.avaliarQna(motorPar.qna,
                new String[][]{
                        {"quem foi SOPHIE?", "resposta atualizada"},
                        {"quem foi Olivia Rodrigo", null},
                        {"qual o clima amanha", null}
                });
        // Of three evaluation cases, one has an expected answer and two expect null. The test
        // requires one hit, two correct refusals and zero guesses, where a guess would be an
        // answer given where null was expected.
        checar(resultado.acertos == 1 && resultado.recusasCertas == 2 && resultado.chutes == 0,
                "avaliacao mede acerto e recusa certa: " + resultado.resumo());
        System.out.println(resultado.resumo());

        // Radical e corretor.
        checar(Radical.radical("cantoras").equals(Radical.radical("cantora")), "radical junta plural");
        checar(Radical.radical("musicas").equals(Radical.radical("musica")), "radical junta musica/musicas");
        checar(Radical.radical("lore").equals("lore"), "radical nao come palavra curta");

        // Damerau distance counts an adjacent transposition as one edit: "recieve" becomes
        // "receive" by swapping the neighbouring "i" and "e", so the distance must be exactly 1.
        checar(Corretor.distancia("recieve", "receive") == 1, "Damerau: troca vizinha custa 1");
        // "ghostng" is one insertion away from "ghosting" and far from "lore", so the corrector
        // must pick it.
        checar("ghosting".equals(Corretor.corrigir("ghostng", java.util.Arrays.asList("ghosting", "lore"))), "corretor arruma typo");
        // "sol" is one substitution away from both candidates, yet must stay unchanged: a short
        // word is not corrected.
        checar("sol".equals(Corretor.corrigir("sol", java.util.Arrays.asList("sal", "sul"))), "palavra curta nao corrige");

        // QnA natural: par ensinado responde direto por radical.
        Motor motorRadical = new Motor();
        // A taught natural-language question must be answered by the store when asked again word
        // for word.
        motorRadical.aprenderPar("quem e a cantora de hyperpop", "SOPHIE");
        checar("SOPHIE".equals(motorRadical.qna.responder("quem e a cantora de hyperpop")), "QnA com radical responde");

        // Negação e sentimento com escopo.
        checar(Negacao.negada("nao estou triste", "triste"), "negacao inverte triste");
        checar(!Negacao.negada("estou triste mas nao cansado", "triste"), "escopo nao vaza pra tras");
        // Sentiment must read a negated sad word as NEUTRO while the plain sentence stays TRISTE.
        checar(Sentimento.ler("nao estou triste") == Sentimento.Tom.NEUTRO, "nao triste = neutro");
        checar(Sentimento.ler("estou triste") == Sentimento.Tom.TRISTE, "triste continua triste");

        // Entidades: nome completo, não substring mais longa.
        checar("SOPHIE".equals(Entidade.principal("quem foi SOPHIE?")), "entidade SOPHIE exata");
        checar("Sophie Charlotte".equals(Entidade.principal("quem foi Sophie Charlotte")), "entidade nome completo");

        // "não gosto" remove de gostos.
        Motor motorNaoGosto = new Motor();
        motorNaoGosto.aprenderFrase("gosto de rock");
        motorNaoGosto.aprenderFrase("nao gosto de rock");
        checar(motorNaoGosto.responderLocal("o que eu nao gosto") != null, "fato nao gosta responde");
        checar(motorNaoGosto.memoriaLonga.gostos().isEmpty(), "nao gosto remove dos gostos");

        // Consulta expandida no motor e resolução de pronome com a entidade ativa.
        checar(new Motor().consultaExpandida("musica da cantora").contains("album"), "consulta expandida do motor");
        Motor motorEntidade = new Motor();
        // A who-question fills the entity slot in estado. The pronoun "ela" in a later query must
        // then be replaced by that entity, and a correcting sentence must clear the slot back to
        // null.
        motorEntidade.aprenderFrase("quem foi SOPHIE");
        checar("SOPHIE".equals(motorEntidade.estado.entidade()), "slot guarda entidade");
        checar(motorEntidade.consultaPesquisa("quando ela morreu").contains("SOPHIE"), "ela vira SOPHIE na pesquisa");
        motorEntidade.aprenderFrase("nao a outra");
        checar(motorEntidade.estado.entidade() == null, "correcao limpa o slot");
        // With an empty slot, resolverPronome must return the sentence unchanged rather than
        // inventing a referent.
        checar("quando ela morreu".equals(new Motor().estado.resolverPronome("quando ela morreu")), "sem entidade nao inventa referente");

        // Padrão com curinga, redução para a regra canônica e regra genérica por último.
        Padrao padrao = new Padrao();
        // reduzir rewrites one pattern into the canonical one, passing the wildcard capture as
        // {1}. The canonical rule taught next then answers, so two rules chain. The captured name
        // comes back lowercased in the expected answer.
        padrao.reduzir("me chamo *", "meu nome e {1}");
        padrao.ensinar("meu nome e *", "guardado: {1}");
        // The catch-all pattern is taught last, and the checks require the specific rules to beat
        // it whenever they match.
        padrao.ensinar("*", "generico");
        checar("guardado: caio".equals(padrao.responder("me chamo Caio")), "reducao srai cai na regra canonica");
        checar("generico".equals(padrao.responder("qualquer coisa solta")), "padrao generico e ultimo recurso");

        // Fallback estatístico treinável, ainda sem inventar quando falta contexto.
        Markov markov = new Markov();
        // "combina com" is followed by "neon" in two taught sentences and by "noite" in one, so
        // the count-based prediction must be "neon", 2 against 1.
        markov.aprender("pop eletronico combina com neon");
        markov.aprender("pop eletronico combina com noite");
        markov.aprender("pop eletronico combina com neon");
        checar("neon".equals(markov.provavel("combina", "com")), "Markov provavel por contagem");
        // A context pair never seen must give null instead of a random word.
        checar(markov.provavel("palavra", "inexistente") == null, "Markov sem contexto = null, nao inventa");

        // Avaliação com corte automático: base maior não cresce chute.
        Motor motorPares = new Motor();
        // Ten question-answer pairs are taught before a seven-question evaluation, to check that a
        // bigger store does not start guessing.
        String[][] pares = {
                {"quem foi SOPHIE", "produtora"},
                {"quem foi Olivia Rodrigo", "cantora sour"},
                {"o que e hyperpop", "genero pop eletronico"},
                {"significado de lore", "historia de fundo"},
                {"quem e FKA twigs", "cantora magdalene"},
                {"o que e pc music", "selo hyperpop"},
                {"quem foi Kim Petras", "cantora pop"},
                {"o que e bubblegum bass", "som doce sintetizado"},
                {"quem e PinkPantheress", "cantora fancy that"},
                {"o que e vaporwave", "estetica retro digital"}
        };
        for (String[] par : pares) motorPares.aprenderPar(par[0], par[1]);
        // Three questions are paraphrases of taught ones and must mostly hit, needing at least two
        // hits. Four expect null, including a two-word name that shares its first word with a
        // taught single name. The test allows no guess at all.
        Avaliacao.Resultado resultadoMaior = Avaliacao.avaliarQna(motorPares.qna, new String[][]{
                {"quem foi SOPHIE?", "produtora"},
                {"quem e Olivia Rodrigo", "cantora sour"},
                {"o que e hyperpop mesmo", "genero pop eletronico"},
                {"quem foi Sophie Charlotte", null},
                {"quem foi Madonna", null},
                {"qual o clima de amanha", null},
                {"quanto custa um celular", null}
        });
        System.out.println("avaliacao maior: " + resultadoMaior.resumo());
        checar(resultadoMaior.chutes == 0, "avaliacao maior sem chute: " + resultadoMaior.resumo());
        checar(resultadoMaior.acertos >= 2, "avaliacao maior acerta parafrase: " + resultadoMaior.resumo());

        // Deduplicação e escolha de fontes.
        java.util.List<String> lista = java.util.Arrays.asList(
                "SOPHIE foi produtora de hyperpop e pop eletronico experimental.",
                "SOPHIE foi produtora de hyperpop e pop eletronico experimental hoje.",
                "Olivia Rodrigo lancou SOUR com drivers license e traitor.");
        // The first two sentences differ only by one trailing word, so dedupe must drop one of
        // them, leaving 2 of the 3.
        checar(Dedupe.limpar(lista).size() == 2, "dedupe tira copia quase igual");
        // For a who-question the first chosen source must be one naming the entity, and for an
        // unrelated query responder must return null or text without that entity.
        checar(Fontes.escolher("quem foi SOPHIE", lista, 2).get(0).contains("SOPHIE"), "fontes ranqueia trecho da consulta");
        checar(Fontes.responder("assunto que nao existe aqui", lista) == null
                || !Fontes.responder("assunto que nao existe aqui", lista).contains("SOPHIE"), "sem trecho relevante nao inventa");

        // Resposta curta útil no fim da recuperação: recorta data/lugar do trecho.
        checar(TipoResposta.esperado("quando ela morreu") == TipoResposta.Tipo.DATA, "quando = data");
        checar(TipoResposta.esperado("quantos anos ela tinha") == TipoResposta.Tipo.NUMERO, "quantos = numero");
        checar(TipoResposta.combina(TipoResposta.Tipo.DATA, "morreu em 2021 em atenas"), "trecho com ano combina");
        checar(!TipoResposta.combina(TipoResposta.Tipo.DATA, "era uma produtora famosa"), "trecho sem data nao combina");
        // For a when-question, source choice limited to one snippet must prefer the snippet with a
        // year over a more generic one about the entity.
        checar(Fontes.escolher("quando SOPHIE morreu", java.util.Arrays.asList(
                "SOPHIE era produtora de hyperpop muito famosa no pop eletronico.",
                "SOPHIE morreu em 2021 depois de um acidente em atenas."), 1).get(0).contains("2021"), "fontes prefere trecho com a data");
        // extrair splits a comparison on "ou" and returns its sides, the first side at index 0.
        // With no taste or weight comparar must ask for a criterion, and with a matching taste it
        // must name that side.
        checar(Comparacao.extrair("hyperpop ou rock")[0].equals("hyperpop"), "extrai lados da comparacao");
        checar(Comparacao.comparar("hyperpop", "rock").contains("criterio"), "sem peso, pergunta criterio");
        checar(Comparacao.comparar("hyperpop", "rock", java.util.Arrays.asList("hyperpop"), null).contains("hyperpop"), "com gosto, escolhe pelo gosto");
        // All four extractions read the same sentence. The question word alone decides the span
        // returned: the full date for "quando", the city for "onde", the number with its unit for
        // "quantos anos".
        checar("30 de janeiro de 2021".equals(Extracao.extrair("quando SOPHIE morreu",
                "SOPHIE morreu em 30 de janeiro de 2021, em Atenas, aos 34 anos.")), "extrai a data cheia do trecho");
        checar("Atenas".equals(Extracao.extrair("onde SOPHIE morreu",
                "SOPHIE morreu em 30 de janeiro de 2021, em Atenas, aos 34 anos.")), "extrai o lugar do trecho");
        checar("34 anos".equals(Extracao.extrair("quantos anos ela tinha",
                "SOPHIE morreu em 30 de janeiro de 2021, em Atenas, aos 34 anos.")), "extrai numero com a unidade pedida");
        // A bare year must not be taken as an age, and a snippet without any date must give null
        // for a when-question.
        checar(Extracao.extrair("quantos anos ela tinha", "SOPHIE morreu em 2021.") == null,
                "ano solto nao vira idade: sem chute");
        checar(Extracao.extrair("quando ela morreu", "SOPHIE era produtora de hyperpop.") == null,
                "sem data no trecho, extracao e null");
        // A who-question about an action must return the person named in the snippet, but when the
        // question already names that person, the name must not come back as the answer.
        checar("SOPHIE".equals(Extracao.extrair("quem mudou o hyperpop", "A produtora SOPHIE mudou o hyperpop.")),
                "extrai a pessoa do trecho");
        checar(Extracao.extrair("quem foi SOPHIE", "SOPHIE era produtora.") == null,
                "nome da pergunta nao vira resposta");
        // A price question must return the currency amount exactly as written in the snippet,
        // symbol and separators included.
        checar("R$ 1.299,90".equals(Extracao.extrair("quanto custa o celular", "O celular custa R$ 1.299,90 hoje.")),
                "extrai o preco do trecho");
        // responderCurto must pick the snippet that holds the date from the two sources and then
        // cut out only the date span.
        checar("30 de janeiro de 2021".equals(Extracao.responderCurto("quando SOPHIE morreu",
                java.util.Arrays.asList(
                        "SOPHIE era produtora de hyperpop muito famosa no pop eletronico.",
                        "SOPHIE morreu em 30 de janeiro de 2021, em Atenas, aos 34 anos."))), "responderCurto usa as fontes e recorta");

        // ===== Montador colagem guiada + anti-cópia =====
        Motor motorCorpus = new Motor();
        // Ten short phrases sharing a small vocabulary form the corpus that the assembly, poem,
        // variation and evaluation checks below reuse.
        String[] frasesLore = {
                "o verde neon brilha na tela do celular a noite",
                "a tela guarda a lore secreta do juquinha divo",
                "o juquinha cria o yoio com memoria e regra",
                "a memoria do yoio guarda palavra frase e lore",
                "o neon da noite combina com musica e tela",
                "a musica hyperpop brilha com neon e memoria",
                "o yoio monta frase nova com palavra aprendida",
                "a lore nova nasce da conversa e da memoria",
                "o divo juquinha escreve lore na tela verde",
                "a noite verde guarda musica lore e neon"
        };
        for (String f : frasesLore) motorCorpus.aprenderFrase(f);

        // Montagem sob medida: 10 palavras sobre lore, sem copiar nenhuma frase.
        String montagem = motorCorpus.responderLocal("monta um texto de 10 palavras sobre lore");
        System.out.println("montou: " + montagem);
        // split on a single space gives exactly 10 pieces only when the text has ten words joined
        // by single spaces, with no doubled or trailing gaps.
        checar(montagem != null && montagem.split(" ").length == 10, "monta texto de 10 palavras exatas");
        checar(montagem != null && montagem.toLowerCase().contains("lore"), "montagem segue o tema pedido");
        // The assembly must not be a copy of any taught phrase, must join at least one pair of
        // pieces in a new way, and must score at least 0.25 on the novelty measure.
        checar(montagem != null && !motorCorpus.montador.ehCopia(montagem), "montagem nao e copia/ensaiada");
        checar(montagem != null && motorCorpus.montador.juncoes(montagem) >= 1, "montagem tem juncao nova de pedacos");
        checar(montagem != null && motorCorpus.montador.novidade(montagem) >= 0.25, "montagem tem novidade medida");
        // Fluência: o motorzinho mede se o encadeamento faz sentido (par ja visto).
        checar(motorCorpus.montador.fluencia("a lore nova nasce") == 1.0
                && motorCorpus.montador.fluencia("celular lore banana") == 0.0, "fluencia mede par vizinho ja visto");
        checar(montagem != null && motorCorpus.montador.fluencia(montagem) >= 0.5,
                "montagem costura par conhecido, nao sorteia palavra");

        // Poema: versos montados, não repetidos.
        String poema = motorCorpus.responderLocal("faz um poema sobre neon");
        System.out.println("poema montado:\n" + poema);
        checar(poema != null && poema.split("\n").length >= 3, "monta poema em versos");
        checar(poema != null && !motorCorpus.montador.ehCopia(poema.replace("\n", " ")), "poema nao e frase pronta");

        // Pela borda de baixo: corpus pobre recusa e oferece pesquisar.
        Motor motorFraco = new Motor();
        // A single taught sentence is too little material: a 10-word text must come back null. A
        // Motor with no corpus at all must also refuse a poem.
        motorFraco.aprenderFrase("o mundo e o planeta terra onde a gente vive");
        checar(motorFraco.montarTexto("mundo", 10) == null, "corpus fraco: recusa ensaiar, pede aprender/pesquisar");
        checar(new Motor().montarPoema("neon") == null, "sem corpus nao inventa poema");

        // Pesquisa cortada em frases entra no corpus e serve de matéria-prima.
        Motor motorPesquisa = new Motor();
        // aprenderPesquisa returns how many sentences it stored. The five-sentence text must give
        // 5, and a 9-word assembly from that material must not copy any of the sentences.
        int aprenderPesquisa = motorPesquisa.aprenderPesquisa(
                "O hyperpop mistura pop eletronico com exagero digital. A SOPHIE produziu sons "
                        + "metalicos e doces. O pop eletronico guarda memoria de tela e neon. A tela digital "
                        + "mistura neon com som doce. O exagero do hyperpop guarda memoria e brilho.");
        String montagemPesquisa = motorPesquisa.montarTexto("hyperpop", 9);
        System.out.println("da pesquisa cortada montou: " + montagemPesquisa);
        checar(aprenderPesquisa == 5, "pesquisa cortada em frases pro corpus");
        checar(montagemPesquisa != null && montagemPesquisa.split(" ").length == 9
                && !motorPesquisa.montador.ehCopia(montagemPesquisa), "monta a partir da pesquisa sem copiar a fonte");

        // ===== Rima, variação e avaliação =====
        checar(!Montador.rima("brilha na tela verde", "guarda a memoria verde")
                && Montador.rima("brilha na tela verde", "a memoria nao se perde"), "rima por sufixo detectada");
        // Mesmo pedido monta diferente a cada vez, sem virar copia.
        java.util.List variacoes = motorCorpus.montarVariacoes("lore", 10, 3);
        System.out.println("variacoes: " + variacoes);
        checar(variacoes.size() == 3 && new java.util.HashSet<String>(variacoes).size() == 3,
                "mesmo pedido monta diferente a cada vez");
        // Tema nunca aprendido: não monta, retorna null.
        checar(motorCorpus.montarTexto("fisica quantica", 10) == null, "tema nunca aprendido: nao finge, pesquisa antes");

        // Texto longo sem copiar.
        String montagemLonga = motorCorpus.montarTexto("neon", 16);
        System.out.println("longo montou: " + montagemLonga);
        checar(montagemLonga != null && montagemLonga.split(" ").length == 16 && !motorCorpus.montador.ehCopia(montagemLonga),
                "monta texto longo de 16 palavras sem copiar");

        // Persistência do corpus: sobrevive a fechar e reabrir o app.
        Montador montador = new Montador(67);
        montador.desserializar(motorCorpus.montador.serializar());
        checar(montador.tamanhoCorpus() == motorCorpus.montador.tamanhoCorpus()
                && montador.gerar("lore", 10) != null, "corpus do montador persiste e monta depois de restaurar");

        // Avaliação em números: tentativa → montagem boa → cópia.
        Montador montadorCorpus = motorCorpus.montador;
        motorCorpus.montarVariacoes("lore", 10, 1).isEmpty();
        // Runs 30 assemblies of 10 words on the topic and returns a text report. The report must
        // contain "copias=0", meaning none of the 30 came out as a copy.
        String relatorioMontagem = montadorCorpus.avaliar("lore", 10, 30, null);
        System.out.println("avaliacao montagem: " + relatorioMontagem);
        checar(relatorioMontagem.contains("copias=0"), "em 30 montagens, nenhuma copia");

        // O dicionário liga o tema "lore" a frases sobre historia/contexto.
        Motor motorDicionario = new Motor();
        // None of these four sentences contains the requested topic word, and this fresh motor was
        // never taught its meaning. The check expects the topic to reach the history and context
        // sentences through the dictionary.
        motorDicionario.aprenderFrase("a historia guarda o contexto secreto do universo");
        motorDicionario.aprenderFrase("o universo digital mistura historia e tela");
        motorDicionario.aprenderFrase("a tela secreta guarda historia do universo");
        motorDicionario.aprenderFrase("o contexto digital nasce da historia viva");
        String montagemDicionario = motorDicionario.montarTexto("lore", 9);
        System.out.println("via dicionario montou: " + montagemDicionario);
        checar(montagemDicionario != null, "dicionario puxa o tema lore pra historia/contexto");

        // ===== Poema com tema opcional + resposta natural a "montar" =====
        Motor motorPoema = new Motor();
        // Only a taste is stored before the poem phrases are taught. A poem request with no topic
        // must use that taste or the stored subject, so the result must contain it.
        motorPoema.aprenderGosto("hyperpop");
        String[] frasesPoema = {
                "o hyperpop mistura neon e exagero digital",
                "a musica hyperpop brilha na tela verde",
                "o neon digital guarda memoria de hyperpop",
                "a tela verde mistura musica e memoria",
                "o exagero digital combina com hyperpop e neon"
        };
        for (String f : frasesPoema) motorPoema.aprenderFrase(f);
        // Sem tema: usa o gosto/assunto guardado da memória.
        String poemaSemTema = motorPoema.responderLocal("faz um poema");
        System.out.println("poema sem tema:\n" + poemaSemTema);
        checar(poemaSemTema != null && poemaSemTema.contains("hyperpop"), "poema sem tema usa gosto/assunto da memoria");

        // História em frases novas sobre o tema.
        String historia = motorCorpus.responderLocal("monta uma historia sobre lore");
        System.out.println("historia montada: " + historia);
        checar(historia != null && historia.split("\\.").length >= 3 && historia.contains("lore"),
                "monta historia em frases novas sobre o tema");
        // A differently worded poem request must also produce a text, and an explicit 12-word
        // request must give exactly twelve single-space-separated words.
        checar(motorCorpus.responderLocal("escreve um poema de neon") != null, "pedido escreve poema de X tambem monta");
        // Pedido de texto com N palavras exatas.
        String textoDozePalavras = motorCorpus.responderLocal("cria um texto de 12 palavras sobre neon");
        checar(textoDozePalavras != null && textoDozePalavras.split(" ").length == 12,
                "cria texto de 12 palavras exatas");

        // Gíria vinda de conversa entra no corpus e aparece na montagem.
        Motor motorGiria = new Motor();
        // The corpus comes from casual chat with slang and abbreviations, and assembling from it
        // must still avoid copying any of those sentences.
        motorGiria.aprenderFrase("vc ta divo com essa lore nova vei");
        motorGiria.aprenderFrase("a lore do divo brilha na tela do celular");
        motorGiria.aprenderFrase("o divo escreve lore com neon e musica");
        motorGiria.aprenderFrase("a musica do divo combina com lore e neon");
        String montagemGiria = motorGiria.montarTexto("lore", 9);
        System.out.println("com giria montou: " + montagemGiria);
        checar(montagemGiria != null && !motorGiria.montador.ehCopia(montagemGiria),
                "monta a partir de conversa com giria");

        // Pesquisa crua em html entra limpa no corpus e monta sem lixo.
        Motor motorHtml = new Motor();
        // Raw HTML holds four paragraphs plus a style block, a script block and an escaped
        // ampersand. Exactly the four paragraph sentences must be stored, and no script content
        // may leak into the assembly.
        int aprendidasHtml = motorHtml.aprenderPesquisa(
                "<html><head><style>.x{color:red}</style></head><body>"
                        + "<p>O hyperpop mistura neon &amp; exagero digital.</p>"
                        + "<p>A musica digital guarda memoria de tela e neon.</p>"
                        + "<script>alert(1)</script>"
                        + "<p>O exagero do hyperpop combina com tela verde.</p>"
                        + "<p>A tela verde mistura musica neon e memoria.</p></body></html>");
        String montagemHtml = motorHtml.montarTexto("hyperpop", 9);
        System.out.println("do html montou: " + montagemHtml);
        checar(aprendidasHtml == 4 && montagemHtml != null && !montagemHtml.contains("alert"),
                "pesquisa com html limpa e monta sem lixo");

        // ===== Opinião de IA: "você acha que X é bom/ruim?" monta do corpus =====
        Motor motorOpiniao = new Motor();
        // The opinion motor was taught nothing, yet an opinion question must still produce a
        // non-empty text that is not a copy.
        String opiniaoIa = motorOpiniao.responderLocal("voce acha que ia e bom");
        System.out.println("opiniao montada: " + opiniaoIa);
        checar(opiniaoIa != null && opiniaoIa.length() > 0, "opiniao ia monta, nao volta null");
        checar(opiniaoIa != null && !motorOpiniao.montador.ehCopia(opiniaoIa), "opiniao montada nao e copia/ensaiada");
        // Gatilho de opinião: detecta "você acha …" e termos de avaliação,
        // e NÃO confunde com fato ("quem foi SOPHIE") nem identidade do yoio.
        checar(Motor.ehOpiniao("voce acha que ia e bom") && Motor.ehOpiniao("o que voce acha de hyperpop")
                && Motor.ehOpiniao("na sua opiniao lore e legal"), "gatilhos de opiniao detectados");
        checar(!Motor.ehOpiniao("quem foi SOPHIE") && !Motor.ehOpiniao("voce e ia")
                && new Motor().responderLocal("quem foi SOPHIE") == null, "fato/identidade nao vira opiniao montada: pesquisa");
        checar(motorOpiniao.consultaPesquisa("voce acha que ia e bom") == null, "opiniao nao pesquisa");
        // A opinião montada diz bom ou ruim.
        String opiniaoCanonica = Normalizador.canonico(opiniaoIa);
        checar(opiniaoCanonica.contains(" bom") || opiniaoCanonica.contains(" ruim")
                || opiniaoCanonica.startsWith("bom") || opiniaoCanonica.startsWith("ruim"),
                "opiniao ia fala bom ou ruim montado");
        // Varia entre chamadas.
        java.util.Set opinioes = new java.util.HashSet();
        for (int i = 0; i < 12; i++) opinioes.add(new Motor().responderLocal("voce acha que ia e bom"));
        System.out.println("opiniao ia variacoes: " + opinioes);
        checar(opinioes.size() > 1, "opiniao varia, nao e resposta pronta fixa");

        // All three taught sentences describe lag negatively, so the assembled opinion must say
        // "ruim". The hyperpop motor below is taught positive sentences and must say "bom".
        Motor motorLag = new Motor();
        motorLag.aprenderFrase("o lag quebra a conversa e confunde tudo");
        motorLag.aprenderFrase("lag ruim trava o jogo e quebra o sentido");
        motorLag.aprenderFrase("o lag confunde a tela e trava a musica");
        String opiniaoLag = motorLag.responderLocal("voce acha que lag e bom");
        System.out.println("opiniao lag montada: " + opiniaoLag);
        checar(opiniaoLag != null && Normalizador.canonico(opiniaoLag).contains("ruim"),
                "tema aprendido ruim monta opiniao ruim");

        Motor motorHyperBom = new Motor();
        motorHyperBom.aprenderFrase("hyperpop bom combina com neon e ajuda a lore");
        motorHyperBom.aprenderFrase("o hyperpop legal brilha e guarda sentido");
        motorHyperBom.aprenderFrase("hyperpop ajuda a conversa e combina com musica");
        String opiniaoHyper = motorHyperBom.responderLocal("voce acha que hyperpop e bom");
        System.out.println("opiniao hyperpop montada: " + opiniaoHyper);
        checar(opiniaoHyper != null && Normalizador.canonico(opiniaoHyper).contains("bom"),
                "tema aprendido bom monta opiniao bom");

        // ===== memória viva e resolução simples =====
        Motor motorPronome = new Motor();
        motorPronome.aprenderFrase("quem foi a SOPHIE");
        checar("quando SOPHIE morreu".equals(motorPronome.consultaPesquisa("quando ela morreu?")),
                "pronome ela resolve pra SOPHIE");
        checar(motorPronome.consultaPesquisa("qual o album dela").contains("de SOPHIE"), "dela vira de SOPHIE");
        // Fatos/gostos em memória LISTA: vários, sem sobrescrever nem duplicar.
        Motor motorFatos = new Motor();
        // One sentence carries both a name and a taste, and later sentences add a second taste, a
        // dislike, an age and a favourite food. The lists must hold exactly two tastes and one
        // dislike, so the favourite-food sentence must not add a duplicate taste.
        motorFatos.aprenderFrase("meu nome e Caio e gosto de hyperpop");
        motorFatos.aprenderFrase("gosto de pizza");
        motorFatos.aprenderFrase("nao gosto de jilo");
        motorFatos.aprenderFrase("tenho 14 anos");
        motorFatos.aprenderFrase("minha comida favorita e pizza");
        // The stored name is expected lowercased and without the trailing clause, and the age is
        // stored as the digit string alone.
        checar("caio".equals(motorFatos.memoriaLonga.fato("nome")), "nome limpo");
        checar(motorFatos.memoriaLonga.gostos().size() == 2, "gostos em lista");
        checar(motorFatos.memoriaLonga.naoGostos().size() == 1, "nao-gostos em lista");
        checar("14".equals(motorFatos.memoriaLonga.fato("idade")), "idade");
        // Entidade + pronome sobrevivem a fechar e reabrir o motor.
        Motor motorReaberto = new Motor();
        // The serialized context of motorPronome is loaded into a fresh motor. The entity slot
        // must come back and pronoun resolution must work on it exactly as before.
        motorReaberto.desserializarContexto(motorPronome.serializarContexto());
        checar("SOPHIE".equals(motorReaberto.estado.entidade()), "entidade persiste");
        checar("quando SOPHIE morreu".equals(motorReaberto.consultaPesquisa("quando ela morreu")),
                "pronome resolve apos reabrir");

        // ===== classificador central =====
        Motor motorClassificador = new Motor();
        // classificarFrase returns a route. Who- and when-questions and an entity plus an event
        // must go to PESQUISAR, while personal, casual, opinion and greeting sentences must stay
        // on CONVERSAR.
        checar(motorClassificador.classificarFrase("quem foi a SOPHIE").rota
                == ClassificadorFrase.Rota.PESQUISAR, "quem foi pesquisa");
        checar(motorClassificador.classificarFrase("quando ela morreu?").rota
                == ClassificadorFrase.Rota.PESQUISAR, "quando morreu pesquisa");
        checar(motorClassificador.classificarFrase("SOPHIE lancou album novo").rota
                == ClassificadorFrase.Rota.PESQUISAR, "entidade+fato pesquisa");
        checar(motorClassificador.classificarFrase("to pensando em criar uma lore").rota
                == ClassificadorFrase.Rota.CONVERSAR, "pessoal nao pesquisa");
        checar(motorClassificador.classificarFrase("to cagando").rota
                == ClassificadorFrase.Rota.CONVERSAR, "casual nao pesquisa nem dicionario");
        checar(motorClassificador.classificarFrase("voce acha que hyperpop e bom").rota
                == ClassificadorFrase.Rota.CONVERSAR, "opiniao conversa monta");
        checar(motorClassificador.classificarFrase("oi").rota
                == ClassificadorFrase.Rota.CONVERSAR, "saudacao conversa");
        // A sentence with one unknown word must route to PALAVRA and name that word, and
        // consultaPesquisa must return null for it, so it never becomes a generic web search.
        ClassificadorFrase.Resultado resultadoDesconhecida = motorClassificador.classificarFrase("comprei um xablau ontem");
        System.out.println("desconhecida: " + resultadoDesconhecida);
        checar(resultadoDesconhecida.rota == ClassificadorFrase.Rota.PALAVRA
                && "xablau".equals(resultadoDesconhecida.palavra),
                "palavra desconhecida vai ao Wikcionario");
        checar(motorClassificador.consultaPesquisa("comprei um xablau ontem") == null,
                "palavra desconhecida nao vira pesquisa web generica");
        checar(motorClassificador.consultaPesquisa("to pensando em criar uma lore") == null,
                "pessoal nao vira consulta");
        // Palavra aprendida pelo Wikcionário: o Markov passa a conseguir montar com ela.
        motorClassificador.aprenderSentido("xablau", "coisa estranha que ninguem sabe explicar direito");
        checar(motorClassificador.classificarFrase("comprei um xablau ontem").rota
                != ClassificadorFrase.Rota.PALAVRA, "palavra aprendida nao pesquisa de novo");
        String montagemXablau = motorClassificador.montarComPalavra("xablau");
        System.out.println("markov com palavra nova: " + montagemXablau);
        checar(montagemXablau != null && Normalizador.canonico(montagemXablau).contains("xablau"),
                "Markov gera texto com a palavra aprendida");

        // ===== conversa, autonomia e expressão natural =====
        String[] frasesConversa = {
                "eu dormi nada",
                "nao dormi nada hoje",
                "dormi mal essa noite",
                "eu comi nada hoje",
                "tava dormindo agora",
                "dormiu bem?",
                "eu tinha sono",
                "disse que vinha hoje",
                "veio cansado pra casa",
                "to com muito sono",
                "acordei cedo e trabalhei o dia todo",
                "ela dormiria ate tarde",
                "se eu dormisse mais eu ficava bem",
                "amanha eu dormirei cedo"
        };
        // Every phrase here uses inflected verb forms, slang or questions about sleep and daily
        // life. Each one must route to CONVERSAR with an empty unknown-word list. The same
        // motorClassificador is reused, so words it learned above still count.
        for (String frase : frasesConversa) {
            ClassificadorFrase.Resultado resultadoConversa = motorClassificador.classificarFrase(frase);
            System.out.println("conversa: " + frase + " -> " + resultadoConversa);
            checar(resultadoConversa.rota == ClassificadorFrase.Rota.CONVERSAR
                            && resultadoConversa.desconhecidas.isEmpty(),
                    "conversa sem dicionario: " + frase);
        }
        // An invented word in the same sentence frame must still route to PALAVRA, so the
        // conversation checks above do not hide real unknowns.
        checar(motorClassificador.classificarFrase("comprei um blorpf ontem").rota
                == ClassificadorFrase.Rota.PALAVRA, "desconhecida real ainda aprende");

        // Arguments are positional. With the feature on and a current time of 100_000_000 against
        // a last time of 0, a follow-up may be scheduled. A last time of 99_999_000, only 1_000
        // earlier, must be refused.
        checar(Autonomia.podeAgendar(true, 100_000_000L, 0, "eu dormi nada", false),
                "follow-up agenda apos conversa");
        checar(!Autonomia.podeAgendar(true, 100_000_000L, 99_999_000L, "eu dormi nada", false),
                "cooldown anti-spam");
        // A command starting with "!", a sentence about pain, and the feature turned off must each
        // block scheduling on their own.
        checar(!Autonomia.podeAgendar(true, 100_000_000L, 0, "!senha", false)
                        && !Autonomia.podeAgendar(true, 100_000_000L, 0, "to com dor", false)
                        && !Autonomia.podeAgendar(false, 100_000_000L, 0, "eu dormi nada", false),
                "nao fala sozinho apos comando/dor/desligado");
        // Sending is allowed when the fifth and sixth arguments are equal (5 and 5). It must be
        // refused when they differ (5 and 6) or when the last flag is true.
        checar(Autonomia.podeEnviar(true, 100_000_000L, 0, 5, 5, true, true, false, false)
                        && !Autonomia.podeEnviar(true, 100_000_000L, 0, 5, 6, true, true, false, false)
                        && !Autonomia.podeEnviar(true, 100_000_000L, 0, 5, 5, true, true, false, true),
                "silencio de verdade ou cancela");
        // interpretarSozinho returns TRUE or FALSE for on and off commands, TRUE for the bare
        // command when currently off, and null for ordinary chat. The status form is detected
        // separately by ehStatusSozinho.
        checar(Boolean.TRUE.equals(Autonomia.interpretarSozinho("!sozinho liga", false))
                        && Boolean.FALSE.equals(Autonomia.interpretarSozinho("!sozinho desliga", true))
                        && Boolean.TRUE.equals(Autonomia.interpretarSozinho("!sozinho", false))
                        && Boolean.FALSE.equals(Autonomia.interpretarSozinho("para de falar sozinho", true))
                        && Autonomia.interpretarSozinho("eu dormi nada", false) == null
                        && Autonomia.ehStatusSozinho("!sozinho status"),
                "comando !sozinho liga/desliga");

        // The research cycle must be true for 1 and 4 and false for 2. A monologue must be allowed
        // at a count of 0 and refused at 200.
        checar(Autonomia.cicloDePesquisa(1) && !Autonomia.cicloDePesquisa(2) && Autonomia.cicloDePesquisa(4)
                        && Autonomia.podeMonologar(true, true, true, false, 0)
                        && !Autonomia.podeMonologar(true, true, true, false, 200),
                "monologo pesquisa em ciclo e tem teto");
        // limpar must trim the text and collapse repeated spaces to single ones, and must return
        // null for a very short text or for a list-like run of fragments.
        checar(Autonomia.limpar("  uma frase   montada pelo markov  ", null).equals("uma frase montada pelo markov")
                        && Autonomia.limpar("oi", null) == null,
                "texto autonomo limpo e curto");
        // natural must reject text shaped like a raw dictionary entry, with an inflection label, a
        // pipe separator, or typographic quotes and accented words. It must accept a plain
        // first-person sentence.
        checar(!Autonomia.natural("dormi flexao de dormir que adormeceu que caiu no sono")
                        && !Autonomia.natural("Nada | dormi flex\u00e3o de dormir")
                        && !Autonomia.natural("\u201cdormi\u201d: Flex\u00e3o de dormir.")
                        && Autonomia.natural("dormi nada essa noite e acordei cansado pra caramba")
                        && Autonomia.limpar("nada se ve pouco se fala bastante se sente sentidos atribuidos", null) == null,
                "Markov visivel natural, sem verbete cru");

        // Eight taught sentences share openings in pairs, giving the model branching points.
        // makeSentence with its positional limits must yield a natural sentence that the model's
        // own aceita check also accepts, with the same 0.7 and 15 values.
        Markovify markovify = new Markovify(2, 42);
        String[] frasesMarkovify = {
                "eu dormi nada essa noite e acordei cansado",
                "eu dormi cedo essa noite e acordei bem disposto",
                "a musica nova tocou a noite inteira na minha cabeca",
                "a musica velha tocou cedo e eu lembrei de tudo",
                "o sonho estranho voltou quando eu fechei os olhos",
                "o sonho bom ficou guardado na memoria da noite",
                "minha cabeca nao para de pensar nessa lore nova",
                "minha memoria guarda a lore velha com carinho"
        };
        for (String frase : frasesMarkovify) markovify.aprender(frase);
        String markovSentence = markovify.makeSentence(50, 0.7, 15, 4, 16);
        System.out.println("markovify: " + markovSentence);
        checar(markovSentence != null && Autonomia.natural(markovSentence)
                        && markovify.aceita(Montador.palavras(markovSentence), 0.7, 15),
                "Markovify local gera sem copiar");
        // makeSentenceWithStart must begin from the given word, so that word must appear in the
        // canonical text.
        String markovInicio = markovify.makeSentenceWithStart("musica", 50);
        System.out.println("markovify inicio: " + markovInicio);
        checar(markovInicio != null && Normalizador.canonico(markovInicio).contains("musica"),
                "Markovify comeca pela palavra dada");
        // Two models built separately are merged with equal weights; the combined corpus must be
        // larger than the bigger model's and must still produce a sentence.
        Markovify markovifyPequeno = new Markovify(2, 7);
        markovifyPequeno.aprender("o gato dormiu no sofa a tarde inteira");
        markovifyPequeno.aprender("o gato acordou cedo e pediu comida");
        markovifyPequeno.aprender("a tarde inteira passou devagar na sala");
        Markovify markovifyCombinado = Markovify.combinar(java.util.Arrays.asList(markovify, markovifyPequeno), new double[]{1.0, 1.0});
        checar(markovifyCombinado != null && markovifyCombinado.tamanhoCorpus() > markovify.tamanhoCorpus()
                        && markovifyCombinado.makeSentence(50, 0.7, 15, 4, 16) != null,
                "Markovify combina modelos locais");

        // ===== tabuleiro de blocos =====
        Motor motorBlocos = new Motor();
        // analisarBlocos returns a text board. The four-word sentence must be tagged subject,
        // verb, object and time, and "3/3" means all three neighbouring pairs fit. Intent and
        // memory blocks must also appear.
        motorBlocos.aprenderFrase("eu dormi nada hoje e acordei cansado");
        motorBlocos.aprenderFrase("a musica nova tocou a noite inteira");
        motorBlocos.aprenderGosto("hyperpop");

        String quadro = motorBlocos.analisarBlocos("eu dormi nada hoje");
        System.out.println("quadro:\n" + quadro);
        checar(quadro.contains("[sujeito eu]") && quadro.contains("[verbo dormi]")
                        && quadro.contains("[objeto nada]") && quadro.contains("[tempo hoje]")
                        && quadro.contains("encaixes: 3/3"),
                "blocos classificam e encaixam a frase");
        checar(quadro.contains("[intencao") && quadro.contains("[memoria"),
                "bloco de intencao e de memoria no tabu");

        // encaixa is the pair rule behind that count: subject→verb and verb→object fit, while two
        // subjects or two time blocks in a row do not.
        checar(Blocos.encaixa(Blocos.Classe.SUJEITO, Blocos.Classe.VERBO)
                        && Blocos.encaixa(Blocos.Classe.VERBO, Blocos.Classe.OBJETO)
                        && !Blocos.encaixa(Blocos.Classe.SUJEITO, Blocos.Classe.SUJEITO)
                        && !Blocos.encaixa(Blocos.Classe.TEMPO, Blocos.Classe.TEMPO),
                "encaixe so entre classes compativeis");
        // The third argument is true only for the question word. A capitalised name must map to
        // ENTIDADE, the question word to PERGUNTA and an invented word to DESCONHECIDA.
        checar(motorBlocos.blocos.classificar("SOPHIE", motorBlocos.dicionario, false)
                        == Blocos.Classe.ENTIDADE
                        && motorBlocos.blocos.classificar("quem", motorBlocos.dicionario, true)
                        == Blocos.Classe.PERGUNTA
                        && motorBlocos.blocos.classificar("blorpf", motorBlocos.dicionario, false)
                        == Blocos.Classe.DESCONHECIDA,
                "entidade, pergunta e desconhecida tem bloco proprio");

        // A block-built sentence on a taught topic must be longer than 8 characters, end with a
        // period and contain the topic. The opinion mode must say "bom" or "ruim".
        String montagemBlocos = motorBlocos.montarComBlocos("musica", "conversa");
        System.out.println("gerada por blocos: " + montagemBlocos);
        checar(montagemBlocos != null && montagemBlocos.length() > 8 && montagemBlocos.endsWith(".")
                        && Normalizador.canonico(montagemBlocos).contains("musica"),
                "gera frase encaixando blocos com o tema");
        String opiniaoBlocos = motorBlocos.montarComBlocos("hyperpop", "opiniao");
        System.out.println("opiniao por blocos: " + opiniaoBlocos);
        checar(opiniaoBlocos != null && (opiniaoBlocos.contains("bom") || opiniaoBlocos.contains("ruim")),
                "opiniao por blocos diz bom ou ruim");

        // The board is restored through the serialized context and may come back with up to two
        // fewer entries, but it must still be able to build a sentence.
        Motor motorTabu = new Motor();
        motorTabu.desserializarContexto(motorBlocos.serializarContexto());
        checar(motorTabu.blocos.tamanhoTabu() >= motorBlocos.blocos.tamanhoTabu() - 2
                        && motorTabu.montarComBlocos("musica", "conversa") != null,
                "tabu persiste e volta montando");
        // Asking to see the blocks through responderLocal must return the board text containing
        // "tabu".
        checar(motorBlocos.responderLocal("mostra os blocos") != null
                        && motorBlocos.responderLocal("mostra os blocos").contains("tabu"),
                "pedir os blocos mostra o tabuleiro");

        // The "!blocos" prefix is passed straight to analisarBlocos, and the board must still tag
        // the four words after it: the two diminutive adjectives as qualities, with all three
        // pairs fitting.
        Motor motorKawaii = new Motor();
        String blocosKawaii = motorKawaii.analisarBlocos("!blocos eu sou kawaiizinho fofinho");
        System.out.println("blocos kawaii:\n" + blocosKawaii);
        checar(blocosKawaii.contains("[sujeito eu]") && blocosKawaii.contains("[verbo sou]")
                        && blocosKawaii.contains("[qualidade kawaiizinho]")
                        && blocosKawaii.contains("[qualidade fofinho]") && blocosKawaii.contains("encaixes: 3/3"),
                "kawaiizinho fofinho sao qualidades encaixadas");
        motorKawaii.aprenderFrase("eu sou kawaiizinho fofinho");
        // After the sentence is taught, building on the adjective must place it as a quality
        // before "combina com", not as an object.
        String montagemKawaii = motorKawaii.montarComBlocos("kawaiizinho", "conversa");
        System.out.println("montada kawaii: " + montagemKawaii);
        checar(montagemKawaii != null && montagemKawaii.contains("kawaiizinho combina com"),
                "monta com qualidade como qualidade, nao objeto");

        // ===== palavras pt-BR em lista front-coded =====
        Motor motorPtBr = new Motor();
        // Builds a front-coded list in memory: each line is the length of the prefix shared with
        // the previous word, then the rest of the word. These five words all start with different
        // letters, so every line is "0" plus the whole word, e.g. "0abacaxi", then "0biblioteca".
        StringBuilder conteudo = new StringBuilder("# teste\n");
        String[] palavrasFront = {"abacaxi", "biblioteca", "computador", "dicionario", "elefante"};
        String anterior = "";
        for (String palavra : palavrasFront) {
            int comum = 0;
            while (comum < anterior.length() && comum < palavra.length()
                    && anterior.charAt(comum) == palavra.charAt(comum)) comum++;
            conteudo.append(comum).append(palavra.substring(comum)).append("\n");
            anterior = palavra;
        }
        // The list is gzip-compressed and loaded from bytes. The load must count 5 words, so the
        // "#" header line is not counted, and a listed word must be known while an invented one is
        // not.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bytes);
        gzip.write(conteudo.toString().getBytes("UTF-8"));
        gzip.close();
        checar(motorPtBr.palavrasPtBr.carregar(new java.io.ByteArrayInputStream(bytes.toByteArray())) == 5
                        && motorPtBr.palavrasPtBr.conhece("biblioteca")
                        && !motorPtBr.palavrasPtBr.conhece("blorpf"),
                "lista pt-BR carrega front-coded e conhece palavra comum");
        // A sentence made only of words from the loaded list must not be routed to the
        // unknown-word lookup.
        checar(motorPtBr.classificarFrase("eu fui na biblioteca ontem").rota
                        != ClassificadorFrase.Rota.PALAVRA,
                "palavra da lista nao vai pro Wikcionario");

        // ===== leitura natural =====
        checar(motorPtBr.responderLocal("!regional baita") == null, "comando regional removido do motor");
        checar(Leitura.desalongar("dormiiiii").equals("dormi") && Leitura.desalongar("muitooo").equals("muito"),
                "leitura desalongar letra repetida");
        // Flexão de verbo conhecido e alongamento não vão ao Wikcionário.
        checar(motorPtBr.classificarFrase("me machuquei").rota != ClassificadorFrase.Rota.PALAVRA
                        && motorPtBr.classificarFrase("dormiiiii muitooo").rota != ClassificadorFrase.Rota.PALAVRA
                        && motorPtBr.classificarFrase("cheguei em casa").rota != ClassificadorFrase.Rota.PALAVRA,
                "flexao machuquei/cheguei e alongamento nao vao ao Wikcionario");
        // Leitura.ler must keep the negated verb in negadas, the time word in tempos, and turn the
        // number written out in words into 23.0 in numeros.
        Leitura.Resultado resultadoLeitura = Leitura.ler("eu nao dormi nada hoje, tenho vinte e tres anos");
        checar(resultadoLeitura.negadas.contains("dormi") && resultadoLeitura.tempos.contains("hoje")
                        && resultadoLeitura.numeros.contains(23.0),
                "leitura negacao com escopo, tempo e numero por extenso");
        checar(Leitura.entidades("quem foi a SOPHIE e a Olivia Rodrigo?").size() >= 2,
                "leitura acha entidades nomeadas");
        // Questions about the assistant itself and about the time must converse, as must creative
        // requests and personal advice written with chat abbreviations.
        checar(motorPtBr.classificarFrase("qual seu nome").rota == ClassificadorFrase.Rota.CONVERSAR
                        && motorPtBr.classificarFrase("quantos anos voce tem").rota == ClassificadorFrase.Rota.CONVERSAR
                        && motorPtBr.classificarFrase("que horas sao").rota == ClassificadorFrase.Rota.CONVERSAR,
                "pergunta sobre o yoio e hora nao pesquisa web");
        checar(motorPtBr.classificarFrase("faz um poema sobre a noite").rota == ClassificadorFrase.Rota.CONVERSAR
                        && motorPtBr.classificarFrase("nao dormi nada hj oq eu faco").rota == ClassificadorFrase.Rota.CONVERSAR,
                "pedido criativo e conselho pessoal conversam, nao pesquisam");
        // The "!leitura" command must show the negation, the negated verb and a "rota:" line for
        // the rest of the sentence.
        String leituraComando = motorPtBr.responderLocal("!leitura eu nao dormi nada hoje");
        checar(leituraComando != null && leituraComando.contains("nega")
                        && leituraComando.contains("dormi") && leituraComando.contains("rota:"),
                "comando !leitura mostra sinais e rota");

        // ===== inteligência matemática local =====
        checar(Radical.mesmoRadical("cantoras", "cantando") && Radical.mesmoRadical("cantou", "cantar")
                        && Radical.mesmoRadical("criacao", "criar") && Radical.mesmoRadical("rapidamente", "rapido")
                        && Radical.mesmoRadical("dormindo", "dormir") && Radical.mesmoRadical("portugues", "portuguesa")
                        && Radical.radical("mais").equals("mais") && !Radical.mesmoRadical("musica", "futebol"),
                "stemming junta flexao sem comer excecao");
        // The third sentence repeats the first, so the index must hold 2. A query with different
        // inflections must still find the sentence through shared stems, at the 0.2 threshold.
        Tfidf tfidf = new Tfidf();
        tfidf.adicionar("as cantoras cantando pop eletronico a noite toda");
        tfidf.adicionar("futebol no domingo com a galera do bairro");
        tfidf.adicionar("as cantoras cantando pop eletronico a noite toda");
        checar(tfidf.tamanho() == 2, "tfidf nao indexa frase repetida");
        checar(tfidf.maisParecido("cantora cantou pop", 0.2) != null
                        && tfidf.maisParecido("cantora cantou pop", 0.2).contains("cantoras"),
                "tfidf casa por radical mesmo com flexao diferente");
        checar(tfidf.ranking("futebol domingo", 1).get(0).contains("futebol"), "tfidf ranking poe o tema certo primeiro");
        // "combina com" is followed by "neon" twice and "noite" once. With the longer three-word
        // context, "combina" must be likelier than "noite", and the probabilities over all next
        // words must add up to 1 within 0.001.
        Markov markovNgram = new Markov(42);
        markovNgram.aprender("musica pop eletronica combina com neon");
        markovNgram.aprender("musica pop eletronica combina com neon");
        markovNgram.aprender("musica pop combina com noite");
        checar("neon".equals(markovNgram.provavel("combina", "com")), "n-gram provavel por contagem interpolada");
        java.util.List<String> contextoMarkov = java.util.Arrays.asList("musica", "pop", "eletronica");
        checar(markovNgram.probabilidade(contextoMarkov, "combina") > markovNgram.probabilidade(contextoMarkov, "noite")
                        && markovNgram.probabilidade(contextoMarkov, "combina") > 0,
                "4-gram contexto longo pesa mais");
        double soma = 0;
        for (Double p : markovNgram.distribuicao(contextoMarkov).values()) soma += p;
        checar(Math.abs(soma - 1.0) < 0.001, "distribuicao n-gram soma 1");
        // These commands run on motorPtBr. The stem command must show the stem, and after one
        // sentence is taught the tf-idf command must find it by two of its words.
        String radicalComando = motorPtBr.responderLocal("!radical cantoras");
        checar(radicalComando != null && radicalComando.contains("cant"), "comando !radical");
        motorPtBr.aprenderFrase("hyperpop neon noite combina demais");
        String tfidfComando = motorPtBr.responderLocal("!tfidf hyperpop neon");
        checar(tfidfComando != null && tfidfComando.contains("hyperpop"), "comando !tfidf acha frase guardada");

        // ===== probabilidade explicável =====
        NaiveBayes bayes = new NaiveBayes();
        bayes.treinar("pesquisar", "quem ganhou o jogo ontem");
        bayes.treinar("pesquisar", "quando o album novo foi lancado");
        bayes.treinar("conversar", "eu dormi nada hoje to cansado");
        bayes.treinar("conversar", "eu gosto dessa musica nova");
        double somaBayes = 0;
        for (Double p : bayes.probabilidades("quem ganhou o campeonato").values()) somaBayes += p;
        checar("pesquisar".equals(bayes.classificar("quem ganhou o campeonato"))
                        && Math.abs(somaBayes - 1.0) < 0.001 && bayes.confianca("quem ganhou o campeonato") > 0.5,
                "naive bayes classifica e posterior soma 1");
        // rotas() returns a ready-built route model that must separate tiredness chat from a
        // question about a result, and explicar must list at least one word that pushed the
        // choice.
        checar("conversar".equals(NaiveBayes.rotas().classificar("eu to cansado hoje"))
                        && "pesquisar".equals(NaiveBayes.rotas().classificar("quem ganhou o jogo ontem")),
                "bayes das rotas separa fato de conversa");
        checar(!NaiveBayes.rotas().explicar("quem ganhou o jogo ontem", 4).isEmpty(),
                "bayes explica quais palavras empurraram");
        // Price and result queries must route to search, while a sentence with an invented word
        // must still route to PALAVRA.
        checar(motorPtBr.classificarFrase("preco do dolar").rota == ClassificadorFrase.Rota.PESQUISAR
                        && motorPtBr.classificarFrase("resultado do campeonato").rota == ClassificadorFrase.Rota.PESQUISAR
                        && motorPtBr.classificarFrase("comprei um blorpf ontem").rota == ClassificadorFrase.Rota.PALAVRA,
                "bayes: fato com palavra nova pesquisa, desconhecida conversa aprende");

        // Viterbi tagging must give the diminutive adjectives the quality tag, tag an unseen word
        // as an object from its context, and tag an infinitive after a verb as a verb, not a
        // quality.
        Hmm hmm = new Hmm();
        String descricaoKawaii = hmm.etiquetar("eu sou kawaiizinho fofinho").descrever();
        checar(descricaoKawaii.contains("[sujeito eu]") && descricaoKawaii.contains("[verbo sou]")
                        && descricaoKawaii.contains("[qualidade kawaiizinho]")
                        && descricaoKawaii.contains("[qualidade fofinho]"),
                "hmm/viterbi etiqueta sujeito verbo qualidade qualidade");
        String descricaoBlorpf = hmm.etiquetar("eu vi um blorpf ontem").descrever();
        checar(descricaoBlorpf.contains("[objeto blorpf]") && descricaoBlorpf.contains("[tempo ontem]"),
                "hmm da classe pra palavra nova pelo contexto");
        String descricaoNegacao = hmm.etiquetar("eu nao quero dormir agora").descrever();
        checar(descricaoNegacao.contains("[negacao nao]") && descricaoNegacao.contains("[verbo dormir]"),
                "hmm verbo + infinitivo nao vira qualidade");
        // Learning one word/TAG sentence must raise the trained count by exactly one, and the new
        // tag must then show when the same words are tagged.
        int frasesTreinadas = hmm.frasesTreinadas();
        hmm.aprenderEtiquetada("eu/SUJEITO amo/VERBO hyperpop/OBJETO");
        checar(hmm.frasesTreinadas() == frasesTreinadas + 1
                        && hmm.etiquetar("eu amo hyperpop").descrever().contains("[objeto hyperpop]"),
                "hmm aprende de frase etiquetada nova");

        // The third document repeats the first, so only 3 of the 4 are kept. The last document
        // repeats "pop" ten times, yet a query about singers must still rank the singers sentence
        // first.
        Bm25 bmDois = new Bm25();
        bmDois.adicionar("as cantoras cantando pop eletronico a noite toda");
        bmDois.adicionar("futebol no domingo com a galera do bairro");
        bmDois.adicionar("as cantoras cantando pop eletronico a noite toda");
        bmDois.adicionar("pop pop pop pop pop pop pop pop pop pop futebol");
        checar(bmDois.tamanho() == 3, "bm25 nao indexa documento repetido");
        checar(bmDois.ranking("cantora cantou pop", 1).get(0).contains("cantoras")
                        && bmDois.ranking("futebol domingo", 1).get(0).contains("domingo"),
                "bm25 casa por radical e ranqueia o tema certo primeiro");
        // Above the 0.3 threshold a query of invented words must give null, so no document is
        // returned when nothing is relevant.
        checar(bmDois.maisRelevante("cantora cantou pop", 0.3) != null
                        && bmDois.maisRelevante("xablau zorblax", 0.3) == null,
                "bm25 relevancia com limiar nao inventa documento");

        // The "!bayes" command must print the class posteriors and the final route; "!hmm" must
        // print the tags, and "!bm25" must find a sentence taught to motorPtBr.
        String bayesComando = motorPtBr.responderLocal("!bayes quem ganhou o jogo ontem");
        checar(bayesComando != null && bayesComando.contains("pesquisar:")
                        && bayesComando.contains("rota final: PESQUISAR"),
                "comando !bayes mostra posterior e rota");
        String hmmComando = motorPtBr.responderLocal("!hmm eu sou kawaiizinho fofinho");
        checar(hmmComando != null && hmmComando.contains("[qualidade kawaiizinho]"),
                "comando !hmm mostra etiquetas viterbi");
        String bm25Comando = motorPtBr.responderLocal("!bm25 hyperpop neon");
        checar(bm25Comando != null && bm25Comando.contains("hyperpop"), "comando !bm25 acha frase guardada");
        // For a sentence with an unknown word the board must include the Viterbi tags and place
        // that word as an object.
        checar(motorPtBr.analisarBlocos("eu vi um blorpf ontem").contains("hmm/viterbi:")
                        && motorPtBr.analisarBlocos("eu vi um blorpf ontem").contains("[objeto blorpf]"),
                "tabu usa hmm pra bloco desconhecido");

        // ===== trie, NLP leve e textrank =====
        Trie trie = new Trie();
        // Three words share the prefix "casa", so a prefix query must return exactly those three,
        // with the prefix word itself first; "casament" is only a prefix and must not count as
        // contained.
        for (String palavraTrie : new String[]{"casa", "casamento", "casarao", "joga", "jogando", "musica"}) trie.inserir(palavraTrie);
        checar(trie.contem("casamento") && !trie.contem("casament") && trie.tamanho() == 6,
                "trie contem palavra inteira, nao prefixo solto");
        checar(trie.prefixo("casa", 10).size() == 3 && trie.prefixo("casa", 10).get(0).equals("casa"),
                "trie completa prefixo em ordem");
        // With shared prefixes the six words need 25 character nodes: 12 for the "casa" group, 7
        // for "joga" and "jogando", and 6 for the last word. The check sets the bound at 40.
        checar(trie.nos() < 40, "trie compartilha prefixo (menos nos que letras)");
        // With one allowed edit, "jgoa" must reach "joga" through a swap of neighbouring letters.
        checar(trie.candidatas("jgoa", 1).contains("joga"),
                "trie acha candidata com troca de letras vizinhas");

        // Jaro-Winkler rewards a shared start, so a dropped letter near the end must score above
        // 0.9 and beat a typo in the first letter.
        checar(Corretor.jaroWinkler("kawaiizinho", "kawaiiznho") > 0.9
                        && Corretor.jaroWinkler("kawaiizinho", "kawaiiznho") > Corretor.jaroWinkler("kawaiizinho", "xawaiizinho"),
                "jaro-winkler pesa comeco igual");
        // Both candidates are one edit from "bola". Under the standard Jaro-Winkler weighting,
        // "bolo" scores about 0.883 from its three-letter shared prefix, against 0.85 for "bala".
        // For "caza" both candidates score about 0.833 with a two-letter prefix, a true tie, so
        // the word stays as it is.
        checar(Corretor.corrigir("bola", java.util.Arrays.asList("bala", "bolo")).equals("bolo")
                        && Corretor.corrigir("caza", java.util.Arrays.asList("capa", "casa")).equals("caza"),
                "corretor desempata por jaro-winkler, empate real nao corrige");
        // A word far from every candidate must be returned as is, not corrected.
        checar(Corretor.corrigir("blorpf", java.util.Arrays.asList("casa", "musica")).equals("blorpf"),
                "corretor nao inventa correcao pra palavra nova");

        // Superlative, noun-suffix, future and plural forms must collapse to their base stem,
        // while words ending in "s" that are not plurals must stay whole.
        checar(Radical.mesmoRadical("lindissimo", "lindo") && Radical.mesmoRadical("esperanca", "esperar")
                        && Radical.mesmoRadical("importante", "importancia") && Radical.mesmoRadical("cantarao", "cantar")
                        && Radical.mesmoRadical("botoes", "botao") && Radical.mesmoRadical("coracoes", "coracao")
                        && Radical.radical("lapis").equals("lapis") && Radical.radical("onibus").equals("onibus"),
                "stemming superlativo/anca/ante/futuro/oes sem comer excecao");
        // The TextRank keywords of a four-sentence text about a music genre must include that
        // genre. The focused summary of two sentences must keep the genre and leave out the
        // off-topic football sentence.
        checar(Resumo.palavrasChave("O hyperpop mistura pop eletronico com neon e noite. "
                        + "A cantora de hyperpop cantou a noite toda no show. "
                        + "Futebol no domingo junta a galera do bairro inteiro. "
                        + "O neon do palco combinava com a musica eletronica da cantora.", 5).contains("hyperpop"),
                "textrank de palavras extrai palavra-chave");
        String resumoTextRank = Resumo.resumir("O hyperpop mistura pop eletronico com neon e noite. "
                + "A cantora de hyperpop cantou a noite toda no show. "
                + "Futebol no domingo junta a galera do bairro inteiro. "
                + "O neon do palco combinava com a musica eletronica da cantora.", 2, "hyperpop neon");
        checar(resumoTextRank.contains("hyperpop") && !resumoTextRank.contains("Futebol"),
                "textrank+mmr resume no tema e corta frase fora dele");

        // motorPtBr must correct the typo to the diminutive adjective, and classifying the
        // sentence with the typo must converse and report the correction as "typo->fix" in
        // corrigidas.
        checar("kawaiizinho".equals(motorPtBr.corrigirPalavra("kawaiiznho")),
                "motor corrige kawaiiznho pra kawaiizinho");
        ClassificadorFrase.Resultado resultadoErro = motorPtBr.classificarFrase("eu sou kawaiiznho fofinho");
        checar(resultadoErro.rota == ClassificadorFrase.Rota.CONVERSAR
                        && resultadoErro.corrigidas.contains("kawaiiznho->kawaiizinho"),
                "erro de digitacao nao vira palavra desconhecida");
        String corrigeComando = motorPtBr.responderLocal("!corrige kawaiiznho");
        checar(corrigeComando != null && corrigeComando.contains("kawaiizinho"),
                "comando !corrige mostra a correcao");
        String textoResumo = "O hyperpop mistura pop eletronico com neon e noite. "
                + "A cantora de hyperpop cantou a noite toda no show. "
                + "Futebol no domingo junta a galera do bairro inteiro. "
                + "O neon do palco combinava com a musica eletronica da cantora.";
        // The summary text is sent twice in one command, and the reply must include a keyword
        // section.
        String resumoComando = motorPtBr.responderLocal("!resumo " + textoResumo + " " + textoResumo);
        checar(resumoComando != null && resumoComando.contains("palavras-chave"),
                "comando !resumo com palavras-chave");

        // Se a lista real de palavras existir no disco, testa também com ela.
        java.io.File assetReal = null;
        // Looks for the real word list in four places relative to the working directory and the
        // home directory; the first existing file is used. If none exists, the checks below are
        // skipped and the run still ends with "OK".
        for (String caminho : new String[]{
                "assets/palavras-ptbr.txt.gz",                       // roda dentro de yoio-native/
                "yoio-native/assets/palavras-ptbr.txt.gz",           // 1 nível acima
                System.getProperty("user.home")
                        + "/workspace/android-build/yoio-native/assets/palavras-ptbr.txt.gz",
                (System.getenv("HOME") == null ? "" : System.getenv("HOME"))
                        + "/workspace/android-build/yoio-native/assets/palavras-ptbr.txt.gz"
        }) {
            java.io.File candidato = new java.io.File(caminho);
            if (candidato.exists()) {
                assetReal = candidato;
                break;
            }
        }
        if (assetReal != null) {
            // Loading the real list into the same motorPtBr must return its exact expected word
            // count and know a common word.
            int carregar = motorPtBr.palavrasPtBr.carregar(new java.io.FileInputStream(assetReal));
            checar(carregar == 261956 && motorPtBr.palavrasPtBr.conhece("biblioteca"),
                    "trie carrega as 261956 palavras do asset real");
            // With the full list, the swapped typo must be corrected and the chat sentence
            // containing it must not go to the unknown-word lookup.
            checar("joga".equals(motorPtBr.palavrasPtBr.corrigir("jgoa")),
                    "corretor na trie real: jgoa vira joga");
            // não vai ao Wikcionário com a lista grande
            checar(motorPtBr.classificarFrase("vc jgoa muito").rota != ClassificadorFrase.Rota.PALAVRA,
                    "vc jgoa muito nao vai pro wikcionario");
            // The prefix command must complete from the real list, and the word and node counts
            // are printed for inspection.
            String prefixoComando = motorPtBr.responderLocal("!prefixo casa");
            checar(prefixoComando != null && prefixoComando.contains("casa"),
                    "comando !prefixo completa na trie real");
            System.out.println("trie real: palavras=" + carregar + " nos=" + motorPtBr.palavrasPtBr.nos());
        }

        // Reached only if no checar call threw, so this line marks a fully passing run.
        System.out.println("OK");
    }

    /**
     * Throws AssertionError on the first false condition, which stops main so later checks never
     * run; the success message prints only after the condition holds.
     */
    static void checar(boolean condicao, String mensagem) {
        if (!condicao) throw new AssertionError("FALHOU: " + mensagem);
        System.out.println("passou: " + mensagem);
    }
}
