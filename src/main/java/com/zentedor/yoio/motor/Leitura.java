/*
 * Extracts surface facts from a sentence without changing it: entity candidates, negated words,
 * time words, numbers, sentence type and stretched letters. ler is the entry point: it scans
 * canonicalized and de-stretched tokens for time and negation, while entidades, the question and
 * exclamation checks and temAlongamento read the raw text, and numeros canonicalizes on its own.
 * Everything is static, with only the fixed NUMEROS and TEMPOS tables shared, and the facts are
 * collected in a Resultado that descrever renders. desalongar and variantes also give callers
 * spelling forms for lexicon lookups.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Leitura de uma frase: extrai fatos de superfície sem corrigir nada.
 *
 * <p>Extrai entidades (palavras com maiúscula ou em caixa alta), negações
 * (palavra que segue um marcador de negação), sinais de tempo, números
 * (dígitos e por extenso), o tipo da frase (pergunta, exclamação ou
 * afirmação) e a <b>ênfase</b> por letra alongada ("simmmm").</p>
 */
public final class Leitura {

    /** Número por extenso PT-BR: forma canônica (sem acento) -> valor. */
    private static final Map<String, Double> NUMEROS = new HashMap<>();
    static {
        // Word-to-value pairs written without accents; they only match tokens whose canonical form
        // is spelled the same way, and the loop widens each int to a double.
        Object[][] t = {
            {"zero",0}, {"um",1}, {"uma",1}, {"dois",2}, {"duas",2},
            {"tres",3}, {"quatro",4}, {"cinco",5}, {"seis",6}, {"sete",7}, {"oito",8}, {"nove",9},
            {"dez",10}, {"onze",11}, {"doze",12}, {"treze",13}, {"catorze",14}, {"quinze",15},
            {"dezesseis",16}, {"dezessete",17}, {"dezoito",18}, {"dezenove",19},
            {"vinte",20}, {"trinta",30}, {"quarenta",40}, {"cinquenta",50}, {"sessenta",60},
            {"setenta",70}, {"oitenta",80}, {"noventa",90},
            {"cem",100}, {"cento",100}, {"mil",1000}, {"milhao",1000000}
        };
        for (Object[] r : t) {
            NUMEROS.put((String) r[0], ((Number) r[1]).doubleValue());
        }
    }


    /** Sinais temporais de classe fechada (léxico fixo). */
    private static final Set<String> TEMPOS = new HashSet<>(Arrays.asList(
        "hoje","ontem","amanha","agora","depois","antes",
        "cedo","tarde","noite","madrugada",
        "semana","mes","ano",
        "sempre","nunca","ja","ainda"));

    /**
     * Joins with ", "; an empty list gives an empty string.
     */
    private static String juntar(List<String> v) {
        StringBuilder sb = new StringBuilder();
        for (String s : v) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- alongamento (ênfase)

    /**
     * Normaliza alongamento emocional: toda repetição de 3 ou mais vezes do
     * mesmo caractere vira um caractere só; duplas ("rr", "ss") ficam como estão.
     */
    public static String desalongar(String palavra) {
        // Null becomes an empty string rather than null.
        if (palavra == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        char[] c = palavra.toCharArray();
        int i = 0;
        // Walks runs of equal characters: j stops at the end of each run, a run of 3 or more
        // collapses to one character and runs of 1 or 2 are kept, e.g. "simmmm" -> "sim", "carro"
        // unchanged.
        while (i < c.length) {
            int j = i;
            while (j < c.length && c[j] == c[i]) {
                j++;
            }
            int run = j - i;
            if (run >= 3) {
                run = 1;
            }

            for (int k = 0; k < run; k++) {
                out.append(c[i]);
            }
            i = j;
        }
        return out.toString();
    }

    public static String desalongarFrase(String texto) {
        StringBuilder sb = new StringBuilder();
        // Splits on single spaces, so repeated spaces become empty pieces and are rejoined,
        // keeping the original spacing; a null texto throws here.
        for (String p : texto.split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(desalongar(p));
        }
        return sb.toString();
    }

    /** Tem alongamento? (o mesmo caractere 3 ou mais vezes seguidas). */
    public static boolean temAlongamento(String palavra) {
        // (?s) lets the dot cross line breaks, and the backreference demands the same character
        // twice more, so "kkk" matches while "kk" does not.
        return palavra != null && palavra.matches("(?s).*(.)\\1{2,}.*");
    }

    /**
     * Variantes ortográficas para casar léxico: cru (como veio, com o
     * alongamento), desalongado, e para cada um deles o final "qu"->"c",
     * o final "gu"->"g", "ss"->"s" e "rr"->"r". Quem consome tenta todas.
     */
    public static List<String> variantes(String palavra) {
        List<String> v = new ArrayList<>();
        if (palavra == null) {
            return v;
        }
        // The raw form is always first, then the de-stretched form only when it differs.
        v.add(palavra);
        String d = desalongar(palavra);
        if (!v.contains(d)) {
            v.add(d);
        }
        // n0 fixes the loop to the raw and de-stretched forms, so rewrites are not reapplied to
        // rewrites: "carrosss" yields carrosss, carros, carross, carosss and caros.
        int n0 = v.size();
        for (int k = 0; k < n0; k++) {
            String s = v.get(k);
            if (s.endsWith("qu")) {
                v.add(s.substring(0, s.length() - 2) + "c");
            }
            if (s.endsWith("gu")) {
                v.add(s.substring(0, s.length() - 2) + "g");
            }
            // geminada simplificada ("carro"->"caro")
            if (s.contains("ss")) {
                v.add(s.replace("ss", "s"));
            }
            if (s.contains("rr")) {
                v.add(s.replace("rr", "r"));
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- extração de fatos

    /**
     * Números da frase, em DOIS planos: dígitos ("3", "3,5") e por extenso ("tres").
     * Composição por extenso: soma as parcelas ligadas por "e" enquanto cada
     * uma for menor que o acumulado ("vinte e cinco" = 25). Decimal só por
     * vírgula ("3,5").
     */
    public static List<Double> numeros(String frase) {
        List<Double> out = new ArrayList<>();
        // Word numbers and plain digit tokens come from the canonical text; the decimal pass below
        // reads the raw frase instead.
        String canon = Normalizador.canonico(frase);
        String[] toks = canon.split(" ");
        for (int i = 0; i < toks.length; i++) {
            String t = toks[i];
            // Only tokens made entirely of digits are taken here.
            if (t.matches("[0-9]+")) {
                out.add(Double.parseDouble(t));
                continue;
            }
            Double v = NUMEROS.get(t);
            if (v == null) {
                continue;
            }
            double acc = v;
            int j = i;
            // Keeps adding "e"-joined parts while each is below the running sum: "cem e vinte e
            // tres" gives 100+20+3 = 123, while "cinco e vinte" gives 5 and then 20 separately,
            // because 20 is not below 5.
            while (j + 2 < toks.length && toks[j + 1].equals("e")
                    && NUMEROS.containsKey(toks[j + 2])
                    && NUMEROS.get(toks[j + 2]) < acc) {
                acc += NUMEROS.get(toks[j + 2]);   // "vinte e cinco"
                j += 2;
            }
            out.add(acc);
            // i moves to the last consumed part so the loop's increment resumes after it and no
            // part is counted twice.
            i = j;
        }
        if (frase != null) {
            // Each digits-comma-digits match in the raw text becomes one decimal, e.g. "3,5" ->
            // 3.5.
            Matcher md = Pattern.compile("([0-9]+),([0-9]+)").matcher(frase);
            while (md.find()) {
                out.add(Double.parseDouble(md.group(1) + "." + md.group(2)));
            }
        }
        return out;
    }

    /**
     * Entidades nomeadas por forma de superfície: palavra de 3+ letras com
     * maiúscula inicial fora do começo da frase, ou toda em caixa alta.
     * Palavras assim contíguas formam uma entidade só.
     */
    public static List<String> entidades(String frase) {
        List<String> out = new ArrayList<>();
        if (frase == null) {
            return out;
        }
        String[] toks = frase.trim().split("\\s+");
        String cur = "";
        for (int i = 0; i < toks.length; i++) {
            // Non-letters at both ends are trimmed before the checks, so "(ABC)," is tested as
            // ABC.
            String t = toks[i].replaceAll("^[^\\p{L}]+|[^\\p{L}]+$", "");
            // Requiring the lowercase form to differ means the word has cased letters, all
            // uppercase.
            boolean caps = t.length() >= 3 && t.equals(t.toUpperCase(Locale.US))
                    && !t.equals(t.toLowerCase(Locale.US));
            // The i > 0 test ignores the capital that usually opens a sentence, but an all-caps
            // first word still counts; "eu fui ao Rio Grande hoje" yields "Rio Grande".
            boolean mid = t.length() >= 3 && (caps || (i > 0 && Character.isUpperCase(t.charAt(0))));
            if (mid) {
                cur = cur.isEmpty() ? t : cur + " " + t;
            } else {
                // Any non-matching word closes the current run; an entity already collected is not
                // added again.
                if (cur.length() > 0 && !out.contains(cur)) {
                    out.add(cur);
                }
                cur = "";
            }
        }
        // Flushes a run that reaches the end of the sentence.
        if (cur.length() > 0 && !out.contains(cur)) {
            out.add(cur);
        }
        return out;
    }

    /** Resultado da leitura, todos os fatos extraídos + tags. */
    public static final class Resultado {
        public final List<String> entidades = new ArrayList<>();   // candidatos de superfície
        public final List<String> negadas   = new ArrayList<>(); // palavra após marcador de negação
        public final List<String> tempos    = new ArrayList<>(); // "hoje", "ontem"
        public final List<Double> numeros   = new ArrayList<>(); // variáveis numéricas
        public final boolean pergunta;
        public final boolean exclamacao;
        public final boolean alongada;             // tem letra repetida

        /**
         * Only the three flags are set here; ler fills the lists afterwards.
         */
        Resultado(boolean p, boolean e, boolean al) {
            pergunta = p;
            exclamacao = e;
            alongada = al;
        }

        public String descrever() {
            StringBuilder sb = new StringBuilder("leitura \ud83d\udd0e");
            if (!entidades.isEmpty()) {
                sb.append("\nentidade: ").append(juntar(entidades));
            }
            if (!negadas.isEmpty()) {
                sb.append("\nnegação: não ").append(juntar(negadas));
            }
            if (!tempos.isEmpty()) {
                sb.append("\ntempo: ").append(juntar(tempos));
            }
            if (!numeros.isEmpty()) {
                sb.append("\nnúmero: ");
                for (int i = 0; i < numeros.size(); i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    double x = numeros.get(i);
                    // Whole values print without a fraction, e.g. 25.0 -> "25", while 3.5 prints
                    // as "3.5".
                    sb.append(x == Math.floor(x) ? String.valueOf((long) x) : String.valueOf(x));
                }
            }
            // Text with both ? and ! is reported as a question because pergunta is checked first.
            sb.append("\ntipo: ").append(pergunta ? "pergunta" : exclamacao ? "exclamação" : "afirmação");
            if (alongada) {
                sb.append(" · letra alongada (ênfase)");
            }
            return sb.toString();
        }
    }

    /**
     * Leitura completa de uma frase. Não conserta, só extrai.
     * Negação = palavra (com mais de 2 letras) que vem depois de "nao",
     * "nunca", "jamais" ou "nem", pulando partículas e advérbios intercalados.
     */
    public static Resultado ler(String frase) {
        // Token scans use canonicalized, then de-stretched text, so a stretched marker like
        // "naooo" can still match "nao".
        String canon = desalongarFrase(Normalizador.canonico(frase));
        // Question, exclamation and stretching come from the raw text; a null frase gives false
        // for all three.
        Resultado r = new Resultado(frase != null && frase.contains("?"),
                frase != null && frase.contains("!"),
                temAlongamento(frase));
        r.entidades.addAll(entidades(frase));
        r.numeros.addAll(numeros(frase));

        String[] toks = canon.split(" ");
        // partículas e advérbios que podem ficar entre o marcador de negação
        // e a palavra negada ("não me machuquei", "não dorme muito bem")
        Set<String> intercaladas = new HashSet<>(Arrays.asList(
            "me", "te", "se", "lhe", "muito", "mais", "bem", "tao", "nem"));
        for (int i = 0; i < toks.length; i++) {
            // Each time word is recorded once, in first-seen order.
            if (TEMPOS.contains(toks[i]) && !r.tempos.contains(toks[i])) {
                r.tempos.add(toks[i]);
            }
            if (toks[i].equals("nao") || toks[i].equals("nunca")
                    || toks[i].equals("jamais") || toks[i].equals("nem")) {
                int j = i + 1;
                while (j < toks.length && intercaladas.contains(toks[j])) {
                    j++;
                }
                // Only the first word after the skipped particles is examined; if it has two
                // letters or fewer nothing is recorded, e.g. "nao to bem" records nothing.
                if (j < toks.length && toks[j].length() > 2 && !r.negadas.contains(toks[j])) {
                    r.negadas.add(toks[j]);
                }
            }
        }
        return r;
    }

    /**
     * Private constructor: the class only offers static members.
     */
    private Leitura() {
    }
}
