/*
 * Counts how a user writes: how many messages are short, how many carry listed slang, and how many
 * hold high code-point characters. The ratios become three yes/no traits and a short summary.
 */
package com.zentedor.yoio.motor;

/**
 * Estilo da conversa: conta como o outro fala (curto/longo, usa gíria,
 * usa emoji).
 */
public final class Estilo {

    private int mensagens = 0;
    private int curtas = 0;
    private int comGiria = 0;
    private int comEmoji = 0;

    public void observar(String msg) {
        if (msg == null || msg.trim().length() == 0) return;
        mensagens++;
        // Four or fewer whitespace-separated words count as a short message.
        if (msg.trim().split("\\s+").length <= 4) curtas++;
        String c = Normalizador.canonico(msg);
        if (c.matches(".*\\b(vei|mds|affs|gag|divo|amg|pprt|sla)\\b.*")) comGiria++;
        for (int i = 0; i < msg.length(); i++) {
            // Any char above 0x2500 marks the message once as having emoji. UTF-16 surrogate
            // halves of emoji fall in this range too.
            if (msg.charAt(i) > 0x2500) { comEmoji++; break; }
        }
    }

    /**
     * Speaking short needs more than half the messages. Slang and emoji need more than a third: 3
     * slang messages out of 9 fails (9 > 9 is false), while 4 passes.
     */
    public boolean falaCurto() { return mensagens > 0 && curtas * 2 > mensagens; }
    public boolean usaGiria() { return mensagens > 0 && comGiria * 3 > mensagens; }
    public boolean usaEmoji() { return mensagens > 0 && comEmoji * 3 > mensagens; }

    /** resumo curto do estilo desse usuário */
    public String resumo() {
        if (mensagens == 0) return "ainda aprendendo teu jeito";
        StringBuilder sb = new StringBuilder();
        sb.append(falaCurto() ? "fala curto" : "fala mais longo");
        if (usaGiria()) sb.append(", usa gíria");
        if (usaEmoji()) sb.append(", usa emoji");
        return sb.toString();
    }
}
