/*
 * Sorts a question into one intent by testing ordered rules against its canonical form. The first
 * rule that matches wins, and anything unmatched falls back to CONVERSA.
 */
package com.zentedor.yoio.motor;

/**
 * Entender o que a pessoa quer. Classificacao simples e explicavel por
 * regras.
 */
public final class Intencao {
    public enum Tipo { QUEM, O_QUE, QUANDO, ONDE, PORQUE, COMO, QUAL, QUANTOS, COMANDO, CONVERSA, PESSOAL, FOLLOWUP }

    public static Tipo classificar(String pergunta) {
        String s = Normalizador.canonico(pergunta);
        // Commands are tested first, so "busca quem ..." is COMANDO, not QUEM. The \b requires a
        // word boundary, so "buscar" does not count as "busca".
        if (s.matches("^(dados|pypi|docs|npm|github|pesquisa|busca|procura)\\b.*")) return Tipo.COMANDO;
        // matches needs the whole input to be one of these phrases, and it runs before the question
        // prefixes, so a bare "porque" or "como assim" is FOLLOWUP while "porque ..." followed by
        // more words is PORQUE.
        if (s.matches("mais|continua|porque|por que|e ele|e ela|e isso|como assim")) return Tipo.FOLLOWUP;
        if (s.startsWith("quem ")) return Tipo.QUEM;
        if (s.startsWith("quando ")) return Tipo.QUANDO;
        if (s.startsWith("onde ")) return Tipo.ONDE;
        if (s.startsWith("porque ") || s.startsWith("por que ")) return Tipo.PORQUE;
        if (s.startsWith("como ")) return Tipo.COMO;
        if (s.startsWith("qual ") || s.startsWith("quais ")) return Tipo.QUAL;
        if (s.startsWith("quantos ") || s.startsWith("quantas ")) return Tipo.QUANTOS;
        if (s.startsWith("o que ")) return Tipo.O_QUE;
        if (s.contains("pensando em") || s.startsWith("eu estou ")
                || s.startsWith("eu vou ") || s.startsWith("eu quero ")
                || s.startsWith("meu nome")) return Tipo.PESSOAL;
        return Tipo.CONVERSA;
    }

    private Intencao() {}
}
