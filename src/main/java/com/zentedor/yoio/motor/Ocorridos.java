/*
 * Keeps an in-memory, append-only list of timestamped notes and renders it as a bulleted report.
 */
package com.zentedor.yoio.motor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// relatório do que aconteceu: registra incidentes/avisos com data e hora
public final class Ocorridos {

    private final List<String> lista = new ArrayList<>();

    public void registrar(String descricao) {
        if (descricao == null || descricao.trim().length() == 0) return;
        // Timestamps show day/month and hours:minutes with no year, so entries from different
        // years cannot be told apart.
        String quando = new SimpleDateFormat("dd/MM HH:mm").format(new Date());
        lista.add(quando + " — " + descricao.trim());
    }

    public String relatorio() {
        if (lista.isEmpty()) return "nenhum ocorrido registrado";
        StringBuilder sb = new StringBuilder("Ocorridos:");
        for (String o : lista) sb.append("\n• ").append(o);
        return sb.toString();
    }

    /**
     * Counts every registered entry, while blank descriptions are never stored.
     */
    public int total() {
        return lista.size();
    }
}
