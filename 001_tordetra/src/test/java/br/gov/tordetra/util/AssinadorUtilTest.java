/*
 * Checks AssinadorUtil against the token's certificates. The signer it builds signs hashes
 * computed in advance when given null content, and checkValidityCertificate rejects expired and
 * unknown aliases.
 */
package br.gov.tordetra.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.security.signer.pkcs7.PKCS7Signer;
import br.gov.tordetra.security.signer.pkcs7.attribute.MessageDigest;

import java.security.KeyStore;

import org.junit.Test;

public class AssinadorUtilTest {

  @Test
  public void assinaOHashDeCadaDocumento() throws Exception {
    PKCS7Signer assinador = AssinadorUtil.criarAssinador(Token.abrir(), "teste");
    byte[] primeiro = "primeiro documento".getBytes();
    byte[] segundo = "segundo documento".getBytes();
    assinador.addAttribute(new MessageDigest(java.security.MessageDigest.getInstance("SHA-256").digest(primeiro)));
    assertTrue(Token.confere(assinador.signer(null), primeiro));
    // addAttribute replaces the earlier message-digest by type, so the same signer, reused for a
    // second document, signs only the new hash.
    assinador.addAttribute(new MessageDigest(java.security.MessageDigest.getInstance("SHA-256").digest(segundo)));
    byte[] assinatura = assinador.signer(null);
    assertTrue(Token.confere(assinatura, segundo));
    // The second signature must not verify against the first document.
    assertFalse(Token.confere(assinatura, primeiro));
  }

  @Test
  public void verificaAValidadeDoCertificado() throws Exception {
    KeyStore token = Token.abrir();
    assertTrue(AssinadorUtil.checkValidityCertificate(token, "teste"));
    assertFalse(AssinadorUtil.checkValidityCertificate(token, "vencido"));
    // An alias absent from the token is expected to give false rather than throw.
    assertFalse(AssinadorUtil.checkValidityCertificate(token, "desconhecido"));
  }
}
