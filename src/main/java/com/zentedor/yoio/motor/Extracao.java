/*
 * Pulls a short answer out of a passage. TipoResposta.esperado picks the kind of answer the
 * question wants, and extrair tries date, number, place or name patterns for that kind.
 * responderCurto ranks the candidate passages with Fontes.escolher and returns the first answer
 * found among the top three.
 */
package com.zentedor.yoio.motor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extração curta: em vez de devolver a FRASE inteira, tira da passagem o
 * SLOT que o tipo da resposta pede (data, número, lugar, pessoa), conforme
 * o TipoResposta esperado pela pergunta.
 */
public final class Extracao {

    private Extracao() {}

    private static final String MES =
            "(janeiro|fevereiro|mar[cç]o|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro)";
    /**
     * Years are limited to 1000 through 2099 by the alternation, so two-digit years never match.
     */
    private static final Pattern DATA_CHEIA = Pattern.compile(
            "\\b\\d{1,2} de " + MES + " de (1[0-9]{3}|20[0-9]{2})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern MES_ANO = Pattern.compile(
            "\\b" + MES + " de (1[0-9]{3}|20[0-9]{2})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern ANO = Pattern.compile("\\b(1[0-9]{3}|20[0-9]{2})\\b");
    private static final Pattern PRECO = Pattern.compile(
            "R\\$\\s*[0-9][0-9.,]*");
    /**
     * A place is a capitalized word after em/no/na/nos/nas. It may be followed by more capitalized
     * words, or by de/do/da/dos/das and another capitalized word, so "em Rio de Janeiro" gives
     * group 1 "Rio de Janeiro" without the preposition.
     */
    private static final Pattern LUGAR = Pattern.compile(
            "\\b(?:em|no|na|nos|nas)\\s+([A-ZÀ-Þ][\\p{L}'-]+(?:\\s+(?:de|do|da|dos|das)\\s+[A-ZÀ-Þ][\\p{L}'-]+|\\s+[A-ZÀ-Þ][\\p{L}'-]+)*)");

    /** tenta extrair o slot curto pedido pela pergunta; null se não conseguiu */
    public static String extrair(String pergunta, String passagem) {
        if (pergunta == null || passagem == null) return null;
        String cp = Normalizador.canonico(pergunta);
        TipoResposta.Tipo t = TipoResposta.esperado(pergunta);
        // Any answer type other than DATA, NUMERO, LUGAR and PESSOA falls to the default case and
        // returns null.
        switch (t) {
            case DATA: {
                // Tries the full date first, then month and year, then a bare year. So "5 de maio
                // de 1990" wins even if another year appears earlier in the text.
                String d = primeiro(DATA_CHEIA, passagem);
                if (d == null) d = primeiro(MES_ANO, passagem);
                if (d == null) d = primeiro(ANO, passagem);
                return d;
            }
            case NUMERO: {
                // preço explícito ("quanto custa") vira R$; senão, número com a unidade pedida
                if (cp.contains("custa") || cp.contains("preco")) {
                    String p = primeiro(PRECO, passagem);
                    if (p != null) return p;
                }
                // The first unit word found in the question decides. If the passage has no number
                // before that unit, null is returned without trying the fallback below.
                for (String u : new String[] { "anos", "meses", "dias", "horas",
                        "reais", "seguidores", "musicas", "albuns", "pessoas" }) {
                    if (cp.contains(u)) {
                        return primeiro(Pattern.compile(
                                "\\b[0-9][0-9.,]*\\s+" + u + "\\b",
                                Pattern.CASE_INSENSITIVE), passagem);
                    }
                }
                // último recurso: o 1º número que NÃO seja um ano
                Matcher m = Pattern.compile("\\b[0-9][0-9.,]*\\b").matcher(passagem);
                while (m.find()) {
                    if (!ANO.matcher(m.group()).matches()) return m.group();
                }
                return null;
            }
            case LUGAR: {
                Matcher m = LUGAR.matcher(passagem);
                // pula nome de mês ("em Maio")
                while (m.find()) {
                    String lug = m.group(1);
                    // Month names are compared after canonicalization, against MES with its [cç]
                    // class replaced by a plain c. A matched month is skipped and the search moves
                    // on to the next place.
                    if (!Normalizador.canonico(lug).matches(MES.replace("[c\u00e7]", "c"))) return lug;
                }
                return null;
            }
            case PESSOA: {
                // Returns the first name from the passage that the question does not already
                // contain, so asking about a person does not echo that person back.
                for (String n : Entidade.extrair(passagem)) {
                    if (!cp.contains(Normalizador.canonico(n))) return n;
                }
                return null;
            }
            default: return null;
        }
    }

    /**
     * Percorre as 3 melhores fontes (Fontes.escolher) e devolve o primeiro
     * slot curto extraído; null se nada foi extraído.
     */
    public static String responderCurto(String pergunta, List<String> fontes) {
        for (String p : Fontes.escolher(pergunta, fontes, 3)) {
            String s = extrair(pergunta, p);
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Returns the leftmost full match of the pattern, or null when there is none.
     */
    private static String primeiro(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group() : null;
    }
}
