/*
 * Stores a spelling dictionary as a trie held in parallel arrays and answers exact lookup, prefix
 * completion and fuzzy suggestion queries. Every walk starts at node 0 and follows child lists
 * through filho and irmao, whose letters inserir keeps in ascending order so that lookups can stop
 * early. candidatas runs a recursive edit-distance walk over the same nodes, adds adjacent-letter
 * swaps checked with contem, and orders the result with Corretor's distance and Jaro-Winkler
 * scores. Nodes are only ever appended, and qtdNos is always the next free index.
 */
package com.zentedor.yoio.motor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Árvore prefixa (trie) do dicionário ortográfico.
 *
 * <p><b>Representação.</b> Nós armazenados em arrays paralelos. Os filhos de
 * cada nó formam uma <b>lista ligada de irmãos</b>, ordenada por letra:
 * {@code filho[i]} aponta para o primeiro filho e {@code irmao[i]} para o
 * próximo irmão. Cada nó carrega a sua própria letra.
 *
 * <p><b>Nó raiz:</b> o índice {@code 0}. Ele não tem letra nem é palavra final;
 * é o ponto de partida de toda descida.
 *
 * <p>Operações:
 * <ul>
 *   <li>{@link #contem} — pertencimento exato, em tempo proporcional ao
 *       tamanho da palavra;</li>
 *   <li>{@link #prefixo} — coleta palavras por DFS a partir do nó do prefixo;</li>
 *   <li>{@link #candidatas} — a busca por distância de Levenshtein é
 *       desenrolada sobre a própria estrutura da trie, colhendo palavras do
 *       dicionário que estão a até <i>k</i> erros da entrada, mais as
 *       transposições de letras vizinhas que formem palavra conhecida.</li>
 * </ul>
 */
public final class Trie {

    /** Arrays paralelos dos nós. Índice 0 = raiz. */
    private int[] filho;
    private int[] irmao;
    private char[] letra;
    /**
     * A node can be both a word end and an inner node, for example the last 'a' of "casa" when
     * "casas" is also inserted.
     */
    private boolean[] fim;

    /**
     * qtdNos counts the root too, so it is always one more than the number of letter nodes.
     */
    private int qtdNos;
    private int qtdPalavras;

    public Trie() {
        int cap = 1024;
        filho = new int[cap];
        irmao = new int[cap];
        letra = new char[cap];
        fim = new boolean[cap];
        // The root's letter stays '\0' and is never compared, because every walk starts from
        // filho[0] rather than from the root itself.
        qtdNos = 1; // raiz
        qtdPalavras = 0;
        // -1 is the null link in both filho and irmao; every loop over children stops on it.
        filho[0] = -1;
        irmao[0] = -1;
    }

    /** Cria um nó e devolve o índice — cresce os arrays se preciso. */
    private int novoNo(char c) {
        // All four arrays grow together so one index keeps addressing the same node in each; from
        // 1024 the capacity goes to 2048, 4096 and so on.
        if (qtdNos == filho.length) {
            int cap = filho.length * 2;
            filho = Arrays.copyOf(filho, cap);
            irmao = Arrays.copyOf(irmao, cap);
            letra = Arrays.copyOf(letra, cap);
            fim = Arrays.copyOf(fim, cap);
        }
        int id = qtdNos++;
        filho[id] = -1;
        irmao[id] = -1;
        letra[id] = c;
        fim[id] = false;
        return id;
    }

    /** Insere uma palavra. Idempotente. */
    public synchronized void inserir(String palavra) {
        if (palavra == null || palavra.length() == 0) return;
        int no = 0;
        for (int i = 0; i < palavra.length(); i++) {
            char c = palavra.charAt(i);
            // percorre a lista de irmãos, que é mantida ordenada por letra
            int atual = filho[no];
            int anterior = -1;
            // The walk stops at the first sibling whose letter is not smaller, so atual is either
            // the match or the node the new one must precede.
            while (atual != -1 && letra[atual] < c) {
                anterior = atual;
                atual = irmao[atual];
            }
            if (atual != -1 && letra[atual] == c) {
                no = atual;
            } else {
                // Example: with children 'a' and 'c', inserting 'b' ends with anterior at 'a' and
                // atual at 'c', so the new node links to 'c' and 'a' links to it.
                int novo = novoNo(c);
                irmao[novo] = atual;
                if (anterior == -1) {
                    filho[no] = novo;
                } else {
                    irmao[anterior] = novo;
                }
                no = novo;
            }
        }
        // Re-inserting an existing word changes nothing, so qtdPalavras counts distinct words.
        if (!fim[no]) {
            fim[no] = true;
            qtdPalavras++;
        }
    }

    /** Nó alcançado após percorrer {@code s} a partir da raiz; -1 se não há. */
    private int descer(String s) {
        int no = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int atual = filho[no];
            while (atual != -1 && letra[atual] < c) {
                atual = irmao[atual];
            }
            // Since siblings are sorted, meeting a larger letter or the end of the list proves the
            // path does not exist.
            if (atual == -1 || letra[atual] != c) return -1;
            no = atual;
        }
        return no;
    }

    /** Pertencimento exato. */
    public boolean contem(String palavra) {
        if (palavra == null || palavra.length() == 0) return false;
        int no = descer(palavra);
        return no != -1 && fim[no];
    }

    /**
     * Coleta até {@code limite} palavras que começam pelo prefixo dado.
     */
    public List<String> prefixo(String pre, int limite) {
        ArrayList<String> saida = new ArrayList<String>();
        // An empty prefix makes descer return the root, so the whole dictionary is walked up to
        // limite words.
        if (pre == null || limite <= 0) return saida;
        int no = descer(pre);
        if (no == -1) return saida;
        StringBuilder sb = new StringBuilder(pre);
        coletar(no, sb, saida, limite);
        return saida;
    }

    private void coletar(int no, StringBuilder sb, List<String> saida, int limite) {
        if (saida.size() >= limite) return;
        // Pre-order with sorted siblings yields words in character-code order, e.g. "casa", then
        // "casas", then "caso".
        if (fim[no]) saida.add(sb.toString());
        int atual = filho[no];
        while (atual != -1 && saida.size() < limite) {
            sb.append(letra[atual]);
            coletar(atual, sb, saida, limite);
            // Removing the letter after the recursive call lets every sibling reuse the same
            // builder.
            sb.deleteCharAt(sb.length() - 1);
            atual = irmao[atual];
        }
    }

    /**
     * Colhe as palavras do dicionário a, no máximo, {@code k} edições de
     * {@code alvo}, desenrolando a linha da distância de Levenshtein
     * (uma linha da matriz por nó da trie), e as transposições de letras
     * vizinhas de {@code alvo} que estejam no dicionário.
     *
     * @param alvo entrada
     * @param k    erros tolerados
     * @return variantes distintas, ordenadas por distância, Jaro-Winkler e
     *         ordem alfabética
     */
    public List<String> candidatas(String alvo, int k) {
        LinkedHashSet<String> achadas = new LinkedHashSet<String>();
        // A negative k yields an empty list, since no distance can be below zero.
        if (alvo == null || alvo.length() == 0 || k < 0) return new ArrayList<String>(achadas);
        // linha inicial: distância do prefixo vazio até cada prefixo de alvo
        int[] primeira = new int[alvo.length() + 1];
        for (int j = 0; j <= alvo.length(); j++) primeira[j] = j;
        // The root has no letter, so its row is primeira and each top-level child begins its own
        // recursive walk from it.
        for (int f = filho[0]; f != -1; f = irmao[f]) {
            descerDifuso(f, alvo, k, primeira, new StringBuilder(), achadas);
        }
        // transposições de letras vizinhas que formem palavra do dicionário
        for (int i = 0; i + 1 < alvo.length(); i++) {
            // Equal neighbours are skipped because swapping them gives the same string.
            if (alvo.charAt(i) != alvo.charAt(i + 1)) {
                String trocada = alvo.substring(0, i) + alvo.charAt(i + 1) + alvo.charAt(i)
                        + alvo.substring(i + 2);
                // These are kept regardless of k: with k = 1, swapping "ab" to "ba" costs 2 under
                // Levenshtein yet the word is still returned.
                if (contem(trocada)) achadas.add(trocada);
            }
        }
        ArrayList<String> ordenado = new ArrayList<String>(achadas);
        // ordem final: menor distância primeiro, depois a mais parecida por
        // Jaro-Winkler e, por fim, alfabética
        Collections.sort(ordenado, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Both scores are recomputed on every comparison, so sorting costs several
                // distance calculations per candidate.
                int da = Corretor.distancia(alvo, a);
                int db = Corretor.distancia(alvo, b);
                if (da != db) return da - db;
                double ja = Corretor.jaroWinkler(alvo, a);
                double jb = Corretor.jaroWinkler(alvo, b);
                if (ja > jb) return -1;
                if (ja < jb) return 1;
                return a.compareTo(b);
            }
        });
        return ordenado;
    }

    /**
     * Calcula a linha da matriz de distância para o nó {@code no} a partir da
     * linha {@code anterior} do nó-mãe. Guarda a palavra se o nó é final e a
     * distância da palavra inteira cabe em {@code k}; desce aos filhos só se o
     * mínimo da linha ainda couber em {@code k}.
     */
    private void descerDifuso(int no, String alvo, int k, int[] anterior,
                              StringBuilder sb, Set<String> achadas) {
        sb.append(letra[no]);
        int[] atual = new int[alvo.length() + 1];
        // The first cell is the node's depth, the cost of deleting all letters on the path.
        atual[0] = anterior[0] + 1;
        int minAtual = atual[0];
        for (int j = 1; j <= alvo.length(); j++) {
            // Example: alvo "casa" with root row [0,1,2,3,4] and node 'c' gives the row
            // [1,0,1,2,3].
            int custoSub = alvo.charAt(j - 1) == letra[no] ? 0 : 1;
            int valor = Math.min(atual[j - 1] + 1,
                    Math.min(anterior[j] + 1, anterior[j - 1] + custoSub));
            atual[j] = valor;
            if (valor < minAtual) minAtual = valor;
        }
        // The last cell is the distance between the whole path word and the whole alvo.
        if (fim[no] && atual[alvo.length()] <= k) {
            achadas.add(sb.toString());
        }
        // Poda: se o mínimo da linha já passou de k, nenhum descendente pode
        // voltar a caber — os valores da linha nunca diminuem ao descer.
        if (minAtual <= k) {
            int f = filho[no];
            while (f != -1) {
                descerDifuso(f, alvo, k, atual, sb, achadas);
                f = irmao[f];
            }
        }
        // Undoing the append restores the builder for the caller's next sibling.
        sb.deleteCharAt(sb.length() - 1);
    }

    /**
     * Distinct words, not nodes.
     */
    public int tamanho() {
        return qtdPalavras;
    }

    /**
     * Includes the root node.
     */
    public int nos() {
        return qtdNos;
    }
}
