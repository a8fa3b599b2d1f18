/*
 * Pins SqladaUtil's text-to-model conversions by the toString of the Procuracao they produce, and
 * checks the lines its main prints.
 */
package br.gov.tordetra.util.adabas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SqladaUtilTest {

	@org.junit.Test
	public void linhaDaConsultaViraModelo() {
		Procuracao p = (Procuracao) SqladaUtil.hashToObject(Procuracao.class,
				SqladaUtil.selectToHash("ISDN AA AB AC0001", "11111,'aaaaa',,bbbbb"));
		// The expected text keeps the quotes around 'aaaaa'.
		assertEquals("Procuracao [id=11111, colA='aaaaa', colB=bbbbb]", p.toString());
		// A header with fewer columns than the row has values is expected to throw
		// ArrayIndexOutOfBoundsException.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> SqladaUtil.selectToHash("ISDN AA", "1,2,3"));
	}

	@org.junit.Test
	public void retornoDaRotinaViraModelo() {
		Procuracao p = (Procuracao) SqladaUtil.rotinaToObject(Procuracao.class, "22222cccccddddd");
		// The expected values are consecutive five-character slices of the input: 22222, ccccc,
		// ddddd.
		assertEquals("Procuracao [id=22222, colA=ccccc, colB=ddddd]", p.toString());
		// Eight characters are too few for three slices, so StringIndexOutOfBoundsException is
		// expected.
		assertThrows(StringIndexOutOfBoundsException.class,
				() -> SqladaUtil.rotinaToObject(Procuracao.class, "22222ccc"));
	}

	@org.junit.Test
	public void mainImprimeOsModelos() {
		PrintStream original = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(saida, true));
		try {
			SqladaUtil.main(new String[0]);
		} finally {
			// Restored in finally so that a failing main does not leave System.out redirected for
			// later tests.
			System.setOut(original);
		}
		String texto = saida.toString();
		// The test uses contains rather than equals, so other output around these lines is
		// allowed.
		assertTrue(texto.contains("Banco=>Procuracao [id=11111, colA='aaaaa', colB=bbbbb]\n"
				+ "Banco=>Procuracao [id=22222, colA='bbbbb', colB=ccccc]\n"
				+ "Banco=>Procuracao [id=33333, colA='ccccc', colB=ddddd]\n"));
		assertTrue(texto.contains("Fora:Procuracao [id=11111, colA=aaaaa, colB=bbbbb]\n"));
	}
}
