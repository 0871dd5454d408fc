/*
 * Builds ready-to-fetch URLs for public no-key web APIs by joining a fixed endpoint and its query
 * parameters with the caller's term, which is passed through Http.enc. The URL builders touch no
 * network and keep no state. A caller takes one of their URLs and hands it to buscar, which only
 * forwards to Http.get and returns the raw body. Result sizes and locale are fixed in each
 * literal: five items for iTunes, Deezer, Open Library and GDELT, and three for OpenAlex.
 */
package com.zentedor.yoio.pesquisa;

/**
 * Clientes prontos para as principais APIs gratuitas conhecidas.
 *
 * <p>Cada método devolve a URL completa já codificada da API correspondente; o chamador
 * usa {@link Http#get(String)} (ou {@link #buscar(String)}) para obter o corpo (geralmente
 * JSON). Não guarda estado nem armazena nada — tudo transita apenas em memória.
 *
 * <p>Endpoints sem chave:
 * <ul>
 *   <li>Wikipedia REST: {@code page/summary/&lt;título&gt;} (pt/en) — resumo do artigo.</li>
 *   <li>DuckDuckGo Instant Answer: {@code api.duckduckgo.com/?q=...&format=json} — definição.</li>
 *   <li>Open-Meteo: {@code api.open-meteo.com/v1/forecast} — clima atual (sem chave).</li>
 *   <li>iTunes Search: {@code itunes.apple.com/search} — metadados de música/álbum.</li>
 *   <li>Deezer: {@code api.deezer.com/search} — busca de mídia.</li>
 *   <li>IBGE: {@code servicodados.ibge.gov.br/api/v3/...} — dados públicos do Brasil.</li>
 *   <li>BrasilAPI CEP: {@code brasilapi.com.br/api/cep/v2/&lt;cep&gt;} — endereço por CEP.</li>
 *   <li>Open Library: {@code openlibrary.org/search.json} — livros.</li>
 *   <li>GDELT 2.0: {@code api.gdeltproject.org/api/v2/doc/doc} — notícias globais.</li>
 *   <li>MyMemory: {@code api.mymemory.translated.net/get} — tradução.</li>
 *   <li>Wikidata: {@code www.wikidata.org/w/api.php?action=wbsearchentities} — entidades.</li>
 *   <li>OpenAlex: {@code api.openalex.org/works} — artigos acadêmicos.</li>
 * </ul>
 */
public final class Apis {

    // ----- URLs (puras, sem rede) -----

    /** Resumo de um artigo da Wikipedia em português. */
    public static String wikipedia(String termo) {
        // Spaces become underscores before encoding because the summary path takes the article
        // title, so "São Paulo" is sent as the encoded form of "São_Paulo". A null termo throws
        // NullPointerException here, before Http.enc runs.
        return "https://pt.wikipedia.org/api/rest_v1/page/summary/" + Http.enc(termo.replace(' ', '_'));
    }

    /** Resumo de um artigo da Wikipedia em inglês. */
    public static String wikipediaEn(String termo) {
        // Same title rule as wikipedia, with only the host changed, so both need changing together
        // if the path format changes.
        return "https://en.wikipedia.org/api/rest_v1/page/summary/" + Http.enc(termo.replace(' ', '_'));
    }

    /** Definição/abstract do DuckDuckGo (conhecimento geral). */
    public static String duckduckgo(String termo) {
        // Unlike the Wikipedia builders, spaces are left for Http.enc rather than turned into
        // underscores.
        return "https://api.duckduckgo.com/?q=" + Http.enc(termo) + "&format=json&no_html=1";
    }

    /** Clima atual da Open-Meteo, por coordenadas (sem chave). */
    public static String clima(double latitude, double longitude) {
        // The coordinates are appended through Java's double-to-string conversion, so -23.55 and
        // -46.63 give latitude=-23.55&longitude=-46.63. The timezone value already carries its
        // slash as %2F and must not be encoded again.
        return "https://api.open-meteo.com/v1/forecast?latitude=" + latitude
                + "&longitude=" + longitude + "&current=temperature_2m,weather_code&timezone=America%2FSao_Paulo";
    }

    /** Busca de músicas/álbuns na iTunes Search API. */
    public static String itunes(String termo) {
        return "https://itunes.apple.com/search?term=" + Http.enc(termo) + "&media=music&limit=5&country=BR";
    }

    /** Busca na Deezer (metadados de áudio). */
    public static String deezer(String termo) {
        return "https://api.deezer.com/search?q=" + Http.enc(termo) + "&limit=5";
    }

    /** Agregados do IBGE por palavra-chave. */
    public static String ibgeDados(String termo) {
        return "https://servicodados.ibge.gov.br/api/v3/agregados?busca=" + Http.enc(termo);
    }

    /** Consulta de CEP brasileiro via BrasilAPI. */
    public static String brasilApiCep(String termo) {
        return "https://brasilapi.com.br/api/cep/v2/" + Http.enc(termo);
    }

    /** Busca de livros na Open Library. */
    public static String openLibrary(String termo) {
        return "https://openlibrary.org/search.json?q=" + Http.enc(termo) + "&limit=5";
    }

    /** Notícias globais recentes no GDELT 2.0 (formato artigo). */
    public static String gdeltNoticias(String termo) {
        return "https://api.gdeltproject.org/api/v2/doc/doc?query=" + Http.enc(termo)
                + "&mode=ArtList&format=json&maxrecords=5";
    }

    /** Tradução via MyMemory (par origem|destino, ex.: en|pt). */
    public static String traduzir(String texto, String origem, String destino) {
        // Only texto is encoded; origem and destino are inserted as given around a literal |, so
        // en and pt produce langpair=en|pt.
        return "https://api.mymemory.translated.net/get?q=" + Http.enc(texto) + "&langpair=" + origem + "|" + destino;
    }

    /** Busca de entidades na Wikidata. */
    public static String wikidata(String termo) {
        return "https://www.wikidata.org/w/api.php?action=wbsearchentities&search=" + Http.enc(termo)
                + "&language=pt&format=json";
    }

    /** Artigos acadêmicos abertos no OpenAlex. */
    public static String openAlex(String termo) {
        return "https://api.openalex.org/works?search=" + Http.enc(termo) + "&per-page=3";
    }

    /** Executa uma consulta e devolve o corpo (JSON bruto) — atalho para {@link Http#get}. */
    public static String buscar(String url) {
        // Adds nothing to Http.get, so results and failures are exactly what Http.get gives.
        return Http.get(url);
    }

    /**
     * The private constructor keeps this holder of static builders from being instantiated.
     */
    private Apis() {
    }
}
