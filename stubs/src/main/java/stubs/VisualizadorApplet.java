package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stand-in for the browser's part in running an applet: a frame, an AppletStub whose parameters are the
 * page's params given as name=value arguments, init() and start().
 * Arguments: the applet's class, then name=value for each param.
 */
public class VisualizadorApplet {

  public static void main(String[] args) throws Exception {
    abrir(args);
  }

  public static Applet abrir(String... args) throws Exception {
    Map<String, String> parametros = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      String[] nomeValor = args[i].split("=", 2);
      parametros.put(nomeValor[0], nomeValor[1]);
    }
    Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    applet.setStub(new AppletStub() {
      public boolean isActive() {
        return true;
      }

      public URL getDocumentBase() {
        return null;
      }

      public URL getCodeBase() {
        return null;
      }

      public String getParameter(String pNome) {
        return parametros.get(pNome);
      }

      // A browser supplies a real context, but this gives null, so Applet.showStatus and getImage
      // throw here.
      public AppletContext getAppletContext() {
        return null;
      }

      public void appletResize(int pLargura, int pAltura) {
      }
    });
    applet.init();
    applet.start();
    JFrame janela = new JFrame(args[0]);
    janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    janela.add(applet);
    janela.setSize(600, 285);
    janela.setVisible(true);
    return applet;
  }
}
