/*
 * The app's Buscador for PesquisaSubprocesso. For a query it fetches, through Apis, the Wikipedia
 * summary of the query's main entity (the query itself when it names none) and the DuckDuckGo
 * answer; the text fields of the JSON bodies become passages, and the answer is Fontes.responder,
 * led by Extracao.responderCurto's short slot when there is one. linhas reads chosen fields out of
 * any JSON body; the source families use it for names and descriptions.
 */
package com.zentedor.yoio.pesquisa;

import com.zentedor.yoio.motor.Entidade;
import com.zentedor.yoio.motor.Extracao;
import com.zentedor.yoio.motor.Fontes;
import com.zentedor.yoio.motor.PesquisaSubprocesso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Busca na web: Wikipedia + DuckDuckGo viram passagens, e as passagens viram resposta.
 */
public final class BuscadorWeb implements PesquisaSubprocesso.Buscador {

    /** Texto corrido das respostas da Wikipedia e do DuckDuckGo. */
    public static final List<String> TEXTOS = Arrays.asList("extract", "AbstractText", "Answer", "Definition");
    /** Nome/título e descrição dos resultados das famílias (IBGE, PyPI, MDN, npm, GitHub). */
    public static final List<String> NOMES = Arrays.asList("nome", "name", "full_name", "title", "summary", "description");

    @Override
    public String buscar(String consulta) {
        String entidade = Entidade.principal(consulta);
        List<String> passagens = new ArrayList<>();
        passagens.addAll(linhas(Apis.buscar(Apis.wikipedia(entidade != null ? entidade : consulta)), TEXTOS));
        passagens.addAll(linhas(Apis.buscar(Apis.duckduckgo(consulta)), TEXTOS));
        if (passagens.isEmpty()) return null;
        String resposta = Fontes.responder(consulta, passagens);
        String curto = Extracao.responderCurto(consulta, passagens);
        return curto == null ? resposta : curto + ". " + resposta;
    }

    /** Os valores de texto não vazios dos campos pedidos, na ordem do corpo JSON. */
    public static List<String> linhas(String corpo, List<String> campos) {
        List<String> saida = new ArrayList<>();
        if (corpo == null) return saida;
        try {
            coletar(new JSONTokener(corpo).nextValue(), campos, saida);
        } catch (JSONException e) {
            // corpo que não é JSON não tem linha pra mostrar
        }
        return saida;
    }

    private static void coletar(Object no, List<String> campos, List<String> saida) {
        if (no instanceof JSONArray) {
            JSONArray lista = (JSONArray) no;
            for (int i = 0; i < lista.length(); i++) coletar(lista.opt(i), campos, saida);
        } else if (no instanceof JSONObject) {
            JSONObject objeto = (JSONObject) no;
            for (Iterator<String> chaves = objeto.keys(); chaves.hasNext(); ) {
                String chave = chaves.next();
                Object valor = objeto.opt(chave);
                if (valor instanceof String && campos.contains(chave)) {
                    if (((String) valor).trim().length() > 0) saida.add(((String) valor).trim());
                } else {
                    coletar(valor, campos, saida);
                }
            }
        }
    }
}
