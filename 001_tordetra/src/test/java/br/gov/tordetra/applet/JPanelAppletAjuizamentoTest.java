/*
 * Drives the ajuizamento applet end to end against ServletListaHashes's local HTTP server. assinar
 * opens the applet with page parameters, types the PIN, loads the token, picks the "teste"
 * certificate and clicks Assinar. It then returns the calls the applet made to its page window.
 * apasEnviadas extracts the APA batches from those calls by parsing each assinarAPAs argument as
 * AssinaturaWrapper JSON. One server serves all tests and is stopped after the last one.
 */
package br.gov.tordetra.applet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pgfn.ajuizamento.domain.assinatura.APA;
import br.gov.pgfn.ajuizamento.domain.assinatura.AssinaturaWrapper;
import br.gov.pgfn.ajuizamento.domain.enums.ErroProcessamento;
import br.gov.tordetra.security.certificate.util.Base64Utils;
import br.gov.tordetra.util.Token;

import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPasswordField;

import netscape.javascript.JSObject;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServletListaHashes;
import stubs.VisualizadorApplet;

/**
 * A applet como a página a executa: PIN, Carregar, o certificado "teste" e Assinar.
 */
public class JPanelAppletAjuizamentoTest {

  private static HttpServer servlet;

  @BeforeClass
  public static void iniciarServlet() throws Exception {
    // Port 0 lets the system choose a free port, which the tests read back through
    // getAddress().getPort().
    servlet = ServletListaHashes.iniciar(0);
  }

  @AfterClass
  public static void pararServlet() {
    servlet.stop(0);
  }

  @Test
  public void assinaAsAPAsEmLotes() throws Exception {
    List<String[]> chamadas = assinar("http://127.0.0.1:" + servlet.getAddress().getPort() + "/", "2");
    // Three ids with at most two per batch need two batches, so two assinarAPAs calls are
    // expected, carrying all three APAs between them.
    List<APA> apas = apasEnviadas(chamadas, 2);
    assertEquals(3, apas.size());
    for (APA apa : apas) {
      assertTrue(apa.isAssinado());
      assertEquals(2, apa.getDocumentos().size());
      for (int i = 0; i < apa.getDocumentos().size(); i++) {
        // The server hashed documento(id, "77", n) for n = 1 and 2, so list index i maps to
        // document i + 1. The detached signature verifies only if its message-digest holds that
        // hash.
        assertTrue(Token.confere(Base64Utils.base64Decode(apa.getDocumentos().get(i).getHashAssinado()),
            ServletListaHashes.documento(apa.getId(), "77", i + 1).getBytes(UTF_8)));
      }
    }
    // Counted from the end: the third-from-last call must be atualizarIndicadoresAssinatura, and
    // the last call must carry the final message.
    assertEquals("atualizarIndicadoresAssinatura", chamadas.get(chamadas.size() - 3)[0]);
    assertEquals("Procedimento finalizado.", chamadas.get(chamadas.size() - 1)[1]);
  }

  @Test
  public void parametroInvalidoNaoAssina() throws Exception {
    // "dois" is not a number, so the test expects the invalid-parameter message and no batch sent.
    List<String[]> chamadas = assinar("http://127.0.0.1:" + servlet.getAddress().getPort() + "/", "dois");
    assertEquals("Parâmetro(s) enviado(s) à applet inválido(s).", chamadas.get(chamadas.size() - 1)[1]);
    apasEnviadas(chamadas, 0);
  }

  @Test
  public void servidorForaDoArMarcaAsAPAs() throws Exception {
    int porta;
    // Binding port 0 and closing the socket at once yields a port with nothing listening, so every
    // request to it fails.
    try (ServerSocket livre = new ServerSocket(0)) {
      porta = livre.getLocalPort();
    }
    // Even with the server unreachable, two batches are still expected, with each APA marked with
    // the communication error and left unsigned.
    List<APA> apas = apasEnviadas(assinar("http://127.0.0.1:" + porta + "/", "2"), 2);
    assertEquals(3, apas.size());
    for (APA apa : apas) {
      assertEquals(ErroProcessamento.ERRO_COMUNICACAO_SERVIDOR_PROCESSAMENTO, apa.getErro());
      assertFalse(apa.isAssinado());
    }
  }

  private static List<String[]> assinar(String pUrl, String pQtdMaximaAPAs) throws Exception {
    Applet applet = VisualizadorApplet.abrir(JPanelAppletAjuizamento.class.getName(),
        "action=" + AppletAssinaturaAction.class.getName(), "urlServletListaHashes=" + pUrl,
        "numeroProcurador=77", "cpfUsuarioAplicacao=12345678909", "qtdMaximaAPAs=" + pQtdMaximaAPAs,
        "idAPAs=[1,2,3]");
    // Order matters: the PIN must be in place before Carregar, and the alias can only be selected
    // after the list is filled.
    componente(applet, JPasswordField.class, null).setText("1234");
    componente(applet, AbstractButton.class, "Carregar").doClick();
    // Overrides Carregar's default selection of the first alias. False turns scrolling off.
    componente(applet, JList.class, null).setSelectedValue("teste", false);
    componente(applet, AbstractButton.class, "Assinar").doClick();
    // getWindow returns the same window for the same applet, so this list holds every page call
    // the applet made.
    return JSObject.getWindow(applet).getChamadas();
  }

  private static List<APA> apasEnviadas(List<String[]> pChamadas, int pLotes) throws Exception {
    List<APA> apas = new ArrayList<APA>();
    int lotes = 0;
    for (String[] chamada : pChamadas) {
      // Only assinarAPAs calls carry a batch, and their argument is the JSON.
      if (chamada[0].equals("assinarAPAs")) {
        lotes++;
        apas.addAll(new ObjectMapper().readValue(chamada[1], AssinaturaWrapper.class).getApas());
      }
    }
    assertEquals(pLotes, lotes);
    return apas;
  }

  /**
   * Depth-first search in component order that returns the first match, or null when nothing
   * matches. When text is given, the match is cast to AbstractButton, so pTipo must then be a
   * button type.
   */
  private static <T extends Component> T componente(Container pPai, Class<T> pTipo, String pTexto) {
    for (Component filho : pPai.getComponents()) {
      if (pTipo.isInstance(filho) && (pTexto == null || pTexto.equals(((AbstractButton) filho).getText()))) {
        return pTipo.cast(filho);
      }
      T achado = filho instanceof Container ? componente((Container) filho, pTipo, pTexto) : null;
      if (achado != null) {
        return achado;
      }
    }
    return null;
  }
}
