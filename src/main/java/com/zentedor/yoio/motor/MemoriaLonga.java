/*
 * Keeps long-lived memory about the user: past sentences, a list of likes, a list of dislikes and
 * a key-value map of personal facts. extrairFato parses a declarative sentence with fixed patterns
 * and passes the results to lembrarFato, which also copies the gosta and nao_gosta keys into the
 * like lists. responderFato and resumoPessoa read that state back as Portuguese answers. A like
 * and a dislike with the same canonical form cancel each other, and every collection drops its
 * oldest entries once it passes its cap. serializar and desserializar round-trip facts, likes and
 * dislikes as tab-separated lines tagged L; sentences are never written out.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Memória longa - guarda FATOS explícitos sobre o usuário, até ele pedir pra apagar.
 *
 * Guarda:
 *  - frases que o usuário já disse
 *  - gostos e não-gostos
 *  - fatos estruturados: nome, idade, cidade, aniversário, etc.
 *
 * Serializa fatos, gostos e não-gostos em linhas "L\t..." separadas por tab.
 */
public final class MemoriaLonga {

    /**
     * These are caps for each collection; when one is exceeded, the oldest entries are dropped.
     * MAX_GOSTOS bounds the like list and the dislike list separately.
     */
    public static final int MAX_FRASES = 5000;
    public static final int MAX_GOSTOS = 1000;
    public static final int MAX_FATOS  = 2000;

    /**
     * Sentences are kept in arrival order and deduplicated by their exact trimmed text, not by
     * canonical form.
     */
    private final List<String> frases = new ArrayList<>();
    private final List<String> gostos = new ArrayList<>();
    private final List<String> naoGostos = new ArrayList<>();
    /**
     * The map keeps insertion order, so its first key is the oldest when trimming to MAX_FATOS.
     * Overwriting an existing key keeps its original position, so an updated fact still ages out
     * by the time it was first inserted.
     */
    private final Map<String, String> fatos = new LinkedHashMap<>();

    // ==================== API básica ====================

    public void lembrarFrase(String frase) {
        // Null and anything shorter than three characters after trimming are ignored.
        if (frase == null || frase.trim().length() < 3) return;
        String t = frase.trim();
        if (frases.contains(t)) return;
        frases.add(t);
        while (frases.size() > MAX_FRASES) frases.remove(0);
    }

    public void lembrarGosto(String gosto) {
        if (gosto == null || gosto.trim().isEmpty()) return;
        String g = gosto.trim();
        // A new like first removes a matching dislike, so the same item never sits in both lists.
        // It is then skipped if a like with the same canonical form is already stored.
        removerCanonico(naoGostos, g);
        if (contemCanonico(gostos, g)) return;
        gostos.add(g);
        while (gostos.size() > MAX_GOSTOS) gostos.remove(0);
    }

    public void lembrarNaoGosto(String naoGosto) {
        if (naoGosto == null || naoGosto.trim().isEmpty()) return;
        String g = naoGosto.trim();
        // Mirror of lembrarGosto: a dislike removes a matching like before it is stored.
        removerCanonico(gostos, g);
        if (contemCanonico(naoGostos, g)) return;
        naoGostos.add(g);
        while (naoGostos.size() > MAX_GOSTOS) naoGostos.remove(0);
    }

    public void lembrarFato(String chave, String valor) {
        if (chave == null || valor == null) return;
        // Keys are trimmed and lowercased with Locale.US so that lookups through fato match them;
        // values are only trimmed.
        String k = chave.trim().toLowerCase(Locale.US);
        fatos.put(k, valor.trim());
        // The gosta and nao_gosta facts hold only the latest value, so each value is also appended
        // to the like lists, which keep all of them.
        if (k.equals("gosta")) lembrarGosto(valor);
        if (k.equals("nao_gosta")) lembrarNaoGosto(valor);
        while (fatos.size() > MAX_FATOS) {
            // The first key from the LinkedHashMap iterator is the oldest inserted.
            String oldest = fatos.keySet().iterator().next();
            fatos.remove(oldest);
        }
    }

    public boolean esquecer(String alvo) {
        if (alvo == null) return false;
        boolean removido = false;
        // Spaces become underscores so a spoken phrase can match an underscore key such as
        // nao_gosta.
        String c = Normalizador.canonico(alvo).replace(' ', '_');
        if (fatos.remove(c) != null) removido = true;
        // Category words wipe the whole like or dislike list; removido becomes true only if that
        // list had items.
        if (c.equals("gostos") || c.equals("gosta")) { removido = removido || !gostos.isEmpty(); gostos.clear(); }
        if (c.equals("nao_gostos") || c.equals("nao_gosta")) { removido = removido || !naoGostos.isEmpty(); naoGostos.clear(); }
        // removerCanonico sits to the left of || so it always runs, even when something was
        // already removed; each call drops only the first match.
        removido = removerCanonico(gostos, alvo) || removido;
        removido = removerCanonico(naoGostos, alvo) || removido;
        return removido;
    }

    public void limpar() { frases.clear(); gostos.clear(); naoGostos.clear(); fatos.clear(); }

    /**
     * A linear scan comparing canonical forms, so its cost grows with the size of the list.
     */
    private static boolean contemCanonico(List<String> l, String s) {
        String c = Normalizador.canonico(s);
        for (String x : l) if (Normalizador.canonico(x).equals(c)) return true;
        return false;
    }
    /**
     * Removes only the first element with an equal canonical form and reports whether one was
     * found.
     */
    private static boolean removerCanonico(List<String> l, String s) {
        String c = Normalizador.canonico(s);
        Iterator<String> it = l.iterator();
        while (it.hasNext()) { if (Normalizador.canonico(it.next()).equals(c)) { it.remove(); return true; } }
        return false;
    }

    /**
     * Pega só o VALOR principal limpando lixo após marcadores fortes.
     * "gatos porque sao legais" -> "gatos"
     */
    private static String limparValor(String v, int maxPalavras) {
        v = v.trim();
        // corta em marcadores fortes (porque, mas, e tambem, que eu, pra...)
        String[] cortes = {" porque ", " mas ", " e tambem ", " e de ", " e do ",
                            " e da ", " e gosto", " e nao ", " e eu ", " que eu ",
                            " pra ", " para "};
        // Each marker cuts the text at its first occurrence, applied in order to the already
        // shortened text; idx > 0 leaves a marker at position 0 alone. Example: "gatos porque sao
        // legais" finds " porque " at 5 and becomes "gatos".
        for (String m : cortes) {
            int idx = v.indexOf(m);
            if (idx > 0) v = v.substring(0, idx);
        }
        // limita palavras
        String[] partes = v.split(" ");
        // Keeps only the first maxPalavras space-separated words; with 3, "joao da silva santos"
        // becomes "joao da silva".
        if (partes.length > maxPalavras) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < maxPalavras; i++) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(partes[i]);
            }
            v = sb.toString();
        }
        return v.trim();
    }

    // ==================== Detecção de fatos pessoais ====================

    /**
     * Detecta menções a fatos pessoais e os guarda. Idempotente - sobrescreve.
     * Retorna true se pegou algo.
     */
    public boolean extrairFato(String raw) {
        if (raw == null) return false;
        // All matching below runs on the canonical form, so stored values are in that form rather
        // than as the user typed them.
        String s = Normalizador.canonico(raw);
        // Pula perguntas (não declarações)
        if (s.matches("^(o que|qual|quais|quem|quando|onde|como|porque|por que|quantos|quantas)\\b.*"))
            return false;
        // Corrige prefixos comuns
        if (s.startsWith("na verdade ")) s = s.substring(10).trim();
        if (s.startsWith("corrigindo ")) s = s.substring(11).trim();

        // The detectors do not stop at the first hit: one sentence can store several facts, and a
        // later detector overwrites an earlier one for the same key.
        boolean achou = false;

        // === Detector específico: "tenho X anos" = IDADE ===
        Matcher mIdade = Pattern
            .compile("\\btenho (\\d{1,3}) anos\\b").matcher(s);
        // Only the first "tenho N anos" with 1 to 3 digits counts, and the number is stored as
        // text.
        if (mIdade.find()) {
            lembrarFato("idade", mIdade.group(1));
            achou = true;
        }

        // === Detector específico: "meu X favorito e Y" ===
        Matcher mFav = Pattern
            .compile("\\b(?:meu|minha) ([a-z ]{2,24}?) favorit[oa] e (.+)$").matcher(s);
        if (mFav.find()) {
            // The category is matched lazily as 2 to 24 letters or spaces and becomes part of the
            // key. With s equal to "meu filme favorito e matrix", both favorito_filme and favorito
            // are stored as matrix.
            String categoria = mFav.group(1).trim().replace(' ', '_');
            String valor = limparValor(mFav.group(2), 6);
            if (valor.length() >= 2) {
                lembrarFato("favorito_" + categoria, valor);
                lembrarFato("favorito", valor);
                achou = true;
            }
        }

        // Padrões (palavras-chave -> campo). Ordem importa: padrões posteriores sobrescrevem.
        String[][] padroes = {
            {"nao gosto de ", "nao_gosta"},
            {"odeio ", "nao_gosta"},
            {"detesto ", "nao_gosta"},
            {"meu nome e ", "nome"},
            {"me chamo ", "nome"},
            {"pode me chamar de ", "nome"},
            {"moro em ", "cidade"},
            {"sou de ", "cidade"},
            {"meu aniversario e ", "aniversario"},
            {"faco aniversario em ", "aniversario"},
            // gostos genéricos por último
            {"gosto de ", "gosta"},
            {"amo ", "gosta"}, {"adoro ", "gosta"}, {"curto ", "gosta"},
        };

        // Each pattern uses only its first occurrence in the sentence; later entries overwrite
        // earlier ones that map to the same field.
        for (String[] p : padroes) {
            int idx = s.indexOf(p[0]);
            if (idx < 0) continue;
            // Não captura "gosto de" se vier depois de "não" (já vai cair em nao_gosta)
            String antes = s.substring(0, idx);
            // In "eu nao gosto de chuva", nao_gosta matches at index 3. "gosto de " is then found
            // at 7, but its prefix ends in "nao ", so chuva is not also stored as a like. The next
            // guard handles a similar case: "amo " occurs inside "me chamo joao" at index 5 with
            // the prefix "me ch", which is rejected, so the name does not become a like.
            if (p[0].equals("gosto de ") && antes.endsWith("nao ")) continue;
            // Esses verbos só valem no início da frase ou depois de "eu " / " e "
            if ((p[0].equals("amo ") || p[0].equals("adoro ") || p[0].equals("curto ")
                 || p[0].equals("odeio ") || p[0].equals("detesto "))
                && idx > 0 && !antes.endsWith("eu ") && !antes.endsWith(" e ")) continue;

            // Limite de palavras: nome/cidade = curto; resto = geral
            int maxPal = p[1].equals("nome") ? 3 :
                         p[1].equals("cidade") ? 4 : 6;
            // The value starts right after the keyword; a name keeps up to 3 words, a city up to
            // 4, and everything else up to 6.
            String val = limparValor(s.substring(idx + p[0].length()), maxPal);
            if (val.length() >= 2) {
                // Going through lembrarFato also updates the like lists for gosta and nao_gosta.
                lembrarFato(p[1], val);  // grava campo específico (sobrescreve)
                achou = true;
            }
        }
        return achou;
    }

    /**
     * Verifica se a pergunta é sobre algum fato guardado.
     * Retorna resposta textual ou null se não souber.
     */
    public String responderFato(String raw) {
        // The checks run in order, and the first matching branch returns even when its answer is
        // null, so later branches are never tried. For example, "qual meu nome favorito" hits the
        // name branch, not the favorite one.
        String s = Normalizador.canonico(raw);

        // Catálogos genéricos
        if (s.contains("o que voce lembra de mim") || s.contains("o que sabe sobre mim") ||
            s.contains("o que voce sabe de mim")) {
            return resumoPessoa();
        }

        // Nome
        if (s.contains("meu nome") || s.contains("como me chamo")) {
            String nome = fato("nome");
            return nome != null ? "seu nome e " + nome + "." : null;
        }
        // Idade
        if (s.contains("quantos anos eu tenho") || s.contains("minha idade")) {
            String idade = fato("idade");
            return idade != null ? "voce tem " + idade + " anos." : null;
        }
        // Cidade
        if (s.contains("onde moro") || s.contains("minha cidade")) {
            String cid = fato("cidade");
            return cid != null ? "voce mora em " + cid + "." : null;
        }
        // Gostos
        if (s.contains("nao gosto") || s.contains("do que eu nao gosto")) {
            return naoGostos.isEmpty() ? null :
                "voce nao gosta de " + String.join(", ", naoGostos) + ".";
        }
        if (s.contains("o que eu gosto") || s.contains("do que eu gosto") || s.contains("meus gostos")) {
            return gostos.isEmpty() ? null :
                "voce gosta de " + String.join(", ", gostos) + ".";
        }
        // Favorito
        if (s.contains("favorit")) {
            // favorito holds the last favorite of any category, not a value for each category.
            String fav = fato("favorito");
            return fav != null ? "seu favorito que eu guardei e " + fav + "." : null;
        }
        // Aniversário
        if (s.contains("meu aniversario")) {
            String a = fato("aniversario");
            return a != null ? "seu aniversario e " + a + "." : null;
        }
        return null;
    }

    /**
     * Builds one sentence from whichever facts and lists are present. It returns null when none
     * are, and it never includes stored sentences.
     */
    public String resumoPessoa() {
        List<String> p = new ArrayList<>();
        if (fato("nome")        != null) p.add("seu nome e " + fato("nome"));
        if (fato("idade")       != null) p.add("voce tem " + fato("idade") + " anos");
        if (fato("cidade")      != null) p.add("voce mora em " + fato("cidade"));
        if (fato("aniversario") != null) p.add("seu aniversario e " + fato("aniversario"));
        if (!gostos.isEmpty())     p.add("voce gosta de " + String.join(", ", gostos));
        if (!naoGostos.isEmpty())  p.add("voce nao gosta de " + String.join(", ", naoGostos));
        if (fato("favorito") != null) p.add("seu favorito e " + fato("favorito"));
        if (p.isEmpty()) return null;
        return "o que eu lembro de voce: " + String.join("; ", p) + ".";
    }

    /**
     * Normalizes the key the same way lembrarFato does before looking it up.
     */
    public String fato(String chave) {
        if (chave == null) return null;
        return fatos.get(chave.trim().toLowerCase(Locale.US));
    }

    public int total() { return frases.size() + gostos.size() + naoGostos.size() + fatos.size(); }

    public String resumo() {
        return "Memória longa: " + frases.size() + " frases, " + gostos.size() + " gostos, "
             + naoGostos.size() + " nao-gostos, " + fatos.size() + " fatos guardados.";
    }

    /**
     * These return the internal collections themselves, so changes made by callers bypass the caps
     * and the rule that a like and a dislike exclude each other.
     */
    public List<String> frases()      { return frases; }
    public List<String> gostos()      { return gostos; }
    public List<String> naoGostos()   { return naoGostos; }
    public Map<String, String> fatos(){ return fatos; }

    // ==================== Serialização ====================

    public String serializar() {
        StringBuilder sb = new StringBuilder();
        // Facts come first in insertion order, then likes, then dislikes. Each line holds L, a
        // type tag and its fields.
        for (Map.Entry<String, String> e : fatos.entrySet()) {
            sb.append("L\tfato\t").append(limpar(e.getKey())).append("\t")
              .append(limpar(e.getValue())).append('\n');
        }
        for (String g : gostos)    sb.append("L\tgosto\t").append(limpar(g)).append('\n');
        for (String n : naoGostos) sb.append("L\tnao_gosto\t").append(limpar(n)).append('\n');
        return sb.toString();
    }

    public void desserializar(String raw) {
        if (raw == null) return;
        // Merges into the current state without clearing it. Lines with a different first field or
        // too few fields are skipped.
        for (String linha : raw.split("\n")) {
            String[] p = linha.split("\t", 4);
            if (p.length < 3 || !p[0].equals("L")) continue;
            // Fact lines go straight into the map, bypassing lembrarFato. Their keys are not
            // normalized, MAX_FATOS is not applied and gosta values are not copied into the like
            // lists. Like and dislike lines go through the normal methods, so deduplication and
            // caps apply.
            if (p[1].equals("fato") && p.length >= 4) fatos.put(p[2], p[3]);
            else if (p[1].equals("gosto")) lembrarGosto(p[2]);
            else if (p[1].equals("nao_gosto")) lembrarNaoGosto(p[2]);
        }
    }

    /**
     * Tabs and newlines become spaces so that a value cannot break the line or field structure.
     */
    private static String limpar(String s) { return s.replace("\t", " ").replace("\n", " "); }
}
