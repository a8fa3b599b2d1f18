/*
 * Wraps a hash computed by the caller as the CMS message-digest signed attribute, a single OCTET
 * STRING in a set. The bytes go in unchanged, so the caller chooses the hash algorithm.
 */
package br.gov.tordetra.security.signer.pkcs7.attribute;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;

/**
 * Atributo assinado message-digest: o hash do conteúdo assinado.
 */
public class MessageDigest extends Attribute {

  public MessageDigest(byte[] pHash) {
    super(CMSAttributes.messageDigest, new DERSet(new DEROctetString(pHash)));
  }
}
