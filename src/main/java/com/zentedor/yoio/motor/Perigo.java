/*
 * Classifies a question's danger level by whole-word keyword matching and maps each level to a
 * fixed message. guiar calls nivel, so the message always agrees with the level.
 */
package com.zentedor.yoio.motor;

// Botão de Perigo: resposta DETERMINÍSTICA e estática pra risco de vida, sem
// depender de modelo/rede. Um assistente errar numa situação dessas pode causar
// dano real, então o conteúdo é fixo e revisável aqui.
//   URGENTE  = risco imediato, manda ligar 192 (SAMU) / 193 (bombeiros) / 190 (polícia).
//   ATENCAO  = desconforto de segurança, orienta cuidados / buscar adulto.
//   NENHUM   = sem sinal de perigo (não intervém).
public final class Perigo {

    public enum Nivel { NENHUM, ATENCAO, URGENTE }

    private Perigo() {}

    public static Nivel nivel(String pergunta) {
        String p = Normalizador.canonico(pergunta);
        // Sinal de risco imediato = sempre URGENTE: em emergência exagero é
        // melhor que omissão.
        if (p.matches(".*\\b(socorro|acidente|incendio|fogo|afogando|desmaiou|sangrando|arma|assalto)\\b.*")) {
            return Nivel.URGENTE;
        }
        // "estranho me seguindo" matches only as that exact word sequence, not as separate words.
        if (p.matches(".*\\b(perigo|perigoso|medo|sozinho|escuro|estranho me seguindo)\\b.*")) {
            return Nivel.ATENCAO;
        }
        return Nivel.NENHUM;
    }

    // Mensagem estática pro nível. null = não intervir.
    public static String guiar(String pergunta) {
        Nivel nivel = nivel(pergunta);
        if (nivel == Nivel.URGENTE) {
            return "Isso é urgente. Sai do perigo se der, liga 192 (SAMU), 193 (bombeiros) "
                    + "ou 190 (polícia). Ligação de emergência funciona sem wifi e sem crédito.";
        }
        if (nivel == Nivel.ATENCAO) {
            return "Fica perto de gente e de lugar iluminado. Avisa um adulto de confiança "
                    + "onde tu tá. Se piorar, liga 190.";
        }
        return null;
    }
}
