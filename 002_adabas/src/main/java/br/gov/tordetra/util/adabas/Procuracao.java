/*
 * Holds one record whose annotated fields let the reflection helpers fill it either from a
 * column-name map or from a fixed-width string, with the three text fields in consecutive
 * five-character slices.
 */
package br.gov.tordetra.util.adabas;

import br.gov.tordetra.util.adabas.annotation.Adabas;
import br.gov.tordetra.util.adabas.annotation.Rotina;

public class Procuracao {

	@Rotina(ini = 0, tamanho = 5)
	@Adabas(adaName = "ISDN")
	private String id;

	@Rotina(ini = 5, tamanho = 5)
	@Adabas(adaName = "AA")
	private String colA;

	@Rotina(ini = 10, tamanho = 5)
	@Adabas(adaName = "AB")
	private String colB;
	
	/**
	 * Without a position, fixed-width parsing skips this field, so only map filling sets it.
	 */
	@Adabas(adaName = "AC", array = true)
	private String[] colC;
	
	
	public String[] getColC() {
		return colC;
	}

	public void setColC(String[] colC) {
		this.colC = colC;
	}	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColA() {
		return colA;
	}

	@Override
	public String toString() {
		return "Procuracao [id=" + id + ", colA=" + colA + ", colB=" + colB + "]";
	}

	public void setColA(String colA) {
		this.colA = colA;
	}

	public String getColB() {
		return colB;
	}

	public void setColB(String colB) {
		this.colB = colB;
	}

}
