package com.garrefen.session;

import com.garrefen.object.Type;
import com.garrefen.security.authn.ServerKeyStore;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-encrypts the server keys using PKCS#5 password-based encryption and
 * resets the cached encryption configuration.
 */
public class PBEKeyUpdater
  implements ImportCommand
{
  public static final String code_id = 
    "$Id: PBEKeyUpdater.java,v 1.3 2009/03/06 20:15:16 devuser Exp $";
               
  public void process(ImporterContext ctx,  Map args)
    throws GarrefenException
  {
    // Re-encrypt the server keys with PKCS#5 encryption and an updated
    // PKCS#5 password.
    Map options = new HashMap();
    // The options are passed as the string "true", not as Boolean values.
    options.put("pkcs5Encrypt", "true");
    options.put("updatePkcs5Password", "true");
    ServerKeyStore.rencryptServerKeys(options);
    
    // Reset the encryption configuration.
    ctx.getServer().bumpCacheConsistencyNumber(Type.ENCRYPTION_KEY);
    ctx.getServer().bumpCacheConsistencyNumber(Type.MISCELLANEOUS);
    
    return;
  }
  
}
