package com.zentedor.yoio.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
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
}
