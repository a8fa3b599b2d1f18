package br.gov.tordetra.security.applet.action;

import br.gov.tordetra.security.applet.certificate.ICPBrasilCertificate;

import java.applet.Applet;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Ação executada pela applet com o certificado escolhido pelo usuário.
 */
public abstract class AbstractAppletExecute {

  /**
   * JPanelApplet passes a null keystore until Carregar succeeds, and a null alias when no
   * certificate is selected.
   */
  public abstract void execute(KeyStore pKeystore, String pAlias, Applet pApplet);

  public abstract void cancel(KeyStore pKeystore, String pAlias, Applet pApplet);

  /**
   * Certificado ICP-Brasil do alias informado.
   *
   * @param pVerificarValidade indica se a validade do certificado deve ser verificada
   */
  public ICPBrasilCertificate getICPBrasilCertificate(KeyStore pKeystore, String pAlias,
      boolean pVerificarValidade) throws KeyStoreException {
    X509Certificate certificado = (X509Certificate) pKeystore.getCertificate(pAlias);
    if (pVerificarValidade) {
      try {
        certificado.checkValidity();
      } catch (CertificateException e) {
        // An expired or not-yet-valid certificate surfaces as KeyStoreException, so callers handle
        // one exception type.
        throw new KeyStoreException(e);
      }
    }
    return new ICPBrasilCertificate(certificado);
  }
}
