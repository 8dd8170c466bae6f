/*
 * Takes a logged-in member through the barcode screen of the launched app. The backend held by
 * AppHost supplies settings, points, cards and generated barcode numbers, and records each barcode
 * request. Page commands reach the app through a WebView's JsBridge by way of page(), and each
 * step is followed by host.settle() so the app's posted work runs. Backend replies arrive
 * asynchronously, so waitFor() repeats settle until a condition holds. Checks on recorded requests
 * use hasCheck to find one chkKey and chkVal pair in the request's chkList.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.web.JsBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.barcode.BarcodeActivity;
import kr.co.garletia.present.barcode.BarcodePagesFragment;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The barcode screen of a logged-in member, from the server's settings to the
 * barcode it makes, the card tab, the selection pages and the pay apps' return links.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    /**
     * Sent both as the member's card in login_notifyLogin and as k7AppCardNo in the barcode
     * settings.
     */
    private static final String CARD_NO = "7700123412345678";

    private AppHost host;
    private BarcodeActivity barcode;

    @Before
    public void setUp() throws Exception {
        StartTest.notAFirstRun();
        host = new AppHost();
        host.launch();
        // from here on waitFor() waits for the backend's replies
        host.quietMillis = 100;
        // Settings the backend returns for the barcode screen. cashReceiptPNum appears as check 5
        // and, by its last four digits, in the receipt label.
        host.backend.barcodeSettings.putAll(Map.of(
            "userCode", "U1000", "barcode_seq", "1", "easy_payment_yn", "Y", "displayYn", "Y",
            "shakeYn", "N", "deviceId", "", "cashReceiptPNum", "01012345678", "cashReceiptBizNo", "",
            "cashReceiptIssueTypeCd", "01", "k7AppCardNo", CARD_NO));
        // Shown on the screen with thousands separators: 12345 becomes 12,345.
        host.backend.availablePoint = "12345";
        // the main page logs the member in
        page((HybridWebView) K7Application.getInstance().getMainFragment().getView().findViewById(R.id.browser),
            "login_notifyLogin", "[\"C1000\", \"" + CARD_NO + "\"]");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens the barcode screen from the main screen, as the page's link does, and waits for its barcode. */
    private void openBarcode(Intent intent) {
        // Started from whatever screen is on top; the new top is then cast to BarcodeActivity,
        // which fails if another screen opened.
        Activity main = host.top();
        main.startActivity(intent.setClass(main, BarcodeActivity.class));
        host.settle();
        barcode = (BarcodeActivity) host.top();
        // Ready only when the backend has made at least one barcode and the screen shows a number.
        waitFor(() -> host.backend.barcodes.size() > 0 && text(R.id.barcode_text).length() > 0);
    }

    @Test
    public void showsTheBarcodeTheServerMadeWithItsNumber() {
        openBarcode(new Intent());

        // The newest number the backend made is the one the screen must show.
        String number = host.backend.barcodes.get(host.backend.barcodes.size() - 1);
        assertEquals(number, text(R.id.barcode_text));
        assertNotNull(((android.widget.ImageView) barcode.findViewById(R.id.img_barcode)).getDrawable());
        // made for the member, with the registered cash-receipt number (switch on by default)
        JsonObject request = host.backend.barcodeRequests.get(0);
        assertEquals("U1000", request.get("userCode").getAsString());
        assertTrue(request.toString(), hasCheck(request, "5", "01012345678"));
        // The label is 개인 followed by the last four digits of 01012345678.
        assertEquals("개인 5678", text(R.id.tv_cash_reciept_num));
        assertEquals("12,345", text(R.id.tv_lpoint));
        // The screen raises brightness to full and sets FLAG_SECURE on its window.
        assertEquals(1.0f, barcode.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue((barcode.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // the page's receipt banner shows on this screen, and its way home closes the screen
        HybridWebView main = K7Application.getInstance().getMainFragment().getWebView();
        page(main, "setReceiptBannerVisible", "[true]");
        // Advances the looper 10 ms so that work posted with a short delay runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.layoutBarcodeReceiptBanner).getVisibility());
        page(main, "move_home", "[]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(barcode.isFinishing());
    }

    @Test
    public void aVoucherChosenOnItsPageMakesTheBarcodeAgainWithIt() {
        openBarcode(new Intent());
        // The add-amount button opens the selection pages on the voucher page, loaded with an
        // empty value list.
        barcode.findViewById(R.id.layout_btn_add_amount).performClick();
        host.settle();

        BarcodePagesFragment pages = (BarcodePagesFragment) K7Application.getInstance().currentFragmentOf();
        assertEquals(host.backend.url() + "/barcode/select-voucher?value=[]", shadowOf(pages.mWebView).getLastLoadedUrl());
        int made = host.backend.barcodes.size();
        // The page sets check 3 to voucher V5000 and the total to 5000; closing the popup then
        // makes the screen ask for a new barcode.
        page(pages.mWebView, "etc_barcode_set_data", "[\"barcode_data_set\", "
            + "[{\"chkKey\":\"3\",\"chkVal\":\"V5000\",\"chkRank\":\"C1\"},{\"chkKey\":\"voucherTotAmt\",\"chkVal\":\"5000\"}]]");
        page(pages.mWebView, "pageLoad_closeCurrentPopup", "[\"select-voucher\"]");

        // A new request carrying V5000 must first reach the backend, and then the screen must
        // catch up to the newest number; the two are waited for separately.
        waitFor(() -> host.backend.barcodes.size() > made
            && hasCheck(host.backend.barcodeRequests.get(host.backend.barcodeRequests.size() - 1), "3", "V5000"));
        waitFor(() -> text(R.id.barcode_text).equals(host.backend.barcodes.get(host.backend.barcodes.size() - 1)));
        // The total of 5000 appears as 5,000 in the amount label.
        assertEquals("5,000원 사용 가능", text(R.id.tv_amount));
    }

    @Test
    public void theCardTabShowsTheCardsAndTheAddSlot() {
        // The first card has a bin and last digits; the second has neither.
        host.backend.cards.add(Map.of("trId", "T1", "nickName", "생활카드", "cardAttributeValue", "card", "cardBin", "123456", "lastNum", "7890"));
        host.backend.cards.add(Map.of("trId", "T2", "nickName", "페이코", "cardAttributeValue", "payco"));
        openBarcode(new Intent());
        barcode.findViewById(R.id.btn_pay).performClick();
        host.settle();

        assertEquals(View.VISIBLE, barcode.findViewById(R.id.layout_cardview).getVisibility());
        ViewPager2 pager = barcode.findViewById(R.id.viewPager);
        // Two cards plus the add slot make three pages, and the indicator has one entry per page.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) barcode.findViewById(R.id.recycler_indicator)).getAdapter().getItemCount());
        View first = page(pager, 0);
        assertEquals("생활카드", ((TextView) first.findViewById(R.id.tvNickname)).getText().toString());
        // The number is the bin's first four digits, two masked groups and lastNum: 123456 and
        // 7890 give 1234-****-****-7890.
        assertEquals("1234-****-****-7890", ((TextView) first.findViewById(R.id.tvCardNum)).getText().toString());
        // ViewPager2 lays out only pages near the current one, so it moves to the last page before
        // page() looks for its holder.
        pager.setCurrentItem(2, false);
        host.settle();
        assertEquals(View.VISIBLE, page(pager, 2).findViewById(R.id.btnAddCard).getVisibility());
    }

    @Test
    public void anEmptyCardListShowsOnlyTheAddSlot() {
        openBarcode(new Intent());
        barcode.findViewById(R.id.btn_pay).performClick();
        host.settle();

        ViewPager2 pager = barcode.findViewById(R.id.viewPager);
        // With no cards the adapter still holds the add slot, whose card-number view is hidden.
        assertEquals(1, pager.getAdapter().getItemCount());
        View slot = page(pager, 0);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.btnAddCard).getVisibility());
        assertEquals(View.GONE, slot.findViewById(R.id.tvCardNum).getVisibility());
    }

    @Test
    public void anLpayReturnLinkSetsThePayCodeAndTheCountdown() {
        openBarcode(new Intent());
        barcode.findViewById(R.id.btn_lpay).performClick();
        barcode.findViewById(R.id.btn_certify).performClick();
        Intent certify = shadowOf(barcode).getNextStartedActivity();
        assertTrue(certify.getDataString(), certify.getDataString().startsWith("lmslpay://cert?"));

        // the pay app returns to the screen that is open (singleTask)
        ActivityController<?> controller = controllerOf(barcode);
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("garletia://lpay?cardNo=LP4321&mTxNum=TX1")));
        controller.resume();

        // The cardNo from the link reaches the backend as check 9.
        waitFor(() -> hasCheck(host.backend.barcodeRequests.get(host.backend.barcodeRequests.size() - 1), "9", "LP4321")
            && barcode.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tv_count_down), text(R.id.tv_count_down).startsWith("유효시간 0"));
        // Once the pay code is in, the dim layer is removed and the change-certify button appears.
        assertEquals(View.GONE, barcode.findViewById(R.id.bg_barcode_dim).getVisibility());
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.btn_change_certify).getVisibility());
    }

    @Test
    public void aPaycoReturnLinkStartsTheScreenWithItsCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garletiapayco://payco?otc=PC777"));
        ResolveInfo target = host.application().getPackageManager().resolveActivity(link, 0);
        assertEquals(BarcodeActivity.class.getName(), target.activityInfo.name);

        openBarcode(link);

        // The link's otc value becomes check B in the barcode request.
        waitFor(() -> hasCheck(host.backend.barcodeRequests.get(host.backend.barcodeRequests.size() - 1), "B", "PC777"));
    }

    // ---

    private String text(int id) {
        return ((TextView) barcode.findViewById(id)).getText().toString();
    }

    /**
     * Scans chkList for an entry whose chkKey and chkVal both match as strings. Entries lacking
     * either field are skipped, and the first match returns true.
     */
    private static boolean hasCheck(JsonObject request, String key, String value) {
        for (JsonElement check : request.getAsJsonArray("chkList")) {
            JsonObject c = check.getAsJsonObject();
            if (c.has("chkKey") && key.equals(c.get("chkKey").getAsString())
                && c.has("chkVal") && value.equals(c.get("chkVal").getAsString())) return true;
        }
        return false;
    }

    /** Plays the page: calls a bridge command from the page's own thread and lets the app run it. */
    private void page(HybridWebView webView, String command, String args) {
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        try {
            // jsExec's InterruptedException is rethrown unchecked so that callers need not declare
            // it; settle then runs what the command posted.
            Page.jsExec(bridge, command, args, "1");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        host.settle();
    }

    private static View page(ViewPager2 pager, int position) {
        // ViewPager2's first child is its internal RecyclerView; a position that is not laid out
        // has no holder and fails here.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        assertNotNull("page " + position + " is not laid out", holder);
        return holder.itemView;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        // Matches by identity among the controllers the host started, so lifecycle calls reach the
        // activity under test.
        for (ActivityController<?> c : host.started) if (c.get() == activity) return c;
        throw new IllegalStateException("not started by the host: " + activity);
    }

    /** Runs the main looper while the app's calls to the backend come back, until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of ten seconds. settle runs first in each round, so a condition that
        // is already true returns without sleeping, and a timeout fails the test with
        // AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            host.settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives replies from off the main thread time to arrive before the
                // next settle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
