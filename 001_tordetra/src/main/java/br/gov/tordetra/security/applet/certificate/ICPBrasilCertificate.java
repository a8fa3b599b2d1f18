/*
 * Reads the holder's CPF from the subject alternative name. It unwraps the extension, scans its
 * general names for the otherName with the personal-data OID, and cuts 11 characters out of that
 * name's text.
 */
package br.gov.tordetra.security.applet.certificate;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;

/**
 * Certificado de pessoa física da ICP-Brasil.
 */
public class ICPBrasilCertificate {

  // otherName com os dados do titular: nascimento (8), CPF (11) e demais dados
  private static final ASN1ObjectIdentifier OID_DADOS_PESSOA_FISICA = new ASN1ObjectIdentifier("2.16.76.1.3.1");

  private final X509Certificate certificado;

  public ICPBrasilCertificate(X509Certificate pCertificado) {
    certificado = pCertificado;
  }

  /**
   * CPF do titular, lido do nome alternativo do certificado.
   *
   * @throws IllegalStateException se o certificado não tem o CPF
   */
  public String getCpf() {
    // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so the
    // next line unwraps it before parsing GeneralNames.
    byte[] extensao = certificado.getExtensionValue(Extension.subjectAlternativeName.getId());
    if (extensao != null) {
      for (GeneralName nome : GeneralNames.getInstance(ASN1OctetString.getInstance(extensao).getOctets()).getNames()) {
        // Names of any other kind become null and are skipped.
        OtherName outroNome = nome.getTagNo() == GeneralName.otherName ? OtherName.getInstance(nome.getName()) : null;
        if (outroNome != null && OID_DADOS_PESSOA_FISICA.equals(outroNome.getTypeID())) {
          ASN1Primitive valor = outroNome.getValue().toASN1Primitive();
          // The text may come as an OCTET STRING, read as ISO-8859-1, or as an ASN.1 string type.
          // Any other primitive fails the cast with ClassCastException.
          String texto = valor instanceof ASN1OctetString
              ? new String(((ASN1OctetString) valor).getOctets(), StandardCharsets.ISO_8859_1)
              : ((ASN1String) valor).getString();
          // Skips the first 8 characters and takes the next 11. For "0202199098765432100000" this
          // gives "98765432100". Text shorter than 19 characters throws
          // StringIndexOutOfBoundsException.
          return texto.substring(8, 19);
        }
      }
    }
    // Also reached when the certificate has no subject alternative name at all.
    throw new IllegalStateException("CPF não encontrado no certificado.");
  }
}
