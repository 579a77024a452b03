/*
 * Signs with Ed25519 in prehashed form: each chunk given to engineUpdate is hashed with SHA-512,
 * and the 64-byte hash, not the raw bytes, becomes the EdDSA message input. That hash is either
 * held as the single one-shot input or appended to a buffer. Both constructors pass an
 * Ed25519phDomSpec to engineSetParameter, which stores its domain bytes. digestInitSign feeds
 * those bytes into the signing digest ahead of part of the private key's H.
 */
package com.tellanor.ed25519ph;

import com.tellanor.ed25519phcommon.DomSpec;
import com.tellanor.ed25519phcommon.Ed25519phDomSpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * EdDSA engine for the prehashed (PH) variant of Ed25519.
 *
 * @see Ed25519phDomSpec
 */
public final class Ed25519PHEngine extends AbstractJavaEdDSAEngine {
    /**
     * The (JCA) {@code Signature} algorithm name.
     */
    public static final String SIGNATURE_ALGORITHM = "SHA512withEdDSA";

    /**
     * Comes from the last DomSpec given to engineSetParameter; while null, digestInitSign adds no
     * domain prefix.
     */
    private byte[] domBytes;

    public Ed25519PHEngine() throws InvalidAlgorithmParameterException {
        super(SIGNATURE_ALGORITHM);
        engineSetParameter(new Ed25519phDomSpec());
    }

    public Ed25519PHEngine(MessageDigest digest) throws InvalidAlgorithmParameterException {
        super(digest, SIGNATURE_ALGORITHM);
        engineSetParameter(new Ed25519phDomSpec());
    }

    @Override
    protected void digestInitSign(EdDSAPrivateKey privKey) {
        if (domBytes != null) {
            digest.update(domBytes);
        }

        int b = privKey.getParams().getCurve().getField().getb();
        // For b = 256 this reads offset 32 and length 64 - 32 = 32, so it takes the upper half of
        // H.
        digest.update(privKey.getH(), b / 8, b / 4 - b / 8);
    }

    @Override
    protected byte[] getDomBytes() {
        return domBytes;
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException(e);
        }
        // prehash the message; the SHA-512 hash is used as the EdDSA message input
        md.update(b, off, len);
        byte[] hash = md.digest();
        // One-shot mode takes a single update; a second call finds oneShotBytes already set and
        // throws.
        if (oneShotMode) {
            if (oneShotBytes != null) {
                throw new SignatureException("update() already called");
            }
            oneShotBytes = hash;
            oneShotOffset = 0;
            oneShotLength = oneShotBytes.length;
        } else {
            if (baos == null) {
                baos = new ByteArrayOutputStream(256);
            }
            baos.write(hash, 0, hash.length);
        }
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        // Any DomSpec subtype replaces domBytes; every other spec goes to the superclass.
        if (DomSpec.class.isAssignableFrom(params.getClass())) {
            domBytes = ((DomSpec) params).getDomBytes();
        } else {
            super.engineSetParameter(params);
        }
    }
}
