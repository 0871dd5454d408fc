/*
 * Runs lookups through a Buscador on one background thread and remembers the results. pesquisar
 * answers from the cache at once when it can, drops a query that is already pending, and otherwise
 * queues a task that retries, caches the result and calls back. cache and pendente let the caller
 * poll that same state.
 */
package com.zentedor.yoio.motor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Pesquisador em segundo plano: nunca bloqueia a conversa. Pedido pode levar
// segundos; o usuário segue conversando enquanto isso roda.
public final class PesquisaSubprocesso {

    /**
     * A single worker runs lookups one at a time in submission order, so a slow lookup delays the
     * ones queued behind it.
     */
    private final ExecutorService fila = Executors.newSingleThreadExecutor();
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final Set<String> pendentes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Buscador buscador;

    public PesquisaSubprocesso(Buscador buscador) {
        this.buscador = buscador;
    }

    public String cache(String consulta) {
        return cache.get(consulta);
    }

    public boolean pendente(String consulta) {
        return pendentes.contains(consulta);
    }

    // Dispara a busca SEM bloquear a caller thread. Até 5 tentativas, com
    // espera crescente entre elas (4s, 8s, 12s, ...).
    public void pesquisar(final String consulta, final AoTerminar aoTerminar) {
        if (consulta == null || consulta.trim().length() == 0) return;
        String hit = cache.get(consulta);
        if (hit != null) {
            // On a cache hit the callback runs on the caller's thread; otherwise it runs on the
            // worker thread.
            if (aoTerminar != null) aoTerminar.terminou(consulta, hit);
            return;
        }
        // add returns false when the query is already pending, so duplicate requests are dropped
        // along with their callbacks.
        if (!pendentes.add(consulta)) return;
        fila.execute(new Runnable() {
            @Override public void run() {
                String resposta = null;
                for (int tentativa = 0; tentativa < 5 && resposta == null; tentativa++) {
                    try {
                        resposta = buscador.buscar(consulta);
                    } catch (final Throwable t) {
                        // falha: tenta de novo
                    }
                    if (resposta == null) {
                        try {
                            // After each failed attempt the task sleeps, adding up to 60 seconds
                            // in total over the five tries.
                            Thread.sleep((tentativa + 1) * 4000L);
                        } catch (final InterruptedException e) {
                            break;
                        }
                    }
                }
                // Cleared on both success and failure, after a result is cached, so a poller sees
                // one or the other and a failed query can be requested again; failures are neither
                // cached nor reported to the callback.
                if (resposta != null) cache.put(consulta, resposta);
                pendentes.remove(consulta);
                if (resposta != null && aoTerminar != null) aoTerminar.terminou(consulta, resposta);
            }
        });
    }

    public void parar() {
        fila.shutdownNow();
    }

    public interface Buscador {
        // Devolve o resultado do assunto ou null se não achou.
        String buscar(String consulta);
    }

    public interface AoTerminar {
        void terminou(String consulta, String resposta);
    }
}
