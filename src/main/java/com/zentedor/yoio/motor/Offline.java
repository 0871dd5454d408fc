/*
 * Answers when there is no connection. It tries the local engine first, then derives a search
 * query, then a cached result, and otherwise queues the search and tells the user.
 */
package com.zentedor.yoio.motor;

// fallback quando não há conexão: tenta responder localmente e, se a pergunta precisar da internet,
// usa o cache ou agenda a pesquisa e avisa que pesquisa assim que der.
public final class Offline {

    public static String responder(Motor motor, String prompt, PesquisaSubprocesso subprocesso) {
        String local = motor.responderLocal(prompt);
        if (local != null) return local;

        String consulta = motor.consultaPesquisa(prompt);
        // A null query means the prompt should not be searched, so a short acknowledgement is
        // returned.
        if (consulta == null) return "aham.";

        String cache = subprocesso == null ? null : subprocesso.cache(consulta);
        if (cache != null) return cache;

        if (subprocesso != null) {
            // Reached only on a cache miss. The query goes to pesquisar with a null second
            // argument, and the reply echoes the query.
            subprocesso.pesquisar(consulta, null);
        }
        return "tô offline pra isso ainda. guardei a pergunta e pesquiso por trás assim que der: " + consulta;
    }

    private Offline() {}
}
