package br.gov.tordetra.util;

import br.gov.tordetra.security.signer.factory.PKCS7Factory;
import br.gov.tordetra.security.signer.pkcs7.PKCS7Signer;
import br.gov.tordetra.security.signer.pkcs7.attribute.SigningCertificate;
import br.gov.tordetra.security.signer.pkcs7.bc.CAdESSigner;
import br.gov.tordetra.security.signer.pkcs7.bc.policies.ADRBCAdESV2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Classe utilitária para auxílio no tratamento do assinador padrão baseado no PKCS7
 *
 */
public class AssinadorUtil {
  
  /**
   * Método responsável por criar o assinador baseado no padrão CADES.
   * 
   * @param pKeystore
   *            objeto KeyStore
   * @param pAlias
   *            alias do certificado
   * @return assinador utilizado para assinatura digital da APA
   * @throws KeyStoreException
   */
  public static PKCS7Signer criarAssinador(KeyStore pKeystore, String pAlias)
      throws KeyStoreException, Exception {
    // The signer gets the certificate chain, a signing-certificate attribute, the private key and
    // the AD-RB CAdES policy. setDefaultCertificateValidators requires the factory's default
    // signer to be a CAdESSigner, otherwise the cast fails.
    PKCS7Signer signer = PKCS7Factory.getInstance().factoryDefault();
    signer.setCertificates(pKeystore.getCertificateChain(pAlias));
    signer.addAttribute(
        new SigningCertificate(getX509Certificate(pKeystore, pAlias)));
    signer.setPrivateKey(getChavePrivada(pKeystore, pAlias));
    signer.setSignaturePolicy(new ADRBCAdESV2());
    // Desativa os validadores de certificado padrão do assinador
    ((CAdESSigner) signer).setDefaultCertificateValidators(false);

    return signer;
  }
  
  
  /**
   * Método responsável por selecionar/obter o certificado X509 a partir da lista
   * de certificados.
   * 
   * @param keystore
   *            objeto KeyStore
   * @param alias
   *            alias do certificado
   * @return objeto X509Certificate
   */
  private static X509Certificate getX509Certificate(KeyStore keystore,
      String alias)
      throws Exception {

    Enumeration<String> e;
    Enumeration<String> aliasesEnum;
    String aliasSel;
    X509Certificate x509 = null;

    aliasesEnum = keystore.aliases();

    e = keystore.aliases();

    // Returns null when no alias matches.
    while (aliasesEnum.hasMoreElements()) {

      aliasSel = aliasesEnum.nextElement();

      if (aliasSel.equals(alias)) {
        x509 = (X509Certificate) keystore.getCertificate(alias);
        break;
      }
    }

    return x509;
  }

  /**
   * Método responsável por obter a chave privada do certificado informado.
   * 
   * @param keystore
   *            objeto KeyStore
   * @param alias
   *            alias do certificado
   * @return Objeto PrivateKey do certificado informado
   * @throws Exception
   */
  private static PrivateKey getChavePrivada(KeyStore keystore,
      String alias)
      throws Exception {

    Enumeration<String> e;
    Enumeration<String> aliasesEnum;
    PrivateKey pk = null;

    aliasesEnum = keystore.aliases();

    e = keystore.aliases();

    String aliasSel;
    while (aliasesEnum.hasMoreElements()) {

      aliasSel = aliasesEnum.nextElement();

      if (aliasSel.equals(alias)) {
        // The key is read with a null password, which relies on the keystore not requiring one for
        // this entry.
        pk = (PrivateKey) keystore.getKey(alias, null);
        break;
      }
    }

    return pk;
  }
  
  /**
   * Verifica se o certificado é valido através da
   * lista de certificados.
   *
   * @param keystore              objeto KeyStore
   * @param alias                 alias do certificado
   * @return Boolean: TRUE para certificado válido e FALSE para certificado inválido
   */
  public static boolean checkValidityCertificate(KeyStore keystore,String alias){
      boolean result = false;
      try{
          // A missing certificate or any exception, such as an expired or not-yet-valid
          // certificate, yields false. Only the first element of the chain is checked.
          if(keystore.getCertificate(alias) != null){
              X509Certificate certificate = (X509Certificate)keystore.getCertificateChain(alias)[0];
              certificate.checkValidity();
              result = true;
          }
      }catch (Exception e){
         result = false;
      }
      return result;
  }
}
