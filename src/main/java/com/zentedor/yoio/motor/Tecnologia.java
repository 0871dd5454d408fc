/*
 * Returns one fixed Portuguese description of the app's technology; it takes no input and holds no
 * state, so the text changes only by editing this string.
 */
package com.zentedor.yoio.motor;

/** Resposta fixa sobre COMO o yoio funciona. */
public final class Tecnologia {
    private Tecnologia() {}

    public static String descrever() {
        // The pieces are joined with + into a single literal, so the result has no line breaks.
        return "Tecnologia do yoio: Android nativo em Java, motor YIO-2 de regras (sem IA): leitura "
                + "de frase (letra alongada, flexão, entidade, negação, tempo e número), "
                + "classificador pesquisar/conversar/palavra, tabu de blocos tipo Scratch etiquetados "
                + "por HMM+Viterbi, Naive Bayes desempatando a rota pesquisar/conversar, BM25 e "
                + "TF-IDF com radical (stemming) e bigrama, Markov n-gram interpolado (4/3/2/1) e "
                + "Markovify locais, dicionário de 261.956 palavras numa Trie (prefixo compartilhado) "
                + "com corretor de digitação (Levenshtein podado na árvore + Jaro-Winkler) antes do "
                + "Wikcionário, resumo TextRank+MMR com radical e palavras-chave, memória local, "
                + "pesquisa lida por dentro com fonte, APIs sem chave, offline com cache e login por "
                + "username com link mágico opcional.";
    }
}
