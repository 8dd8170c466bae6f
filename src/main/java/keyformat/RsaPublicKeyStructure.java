package keyformat;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import der.DerEncodable;

/**
 * An RSA public key as the PKCS#1 RSAPublicKey sequence (modulus, public exponent).
 */
public class RsaPublicKeyStructure extends RSAPublicKey implements DerEncodable {

    public RsaPublicKeyStructure(BigInteger modulus, BigInteger publicExponent) {
        super(modulus, publicExponent);
    }

    @Override
    public ASN1Primitive toPrimitive() {
        return toASN1Primitive();
    }
}
