/*
 * Runs a batch digital-signature flow inside a browser applet. It first checks that the chosen
 * certificate is valid and that its CPF matches the logged-in user. It then reads the applet
 * parameters and builds one PKCS7 signer. The APA ID list is sent to a servlet in slices of
 * qtdMaximaAPAs; the servlet answers with document hashes as JSON. Each hash is signed, and every
 * signed slice goes back to the page through the JavaScript function assinarAPAs. The slicing
 * state lives in contadorEnvioServlet and ultimoAPAEnviado, which getSubListaIdAPAs advances once
 * per loop pass in execute.
 */
package br.gov.tordetra.applet;

import br.gov.pgfn.ajuizamento.domain.assinatura.APA;
import br.gov.pgfn.ajuizamento.domain.assinatura.AssinaturaWrapper;
import br.gov.pgfn.ajuizamento.domain.assinatura.Documento;
import br.gov.pgfn.ajuizamento.domain.enums.ErroProcessamento;
import br.gov.tordetra.security.applet.action.AbstractAppletExecute;
import br.gov.tordetra.security.applet.certificate.ICPBrasilCertificate;
import br.gov.tordetra.security.certificate.util.Base64Utils;
import br.gov.tordetra.security.signer.pkcs7.PKCS7Signer;
import br.gov.tordetra.security.signer.pkcs7.attribute.MessageDigest;
import br.gov.tordetra.util.AppletUtil;
import br.gov.tordetra.util.AssinadorUtil;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.List;

import javax.swing.JOptionPane;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class AppletAssinaturaAction extends AbstractAppletExecute {

  // Lista de ID's das APAs que foram enviadas
  private List<Long> listaIdAPAs;

  private String numeroProcurador;

  // URL da servlet que irá retornar a lista dos hashs dos documentos referente
  // as APAs enviadas, bem como o procurador correspondente
  private String urlServletListaHashes;

  // CPF de quem está logado
  private String cpfUsuarioAplicacao;

  /**
   * Running count of APAs processed across all slices, used only in progress text. It also counts
   * APAs whose signing failed.
   */
  private int contadorAPAAssinado;

  /**
   * Number of slices requested so far. getSubListaIdAPAs increments it before computing slice
   * bounds, so it is 1 during the first request.
   */
  private int contadorEnvioServlet;

  // Define a quantidade máxima de APA que pode ser enviada e recuperada por
  // solicitação ao sistema
  private int qtdMaximaAPAs;

  // Indica que a última APA foi enviada
  private boolean ultimoAPAEnviado;

  private final String CHARACTER_ENCODING = "UTF-8";

  private ObjectMapper mapper = new ObjectMapper();

  @Override
  public void execute(KeyStore pKeystore, String pAlias, Applet pApplet) {
    pApplet.resize(600, 285);
    AppletUtil.exibirProgressoAssinatura(pApplet, true,
        "Iniciando procedimento...");
    // checkValidityCertificate also returns false when the alias has no certificate or any
    // exception occurs, so this same expiry message covers those cases. It checks only the first
    // certificate of the chain.
    if (!AssinadorUtil.checkValidityCertificate(pKeystore, pAlias)) {
      JOptionPane.showMessageDialog(null, "O certificado selecionado está expirado.",
          "Certificado expirado.", JOptionPane.INFORMATION_MESSAGE);
      AppletUtil.exibirProgressoAssinatura(pApplet, true,
          "Procedimento cancelado.");
      destroy(pApplet);
      return;
    }
    String cpfCertificado = null;
    try {
      urlServletListaHashes = pApplet.getParameter("urlServletListaHashes");
      numeroProcurador = pApplet.getParameter("numeroProcurador");
      cpfUsuarioAplicacao = pApplet.getParameter("cpfUsuarioAplicacao");
      qtdMaximaAPAs = Integer.valueOf(pApplet.getParameter("qtdMaximaAPAs"));
      // idAPAs must be a JSON array of numbers such as [10,11,12]; a parse failure or a
      // non-numeric qtdMaximaAPAs lands in the catch below.
      listaIdAPAs = mapper.readValue(pApplet.getParameter("idAPAs"),
          new TypeReference<List<Long>>() {
          });
    } catch (Exception e) {
      AppletUtil.executarMetodoJS(pApplet, "exibirErro",
          "Parâmetro(s) enviado(s) à applet inválido(s).");
      destroy(pApplet);
      return;
    }
    try {
      cpfCertificado = getCpfCertificado(pKeystore, pAlias);
    } catch (Exception e) {
      AppletUtil.executarMetodoJS(pApplet, "exibirErro",
          "Erro ao recuperar CPF do usuario assinador.");
      destroy(pApplet);
      return;
    }
    // Signing proceeds only when the CPF read from the certificate equals the cpfUsuarioAplicacao
    // page parameter.
    if (!cpfCertificado.equals(cpfUsuarioAplicacao)) {
      JOptionPane.showMessageDialog(null,
          "O CPF do usuário logado diverge do CPF encontrado no certificado.",
          "CPF divergente.", JOptionPane.INFORMATION_MESSAGE);
      AppletUtil.exibirProgressoAssinatura(pApplet, true,
          "Procedimento cancelado.");
      destroy(pApplet);
      return;
    }
    PKCS7Signer signer = null;
    try {
      signer = AssinadorUtil.criarAssinador(pKeystore, pAlias);
    } catch (Exception e) {
      AppletUtil.executarMetodoJS(pApplet, "exibirErro",
          "Erro ao criar o assinador.");
      pApplet.destroy();
      return;
    }

    // Each pass requests and signs one slice; the flag is set by getSubListaIdAPAs when it hands
    // out the final slice.
    while (!ultimoAPAEnviado) {
      AssinaturaWrapper wrapper = gerarDocumentosAPAsAssinados(
          getSubListaIdAPAs());
      assinar(wrapper, pApplet, signer);

    }

    AppletUtil.executarMetodoJS(pApplet, "atualizarIndicadoresAssinatura", "");

    AppletUtil.exibirProgressoAssinatura(pApplet, true,
        "Procedimento finalizado.");
    destroy(pApplet);
  }

  /**
   * Example with 5 IDs and a maximum of 2: the first call gives [0,2), the second [2,4), and the
   * third finds 5 > 6 false, gives [4,5) and sets the flag. An empty list yields subList(0,0) and
   * ends after one request. The result is a view backed by listaIdAPAs.
   */
  private List<Long> getSubListaIdAPAs() {
    int indiceUltimoAPAEnvio;
    if (listaIdAPAs.size() > ++contadorEnvioServlet * qtdMaximaAPAs) {
      indiceUltimoAPAEnvio = contadorEnvioServlet * qtdMaximaAPAs;
    } else {
      indiceUltimoAPAEnvio = listaIdAPAs.size();
      ultimoAPAEnviado = true;
    }
    return listaIdAPAs.subList((contadorEnvioServlet - 1) * qtdMaximaAPAs,
        indiceUltimoAPAEnvio);
  }

  /**
   * Any non-200 status or exception still yields a wrapper, built by tratarErro, with every
   * requested ID marked ERRO_COMUNICACAO_SERVIDOR_PROCESSAMENTO. The page therefore receives a
   * result for each APA.
   */
  private AssinaturaWrapper gerarDocumentosAPAsAssinados(
      List<Long> pListaIdAPAs) {
    HttpURLConnection servletConnection = null;
    OutputStreamWriter wr = null;
    try {
      URL url = new URL(urlServletListaHashes);
      String parametros = getParametrosRequisicao(pListaIdAPAs);

      servletConnection = (HttpURLConnection) url.openConnection();
      servletConnection.setDoInput(true);
      servletConnection.setDoOutput(true);
      servletConnection.setUseCaches(false);
      servletConnection.setRequestMethod("POST");
      servletConnection.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      // Length is taken with the default charset while the body is written as UTF-8; both match
      // because URL-encoded text is pure ASCII.
      servletConnection.setRequestProperty("Content-Length",
          Integer.toString(parametros.getBytes().length));

      wr = new OutputStreamWriter(servletConnection.getOutputStream(),
          CHARACTER_ENCODING);
      wr.write(parametros);
      wr.flush();
      // Closing the writer completes the request body before getResponseCode reads the reply. The
      // finally block repeats flush and close and ignores the IOException this can raise.
      wr.close();

      // Trata a resposta
      if (servletConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        return lerDadosRecebidos(servletConnection);
      } else {
        return tratarErro(pListaIdAPAs,
            ErroProcessamento.ERRO_COMUNICACAO_SERVIDOR_PROCESSAMENTO);
      }
    } catch (Exception e) {
      return tratarErro(pListaIdAPAs,
          ErroProcessamento.ERRO_COMUNICACAO_SERVIDOR_PROCESSAMENTO);
    } finally {
      if (wr != null) {
        try {
          wr.flush();
          wr.close();
        } catch (IOException e) {
        }
      }
      if (servletConnection != null) {
        servletConnection.disconnect();
      }
    }
  }

  /**
   * The slice is sent in its List.toString form, so [3, 7] becomes idAPAs=%5B3%2C+7%5D followed by
   * &numeroProcurador=…
   */
  private String getParametrosRequisicao(List<Long> pListaIdAPAs)
      throws IOException {
    StringBuilder paramRequisicao = new StringBuilder();
    paramRequisicao.append("idAPAs=")
        .append(URLEncoder.encode(pListaIdAPAs.toString(), CHARACTER_ENCODING));
    paramRequisicao.append("&numeroProcurador=").append(URLEncoder
        .encode(numeroProcurador, CHARACTER_ENCODING));
    return paramRequisicao.toString();
  }

  /**
   * Lines are joined without separators, and the whole text is parsed as one AssinaturaWrapper.
   */
  private AssinaturaWrapper lerDadosRecebidos(URLConnection pServletConnection)
      throws IOException {
    BufferedReader reader = null;
    StringBuffer arquivoJSON = new StringBuffer();
    try {
      reader = new BufferedReader(
          new InputStreamReader(pServletConnection.getInputStream(),
              CHARACTER_ENCODING));
      String linha;
      while ((linha = reader.readLine()) != null) {
        arquivoJSON.append(linha);
      }
      return mapper.readValue(arquivoJSON.toString(), AssinaturaWrapper.class);
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
  }
  
  /**
   * Each document hash is Base64-decoded, attached as a MessageDigest attribute to the shared
   * signer and signed with null content, so only hashes ever reach the applet. An APA counts as
   * signed only if no earlier error is set. A failure marks that APA with
   * ERRO_ASSINATURA_HASH_DOCUMENTO and the loop continues.
   */
  private void assinar(AssinaturaWrapper pWrapper, Applet pApplet, PKCS7Signer pSigner) {
    for (APA apa : pWrapper.getApas()) {
      try {
        AppletUtil.exibirProgressoAssinatura(pApplet, true, "Processando APA ("
            + ++contadorAPAAssinado + " de " + listaIdAPAs.size() + ")...");
        for(Documento documento : apa.getDocumentos()) {
          byte[] hash = Base64Utils.base64Decode(documento.getHash());
          pSigner.addAttribute(new MessageDigest(hash));
          byte[] signed = pSigner.signer(null);
          documento.setHashAssinado(Base64Utils.base64Encode(signed));
        }
        apa.setAssinado(apa.getErro() == null);
      } catch (Exception e) {
        apa.setErro(ErroProcessamento.ERRO_ASSINATURA_HASH_DOCUMENTO);
      }
    }
    try {
      // The whole slice, including failed APAs, is serialised to JSON and handed to the page.
      AppletUtil.executarMetodoJS(pApplet, "assinarAPAs",
          mapper.writeValueAsString(pWrapper));
    } catch (Exception e) {
      // executarMetodoJS wraps a failed JavaScript call in a RuntimeException, which is caught
      // here and reported through exibirErro.
      AppletUtil.executarMetodoJS(pApplet, "exibirErro", e.getMessage());
    }
  }

  @Override
  public void cancel(KeyStore pKeystore, String pAlias, Applet pApplet) {
    
  }

  /**
   * Returns null when the list is null; otherwise it returns one APA per ID, carrying only its id
   * and the error.
   */
  private AssinaturaWrapper tratarErro(List<Long> pListaIdAPAs,
      ErroProcessamento pErro) {
    AssinaturaWrapper wrapper = null;
    APA apa = null;
    if (pListaIdAPAs != null) {
      wrapper = new AssinaturaWrapper();
      for (Long idAPA : pListaIdAPAs) {
        apa = new APA();
        apa.setId(idAPA);
        apa.setErro(pErro);
        wrapper.getApas().add(apa);
      }
    }
    return wrapper;
  }

  /**
   * Reads the CPF through the inherited getICPBrasilCertificate helper; a KeyStoreException
   * propagates to execute, which reports it.
   */
  private String getCpfCertificado(KeyStore pKeystore, String pAlias)
      throws KeyStoreException {
    ICPBrasilCertificate certificado = getICPBrasilCertificate(pKeystore,
        pAlias, false);
    return certificado.getCpf();
  }

  private void destroy(Applet pApplet) {
    pApplet.destroy();
    System.gc();
  }
}
