/*
 * The one place the app goes to the network: URL-encodes terms and makes plain GET requests. When
 * the system property yoio.http names a base URL (a server on this machine), a request for
 * https://HOST/PATH?QUERY goes to BASE/HOST/PATH?QUERY instead.
 */
package com.zentedor.yoio.pesquisa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET simples: devolve o corpo da resposta, ou null em qualquer falha.
 */
public final class Http {

    private Http() {
    }

    /** Codifica o termo para URL em UTF-8. */
    public static String enc(String termo) {
        try {
            return URLEncoder.encode(termo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Corpo da resposta (UTF-8) de um GET; null se a rede falhar ou o status não for 2xx. */
    public static String get(String url) {
        String base = System.getProperty("yoio.http");
        if (base != null && url.startsWith("https://")) url = base + "/" + url.substring(8);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "yoio/1.0");
            try {
                if (c.getResponseCode() / 100 != 2) return null;
                InputStream in = c.getInputStream();
                ByteArrayOutputStream corpo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) corpo.write(buf, 0, n);
                return corpo.toString("UTF-8");
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
