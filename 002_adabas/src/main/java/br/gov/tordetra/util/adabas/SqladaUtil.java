/*
 * Turns query output into annotated model objects by two routes. selectToHash pairs each non-empty
 * comma-separated value of a row with the next space-separated name in a command, and hashToObject
 * then copies that map into fields by their Adabas name. rotinaToObject instead cuts a fixed-width
 * string into the slices declared by Rotina. main runs both routes on sample Procuracao data.
 */
package br.gov.tordetra.util.adabas;

import br.gov.tordetra.util.adabas.annotation.Adabas;
import br.gov.tordetra.util.adabas.annotation.Rotina;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class SqladaUtil<T> {

	
	/**
	 * Names are used in order only for non-empty values, so "a,,b" under "X Y" gives X=a, Y=b.
	 * More values than names throws ArrayIndexOutOfBoundsException, and quotes stay inside values.
	 */
	public static HashMap selectToHash(String cmd, String linha) {
		
		String[] campos = cmd.trim().split(" ");
		HashMap<String, String> reg =  new HashMap<String,String>();
		int i = -1;
		String key = null;
		String value = "";
		String[] col = linha.split(",");
		for (String string : col) {
			if (!string.isEmpty()) {
				i++;
				key = campos[i];
				value = string;
				reg.put(key, value);	
			}
			
		}
		return reg;
		
	}
	
	/**
	 * An Adabas name missing from the map leaves that field null. Any caught failure makes the
	 * result null.
	 */
	public static Object hashToObject(Class<?> banco, HashMap<String, String> res) {

		Object ret = null;
		try {
			Object bd = banco.newInstance();

			ArrayList<Field> campos = new ArrayList<>();
			for (Field campo : bd.getClass().getDeclaredFields()) {
				campo.setAccessible(true);

				if (campo.isAnnotationPresent(Adabas.class)) {
					campos.add(campo);

				}
			}

			for (Field campo : campos) {
				campo.set(bd, res.get(campo.getAnnotation(Adabas.class).adaName()));
				
			}
			
			ret = bd;

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}

		return ret;

	}
	
	/**
	 * Each field gets retRotina.substring(ini, ini + tamanho), so "11111aaaaabbbbb" yields
	 * id=11111, colA=aaaaa, colB=bbbbb. A shorter string throws StringIndexOutOfBoundsException.
	 */
	public static Object rotinaToObject(Class<?> md, String retRotina) {
		
		
		Object model = null;
		try {
			model = md.newInstance();
		} catch (InstantiationException | IllegalAccessException e1) {
			e1.printStackTrace();
		}
		ArrayList<Field> campos = new ArrayList<>();
		for (Field campo : model.getClass().getDeclaredFields()) {
			campo.setAccessible(true);

			if (campo.isAnnotationPresent(Rotina.class)) {
				campos.add(campo);
			}
		}
		
		int inicio = 0;
		int fim = 0;
		String valor = "";
		
		
		for (Field campo : campos) {
			inicio = campo.getAnnotation(Rotina.class).ini();
			fim = campo.getAnnotation(Rotina.class).ini() + campo.getAnnotation(Rotina.class).tamanho();
			valor = retRotina.substring(inicio, fim);
			
			System.out.println("Campo:" +campo.getName());
			System.out.println("Inicio: "+campo.getAnnotation(Rotina.class).ini());
			System.out.println("Inicio: "+campo.getAnnotation(Rotina.class).tamanho());
			System.out.println("Valor: "+valor);
		
			try {
				
				campo.set(model, valor);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		System.out.println(model);
		return model;
		
	}
	

	public static void main(String[] args) {

		// AC0001 and AC0002 get no values because each sample row has three non-empty items.
		String cmd = "ISDN AA AB AC0001 AC0002";
		ArrayList<String> queryRes = new ArrayList<String>();
		queryRes.add("11111,'aaaaa',bbbbb");
		queryRes.add("22222,'bbbbb',ccccc");
		queryRes.add("33333,'ccccc',ddddd");
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<Procuracao> colect = new ArrayList<>();
		for (String linha : queryRes) {
			map = selectToHash(cmd, linha);
			
			
			colect.add((Procuracao) hashToObject(Procuracao.class,map));
			
		}
		
		for (Procuracao procuracao : colect) {
			System.out.println("Banco=>"+procuracao);
		}
		
		String retRotina = "11111aaaaabbbbb";
		
		Procuracao model = (Procuracao) rotinaToObject(Procuracao.class, retRotina);
		
		System.out.println("Fora:"+model);
		

	}
	
	
	

}
