package br.gov.tordetra.security.signer.pkcs7.bc.policies;

/**
 * Política AD-RB (referência básica) do CAdES v2: assina com SHA-256 e RSA.
 */
public class ADRBCAdESV2 {

  public String getAlgoritmoAssinatura() {
    // Only RSA private keys can sign with this algorithm.
    return "SHA256withRSA";
  }
}
