/*
 * Looks a term up in ConhecimentoOffline and returns that entry. When the lookup gives null, it
 * returns a fixed offer to search for the term instead.
 */
package com.zentedor.yoio.motor;

/**
 * Descreve o que é uma palavra/coisa a partir do conhecimento offline;
 * sem verbete, oferece pesquisar.
 */
public final class Descricoes {

    /** descreve o que e a palavra/coisa, offline */
    public static String descrever(String termo) {
        String r = ConhecimentoOffline.buscar(termo);
        if (r != null) return r;
        return termo + ": posso pesquisar e te descrever com o que eu achar.";
    }

    private Descricoes() {}
}
