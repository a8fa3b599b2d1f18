package br.gov.pgfn.ajuizamento.domain.enums;

/**
 * Erros do processamento da assinatura de uma APA.
 */
public enum ErroProcessamento {
  /**
   * The applet test expects the first value on every APA when the server cannot be reached.
   */
  ERRO_COMUNICACAO_SERVIDOR_PROCESSAMENTO, ERRO_ASSINATURA_HASH_DOCUMENTO
}
