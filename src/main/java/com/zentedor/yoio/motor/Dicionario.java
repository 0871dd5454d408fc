/*
 * Keeps entries keyed by the canonical form of the word, and lookups apply the same
 * canonicalization, so any input that canonicalizes to the same key finds the entry. explicar
 * formats an entry as word and meaning, with an optional category and an optional example line.
 */
package com.zentedor.yoio.motor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Dicionário: mapa palavra → verbete (significado, categoria, exemplo).
 */
public final class Dicionario {

    /**
     * Immutable entry. palavra keeps the spelling as it was taught, while the map key is the
     * canonical form.
     */
    public static final class Verbete {
        public final String palavra;
        public final String significado;
        public final String categoria;
        public final String exemplo;
        Verbete(String p, String s, String c, String e) {
            palavra = p; significado = s; categoria = c; exemplo = e;
        }
    }

    /**
     * LinkedHashMap keeps teaching order. Re-teaching a word replaces its entry without moving its
     * position.
     */
    private final Map<String, Verbete> mapa = new LinkedHashMap<String, Verbete>();

    public void ensinar(String palavra, String significado, String categoria, String exemplo) {
        mapa.put(Normalizador.canonico(palavra),
                new Verbete(palavra, significado, categoria, exemplo));
    }

    public Verbete buscar(String palavra) {
        return mapa.get(Normalizador.canonico(palavra));
    }

    public int tamanho() { return mapa.size(); }

    /**
     * Returns the map's live key view, which holds canonical keys rather than the original
     * spellings.
     */
    public Set<String> palavras() { return mapa.keySet(); }

    /** explicação formatada da palavra, ou null se não está no dicionário */
    public String explicar(String palavra) {
        Verbete v = buscar(palavra);
        if (v == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(v.palavra).append(": ").append(v.significado);
        // A null or empty category adds nothing, and the same holds for the example, so "bug" with
        // only a category prints "bug: erro no programa (tecnologia)".
        if (v.categoria != null && v.categoria.length() > 0) {
            sb.append(" (").append(v.categoria).append(")");
        }
        if (v.exemplo != null && v.exemplo.length() > 0) {
            sb.append("\nExemplo: ").append(v.exemplo);
        }
        return sb.toString();
    }
}
