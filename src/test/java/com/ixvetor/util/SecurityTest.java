/*
 * Tests of Security.verifyPurchase and Security.generatePublicKey, limited to the decisions those
 * methods make themselves: empty inputs return false, and bad key text is refused with an
 * exception. A second test round-trips a real RSA key through Base64.decode and checks that text
 * outside the Base64 alphabet is refused.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /** The key and signature algorithms are hidden names: the paths tested here are the ones the code decides itself. */
    @Test
    public void emptyInputsFailAndAKeyThatIsNotBase64IsRefused() throws Exception {
        // A real RSA public key is used, so in each of the three calls below it is only the one
        // empty argument that makes the check return false.
        String key = java.util.Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        assertFalse(Security.verifyPurchase("", "data", "c2ln"));
        assertFalse(Security.verifyPurchase(key, "", "c2ln"));
        assertFalse(Security.verifyPurchase(key, "data", ""));

        // Key text that is not Base64 makes verifyPurchase throw an IllegalArgumentException whose
        // cause is the Base64DecoderException from decoding.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> Security.verifyPurchase("not base64!", "data", "c2ln"));
        assertTrue(refused.getCause() instanceof Base64DecoderException);
        // Key text that is valid Base64 but does not make a usable key throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> Security.generatePublicKey("AAAA"));
    }

    @Test
    public void base64DecodesKeysAndRefusesOtherText() throws Exception {
        byte[] encoded = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        assertArrayEquals(encoded, Base64.decode(java.util.Base64.getEncoder().encodeToString(encoded)));
        // The '*' is outside the Base64 alphabet, so the JDK decoder's IllegalArgumentException
        // comes back out as Base64DecoderException.
        assertThrows(Base64DecoderException.class, () -> Base64.decode("a*b="));
    }
}
