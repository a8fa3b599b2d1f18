/*
 * Checks getCpf in three cases: the token's "teste" certificate, "vencido", which is expected to
 * lack the CPF otherName, and a certificate built here whose otherName holds the text as an OCTET
 * STRING instead of an ASN.1 string type.
 */
package br.gov.tordetra.security.applet.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.gov.tordetra.applet.AppletAssinaturaAction;
import br.gov.tordetra.util.Token;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class ICPBrasilCertificateTest {

  @Test
  public void cpfDoTitular() throws Exception {
    KeyStore token = Token.abrir();
    // False skips checkValidity, so expired or not-yet-valid certificates are still read.
    assertEquals("12345678909", new AppletAssinaturaAction().getICPBrasilCertificate(token, "teste", false).getCpf());
    assertThrows(IllegalStateException.class,
        () -> new AppletAssinaturaAction().getICPBrasilCertificate(token, "vencido", false).getCpf());
    // o texto em OCTET STRING
    KeyPair par = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    X500Name nome = new X500Name("CN=OCTET");
    // The first 8 characters are skipped by getCpf, and the next 11, "98765432100", are the
    // expected CPF.
    GeneralName dadosTitular = new GeneralName(GeneralName.otherName, new OtherName(
        new ASN1ObjectIdentifier("2.16.76.1.3.1"), new DEROctetString("0202199098765432100000".getBytes())));
    // The certificate is self-signed, with notBefore and notAfter both set to now. That does not
    // matter here because getCpf never checks validity.
    assertEquals("98765432100", new ICPBrasilCertificate(new JcaX509CertificateConverter().getCertificate(
        new JcaX509v3CertificateBuilder(nome, BigInteger.ONE, new Date(), new Date(), nome, par.getPublic())
            .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(dadosTitular))
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(par.getPrivate())))).getCpf());
  }
}
