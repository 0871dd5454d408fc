/*
 * Chooses the passages that best fit a question. Duplicates are removed first, and the rest are
 * scored with Bm25 against the synonym-expanded question. Passages that match the expected answer
 * type are then moved ahead. responder joins the top three and compresses them with
 * Resumo.resumir.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.List;

/**
 * Recuperação de trechos: remove passagens repetidas, ranqueia por BM25
 * sobre a consulta expandida e prefere trechos que combinam com o tipo
 * de resposta esperado.
 */
public final class Fontes {

    private Fontes() {}

    /**
     * Devolve as melhores {@code limite} passagens para a pergunta.
     */
    public static List<String> escolher(String pergunta, List<String> todas, int limite) {
        // Bm25 indexes refer to this deduplicated list, so lookups must use fontes, not todas.
        List<String> fontes = Dedupe.limpar(todas);
        Bm25 bm = new Bm25();
        for (String f : fontes) bm.adicionar(f);
        List<String> ranqueado = new ArrayList<String>();
        // "quando/quantos/onde": prefere trecho que TRAGA data/número,
        // mantendo a ordem do BM25 entre os empatados
        final TipoResposta.Tipo tipo = TipoResposta.esperado(pergunta);
        List<Integer> ordem = bm.ranquear(Expansao.expandir(pergunta));
        // List.sort is stable, so this only splits the BM25 order into matching passages followed
        // by non-matching ones. Comparing ib before ia is what makes matching passages sort first.
        ordem.sort((ia, ib) -> Boolean.compare(
                TipoResposta.combina(tipo, fontes.get(ib)),
                TipoResposta.combina(tipo, fontes.get(ia))));
        for (int i : ordem) {
            // A limite of zero or less returns an empty list.
            if (ranqueado.size() >= limite) break;
            ranqueado.add(fontes.get(i));
        }
        return ranqueado;
    }

    /** Junta até 3 fontes escolhidas e resume em até 3 frases. */
    public static String responder(String pergunta, List<String> fontes) {
        List<String> escolhidas = escolher(pergunta, fontes, 3);
        // Null means no passage survived selection, so there is nothing to summarize.
        if (escolhidas.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String f : escolhidas) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(f);
        }
        // fundir uma fonte traz tudo dela, inclusive ruído; o resumo
        // guarda só o miolo
        return Resumo.resumir(sb.toString(), 3, pergunta);
    }
}
