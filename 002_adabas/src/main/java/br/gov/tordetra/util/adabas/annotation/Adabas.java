/*
 * Runtime-visible marker naming the key whose value hashToObject copies into a field.
 */
package br.gov.tordetra.util.adabas.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Adabas {
	public String adaName();

	public int ocorrencia() default 0;
	
	public boolean array() default false;
}
