/*
 * Wraps an output stream and writes each ASN.1 object as its complete DER bytes.
 */
package der;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

/**
 * Writes ASN.1 objects in DER to the stream it wraps.
 */
public class DerOutputStream extends FilterOutputStream {

    public DerOutputStream(OutputStream out) {
        super(out);
    }

    public void writeObject(ASN1Encodable object) throws IOException {
        // Writes one full encoding per call directly to the wrapped stream; flushing and closing
        // work as for any FilterOutputStream.
        out.write(object.toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }
}
