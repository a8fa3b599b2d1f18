package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web application's servlet that lists the document hashes of the APAs: an HTTP server on
 * 127.0.0.1 (port as argument) that takes the POST form "idAPAs=[1, 2]&numeroProcurador=..." and answers the
 * AssinaturaWrapper JSON, each id an APA with two documents whose hash is the SHA-256 (Base64) of the text
 * that documento() makes from the id and the procurador number; 400 when idAPAs is missing or not a list.
 */
public class ServletListaHashes {

  public static void main(String[] args) throws IOException {
    iniciar(Integer.parseInt(args[0]));
  }

  public static HttpServer iniciar(int pPorta) throws IOException {
    HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", pPorta), 0);
    servidor.createContext("/", ServletListaHashes::responder);
    servidor.start();
    return servidor;
  }

  /** O texto do documento número pNumero da APA. */
  public static String documento(long pIdAPA, String pProcurador, int pNumero) {
    return "APA " + pIdAPA + " - documento " + pNumero + " - procurador " + pProcurador;
  }

  private static void responder(HttpExchange pTroca) throws IOException {
    Map<String, String> formulario = new HashMap<>();
    for (String par : new String(pTroca.getRequestBody().readAllBytes(), UTF_8).split("&")) {
      String[] nomeValor = par.split("=", 2);
      formulario.put(nomeValor[0], URLDecoder.decode(nomeValor.length > 1 ? nomeValor[1] : "", UTF_8));
    }
    String ids = formulario.getOrDefault("idAPAs", "");
    byte[] resposta;
    if (ids.matches("\\[[0-9, ]*\\]")) {
      StringBuilder json = new StringBuilder();
      Matcher id = Pattern.compile("[0-9]+").matcher(ids);
      while (id.find()) {
        json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(id.group()).append(",\"documentos\":[");
        for (int numero = 1; numero <= 2; numero++) {
          String texto = documento(Long.parseLong(id.group()), formulario.get("numeroProcurador"), numero);
          json.append(numero == 1 ? "" : ",").append("{\"hash\":\"").append(sha256(texto)).append("\"}");
        }
        json.append("]}");
      }
      resposta = ("{\"apas\":[" + json + "]}").getBytes(UTF_8);
      pTroca.sendResponseHeaders(200, resposta.length);
    } else {
      resposta = "idAPAs ausente ou inválido".getBytes(UTF_8);
      pTroca.sendResponseHeaders(400, resposta.length);
    }
    try (OutputStream saida = pTroca.getResponseBody()) {
      saida.write(resposta);
    }
  }

  private static String sha256(String pTexto) {
    try {
      return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pTexto.getBytes(UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
