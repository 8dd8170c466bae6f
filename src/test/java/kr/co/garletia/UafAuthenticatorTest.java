/*
 * Drives the UAF authenticator through the SDK's FIDO listener. Each fido call builds a
 * one-element UAF request with op, appID, version 1.0 and a challenge, and returns the listener's
 * answer. The test registers a PIN key and digs the public key out of three nested TLV levels of
 * the registration assertion. It then checks that an authentication assertion's signed part
 * verifies with that key under SHA256withECDSA. After deregistration, authentication fails with
 * 255, and once the login server lists no facets, registration fails with 7. The fields are set
 * inside the test, and tearDown closes the host.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.login.LoginServer;
import kr.co.garletia.host.login.ShadowNDKInterface;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app UAF authenticator, reached as the login SDK's callers reach it: a UAF request
 * handed to SSUserManager.setFidoListener in PINCODE mode, which its UAF client passes to
 * uaf.handler.RequestHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class UafAuthenticatorTest {

    private static final String USER = "member01";

    private AppHost host;
    private Activity activity;
    private SSUserManager manager;

    @After
    public void tearDown() {
        host.close();
    }

    /** The listener's answer: the UAF response on success, else "failed <code>". */
    private String fido(String op, String appId, String challenge) throws Exception {
        JSONObject header = new JSONObject().put("op", op).put("appID", appId)
                .put("upv", new JSONObject().put("major", 1).put("minor", 0));
        String request = new JSONArray().put(new JSONObject().put("header", header).put("challenge", challenge)).toString();
        // A one-slot array because the anonymous listener cannot assign a local variable. If the
        // listener is not called before setFidoListener returns, fido returns null.
        String[] answer = new String[1];
        manager.setFidoListener(new SSUserManager.SSFidoListener() {
            @Override
            public void authenticationFailed(int resultCode, String message) {
                answer[0] = "failed " + resultCode;
            }

            @Override
            public void authenticationSucceeded(String result) {
                answer[0] = result;
            }
        }, activity, USER, request, null, "PINCODE");
        return answer[0];
    }

    private static byte[] assertion(String response) throws Exception {
        // Decodes the first assertion of the first response element. A failure answer such as
        // "failed 7" is not JSON, so this throws on it.
        return b64(new JSONArray(response).getJSONObject(0).getJSONArray("assertions").getJSONObject(0).getString("assertion"));
    }

    @Test
    public void aRegisteredPinKeySignsAuthenticationsUntilItIsDeregistered() throws Exception {
        host = new AppHost();
        host.prepareDevice();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new SSUserManager();
        // Runs before SSInit, whose result the next line requires to be 0.
        ShadowNDKInterface.letSSInitThroughForThisTest();
        assertEquals(0, manager.SSInit(activity, null, "{}"));
        // The appID points at the login server's facets path. The last step empties the facets
        // that server lists, which makes the same appID fail.
        String appId = host.login.url() + LoginServer.FACETS_PATH;

        String registered = fido("Reg", appId, "reg-challenge");
        // Three TLV levels deep: the outer tag of the assertion, then 0x3E03 inside it, and within
        // that the point under 0x2E0C.
        Map<Integer, byte[]> krd = tlv(tlv(tlv(assertion(registered)).get(0x3E01)).get(0x3E03));
        PublicKey publicKey = p256(krd.get(0x2E0C));

        byte[] signed = tlv(assertion(fido("Auth", appId, "auth-challenge"))).get(0x3E02);
        Map<Integer, byte[]> signedData = tlv(signed);
        // The signature covers the 0x3E04 element together with its 4-byte tag-and-length header.
        // Taking the first 4 plus value-length bytes treats that element as the block's first one;
        // for example, a 100-byte value gives a 104-byte prefix.
        byte[] signedPart = Arrays.copyOf(signed, 4 + signedData.get(0x3E04).length);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(signedPart);
        assertTrue("the assertion verifies with the registered public key", verifier.verify(signedData.get(0x2E06)));

        // A successful deregistration answers with a UAF array whose header op is Dereg.
        assertEquals("Dereg", new JSONArray(fido("Dereg", appId, "")).getJSONObject(0).getJSONObject("header").getString("op"));
        // The same user and appID can no longer authenticate once the key is deregistered; the
        // listener reports code 255.
        assertEquals("failed 255", fido("Auth", appId, "auth-challenge-2"));

        host.login.trustedFacets.clear();
        assertEquals("an app facet that the server does not list is refused", "failed 7", fido("Reg", appId, "reg-challenge-2"));
    }

    private static byte[] b64(String text) {
        // UAF messages use unpadded URL-safe base64, so all three flags are needed to decode them.
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The UAF TLVs of one level: a 2-byte tag and a 2-byte length, low byte first, then the value. */
    private static Map<Integer, byte[]> tlv(byte[] data) {
        Map<Integer, byte[]> out = new HashMap<>();
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The loop stops once fewer than 4 bytes remain for a header. A length that runs past the
        // end makes get throw, and a repeated tag keeps its last value. For example, the bytes 01
        // 3E 02 00 AA BB give tag 0x3E01 with the value AA BB.
        while (in.remaining() >= 4) {
            // Masking with 0xFFFF turns the signed short into 0 to 65535, so tags and lengths
            // above 0x7FFF don't come out negative.
            int tag = in.getShort() & 0xFFFF;
            byte[] value = new byte[in.getShort() & 0xFFFF];
            in.get(value);
            out.put(tag, value);
        }
        return out;
    }

    /** A P-256 public key from its uncompressed point (0x04, X, Y). */
    private static PublicKey p256(byte[] point) throws Exception {
        // A fixed DER prefix. Followed by the point bytes, it makes the X.509 encoding that the EC
        // KeyFactory parses.
        byte[] header = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgA=", Base64.DEFAULT);
        // copyOf pads the prefix with zeros to the full length, and arraycopy then writes the
        // point into that tail.
        byte[] encoded = Arrays.copyOf(header, header.length + point.length);
        System.arraycopy(point, 0, encoded, header.length, point.length);
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
