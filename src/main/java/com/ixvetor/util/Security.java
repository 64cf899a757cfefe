package com.ixvetor.util;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import app.bridge.NativeHelper;

/**
 * Security-related methods for verifying signed purchase data on the device.
 */
public class Security {
	static { NativeHelper.init( Security.class , 49 ); }
    
	private static final String TAG = null;
    private static final String KEY_FACTORY_ALGORITHM = null;
    private static final String SIGNATURE_ALGORITHM = null;

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the data and signature match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        
        // Any empty input fails verification at once, so no key is parsed and no signature check
        // runs for missing data.
        if (TextUtils.isEmpty(signedData) 
        	|| TextUtils.isEmpty(base64PublicKey)
            || TextUtils.isEmpty(signature)) 
        {
        	Log.e( NativeHelper.getString( 54 ) , NativeHelper.getString( 55 ) );
            return false;
        }

        // Throws IllegalArgumentException on a malformed key rather than returning false, so
        // callers see a bad key as an exception.
        PublicKey key = Security.generatePublicKey(base64PublicKey);
        return Security.verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
		String tag = NativeHelper.getString( 43 );
		
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            // A missing key algorithm is a platform fault, so it is rethrown unchecked rather than
            // treated as bad input.
            KeyFactory keyFactory = KeyFactory.getInstance(NativeHelper.getString( 44 ));
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) 
        {
            throw new RuntimeException(e);
        } 
        catch (InvalidKeySpecException e) 
        {
            Log.e(tag, NativeHelper.getString( 46 ));
            // Bad key bytes and bad Base64 both surface as IllegalArgumentException wrapping the
            // cause.
            throw new IllegalArgumentException(e);
        } 
        catch (Base64DecoderException e) 
        {
            Log.e(tag, NativeHelper.getString( 45 ));
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.
     *
     * returns true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) 
    {
		String tag = NativeHelper.getString( 47 );
		
        Signature sig;
        try 
        {
            sig = Signature.getInstance( NativeHelper.getString( 48 ) );
            sig.initVerify(publicKey);
            // Uses the platform default charset, so the signed bytes must have been produced with
            // the same encoding.
            sig.update(signedData.getBytes());
            
            // The signature is Base64-decoded here; a decode failure lands in the catch below and
            // yields false.
            if (!sig.verify(Base64.decode(signature))) 
            {
                Log.e(tag, NativeHelper.getString( 49 ));
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e) 
        {
            Log.e(tag, NativeHelper.getString( 53 ));
        } 
        catch (InvalidKeyException e) 
        {
            Log.e(tag, NativeHelper.getString( 52 ));
        }        
        catch (SignatureException e) 
        {
            Log.e(tag, NativeHelper.getString( 51 ));
        } 
        catch (Base64DecoderException e) {
            Log.e(tag, NativeHelper.getString( 50 ));
        }
        // Every caught failure falls through to false, so callers cannot tell a bad signature from
        // a setup error.
        return false;
    }
}
