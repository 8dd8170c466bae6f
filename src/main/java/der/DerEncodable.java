/*
 * Lets a type give its ASN.1 form as a BouncyCastle primitive for DER encoding.
 */
package der;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 structure that can be DER-encoded (BouncyCastle does the encoding).
 */
public interface DerEncodable {
    ASN1Primitive toPrimitive();
}
