/*
 * Drives the payment part of the app end to end under Robolectric. main() waits for the startup
 * key fetch. editor() posts a real cut_check request and seeds the KeyInfor preferences the editor
 * reads. save() and payPopup() then walk from the editor to the preview and its pay popup, and
 * alipay() taps through the pay dialog until a result toast shows. Every activity goes through
 * start() so that destroyFinished() can later tear down those that called finish. Orders are
 * checked both in the "order_list" JSON kept in KeyInfor and in the order tab's views, and gallery
 * writes through the shadow content resolver.
 */
package com.brirono.idphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AuthTask;
import com.brirono.idphoto.activity.IDPhotoEditActivity;
import com.brirono.idphoto.activity.OrderDetailsActivity;
import com.brirono.idphoto.activity.PreviewActivity;
import com.brirono.idphoto.activity.WebpageActivity;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.fragment.OrderFragment;
import com.brirono.idphoto.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PayOrderTest extends TestSupport {

    /**
     * Application context used to build intents and to reach the content resolver whose inserts
     * the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bytes of the photo sent by the last editor() call; assertCleanPhotosSaved compares gallery
     * files against them, so it is only meaningful after editor() has run.
     */
    private byte[] jpeg;
    /**
     * The "result" object of the last cut_check reply; the tests compare preview extras and stored
     * file names with the first entry of its lists.
     */
    private JSONObject checked;

    /**
     * Every controller made by start(), in start order, so destroyFinished can walk them all.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume before it is returned, and the
     * controller is kept for later teardown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** As Android would: activities that finished are destroyed (and leave EventBus). */
    private void destroyFinished() {
        for (ActivityController<?> c : started) {
            // Only finishing activities are torn down, and one already destroyed by an earlier
            // call is skipped, so each controller runs its destroy steps once.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // Pause, stop, destroy is the order a resumed activity leaves in, so lifecycle
                // callbacks such as unregistering from EventBus run as on a device.
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Waits for cut_check_pickey because editor() sends that key as app_key; without it the
     * request would carry null.
     */
    private MainActivity main() {
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> prefs("KeyInfor").contains("cut_check_pickey"));
        return main;
    }

    /** The editor as MainActivity/DescriptionActivity leave it after a real cut_check reply. */
    private IDPhotoEditActivity editor() throws Exception {
        // A fresh sample photo per call, kept in the field for the later gallery comparison.
        jpeg = jpeg();
        // NO_WRAP gives a single-line string, the same form PhotoFlowTest expects the app to store
        // under image64.
        String image64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        String key = prefs("KeyInfor").getString("cut_check_pickey", null);
        // Spec 476 is the 一寸 format, matching the extras given to the editor below.
        String json = new JSONObject().put("file", image64).put("spec_id", "476").put("app_key", key).toString();
        // Synchronous OkHttp call, so the reply is complete before the preferences are written and
        // the editor starts.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(MyApis.cut_check_pic_url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build())
                .execute().body().string();
        checked = new JSONObject(reply).getJSONObject("result");
        // Writes the keys the app's own cut_check flow leaves behind: the whole reply as
        // edit_data, the photo as image64 and the key used as photokey.
        prefs("KeyInfor").edit().putString("edit_data", reply).putString("image64", image64)
                .putString("photokey", key).commit();
        // The same four extras the format screens pass when they open the editor.
        Intent intent = new Intent(app, IDPhotoEditActivity.class).putExtra("name", "一寸")
                .putExtra("chicun", "25 × 35 mm").putExtra("xiangsu", "295 × 413 px").putExtra("spec_id", "476");
        return start(IDPhotoEditActivity.class, intent);
    }

    /**
     * Tapping tv_right makes the editor start the preview for a result; the test starts that
     * intent itself, since Robolectric does not launch it.
     */
    private PreviewActivity save(IDPhotoEditActivity edit) {
        click(edit, R.id.tv_right);
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        return start(PreviewActivity.class, intent);
    }

    /**
     * The pay choices live in a PopupWindow, so its content view is taken from the latest popup
     * the application shadow recorded.
     */
    private View payPopup(PreviewActivity preview) {
        click(preview, R.id.preservation);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Taps a pay control, then Alipay in layout_dialog, and waits for the outcome toast. */
    private void alipay(View payControl, String outcome) {
        // Clearing old toasts first keeps a toast from an earlier payment from satisfying this
        // wait.
        ShadowToast.reset();
        payControl.performClick();
        // The payment method dialog is an AlertDialog; zhifubao is its Alipay entry.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zhifubao).performClick();
        waitFor(() -> ShadowToast.showedToast(outcome));
        // A payment outcome can finish the preview, editor or details screen, so they are
        // destroyed before the next step looks at the app.
        destroyFinished();
    }

    /**
     * Returns the view of the OrderFragment that is currently visible, after settle(50); an
     * AssertionError means the flow did not end on the order tab.
     */
    private static View orders(MainActivity main) {
        settle(50);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("order tab not shown");
    }

    private static View row(MainActivity main, int i) {
        // getChildAt counts attached row views, which lines up with order positions only while the
        // list is unscrolled.
        return ((RecyclerView) orders(main).findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static JSONArray orderList() throws Exception {
        // A missing key reads as "[]", so a fresh install yields an empty array rather than an
        // error.
        return new JSONArray(prefs("KeyInfor").getString("order_list", "[]"));
    }

    /** Both clean photos (single, then the print sheet 1500 ms later) land in the gallery. */
    private void assertCleanPhotosSaved() throws Exception {
        // Each of the two saves shows its own toast; resetting between the waits makes the second
        // wait need a new one.
        waitFor(() -> ShadowToast.showedToast("图片已保存到相册"));
        ShadowToast.reset();
        settle(1500);
        waitFor(() -> ShadowToast.showedToast("图片已保存到相册"));
        // The two pictures are read back at ids 1 and 2 under the external images URI, and each
        // must equal the sample bytes exactly.
        for (int i = 1; i <= 2; i++) {
            Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i);
            try (InputStream in = app.getContentResolver().openInputStream(picture)) {
                assertArrayEquals(jpeg, in.readAllBytes());
            }
        }
        // Every insert must target external images with RELATIVE_PATH Pictures/IDPhoto, and the
        // count check below rules out any extra insert.
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, s.getUri());
            assertEquals("Pictures/IDPhoto", s.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        }
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void saveGoChangeClothesThenPayUnpaidKeepsUnpaidOrder() throws Exception {
        MainActivity main = main();
        IDPhotoEditActivity edit = editor();
        // The clothes selector starts hidden; the go-change dialog below is what reveals it.
        assertEquals(View.GONE, edit.findViewById(R.id.rl_huanzhuang_select).getVisibility());

        click(edit, R.id.tv_right);
        Intent sent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("一寸", sent.getStringExtra("names"));
        assertEquals("25 × 35 mm", sent.getStringExtra("chicun"));
        assertEquals(checked.getJSONArray("img_wm_url_list").get(0), sent.getStringExtra("pic_name"));
        assertEquals(checked.getJSONArray("print_wm_url_list").get(0), sent.getStringExtra("print_pic_name"));
        assertEquals(checked.getJSONArray("file_name").get(0), sent.getStringExtra("file_name"));
        // The default passed here is true, so the assertion only passes if the editor really sent
        // false.
        assertFalse(sent.getBooleanExtra("isHuanzhuangSuccess", true));

        PreviewActivity preview = start(PreviewActivity.class, sent);
        View popup = payPopup(preview);
        assertEquals("支付3元保存电子照", text(popup, R.id.btn_pay));
        // rl_zengzhi opens a dialog whose tv_determine reads 去换装; confirming it must finish the
        // preview and show the editor's clothes selector.
        popup.findViewById(R.id.rl_zengzhi).performClick();
        AlertDialog goChange = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去换装", text(goChange.getWindow().getDecorView(), R.id.tv_determine));
        goChange.findViewById(R.id.tv_determine).performClick();
        // Idling the main looper lets posted work run before the selector's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_huanzhuang_select).getVisibility());
        assertTrue(preview.isFinishing());
        destroyFinished();

        // A second save from the same editor opens a new preview, and this one is paid.
        PreviewActivity again = save(edit);
        alipay(payPopup(again).findViewById(R.id.btn_pay), "支付失败");
        JSONObject order = orderList().getJSONObject(0);
        assertEquals(1, orderList().length());
        assertEquals("0", order.getString("state"));
        assertEquals("3", order.getString("zongjia"));
        assertEquals("product_3", order.getString("productid"));
        assertEquals(sent.getStringExtra("file_name"), order.getString("file_name"));
        assertEquals(prefs("KeyInfor").getString("photokey", null), order.getString("photokey"));
        // The order id must be exactly fourteen digits.
        assertTrue(order.getString("orderid").matches("\\d{14}"));
        assertTrue(again.isFinishing());
        // A failed payment closes the editor as well as the preview.
        assertTrue(edit.isFinishing());

        View tab = orders(main);
        assertEquals("共1单", text(tab, R.id.tv_num));
        assertTrue(texts(row(main, 0)).contains("待支付"));
    }

    @Test
    public void paidSaveDownloadsBothCleanPhotosToGallery() throws Exception {
        main();
        PreviewActivity preview = save(editor());
        AuthTask.answerForTests("9000");
        alipay(payPopup(preview).findViewById(R.id.btn_pay), "支付成功");

        JSONObject order = orderList().getJSONObject(0);
        assertEquals("1", order.getString("state"));
        assertEquals("3", order.getString("zongjia"));
        // A paid save copies the photo's file name and app key into KeyInfor under file_name and
        // app_key.
        assertEquals(checked.getJSONArray("file_name").get(0), prefs("KeyInfor").getString("file_name", null));
        assertEquals(prefs("KeyInfor").getString("cut_check_pickey", null), prefs("KeyInfor").getString("app_key", null));
        // The preview reports result code 160 to its caller after a paid save.
        assertEquals(160, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // The clean photo downloads are awaited only after settle(500).
        settle(500);
        assertCleanPhotosSaved();
    }

    @Test
    public void wechatPayCancelledKeepsUnpaidOrder() throws Exception {
        MainActivity main = main();
        PreviewActivity preview = save(editor());
        payPopup(preview).findViewById(R.id.btn_pay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wechat).performClick();
        // The preview keeps the PayReq it built in a field named req; waiting for it means the
        // order and prepay request are done.
        waitFor(() -> ReflectionHelpers.getField(preview, "req") != null);

        // WeChat's part: it starts the app's entry activity, whose handleIntent hands on its answer.
        PayResp cancelled = new PayResp();
        // ERR_USER_CANCEL is the SDK code for a payment the user cancelled.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, null);
        // onResp is called directly with the cancelled answer; both the entry screen and the
        // preview must finish on it.
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
        assertTrue(preview.isFinishing());
        destroyFinished();

        JSONObject order = orderList().getJSONObject(0);
        assertEquals("0", order.getString("state"));
        PayReq sent = ReflectionHelpers.getField(preview, "req");
        // The prepay id sent to WeChat is "prepay_" followed by the order id.
        assertEquals("prepay_" + order.getString("orderid"), sent.prepayId);
        assertEquals("共1单", text(orders(main), R.id.tv_num));
        assertTrue(texts(row(main, 0)).contains("待支付"));
    }

    @Test
    public void ordersCancelPayAgainDetailsAndBanner() throws Exception {
        MainActivity main = main();
        alipay(payPopup(save(editor())).findViewById(R.id.btn_pay), "支付失败");
        alipay(payPopup(save(editor())).findViewById(R.id.btn_pay), "支付失败");
        settle(500);
        assertEquals("共2单", text(orders(main), R.id.tv_num));
        // Row 0 is about to be cancelled, so the order expected to survive is the one at index 1.
        String kept = orderList().getJSONObject(1).getString("orderid");

        row(main, 0).findViewById(R.id.tv_cancel).performClick();
        assertEquals("共1单", text(orders(main), R.id.tv_num));
        assertEquals(1, orderList().length());
        assertEquals(kept, orderList().getJSONObject(0).getString("orderid"));
        // Only one row view stays in the list after the cancel.
        assertEquals(1, ((RecyclerView) orders(main).findViewById(R.id.recyclerView)).getChildCount());

        alipay(row(main, 0).findViewById(R.id.tv_pay), "支付失败");
        settle(500);
        assertEquals("0", orderList().getJSONObject(0).getString("state"));

        ImageView banner = orders(main).findViewById(R.id.iv_h5);
        // The banner image arrives asynchronously; clicking before a drawable is set would test an
        // empty view.
        waitFor(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebpageActivity.class.getName(), web.getComponent().getClassName());
        // The banner opens WebpageActivity with the page URL in the "urls" extra.
        assertEquals(MyApis.BASE + "banner/page", web.getStringExtra("urls"));

        row(main, 0).findViewById(R.id.rl_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(kept, open.getStringExtra("orderid"));
        assertEquals("product_3", open.getStringExtra("productid"));
        assertEquals("0", open.getStringExtra("state"));

        OrderDetailsActivity details = start(OrderDetailsActivity.class, open);
        assertEquals("一寸", text(details.getWindow().getDecorView(), R.id.tv_names));
        assertEquals("尺寸：25 × 35 mm", text(details.getWindow().getDecorView(), R.id.tv_chicun));
        assertEquals("¥3", text(details.getWindow().getDecorView(), R.id.tv_money));
        // The creation time is shown as 下单时间： followed by yyyy-MM-dd HH:mm:ss.
        assertTrue(text(details.getWindow().getDecorView(), R.id.tv_ctime).matches("下单时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        alipay(details.findViewById(R.id.bt_pay), "支付失败");
        // Unlike the preview, the details screen stays open after a failed payment so the user can
        // retry.
        assertFalse(details.isFinishing());

        AuthTask.answerForTests("9000");
        alipay(details.findViewById(R.id.bt_pay), "支付成功");
        assertEquals("1", orderList().getJSONObject(0).getString("state"));
        assertEquals(170, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
        assertCleanPhotosSaved();

        // Delivering code 170 for the details request must remove the paid order from both the tab
        // and order_list.
        shadowOf(main).receiveResult(open, 170, null);
        assertEquals("共0单", text(orders(main), R.id.tv_num));
        assertEquals(0, orderList().length());
    }

    @Test
    public void cleanPhotosOfAFileTheServiceNoLongerKnows() throws Exception {
        MainActivity main = main();
        // Sets photokey as a real cut_check would, since this preview is opened without going
        // through the editor.
        prefs("KeyInfor").edit().putString("photokey", prefs("KeyInfor").getString("cut_check_pickey", null)).commit();
        // The preview intent carries only names and file_name "gone.jpg", a name the service does
        // not know.
        Intent stale = new Intent(app, PreviewActivity.class).putExtra("names", "一寸").putExtra("file_name", "gone.jpg");
        alipay(payPopup(start(PreviewActivity.class, stale)).findViewById(R.id.btn_pay), "支付失败");

        AuthTask.answerForTests("9000");
        alipay(payPopup(start(PreviewActivity.class, stale)).findViewById(R.id.btn_pay), "支付成功");
        settle(500);
        // After a successful payment the download request is answered with the failure toast
        // 返回数据失败.
        waitFor(() -> ShadowToast.showedToast("返回数据失败"));

        // Paying the first, still unpaid order from its row gives the same download failure.
        alipay(row(main, 0).findViewById(R.id.tv_pay), "支付成功");
        waitFor(() -> ShadowToast.showedToast("返回数据失败"));
        assertEquals(2, orderList().length());
        assertEquals("1", orderList().getJSONObject(0).getString("state"));
        assertEquals("1", orderList().getJSONObject(1).getString("state"));
        assertEquals("共2单", text(orders(main), R.id.tv_num));
        assertTrue(texts(row(main, 0)).contains("已支付"));
        // A paid row shows 已支付 and hides its pay button.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.tv_pay).getVisibility());
        // No picture is inserted into the gallery, since both downloads failed.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
