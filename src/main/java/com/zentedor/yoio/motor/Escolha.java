/*
 * Answers "A or B" questions. It splits the canonical question at the first " ou " and returns
 * whichever option appears in a stored note. If no note mentions either option, it picks by the
 * parity of the combined options' hash.
 */
package com.zentedor.yoio.motor;

import java.util.Collection;

/**
 * "A ou B" quando tu não quer escolher: yoio olha as palavras
 * guardadas (notas) e puxa a opção que bate com o que você já disse
 * gostar; sem sinal nenhum, desempata de forma determinística pelo
 * hash das duas opções.
 */
public final class Escolha {

    /** resposta ranqueada sobre "X ou Y", ou null se não é uma escolha */
    public static String escolher(String pergunta, Collection<String> notas) {
        String q = Normalizador.canonico(pergunta);
        int idx = q.indexOf(" ou ");
        if (idx < 0) return null;
        String a = q.substring(0, idx).trim();
        // Adding 4 skips the separator " ou ". Both sides must keep at least two characters after
        // trimming, or the question is not treated as a choice.
        String b = q.substring(idx + 4).trim();
        if (a.length() < 2 || b.length() < 2) return null;

        // puxou nota: a opção que já apareceu em coisa que você gosta vence
        for (String n : notas) {
            String cn = Normalizador.canonico(n);
            if (cn.contains(a)) return a + ", porque combina com o que você já me contou que gosta.";
            if (cn.contains(b)) return b + ", porque combina com o que você já me contou que gosta.";
        }
        // sem nota: empate tirado de forma determinística
        String criterio = a + b;
        // String.hashCode is fixed by the language, so the same a and b always give the same pick.
        // Swapping their order changes the concatenation and can change the pick.
        boolean pegaA = (Math.abs(criterio.hashCode()) % 2) == 0;
        return (pegaA ? a : b) + ". sem pensar muito: "
                + a + " é mais direto, " + b + " é mais diferente.";
    }

    private Escolha() {}
}
