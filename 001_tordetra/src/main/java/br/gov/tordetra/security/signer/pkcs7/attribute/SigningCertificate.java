/*
 * Builds the signing-certificate-v2 signed attribute, which binds a signature to the exact
 * certificate used.
 */
package br.gov.tordetra.security.signer.pkcs7.attribute;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.IssuerSerial;

/**
 * Atributo assinado signing-certificate-v2: SHA-256 do certificado do
 * assinante, com seu emissor e número de série.
 */
public class SigningCertificate extends Attribute {

  public SigningCertificate(X509Certificate pCertificado) throws Exception {
    // ESSCertIDv2 built without an algorithm uses its default SHA-256, which matches the digest
    // computed here. The issuer is parsed from the certificate's DER-encoded issuer name and
    // paired with its serial number. A missing SHA-256 or an encoding failure surfaces as the
    // constructor's Exception.
    super(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
        new DERSet(new SigningCertificateV2(new ESSCertIDv2(
            java.security.MessageDigest.getInstance("SHA-256").digest(pCertificado.getEncoded()),
            new IssuerSerial(X500Name.getInstance(pCertificado.getIssuerX500Principal().getEncoded()),
                pCertificado.getSerialNumber())))));
  }
}
