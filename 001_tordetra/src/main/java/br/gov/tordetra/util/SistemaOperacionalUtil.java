package br.gov.tordetra.util;

/**
 * Classe utilitária para identificar o sistema operacional
 */
public class SistemaOperacionalUtil {

  public static boolean isLinux() {
    // Case-insensitive match on the JVM's os.name, for example "Linux".
    return System.getProperty("os.name").toLowerCase().contains("linux");
  }
}
