package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;

import apms.ApmsSettings;
import com.google.firebase.iid.FirebaseInstanceId;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.PushHost;
import kr.co.garletia.host.push.PushServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28 and 31's reports: the device registers at the start, its switches and reports reach the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void registersTheDeviceAtTheStart() {
        host.launch();
        PushHost.until("the push settings after the login", () -> host.push.requests.contains("setConfig.m"));

        PushServer.Device device = host.push.device();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.pushToken);
        assertEquals("garletia-push", device.appKey);
        assertEquals(device.appUserId, ApmsSettings.getUserId(host.application()));
        assertEquals("Y", device.msgFlag);
        assertEquals("Y", device.notiFlag);
        System.out.println(host.push.requests + " " + device.mktFlag + " " + device.custId);
    }
}
