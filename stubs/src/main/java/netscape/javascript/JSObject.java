package netscape.javascript;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser plug-in's bridge to the page (gone from JDK 17): each applet gets one
 * window that records, in order, and prints every call the applet makes to the page, as
 * {name, argument}; the values set on elements of its document are recorded as {id.name, value}.
 */
public class JSObject {

  private static final Map<Applet, JSObject> JANELAS = new HashMap<>();

  private final JSObject janela;

  private final String nome;

  private final List<String[]> chamadas = new ArrayList<>();

  private JSObject(JSObject pJanela, String pNome) {
    janela = pJanela == null ? this : pJanela;
    nome = pNome;
  }

  public static synchronized JSObject getWindow(Applet pApplet) {
    return JANELAS.computeIfAbsent(pApplet, applet -> new JSObject(null, "window"));
  }

  /** As chamadas que a página recebeu, em ordem: {nome, argumento}. */
  public List<String[]> getChamadas() {
    return chamadas;
  }

  public Object getMember(String pNome) {
    return new JSObject(janela, pNome);
  }

  /**
   * Records only the first argument and returns null; the real JSObject runs the page method.
   */
  public Object call(String pMetodo, Object[] pArgumentos) {
    if (pMetodo.equals("getElementById")) {
      return new JSObject(janela, String.valueOf(pArgumentos[0]));
    }
    janela.registrar(pMetodo, pArgumentos[0]);
    return null;
  }

  public void setMember(String pNome, Object pValor) {
    janela.registrar(nome + "." + pNome, pValor);
  }

  private synchronized void registrar(String pNome, Object pValor) {
    System.out.println("JS " + pNome + "(" + pValor + ")");
    chamadas.add(new String[] { pNome, String.valueOf(pValor) });
  }
}
