/*
 * Drives the app's launch under Robolectric through an AppHost and checks each gate that can stop
 * the intro before the main screen: the integrity check's error dialog, a maintenance window,
 * forced and optional updates, and the first-start permission screen. Most tests mark the device
 * as having run the app before, prepare it, change one value in host.backend or host.integrity,
 * launch, and then read the top activity, the latest dialog, or the activities that host.started
 * records. Two tests build a second AppHost that shares the first one's backend and integrity to
 * model a later start on the same device.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.intro.PermissionInfoActivity;
import kr.co.garletia.present.intro.SystemCheckActivity;
import kr.co.garletia.present.main.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import storage.PushSettings;
import storage.StorageManager;

/**
 * From the start: the integrity check, maintenance, update prompt, permission info.
 * A registered app passing the integrity check to the main page is StartTest's case.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroGatesTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void unregisteredAppGetsTheErrorDialogAndCloses() {
        StartTest.notAFirstRun();
        host.prepareDevice();
        // Every registration is dropped and the package is registered with a different certificate
        // hash, so the integrity check finds the app but no matching signature; the dialog's
        // message must end with [9002].
        host.integrity.unregisterAll();
        host.integrity.register("kr.co.garletia", "4.2.7", "another certificate's hash");
        host.launch();

        // The cast holds only if this gate shows an androidx AlertDialog; android.R.id.message
        // reaches its text view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("[9002]"));
        // Confirming the dialog and settling the looper must leave every activity the launch
        // started finishing, so the app closes instead of going on to the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.started.stream().allMatch(c -> c.get().isFinishing()));
    }

    @Test
    public void maintenanceThatHoldsNowShowsTheWindowAndBarcode() {
        StartTest.notAFirstRun();
        host.prepareDevice();
        // A stored card number is written before the launch, so the maintenance screen has a
        // number to show as text and as a barcode.
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "k7AppCardNo", "8801234567890");
        long now = System.currentTimeMillis();
        host.backend.maintenanceYn = "Y";
        // The window runs from an hour before now to an hour after, cut to whole minutes by
        // minute, so the current time falls inside it whenever the test runs.
        host.backend.maintenanceStart = minute(now - 3_600_000L);
        host.backend.maintenanceEnd = minute(now + 3_600_000L);
        Activity top = host.launch();

        assertTrue(top instanceof SystemCheckActivity);
        String start = host.backend.maintenanceStart;
        // The start in yyyyMMddHHmm form is cut at 4, 6, 8, 10 and 12 to rebuild the displayed
        // start with its Korean date units, followed by the separator that comes before the end.
        assertTrue(text(top, R.id.tvSystemCheckTime).startsWith(
            start.substring(0, 4) + "년 " + start.substring(4, 6) + "월 " + start.substring(6, 8) + "일 "
                + start.substring(8, 10) + ":" + start.substring(10, 12) + " ~ "));
        assertEquals("8801234567890", text(top, R.id.tvBarcodeNum));
        assertNotNull(((ImageView) top.findViewById(R.id.ivBarcode)).getDrawable());
        // FLAG_SECURE on the window keeps the barcode screen out of screenshots and screen
        // recordings.
        assertTrue((top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The first activity the launch started is finishing, so the maintenance screen replaces
        // it rather than stacking on top of it.
        assertTrue(host.started.get(0).get().isFinishing());
    }

    @Test
    public void maintenanceThatDoesNotHoldLetsTheIntroGoOn() {
        StartTest.notAFirstRun();
        host.prepareDevice();
        long now = System.currentTimeMillis();
        host.backend.maintenanceYn = "Y";
        // The flag is still Y, but the window starts an hour from now, so the flag alone must not
        // stop the intro.
        host.backend.maintenanceStart = minute(now + 3_600_000L);
        host.backend.maintenanceEnd = minute(now + 7_200_000L);

        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void minimumVersionAboveTheAppsForcesTheUpdate() {
        StartTest.notAFirstRun();
        host.prepareDevice();
        // A minimum of 4.3.0 is above the app's own version, so the update is forced, and the
        // dialog's cancel button carries the exit label rather than the close label.
        host.backend.minimumVersion = "4.3.0";
        host.launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("종료하기", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        // OK starts the store page for the app's own package; after settling, every started
        // activity is finishing, so a forced update leaves no way into the app.
        dialog.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(host.application()).peekNextStartedActivity();
        assertEquals("market://details?id=kr.co.garletia", store.getDataString());
        host.settle();
        assertTrue(host.started.stream().allMatch(c -> c.get().isFinishing()));
    }

    @Test
    public void anAppUpdatedToTheMinimumVersionIsNotAskedToUpdate() {
        StartTest.notAFirstRun();
        // The stored tutorial version is set below the app's own, as on a device updated since its
        // last run; with a minimum equal to the app's version, the launch must go straight to
        // MainActivity.
        PushSettings.Companion.getInstance().setTutorialShowVersion("4.2.6");
        host.prepareDevice();
        host.backend.minimumVersion = "4.2.7";

        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void latestVersionAboveTheAppsOffersTheUpdateOnceADay() {
        StartTest.notAFirstRun();
        host.prepareDevice();
        // A latest version above the app's gives the optional prompt, whose cancel button carries
        // the close label; dismissing it continues to MainActivity.
        host.backend.latestVersion = "4.3.0";
        host.launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("닫기", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        // The count of shown dialogs is taken before a second launch on the same backend and
        // compared after it, so the prompt must not come back within the day.
        int shown = ShadowDialog.getShownDialogs().size();
        AppHost again = new AppHost();
        again.backend = host.backend;
        again.integrity = host.integrity;
        assertTrue(again.launch() instanceof MainActivity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void permissionInfoShowsOnTheFirstStartAndNotAfterItsConfirm() {
        // notAFirstRun is not called here, so this launch is a first start and stops at
        // PermissionInfoActivity.
        Activity info = host.launch();

        assertTrue(info instanceof PermissionInfoActivity);
        // The screen requests POST_NOTIFICATIONS under request code 1008, and the default
        // notification channel named by the string resource already exists.
        assertEquals(1008, shadowOf(info).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        NotificationManager notifications = info.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(info.getString(R.string.default_notification_channel_id)));
        info.findViewById(R.id.btn_confirm).performClick();
        assertTrue(info.isFinishing());

        AppHost again = new AppHost();
        again.backend = host.backend;
        again.integrity = host.integrity;
        again.launch();
        // anyMatch runs over everything the second host started, so it also catches a permission
        // screen that was started and then finished at once.
        assertFalse(again.started.stream().anyMatch(c -> c.get() instanceof PermissionInfoActivity));
    }

    /**
     * Produces the yyyyMMddHHmm form that the backend's maintenance fields use, in the default
     * time zone; seconds are dropped, so an offset of an hour stays at least 59 minutes away from
     * now.
     */
    private static String minute(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis));
    }

    private static String text(Activity activity, int id) {
        // Fails the test with a NullPointerException if id is not in the layout, or with a
        // ClassCastException if the view is not a TextView.
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
