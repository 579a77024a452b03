/*
 * Wraps the library's EdDSA private key under this package, passing the spec straight through.
 */
package com.tellanor.ed25519ph;

public class EdDSAPrivateKey extends net.i2p.crypto.eddsa.EdDSAPrivateKey {
    public EdDSAPrivateKey(net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec spec) {
        super(spec);
    }
}
