/*
 * Maps free text to one canonical spelling. It strips diacritics, lowercases, replaces anything
 * outside a-z, digits and space, collapses runs of a repeated character, then expands known slang
 * word by word. tokens builds on canonico, and both rely on semAcento running first.
 */
package com.zentedor.yoio.motor;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Canonicalizacao de texto: tira acento, reduz repeticao de um mesmo caractere
 * ("kkkk" -> "k"), mapeia giria conhecida e limpa pontuacao.
 */
public final class Normalizador {

    /**
     * Exact whole-word lookups from an abbreviation to its expansion; later entries overwrite
     * earlier ones with the same key.
     */
    private static final Map<String, String> GIRIA = new HashMap<String, String>();
    private static final Pattern P_MARCA = Pattern.compile("\\p{M}");
    private static final Pattern P_FORA = Pattern.compile("[^a-z0-9 ]");
    private static final Pattern P_ESPACO = Pattern.compile("\\s+");
    /**
     * Matches a character followed by two or more copies of itself, so runs of three or more
     * collapse and doubles are kept.
     */
    private static final Pattern P_REPETE = Pattern.compile("(.)\\1{2,}");

    static {
        String[][] pares = {
            {"vc", "voce"}, {"pq", "porque"}, {"tbm", "tambem"}, {"hj", "hoje"},
            {"msg", "mensagem"}, {"amg", "amigo"}, {"cmg", "comigo"}, {"glr", "galera"},
            {"ss", "sim"}, {"nn", "nao"}, {"clr", "claro"}, {"aq", "aqui"},
            {"pft", "perfeito"}, {"pls", "por favor"}, {"pprt", "papo reto"},
            {"sla", "sei la"}, {"dnv", "de novo"}, {"qria", "queria"}, {"vms", "vamos"},
            {"mds", "meu deus"}, {"affs", "aff"}, {"to", "estou"}, {"ta", "esta"},
            {"pra", "para"}, {"pro", "para o"}, {"oq", "o que"}, {"oque", "o que"},
            {"agr", "agora"}, {"dps", "depois"}, {"obg", "obrigado"}, {"vlw", "valeu"},
            {"flw", "falou"}, {"tmj", "tamo junto"}, {"sdd", "saudade"},
            {"pfv", "por favor"}, {"dms", "demais"}, {"mt", "muito"}, {"mto", "muito"},
            {"td", "tudo"}, {"ngm", "ninguem"}, {"algm", "alguem"}, {"qnd", "quando"},
            {"ond", "onde"}, {"msm", "mesmo"}, {"tb", "tambem"}, {"neh", "ne"},
            {"tah", "esta"}, {"toh", "estou"}, {"vo", "vou"}, {"qro", "quero"},
            {"intao", "entao"}, {"amnh", "amanha"}, {"hj", "hoje"}, {"cmg", "comigo"},
            {"cntg", "contigo"}
        };
        // Expansion is a single pass, so a multiword result such as "para o" is never expanded
        // again.
        for (int i = 0; i < pares.length; i++) GIRIA.put(pares[i][0], pares[i][1]);
    }

    private Normalizador() {
    }

    /** Remove apenas marcas diacriticas, preservando o resto do texto. */
    public static String semAcento(String texto) {
        // NFD splits a letter like "ã" into "a" plus a combining mark, which P_MARCA then removes;
        // null is treated as empty.
        String decomposto = Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD);
        return P_MARCA.matcher(decomposto).replaceAll("");
    }

    /** Forma canonica da variacao ortografica; nao substitui o texto original. */
    public static String canonico(String texto) {
        String minusculo = semAcento(texto).toLowerCase(Locale.US);
        // Characters still outside the allowed set after accent removal become spaces, which
        // splits words rather than joining them.
        String limpo = P_FORA.matcher(minusculo).replaceAll(" ");
        limpo = P_ESPACO.matcher(limpo).replaceAll(" ").trim();
        StringBuilder resultado = new StringBuilder();
        for (String palavra : limpo.split(" ")) {
            if (palavra.length() == 0) continue;
            // Words of one or two letters skip the collapse, so "ss" stays intact and maps to
            // "sim"; "tooo" collapses to "to" and then expands to "estou".
            if (palavra.length() > 2) palavra = P_REPETE.matcher(palavra).replaceAll("$1");
            // Slang lookup runs after collapsing, so stretched spellings of an abbreviation still
            // match.
            if (GIRIA.containsKey(palavra)) palavra = GIRIA.get(palavra);
            if (resultado.length() > 0) resultado.append(' ');
            resultado.append(palavra);
        }
        return resultado.toString();
    }

    /** Tokens canonicos com mais de um caractere. */
    public static List<String> tokens(String texto) {
        List<String> saida = new ArrayList<String>();
        // Single-letter tokens and the empty string left by blank input are dropped.
        for (String token : canonico(texto).split(" ")) if (token.length() > 1) saida.add(token);
        return saida;
    }
}
