/*
 * Tracks which named entity the conversation is about so that later pronouns can point back to it.
 * observar updates the focus from each question and resolverPronome rewrites pronouns using it. A
 * counter of turns with neither an entity nor a pronoun lets the focus lapse. serializar and
 * desserializar keep the four fields as "S" key-value lines.
 */
package com.zentedor.yoio.motor;

import java.util.regex.Matcher;

/**
 * Rastreia a entidade em foco e resolve pronomes ("ela", "ele", "dela",
 * "isso") contra ela. Também guarda o tema e a última pergunta.
 */
public final class EstadoDialogo {

    private String entidade = null;
    private String tema = null;
    private String ultimaPergunta = null;
    private int turnosSemEntidade = 0;

    /** Observa a fala da pessoa, atualizando a entidade em foco conforme ela troca de assunto. */
    public void observar(String pergunta) {
        if (pergunta == null) return;
        String c = Normalizador.canonico(pergunta);
        // Explicit change-of-subject phrases drop the entity and the theme but leave the last
        // question and the counter as they were.
        if (c.startsWith("nao a outra") || c.equals("a outra") || c.startsWith("outra pessoa")
                || c.startsWith("troca de assunto") || c.startsWith("muda de assunto")) {
            entidade = null;
            tema = null;
        } else {
            String achada = Entidade.principal(pergunta);
            if (achada != null) {
                entidade = achada;
                turnosSemEntidade = 0;
            } else if (c.matches(".*\\b(ela|ele|dela|dele|isso|disso|nisso)\\b.*")) {
                turnosSemEntidade = 0;
            } else if (++turnosSemEntidade > 10) {
                entidade = null;
            }
            ultimaPergunta = pergunta;
        }
    }

    public String entidade() { return entidade; }

    public String ultimaPergunta() { return ultimaPergunta; }

    public void definirTema(String t) { this.tema = t; }

    public String tema() { return tema; }

    public void definirEntidade(String e) {
        // Blank or one-character names are ignored and the current focus stays.
        if (e != null && e.trim().length() >= 2) {
            entidade = e.trim();
            turnosSemEntidade = 0;
        }
    }

    public void limpar() { entidade = null; tema = null; ultimaPergunta = null; turnosSemEntidade = 0; }

    /** Verdadeiro quando a pergunta nomeia outra entidade que não a em foco. */
    private boolean temEntidadePropria(String pergunta) {
        for (String nome : Entidade.extrair(pergunta)) {
            String n = Normalizador.canonico(nome);
            String e = Normalizador.canonico(entidade);
            // Containment in either direction counts as the same entity, so a longer or shorter
            // form of the focused name does not block pronoun resolution.
            if (n.equals(e) || n.contains(e) || e.contains(n)) continue;
            return true;
        }
        return false;
    }

    /** Substitui pronomes pela entidade em foco, devolvendo a pergunta canônica; sem pronome ou com outra entidade nomeada, a pergunta volta intacta. */
    public String resolverPronome(String pergunta) {
        if (pergunta == null || entidade == null) return pergunta;
        String c = Normalizador.canonico(pergunta);
        if (!c.matches(".*\\b(ela|ele|dela|dele|isso|disso|nisso)\\b.*")) return pergunta;
        // A question that names some other entity keeps its pronouns, since they may refer to that
        // one.
        if (temEntidadePropria(pergunta)) return pergunta;
        // quoteReplacement makes replaceAll insert any $ or backslash in the entity literally.
        String e = Matcher.quoteReplacement(entidade);
        // Contracted forms become "de" plus the entity; the result is built from the canonical
        // question, not the original wording.
        String r = c.replaceAll("\\b(dela|dele|disso|nisso)\\b", "de " + e);
        r = r.replaceAll("\\b(ela|ele|isso)\\b", e);
        return r;
    }

    public String serializar() {
        StringBuilder sb = new StringBuilder();
        if (entidade != null) sb.append("S\tentidade\t").append(limpar(entidade)).append("\n");
        if (tema != null) sb.append("S\ttema\t").append(limpar(tema)).append("\n");
        if (ultimaPergunta != null) sb.append("S\tpergunta\t").append(limpar(ultimaPergunta)).append("\n");
        // The counter is always written, even when every other field is null.
        sb.append("S\tturnos\t").append(turnosSemEntidade).append("\n");
        return sb.toString();
    }

    public void desserializar(String conteudo) {
        // Fields missing from the content keep their current values, because nothing is cleared
        // first.
        if (conteudo == null) return;
        for (String linha : conteudo.split("\n")) {
            String[] p = linha.split("\t", 3);
            if (p.length < 3 || !p[0].equals("S")) continue;
            if (p[1].equals("entidade")) entidade = p[2];
            else if (p[1].equals("tema")) tema = p[2];
            else if (p[1].equals("pergunta")) ultimaPergunta = p[2];
            else if (p[1].equals("turnos")) {
                try { turnosSemEntidade = Integer.parseInt(p[2]); } catch (NumberFormatException ignorado) { }
            }
        }
    }

    private static String limpar(String s) { return s.replace("\t", " ").replace("\n", " "); }
}
