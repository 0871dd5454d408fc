/*
 * Chooses an answer source from four local confidence scores. The highest score wins unless it is
 * below LIMIAR, or, for any source other than CORRECAO, a runner-up within MARGEM also reaches
 * LIMIAR. In either of those cases online search is chosen, with the reason carried in the
 * returned Escolha.
 */
package com.zentedor.yoio.motor;

/** Roteador heurístico que escolhe entre fontes locais e pesquisa online. */
public final class Decisao {
    public static final double LIMIAR = 0.35;
    public static final double MARGEM = 0.08;
    public enum Fonte { CORRECAO, MEMORIA, DICIONARIO, QNA, PESQUISA, CONVERSA }

    private Decisao() {}

    public static Escolha decidir(double correcao, double memoria, double dicionario, double qna) {
        Fonte[] f = {Fonte.CORRECAO, Fonte.MEMORIA, Fonte.DICIONARIO, Fonte.QNA};
        double[] v = {correcao, memoria, dicionario, qna};
        int melhor = -1, segundo = -1;
        for (int i = 0; i < v.length; i++) {
            // One pass tracks the best and second-best scores. On equal scores the earlier source
            // stays best, so the order CORRECAO, MEMORIA, DICIONARIO, QNA breaks ties.
            if (melhor < 0 || v[i] > v[melhor]) { segundo = melhor; melhor = i; }
            else if (segundo < 0 || v[i] > v[segundo]) segundo = i;
        }
        if (melhor < 0 || v[melhor] < LIMIAR)
            return new Escolha(Fonte.PESQUISA, v[Math.max(0, melhor)], "nenhuma fonte local confiante");
        // Example: memoria 0.50 and qna 0.45 differ by 0.05, less than 0.08, so the result is
        // PESQUISA. If correcao had the 0.50 instead, it would win outright.
        if (segundo >= 0 && v[segundo] >= LIMIAR && v[melhor] - v[segundo] < MARGEM && f[melhor] != Fonte.CORRECAO)
            return new Escolha(Fonte.PESQUISA, v[melhor], "empate apertado entre " + f[melhor] + " e " + f[segundo]);
        return new Escolha(f[melhor], v[melhor], "maior confianca local");
    }

    public static final class Escolha {
        public final Fonte fonte;
        public final double confianca;
        public final String motivo;
        Escolha(Fonte fonte, double confianca, String motivo) {
            this.fonte = fonte; this.confianca = confianca; this.motivo = motivo;
        }
        @Override public String toString() { return fonte + "(" + confianca + "): " + motivo; }
    }
}
