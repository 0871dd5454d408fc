/*
 * Widens a search query. expandir emits each normalized token once and appends its fixed synonyms
 * from SIN. pseudoFeedback then adds up to three frequent new words taken from the first two
 * passages. The synonym map is filled once in the static block and not changed afterwards.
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
 * Expansão de consulta: acrescenta sinônimos do domínio ("cantora" →
 * artista, musicista) e, no pseudo-feedback, termos recorrentes dos
 * documentos melhor ranqueados que a pergunta não trouxe.
 */
public final class Expansao {

    /** sinônimos do domínio */
    private static final Map<String, String[]> SIN = new HashMap<String, String[]>();
    static {
        // Keys are matched by exact token equality, so a key only fires for a token written
        // exactly like it. "quanto custa" is appended as one two-word string.
        Object[][] s = {
            { "musica", new String[] { "cancao", "album", "faixa" } },
            { "cantora", new String[] { "artista", "musicista" } },
            { "cantor", new String[] { "artista", "musicista" } },
            { "filme", new String[] { "cinema", "longa" } },
            { "jogo", new String[] { "game", "gameplay" } },
            { "celular", new String[] { "smartphone", "android" } },
            { "dor", new String[] { "solucao", "cuidado", "alivio" } },
            { "noticia", new String[] { "hoje", "jornal" } },
            { "preco", new String[] { "valor", "quanto custa" } },
            { "morreu", new String[] { "morte", "faleceu" } },
            { "nasceu", new String[] { "nascimento", "idade" } },
            { "criou", new String[] { "fundou", "inventou" } },
            { "lore", new String[] { "historia", "universo", "contexto" } },
        };
        for (Object[] e : s) SIN.put((String) e[0], (String[]) e[1]);
    }

    /** consulta original + sinônimos dos termos, sem repetir palavra */
    public static String expandir(String query) {
        if (query == null) return "";
        Set<String> vistos = new HashSet<String>();
        StringBuilder out = new StringBuilder();
        for (String t : Normalizador.tokens(query)) {
            // vistos is shared by tokens and synonyms. "cantora cantor" gives "cantora artista
            // musicista cantor", because the second word's synonyms were already seen.
            if (vistos.add(t)) { if (out.length() > 0) out.append(' '); out.append(t); }
            String[] syn = SIN.get(t);
            if (syn != null) for (String s : syn)
                if (vistos.add(s)) out.append(' ').append(s);
        }
        return out.toString();
    }

    /**
     * Pseudo-feedback: acrescenta à consulta expandida até 3 termos (4+ letras)
     * dos 2 melhores documentos que a pergunta não trouxe e que aparecem
     * ao menos duas vezes.
     */
    public static String pseudoFeedback(String query, List<String> passagens) {
        // With a null query or no passages, this is just expandir, which returns an empty string
        // for null.
        if (query == null || passagens == null || passagens.isEmpty()) return expandir(query);
        // Only the query's own tokens are excluded from feedback. Synonyms added by expandir are
        // not in this set.
        Set<String> ja = new HashSet<String>(Normalizador.tokens(query));
        Map<String, Integer> freq = new HashMap<String, Integer>();
        // Only the first two passages in list order are counted, and a word repeated inside one
        // passage counts each time.
        for (int i = 0, n = Math.min(2, passagens.size()); i < n; i++) {
            for (String t : Normalizador.tokens(passagens.get(i))) {
                if (t.length() >= 4 && !ja.contains(t))
                    freq.put(t, (freq.containsKey(t) ? freq.get(t) : 0) + 1);
            }
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<Map.Entry<String, Integer>>(freq.entrySet());
        // Sorts by count, highest first. Entries with equal counts keep HashMap iteration order,
        // which is not fixed.
        Collections.sort(top, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        StringBuilder out = new StringBuilder(expandir(query));
        // Only the top three entries are examined, and those with a count below 2 are skipped
        // rather than replaced by lower ones. For example, counts 5, 2, 1, 1 add two words.
        for (int i = 0; i < Math.min(3, top.size()); i++) {
            if (top.get(i).getValue() >= 2) // aparece ao menos duas vezes
                out.append(' ').append(top.get(i).getKey());
        }
        return out.toString();
    }

    private Expansao() {}
}
