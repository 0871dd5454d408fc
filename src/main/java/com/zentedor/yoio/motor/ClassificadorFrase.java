/*
 * Sorts a user sentence into one of three routes: search the web, chat, or learn a new word.
 * classificar adds integer points for search and for chat from regex cues on the normalized
 * sentence and from capitalization and punctuation in the raw sentence. It also collects words
 * that conhecida cannot explain, using the static word lists, suffix stripping and the caller's
 * Conhece and Corrige callbacks. The route comes from comparing the two scores and whether a
 * candidate word exists, after which NaiveBayes probabilities may flip weak or tied cases.
 * Everything used in the decision is returned in Resultado so the choice can be explained. The
 * static sets are only read, and the class has no instance state.
 */
package com.zentedor.yoio.motor;

/**
 * Classificador simples e explicável de intenção.
 *
 * Ele não usa rede neural. É uma heurística leve que separa perguntas factuais
 * de conversa casual e aponta palavras desconhecidas candidatas a aprendizado.
 */
public final class ClassificadorFrase {
    public enum Rota { PESQUISAR, CONVERSAR, PALAVRA }

    /**
     * Immutable record of one classification; the desconhecidas list is stored as passed, not
     * copied.
     */
    public static final class Resultado {
        public final Rota rota;
        public final double confianca;
        public final String motivo;
        public final String palavra;
        public final java.util.List<String> desconhecidas;
        public final int pontosPesquisa;
        public final int pontosConversa;
        // probabilidades P(rota | frase) dadas pelo NaiveBayes
        public final double bayesPesquisa;
        public final double bayesConversa;
        // digitacao corrigida pelo corretor: lista "errado->certo"
        public final java.util.List<String> corrigidas;

        /**
         * Used when no Bayes or correction data exists: both probabilities become 0.0 and
         * corrigidas becomes an empty list.
         */
        Resultado(Rota rota, double confianca, String motivo, String palavra,
                  java.util.List<String> desconhecidas, int pontosPesquisa, int pontosConversa) {
            this(rota, confianca, motivo, palavra, desconhecidas, pontosPesquisa, pontosConversa,
                    0.0, 0.0, null);
        }
        Resultado(Rota rota, double confianca, String motivo, String palavra,
                  java.util.List<String> desconhecidas, int pontosPesquisa, int pontosConversa,
                  double bayesPesquisa, double bayesConversa, java.util.List<String> corrigidas) {
            this.rota = rota;
            this.confianca = confianca;
            this.motivo = motivo;
            this.palavra = palavra;
            this.desconhecidas = desconhecidas;
            this.pontosPesquisa = pontosPesquisa;
            this.pontosConversa = pontosConversa;
            this.bayesPesquisa = bayesPesquisa;
            this.bayesConversa = bayesConversa;
            // A null list is replaced with an empty one, so readers of corrigidas never need a
            // null check.
            this.corrigidas = corrigidas != null ? corrigidas : new java.util.ArrayList<>();
        }

        @Override public String toString() {
            // The Bayes probabilities, unknown words and corrections are left out of this text.
            return rota + "(" + confianca + "): " + motivo
                    + (palavra != null ? " palavra=" + palavra : "")
                    + " [pesquisa=" + pontosPesquisa + " conversa=" + pontosConversa + "]";
        }
    }

    /**
     * Lets the caller report words it already knows beyond the static lists; conhecida accepts a
     * null Conhece and then relies on the lists alone.
     */
    public interface Conhece { boolean conhece(String palavraCanonica); }
    // corretor de digitacao: retorna a correcao da palavra (ou null se nao sabe corrigir)
    public interface Corrige { String corrigir(String palavraCanonica); }

    // Palavras comuns de PT-BR e girias/conversa do proprio yoio: nao valem como "palavra nova".
    private static final java.util.Set<String> COMUNS = new java.util.HashSet<>(java.util.Arrays.asList(
            // artigos, preposicoes, conjuncoes, pronomes
            "o","a","os","as","um","uma","uns","umas","de","do","da","dos","das","em","no","na","nos","nas",
            "por","pelo","pela","para","pra","pro","com","sem","sobre","entre","ate","apos","antes","depois",
            "que","qual","quais","quem","como","onde","quando","porque","quanto","quantos","quantas",
            "eu","voce","vc","ele","ela","eles","elas","meu","minha","meus","minhas","seu","sua","seus","suas",
            "me","te","lhe","isso","isto","aquilo","esse","essa","este","esta","esses","essas","aquele","aquela",
            // advérbios e palavras de tempo/lugar
            "aqui","ali","la","ai","agora","hoje","ontem","amanha","sempre","nunca","ja","ainda","tambem",
            "muito","muita","muitos","muitas","pouco","pouca","mais","menos","bem","mal","so","apenas",
            "sim","nao","talvez","quase","logo","cedo","tarde","noite","dia","manha","vez","vezes",
            // quantificadores e conectores
            "tudo","nada","todo","toda","todos","todas","inteiro","inteira","qualquer","nenhum","nenhuma",
            "algum","alguma","tanto","tanta","tantos","tantas","algo","alguem","ninguem","cada","outro",
            "outra","outros","outras","mesmo","mesma","coisa","coisas","treco","negocio","tipo","jeito",
            "forma","parte","lado","frente","tras","cima","baixo","dentro","fora","perto","longe","junto",
            "sozinho","sozinha","serio","verdade","mentira",
            // verbos basicos (infinitivos)
            "ser","estar","ter","haver","ir","vir","fazer","dizer","falar","saber","querer","poder",
            "dever","ver","olhar","ouvir","escutar","pensar","achar","acreditar","sentir","gostar",
            "amar","odiar","precisar","conseguir","tentar","come\u00e7ar","comecar","terminar","acabar",
            "continuar","parar","ficar","passar","chegar","sair","entrar","voltar","levar","trazer",
            "pegar","deixar","colocar","tirar","dar","receber","pedir","perguntar","responder","contar",
            "mostrar","explicar","ensinar","aprender","lembrar","esquecer","conhecer","entender","imaginar",
            "criar","montar","escrever","ler","jogar","brincar","comer","beber","dormir","acordar",
            "trabalhar","estudar","morar","viver","comprar","vender","pagar","ganhar","perder","abrir",
            "fechar","ligar","desligar","usar","mexer","ajudar","cuidar","esperar","procurar","achar",
            "encontrar","buscar","pesquisar","mandar","enviar","subir","descer","seguir","servir","vestir",
            "repetir","preferir","oferecer","agradecer","sonhar","descansar","cochilar","bocejar","acordar",
            "levantar","deitar","cagar","mijar","peidar","vomitar","tossir","espirrar","bocejar","roncar",
            "chorar","rir","sorrir","gritar","cantar","dancar","correr","andar","sentar","levantar","cair",
            "machucar","doer","curar","sarar","quebrar","consertar","arrumar","baguncar","limpar","sujar",
            "mudar","trocar","virar","crescer","nascer","morrer","existir","acontecer","parecer","funcionar",
            "travar","carregar","baixar","instalar","atualizar","apagar","guardar","salvar","perder",
            // substantivos do dia a dia
            "casa","quarto","sala","cozinha","banheiro","porta","janela","rua","cidade","bairro","escola",
            "trabalho","loja","mercado","padaria","farmacia","hospital","parque","praia","campo","mato",
            "carro","onibus","moto","bicicleta","celular","computador","internet","wifi","tela","foto",
            "video","musica","filme","livro","jogo","dinheiro","comida","agua","cafe","pao","pizza","bolo",
            "cabeca","pe","mao","braco","perna","barriga","costas","dente","olho","ouvido","garganta",
            "corpo","cabelo","rosto","boca","nariz","coracao","sangue","osso","pele","mae","pai","irmao",
            "irma","filho","filha","amigo","amiga","gente","pessoa","homem","mulher","menino","menina",
            "crianca","cachorro","gato","passaro","peixe","arvore","flor","chuva","sol","vento","calor",
            "frio","tempo","hora","minuto","semana","mes","ano","segunda","terca","quarta","quinta","sexta",
            "sabado","domingo","janeiro","fevereiro","marco","abril","maio","junho","julho","agosto",
            "setembro","outubro","novembro","dezembro",
            // adjetivos e palavras utilitarias
            "bom","boa","ruim","legal","chato","bonito","bonita","feio","grande","pequeno","pequena","novo",
            "nova","velho","velha","certo","errado","feliz","triste","cansado","cansada","doente","saudavel",
            "forte","fraco","rapido","devagar","facil","dificil","importante","estranho","engracado","famoso",
            "famosa","rico","pobre","caro","barato","cheio","vazio","aberto","fechado","pronto","sozinho",
            "junto","quente","gelado","molhado","seco","limpo","sujo","alto","baixo","longo","curto","primeiro",
            "segundo","ultimo","melhor","pior","maior","menor","igual","diferente",
            // gírias/conversa do yoio e da galera
            "oi","ola","opa","eai","valeu","obrigado","obrigada","tchau","beleza","blz","serio","nossa",
            "eita","uai","oxe","aff","affs","mds","kkk","kkkk","haha","ata","aham","entendi","entendeu",
            "sla","sei","la","tipo","assim","ne","ta","to","tava","vou","vai","vamos","bora","partiu",
            "divo","diva","mana","amg","vei","cara","mano","galera","pessoal","papo","reto","aura",
            "farmar","fofo","fofa","fofinho","fofinha","kawaii","kawaiizinho","kawaiizinha","lindo","linda",
            "gracinha","cute","lore","vibe","crush","ship","chance","sorte","azar","senha","conta","nome",
            "idade","aniversario","yoio","bot","regra","regras","cerebro","memoria","dicionario","vocabulario",
            "markov","motor","pesquisa","pergunta","resposta","palavra","frase","texto","historia","poema",
            "comando","ajuda","quiz","teste","treino","jogo","nivel","ponto","pontos","versao","atualizacao",
            "download","sono","cansaco","fome","sede","vontade","preguica","descanso","almoco","janta",
            "lanche","banho","cama","cobertor","travesseiro","soneca","cochilo","madrugada","brasil",
            "brasileiro","portugues","ingles","pais","idioma","mundo","terra","ceu","mar","rio","matematica",
            "historia","geografia","ciencias","fisica","quimica","biologia","redacao","horas","hora","ajuda",
            "ajudar","estudar","prova","licao","dever","exercicio","conta","contar"));

    // formas verbais conjugadas/irregulares (pretérito etc.) que a checagem de sufixo não cobre:
    // evitam o falso "palavra nova" em "dormi comi" ou "quis dizer"
    private static final java.util.Set<String> FLEXOES = new java.util.HashSet<>(java.util.Arrays.asList(
        "durmo","durma","durmam","tinha","tinham","tive","teve","tiveram","disse","disseram",
        "veio","vieram","vinha","vinham","dava","davam","dei","deu","deram","soube","souberam",
        "quis","quiseram","pude","puderam","trouxe","trouxeram","fiz","fez","fizeram",
        "fui","foi","foram","era","eram","sou","sao","estou","esta","estao","tava","tavam","vou","vai","vao",
        "sei","vejo","ouco","digo","faco","peco","consigo","sigo","quero","posso","ponho","pus","pos",
        "punha","mantenho","venho","tenho","tens","tem","temos","haja","houve",
        "dormi","comi","bebi","vivi","sai","cai","ri","vi","li","ouvi","pedi","senti"));

    // Sufixos verbais/derivacionais de PT-BR para deixar passar palavras conjugadas/derivadas
    // sem marcar como "palavra nova".
    private static final String[] SUFIXOS = {
        "ando","endo","indo","ado","ido","ada","ida","ados","idos","adas","idas","i","ei","ou","eu","iu",
        "amos","emos","imos","aram","eram","iram","aste","este","iste","astes","estes","istes",
        "ava","avam","ia","iam","asse","esse","isse","assem","essem","issem",
        "aria","eria","iria","ariam","eriam","iriam","arei","erei","irei","ara","era","ira",
        "ar","er","ir","a","e","o","as","es","is","am","em","ais","eis","mente",
        "inho","inha","inhos","inhas","ao","oes","oso","osa","osos","osas","avel","ivel","os","s"
    };

    // Uma forma é "conhecida" se:
    // - é curta demais (menos de 4 letras) ou nula
    // - bate com as comuns/flexoes (considerando alongamento, ex: "muitooo" -> "muito")
    // - a forma bruta ou desalongada é conhecida pelo cerebro
    // - tirando um sufixo, alguma variante da raiz + terminacao base é conhecida
    static boolean conhecida(String bruta, Conhece conhece) {
        // Words under 4 letters are never treated as new, and a null counts as known so it can
        // never become a candidate.
        if (bruta == null || bruta.length() < 4) return true;
        if (COMUNS.contains(bruta)) return true;
        if (FLEXOES.contains(bruta)) return true;
        String s = Leitura.desalongar(bruta);
        if (COMUNS.contains(s)) return true;
        if (FLEXOES.contains(s)) return true;
        // The raw form and the de-elongated form both go to the callback, so "muitooo" is accepted
        // if either spelling is known.
        if (conhece != null && (conhece.conhece(bruta) || conhece.conhece(s))) return true;
        // Stripping is tried on the raw word; any one suffix whose root rebuilds a known word is
        // enough. For example, "cantando" ends in "ando", leaving "cant"; if Leitura.variantes
        // yields "cant", the base "cantar" is found in COMUNS and the word counts as known. The
        // final "s" entry lets simple plurals through.
        for (String sf : SUFIXOS) {
            // The root must keep at least 3 letters: "mala" with suffix "a" leaves "mal" (4 > 3,
            // tried), while "casa" with suffix "asa" is skipped because no 1-letter root is
            // attempted.
            if (bruta.length() <= sf.length() + 2) continue;         // raiz curta demais pro sufixo
            if (!bruta.endsWith(sf)) continue;
            String raiz = bruta.substring(0, bruta.length() - sf.length());
            for (String v : Leitura.variantes(raiz)) {
                // Each root variant is tried with infinitive endings, then the vowel endings, then
                // bare, so "comeu" (suffix "eu", root "com") reaches "comer".
                for (String base : new String[]{v+"ar", v+"er", v+"ir", v+"a", v+"e", v+"o", v}) {
                    if (COMUNS.contains(base) || FLEXOES.contains(base)) return true;
                    if (conhece != null && conhece.conhece(base)) return true;
                }
            }
        }
        // Only words that pass none of the checks reach here and become candidates for learning.
        return false;
    }

    /**
     * Each term is built into a regex with word boundaries, so "ia" matches the word "ia" but not
     * "dia"; terms with spaces match the whole phrase.
     */
    private static boolean contem(String norm, String... termos) {
        for (String t : termos) if (norm.matches(".*\\b" + t + "\\b.*")) return true;
        return false;
    }

    public static Resultado classificar(String frase, Conhece conhece) {
        // Same classification without spelling correction.
        return classificar(frase, conhece, null);
    }

    public static Resultado classificar(String frase, Conhece conhece, Corrige corrige) {
        // All pattern checks below run on norm; the raw frase is used only for "?", capital
        // letters, opinion detection and a leading "!".
        String norm = Leitura.desalongarFrase(Normalizador.canonico(frase));
        java.util.List<String> palavras = new java.util.ArrayList<>();
        // Splitting on single spaces can produce empty tokens, which are dropped so that word
        // counts stay accurate.
        for (String p : norm.split(" ")) if (p.length() > 0) palavras.add(p);

        // A score of 4 or more counts as a strong search signal in the route rules below.
        int pesquisa = 0;
        int conversa = 0;
        StringBuilder motivo = new StringBuilder();

        // --- Sinais fortes de PESQUISA ---
        // Pergunta factual clara (comeca com interrogativo/verbo de pergunta)
        if (norm.matches("^(quem|qual|quais|quando|onde|como|porque|por que|quantos|quantas|o que|sera que|e verdade que)\\b.+")) {
            // Needs the interrogative to start the sentence and at least one character after it,
            // so "quem e voce" scores 4 but a lone "quem" does not.
            pesquisa += 4; motivo.append("pergunta factual; ");
        } else if (contem(norm, "quem","quando","onde","quantos","quantas") && palavras.size() >= 3) {
            // Runs only when the sentence does not start with an interrogative, and only with 3 or
            // more words. "qual" and "como" are not checked mid-sentence.
            pesquisa += 2; motivo.append("interrogativa no meio; ");
        }
        // The question mark is read from the raw text and adds 2 on top of any interrogative
        // points, so "onde fica o rio?" reaches 6.
        if (frase != null && frase.contains("?")) { pesquisa += 2; motivo.append("tem ?; "); }
        // pedido explicito de pesquisa
        if (norm.matches("^(pesquisa|pesquisar|busca|buscar|procura|procurar|me fala|fala sobre|conta sobre|explica|me explica|informacoes|dados sobre)\\b.+")) {
            // An explicit request of 5 passes the strong threshold of 4 alone as long as chat
            // points stay lower.
            pesquisa += 5; motivo.append("pediu pesquisa; ");
        }
        // assuntos que exigem dado atual (notícia, morte, lançamento, presidente etc.)
        if (contem(norm, "morreu","nasceu","lancou","lancamento","ganhou","venceu","capital","preco",
                "noticias","novidades","album","filme novo","estreia","presidente","governo","eleicao",
                "campeonato","jogo de hoje","resultado","placar","clima","previsao","cotacao","dolar")) {
            // Any number of these topic words adds 2 only once.
            pesquisa += 2; motivo.append("assunto factual/noticia; ");
        }
        // palavra que parece nome proprio/externo no meio (heuristica leve por maiuscula)
        boolean temNomeProprio = false;
        java.util.Set<String> entidades = new java.util.HashSet<>();
        if (frase != null) {
            // Raw tokens are used because capitalization is the signal here. Leading and trailing
            // non-letters are trimmed, so "(Pele)," becomes "Pele".
            String[] cru = frase.trim().split("\\s+");
            for (int i = 0; i < cru.length; i++) {
                String w = cru[i].replaceAll("^[^\\p{L}]+|[^\\p{L}]+$", "");
                // A word is all caps when upper-casing leaves it unchanged but lower-casing
                // changes it, so it has at least 3 letters and some of them have case.
                boolean toda = w.length() >= 3 && w.equals(w.toUpperCase(java.util.Locale.US))
                               && !w.equals(w.toLowerCase(java.util.Locale.US));
                // A capital initial is ignored on the first word, since sentences usually start
                // with one, but an all-caps first word still counts. For "quem e Pele", "Pele" at
                // index 2 qualifies unless its canonical form is in COMUNS.
                if (w.length() >= 3 && (toda || (i > 0 && Character.isUpperCase(w.charAt(0)))) && !COMUNS.contains(Normalizador.canonico(w))) {
                    temNomeProprio = true;
                    entidades.add(Normalizador.canonico(w)); // nao ensinar nome proprio como "palavra nova"
                }
            }
        }
        // Adds 2 only once, however many capitalized words are found.
        if (temNomeProprio) { pesquisa += 2; motivo.append("entidade nomeada; "); }

        // --- Sinais fortes de CONVERSA ---
        if (norm.matches("^(oi|ola|opa|bom dia|boa tarde|boa noite|valeu|obrigado|obrigada|tchau|beleza|serio|nossa|eita|affs|mds|kkk+|ata|aham|entendi|sim|nao|ok|blz)( .{0,20})?$")) {
            // The greeting must start the sentence and be followed by at most 20 characters, so
            // "oi tudo bem" scores 5 but a greeting followed by a long question does not.
            conversa += 5; motivo.append("saudacao/reacao; ");
        }
        // conversa pessoal em primeira pessoa
        if (norm.matches("^(eu|to|estou|tava|vou|quero|preciso|penso|pensando|acho|sinto|fiquei|comprei|fui|vi|ouvi|sonhei|acordei|dormi|comi|bebi|trabalhei|estudei|joguei)\\b.*")
                || contem(norm, "pensando em","meu nome","me chamo","gosto de","nao gosto","odeio","meu aniversario","moro em","tenho anos","minha favorita","meu favorito","to cansado","to feliz","to triste","to cagando","me machuquei","quero criar","vou criar","sonhei")) {
            conversa += 4; motivo.append("frase pessoal; ");
        }
        // opiniao -> sempre conversa/monta
        boolean opiniao = Motor.ehOpiniao(frase);
        if (opiniao) { conversa += 5; motivo.append("opiniao monta; "); }
        // perguntas sobre o proprio yoio
        boolean sobreYoio = contem(norm, "voce","yoio") && contem(norm, "nome","bot","regra","regras","cerebro","memoria",
                "dicionario","vocabulario","idade","humano","ia","aprendeu","pesquisa","sente","sentimento")
                || norm.matches(".*\\b(qual (e )?(o )?seu nome|seu nome|seu modelo|sua idade|quantos anos voce|voce e (uma )?ia|quem e voce)\\b.*");
        if (sobreYoio) {
            conversa += 4; motivo.append("sobre o proprio yoio; ");
        }
        // pedido criativo/conselho -> monta
        boolean criativo = norm.matches("^(faz|fazer|monta|montar|escreve|escrever|cria|criar|conta|contar|inventa|inventar)\\b.*")
                && contem(norm,"poema","historia","texto","frase","musica","lore","conto","verso","rima");
        if (criativo) {
            conversa += 5; motivo.append("pedido criativo monta; ");
        }
        boolean conselho = norm.matches(".*\\b(o que|como) eu (faco|posso|consigo|devo)\\b.*") || norm.matches(".*\\b(me ajuda|preciso de ajuda|o que fazer)\\b.*");
        if (conselho) {
            conversa += 5; motivo.append("conselho pratico pessoal; ");
        }
        // perguntas de hora/data locais -> conversa, nao pesquisa
        if (contem(norm,"que horas","horas sao","que dia e hoje","data de hoje")) {
            conversa += 5; motivo.append("hora/data local; ");
        }
        // negacao pessoal -> conversa
        if (norm.matches("^(nao|nunca|nem)\\b.*") && contem(norm,"dormi","comi","gosto","quero","consigo","sei","fui")) {
            conversa += 4; motivo.append("negacao pessoal; ");
        }
        // comandos do yoio -> conversa
        boolean comando = norm.matches("^(quiz|teste|treino|treinar|proxima|continuar|ajuda|comandos|senha|chance|dado|moeda|sorteio|ship|status)\\b.*") || (frase != null && frase.trim().startsWith("!"));
        if (comando) {
            conversa += 5; motivo.append("comando local; "); }

        // frase curta sem sinal forte: na duvida conversa
        if (palavras.size() <= 2 && pesquisa < 4) { conversa += 2; motivo.append("frase curta; "); }

        // --- Palavras desconhecidas (candidatas a aprendizado) ---
        java.util.List<String> desconhecidas = new java.util.ArrayList<>();
        java.util.List<String> corrigidas = new java.util.ArrayList<>();
        // Filters are applied in order: short words, numbers, known words, detected names and then
        // spelling correction; whatever survives is added once, in order of first appearance.
        for (String w : palavras) {
            if (w.length() < 4) continue;
            if (w.matches("[0-9]+")) continue;
            if (conhecida(w, conhece)) continue;
            // nome proprio / entidade detectada acima: nao ensina pro cerebro como palavra nova
            if (entidades.contains(w)) continue;
            // digitacao: se o corretor acha uma forma conhecida, conta como corrigida e nao como nova
            if (corrige != null) {
                String c = corrige.corrigir(w);
                // A correction is kept only if it differs from the typed word and is itself known;
                // the typed word is then neither a candidate nor a new word. Each "wrong->right"
                // pair is recorded once.
                if (c != null && !c.equals(w) && conhecida(c, conhece)) {
                    String par = w + "->" + c;
                    if (!corrigidas.contains(par)) corrigidas.add(par);
                    continue;
                }
            }
            if (!desconhecidas.contains(w)) desconhecidas.add(w);
        }
        if (!corrigidas.isEmpty()) motivo.append("digitacao corrigida: ").append(String.join(", ", corrigidas)).append("; ");
        // candidata a aprender: a palavra desconhecida mais longa (costuma ter mais conteudo)
        String palavra = null;
        // The strict > keeps the earlier word when two candidates have the same length.
        for (String w : desconhecidas) if (palavra == null || w.length() > palavra.length()) palavra = w;

        // opiniao, pergunta sobre o yoio, comando, pedido criativo ou conselho: palavra nova nao manda
        boolean conversaExclusiva = opiniao || sobreYoio || comando || criativo || conselho;
        // Only the learning candidate is cleared; desconhecidas still lists every unknown word for
        // the result.
        if (conversaExclusiva) { palavra = null; }

        Rota rota;
        // The rules are checked in order. "quem descobriu o brasil?" scores search 6, chat 0 and
        // becomes PESQUISAR. "fiquei bolado" scores chat 4+2, search 0, and becomes PALAVRA if
        // "bolado" stays unknown. With search 2, chat 0 and a candidate word, the fourth rule
        // picks PALAVRA.
        if (pesquisa >= 4 && pesquisa > conversa) rota = Rota.PESQUISAR;
        else if (palavra != null && conversa >= pesquisa) rota = Rota.PALAVRA;
        else if (pesquisa > conversa && pesquisa >= 3) rota = Rota.PESQUISAR;
        else if (palavra != null && pesquisa < 4) rota = Rota.PALAVRA;
        else rota = Rota.CONVERSAR;

        // Naive Bayes: probabilidades P(rota | frase). Ajusta a rota quando a heuristica
        // fica fraca ou empatada; sinal explicito de conversa sempre vence o Bayes.
        java.util.Map<String, Double> bayes = NaiveBayes.rotas().probabilidades(norm);
        double bPesq = bayes.containsKey("pesquisar") ? bayes.get("pesquisar") : 0.0;
        double bConv = bayes.containsKey("conversar") ? bayes.get("conversar") : 0.0;
        // heuristica mandou pra palavra nova, mas a frase tem sinal factual, nenhum de conversa,
        // e o Bayes confia alto em pesquisar
        if (!conversaExclusiva && rota == Rota.PALAVRA && pesquisa >= 2 && conversa == 0 && bPesq >= 0.9) {
            rota = Rota.PESQUISAR;
            motivo.append("bayes: fato com palavra nova pesquisa; ");
            palavra = null;
        } else if (!conversaExclusiva && palavra == null && Math.abs(pesquisa - conversa) <= 2) {
            // empate fraco na heuristica: o Bayes desempata
            if (rota == Rota.CONVERSAR && pesquisa >= 2 && bPesq >= 0.8) {
                rota = Rota.PESQUISAR;
                motivo.append("bayes desempatou pra pesquisa; ");
            } else if (rota == Rota.PESQUISAR && conversa >= 2 && bConv >= 0.8) {
                rota = Rota.CONVERSAR;
                motivo.append("bayes desempatou pra conversa; ");
            }
        }

        // total is at least 1 so an empty score gives no division by zero. For example, search 6,
        // chat 0 gives 6/6 = 1.0, and a chat route with 0 and 0 gives max(0,1)/1 = 1.0. PALAVRA is
        // fixed at 0.75. A chat route chosen by Bayes with search 4 and chat 2 gives 2/6 ≈ 0.33.
        int total = Math.max(1, pesquisa + conversa);
        double confianca = rota == Rota.PESQUISAR ? (double) pesquisa / total
                : rota == Rota.PALAVRA ? 0.75
                : (double) Math.max(conversa, 1) / total;
        // This is reached only when no rule added a reason; trim later removes the trailing space
        // left by the last "; ".
        if (motivo.length() == 0) motivo.append("sem sinal forte: conversa");
        return new Resultado(rota, Math.min(1.0, confianca), motivo.toString().trim(), palavra,
                desconhecidas, pesquisa, conversa, bPesq, bConv, corrigidas);
    }

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private ClassificadorFrase() {}
}
