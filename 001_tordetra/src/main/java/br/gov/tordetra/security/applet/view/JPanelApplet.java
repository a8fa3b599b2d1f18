/*
 * Signing applet: init creates the action class named by the page parameter and lays out a PIN
 * row, the certificate list and the buttons. Carregar opens the key store through abrirKeyStore
 * and fills the list with its aliases. Assinar and Cancelar pass the loaded key store and the
 * selected alias to the action. keyStore stays null until a Carregar succeeds, so clicking Assinar
 * first hands the action a null key store. abrirKeyStore reads the drivers from the shared
 * Configuration.
 */
package br.gov.tordetra.security.applet.view;

import br.gov.tordetra.security.applet.action.AbstractAppletExecute;
import br.gov.tordetra.security.keystore.loader.configuration.Configuration;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 * Applet que abre o token com o PIN do usuário, lista os seus certificados e
 * executa, com o certificado escolhido, a ação indicada pelo parâmetro
 * "action" da página.
 */
public class JPanelApplet extends JApplet {

  private static final long serialVersionUID = 1L;

  private AbstractAppletExecute acao;

  /**
   * Replaced on each successful Carregar. It is left unchanged when loading fails, because the
   * assignment happens only after abrirKeyStore returns.
   */
  private KeyStore keyStore;

  private final JPasswordField campoPin = new JPasswordField(10);

  private final DefaultListModel<String> aliases = new DefaultListModel<String>();

  private final JList<String> listaCertificados = new JList<String>(aliases);

  @Override
  public void init() {
    try {
      // The class needs a no-argument constructor. A class that does not extend
      // AbstractAppletExecute fails with ClassCastException, which this catch does not wrap.
      acao = (AbstractAppletExecute) Class.forName(getParameter("action")).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Ação inválida: " + getParameter("action"), e);
    }
    JPanel painelPin = new JPanel();
    painelPin.add(new JLabel("PIN:"));
    painelPin.add(campoPin);
    painelPin.add(criarBotao("Carregar", e -> carregarCertificados()));
    JPanel painelBotoes = new JPanel();
    // getSelectedValue is null when no alias is selected.
    painelBotoes.add(criarBotao("Assinar", e -> acao.execute(keyStore, listaCertificados.getSelectedValue(), this)));
    painelBotoes.add(criarBotao("Cancelar", e -> acao.cancel(keyStore, listaCertificados.getSelectedValue(), this)));
    add(painelPin, BorderLayout.NORTH);
    add(new JScrollPane(listaCertificados), BorderLayout.CENTER);
    add(painelBotoes, BorderLayout.SOUTH);
  }

  private JButton criarBotao(String pTexto, ActionListener pAcao) {
    JButton botao = new JButton(pTexto);
    botao.addActionListener(pAcao);
    return botao;
  }

  private void carregarCertificados() {
    try {
      keyStore = abrirKeyStore(campoPin.getPassword());
      // Clearing first keeps a second Carregar from duplicating aliases.
      aliases.clear();
      for (String alias : Collections.list(keyStore.aliases())) {
        aliases.addElement(alias);
      }
      // Preselects the first alias. On an empty list JList ignores an index beyond the model size.
      listaCertificados.setSelectedIndex(0);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Não foi possível abrir o token: " + e.getMessage(),
          "Erro", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Abre o token com o primeiro driver registrado cuja biblioteca exista e que
   * aceite o PIN; sem drivers registrados, o repositório do Windows.
   */
  public static KeyStore abrirKeyStore(char[] pPin) throws Exception {
    Map<String, String> drivers = Configuration.getInstance().getDrivers();
    if (drivers.isEmpty()) {
      // Windows-MY is the Windows certificate store provider, opened without a password.
      KeyStore windows = KeyStore.getInstance("Windows-MY");
      windows.load(null, null);
      return windows;
    }
    // Thrown as-is when no driver library file exists. Otherwise it is replaced by the failure of
    // the last driver tried.
    Exception erro = new KeyStoreException("Nenhum token encontrado.");
    for (Map.Entry<String, String> driver : drivers.entrySet()) {
      if (new File(driver.getValue()).exists()) {
        try {
          // The "--" prefix makes configure read the inline text as the configuration, returning a
          // new provider bound to that library.
          Provider provider = Security.getProvider("SunPKCS11")
              .configure("--name=" + driver.getKey() + "\nlibrary=" + driver.getValue());
          KeyStore token = KeyStore.getInstance("PKCS11", provider);
          // A wrong PIN or an absent token fails here, and the loop moves on to the next driver.
          token.load(null, pPin);
          // a chave do token só assina pelo seu provedor
          Security.removeProvider(provider.getName());
          Security.addProvider(provider);
          return token;
        } catch (Exception e) {
          erro = e;
        }
      }
    }
    throw erro;
  }
}
