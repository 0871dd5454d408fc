/*
 * Splits Portuguese sentences into word pieces tagged by grammatical role. It learns from user
 * text how often each word has served each role and which nouns and qualities appear together,
 * then builds short sentences from fixed templates. Classification tries categories from a
 * Dicionario, fixed word lists, letter case and suffix patterns, and finally the learned counts;
 * analisar applies it word by word and aprender feeds the result back into the counts. Generation
 * draws weighted random words from those counts, slots them into a template and keeps the sentence
 * only if every adjacent pair of roles passes encaixa. One Random instance serves every choice,
 * and only the per-word role counts are persisted, while co-occurrence stays in memory.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Tabela de blocos de fala.
 *
 * <p>Quebra a frase em pecas-classe (sujeito, verbo, objeto, qualidade,
 * ligacao...), aprende o cardapio de palavras por funcao e testa o ENCAIXE
 * das pecas (mapa de compatibilidade). Com o tabu aprendido monta frases
 * curtas a partir de moldes, aceitando so as que tem todos os encaixes OK.
 */
public final class Blocos {

    /**
     * Word roles; DESCONHECIDA acts as a wildcard in encaixa, so an unclassified word never breaks
     * a fit.
     */
    public enum Classe {
        SUJEITO, VERBO, OBJETO, QUALIDADE, LIGACAO, TEMPO, LUGAR, NEGACAO, PERGUNTA, ENTIDADE, DESCONHECIDA
    }

    /**
     * Several words sit in more than one list, and classificar checks the lists in a fixed order,
     * so "nos" is SUJEITO rather than LIGACAO, "nunca" is NEGACAO rather than TEMPO, "quando" is
     * PERGUNTA, and "ta" and "como" are VERBO. These sets are only read, never changed after class
     * load.
     */
    private static final Set<String> SUJEITOS = conj("eu", "voce", "vc", "ele", "ela", "nos", "voces", "eles", "elas", "isso", "aquilo", "gente", "tu");
    private static final Set<String> NEGACOES = conj("nao", "nunca", "jamais", "nem", "tampouco");
    private static final Set<String> PERGUNTAS = conj("quem", "quando", "onde", "qual", "quais", "quantos", "quantas", "cade");
    private static final Set<String> TEMPOS = conj("hoje", "ontem", "amanha", "agora", "sempre", "depois", "antes", "cedo", "tarde", "madrugada", "ja", "ainda", "logo", "nunca");
    private static final Set<String> LUGARES = conj("aqui", "ali", "la", "fora", "dentro", "perto", "longe");
    private static final Set<String> LIGACOES = conj("e", "mas", "ou", "porque", "pois", "que", "de", "do", "da", "dos", "das", "em", "no", "na", "nos", "nas", "com", "sem", "pra", "para", "por", "pelo", "pela", "um", "uma", "uns", "umas", "o", "a", "os", "as", "meu", "minha", "seu", "sua", "esse", "essa", "este", "esta", "ao", "aos", "se", "como", "quando", "muito", "mais", "bem", "so", "tambem", "ai", "ne", "ta");
    private static final Set<String> QUALIDADES = conj("bom", "boa", "ruim", "legal", "chato", "chata", "cansado", "cansada", "feliz",
            "triste", "novo", "nova", "velho", "velha", "estranho", "estranha", "enorme", "bonito", "bonita", "divo", "diva", "dificil",
            "facil", "certo", "errado", "melhor", "pior", "grande", "pequeno", "pequena", "forte", "fraco", "louco", "louca", "disposto",
            "disposta", "acordado", "acordada", "sozinho", "sozinha", "fofo", "fofa", "fofinho", "fofinha", "kawaii", "kawaiizinho",
            "kawaiizinha", "lindo", "linda", "gracinha", "cuti", "cute", "querido", "querida");
    /**
     * Used only for classification. The seed verbs in the pool come from VERBO_PARES, whose forms
     * such as "lembro" or "monto" are not in this set and are recognised through the learned
     * counts instead.
     */
    private static final Set<String> VERBOS = conj("dormi", "dormiu", "durmo", "dorme", "dormir", "comi", "comeu", "como", "come", "comer",
            "quero", "quer", "queria", "vou", "vai", "fui", "foi", "era", "sou", "estou", "estava", "to", "ta", "tem", "tinha", "disse", "veio",
            "gosto", "gosta", "amo", "odeio", "penso", "pensa", "pensando", "criar", "criei", "criou", "monta", "montar", "gera", "gerar",
            "fala", "falar", "pesquisa", "pesquisar", "aprende", "aprender", "lembra", "lembrar", "combina", "tocou", "acordei", "acordou",
            "trabalhei", "trabalhou", "guarda", "guardar", "fica", "ficou", "voltou", "passou", "chegou", "saiu", "entrou", "viu", "fez", "deu",
            "sei", "sabe", "acho", "acha", "curto", "curte", "adoro", "adora", "preciso", "precisa", "consigo", "consegue", "faco", "faz", "digo",
            "diz", "venho", "vem", "acordar", "dormindo", "comendo", "falando", "pesquisando", "aprendendo", "montando", "gerando", "pensar",
            "olhar", "olha", "ouvir", "ouve", "cantar", "canta", "dancar", "danca", "jogar", "joga", "estudar", "estuda");
    /** Pares de verbo conjugado (eu X / ele Y) para costurar sujeito-verbo. */
    private static final String[][] VERBO_PARES = {
            {"durmo", "dorme"}, {"penso", "pensa"}, {"gosto", "gosta"}, {"lembro", "lembra"},
            {"guardo", "guarda"}, {"monto", "monta"}, {"gero", "gera"}, {"falo", "fala"},
            {"pesquiso", "pesquisa"}, {"aprendo", "aprende"}, {"quero", "quer"}, {"vou", "vai"},
            {"acordei", "acordou"}, {"dormi", "dormiu"}, {"comi", "comeu"}, {"trabalhei", "trabalhou"},
            {"criei", "criou"}, {"acho", "acha"}, {"curto", "curte"}, {"adoro", "adora"},
            {"preciso", "precisa"}, {"consigo", "consegue"}, {"faco", "faz"}, {"digo", "diz"}
    };

    /**
     * Wraps the words in a new HashSet, so lookups match the exact string.
     */
    private static Set<String> conj(String... ws) { return new HashSet<String>(Arrays.asList(ws)); }

    /** palavra -> (classe -> contagem). Lookup direto, sem revelar a lista. */
    private final Map<String, Map<Classe, Integer>> classeDaPalavra = new HashMap<String, Map<Classe, Integer>>();
    /** classe -> (palavra -> peso total) - o cardapio POR FUNCAO que o YOIO monta sozinho. */
    private final Map<Classe, Map<String, Integer>> pool = new EnumMap<Classe, Map<String, Integer>>(Classe.class);
    /** objeto/entidade/qualidade -> outras palavras desse tipo vistas NO MESMO TEXTO (co-ocorrencia). */
    private final Map<String, Map<String, Integer>> junto = new HashMap<String, Map<String, Integer>>();

    /**
     * Shared by escolher, parVerbo and gerar; with the seeded constructor, the same sequence of
     * calls on the same data repeats the same choices.
     */
    private final Random random;

    private Blocos(Random r) {
        this.random = r;
        // Every role gets an empty map first because registrar, escolher and parVerbo read
        // pool.get(c) without a null check.
        for (Classe c : Classe.values()) pool.put(c, new HashMap<String, Integer>());
        // semente mínima só pra ter com o que montar antes do usuario ensinar
        for (String s : SUJEITOS) registrar(s, Classe.SUJEITO, 2);
        // Both the first-person and the third-person form of each pair are seeded as VERBO.
        for (String[] vp : VERBO_PARES) { registrar(vp[0], Classe.VERBO, 2); registrar(vp[1], Classe.VERBO, 2); }
        // OBJETOS_BASE and QUALIDADES_BASE are declared below but, being static, are already
        // filled when any instance is built. Time and place words get weight 1 against 2 for the
        // others, so in escolher they start at weight 2 instead of 3.
        for (String o : OBJETOS_BASE) registrar(o, Classe.OBJETO, 2);
        for (String q : QUALIDADES_BASE) registrar(q, Classe.QUALIDADE, 2);
        for (String t : TEMPOS) registrar(t, Classe.TEMPO, 1);
        for (String l : LUGARES) registrar(l, Classe.LUGAR, 1);
    }

    private static final String[] OBJETOS_BASE = {
            "musica", "lore", "sonho", "noite", "memoria", "conversa", "ideia", "palavra",
            "frase", "cidade", "escola", "futuro", "amizade", "tempo", "neon", "album",
            "historia", "nada", "tudo", "sono", "cansaco", "vibe", "internet", "jogo" };
    private static final String[] QUALIDADES_BASE = { "bom", "legal", "novo", "estranho", "enorme", "bonito", "divo", "forte" };

    public Blocos() { this(new Random()); }
    /** Com semente fixa (escolhas reproduziveis). */
    public Blocos(long seed) { this(new Random(seed)); }

    /**
     * Adds the weight to both maps at once, so pool[c][palavra] and classeDaPalavra[palavra][c]
     * always hold the same number. For example, the seed gives "musica" OBJETO 2, and one sighting
     * in aprender makes both entries 3. Every addition to these two maps goes through here.
     */
    private void registrar(String palavra, Classe c, int peso) {
        Map<String, Integer> m = pool.get(c);
        Integer ja = m.get(palavra);
        m.put(palavra, (ja == null ? 0 : ja) + peso);
        Map<Classe, Integer> cls = classeDaPalavra.get(palavra);
        if (cls == null) { cls = new EnumMap<Classe, Integer>(Classe.class); classeDaPalavra.put(palavra, cls); }
        Integer jac = cls.get(c);
        cls.put(c, (jac == null ? 0 : jac) + peso);
    }

    /**
     * Counts word-role pairs, so a word learned under two roles counts twice.
     */
    public int tamanhoTabu() {
        int n = 0; for (Map<String, Integer> m : pool.values()) n += m.size();
        return n;
    }

    /* ---------------- classificação ---------------- */

    /** Diminutivo/derivada de uma qualidade conhecida entra como QUALIDADE (kawaiizinha, lindinha...). */
    static boolean ehDiminutivoDeQualidade(String w) {
        // Traced: "kawaiizinha" ends in "zinha", is longer than 7 letters, and its root "kawaii"
        // is in QUALIDADES. "fofinho" fails "zinho", but "inho" leaves "fof", and "fofo" matches.
        // The length check keeps at least three root letters.
        if (w == null) return false;
        String[] sufixos = { "zinho", "zinha", "inho", "inha" };
        for (String s : sufixos) {
            if (w.endsWith(s) && w.length() > s.length() + 2) {
                String raiz = w.substring(0, w.length() - s.length());
                // The root is also tried with o, a or e appended, since the suffix replaces the
                // word's final vowel.
                if (QUALIDADES.contains(raiz) || QUALIDADES.contains(raiz + "o") || QUALIDADES.contains(raiz + "a") || QUALIDADES.contains(raiz + "e"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the fixed list and at diminutives, not at learned counts; gerar uses it to
     * decide whether the user's first word is a quality.
     */
    static boolean ehQualidade(String w) {
        return w != null && (QUALIDADES.contains(w) || ehDiminutivoDeQualidade(w));
    }

    /**
     * Classifica uma palavra: dicionario > listas fixas > palavra toda em
     * maiuscula (entidade) > padroes de sufixo > tabu aprendido > objeto, se
     * ja conhecida, ou desconhecida.
     */
    public Classe classificar(String palavra, Dicionario dic, boolean jaConhecida) {
        // Null or blank input is DESCONHECIDA; every later list and tabu lookup uses the
        // canonical, trimmed form w.
        if (palavra == null) return Classe.DESCONHECIDA;
        String w = Normalizador.canonico(palavra).trim();
        if (w.length() == 0) return Classe.DESCONHECIDA;

        // A dictionary entry wins over every list and is matched by substring in its canonical
        // category. A category naming none of these roles falls through to the lists.
        if (dic != null) {
            Dicionario.Verbete v = dic.buscar(w);
            if (v != null && v.categoria != null) {
                String cat = Normalizador.canonico(v.categoria);
                if (cat.contains("verbo")) return Classe.VERBO;
                if (cat.contains("adjetivo") || cat.contains("qualidade")) return Classe.QUALIDADE;
                if (cat.contains("pessoa") || cat.contains("artista") || cat.contains("nome")) return Classe.ENTIDADE;
            }
        }
        // Order decides the class of words that appear in several lists, so moving a check changes
        // results.
        if (PERGUNTAS.contains(w)) return Classe.PERGUNTA;
        if (SUJEITOS.contains(w)) return Classe.SUJEITO;
        if (NEGACOES.contains(w)) return Classe.NEGACAO;
        if (VERBOS.contains(w)) return Classe.VERBO;
        if (QUALIDADES.contains(w) || ehDiminutivoDeQualidade(w)) return Classe.QUALIDADE;
        if (TEMPOS.contains(w)) return Classe.TEMPO;
        if (LUGARES.contains(w)) return Classe.LUGAR;
        if (LIGACOES.contains(w)) return Classe.LIGACAO;

        // Entidade por evidencia: palavra toda em maiuscula (sigla/nome)
        String bruta = palavra.trim();
        // Uses the untouched input so the case test sees the original letters. The word must have
        // more than one character, stay unchanged when uppercased and hold at least one A–Z
        // letter, so "ABC" is an entity while "A" and "123" are not.
        if (bruta.length() > 1 && bruta.equals(bruta.toUpperCase(Locale.US)) && bruta.matches(".*[A-Z].*")) return Classe.ENTIDADE;

        // Padroes de forma (sufixos)
        if (w.matches(".*(ando|endo|indo|aria|eria|iria|asse|esse|isse|amos|aram|eram|iram)$") && w.length() > 4) return Classe.VERBO;
        // Suffix tests need at least five letters, so short words like "mar" skip them. Verb
        // endings such as -ando are tried before quality endings, and "lugar" is kept out of the
        // -ar rule by name.
        if (w.matches(".*(oso|osa|vel|ico|ica|ivo|iva)$") && w.length() > 4) return Classe.QUALIDADE;
        if (w.matches(".*(ar|er|ir)$") && w.length() > 4 && !w.equals("lugar")) return Classe.VERBO;

        // Tabu aprendido pela classe que mais vezes apareceu
        Map<Classe, Integer> cls = classeDaPalavra.get(w);
        // Falls back to the role seen most often for this word. EnumMap iterates in declaration
        // order and only a strictly greater count replaces the choice, so a tie keeps the earlier
        // role: {OBJETO 2, QUALIDADE 2} gives OBJETO.
        if (cls != null && !cls.isEmpty()) {
            Classe melhor = null; int mc = -1;
            for (Map.Entry<Classe, Integer> e : cls.entrySet())
                if (e.getValue() > mc) { mc = e.getValue(); melhor = e.getKey(); }
            if (melhor != null) return melhor;
        }
        // Sem classe: se a palavra ja e conhecida de algum lugar, trata como coisa/substantivo
        return jaConhecida ? Classe.OBJETO : Classe.DESCONHECIDA;
    }

    /* ---------------- mapa de encaixe ---------------- */

    /** Compatibilidade: a classe {@code depois} pode vir depois de {@code antes}? */
    public static boolean encaixa(Classe antes, Classe depois) {
        // The rule is directional: SUJEITO may precede NEGACAO but NEGACAO may not precede
        // SUJEITO, and OBJETO and SUJEITO cannot follow each other in either order. A null on
        // either side never fits.
        if (antes == null || depois == null) return false;
        if (antes == Classe.DESCONHECIDA || depois == Classe.DESCONHECIDA) return true; // nao prejudica o desconhecido
        switch (antes) {
            case PERGUNTA:  return depois == Classe.SUJEITO || depois == Classe.ENTIDADE || depois == Classe.VERBO || depois == Classe.LIGACAO || depois == Classe.OBJETO;
            case SUJEITO:   return depois == Classe.VERBO || depois == Classe.NEGACAO || depois == Classe.LIGACAO || depois == Classe.QUALIDADE || depois == Classe.TEMPO;
            case ENTIDADE:  return depois == Classe.VERBO || depois == Classe.LIGACAO || depois == Classe.QUALIDADE || depois == Classe.TEMPO;
            case NEGACAO:   return depois == Classe.VERBO || depois == Classe.OBJETO || depois == Classe.QUALIDADE;
            case VERBO:     return depois == Classe.OBJETO || depois == Classe.ENTIDADE || depois == Classe.QUALIDADE || depois == Classe.TEMPO
                                || depois == Classe.LUGAR || depois == Classe.LIGACAO || depois == Classe.SUJEITO || depois == Classe.NEGACAO || depois == Classe.VERBO;
            case OBJETO:    return depois == Classe.QUALIDADE || depois == Classe.LIGACAO || depois == Classe.TEMPO || depois == Classe.LUGAR || depois == Classe.VERBO;
            case QUALIDADE: return depois == Classe.LIGACAO || depois == Classe.TEMPO || depois == Classe.OBJETO || depois == Classe.LUGAR || depois == Classe.QUALIDADE || depois == Classe.VERBO;
            case LIGACAO:   return depois == Classe.SUJEITO || depois == Classe.ENTIDADE || depois == Classe.OBJETO || depois == Classe.VERBO
                                || depois == Classe.QUALIDADE || depois == Classe.LUGAR || depois == Classe.TEMPO || depois == Classe.PERGUNTA;
            case TEMPO:     return depois == Classe.SUJEITO || depois == Classe.ENTIDADE || depois == Classe.VERBO || depois == Classe.OBJETO || depois == Classe.LIGACAO;
            case LUGAR:     return depois == Classe.SUJEITO || depois == Classe.VERBO || depois == Classe.LIGACAO || depois == Classe.OBJETO;
            // Every current role except DESCONHECIDA has its own case; a role added to the enum
            // without a case would fit after anything.
            default:        return true;
        }
    }

    /* ---------------- analise (a decomposição de uma frase) ---------------- */

    /** Analisa a frase em pecas-bloco e conta os encaixes (sem prometer acerto). */
    public Quadro analisar(String frase, String intencao, String rota, List<String> memoria, Dicionario dic, Set<String> tabuAprendido) {
        // A missing intent becomes "conversa", the memory list is copied into the Quadro, and a
        // null sentence yields a Quadro with no pieces.
        Quadro q = new Quadro(intencao == null ? "conversa" : intencao, rota, frase);
        if (memoria != null) q.memoria.addAll(memoria);
        if (frase == null) return q;
        // Trimming first avoids a leading empty token. A blank sentence still splits to one empty
        // string, which the length check below skips.
        String[] partes = frase.trim().split("\\s+");
        for (int i = 0; i < partes.length; i++) {
            // Strips only leading quote marks and trailing quotes or punctuation: the token “oi!”
            // becomes oi, while inner marks such as a hyphen stay.
            String raw = partes[i].replaceAll("^[\"'“”]+|[\"'“”.,!?;:]+$", "");
            if (raw.length() == 0) continue;
            String canon = Normalizador.canonico(raw);
            // A word counts as known if it is in the caller's tabu set, the dictionary or the
            // learned counts; only then does an otherwise unclassified word become OBJETO.
            boolean jaConhecida = (tabuAprendido != null && tabuAprendido.contains(canon))
                    || (dic != null && dic.buscar(canon) != null)
                    || classeDaPalavra.containsKey(canon);
            // The raw token is passed so classificar can still see its capital letters.
            Classe c = classificar(raw, dic, jaConhecida);
            // Entidade na 1a palavra sem estar toda em maiuscula: reclassifica pela forma canonica
            if (i == 0 && c == Classe.ENTIDADE && !raw.equals(raw.toUpperCase(Locale.US))) {
                c = classificar(canon, dic, jaConhecida);
            }
            // Records where the word is known from, with the dictionary taking precedence over
            // learned counts. This label is not the rule that chose the class, so a list word that
            // was never learned gets "forma".
            String origem = (dic != null && dic.buscar(canon) != null) ? "dicionario" : (classeDaPalavra.containsKey(canon) ? "tabu" : "forma");
            q.palavras.add(new Bloco(canon, c, origem));
        }
        return q;
    }

    /* ---------------- aprendizado ---------------- */

    /** Aprende uma frase do usuario: classes de palavra + co-ocorrencia local. */
    public void aprender(String frase, Dicionario dic) {
        // Passing a null tabu set means a word counts as known only through the dictionary or
        // earlier learning.
        if (frase == null) return;
        Quadro q = analisar(frase, "conversa", null, null, dic, null);
        List<String> fixas = new ArrayList<String>();
        for (Bloco b : q.palavras) {
            // Unclassified words are skipped, so a new noun with no dictionary entry, list match,
            // suffix pattern or capitals is not learned and stays DESCONHECIDA next time.
            if (b.classe == Classe.DESCONHECIDA) continue;
            registrar(b.palavra, b.classe, 1);
            // Only OBJETO, ENTIDADE and QUALIDADE words take part in co-occurrence, so junto holds
            // nothing else.
            if (b.classe == Classe.OBJETO || b.classe == Classe.ENTIDADE || b.classe == Classe.QUALIDADE) fixas.add(b.palavra);
        }
        // Co-ocorrencia mutua dentro do mesmo texto
        for (String a : fixas) for (String b : fixas) {
            if (a.equals(b)) continue;
            Map<String, Integer> m = junto.get(a);
            if (m == null) { m = new HashMap<String, Integer>(); junto.put(a, m); }
            Integer j = m.get(b); m.put(b, (j == null ? 0 : j) + 1);
        }
    }

    /** Aprende um texto longo frase a frase. */
    public void aprenderTexto(String texto, Dicionario dic) {
        if (texto == null) return;
        // Splits on runs of . ! ? and newlines, so commas stay inside one sentence and
        // co-occurrence is counted per sentence.
        for (String frase : texto.split("[.!?\\n]+")) aprender(frase, dic);
    }

    /* ---------------- geração por montagem ---------------- */

    private String escolher(Classe c, String ancora, Set<String> usadas) {
        // Returns null when the role has no words left after excluding usadas.
        Map<String, Integer> m = pool.get(c);
        if (m == null || m.isEmpty()) return null;
        // Only the first space-separated word of the canonical anchor is looked up in junto.
        Map<String, Integer> junAncora = (ancora == null) ? null : junto.get(Normalizador.canonico(ancora).split(" ")[0]);
        // roleta ponderada: frequencia + afinidade com o "assunto" atual
        List<String> cand = new ArrayList<String>();
        List<Integer> peso = new ArrayList<Integer>();
        int total = 0;
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            if (usadas != null && usadas.contains(e.getKey())) continue;
            // The weight is min(6, count) + 1, plus 3 per co-occurrence with the anchor, counting
            // at most 4 of them. A seed object with count 2 seen once with the anchor weighs 3 + 3
            // = 6, while a word learned 10 times with no link weighs 7. Every weight is at least
            // 2, so total is positive whenever cand is not empty.
            int p = Math.min(6, e.getValue()) + 1;
            if (junAncora != null && junAncora.containsKey(e.getKey())) p += Math.min(4, junAncora.get(e.getKey())) * 3;
            cand.add(e.getKey()); peso.add(p); total += p;
        }
        if (cand.isEmpty()) return null;
        int r = random.nextInt(total);
        // This is a roulette: with weights 3 and 7, an r from 0 to 9 picks the first word when r
        // is below 3 and the second otherwise.
        for (int i = 0; i < cand.size(); i++) { r -= peso.get(i); if (r < 0) return cand.get(i); }
        return cand.get(cand.size() - 1);
    }

    /** Um verbo conjugado (forma_eu, forma_ele) escolhido pela afinidade com o objeto. */
    private String[] parVerbo(String ancora, Set<String> usadas) {
        // Chooses among the fixed pairs only, so a generated verb always has both person forms
        // available.
        Map<String, Integer> junAncora = (ancora == null) ? null : junto.get(Normalizador.canonico(ancora).split(" ")[0]);
        List<String[]> cand = new ArrayList<String[]>();
        List<Integer> peso = new ArrayList<Integer>();
        int total = 0;
        for (String[] vp : VERBO_PARES) {
            if (usadas != null && (usadas.contains(vp[0]) || usadas.contains(vp[1]))) continue;
            // The base weight is 2, plus 6 if either form co-occurs with the anchor, plus the
            // learned count of the third-person form capped at 4. For example, "dorme" with its
            // seed count 2 weighs 4.
            int p = 2;
            if (junAncora != null && (junAncora.containsKey(vp[0]) || junAncora.containsKey(vp[1]))) p += 6;
            Integer fv = pool.get(Classe.VERBO).get(vp[1]); // frequencia aprendida do verbo conjugado
            if (fv != null) p += Math.min(4, fv);
            cand.add(vp); peso.add(p); total += p;
        }
        // When every pair is already used, the first pair is returned anyway, so callers always
        // get a non-null array.
        if (cand.isEmpty()) return VERBO_PARES[0];
        int r = random.nextInt(total);
        for (int i = 0; i < cand.size(); i++) { r -= peso.get(i); if (r < 0) return cand.get(i); }
        return cand.get(cand.size() - 1);
    }

    /**
     * Monta UMA frase de um molde com pecas tiradas do tabu APRENDIDO +
     * memoria. {@code textoUsuario} define as afinidades (co-ocorrencia).
     * Retorna null se nao conseguiu montar algo coerente (>= 3 pecas e
     * todos os encaixes OK).
     */
    public String gerar(String textoUsuario, String intencao, List<String> memoria, double valencia) {
        // The anchor is the first word of the canonicalised user text, or null when the text is
        // empty or null.
        String canon = (textoUsuario == null) ? "" : Normalizador.canonico(textoUsuario).trim();
        String ancoraPrincipal = canon.length() > 0 ? canon.split(" ")[0] : null;
        boolean opiniao = "opiniao".equals(intencao);

        // Makes up to 12 attempts, each starting from an empty usadas set; null is returned only
        // when none of them yields a fitting sentence of at least three pieces.
        for (int tentativa = 0; tentativa < 12; tentativa++) {
            Set<String> usadas = new HashSet<String>();
            List<Bloco> pecas = new ArrayList<Bloco>();
            String ancora = ancoraPrincipal;
            // qualidade e objeto/sujeito: se o proprio usuario deu a qualidade, ela vira a ancora
            String ancoraQual = ehQualidade(ancora) ? ancora : null;
            String ancoraObjeto = (ancoraQual == null) ? ancora : null;
            // Without an object anchor, there is an even chance of taking the first word of a
            // random memory entry before falling back to a weighted object pick.
            if (ancoraObjeto == null && memoria != null && !memoria.isEmpty() && random.nextBoolean()) {
                ancoraObjeto = Normalizador.canonico(memoria.get(random.nextInt(memoria.size()))).split(" ")[0];
            }
            if (ancoraObjeto == null) ancoraObjeto = escolher(Classe.OBJETO, null, usadas);
            // Only an empty OBJETO pool leaves no object, and then this attempt is skipped.
            if (ancoraObjeto == null) { continue; }
            usadas.add(ancoraObjeto);
            String obj2 = escolher(Classe.OBJETO, ancoraObjeto, usadas);
            if (obj2 != null) usadas.add(obj2);
            String[] vp = parVerbo(ancoraObjeto, usadas);
            // Both forms are marked as used so the second verb in template 3 differs from the
            // first.
            usadas.add(vp[0]); usadas.add(vp[1]);

            // A quality anchor forces template 5, the intent "opiniao" forces template 4 (the
            // final else branch), and anything else picks 0 to 3 evenly.
            int molde = ancoraQual != null ? 5 : (opiniao ? 4 : random.nextInt(4));
            String sujeito = "eu";

            if (molde == 0) { // "eu/ela VERBO OBJETO tempo"
                // The subject decides the verb form: "eu" takes vp[0] and "ela" takes vp[1], so
                // subject and verb agree.
                boolean presente = random.nextBoolean();
                sujeito = presente ? "eu" : "ela";
                pecas.add(new Bloco(sujeito, Classe.SUJEITO, "tabu"));
                pecas.add(new Bloco(vp[presente ? 0 : 1], Classe.VERBO, "tabu"));
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "memoria"));
                String tempo = escolher(Classe.TEMPO, ancoraObjeto, usadas);
                if (tempo != null) pecas.add(new Bloco(tempo, Classe.TEMPO, "tabu"));
            } else if (molde == 1) { // "tempo eu/ele VERBO OBJETO QUALIDADE"
                String tempo = escolher(Classe.TEMPO, ancoraObjeto, usadas);
                if (tempo != null) pecas.add(new Bloco(tempo, Classe.TEMPO, "tabu"));
                // Same agreement rule: "eu" goes with vp[0] and "ele" with vp[1].
                boolean primeira = random.nextBoolean();
                sujeito = primeira ? "eu" : "ele";
                pecas.add(new Bloco(sujeito, Classe.SUJEITO, "tabu"));
                pecas.add(new Bloco(vp[primeira ? 0 : 1], Classe.VERBO, "tabu"));
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "memoria"));
                String qual = escolher(Classe.QUALIDADE, ancoraObjeto, usadas);
                if (qual != null) pecas.add(new Bloco(qual, Classe.QUALIDADE, "tabu"));
            } else if (molde == 2) { // "OBJETO VERBO com OBJETO2"
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "memoria"));
                pecas.add(new Bloco(vp[1], Classe.VERBO, "tabu"));
                if (obj2 != null) {
                    pecas.add(new Bloco("com", Classe.LIGACAO, "tabu"));
                    pecas.add(new Bloco(obj2, Classe.OBJETO, "tabu"));
                }
            } else if (molde == 3) { // "eu nao VERBO OBJETO mas ..."
                pecas.add(new Bloco("eu", Classe.SUJEITO, "tabu"));
                pecas.add(new Bloco("nao", Classe.NEGACAO, "tabu"));
                pecas.add(new Bloco(vp[0], Classe.VERBO, "tabu"));
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "memoria"));
                if (obj2 != null) {
                    // The second verb is chosen by its affinity with obj2.
                    String[] vp2 = parVerbo(obj2, usadas);
                    pecas.add(new Bloco("mas", Classe.LIGACAO, "tabu"));
                    pecas.add(new Bloco(vp2[0], Classe.VERBO, "tabu"));
                    pecas.add(new Bloco(obj2, Classe.OBJETO, "tabu"));
                }
            } else if (molde == 5) { // "OBJETO QUALIDADE combina com OBJETO2"
                // The object here comes from memory or from the weighted pick, since the user's
                // word is used as the quality.
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "tabu"));
                pecas.add(new Bloco(ancoraQual, Classe.QUALIDADE, "memoria"));
                pecas.add(new Bloco("combina", Classe.VERBO, "tabu"));
                if (obj2 != null) { pecas.add(new Bloco("com", Classe.LIGACAO, "tabu")); pecas.add(new Bloco(obj2, Classe.OBJETO, "tabu")); }
            } else { // "OBJETO e bom/ruim porque VERBO OBJETO2"
                pecas.add(new Bloco(ancoraObjeto, Classe.OBJETO, "memoria"));
                pecas.add(new Bloco("e", Classe.LIGACAO, "tabu"));
                // A valence of exactly zero counts as positive and gives "bom".
                pecas.add(new Bloco(valencia >= 0 ? "bom" : "ruim", Classe.QUALIDADE, "memoria"));
                if (obj2 != null) {
                    pecas.add(new Bloco("porque", Classe.LIGACAO, "tabu"));
                    pecas.add(new Bloco(vp[1], Classe.VERBO, "tabu"));
                    pecas.add(new Bloco(obj2, Classe.OBJETO, "tabu"));
                }
            }

            boolean coerente = true;
            // The check uses the roles stamped on each Bloco by the template, not a fresh
            // classificar of the words.
            for (int i = 1; i < pecas.size(); i++) if (!encaixa(pecas.get(i - 1).classe, pecas.get(i).classe)) coerente = false;
            if (!coerente || pecas.size() < 3) continue;

            StringBuilder sb = new StringBuilder();
            for (Bloco b : pecas) { if (sb.length() > 0) sb.append(' '); sb.append(b.palavra); }
            String frase = sb.toString();
            // For example, the pieces eu, durmo, musica and hoje give "Eu durmo musica hoje.".
            return Character.toUpperCase(frase.charAt(0)) + frase.substring(1) + ".";
        }
        return null;
    }

    /* ---------------- persistencia ---------------- */

    /** Formato por linha: "B \t palavra \t CLASSE \t contagem". */
    public String serializar() {
        // Words are ordered by their total count across roles, highest first, so the 400-line cap
        // drops the least used words. Co-occurrence in junto is not written.
        List<Map.Entry<String, Map<Classe, Integer>>> es = new ArrayList<Map.Entry<String, Map<Classe, Integer>>>(classeDaPalavra.entrySet());
        Collections.sort(es, new Comparator<Map.Entry<String, Map<Classe, Integer>>>() {
            public int compare(Map.Entry<String, Map<Classe, Integer>> a, Map.Entry<String, Map<Classe, Integer>> b) {
                return soma(b.getValue()) - soma(a.getValue());
            }
        });
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, Map<Classe, Integer>> e : es) {
            // The cap is checked in both loops, so a word's roles can be cut off partway.
            if (n >= 400) break;
            for (Map.Entry<Classe, Integer> c : e.getValue().entrySet()) {
                if (n >= 400) break;
                // Tabs and newlines inside a word become spaces so each line keeps exactly four
                // tab-separated fields.
                sb.append("B\t").append(e.getKey().replaceAll("[\\t\\n]", " ")).append('\t').append(c.getKey().name()).append('\t').append(c.getValue()).append('\n');
                n++;
            }
        }
        return sb.toString();
    }

    private static int soma(Map<Classe, Integer> m) { int s = 0; for (int v : m.values()) s += v; return s; }

    /**
     * Loaded counts are added to what the instance already holds, seed included. A fresh Blocos
     * has "eu" SUJEITO 2, and loading a save that holds "eu" SUJEITO 2 leaves 4.
     */
    public void desserializar(String conteudo) {
        if (conteudo == null) return;
        for (String linha : conteudo.split("\n")) {
            // The limit of 4 keeps any extra tabs inside the count field, which then fails to
            // parse.
            String[] p = linha.split("\t", 4);
            if (p.length < 4 || !p[0].equals("B")) continue;
            // Each count is clamped to the range 1 to 50. An unknown class name or a non-numeric
            // count throws, and only that line is dropped.
            try { registrar(p[1], Classe.valueOf(p[2]), Math.max(1, Math.min(50, Integer.parseInt(p[3])))); }
            catch (Exception ignorado) { }
        }
    }

    /** Zera o que foi aprendido (mantem a semente minima). */
    public void limparAprendido() {
        // Clears the learned counts and co-occurrence, then repeats the constructor's seeding, so
        // the two seeding sequences must stay identical. The pool maps are emptied rather than
        // removed, which keeps pool.get(c) non-null.
        classeDaPalavra.clear(); junto.clear();
        for (Map<String, Integer> m : pool.values()) m.clear();
        for (String s : SUJEITOS) registrar(s, Classe.SUJEITO, 2);
        for (String[] vp : VERBO_PARES) { registrar(vp[0], Classe.VERBO, 2); registrar(vp[1], Classe.VERBO, 2); }
        for (String o : OBJETOS_BASE) registrar(o, Classe.OBJETO, 2);
        for (String q : QUALIDADES_BASE) registrar(q, Classe.QUALIDADE, 2);
        for (String t : TEMPOS) registrar(t, Classe.TEMPO, 1);
        for (String l : LUGARES) registrar(l, Classe.LUGAR, 1);
    }

    /* ---------------- bloco e quadro ---------------- */

    public static final class Bloco {
        /**
         * A word piece holds the canonical word, its role and a source label ("dicionario",
         * "tabu", "forma" or "memoria"); all fields are final.
         */
        public final String palavra;
        public final Classe classe;
        public final String origem;
        Bloco(String palavra, Classe classe, String origem) { this.palavra = palavra; this.classe = classe; this.origem = origem; }
        /**
         * Prints like "[verbo durmo]", the form that descrever places between the fit arrows.
         */
        @Override public String toString() { return "[" + classe.name().toLowerCase(Locale.US) + " " + palavra + "]"; }
    }

    /** A decomposição de uma frase: pecas + memoria usada + rota + contagem de encaixes. */
    public static final class Quadro {
        public final List<Bloco> palavras = new ArrayList<Bloco>();
        public final List<String> memoria = new ArrayList<String>();
        public final String intencao;
        public final String rota;
        public final String frase;
        Quadro(String intencao, String rota, String frase) { this.intencao = intencao; this.rota = rota; this.frase = frase; }

        /**
         * Counts adjacent pairs that pass encaixa: four pieces with one bad pair give 2 out of
         * encaixesTotal's 3.
         */
        public int encaixesOk() {
            int ok = 0;
            for (int i = 1; i < palavras.size(); i++) if (encaixa(palavras.get(i - 1).classe, palavras.get(i).classe)) ok++;
            return ok;
        }
        /**
         * One fewer than the number of pieces, and 0 rather than -1 for an empty Quadro.
         */
        public int encaixesTotal() { return Math.max(0, palavras.size() - 1); }

        public String descrever() {
            StringBuilder sb = new StringBuilder();
            // The layout is a header line, the intent with an optional route, memory tags on their
            // own line when present, the pieces joined by " -> " or " -x- " for each pair, and the
            // fit count.
            sb.append("tabu na minha cabeca \uD83E\uDDE9\n");
            sb.append("[intencao ").append(intencao).append("]");
            if (rota != null && rota.length() > 0) sb.append(" [rota ").append(rota).append("]");
            sb.append('\n');
            for (String m : memoria) sb.append("[memoria ").append(m).append("] ");
            if (!memoria.isEmpty()) sb.append('\n');
            for (int i = 0; i < palavras.size(); i++) {
                if (i > 0) sb.append(encaixa(palavras.get(i - 1).classe, palavras.get(i).classe) ? " -> " : " -x- ");
                sb.append(palavras.get(i));
            }
            sb.append("\nencaixes: ").append(encaixesOk()).append('/').append(encaixesTotal());
            // The closing note appears only when at least one pair fails.
            if (encaixesTotal() > 0 && encaixesOk() < encaixesTotal()) sb.append(" (peca que nao encaixa eu estudo depois)");
            return sb.toString();
        }
    }
}
