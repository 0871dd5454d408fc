/*
 * Handles either-or questions. extrair cuts the canonical question at the first " ou " into two
 * options. comparar weighs each option against remembered strings and conversation term weights,
 * then picks the heavier option, or asks for a criterion on an exact tie.
 */
package com.zentedor.yoio.motor;

import java.util.Collections;
import java.util.List;

/** Análise de opções do tipo "A ou B? o que prefere e por quê". */
public final class Comparacao {
    private Comparacao() {}

    /**
     * Extrai as duas opções de "A ou B". Toma o PRIMEIRO " ou ".
     */
    public static String[] extrair(String pergunta) {
        String k = Normalizador.canonico(pergunta);
        int ou = k.indexOf(" ou ");
        if (ou < 0) return null;
        // Only one leading prompt phrase from the list is removed from the first option, and only
        // the trailing question mark from the second. An option left empty makes extrair return
        // null.
        String a = k.substring(0, ou).replaceAll("^(voce prefere|prefere|escolhe|qual) ", "").trim();
        String b = k.substring(ou + 4).replaceAll("\\?$", "").trim();
        if (a.length() == 0 || b.length() == 0) return null;
        return new String[]{a, b};
    }

    public static String comparar(String a, String b) {
        return comparar(a, b, Collections.<String>emptyList(), null);
    }

    public static String comparar(String a, String b, List<String> memoria, ContextoLongo contexto) {
        double nA = peso(a, memoria, contexto);
        double nB = peso(b, memoria, contexto);
        // Exact double equality decides the tie. The two-argument overload passes no memory and no
        // context, so both weights are 0 and it always asks for a criterion.
        if (nA == nB) return a + " ou " + b + "? me diz o criterio que eu escolho contigo.";
        return "eu fico com " + (nA > nB ? a : b) + ": e o que mais aparece no que voce gosta e conversa.";
    }

    private static double peso(String opcao, List<String> memoria, ContextoLongo contexto) {
        double peso = 0;
        if (memoria != null) for (String m : memoria) {
            // Each memory entry that contains the option adds 2. The match is a substring test, so
            // the option "mar" also scores on an entry mentioning "marte".
            if (Normalizador.canonico(m).contains(Normalizador.canonico(opcao))) peso += 2;
        }
        if (contexto != null) for (String token : Normalizador.tokens(opcao)) peso += contexto.peso(token);
        return peso;
    }
}
