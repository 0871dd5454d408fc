/*
 * Maps a family name to one fixed search endpoint and can fetch it. rota normalizes the query and
 * picks the endpoint by exact string match. buscar only reaches Http.get when rota returned a URL,
 * so an unknown family never sends a request.
 */
package com.zentedor.yoio.pesquisa;

/**
 * Registro simples para domínios com fontes prontas.
 *
 * <p>{@link #rota(String, String)} apenas monta a URL. {@link #buscar(String, String)} executa a
 * requisição via {@link Http} e devolve o corpo da resposta (JSON bruto), ou {@code null} quando a
 * família não tem rota conhecida.
 */
public final class Pesquisas {

    /** Devolve a URL de consulta para a família dada, ou {@code null} se não houver rota. */
    public static String rota(String familia, String consulta) {
        // A null consulta becomes empty text, so a known family still yields a URL. Trimming also
        // keeps the pypi split from starting with an empty token.
        String q = consulta == null ? "" : consulta.trim();
        if ("dados".equals(familia)) {
            return "https://servicodados.ibge.gov.br/api/v3/agregados?busca=" + Http.enc(q);
        }
        // For "  flask web", trimming and splitting give [flask, web], and only flask goes into
        // the path.
        if ("pypi".equals(familia)) {
            // apenas a primeira palavra é o nome do pacote
            return "https://pypi.org/pypi/" + Http.enc(q.split("\\s+")[0]) + "/json";
        }
        if ("docs".equals(familia)) {
            return "https://developer.mozilla.org/api/v1/search?q=" + Http.enc(q) + "&locale=pt-BR";
        }
        if ("npm".equals(familia)) {
            return "https://registry.npmjs.org/-/v1/search?text=" + Http.enc(q) + "&size=3";
        }
        if ("github".equals(familia)) {
            return "https://api.github.com/search/repositories?q=" + Http.enc(q) + "&per_page=3";
        }
        // An unknown or null familia ends here, since each literal calls equals and null never
        // matches.
        return null;
    }

    /** Consulta a família diretamente e devolve o corpo JSON, ou {@code null} sem rota. */
    public static String buscar(String familia, String consulta) {
        String url = rota(familia, consulta);
        return url == null ? null : Http.get(url);
    }

    private Pesquisas() {
    }
}
