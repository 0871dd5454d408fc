/*
 * Returns a short device tip for the first keyword found in the canonical text, or null when none
 * match.
 */
package com.zentedor.yoio.motor;

/** Solucoes de dispositivo/tecnologia (rede, bateria, senha, travamento). */
public final class SolucoesDispositivo {
    private SolucoesDispositivo() {}

    public static String resolver(String texto) {
        String t = Normalizador.canonico(texto);
        // Order decides overlaps: a message mentioning both missing wifi and the battery gets only
        // the network tip.
        if (t.contains("sem wifi") || t.contains("sem internet")) return "Sem wifi: usa o pacote offline, fila de pesquisa e o painel wifi.";
        if (t.contains("travou")) return "Travou: fecha e abre, limpa cache, confere memória.";
        if (t.contains("bateria")) return "Bateria: brilho baixo, fecha apps, modo economia.";
        if (t.contains("senha")) return "Senha: usa o link mágico pelo e-mail.";
        return null;
    }
}
