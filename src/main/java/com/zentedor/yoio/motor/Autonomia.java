/*
 * Pure static rules for Yoio's spontaneous behaviour, with no stored state: callers pass flags,
 * timestamps, session numbers and the last autonomous text on every call. interpretarSozinho and
 * ehStatusSozinho recognise exact trimmed command phrases. podeMonologar, podeAgendar and
 * podeEnviar combine those flags with the session cap and the shared ten-minute cooldown. limpar
 * runs generated text through natural, then trims it to MAX_CARACTERES and drops repeats of the
 * previous autonomous message.
 */
package com.zentedor.yoio.motor;

/**
 * Lógica pura da vontade própria do Yoio: agenda de mensagens espontâneas e limpeza de
 * pensamentos internos.
 */
public final class Autonomia {
    public static final int MAX_CARACTERES = 240;
    /**
     * 10 * 60 * 1000 = 600000 ms; both podeAgendar and podeEnviar measure agora - ultimoEnvioEm
     * against it.
     */
    public static final long COOLDOWN_MS = 10 * 60 * 1000L;
    public static final int MONOLOGO_MAX_SESSAO = 200;
    public static final long MONOLOGO_INTERVALO_MS = 12000L;
    public static final int MONOLOGO_PESQUISA_A_CADA = 3;
    public static final long SILENCIO_MS = 40000L;

    private Autonomia() {}

    /**
     * Interpreta o comando de ligar/desligar o monólogo. Retorna null quando a frase não é
     * um comando de monólogo. Frases curtas que alternam usam o estado atual.
     */
    public static Boolean interpretarSozinho(String mensagem, boolean sozinhoAtivo) {
        // Null becomes empty, which matches no phrase and yields null. Matching is exact and
        // case-sensitive after trim, so "Monologo" is not a command.
        String msg = mensagem == null ? "" : mensagem.trim();
        if (msg.equals("!sozinho") || msg.equals("fala sozinho") || msg.equals("monologo")) {
            // Bare phrases flip the given state: with sozinhoAtivo true, "monologo" returns false.
            return !sozinhoAtivo;
        }
        // matches() covers the whole string and needs exactly one space between keyword and verb.
        if (msg.matches("(!sozinho|monologo) (liga|ligar|on|ativa|ativar|comeca|comecar|inicia|iniciar)")
                || msg.equals("liga o monologo") || msg.equals("comeca a falar sozinho")) {
            return true;
        }
        if (msg.matches("(!sozinho|monologo) (desliga|desligar|off|para|parar|encerra|encerrar)")
                || msg.equals("desliga o monologo") || msg.equals("para de falar sozinho")
                || msg.equals("para o monologo")) {
            return false;
        }
        return null;
    }

    public static boolean ehStatusSozinho(String mensagem) {
        String msg = mensagem == null ? "" : mensagem.trim();
        return msg.equals("!sozinho status") || msg.equals("monologo status");
    }

    /** Um turno a cada MONOLOGO_PESQUISA_A_CADA é um ciclo de pesquisa. */
    public static boolean cicloDePesquisa(int turno) {
        // With the divisor 3, turns 1, 4 and 7 are research cycles and turn 0 is not; a negative
        // turn leaves a remainder of 0 or less, so it never is.
        return turno % MONOLOGO_PESQUISA_A_CADA == 1;
    }

    public static boolean podeMonologar(boolean sozinhoAtivo, boolean temRetorno,
                                        boolean horarioComercial, boolean agentOcupado,
                                        int monologosAtuais) {
        // Once monologosAtuais reaches MONOLOGO_MAX_SESSAO (200), further turns are refused.
        return sozinhoAtivo && temRetorno && horarioComercial && !agentOcupado
                && monologosAtuais < MONOLOGO_MAX_SESSAO;
    }

    /** Regras da mensagem autônoma: recurso ligado, cooldown e sem comandos/temas sensíveis. */
    public static boolean podeAgendar(boolean autonomiaAtiva, long agora, long ultimoEnvioEm,
                                      String candidata, boolean agentOcupado) {
        // Example: last send at 1,000,000 and agora 1,500,000 gives 500,000 < 600,000, so the
        // candidate is refused.
        if (!autonomiaAtiva || agentOcupado || agora - ultimoEnvioEm < COOLDOWN_MS) return false;
        String texto = candidata == null ? "" : candidata.trim();
        if (texto.length() < 3 || texto.startsWith("!")) {
            return false;
        }
        // Both checks read the canonical form, so "Ok" and "Emergência" match like "ok" and
        // "emergencia". The first is a whole-text match against short replies.
        String canonico = Normalizador.canonico(texto);
        if (canonico.matches("^(ajuda|apis|tchau|obrigado|obrigada|valeu|sim|nao|ok|beleza|blz|ata|aham)$")) {
            return false;
        }
        // \b needs a word boundary on both sides, so "dormir" does not match "dor" but "estou com
        // dor" does.
        return !canonico.matches(".*\\b(dor|doendo|machuquei|socorro|acidente|senha|emergencia)\\b.*");
    }

    /** Guarda final antes de enviar: condições ativas, mesma sessão e cooldown cumprido. */
    public static boolean podeEnviar(boolean conectado, long agora, long ultimoEnvioEm,
                                     int sessaoOrigem, int sessaoAtual, boolean pronto,
                                     boolean autonomiaAtiva, boolean agentOcupado,
                                     boolean temQuestionario) {
        // A session mismatch drops a message scheduled in an earlier session. The >= here accepts
        // exactly the elapsed times that podeAgendar's < check does not reject.
        return conectado && !agentOcupado && !temQuestionario && pronto && autonomiaAtiva
                && sessaoAtual == sessaoOrigem
                && agora - ultimoEnvioEm >= COOLDOWN_MS;
    }

    /** Recusa trechos com cara de verbete, definição de dicionário ou citação de fonte. */
    public static boolean natural(String valor) {
        if (valor == null) return false;
        String trecho = valor.trim();
        // Separators " | " and " :: " mark table-like entries, which are refused.
        if (trecho.length() < 8 || trecho.contains(" | ") || trecho.contains(" :: ")) {
            return false;
        }
        // The keyword patterns are written unaccented and are matched against the canonico form
        // rather than the raw text.
        String canonico = Normalizador.canonico(trecho);
        if (canonico.matches(".*\\b(flexao de|significa|significado de|quer dizer|sentidos atribuidos|verbete|wikcionario|dicionario privado)\\b.*")) {
            return false;
        }
        // Tested on the raw text so the quote characters survive: a line like "\"casa\": moradia"
        // is refused.
        if (trecho.matches("^[“\"'][^”\"']+[”\"']\\s*:.*")) return false;
        return !canonico.startsWith("fonte ") && !canonico.contains(" fonte wikcionario");
    }

    /** Valida e limita a mensagem gerada pelo modelo. Retorna null quando não deve enviar. */
    public static String limpar(String gerada, String ultimoAutonomo) {
        if (gerada == null) return null;
        // Whitespace runs collapse to single spaces before any length check.
        String texto = gerada.replaceAll("\\s+", " ").trim();
        if (texto.length() < 8 || !natural(texto)) return null;
        if (texto.length() > MAX_CARACTERES) {
            texto = texto.substring(0, MAX_CARACTERES).trim();
            // Example: with 240 kept, a last space at 230 and a last period at 200, the cut is at
            // 230. Had the period been last, the +1 keeps it. If corte is 80 or less, the plain
            // 240-character cut stays.
            int corte = Math.max(texto.lastIndexOf('.'), texto.lastIndexOf(' '));
            if (corte > 80) texto = texto.substring(0, corte + (texto.charAt(corte) == '.' ? 1 : 0)).trim();
        }
        // The comparison uses the truncated text, so a new message equal in canonical form to the
        // previous one is dropped.
        if (ultimoAutonomo != null && Normalizador.canonico(texto).equals(Normalizador.canonico(ultimoAutonomo))) {
            return null;
        }
        return texto;
    }
}
