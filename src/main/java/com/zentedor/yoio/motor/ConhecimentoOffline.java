/*
 * Built-in offline fact table: a static map from canonical keys to fixed answers. It is filled
 * once when the class loads and only read after that. buscar canonicalises the question and
 * returns the answer for the first key, in insertion order, that appears in it as whole words.
 * Otherwise it returns null.
 */
package com.zentedor.yoio.motor;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pacote de conhecimento embutido: o yoio "vem com fatos" de fábrica,
 * respondendo offline sem precisar que alguém ensine esses temas. */
public final class ConhecimentoOffline {

    private ConhecimentoOffline() {}

    // chave (canônica) -> resposta curadora
    private static final Map<String, String> PACOTE = new LinkedHashMap<>();
    static {
        PACOTE.put("sophie", "SOPHIE foi produtora, cantora e DJ escocesa, pioneira do hyperpop "
                + "e do PC Music. Morreu em 2021, aos 34 anos.");
        PACOTE.put("olivia rodrigo", "Olivia Rodrigo é cantora e compositora americana. "
                + "SOUR (2021) tem drivers license, deja vu e good 4 u.");
        PACOTE.put("fka twigs", "FKA twigs é cantora britânica. MAGDALENE (2019) é o "
                + "álbum mais aclamado dela.");
        PACOTE.put("brasil", "Brasil é o maior país da América do Sul. "
                + "Capital: Brasília. Idioma: português.");
        PACOTE.put("lula", "Luiz Inácio Lula da Silva é presidente do Brasil.");
        PACOTE.put("hyperpop", "Hyperpop é pop exagerado e digital: voz distorcida, "
                + "batida metálica e refrão gigante.");
        PACOTE.put("yoio", "yoio é um bot semi-inteligente de regras, sem IA. "
                + "Modelo Yoio 3.0 Hummingbird, motor YIO-2.");
        PACOTE.put("67", "67.");
    }

    /** Resposta curadora pra pergunta, ou null se o pacote não cobre.
     * Checa se a chave aparece na pergunta canônica; vale a primeira chave na ordem do pacote. */
    public static String buscar(String pergunta) {
        // A null question returns null before canonico is reached.
        if (pergunta == null) return null;
        String k = Normalizador.canonico(pergunta);
        for (Map.Entry<String, String> e : PACOTE.entrySet()) {
            // The key must stand as whole words, so "celular" does not fire "lula" and "1967"
            // does not fire "67".
            if ((" " + k + " ").contains(" " + e.getKey() + " ")) return e.getValue();
        }
        return null;
    }

    public static int tamanho() {
        return PACOTE.size();
    }
}
