package br.gov.pgfn.ajuizamento.domain.assinatura;

/**
 * Documento de uma APA: o hash (Base64) recebido do servidor e a assinatura
 * CAdES (Base64) desse hash.
 */
public class Documento {

  private String hash;

  /**
   * Null until setHashAssinado is called; the hash field alone is filled when the hashes arrive.
   */
  private String hashAssinado;

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public String getHashAssinado() {
    return hashAssinado;
  }

  public void setHashAssinado(String hashAssinado) {
    this.hashAssinado = hashAssinado;
  }
}
