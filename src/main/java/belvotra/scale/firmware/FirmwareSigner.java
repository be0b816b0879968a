/*
 * Builds an RSA public key from a fixed modulus and exponent, and decrypts byte arrays with a
 * given key through javax.crypto.Cipher. A caller can pass the key from getPublicKey straight to
 * rsaDecrypt; the two share no state. Both catch GeneralSecurityException, print its stack trace
 * and return null, so callers must check for null.
 */
package belvotra.scale.firmware;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class FirmwareSigner
{

  public static PrivateKey getPrivateKey()
  {
    PrivateKey privateKey = null;
    
    return privateKey;
  }

  public static PublicKey getPublicKey()
  {
    PublicKey publicKey;

    try
    {
      // RSAPublicKeySpec takes the modulus first and the public exponent second; a new key is
      // built on every call, with no caching.
      publicKey =
        KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
          new BigInteger("26306143980499505111656746317497961260853494078093697729240333962354238646981985636549132270087934722643769982181552053302715980489437563987971194211079873287955104149879397630332375325163434615043183412213426294985512512623515446755470379959297928416617373308253789185585765132331912366331238808291919299357735418894324936561875230442271419176380471739388769226070318339158058853707792843342242092229620901104236656912414152784035192525906986900155181966773211380124124125115751947058446090388194025288154318627413328321549130356739637378927261249040949445071808467821644191994943328784777941111703359918855912396059"),
          new BigInteger("65537")
        )
      );
    }
    catch(GeneralSecurityException gse)
    {
      gse.printStackTrace();
      publicKey = null;
    }

    return publicKey;
  }
  
  public static KeyPair generateKeys(int keySize)
  {
    KeyPair keyPair = null;
    
    return keyPair;
  }
  
  public static byte[] rsaEncrypt(byte[] data, Key key)
  {
    byte[] cipherData = null;
    
    return cipherData;
  }
  
  public static byte[] rsaDecrypt(byte[] data, Key key)
  {
    byte[] cipherData;
    
    try
    {
      // Plain "RSA" leaves mode and padding to the provider default, so data must use matching
      // padding; doFinal handles one block, and longer input fails.
      Cipher cipher = Cipher.getInstance("RSA");
      cipher.init(Cipher.DECRYPT_MODE, key);
      cipherData = cipher.doFinal(data);
    }
    catch(GeneralSecurityException gse)
    {
      // Key, padding or size errors all end here.
      gse.printStackTrace();
      cipherData = null;
    }
    
    return cipherData;
  }
}
