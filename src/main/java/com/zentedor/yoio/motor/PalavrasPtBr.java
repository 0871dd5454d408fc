/*
 * Loads a prefix-compressed, GZIP-compressed word list into an in-memory Trie and answers lookup,
 * prefix-completion and spelling-correction queries against it. Lookups for completion and
 * correction canonicalize their input with Normalizador. Correction then delegates the distance
 * threshold and the final choice to Corretor.
 */
package com.zentedor.yoio.motor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Dicionario PT-BR para autocorrecao e completion. Carrega um wordlist
 * comprimido em GZIP e constroi a Trie em memoria a partir dele.
 *
 * Formato do wordlist: cada linha comeca com um inteiro que diz quantos
 * caracteres do prefixo da palavra anterior se repetem (compressao de lista
 * ordenada), seguido do sufixo novo. Linhas comecando com '#' sao comentario.
 */
public final class PalavrasPtBr {

    private final Trie trie = new Trie();

    /**
     * Carrega o wordlist comprimido em GZIP. Devolve quantas palavras a Trie
     * tem depois da carga.
     */
    public synchronized int carregar(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
        String linha;
        // Each line is decoded relative to the previously decoded word, so lines must be read in
        // order.
        String ultima = "";
        while ((linha = br.readLine()) != null) {
            if (linha.length() == 0 || linha.charAt(0) == '#') continue;
            // prefixo numerico (repeticao da palavra anterior), depois o sufixo
            int i = 0;
            while (i < linha.length() && Character.isDigit(linha.charAt(i))) i++;
            // Lines without a leading count are skipped and do not change the previous word.
            if (i == 0) continue;
            int comum = Integer.parseInt(linha.substring(0, i));
            // A count longer than the previous word is clamped. After "casa", the line "3ar"
            // decodes to "cas" plus "ar", giving "casar".
            if (comum > ultima.length()) comum = ultima.length();
            ultima = ultima.substring(0, comum) + linha.substring(i);
            trie.inserir(ultima);
        }
        // Closing the reader also closes the GZIP stream and the supplied InputStream.
        br.close();
        return trie.tamanho();
    }

    /**
     * Looks the word up as given, without canonicalizing, unlike prefixo and corrigir.
     */
    public boolean conhece(String palavra) { return palavra != null && trie.contem(palavra); }

    public List<String> prefixo(String p, int max) { return trie.prefixo(Normalizador.canonico(p), max); }

    /** Corrige com busca fuzzy leve. Devolve a canonica se ela ja for conhecida ou nao houver limiar. */
    public String corrigir(String palavra) {
        String can = Normalizador.canonico(palavra);
        // An empty or already known canonical form is returned without searching.
        if (can.length() == 0 || trie.contem(can)) return can;
        int d = Corretor.limiar(can.length());
        // A zero threshold or an empty dictionary returns the canonical form unchanged.
        if (d == 0 || trie.tamanho() == 0) return can;
        return Corretor.escolher(can, trie.candidatas(can, d));
    }

    public int tamanho() { return trie.tamanho(); }
    public int nos() { return trie.nos(); }
}
