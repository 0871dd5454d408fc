/*
 * Keeps a rolling memory of the conversation. Each user or bot utterance goes through registrar,
 * which appends a trimmed turn, decays every stored word weight by 0.85 and then adds fresh weight
 * to the utterance's content words. The weight map is the shared state that assuntos ranks, so
 * assunto, expandirFollowUp, trocouAssunto and serializar all read the same decayed picture. User
 * turns add 1.0 per word and bot turns 0.6, so the user's wording dominates.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A memória longa da conversa: guarda os últimos turnos e um peso por
 * palavra que decai exponencialmente a cada turno novo. Os assuntos mais
 * pesados servem para expandir follow-ups genéricos e podem ser salvos e
 * recarregados com {@link #serializar} e {@link #desserializar}.
 */
public final class ContextoLongo {

    /** Quantos turnos cabem no vagão. */
    public static final int MAX_TURNOS = 40;

    /** Fator de decaimento aplicado a todos os pesos a cada turno. */
    private static final double DECAIMENTO = 0.85;

    /**
     * Oldest-first list of turns prefixed with "u: " or "b: ", capped at MAX_TURNOS by dropping
     * from the front.
     */
    private final List<String> turnos = new ArrayList<String>();
    /**
     * Maps each word to its accumulated relevance; entries that fall below 0.05 after a decay are
     * removed, so only fairly recent words stay.
     */
    private final Map<String, Double> pesos = new HashMap<String, Double>();
    private String ultimoTema = "";

    /** Registra a fala do usuário, decai o vagão e soma a relevância dos tokens. */
    public void observar(String pergunta) {
        registrar("u", pergunta, 1.0);
    }

    /** Registra a resposta do bot: pesa menos, não é o eixo da conversa. */
    public void observarResposta(String respostaDada) {
        registrar("b", respostaDada, 0.6);
    }

    private void registrar(String papel, String texto, double pesoBase) {
        // Null or blank text returns before any decay, so empty input does not age the memory.
        if (texto == null || texto.trim().length() == 0) return;
        String turno = texto.trim().replaceAll("\\s+", " ");
        // Only the stored turn is cut to 300 characters; the weights below still come from the
        // full text.
        if (turno.length() > 300) turno = turno.substring(0, 300);
        turnos.add(papel + ": " + turno);
        while (turnos.size() > MAX_TURNOS) turnos.remove(0);
        // A conversa anda: tudo que se acumulou perde fôlego antes do novo peso.
        Iterator<Map.Entry<String, Double>> it = pesos.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Double> e = it.next();
            // Example: a word added once by the user at 1.0 is at 0.85^9 ≈ 0.23 after nine later
            // turns. It drops under the 0.2 topic floor at the tenth (≈ 0.197) and is removed at
            // the nineteenth (≈ 0.046). Bot turns decay the map too, so a question and its answer
            // age everything twice.
            double novo = e.getValue().doubleValue() * DECAIMENTO;
            if (novo < 0.05) it.remove();
            else e.setValue(novo);
        }
        // Tokens shorter than 4 characters and the fixed generic words are skipped; a word gets
        // pesoBase each time it appears in the token list.
        for (String tk : Normalizador.tokens(texto)) {
            if (tk.length() < 4 || generica(tk)) continue;
            Double atual = pesos.get(tk);
            pesos.put(tk, (atual == null ? 0.0 : atual.doubleValue()) + pesoBase);
            // This is overwritten on every qualifying token, so it ends as the last one in the
            // user's text, and bot turns never touch it.
            if ("u".equals(papel)) ultimoTema = tk;
        }
    }

    /** O assunto central do vagão: o tema mais pesado, ou vazio. */
    public String assunto() {
        List<String> top = assuntos(1);
        return top.isEmpty() ? "" : top.get(0);
    }

    /** Até {@code max} assuntos com peso mínimo de 0.2, do mais forte para o mais fraco. */
    public List<String> assuntos(int max) {
        // The entries are copied so that sorting does not touch the map; ties keep the map's
        // iteration order because Collections.sort is stable.
        List<Map.Entry<String, Double>> ranqueados = new ArrayList<Map.Entry<String, Double>>(pesos.entrySet());
        Collections.sort(ranqueados, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                return Double.compare(b.getValue().doubleValue(), a.getValue().doubleValue());
            }
        });
        List<String> assuntos = new ArrayList<String>();
        for (Map.Entry<String, Double> e : ranqueados) {
            // Because the list is sorted, entries under 0.2 all sit at the end; a max of zero or
            // less yields an empty list.
            if (assuntos.size() >= max) break;
            if (e.getValue().doubleValue() >= 0.2) assuntos.add(e.getKey());
        }
        return assuntos;
    }

    /** O peso de um tema no vagão; zero quando ele nem apareceu nele. */
    public double peso(String tema) {
        // The theme is canonicalized before lookup, while registrar stores keys as
        // Normalizador.tokens returns them.
        Double p = pesos.get(Normalizador.canonico(tema));
        return p == null ? 0.0 : p.doubleValue();
    }

    /** Os turnos do vagão, na ordem em que a conversa andou. */
    public List<String> turnos() {
        return new ArrayList<String>(turnos);
    }

    /** O último tema que a fala do usuário levantou. */
    public String ultimoTema() {
        return ultimoTema;
    }

    /** Zera o vagão. */
    public void limpar() {
        turnos.clear();
        pesos.clear();
        ultimoTema = "";
    }

    /** Expande um follow-up genérico com o assunto central; null quando não é follow-up ou não há assunto. */
    public String expandirFollowUp(String pergunta) {
        String c = Normalizador.canonico(pergunta);
        // String.matches needs the whole canonical question to be one of these phrases, so "conta
        // mais sobre isso" does not trigger.
        boolean gatilho = c.matches("mais|continua|continua isso|conta mais|fala mais"
                + "|mais disso|porque|por que|por que isso|explica melhor|e ele|e ela"
                + "|e isso|e esse|e essa|e ai|depois|e depois|como assim|serio|e verdade"
                + "|e entao|entao");
        if (!gatilho) return null;
        String tema = assunto();
        if (tema.length() == 0) return null;
        // Pure "more" requests become just the topic, and the others keep the phrase. With topic
        // "futebol", "conta mais" gives "futebol" and "e depois" gives "futebol e depois".
        if (c.equals("mais") || c.startsWith("continua") || c.endsWith("mais")) return tema;
        return tema + " " + c;
    }

    /** Troca de assunto: nenhum token da pergunta pesa mais de 0.3 no vagão e ela tem ao menos 3 tokens. */
    public boolean trocouAssunto(String pergunta) {
        if (pesos.isEmpty()) return false;
        for (String tk : Normalizador.tokens(pergunta)) {
            // Any token still weighing above 0.3, such as a user word seven turns old (0.85^7 ≈
            // 0.32), means the subject continues.
            if (peso(tk) > 0.3) return false;
        }
        // Questions of one or two tokens never count as a switch.
        return Normalizador.tokens(pergunta).size() >= 3;
    }

    /** Serializa o vagão em linhas T (turno), P (peso) e U (último tema). */
    public String serializar() {
        StringBuilder sb = new StringBuilder();
        for (String t : turnos) {
            sb.append("T\t").append(limpar(t)).append("\n");
        }
        // Only up to 30 words at or above 0.2 are written, so weaker weights are lost on save.
        for (String tema : assuntos(30)) {
            // Locale.US forces a dot decimal, so Double.parseDouble in desserializar can read the
            // value back.
            sb.append("P\t").append(tema).append("\t")
                    .append(String.format(Locale.US, "%.3f", pesos.get(tema))).append("\n");
        }
        if (ultimoTema.length() > 0) sb.append("U\t").append(ultimoTema).append("\n");
        return sb.toString();
    }

    /** Recarrega o vagão salvo entre sessões; os pesos voltam atenuados em 20%. */
    public void desserializar(String conteudo) {
        // Null or empty content leaves the current memory untouched; otherwise everything is
        // cleared before loading.
        if (conteudo == null || conteudo.length() == 0) return;
        limpar();
        for (String linha : conteudo.split("\n")) {
            // The limit of 3 keeps any tabs inside the third field; unknown tags and short lines
            // are skipped.
            String[] p = linha.split("\t", 3);
            if (p.length >= 2 && p[0].equals("T")) turnos.add(p[1]);
            else if (p.length >= 3 && p[0].equals("P")) {
                try {
                    // Loaded weights are scaled by 0.8, so a saved 1.000 returns as 0.8; an
                    // unparsable weight just drops that line.
                    pesos.put(p[1], Double.parseDouble(p[2]) * 0.8);
                } catch (NumberFormatException ignorado) {
                }
            } else if (p.length >= 2 && p[0].equals("U")) ultimoTema = p[1];
        }
        while (turnos.size() > MAX_TURNOS) turnos.remove(0);
    }

    /**
     * Removes tabs and newlines so a value cannot break the line and field layout of serializar.
     */
    private static String limpar(String s) {
        return s.replace("\t", " ").replace("\n", " ");
    }

    /** Palavras vazias de conteúdo: nunca são assunto. */
    private static boolean generica(String tk) {
        return tk.equals("quem") || tk.equals("qual") || tk.equals("quando")
                || tk.equals("onde") || tk.equals("como") || tk.equals("porque")
                || tk.equals("para") || tk.equals("estou") || tk.equals("pensando")
                || tk.equals("criar") || tk.equals("significado") || tk.equals("voce")
                || tk.equals("isso") || tk.equals("essa") || tk.equals("esse")
                || tk.equals("sobre") || tk.equals("entao") || tk.equals("depois")
                || tk.equals("agora") || tk.equals("muito") || tk.equals("pouco")
                || tk.equals("coisa") || tk.equals("assim") || tk.equals("tambem")
                || tk.equals("ainda") || tk.equals("sempre") || tk.equals("nunca")
                || tk.equals("hoje") || tk.equals("ontem") || tk.equals("amanha")
                || tk.equals("gente") || tk.equals("pessoa") || tk.equals("tipo")
                || tk.equals("negocio") || tk.equals("vezes") || tk.equals("errado")
                || tk.equals("acertou") || tk.equals("verdade");
    }
}
