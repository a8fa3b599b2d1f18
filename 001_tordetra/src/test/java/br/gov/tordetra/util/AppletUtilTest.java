/*
 * Checks that AppletUtil's calls reach the page window, in order, through the window's recorded
 * calls.
 */
package br.gov.tordetra.util;

import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.util.Arrays;

import netscape.javascript.JSObject;

import org.junit.Test;

public class AppletUtilTest {

  @Test
  public void chamadasChegamAPagina() {
    Applet applet = new Applet();
    AppletUtil.setValueHTML(applet, "campo", "valor");
    AppletUtil.exibirProgressoAssinatura(applet, true, "Processando");
    // With true, exibirProgressoAssinatura is expected to first hide the progress, with an empty
    // argument, then show it with the message. setValueHTML records the element id plus ".value".
    assertEquals("[[campo.value, valor], [ocultarProgressoAssinatura, ], [exibirProgressoAssinatura, Processando]]",
        Arrays.deepToString(JSObject.getWindow(applet).getChamadas().toArray()));
  }
}
