/*
 * Describes how a reply is produced as four fixed steps. Only the first step varies, because it
 * reports the intent that Intencao.classificar assigns to the input.
 */
package com.zentedor.yoio.motor;

/**
 * Seu jeito de pensar: descricao do fluxo do Yoio.
 * Nao receita de resposta - so como ele decide.
 */
public final class Inteligencia {

    public static String[] pensar(String s) {
        Intencao.Tipo t = Intencao.classificar(s);
        return new String[]{
            "1. entendi a intenção: " + t,
            "2. procurei na memória e no dicionário",
            "3. se faltou fato, mandei pro subprocesso de pesquisa",
            "4. montei a resposta do meu jeito, sem frase pronta"
        };
    }

    public static String explicarPensamento(String s) {
        StringBuilder sb = new StringBuilder("Como eu pensei:");
        // Puts each step on its own line after the heading.
        for (String linha : pensar(s)) sb.append("\n").append(linha);
        return sb.toString();
    }

    private Inteligencia() {}
}
