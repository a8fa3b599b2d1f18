package br.gov.tordetra.security.signer.pkcs7;

import br.gov.tordetra.security.signer.pkcs7.bc.policies.ADRBCAdESV2;

import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.bouncycastle.asn1.cms.Attribute;

/**
 * Assinador no padrão PKCS#7 (CMS).
 */
public interface PKCS7Signer {

  /**
   * CAdESSigner signs with the first certificate and embeds all of them.
   */
  void setCertificates(Certificate[] pCertificados);

  /** Inclui um atributo assinado; substitui o anterior do mesmo tipo. */
  void addAttribute(Attribute pAtributo);

  void setPrivateKey(PrivateKey pChavePrivada);

  /**
   * Required before signer in CAdESSigner, which takes the signature algorithm from it.
   */
  void setSignaturePolicy(ADRBCAdESV2 pPolitica);

  /**
   * Gera a assinatura (SignedData). Com conteúdo nulo a assinatura é
   * destacada e assina o hash do atributo MessageDigest.
   */
  byte[] signer(byte[] pConteudo) throws Exception;
}
