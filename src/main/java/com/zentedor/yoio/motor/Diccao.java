/*
 * Splits a word into hyphenated syllables using a vowel rule over its canonical form. It then
 * builds a sentence that shows that split next to the lowercase spelling.
 */
package com.zentedor.yoio.motor;

/**
 * Diccao OFFLINE: separa a palavra em silabas e diz como soletrar.
 * Regra pela vogal: um hifen entra depois da vogal quando vem uma unica
 * consoante seguida de outra vogal ("a-mi-go", "ca-sa", "ca-nu-do").
 * Multiplas consoantes seguidas ("tra") nao recebem hifen.
 */
public final class Diccao {

    private static final String VOGAIS = "aeiou";

    /** separa a palavra em silabas com hifen */
    public static String silabas(String palavra) {
        // Spaces are removed after canonicalization, so a multi-word term is split as one run of
        // letters.
        String p = Normalizador.canonico(palavra).replace(" ", "");
        if (p.length() == 0) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            out.append(c);
            // A hyphen follows a vowel only when exactly one non-vowel sits between it and the
            // next vowel. "casa" gives "ca-sa". In "outra" the u is followed by t and then r, so
            // no hyphen is added and the result is "outra".
            if (VOGAIS.indexOf(c) >= 0 && i + 1 < p.length()
                    && VOGAIS.indexOf(p.charAt(i + 1)) < 0
                    && i + 2 < p.length() && VOGAIS.indexOf(p.charAt(i + 2)) >= 0) {
                out.append('-');
            }
        }
        return out.toString();
    }

    /** frase do "se fala assim:" */
    public static String explicar(String palavra) {
        // Null input is treated as empty text. The sentence echoes the trimmed original spelling,
        // not the canonical form.
        String p = palavra == null ? "" : palavra.trim();
        return p + " se fala assim: " + silabas(p) + ". Escreve: "
                + p.toLowerCase() + ".";
    }

    private Diccao() {}
}
