package br.gov.tordetra.util;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Classe utilitária para auxílio no tratamento comum de objetos da Applet
 *
 *
 */
public class AppletUtil {

  /**
   * Método responsável por injetar um valor no campo
   * informado do HTML.
   *
   * @param pApplet   objeto applet para montar referência para o HTML
   * @param pId       id do campo no HTML (imputText ou inputHidden)
   * @param pValue    valor a ser incluido no input text do HTML.
   */
  public static void setValueHTML(Applet pApplet, String pId, String pValue) {
    JSObject window = JSObject.getWindow(pApplet);
    JSObject document = (JSObject) window.getMember("document");
    // Passing the id as a call argument avoids building JavaScript source, so quotes in the id
    // cannot alter the script.
    JSObject element = (JSObject) document.call("getElementById", new Object[] { pId });
    element.setMember("value", pValue);
  }

  /**
   * Método responsável por exibir o progresso da assinatura na applet.
   *
   * @param pApplet           applet
   * @param pOcultaAntes      indica se o progresso deve ser ocultado antes de exibir o progresso da assinatura
   * @param pDetalheProgresso mensagem do progresso da assinatura
   */
  public static void exibirProgressoAssinatura(Applet pApplet, boolean pOcultaAntes, String pDetalheProgresso) {
    // Hiding first prevents a previous progress message from staying visible alongside the new
    // one.
    if (pOcultaAntes) {
      ocultarProgressoAssinatura(pApplet);
    }

    executarMetodoJS(pApplet, "exibirProgressoAssinatura", pDetalheProgresso);
  }

  /**
   * Método responsável por ocultar o progresso da assinatura na applet.
   *
   * @param pApplet applet
   */
  public static void ocultarProgressoAssinatura(Applet pApplet) {
    executarMetodoJS(pApplet, "ocultarProgressoAssinatura", "");
  }

  /**
   * Permite chamar métodos JavaScript a partir da Applet, se houver um erro ao invocar o método javascript é lançado uma
   * RuntimeException indicando o erro.
   *
   * @param pApplet       applet para montar referencia para a página HTML
   * @param pNomeMetodo   nome do método a ser executado em JavaScript
   * @param pParametro    parametro utilizado na chamada do JS
   */
  public static void executarMetodoJS(Applet pApplet, String pNomeMetodo, String pParametro) {
    // Any failure, including a missing page function, is rethrown unchecked, so callers that do
    // not catch it stop at that point.
    try {
      JSObject win = JSObject.getWindow(pApplet);
      Object[] param = { pParametro };
      win.call(pNomeMetodo, param);
    } catch (Exception ex) {
      throw new RuntimeException("Erro na comunicação applet-javascript, erro: ", ex);
    }
  }
}
