package com.zentedor.yoio.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

/** Regras do motor em que as conversas da tela se apoiam. */
public class MotorTest {

    /** Responde e aprende, na ordem da tela. */
    private static String dizer(Motor motor, String frase) {
        String resposta = motor.responderLocal(frase);
        motor.aprenderFrase(frase);
        return resposta;
    }

    @Test
    public void fraseDitaDuasVezesNaoVoltaComoResposta() {
        Motor motor = new Motor();
        dizer(motor, "qual a capital da franca");
        assertNotEquals("qual a capital da franca", dizer(motor, "qual a capital da franca"));
        assertEquals("qual a capital da franca", motor.consultaPesquisa("qual a capital da franca"));
    }

    @Test
    public void entidadePrincipalEAPrimeiraDaFraseOuNenhuma() {
        assertEquals("Sophie Charlotte", Entidade.principal("quem foi Sophie Charlotte e Carmen Miranda"));
        assertNull(Entidade.principal("quem ganhou o jogo ontem"));
    }

    @Test
    public void consultaLevaAEntidadeEmFocoENaoPesquisaPessoalNemOpiniao() {
        Motor motor = new Motor();
        dizer(motor, "quem foi Santos Dumont");
        dizer(motor, "quando ele nasceu");
        assertTrue(motor.consultaPesquisa("quando ele nasceu").contains("Santos Dumont"));
        assertNull(motor.consultaPesquisa("eu estou pensando em criar uma lore"));
        assertNull(motor.consultaPesquisa("o que voce acha de gatos"));
    }

    @Test
    public void palavraDesconhecidaDeixaDeSerDepoisDeAprendida() throws Exception {
        Motor motor = new Motor();
        motor.palavrasPtBr.carregar(new FileInputStream("src/main/assets/palavras-ptbr.txt.gz"));
        ClassificadorFrase.Resultado antes = motor.classificarFrase("cafuné");
        assertEquals(ClassificadorFrase.Rota.PALAVRA, antes.rota);
        motor.aprenderSentido(antes.palavra, "carinho na cabeça");
        assertNotEquals(ClassificadorFrase.Rota.PALAVRA, motor.classificarFrase("cafuné").rota);
    }

    @Test
    public void listaDePalavrasDoAssetDescompactaPalavraPorPalavra() throws Exception {
        PalavrasPtBr palavras = new PalavrasPtBr();
        assertEquals(257952, palavras.carregar(new FileInputStream("src/main/assets/palavras-ptbr.txt.gz")));
        assertTrue(palavras.conhece("biblioteca") && palavras.conhece("acao") && !palavras.conhece("bibliotecx"));
        assertEquals("joga", palavras.corrigir("jgoa"));
    }

    @Test
    public void contextoSalvoVoltaComNomeGostoEEntidade() {
        Motor motor = new Motor();
        dizer(motor, "meu nome e Caio");
        dizer(motor, "gosto de hyperpop");
        dizer(motor, "quem foi Carmen Miranda");
        Motor depois = new Motor();
        depois.desserializarContexto(motor.serializarContexto());
        assertTrue(depois.responderLocal("qual meu nome").contains("caio"));
        assertTrue(depois.gostos().contains("hyperpop"));
        assertEquals("Carmen Miranda", depois.estado.entidade());
    }

    @Test
    public void comandosLocaisLeemSoOArgumentoEOTemaInteiro() {
        Motor motor = new Motor();
        assertEquals("casa se fala assim: ca-sa. Escreve: casa.", motor.responderLocal("como se fala casa"));
        assertEquals("corrigido. não erro isso de novo.", motor.responderLocal("corrige bom dia = 10:30"));
        assertEquals("10:30", motor.correcao.corrigir("bom dia"));
        assertFalse(motor.responderLocal("descreve o celular").contains("Lula"));
        assertTrue(motor.responderLocal("o computador travou").startsWith("Celular travou"));
    }

    @Test
    public void intencaoNegacaoEMemoriaNaoSeConfundem() {
        assertEquals(Intencao.Tipo.FOLLOWUP, Intencao.classificar("como assim"));
        assertFalse(Negacao.negada("nao, mas estou triste", "triste"));
        Qna qna = new Qna();
        qna.desserializar("capital da franca\tParis\t0.95\na capital da franca\tParis\t1.0\n");
        assertEquals("Paris", qna.responder("capital da franca"));
    }

    @Test
    public void markovNaoRepetePalavraQueOPesoBloqueou() {
        for (long semente = 0; semente < 40; semente++) {
            Montador montador = new Montador(semente);
            for (String frase : new String[]{"verao quente seca rio", "rio seca campo verde",
                    "campo verde chama chuva", "chuva molha campo aberto"}) montador.aprender(frase);
            String gerada = montador.gerar("verao", 7);
            if (gerada == null) continue;
            List<String> palavras = Arrays.asList(gerada.split(" "));
            assertEquals(gerada, palavras.size(), new HashSet<>(palavras).size());
        }
    }

    @Test
    public void autonomiaBarraTemaSensivelELinkVaiCodificado() {
        assertFalse(Autonomia.podeAgendar(true, 100_000_000L, 0, "Dor de cabeça de novo", false));
        assertTrue(ResumoLink.api("https://ex.com/p?a=1&b=2").endsWith("?url=https%3A%2F%2Fex.com%2Fp%3Fa%3D1%26b%3D2"));
    }
}
