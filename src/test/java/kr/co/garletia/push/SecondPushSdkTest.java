package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.util.HashMap;
import java.util.Map;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.Fcm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message for the second notification SDK, sent by Play services from outside the app, shows its notification, with its title, text and button. */
@RunWith(RobolectricTestRunner.class)
public class SecondPushSdkTest {

    @Test
    public void aMessageShowsItsNotificationWithItsButton() {
        AppHost host = new AppHost();
        host.launch();
        Map<String, String> message = new HashMap<>();
        message.put("title", "신상품 입고");
        message.put("body", "지금 확인하세요");
        message.put("pa_type_0", "pa_open");
        message.put("pa_txt_0", "열기");
        Fcm.broadcast("zalvitra-sender", "z-1", message);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("push_notification_tag", shown[0].getTag());
        Notification notification = shown[0].getNotification();
        assertEquals("신상품 입고", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("지금 확인하세요", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("열기", notification.actions[0].title.toString());
        host.close();
    }

    @Test
    public void aMessageWithAMalformedAccentColourStillShows() {
        AppHost host = new AppHost();
        host.launch();
        Map<String, String> message = new HashMap<>();
        message.put("title", "신상품 입고");
        message.put("ac_color", "#12");
        Fcm.broadcast("zalvitra-sender", "z-2", message);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, manager.getActiveNotifications().length);
        host.close();
    }
}
