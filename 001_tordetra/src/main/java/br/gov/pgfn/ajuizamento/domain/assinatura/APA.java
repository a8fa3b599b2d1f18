/*
 * Mutable bean for one APA in a signing batch. The test reads it back from the JSON of each
 * assinarAPAs call with Jackson, which maps the getter and setter names to the JSON fields id,
 * erro, assinado and documentos.
 */
package br.gov.pgfn.ajuizamento.domain.assinatura;

import br.gov.pgfn.ajuizamento.domain.enums.ErroProcessamento;

import java.util.ArrayList;
import java.util.List;

/**
 * APA a ser assinada: seus documentos, o erro do processamento e se foi assinada.
 */
public class APA {

  private Long id;

  private ErroProcessamento erro;

  private boolean assinado;

  /**
   * Starts as an empty list rather than null, so getDocumentos always gives a list to iterate
   * until setDocumentos replaces it. The getter returns the live list itself.
   */
  private List<Documento> documentos = new ArrayList<Documento>();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public ErroProcessamento getErro() {
    return erro;
  }

  public void setErro(ErroProcessamento erro) {
    this.erro = erro;
  }

  public boolean isAssinado() {
    return assinado;
  }

  public void setAssinado(boolean assinado) {
    this.assinado = assinado;
  }

  public List<Documento> getDocumentos() {
    return documentos;
  }

  public void setDocumentos(List<Documento> documentos) {
    this.documentos = documentos;
  }
}
