/*
 * Checks the private push path. A push without a message must make the app's MQTT client subscribe
 * to the device's topic on the host broker. A private message published to that topic must then
 * show as a system notification carrying its title. JUnit makes a new instance for each test, so
 * each test gets its own host, which close shuts down.
 */
package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import java.util.HashMap;
import java.util.Map;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.PushHost;
import kr.co.garletia.host.push.PushServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push without a message wakes the device's MQTT client, and a message on its topic shows. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePushTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aMessageOnTheDevicesTopicShowsAsANotification() {
        PushServer.Device device = PushHost.launchAndRegister(host);

        // The empty map carries no message; this push only has to wake the client.
        host.push.push(device, new HashMap<>());
        // The private message is published only once the subscription is seen, so it doesn't race
        // the client's subscribe.
        PushHost.until("the device on its topic", () -> host.push.broker.subscribed.contains(device.appUserId));
        Map<String, String> message = new HashMap<>();
        message.put("i", "2001");
        message.put("t", "T");
        message.put("notiTitle", "개인 알림");
        message.put("notiMsg", "주문하신 상품이 도착했습니다");
        host.push.pushPrivate(device, message);

        NotificationManager manager = (NotificationManager) host.application().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled, because delivery finishes off the test thread.
        PushHost.until("the notification", () -> manager.getActiveNotifications().length > 0);
        StatusBarNotification shown = manager.getActiveNotifications()[0];
        assertEquals("개인 알림", shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
