/*
 * Detects http/https links in text and builds the microlink.io request URL for a target; nothing
 * here touches the network.
 */
package com.zentedor.yoio.motor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Resume paginas web (so http/https) pela API do microlink.io. */
public final class ResumoLink {

    private ResumoLink() {}

    private static final String API = "https://api.microlink.io/?url=";

    /** True se o texto contem um link http/https pra resumir. */
    public static boolean ehLink(String s) {
        // The scheme can appear anywhere in the string, so a link in the middle of a sentence
        // counts; null gives false.
        return s != null && (s.contains("http://") || s.contains("https://"));
    }

    /** Monta a URL da API com o link-alvo codificado (os parametros dele nao viram da API).
     *  Nao faz a chamada de rede — so compoe a string. */
    public static String api(String url) {
        try {
            return API + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
