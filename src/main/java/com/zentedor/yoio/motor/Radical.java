/*
 * Reduces a Portuguese word to a stem by removing suffixes in five ordered passes: adverbs, degree
 * and diminutive, derivation, verb endings and plural. The word is first put in canonical form by
 * Normalizador. Each pass applies at most one rule, and a derivation cut in pass 2 makes pass 3
 * skip verb endings. Qna uses the result as its "r:" features so that variant forms of a word
 * match.
 */
package com.zentedor.yoio.motor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Radical (stem) do portugues por remocao ordenada de sufixos.
 */
public final class Radical {

    /**
     * Words of four or more letters whose endings look like plurals or suffixes but must not be
     * cut; they are compared after canonicalization.
     */
    private static final Set<String> EXCECOES = new HashSet<>(Arrays.asList(
        "mais", "pais", "depois", "atraves", "tres", "mes",
        "portugues", "ingles", "frances", "japones", "chines",
        "lapis", "onibus", "atlas", "virus", "deus", "gas"));

    /**
     * Passos em ordem: {sufixo, substituto, len minimo do radical}.
     * A ordem importa: em cada passo vale o primeiro sufixo que casa.
     */
    private static final String[][][] PASSOS = {
        // 0 - adverbios em -mente
        {{"mente", "", "4"}},
        // 1 - grau / diminutivo / aumentativo
        {{"issimos", "", "3"}, {"issimas", "", "3"}, {"issimo", "", "3"},
         {"issima", "", "3"},
         {"zinhos", "", "3"}, {"zinhas", "", "3"}, {"zinho", "", "3"},
         {"zinha", "", "3"},
         {"inhos", "", "3"}, {"inhas", "", "3"}, {"inho", "", "3"},
         {"inha", "", "3"},
         {"zoes", "", "3"}, {"zao", "", "3"},
         {"onas", "", "4"}, {"ona", "", "4"}},
        // 2 - derivacao
        {{"acoes", "", "3"}, {"acao", "", "3"},
         {"encias", "", "4"}, {"encia", "", "4"},
         {"ancias", "", "4"}, {"ancia", "", "4"},
         {"idades", "", "4"}, {"idade", "", "4"},
         {"ismos", "", "4"}, {"ismo", "", "4"},
         {"istas", "", "4"}, {"ista", "", "4"},
         {"mentos", "", "4"}, {"mento", "", "4"},
         {"agens", "", "4"}, {"agem", "", "4"},
         {"ezas", "", "4"}, {"eza", "", "4"},
         {"uras", "", "4"}, {"ura", "", "4"},
         {"aveis", "", "4"}, {"avel", "", "4"},
         {"iveis", "", "4"}, {"ivel", "", "4"},
         {"oras", "", "4"}, {"ores", "", "4"}, {"ora", "", "4"},
         {"or", "", "4"},
         {"osas", "", "4"}, {"osos", "", "4"}, {"osa", "", "4"},
         {"oso", "", "4"},
         {"ancas", "", "4"}, {"anca", "", "4"},
         {"antes", "", "4"}, {"ante", "", "4"},
         {"entes", "", "4"}, {"ente", "", "4"}},
        // 3 - verbos (pulado se o passo 2 cortou algo)
        {{"ariamos", "", "3"}, {"eriamos", "", "3"}, {"iriamos", "", "3"},
         {"ariam", "", "3"}, {"eriam", "", "3"}, {"iriam", "", "3"},
         {"aria", "", "3"}, {"eria", "", "3"}, {"iria", "", "3"},
         {"asses", "", "3"}, {"esses", "", "3"}, {"isses", "", "3"},
         {"asse", "", "3"}, {"esse", "", "3"}, {"isse", "", "3"},
         {"astes", "", "3"}, {"estes", "", "3"}, {"istes", "", "3"},
         {"aste", "", "3"}, {"este", "", "3"}, {"iste", "", "3"},
         {"aram", "", "3"}, {"eram", "", "3"}, {"iram", "", "3"},
         {"ando", "", "3"}, {"endo", "", "3"}, {"indo", "", "3"},
         {"adas", "", "3"}, {"ados", "", "3"},
         {"idas", "", "3"}, {"idos", "", "3"},
         {"ada", "", "3"}, {"ado", "", "3"},
         {"ida", "", "3"}, {"ido", "", "3"},
         {"ava", "", "3"}, {"eva", "", "3"}, {"iva", "", "3"},
         {"amos", "", "3"}, {"emos", "", "3"}, {"imos", "", "3"},
         {"armos", "", "3"}, {"ermos", "", "3"}, {"irmos", "", "3"},
         {"arem", "", "3"}, {"erem", "", "3"}, {"irem", "", "3"},
         {"ares", "", "3"}, {"eres", "", "3"}, {"ires", "", "3"},
         {"arao", "", "3"}, {"erao", "", "3"}, {"irao", "", "3"},
         {"arei", "", "3"}, {"erei", "", "3"}, {"irei", "", "3"},
         {"ara", "", "4"}, {"era", "", "4"}, {"ira", "", "4"},
         {"ou", "", "3"}, {"eu", "", "3"}, {"iu", "", "3"},
         {"ei", "", "3"},
         // infinitivos por ultimo
         {"ar", "", "3"}, {"er", "", "3"}, {"ir", "", "3"}},
        // 4 - plural
        {{"oes", "ao", "3"}, {"aes", "ao", "3"},
         {"ais", "al", "3"}, {"eis", "el", "3"},
         {"es", "", "3"}, {"s", "", "3"}},
    };

    /** Radical da palavra (forma canonica). */
    public static String radical(String palavra) {
        String w = Normalizador.canonico(palavra);
        // Words of three letters or fewer are returned in canonical form without any cutting.
        if (w.length() <= 3 || EXCECOES.contains(w)) return w;

        // Set by any cut in pass 2, despite the name, so a derived noun is not cut again as a
        // verb.
        boolean comVerbal = false;
        for (int p = 0; p < PASSOS.length; p++) {
            if (p == 3 && comVerbal) continue;   // derivacao ja cortada: pula verbos
            for (String[] r : PASSOS[p]) {
                String suf = r[0];
                // A rule applies only if the remaining stem keeps at least the minimum length. For
                // example, "amor" does not lose "or" because "am" is shorter than 4.
                if (w.endsWith(suf) && w.length() - suf.length()
                        >= Integer.parseInt(r[2])) {
                    // The replacement turns plurals back into singular endings: "cancoes" becomes
                    // "cancao" in pass 4, then loses its final vowel, giving "canca", the same
                    // stem as "cancao".
                    w = w.substring(0, w.length() - suf.length()) + r[1];
                    if (p == 2) comVerbal = true;
                    break;
                }
            }
        }
        // vogal final a/o/e sai em palavras com 5+ letras
        if (w.length() >= 5
            && (w.endsWith("a") || w.endsWith("o") || w.endsWith("e"))) {
            // For example, a canonical "rapidamente" loses "mente" in pass 0 and "ada" in pass 3,
            // giving "rapid", which keeps its last letter because it is not a vowel.
            w = w.substring(0, w.length() - 1);
        }
        return w;
    }

    /** Compartilham o mesmo radical. */
    public static boolean mesmoRadical(String a, String b) {
        // Both words are canonicalized inside radical, so differences that canonico removes do not
        // matter.
        return radical(a).equals(radical(b));
    }

    private Radical() {}
}
