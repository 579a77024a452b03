/*
 * Implements EdDSA signing and verification over the library's curve parameters, with a domain
 * byte string from subclasses hashed at the front of each challenge. Message bytes collect in a
 * buffer or as one referenced one-shot slice, and message() drains both for each sign or verify.
 * Signing relies on digestInitSign having primed the shared digest before the nonce hash, and
 * primes it again after each signature.
 */
package com.tellanor.ed25519ph;

import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;

import java.io.ByteArrayOutputStream;
import java.security.*;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

public abstract class AbstractJavaEdDSAEngine extends Signature {
    /**
     * Marker spec: engineSetParameter compares by reference, so only this exact instance turns on
     * one-shot mode.
     */
    public static final AlgorithmParameterSpec ONE_SHOT_MODE = new AlgorithmParameterSpec() {};

    protected MessageDigest digest;
    protected ByteArrayOutputStream baos = new ByteArrayOutputStream();
    protected boolean oneShotMode;
    /**
     * Slice held in one-shot mode; message() appends it after any buffered bytes, then drops the
     * reference.
     */
    protected byte[] oneShotBytes;
    protected int oneShotOffset, oneShotLength;
    private EdDSAPrivateKey privKey;
    private EdDSAPublicKey pubKey;

    protected AbstractJavaEdDSAEngine(String algorithm) {
        super(algorithm);
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new ProviderException(e);
        }
    }

    protected AbstractJavaEdDSAEngine(MessageDigest digest, String algorithm) {
        super(algorithm);
        this.digest = digest;
    }

    protected abstract void digestInitSign(EdDSAPrivateKey privKey);

    protected abstract byte[] getDomBytes();

    @Override
    protected void engineInitSign(PrivateKey privateKey) {
        privKey = (EdDSAPrivateKey) privateKey;
        digest.reset();
        digestInitSign(privKey);
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) {
        pubKey = (EdDSAPublicKey) publicKey;
        digest.reset();
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        engineUpdate(new byte[] {b}, 0, 1);
    }

    private byte[] message() {
        if (oneShotBytes != null) {
            baos.write(oneShotBytes, oneShotOffset, oneShotLength);
            oneShotBytes = null;
        }
        byte[] m = baos.toByteArray();
        // Reset so the next sign or verify starts with an empty message.
        baos.reset();
        return m;
    }

    private byte[] challenge(byte[] sig, byte[] aByte, byte[] m) {
        digest.update(getDomBytes());
        // Only the first 32 bytes, the encoded point R, enter the challenge.
        digest.update(sig, 0, 32);
        digest.update(aByte);
        return digest.digest(m);
    }

    @Override
    protected byte[] engineSign() {
        EdDSAParameterSpec spec = privKey.getParams();
        byte[] m = message();
        // Finishes the digest that digestInitSign primed; digest() also resets it, so challenge()
        // starts clean.
        byte[] r = spec.getScalarOps().reduce(digest.digest(m));
        // The encoded point fills the first 32 bytes; copyOf pads to 64 with zeros, leaving room
        // for S.
        byte[] sig = Arrays.copyOf(spec.getB().scalarMultiply(r).toByteArray(), 64);
        byte[] k = spec.getScalarOps().reduce(challenge(sig, privKey.getAbyte(), m));
        // S is computed by the scalar ops as k·a + r and written into the second half.
        System.arraycopy(spec.getScalarOps().multiplyAndAdd(k, privKey.geta(), r), 0, sig, 32, 32);
        digestInitSign(privKey);
        return sig;
    }

    @Override
    protected boolean engineVerify(byte[] sig) {
        EdDSAParameterSpec spec = pubKey.getParams();
        byte[] k = spec.getScalarOps().reduce(challenge(sig, pubKey.getAbyte(), message()));
        // Accepts when S·B + k·(−A) encodes to the same 32 bytes as R in the signature.
        return Arrays.equals(Arrays.copyOf(sig, 32), spec.getB().doubleScalarMultiplyVariableTime(
                pubKey.getNegativeA(), k, Arrays.copyOfRange(sig, 32, 64)).toByteArray());
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException {
        // Only that reference is accepted, so equal-looking specs throw too; oneShotMode is never
        // cleared here.
        if (spec != ONE_SHOT_MODE) {
            throw new InvalidAlgorithmParameterException();
        }
        oneShotMode = true;
    }

    @Override
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Object engineGetParameter(String param) {
        return null;
    }
}
