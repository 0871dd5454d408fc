/*
 * Keeps sentences, likes and taught answers in memory and writes them as tagged tab-separated
 * text, which the static desserializar turns back into a fresh instance. Sentences are
 * deduplicated through a parallel set of canonical keys that must stay in step with the list.
 * Likes are deduplicated by comparing canonical forms one by one, and a taught answer overwrites
 * any earlier answer with the exact same key.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Memória persistente - guarda frases, gostos e respostas ensinadas.
 * Serializa em formato TSV simples (uma entrada por linha).
 *
 * Formato:
 *   F\t<frase>                 -> frase lembrada
 *   G\t<gosto>                 -> gosto do usuário
 *   E\t<chave>\t<resposta>    -> resposta ensinada
 */
public final class MemoriaPersistente {

    public static final int MAX_FRASES = 2000;
    public static final int MAX_GOSTOS = 500;
    public static final int MAX_CHARS  = 250_000;

    private final List<String> frases = new ArrayList<>();
    /**
     * Holds the canonical form of every sentence in frases; adding, eviction and limpar update
     * both together.
     */
    private final Set<String> frasesChaves = new HashSet<>();
    private final List<String> gostos = new ArrayList<>();
    private final Map<String, String> ensinados = new LinkedHashMap<>();

    public MemoriaPersistente() {}

    public void lembrarFrase(String frase) {
        // Ignores null, anything of two characters or fewer after trimming, and text whose
        // canonical form is empty.
        if (frase == null || frase.trim().length() <= 2) return;
        String limpa = frase.trim();
        String c = Normalizador.canonico(limpa);
        if (c.length() == 0 || frasesChaves.contains(c)) return;
        frases.add(limpa);
        frasesChaves.add(c);
        while (frases.size() > MAX_FRASES) {
            // Evicting the oldest sentence also frees its canonical key, so the same text can be
            // remembered again.
            String velha = frases.remove(0);
            frasesChaves.remove(Normalizador.canonico(velha));
        }
    }

    public void lembrarGosto(String gosto) {
        if (gosto == null || gosto.trim().length() == 0) return;
        String limpo = gosto.trim();
        String c = Normalizador.canonico(limpo);
        for (String g : gostos) {
            if (Normalizador.canonico(g).equals(c)) return;
        }
        gostos.add(limpo);
        while (gostos.size() > MAX_GOSTOS) gostos.remove(0);
    }

    public void ensinar(String chave, String resposta) {
        // Stored exactly as given, with no trimming, normalization or cap.
        ensinados.put(chave, resposta);
    }

    public void limpar() {
        frases.clear();
        frasesChaves.clear();
        gostos.clear();
        ensinados.clear();
    }

    public List<String> frases() { return frases; }
    public List<String> gostos() { return gostos; }
    public Map<String, String> ensinados() { return ensinados; }

    public String serializar() {
        // Mantém só as frases mais recentes que couberem em MAX_CHARS
        List<String> partes = new ArrayList<>();
        int acumulado = 0;
        // Walks back from the newest sentence and stops at the first line that would pass
        // MAX_CHARS; reversing then restores oldest-first order. Likes and taught answers are
        // always written in full.
        for (int i = frases.size() - 1; i >= 0; i--) {
            String l = "F\t" + limpar(frases.get(i)) + "\n";
            if (acumulado + l.length() > MAX_CHARS) break;
            partes.add(l);
            acumulado += l.length();
        }
        Collections.reverse(partes);

        StringBuilder sb = new StringBuilder();
        for (String p : partes) sb.append(p);
        for (String g : gostos) sb.append("G\t").append(limpar(g)).append('\n');
        for (Map.Entry<String, String> e : ensinados.entrySet()) {
            sb.append("E\t").append(limpar(e.getKey())).append("\t")
              .append(limpar(e.getValue())).append('\n');
        }
        return sb.toString();
    }

    public static MemoriaPersistente desserializar(String raw) {
        MemoriaPersistente m = new MemoriaPersistente();
        if (raw == null) return m;
        for (String linha : raw.split("\n")) {
            // A limit of 3 keeps a taught answer together as the third field. F and G lines use
            // only the second field. Sentences and likes go through the normal methods, so
            // deduplication and caps apply again.
            String[] p = linha.split("\t", 3);
            if (p.length >= 2 && p[0].equals("F")) m.lembrarFrase(p[1]);
            else if (p.length >= 2 && p[0].equals("G")) m.lembrarGosto(p[1]);
            else if (p.length >= 3 && p[0].equals("E")) m.ensinar(p[1], p[2]);
        }
        return m;
    }

    private static String limpar(String s) {
        return s.replace("\t", " ").replace("\n", " ");
    }
}
