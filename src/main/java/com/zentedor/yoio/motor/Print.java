/*
 * Supplies the fixed reply telling the user how to send a chat screenshot.
 */
package com.zentedor.yoio.motor;

// Instrução pra ler print de conversa.
public final class Print {

    private Print() {}

    public static String instrucao() {
        return "Manda o print pelo + que eu leio o texto e respondo em cima dele.";
    }
}
