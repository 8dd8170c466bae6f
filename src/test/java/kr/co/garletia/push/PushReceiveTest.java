/*
 * Covers receiving pushes from the host push server. Before each test the app is launched and a
 * device registered. Each test sends messages built by message(), settles the host, and then
 * inspects the active notifications, the message table, the popup activity, or the activities a
 * fresh host started. A push sent twice must show and be stored once. A database left at an older
 * version must still store a push. A popup push must open the popup, whose button starts the main
 * screen with the push link. Tapping one of two notifications must open the main screen once, with
 * that notification's link, and report only its read.
 */
package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;
import apms.ApmsSettings;
import app.storage.MessageDb;
import com.valtarel.sdk.APMS;
import com.valtarel.sdk.push.PushPopupActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.PushHost;
import kr.co.garletia.host.push.PushServer;
import kr.co.garletia.present.main.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push from the server shows (once), the popup screen and its button, the tapped notification. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    private final AppHost host = new AppHost();
    /**
     * Set in startAndRegister, so every test starts with a registered device.
     */
    private PushServer.Device device;

    @Before
    public void startAndRegister() {
        device = PushHost.launchAndRegister(host);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aPushSentTwiceShowsOnceWithItsTitleAndText() {
        Map<String, String> message = message("1001", "T", "N");
        // Only the first send is checked for success. The second repeats id 1001, so the app has
        // to drop it, as the single notification and single row below show.
        assertTrue(host.push.push(device, message));
        host.push.push(device, message);
        host.settle();

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("주말 특가", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("오늘만 20% 할인", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, MessageDb.getInstance(host.application()).countRows("TBL_MSG"));
    }

    @Test
    public void aPushAfterAnUpdateOfTheMessageDatabaseIsStillStored() {
        // The database as the last version of the app left it.
        MessageDb.getInstance(host.application()).getDatabase().setVersion(32);
        MessageDb.instance = null;
        host.push.push(device, message("1003", "T", "N"));
        host.settle();

        assertEquals(1, MessageDb.getInstance(host.application()).countRows("TBL_MSG"));
    }

    @Test
    public void aPopupPushOpensThePopupWhoseButtonOpensTheMainScreen() {
        // The app starts with the popup off and text pushes as toasts; the SDK's switches turn the popup on.
        APMS.getInstance(host.application()).setPopupSetting(true, "알림");
        APMS.getInstance(host.application()).setNotiOrPopup(false);
        // popupFlag Y asks for the popup instead of a notification.
        host.push.push(device, message("1002", "T", "Y"));
        host.settle();

        Activity popup = host.top();
        assertTrue(popup instanceof PushPopupActivity);
        View screen = popup.getWindow().getDecorView();
        assertEquals("오늘만 20% 할인", ((TextView) screen.findViewWithTag("ContentTextView")).getText().toString());
        // Views are found by their tags. button2 is the button whose click starts the main screen,
        // as the intent checked below shows.
        screen.findViewWithTag("button2").performClick();

        // getNextStartedActivity returns the intent the click started without running that
        // activity.
        Intent main = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivity.ACTION_PUSH, main.getAction());
        assertEquals("/event/weekend", main.getStringExtra(MainActivity.EXTRA_PUSH));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void tappingTheFirstOfTwoNotificationsOpensTheMainScreenOnceWithItsOwnLinkAndReportsItsOwnRead() throws Exception {
        host.push.push(device, message("1003", "T", "N"));
        host.settle();
        // The next push comes a second later, under a notification id of its own (the time).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Map<String, String> next = message("1004", "T", "N");
        next.put("notiMsg", "신상품 입고");
        next.put("d", "{\"l\":\"/event/new\"}");
        host.push.push(device, next);
        host.settle();
        assertEquals(2, shown().size());

        // the tap is a new run's first start, on the application context
        AppHost tapped = new AppHost();
        for (Notification notification : shown()) {
            // Only the notification with the first push's text is tapped; the second push's text
            // was changed above.
            if ("오늘만 20% 할인".equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                notification.contentIntent.send();
            }
        }
        tapped.settle();

        // Exactly one MainActivity start, so a tap that opened the main screen twice fails here.
        assertEquals(1, tapped.started.stream().filter(c -> c.get() instanceof MainActivity).count());
        Activity opened = tapped.started.get(0).get();
        assertTrue(opened instanceof MainActivity);
        assertEquals(MainActivity.ACTION_PUSH, opened.getIntent().getAction());
        assertEquals("/event/weekend", opened.getIntent().getStringExtra(MainActivity.EXTRA_PUSH));
        PushHost.until("the read report at the server", () -> !device.reads.isEmpty());
        assertEquals("1003", device.reads.get(0).get("msgId").getAsString());
        // Only message 1003's read reaches the server. The first app's queued read list is empty,
        // so the report was sent rather than left waiting.
        assertEquals(1, device.reads.size());
        assertEquals(0, ApmsSettings.getPrefJsonArray(host.application(), "read_list").length());
    }

    /**
     * Only the id, the type and popupFlag vary; the title, the text and the link in d are the same
     * in every message, which is why the expected title and text above are fixed.
     */
    private static Map<String, String> message(String id, String type, String popup) {
        Map<String, String> message = new HashMap<>();
        message.put("i", id);
        message.put("t", type);
        message.put("notiTitle", "주말 특가");
        message.put("notiMsg", "오늘만 20% 할인");
        message.put("d", "{\"l\":\"/event/weekend\"}");
        message.put("popupFlag", popup);
        return message;
    }

    /** The shown push notifications, without the group's summary. */
    private List<Notification> shown() {
        NotificationManager manager = (NotificationManager) host.application().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = new ArrayList<>();
        for (StatusBarNotification bar : manager.getActiveNotifications()) {
            // Every active notification except id 30000 counts, so the count matches the pushes
            // shown.
            if (bar.getId() != 30000) shown.add(bar.getNotification());
        }
        assertNotNull(shown);
        return shown;
    }
}
