/*
 * Maps a few whole canonical messages to fixed replies; any other message returns null.
 */
package com.zentedor.yoio.motor;

// Reação curta pra mensagens que não são pergunta ("67", "ok", "eita"):
// responde na hora, sem passar pelo resto do pipeline.
public final class ReacaoCurta {

    private ReacaoCurta() {}

    public static String responder(final String pergunta) {
        final String n = Normalizador.canonico(pergunta);
        if (n.equals("67")) return "67.";
        if (n.equals("que") || n.equals("q")) return "que foi?";
        // matches needs the whole text to equal one alternative, so a message like "ok sim" gets
        // no reply here.
        if (n.matches("ata|aham|ok|blz|sim")) return "aham.";
        if (n.matches("nao|nn")) return "tá.";
        if (n.matches("eita|uai|oxe|socorro|meu deus")) return "mds.";
        return null;
    }
}
