package br.gov.tordetra.security.keystore.loader.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuração única dos drivers PKCS#11 usados para abrir o token: nome do
 * driver e arquivo da biblioteca.
 */
public class Configuration {

  private static final Configuration INSTANCE = new Configuration();

  /**
   * Drivers are tried in this insertion order. Adding an existing name replaces its file but keeps
   * its position. getDrivers returns this map itself.
   */
  private final Map<String, String> drivers = new LinkedHashMap<String, String>();

  public static Configuration getInstance() {
    return INSTANCE;
  }

  public void addDriver(String pNome, String pArquivo) {
    drivers.put(pNome, pArquivo);
  }

  public Map<String, String> getDrivers() {
    return drivers;
  }
}
