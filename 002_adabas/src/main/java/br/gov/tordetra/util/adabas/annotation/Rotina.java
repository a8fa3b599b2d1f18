/*
 * Runtime-visible fixed-width slot: a field takes characters ini up to ini plus tamanho.
 */
package br.gov.tordetra.util.adabas.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Rotina {

	public int ini();

	public int tamanho();

}
