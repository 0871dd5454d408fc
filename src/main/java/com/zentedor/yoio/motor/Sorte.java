/*
 * Produces party-game results such as percentages, dice, coins, bounded numbers, list picks and
 * digit passwords, all drawn from one shared SecureRandom. ship is the exception: it derives a
 * repeatable 0-100 value from two normalized names and a date, so the same pair gets the same
 * number all day. faixa and chance turn a percentage into a short Portuguese phrase.
 */
package com.zentedor.yoio.motor;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Aleatoriedade “de festa” local — sem IA. Tudo desta classe roda direto no celular.
 *
 * IMPORTANTE: nada aqui é um diagnóstico “real”. Os sorteios usam SecureRandom.
 */
public final class Sorte {
    private Sorte() {}

    /** Comandos de sorte reconhecidos. */
    public static final String[] COMANDOS = {
        "!chance", "!dado", "!moeda", "!escolhe", "!numero", "!sorteio", "!ship",
        "!sorte", "!azar", "!nivel", "!qi", "!beleza", "!crush", "!senha", "!status"
    };

    private static final SecureRandom SR = new SecureRandom();

    // ------------------------------------------------------ utilidade base

    /** Número 0-100. */
    public static int porcentagem() { return SR.nextInt(101); }

    public static int dado(int lados) {
        // The side count is clamped to 2..1000, so dado(1) rolls 1 or 2 and dado(5000) rolls 1 to
        // 1000.
        if (lados < 2) lados = 2; if (lados > 1000) lados = 1000;
        return 1 + SR.nextInt(lados); // unbiased
    }

    public static boolean moedaCara() { return SR.nextBoolean(); }

    /**
     * Inteiro em [min,max], inclusivo; faixas com mais de 1.000.000 valores
     * acima do mínimo são cortadas em mínimo + 1.000.000.
     */
    public static long numero(long minimo, long maximo) {
        if (maximo < minimo) { long tmp = minimo; minimo = maximo; maximo = tmp; }
        // teto de sanidade
        long teto = maximo - minimo > 1000000L ? minimo + 1000000L : maximo;
        double r = SR.nextDouble();
        return minimo + (long) (r * (teto - minimo + 1L));
    }

    public static <T> T escolhe(List<T> opcoes) {
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        return opcoes.get(SR.nextInt(opcoes.size()));
    }

    // --------------------------------------------- sorte determinística por dia

    static String norm(String s) {
        // Lower-cases with Locale.US, splits accented letters with NFD and strips the combining
        // marks, so "João " becomes "joao"; null counts as empty.
        return Normalizer.normalize(s == null ? "" : s.toLowerCase(Locale.US),
                Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }

    /**
     * Número 0-100 que é “sempre o mesmo” pra esse mesmo casal HOJE.
     * Assim o !ship não muda a cada repetição.
     */
    public static int ship(String a, String b) { return ship(a, b, new Date()); }

    public static int ship(String a, String b, Date dia) {
        String A = norm(a), B = norm(b);
        // Ordering the two names makes ship(a, b) equal ship(b, a). The key also carries the date
        // formatted in the default time zone, so the result changes at local midnight.
        if (A.compareTo(B) > 0) { String t = A; A = B; B = t; }
        String chave = A + "+" + B + "|" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dia);
        // hashCode() estavel sobre o texto
        int h = chave.hashCode();
        return Math.abs(h) % 101;
    }

    // -------------------------------------------------------- chance

    /** Rótulo curto pra uma probabilidade, pra resposta nao ficar muito seca. */
    public static String faixa(int p) {
        // Bounds are inclusive: 10 is quase nada, 11 to 35 difícil, 36 to 65 meio a meio, 66 to 90
        // bem provável, and anything above 90 praticamente certo.
        if (p <= 10) return "quase nada";
        if (p <= 35) return "difícil, mas não impossível";
        if (p <= 65) return "meio a meio";
        if (p <= 90) return "bem provável";
        return "praticamente certo";
    }

    public static String chance(String acao, int p) {
        return p + "% de chance de " + (acao == null || acao.trim().isEmpty() ? "isso acontecer" : acao.trim())
                + " — " + faixa(p) + ".";
    }

    // -------------------------------------------------------- senha local

    /** Senha curta de 8 dígitos. */
    public static String senhaLocal() {
        StringBuilder s = new StringBuilder();
        // Each of the 8 digits is drawn separately, so leading zeros are kept.
        for (int i = 0; i < 8; i++) s.append(SR.nextInt(10));
        return s.toString();
    }
}
