package com.zentedor.yoio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.zentedor.yoio.pesquisa.Http;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** As buscas da tela contra o stubs/ApisLocais.java, iniciado aqui numa porta livre. */
@RunWith(RobolectricTestRunner.class)
public class PesquisaTest {

    private static Process apis;

    @BeforeClass
    public static void iniciarApisLocais() throws Exception {
        int porta;
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        apis = new ProcessBuilder(java, "stubs/ApisLocais.java", String.valueOf(porta)).redirectErrorStream(true).start();
        String pronto = new BufferedReader(new InputStreamReader(apis.getInputStream())).readLine();
        assertTrue(pronto, pronto != null && pronto.startsWith("ApisLocais ouvindo"));
        System.setProperty("yoio.http", "http://127.0.0.1:" + porta);
    }

    @AfterClass
    public static void pararApisLocais() {
        System.clearProperty("yoio.http");
        apis.destroy();
    }

    @Test
    public void perguntaVaiAWebVoltaResumidaEDepoisVemDaMemoria() throws Exception {
        Tela tela = new Tela();
        String resposta = tela.dizer("quem foi Santos Dumont", 10);
        assertTrue(resposta, resposta.contains("aeronauta brasileiro"));
        // "ele" vira a entidade em foco, e a data curta abre a resposta
        String data = tela.dizer("quando ele nasceu", 10);
        assertTrue(data, data.startsWith("20 de julho de 1873. "));
        assertEquals(resposta, tela.dizer("quem foi Santos Dumont", 0));
    }

    @Test
    public void palavraDesconhecidaEBuscadaEAprendida() throws Exception {
        Tela tela = new Tela().esperarLista();
        String sentido = tela.dizer("cafuné", 10);
        assertTrue(sentido, sentido.startsWith("cafune: ") && sentido.contains("carinho"));
        String significado = tela.dizer("significado de cafune", 0);
        assertTrue(significado, significado.contains("carinho"));
    }

    @Test
    public void familiaMostraNomeEDescricaoOuDizQueNaoAchou() throws Exception {
        Tela tela = new Tela();
        assertEquals("flask\nUm microframework web simples para Python.", tela.dizer("pypi flask", 10));
        assertEquals("não achei nada em pypi pra pacoteinexistente", tela.dizer("pypi pacoteinexistente", 10));
        assertNotNull(Http.get("https://pypi.org/pypi/flask/json"));
        assertNull(Http.get("https://pypi.org/pypi/pacoteinexistente/json"));
    }

    @Test
    public void semRedeGuardaAPerguntaEDepoisRespondeDoCache() throws Exception {
        Tela tela = new Tela();
        ConnectivityManager rede = (ConnectivityManager) tela.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(rede).setActiveNetworkInfo(null);
        String aviso = tela.dizer("quem foi Carmen Miranda", 0);
        assertTrue(aviso, aviso.contains("guardei a pergunta"));
        String resposta = aviso;
        for (long fim = System.currentTimeMillis() + 10000; resposta.contains("guardei") && System.currentTimeMillis() < fim; ) {
            Thread.sleep(200);
            resposta = tela.dizer("quem foi Carmen Miranda", 0);
        }
        assertTrue(resposta, resposta.contains("cantora e atriz"));
    }
}
