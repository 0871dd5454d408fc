/*
 * Guesses what kind of answer a question wants from its wording, then checks whether a candidate
 * answer looks like that kind. esperado is applied to the question, and its result is passed with
 * each candidate to combina.
 */
package com.zentedor.yoio.motor;

/**
 * Tipo de resposta esperado pela pergunta (intencao de classe, na pura logica).
 * Usado pra desempatar candidatos: pergunta de "quando" prefere a frase com data
 * sobre a definicao generica; "onde" prefere lugar, etc.
 */
public final class TipoResposta {

    private TipoResposta() {}

    public enum Tipo { PESSOA, DATA, LUGAR, NUMERO, DEFINICAO, MOTIVO, METODO, GERAL }

    public static Tipo esperado(String input) {
        String t = Normalizador.canonico(input);
        // Rules are tried in order and the first match wins; only DATA and NUMERO also look inside
        // the question, while the others need the phrase at the very start.
        if (t.startsWith("quando") || t.contains("que ano") || t.contains("que dia")) return Tipo.DATA;
        if (t.startsWith("quantos") || t.startsWith("quantas") || t.contains("quanto custa")) return Tipo.NUMERO;
        if (t.startsWith("onde")) return Tipo.LUGAR;
        if (t.startsWith("quem")) return Tipo.PESSOA;
        // Accepts both the joined and the split spelling of the question word.
        if (t.startsWith("porque") || t.startsWith("por que")) return Tipo.MOTIVO;
        if (t.startsWith("como")) return Tipo.METODO;
        if (t.startsWith("o que e") || t.startsWith("significado")) return Tipo.DEFINICAO;
        // Anything unmatched is GERAL, which combina always accepts.
        return Tipo.GERAL;
    }

    /** A resposta tem cara do tipo esperado? */
    public static boolean combina(Tipo tipo, String resposta) {
        // A null answer never matches, even for types that otherwise always match.
        if (resposta == null) return false;
        String r = Normalizador.canonico(resposta);
        switch (tipo) {
            case DATA:
                // Accepts a standalone four-digit number from 1000 to 2099, or any month name.
                return r.matches(".*\\b(1[0-9]{3}|20[0-9]{2})\\b.*")
                    || r.contains("janeiro") || r.contains("fevereiro") || r.contains("marco")
                    || r.contains("abril") || r.contains("maio") || r.contains("junho")
                    || r.contains("julho") || r.contains("agosto") || r.contains("setembro")
                    || r.contains("outubro") || r.contains("novembro") || r.contains("dezembro");
            case PESSOA:
                // A non-empty result from Entidade.extrair counts as a person, as do the
                // occupation words.
                return !Entidade.extrair(resposta).isEmpty()
                    || r.contains("cantora") || r.contains("cantor") || r.contains("artista")
                    || r.contains("produtora") || r.contains("produtor");
            case LUGAR:
                // " em " is padded with spaces, so it matches the whole word inside the text but
                // not at its very start or end.
                return r.contains(" em ") || r.contains("cidade") || r.contains("pais")
                    || r.contains("brasil") || r.contains("rua") || r.contains("estado");
            case NUMERO:
                // Any single digit anywhere is enough.
                return r.matches(".*[0-9].*");
            // DEFINICAO, MOTIVO, METODO and GERAL impose no check.
            default:
                return true;
        }
    }
}
