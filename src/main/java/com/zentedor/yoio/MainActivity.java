/*
 * The chat screen and the program's start. It owns one Motor, restores the engine's context from
 * the app's preferences at start and saves it when the screen pauses, and loads the word list off
 * the UI thread. A sent sentence takes, in order: wifi, a source family, the local reply (offline:
 * Offline.responder), a web search in the background, an unknown word looked up and learned, and
 * last the Markovify reply that keeps the conversation going.
 */
package com.zentedor.yoio;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentedor.yoio.motor.ClassificadorFrase;
import com.zentedor.yoio.motor.Motor;
import com.zentedor.yoio.motor.Normalizador;
import com.zentedor.yoio.motor.Offline;
import com.zentedor.yoio.motor.PesquisaSubprocesso;
import com.zentedor.yoio.pesquisa.BuscadorWeb;
import com.zentedor.yoio.pesquisa.Pesquisas;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A conversa: entrada -> Motor -> resposta na tela.
 */
public class MainActivity extends Activity {

    private final Motor motor = new Motor();
    /** Trabalho de fundo em ordem: a carga da lista de palavras, depois as buscas das famílias. */
    final ExecutorService fundo = Executors.newSingleThreadExecutor();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private PesquisaSubprocesso subprocesso;
    private ScrollView rolagem;
    private TextView conversa;
    private EditText entrada;

    @Override
    protected void onCreate(Bundle salvo) {
        super.onCreate(salvo);
        setContentView(R.layout.activity_main);
        rolagem = findViewById(R.id.rolagem);
        conversa = findViewById(R.id.conversa);
        entrada = findViewById(R.id.entrada);
        motor.desserializarContexto(getPreferences(MODE_PRIVATE).getString("contexto", null));
        subprocesso = new PesquisaSubprocesso(new BuscadorWeb());
        fundo.execute(() -> {
            try {
                motor.palavrasPtBr.carregar(getAssets().open("palavras-ptbr.txt.gz"));
            } catch (IOException e) {
                // sem a lista, !prefixo segue respondendo que o dicionário carrega
            }
        });
        findViewById(R.id.enviar).setOnClickListener(v -> enviar());
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferences(MODE_PRIVATE).edit().putString("contexto", motor.serializarContexto()).apply();
    }

    @Override
    protected void onDestroy() {
        subprocesso.parar();
        fundo.shutdownNow();
        super.onDestroy();
    }

    private void enviar() {
        final String frase = entrada.getText().toString().trim();
        if (frase.isEmpty()) return;
        entrada.setText("");
        mostrar("você", frase);
        if (Normalizador.canonico(frase).equals("wifi")) {
            startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            return;
        }
        // "pypi flask", "github yoio": a família com rota vai direto à fonte dela
        final String[] partes = frase.split("\\s+", 2);
        final String familia = partes[0].toLowerCase(Locale.ROOT);
        if (partes.length == 2 && Pesquisas.rota(familia, partes[1]) != null) {
            fundo.execute(() -> {
                List<String> linhas = BuscadorWeb.linhas(Pesquisas.buscar(familia, partes[1]), BuscadorWeb.NOMES);
                String r = linhas.isEmpty() ? "não achei nada em " + familia + " pra " + partes[1]
                        : TextUtils.join("\n", linhas);
                ui.post(() -> mostrar("yoio", r));
            });
            return;
        }
        // responder antes de aprender: aprendida antes, a frase voltaria como a própria resposta
        String local = online() ? motor.responderLocal(frase) : Offline.responder(motor, frase, subprocesso);
        motor.aprenderFrase(frase);
        if (local != null) {
            responder(local);
            return;
        }
        String consulta = motor.consultaPesquisa(frase);
        if (consulta != null) {
            subprocesso.pesquisar(consulta, (c, resposta) -> ui.post(() -> {
                motor.aprenderPar(frase, resposta);
                motor.aprenderPesquisa(resposta);
                responder(resposta);
            }));
            return;
        }
        final ClassificadorFrase.Resultado leitura = motor.classificarFrase(frase);
        if (leitura.rota == ClassificadorFrase.Rota.PALAVRA) {
            subprocesso.pesquisar(leitura.palavra, (c, sentido) -> ui.post(() -> {
                motor.aprenderSentido(leitura.palavra, sentido);
                responder(leitura.palavra + ": " + sentido);
            }));
            return;
        }
        String m = motor.montarMarkovify(frase);
        responder(m != null ? m : "aham.");
    }

    private boolean online() {
        NetworkInfo rede = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }

    private void responder(String resposta) {
        mostrar("yoio", resposta);
        motor.aprenderResposta(resposta);
    }

    private void mostrar(String quem, String texto) {
        conversa.append(quem + ": " + texto + "\n");
        rolagem.post(() -> rolagem.fullScroll(View.FOCUS_DOWN));
    }
}
