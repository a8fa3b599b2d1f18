package br.gov.pgfn.ajuizamento.domain.assinatura;

import java.util.ArrayList;
import java.util.List;

/**
 * Lote de APAs trocado entre a applet e o servidor.
 */
public class AssinaturaWrapper {

  /**
   * Starts empty; getApas returns this list itself, so changes to it change the wrapper.
   */
  private List<APA> apas = new ArrayList<APA>();

  public List<APA> getApas() {
    return apas;
  }

  public void setApas(List<APA> apas) {
    this.apas = apas;
  }
}
