/*
 * Fills a Dicionario with a fixed starter vocabulary of internet slang, music, emotion, technology
 * and conversation terms. Each row gives a word, its meaning and its category.
 */
package com.zentedor.yoio.motor;

/**
 * Vocabulário inicial do yoio: palavra, significado e categoria.
 */
public final class DicionarioDados {

    private DicionarioDados() {}

    /**
     * Rows are taught in table order with an empty example, so Dicionario.explicar prints no
     * example line for them. Calling this on a dictionary that already holds one of these words
     * replaces that entry with the table's version.
     */
    public static void carregar(Dicionario d) {
        // Each row must hold at least three strings, because the loop below reads indexes 0 to 2
        // and a shorter row would throw ArrayIndexOutOfBoundsException. Multi-word words such as
        // "title track" or "hero image" are stored under their canonical key like any other word.
        String[][] dados = {
            { "lore", "história e contexto de um universo", "internet" },
            { "ghosting", "sumir sem responder", "internet" },
            { "fomo", "medo de ficar de fora", "internet" },
            { "cringe", "vergonha alheia", "internet" },
            { "aesthetic", "estética visual", "internet" },
            { "glitch", "falha visual digital", "internet" },
            { "spoiler", "revelação que estraga a surpresa", "internet" },
            { "vibe", "clima, sensação", "internet" },
            { "mood", "humor do momento", "internet" },
            { "trend", "tendência", "internet" },
            { "comeback", "retorno de artista", "musica" },
            { "debut", "estreia", "musica" },
            { "b-side", "faixa secundária", "musica" },
            { "title track", "faixa principal", "musica" },
            { "bridge", "ponte da música", "musica" },
            { "hook", "parte que gruda", "musica" },
            { "gag", "chocado, sem palavras", "girias" },
            { "divo", "pessoa estilosa e confiante", "girias" },
            { "euem", "resposta seca de estranhamento", "girias" },
            { "nostálgico", "com saudade do passado", "emocoes" },
            { "melancólico", "triste e reflexivo", "emocoes" },
            { "eufórico", "muito animado", "emocoes" },
            { "username", "nome de usuário", "tecnologia" },
            { "hero image", "imagem principal grande", "tecnologia" },
            { "link mágico", "login por link no e-mail", "tecnologia" },
            { "gradiente", "transição de cor", "tecnologia" },
            { "bug", "erro no programa", "tecnologia" },
            { "lag", "atraso, travamento", "tecnologia" },
            { "crash", "fechamento por erro", "tecnologia" },
            { "update", "atualização", "tecnologia" },
            { "ia", "inteligencia artificial que aprende padrao de palavra", "tecnologia" },
            { "bot", "programa de regra memoria e conversa", "tecnologia" },
            { "regra", "caminho guardado que monta resposta com palavra", "tecnologia" },
            { "memoria", "palavra guardada da conversa e da pesquisa", "tecnologia" },
            { "markov", "costura de palavra seguinte pelo que ja apareceu", "tecnologia" },
            { "opiniao", "jeito de olhar um assunto com memoria", "conversa" },
            { "bom", "que combina ajuda e guarda sentido", "conversa" },
            { "ruim", "que quebra sentido e confunde conversa", "conversa" },
            { "conversa", "palavra trocada que guarda memoria e assunto", "conversa" },
        };
        for (String[] e : dados) {
            // The example argument is always empty here. A later ensinar call for the same word
            // can supply one, and it replaces the whole entry.
            d.ensinar(e[0], e[1], e[2], "");
        }
    }
}
