/*
 * Checks one known signature end to end. A default-built engine signs "abc" with a fixed key and
 * must produce the expected bytes. A second engine, given its own SHA-512 digest and put in
 * one-shot mode, must reject a second update, verify the signature, and then reject it once its
 * domain bytes are changed.
 */
package com.tellanor.ed25519ph;

import net.i2p.crypto.eddsa.*;
import net.i2p.crypto.eddsa.spec.*;
import org.junit.Test;

import java.security.*;

import static org.junit.Assert.*;

public class Ed25519PHEngineTest {
    EdDSAPrivateKey key = new EdDSAPrivateKey(new EdDSAPrivateKeySpec(Utils.hexToBytes(
            "833fe62409237b9d62ec77587520911e9a759cec1d19755b7da901b96dca3d42"),
            EdDSANamedCurveTable.ED_25519_CURVE_SPEC));
    byte[] sig = Utils.hexToBytes("98a70222f0b8121aa9d30f813d683f809e462b469c7ff87639499bb94e6dae41"
            + "31f85042463c2a355a2003d062adf5aaa10b8c61e636062aaad11c2a26083406");
    byte[] abc = "abc".getBytes();

    @Test
    public void signsAndVerifiesRfc8032Vector() throws Exception {
        Signature s = new Ed25519PHEngine();
        s.initSign(key);
        s.update(abc);
        assertArrayEquals(sig, s.sign());
        Signature v = new Ed25519PHEngine(MessageDigest.getInstance("SHA-512"));
        v.setParameter(AbstractJavaEdDSAEngine.ONE_SHOT_MODE);
        v.initVerify(new EdDSAPublicKey(new EdDSAPublicKeySpec(key.getA(), key.getParams())));
        v.update(abc);
        // In one-shot mode only one update is expected before verify.
        assertThrows(SignatureException.class, () -> v.update(abc));
        assertTrue(v.verify(sig));
        // Replaces the domain bytes with "abc"; the challenge changes, so the same signature must
        // fail.
        v.setParameter((com.tellanor.ed25519phcommon.DomSpec) () -> abc);
        // Needed again because verify drained the message.
        v.update(abc);
        assertFalse(v.verify(sig));
    }
}
