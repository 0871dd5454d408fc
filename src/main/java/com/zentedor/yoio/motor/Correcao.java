/*
 * Learns phrase replacements from commands of the form "corrige: errado = certo". Each one is
 * stored under the canonical form of the wrong phrase and looked up the same way. Teaching the
 * same phrase again overwrites the earlier replacement.
 */
package com.zentedor.yoio.motor;

import java.util.LinkedHashMap;
import java.util.Map;

/** Guarda pares aprendidos com "corrige: errado = certo". */
public final class Correcao {
    private final Map<String, String> mapa = new LinkedHashMap<>();

    /** Ensina uma correção no formato "corrige: errado = certo". */
    public boolean ensinar(String texto) {
        if (texto == null) return false;
        String s = texto.trim();
        String k = Normalizador.canonico(s);
        if (!k.startsWith("corrige")) return false;
        int eq = s.indexOf('=');
        if (eq < 0) return false;
        // With a colon right after the command word, the wrong phrase starts after it. Without
        // one it starts at index 7, just past the seven letters of the command word in the
        // trimmed text; colons in either phrase ("10:30") stay part of it.
        int inicio = s.substring(7).trim().startsWith(":") ? s.indexOf(':') + 1 : 7;
        String errado = s.substring(inicio, eq).trim();
        String certo = s.substring(eq + 1).trim();
        if (errado.length() == 0 || certo.length() == 0) return false;
        // The key is canonical but the replacement is stored exactly as typed. Lookups therefore
        // ignore how the wrong phrase was written, while the answer keeps the user's spelling.
        mapa.put(Normalizador.canonico(errado), certo);
        return true;
    }

    /** Busca uma correção pra palavra/frase dada; null se não houver. */
    public String corrigir(String s) {
        return mapa.get(Normalizador.canonico(s));
    }

    public int total() { return mapa.size(); }
}
