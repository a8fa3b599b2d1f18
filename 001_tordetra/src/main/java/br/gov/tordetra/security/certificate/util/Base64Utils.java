/*
 * Thin wrappers over java.util.Base64's basic encoder and decoder. Decoding malformed text throws
 * IllegalArgumentException.
 */
package br.gov.tordetra.security.certificate.util;

import java.util.Base64;

/**
 * Classe utilitária para codificação Base64
 */
public class Base64Utils {

  public static byte[] base64Decode(String pTexto) {
    return Base64.getDecoder().decode(pTexto);
  }

  public static String base64Encode(byte[] pDados) {
    return Base64.getEncoder().encodeToString(pDados);
  }
}
