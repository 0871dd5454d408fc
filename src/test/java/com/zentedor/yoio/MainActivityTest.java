package com.zentedor.yoio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tela de conversa, do jeito que a pessoa usa: sem rede, só as respostas locais do motor. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void abreComConversaEntradaEBotaoEEnvioVazioNaoAdicionaNada() throws Exception {
        Tela tela = new Tela();
        assertNotNull(tela.activity.findViewById(R.id.entrada));
        assertNotNull(tela.activity.findViewById(R.id.enviar));
        assertEquals("", tela.dizer("   ", 0));
        assertEquals("", tela.conversa());
    }

    @Test
    public void comandoGanhaARespostaDoMotor() throws Exception {
        String resposta = new Tela().dizer("!radical cantoras", 0);
        assertTrue(resposta, resposta.startsWith("radical (stemming") && resposta.contains("cantoras -> cant"));
    }

    @Test
    public void prefixoCompletaNaListaDePalavrasCarregada() throws Exception {
        String resposta = new Tela().esperarLista().dizer("!prefixo casa", 0);
        assertTrue(resposta, resposta.contains("casamento") || resposta.contains("casaco"));
    }

    @Test
    public void nomeContadoSobreviveAoReinicioDaTela() throws Exception {
        Tela primeira = new Tela();
        primeira.dizer("meu nome e Caio", 0);
        primeira.controle.pause().stop().destroy();
        String resposta = new Tela().dizer("qual meu nome", 0);
        assertTrue(resposta, resposta.contains("caio"));
    }

    @Test
    public void wifiAbreOPainelDeRede() throws Exception {
        Tela tela = new Tela();
        tela.dizer("wifi", 0);
        Intent aberta = shadowOf(tela.activity).getNextStartedActivity();
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, aberta.getAction());
    }

    @Test
    public void zoarDaUmaParodiaRotuladaFeitaPeloGerador() throws Exception {
        Tela tela = new Tela();
        tela.dizer("eu gosto de gato", 0);
        String resposta = tela.dizer("!zoar gato", 0);
        assertTrue(resposta, resposta.startsWith("paródia") && resposta.contains("gato") && !resposta.contains("ainda"));
    }

    @Test
    public void conversaSemRespostaLocalNemPesquisaSegueComMarkovify() throws Exception {
        String resposta = new Tela().dizer("oi tudo bem", 0);
        assertTrue(resposta, resposta.length() > 0);
    }
}
