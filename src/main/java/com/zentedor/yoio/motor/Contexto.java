/*
 * Remembers the last meaningful user sentence and the last reply, so that a bare follow-up such as
 * "mais" can be expanded into a query about the earlier topic.
 */
package com.zentedor.yoio.motor;

/**
 * Memoria curta da conversa para follow-ups como "mais", "por que?", "continua isso".
 */
public final class Contexto {
    private String ultimoAssunto = "";
    private String ultimaResposta = "";

    public void lembrar(String fraseUsuario, String resposta) {
        // Inputs of 2 or fewer trimmed characters, like "ok", keep the previous topic.
        if (fraseUsuario != null && fraseUsuario.trim().length() > 2) ultimoAssunto = fraseUsuario.trim();
        if (resposta != null) ultimaResposta = resposta;
    }

    public String consultaFollowUp(String mensagem) {
        String n = Normalizador.canonico(mensagem);
        // The whole message must match. After "quem foi Pele", "continua" returns "quem foi Pele
        // continua"; otherwise the result is null.
        if (n.matches("mais|continua|continua isso|porque|por que|explica melhor|e ele|e ela|e isso")) {
            if (ultimoAssunto.length() > 2) return ultimoAssunto + " " + n;
        }
        return null;
    }

    public void limpar() { ultimoAssunto = ""; ultimaResposta = ""; }
    public String ultimoAssunto() { return ultimoAssunto; }
    public String ultimaResposta() { return ultimaResposta; }
}
