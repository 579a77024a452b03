/*
 * Supplies a fixed text ending in bytes 1 and 0, encoded with the platform charset.
 */
package com.tellanor.ed25519phcommon;

public class Ed25519phDomSpec implements DomSpec {
    @Override
    public byte[] getDomBytes() {
        return "SigEd25519 no Ed25519 collisions\1\0".getBytes();
    }
}
