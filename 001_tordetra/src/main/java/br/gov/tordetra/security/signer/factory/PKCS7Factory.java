/*
 * Shared singleton whose factoryDefault returns a new CAdESSigner on each call, so callers never
 * share attributes, keys or certificates.
 */
package br.gov.tordetra.security.signer.factory;

import br.gov.tordetra.security.signer.pkcs7.PKCS7Signer;
import br.gov.tordetra.security.signer.pkcs7.bc.CAdESSigner;

/**
 * Fábrica dos assinadores PKCS#7.
 */
public class PKCS7Factory {

  private static final PKCS7Factory INSTANCE = new PKCS7Factory();

  public static PKCS7Factory getInstance() {
    return INSTANCE;
  }

  /** Assinador padrão: CAdES. */
  public PKCS7Signer factoryDefault() {
    return new CAdESSigner();
  }
}
