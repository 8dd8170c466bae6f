package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import message.AuthenticationResponse;
import message.RegistrationResponse;
import model.AsmResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uaf.handler.RequestHandler;

/**
 * Job 39: the in-app UAF authenticator, called as the native engine's UAF client calls it for the
 * PINCODE mode: RequestHandler.create(activity, origin, request, userId, callback).execute().
 */
@RunWith(RobolectricTestRunner.class)
public class UafAuthenticatorTest {

    private static final int PINCODE = 4;
    private static final String USER = "member01";

    private Activity activity;

    private AsmResponse call(String requestType, String payload, Class<?> payloadClass) {
        String[] answer = new String[1];
        String request = "{\"requestType\":\"" + requestType + "\",\"status\":" + PINCODE + ",\"payload\":" + payload + "}";
        RequestHandler.create(activity, USER, request, USER, result -> answer[0] = result).execute();
        return AsmResponse.fromJson(answer[0], payloadClass);
    }

    @Test
    public void aRegisteredPinKeySignsAuthenticationsUntilItIsDeregistered() throws Exception {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        AsmResponse registered = call("Register", "{\"facetId\":\"android:apk-key-hash:app\",\"userId\":\"" + USER
            + "\",\"username\":\"" + USER + "\",\"finalChallenge\":\"reg-challenge\"}", AuthenticationResponse.class);
        assertEquals(0, registered.status);
        Map<Integer, byte[]> krd = tlv(tlv(tlv(b64(((AuthenticationResponse) registered.payload).assertion)).get(0x3E01)).get(0x3E03));
        PublicKey publicKey = p256(krd.get(0x2E0C));

        AsmResponse authenticated = call("Authenticate", "{\"finalChallenge\":\"auth-challenge\"}", RegistrationResponse.class);
        assertEquals(0, authenticated.status);
        byte[] assertion = tlv(b64(((RegistrationResponse) authenticated.payload).assertion)).get(0x3E02);
        Map<Integer, byte[]> signedData = tlv(assertion);
        byte[] signedPart = Arrays.copyOf(assertion, 4 + signedData.get(0x3E04).length);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(signedPart);
        assertTrue("the assertion verifies with the registered public key", verifier.verify(signedData.get(0x2E06)));

        assertEquals(0, call("Deregister", "{}", Object.class).status);
        AsmResponse afterDeregister = call("Authenticate", "{\"finalChallenge\":\"auth-challenge-2\"}", RegistrationResponse.class);
        assertNotEquals(0, afterDeregister.status);
        assertNull(afterDeregister.payload);
    }

    private static byte[] b64(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The UAF TLVs of one level: a 2-byte tag and a 2-byte length, low byte first, then the value. */
    private static Map<Integer, byte[]> tlv(byte[] data) {
        Map<Integer, byte[]> out = new HashMap<>();
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() >= 4) {
            int tag = in.getShort() & 0xFFFF;
            byte[] value = new byte[in.getShort() & 0xFFFF];
            in.get(value);
            out.put(tag, value);
        }
        return out;
    }

    /** A P-256 public key from its uncompressed point (0x04, X, Y). */
    private static PublicKey p256(byte[] point) throws Exception {
        byte[] header = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgA=", Base64.DEFAULT);
        byte[] encoded = Arrays.copyOf(header, header.length + point.length);
        System.arraycopy(point, 0, encoded, header.length, point.length);
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
