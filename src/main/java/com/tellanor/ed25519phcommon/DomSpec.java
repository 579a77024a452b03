/*
 * Parameter spec whose sole member supplies a byte array of domain bytes.
 */
package com.tellanor.ed25519phcommon;

public interface DomSpec extends java.security.spec.AlgorithmParameterSpec {
    byte[] getDomBytes();
}
