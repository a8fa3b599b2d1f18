/*
 * Setters collect the certificates, key, policy and signed attributes, and signer then builds one
 * CMS SignedData with a single SignerInfo. All setters must run before signer: certificados[0] is
 * the signer's certificate, and politica supplies the signature algorithm. State persists across
 * calls, so one instance can sign several hashes by swapping its message-digest attribute between
 * calls.
 */
package br.gov.tordetra.security.signer.pkcs7.bc;

import br.gov.tordetra.security.signer.pkcs7.PKCS7Signer;
import br.gov.tordetra.security.signer.pkcs7.bc.policies.ADRBCAdESV2;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Assinador CAdES, com a geração do CMS feita pelo Bouncy Castle.
 */
public class CAdESSigner implements PKCS7Signer {

  /**
   * The first element is the signer's certificate. The whole array is embedded in the output.
   */
  private Certificate[] certificados;

  private PrivateKey chavePrivada;

  private ADRBCAdESV2 politica;

  /**
   * Keyed by attribute type. Replacing a type keeps its original position in the LinkedHashMap's
   * order.
   */
  private final Map<ASN1ObjectIdentifier, Attribute> atributos = new LinkedHashMap<ASN1ObjectIdentifier, Attribute>();

  private boolean validadoresPadrao = true;

  @Override
  public void setCertificates(Certificate[] pCertificados) {
    certificados = pCertificados;
  }

  @Override
  public void addAttribute(Attribute pAtributo) {
    atributos.put(pAtributo.getAttrType(), pAtributo);
  }

  @Override
  public void setPrivateKey(PrivateKey pChavePrivada) {
    chavePrivada = pChavePrivada;
  }

  @Override
  public void setSignaturePolicy(ADRBCAdESV2 pPolitica) {
    politica = pPolitica;
  }

  /**
   * Liga ou desliga os validadores padrão: a validade do certificado do
   * assinante, verificada antes de assinar.
   */
  public void setDefaultCertificateValidators(boolean pValidar) {
    validadoresPadrao = pValidar;
  }

  @Override
  public byte[] signer(byte[] pConteudo) throws Exception {
    // An empty array throws ArrayIndexOutOfBoundsException, and an array never set throws
    // NullPointerException.
    X509Certificate certificado = (X509Certificate) certificados[0];
    if (validadoresPadrao) {
      // An expired or not-yet-valid certificate throws here, before anything is signed.
      certificado.checkValidity();
    }
    CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
    // DefaultSignedAttributeTableGenerator adds content-type, signing-time and message-digest only
    // when they are absent. A message-digest given through addAttribute is therefore kept rather
    // than replaced by the digest of the absent content.
    gerador.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(
            new DERSet(atributos.values().toArray(new Attribute[0])))))
        .build(new JcaContentSignerBuilder(politica.getAlgoritmoAssinatura()).build(chavePrivada), certificado));
    // Embedding the certificates lets a verifier find the signer's certificate by its SignerInfo
    // identifier, as Token.confere does.
    gerador.addCertificates(new JcaCertStore(Arrays.asList(certificados)));
    // Null content gives CMSAbsentContent with encapsulation off, so the signature is detached.
    // Otherwise the content is encapsulated. The output is DER-encoded.
    return gerador.generate(pConteudo == null ? new CMSAbsentContent() : new CMSProcessableByteArray(pConteudo),
        pConteudo != null).getEncoded(ASN1Encoding.DER);
  }
}
