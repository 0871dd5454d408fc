/*
 * Answers questions from taught pattern rules in two stages. normalizar first rewrites the
 * canonical question through reduction patterns, and then responder picks the matching rule with
 * the most fixed words and fills in its template. Patterns are space-separated words in which "*"
 * is a wildcard, and capturar does the matching for both stages. Both lists keep insertion order,
 * which decides ties and which reduction is tried first.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.List;

public final class Padrao {

    private static final class Regra {
        final String[] partes; // com "*" marcando o coringa
        final String modelo;   // use {1} pra encaixar o que o coringa pegou
        final int wildcards;

        Regra(String padrao, String modelo) {
            this.partes = partesDe(padrao);
            this.modelo = modelo;
            int wc = 0;
            for (String p : partes) {
                if (p.equals("*")) wc++;
            }
            this.wildcards = wc;
        }
    }

    private final List<Regra> regras = new ArrayList<>();
    private final List<String[]> reducoes = new ArrayList<>(); // padrao -> substituto (com {1})

    public void ensinar(String padrao, String modelo) {
        regras.add(new Regra(padrao, modelo));
    }

    public void reduzir(String padrao, String substituto) {
        reducoes.add(new String[]{padrao, substituto});
    }

    // Normaliza reduzindo formulas conhecidas ("qual a capital de X" -> "capital X")
    // em loop: uma regra pode alimentar outra.
    public String normalizar(String pergunta) {
        String atual = Normalizador.canonico(pergunta);
        // Runs at most five passes, so reductions that feed each other cannot loop forever. Each
        // pass applies only the first reduction, in insertion order, that captures, then restarts
        // the list; the loop stops early once a pass leaves the text unchanged. A reduction
        // without "*" never applies, because capturar returns null for it.
        for (int passo = 0; passo < 5; passo++) {
            String antes = atual;
            for (String[] r : reducoes) {
                String grupo = capturar(r[0], atual);
                if (grupo != null) {
                    atual = r[1].replace("{1}", grupo);
                    break;
                }
            }
            if (atual.equals(antes)) break;
        }
        return atual;
    }

    public String responder(String pergunta) {
        String normalizada = normalizar(pergunta);
        Regra melhor = null;
        String melhorCaptura = null;
        for (Regra regra : regras) {
            // The pattern is rebuilt from its tokens and re-parsed by capturar. A rule without "*"
            // never captures here and can only match through casaSemCaptura.
            String captura = capturar(String.join(" ", regra.partes), normalizada);
            boolean bateu = captura != null || casaSemCaptura(regra, normalizada);
            if (!bateu) continue;
            // regra mais específica vence: mais palavras fixas; no empate fica a primeira
            if (melhor == null
                    || regra.partes.length - regra.wildcards
                       > melhor.partes.length - melhor.wildcards) {
                melhor = regra;
                melhorCaptura = captura;
            }
        }
        if (melhor == null) return null;
        String grupo = melhorCaptura != null ? melhorCaptura : "";
        return melhor.modelo.replace("{1}", grupo);
    }

    // Quebra o padrão em tokens, normalizando só as palavras (preserva o *).
    static String[] partesDe(String padrao) {
        String[] bruto = padrao.replace("*", " * ").trim().split("\\s+");
        for (int i = 0; i < bruto.length; i++) {
            if (!bruto[i].equals("*")) bruto[i] = Normalizador.canonico(bruto[i]);
        }
        return bruto;
    }

    // Sem coringa: casa por igualdade total ({1} vira vazio).
    private boolean casaSemCaptura(Regra regra, String normalizada) {
        return regra.wildcards == 0
                && String.join(" ", regra.partes).equals(normalizada);
    }

    // Retorna o grupo capturado pelo coringa, ou null se não casa.
    // Coringa casa UMA OU MAIS palavras e pega o máximo possível (greedy).
    static String capturar(String padrao, String normalizada) {
        String[] partes = partesDe(padrao);
        String[] palavras = Normalizador.canonico(normalizada).split(" ");
        int coringa = -1;
        for (int i = 0; i < partes.length; i++) {
            if (partes[i].equals("*")) coringa = i;
        }
        if (coringa < 0) return null;
        int antes = coringa;
        int depois = partes.length - coringa - 1;
        // Requires one word per fixed token, which keeps the prefix and suffix indices below in
        // range; the wildcard's own minimum of one word is checked after the loop.
        if (palavras.length < partes.length - 1) return null;
        for (int i = 0; i < antes; i++) {
            if (!partes[i].equals(palavras[i])) return null;
        }
        for (int i = 0; i < depois; i++) {
            if (!partes[coringa + 1 + i].equals(palavras[palavras.length - depois + i])) return null;
        }
        // máximo possível, mínimo 1 palavra
        StringBuilder cap = new StringBuilder();
        // Example: pattern "capital *" against "capital do brasil" gives antes=1 and depois=0, so
        // words 1 to 2 are joined into "do brasil"; everything between the fixed prefix and suffix
        // is taken.
        for (int i = antes; i < palavras.length - depois; i++) {
            if (cap.length() > 0) cap.append(' ');
            cap.append(palavras[i]);
        }
        // When the prefix and suffix use up every word, as with "capital *" against "capital", the
        // capture is empty and the pattern does not match.
        if (cap.length() == 0) return null;
        return cap.toString();
    }
}
