/*
 * Holds a fixed, human-readable catalog of the assistant's commands, returned as one multi-line
 * string with one bulleted command per line; it has no state and takes no input.
 */
package com.zentedor.yoio.motor;

/**
 * O catálogo das funções do yoio.
 */
public final class Funcoes {

    /** O que o yoio sabe fazer, um item por linha. */
    public static String listar() {
        // The text is built only from constant literals, so every call returns an equal string;
        // adding a command means adding another bullet line here.
        return "Funções do yoio:\n"
                + "• dados <tema> — IBGE\n"
                + "• pypi <pacote> — Python\n"
                + "• docs <tema> — documentação MDN\n"
                + "• npm <pacote> · github <repo>\n"
                + "• significado de <palavra> · como se fala <palavra>\n"
                + "• !leitura <frase> — entidade, negação, tempo, número e rota\n"
                + "• !radical <palavra> — stemming pt-BR · !tfidf <frase> — frases parecidas\n"
                + "• !bayes <frase> — rota por Naive Bayes · !hmm <frase> — classes por HMM/Viterbi\n"
                + "• !bm25 <frase> — frases guardadas mais relevantes\n"
                + "• !corrige <palavra> — corretor Levenshtein/Jaro-Winkler · !prefixo <inicio> — completar na Trie\n"
                + "• !resumo <texto> — frases centrais e palavras-chave (TextRank)\n"
                + "• corrige: pergunta = resposta certa\n"
                + "• wifi — painel de rede · socorro — emergência 192\n"
                + "• ocorridos — registro do que aconteceu\n"
                + "• !zoar <tema> — paródia rotulada";
    }

    /**
     * The private constructor keeps the class from being instantiated, leaving the static listar
     * as its only entry point.
     */
    private Funcoes() {}
}
