/*
 * Counts corrections in memory and turns the count into a label: 0 to 10 is the beginner label, 11
 * to 50 the learning label, and above 50 the fast-learning label.
 */
package com.zentedor.yoio.motor;

/** Marca que o yoio aprendeu algo por correção recebida (sem IA externa). */
public final class Aprendizagem {
    private int correcoes = 0;

    public void corrigiu() { correcoes++; }
    public int correcoes() { return correcoes; }
    public String nivel() { return correcoes > 50 ? "aprendendo rápido" : (correcoes > 10 ? "aprendendo" : "começando a aprender"); }
}
