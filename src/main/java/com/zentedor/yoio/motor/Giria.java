/*
 * Holds a fixed dictionary from slang expression to short meaning, built once in the static
 * initializer and only read afterwards. A lookup passes the whole input through
 * Normalizador.canonico and needs an exact key match, so a sentence that merely contains an
 * expression does not match. All access is static, and the dictionary is state shared by every
 * caller.
 */
package com.zentedor.yoio.motor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dicionario de girias. O Yoio conhece expressoes brasileiras da internet
 * e do "rolê" e consegue explicar quando as encontra.
 */
public final class Giria {
    /**
     * Filled only by the static block and never changed afterwards. If a key appeared twice in the
     * table, the later meaning would win, because put overwrites.
     */
    private static final Map<String, String> SIGNIFICADOS = new LinkedHashMap<String, String>();
    static {
        // Each row is a pair: the expression, then its meaning. Spelling variants, with and
        // without accents, are separate rows that give the same meaning.
        String[][] p = {
            {"mandrake", "moleque estiloso da quebrada"},
            {"cria", "quem é da quebrada, cria do lugar"},
            {"quebrada", "bairro, comunidade"},
            {"favela", "comunidade"},
            {"baile", "festa funk"},
            {"fluxo", "baile de rua"},
            {"rolê", "saída com os amigos"},
            {"role", "saída com os amigos"},
            {"parça", "parceiro, amigo"},
            {"parca", "parceiro, amigo"},
            {"mano", "amigo, cara"},
            {"veio", "cara, amigo (gíria)"},
            {"vei", "cara, amigo (gíria)"},
            {"amg", "amigo/amiga"},
            {"slk", "se liga, presta atenção"},
            {"pprt", "papo reto, verdade"},
            {"sla", "sei lá"},
            {"mds", "meu Deus"},
            {"vey", "cara (espanto)"},
            {"gag", "chocado, sem palavras"},
            {"flopou", "fracassou"},
            {"hitou", "fez sucesso"},
            {"viralizou", "se espalhou muito"},
            {"deu ruim", "algo deu errado"},
            {"deu bom", "algo deu certo"},
            {"ta osso", "está difícil"},
            {"ta suave", "está tranquilo"},
            {"foi de base", "se deu mal"},
            {"cabuloso", "impressionante"},
            {"brabo", "muito bom, forte"},
            {"zika", "muito bom (gíria)"},
            {"top", "muito bom"},
            {"da hora", "legal"},
            {"dahora", "legal"},
            {"maneiro", "legal"},
            {"sinistro", "impressionante"},
            {"bagulho", "coisa, negócio"},
            {"treta", "confusão, briga"},
            {"corre", "trabalho, esforço"},
            {"grana", "dinheiro"},
            {"mango", "dinheiro"},
            {"pila", "dinheiro"},
            {"conto", "mil reais (gíria antiga)"},
            {"mina", "garota"},
            {"mina de fé", "garota confiável"},
            {"boy", "garoto"},
            {"novinha", "garota jovem"},
            {"lance", "ficar com alguém"},
            {"ficante", "quem fica sem namorar"},
            {"crush", "paixãozinha"},
            {"ship", "torcer por casal"},
            {"lore", "história do universo"},
            {"canon", "oficial na história"},
            {"fandom", "comunidade de fãs"},
            {"stan", "fã obcecado"},
            {"bias", "favorito do grupo"},
            {"comeback", "retorno com lançamento"},
            {"debut", "estreia"},
            {"aesthetic", "estética"},
            {"vibe", "clima"},
            {"mood", "estado de espírito"},
            {"cringe", "vergonha alheia"},
            {"fomo", "medo de perder algo"},
            {"ghosting", "sumir da conversa"},
            {"hype", "empolgação"},
            {"spoiler", "revelação antecipada"},
            {"meme", "imagem engraçada que se espalha"},
            {"trend", "tendência"},
            {"edit", "montagem de vídeo/foto"},
            {"fancam", "vídeo focado em alguém"},
            {"67", "número meme nosso"},
            {"euem", "resposta seca de estranhamento"},
            {"tô cagando", "não tô nem aí"},
            {"to cagando", "não tô nem aí"},
            {"me machuquei", "se feriu, precisa de cuidado"},
            {"socorro", "pedido de ajuda urgente"}
        };
        // Uses the canonical form of x[0] as the key, as significado looks it up, and x[1] as the
        // value, so every row must have at least two elements or class initialization fails.
        for (String[] x : p) SIGNIFICADOS.put(Normalizador.canonico(x[0]), x[1]);
    }

    /**
     * No instances are possible.
     */
    private Giria() {}

    /** Significado da giria, ou null se nao conhece. */
    public static String significado(String pergunta) {
        // The canonical form of the whole question must equal a key. For example, "deu ruim"
        // matches only when the entire input canonicalizes to exactly that phrase. Any miss comes
        // back as null from Map.get.
        return SIGNIFICADOS.get(Normalizador.canonico(pergunta));
    }

    /**
     * Counts distinct canonical keys, so variants such as "role" and "rolê" are counted once.
     */
    public static int total() { return SIGNIFICADOS.size(); }
}
