/*
 * Scores a Qna against a table of {question, expected} pairs. It calls responder on each question
 * and adds the outcome to a Resultado. A null expected answer means the right behaviour is to
 * return null. Each pair raises at most one counter besides total, so acertos + recusasCertas +
 * chutes can be smaller than total.
 */
package com.zentedor.yoio.motor;

import java.util.Locale;

/**
 * Mini-avaliador automático: mede se uma camada (ex.: Q&A local) acerta,
 * recusa ou chuta em pares (pergunta, resposta esperada). Regra: resposta
 * esperada {@code null} significa "deve recusar" (não tem certeza local).
 *
 * Interpreta-se assim:
 *  - {@code chutes} = respostas não nulas que estavam erradas ou vieram onde devia recusar.
 *  - {@code recusasCertas} = recusa foi correta (não tinha certeza).
 */
public final class Avaliacao {

    private Avaliacao() {}

    /** Resultado agregado de uma bateria de testes. */
    public static final class Resultado {
        public int total;
        public int acertos;        // resposta != null e == esperada
        public int recusasCertas;  // esperada == null e resposta == null
        public int chutes;         // resposta != null mas != esperada

        public double precisao() {
            // Precision divides hits by every pair. Correct refusals count in the denominator but
            // never in the numerator: 10 pairs with 6 hits and 3 correct refusals give 0.60.
            return total == 0 ? 0 : (double) acertos / total;
        }

        public String resumo() {
            return "total=" + total
                    + " acertos=" + acertos
                    + " recusasCertas=" + recusasCertas
                    + " chutes=" + chutes
                    + " precisao=" + String.format(Locale.US, "%.2f", precisao());
        }
    }

    /**
     * Avalia o {@link Qna} com os pares {@code {pergunta, esperada}}.
     * {@code esperada[1] == null} indica que a resposta esperada é "não tenho certeza".
     */
    public static Resultado avaliarQna(Qna q, String[][] pares) {
        Resultado r = new Resultado();
        for (String[] par : pares) {
            r.total++;
            // Every row needs at least two elements. par[0] goes to responder unchanged, and the
            // match on par[1] below is exact string equality.
            String resposta = q.responder(par[0]);
            String esperada = par[1];
            if (esperada == null) {
                if (resposta == null) {
                    r.recusasCertas++;
                } else {
                    r.chutes++; // respondeu onde deveria recusar
                }
            } else if (esperada.equals(resposta)) {
                r.acertos++;
            } else if (resposta != null) {
                // When the expected answer is non-null and the answer is null, no counter changes.
                // That pair still raises total, so it lowers precision without counting as a
                // chute.
                r.chutes++; // respondeu errado (não null, mas diferente)
            }
        }
        return r;
    }
}
