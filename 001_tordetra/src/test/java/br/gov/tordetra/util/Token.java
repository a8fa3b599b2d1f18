/*
 * Test helpers: abrir opens the token through the applet's own abrirKeyStore, and confere verifies
 * a detached CMS signature against the document bytes.
 */
package br.gov.tordetra.util;

import br.gov.tordetra.security.applet.view.JPanelApplet;
import br.gov.tordetra.security.keystore.loader.configuration.Configuration;

import java.security.KeyStore;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * O token de stubs/token.sh, e a conferência de uma assinatura destacada.
 */
public class Token {

  public static KeyStore abrir() throws Exception {
    // Registers the driver in the shared Configuration. Putting the same name again replaces the
    // entry, so repeated calls keep a single driver.
    Configuration.getInstance().addDriver("SoftHSM", "/usr/lib/softhsm/libsofthsm2.so");
    return JPanelApplet.abrirKeyStore("1234".toCharArray());
  }

  public static boolean confere(byte[] pAssinatura, byte[] pDocumento) throws Exception {
    // Passing the document as the signed content makes verify hash it and compare the result with
    // the message-digest attribute.
    CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(pDocumento), pAssinatura);
    // Only the first signer, and the first certificate matching its identifier, are checked.
    SignerInformation assinante = cms.getSignerInfos().getSigners().iterator().next();
    X509CertificateHolder certificado = (X509CertificateHolder) cms.getCertificates()
        .getMatches(assinante.getSID()).iterator().next();
    try {
      return assinante.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado));
    } catch (CMSSignerDigestMismatchException e) {
      return false;
    }
  }
}
