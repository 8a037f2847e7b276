/*
 * Covers the photo-making path before payment: the startup key fetch and tab switching, format
 * lists and search leading to DescriptionActivity, camera and album input through a confirm popup
 * into IDPhotoEditActivity, and the editor's background, beauty and clothes requests. Error
 * handling for denied permissions, lost connections and refused photos is tested too. The helpers
 * act for the outside world: cameraApp registers and permits a camera, and shoot and pick write
 * photo bytes and deliver activity results. make confirms the popup and waits until
 * Apiutils.popupWindows is null, which marks the end of a request. Results are checked in the
 * KeyInfor preferences, in the intents the screens start, and in the request bodies StandInServer
 * reports.
 */
package com.brirono.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirono.idphoto.activity.DescriptionActivity;
import com.brirono.idphoto.activity.IDPhotoEditActivity;
import com.brirono.idphoto.activity.IDPhotoSortActivity;
import com.brirono.idphoto.activity.PreviewActivity;
import com.brirono.idphoto.activity.SearchActivity;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.bean.FormatsBean;
import com.brirono.idphoto.bean.PaymentSuccessfulBean;
import com.brirono.idphoto.fragment.CustomerFragment;
import com.brirono.idphoto.fragment.HomePageFragment;
import com.brirono.idphoto.fragment.MineFragment;
import com.brirono.idphoto.fragment.OrderFragment;
import com.brirono.idphoto.stub.StandInServer;
import com.brirono.idphoto.utils.Apiutils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoFlowTest extends TestSupport {

    /**
     * Component registered by cameraApp as an ACTION_IMAGE_CAPTURE handler, so the app's camera
     * intent has something to resolve to.
     */
    private static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.Shot");

    @Test
    public void startStoresKeysAndTabsSwitch() throws Exception {
        MainActivity main = startMain();
        assertEquals(HomePageFragment.class, shown(main));
        // Fetches the keys with a direct POST to the same URL, so the stored values can be
        // compared with a fresh reply.
        HttpURLConnection c = (HttpURLConnection) new URL(MyApis.photokey_url).openConnection();
        c.setRequestMethod("POST");
        JsonObject keys = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8),
                JsonObject.class).getAsJsonObject("result");
        for (String k : new String[] {"env_pickey", "cut_pickey", "cut_check_pickey", "cut_change_clotheskey"}) {
            assertEquals(keys.get(k).getAsString(), prefs("KeyInfor").getString(k, null));
        }
        // Each row holds the tab's click target, icon view, label view and selected icon.
        int[][] tabs = {
                {R.id.rl_main_order, R.id.iv_main_order, R.id.main_order, R.mipmap.main_order_select},
                {R.id.rl_main_customer, R.id.iv_main_customer, R.id.main_customer, R.mipmap.main_customer_select},
                {R.id.rl_main_mine, R.id.iv_main_mine, R.id.main_mine, R.mipmap.main_mine_select},
                {R.id.rl_main_home, R.id.iv_main_home, R.id.main_home, R.mipmap.main_homepage_select}};
        Class<?>[] fragments = {OrderFragment.class, CustomerFragment.class, MineFragment.class, HomePageFragment.class};
        int[] plain = {R.mipmap.main_order, R.mipmap.main_customer, R.mipmap.main_mine, R.mipmap.main_homepage};
        // Home is visited last, so the check also covers going back to the starting tab.
        for (int t = 0; t < tabs.length; t++) {
            click(main, tabs[t][0]);
            assertEquals(fragments[t], shown(main));
            for (int o = 0; o < tabs.length; o++) {
                ImageView icon = main.findViewById(tabs[o][1]);
                // The selected tab must show its _select mipmap and every other tab its plain one;
                // the shadow reports which resource built the drawable.
                assertEquals(o == t ? tabs[o][3] : plain[o], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Label colours follow the same rule: tab_333333 for the selected tab, tab_999999
                // for the rest.
                assertEquals(main.getColor(o == t ? R.color.tab_333333 : R.color.tab_999999),
                        ((TextView) main.findViewById(tabs[o][2])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        MainActivity main = startMain();
        byte[] photo = jpeg();
        shoot(main, photo);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(IDPhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("一寸", edit.getStringExtra("name"));
        assertEquals("476", edit.getStringExtra("spec_id"));
        assertEquals("证件照制作成功", toast());
        SharedPreferences keys = prefs("KeyInfor");
        assertEquals(keys.getString("cut_check_pickey", null), keys.getString("photokey", null));
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), keys.getString("image64", null));
        JSONObject reply = new JSONObject(keys.getString("edit_data", null));
        assertEquals("476", reply.getJSONObject("result").getJSONObject("check_result").getString("spec_id"));
        // The reply holds three watermarked URLs, which the editor test indexes as 0 to 2 by
        // background colour.
        assertEquals(3, reply.getJSONObject("result").getJSONArray("img_wm_url_list").length());
    }

    @Test
    public void homeFormatsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("一寸", "二寸", "小一寸", "小二寸", "社保证", "驾驶证", "国家公务员考试", "毕业证", "简历"),
                shownNames(hot, R.id.tv_name));

        tap(hot, 1, R.id.rl_hot);
        Intent description = shadowOf(main).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals(Arrays.asList("477"), specs(description.getStringExtra("str_selected")));

        tap(hot, 2, R.id.rl_hot);
        Intent small = shadowOf(main).getNextStartedActivity();
        assertEquals(IDPhotoSortActivity.class.getName(), small.getComponent().getClassName());
        assertEquals(Arrays.asList("478", "479"), specs(small.getStringExtra("idphoto_sort")));

        int[] ids = {R.id.ll_left, R.id.ll_right_up, R.id.ll_right_down};
        String[] titles = {"各类证件", "各类签证", "各类尺寸"};
        List<List<String>> groups = Arrays.asList(
                Arrays.asList("社保证", "驾驶证", "国家公务员考试", "毕业证", "简历", "身份证", "护照", "教师资格证"),
                Arrays.asList("美国签证", "日本签证", "申根签证", "韩国签证"),
                Arrays.asList("一寸", "二寸", "小一寸", "小一寸", "小二寸", "大一寸", "大二寸"));
        Intent visas = null;
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            Intent sort = shadowOf(main).getNextStartedActivity();
            assertEquals(IDPhotoSortActivity.class.getName(), sort.getComponent().getClassName());
            assertEquals(titles[i], sort.getStringExtra("title_name"));
            assertEquals(groups.get(i), names(sort.getStringExtra("idphoto_sort")));
            // Keeps the visa category's intent (index 1), which is opened below.
            visas = i == 1 ? sort : visas;
        }

        IDPhotoSortActivity sort = Robolectric.buildActivity(IDPhotoSortActivity.class, visas).setup().get();
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        assertEquals("各类签证", text(sort.getWindow().getDecorView(), R.id.tv_titile_name));
        assertEquals(groups.get(1), shownNames(list, R.id.tv_name));
        // Position 2 of the visa list is 申根签证, the only format passed on to DescriptionActivity.
        tap(list, 2, R.id.rl_item);
        Intent chosen = shadowOf(sort).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(Arrays.asList("申根签证"), names(chosen.getStringExtra("str_selected")));
    }

    @Test
    public void searchFiltersByName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(19, names(intent.getStringExtra("listall")).size());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        ((EditText) search.findViewById(R.id.et_search)).setText("签证");
        // Idling lets the text change's queued work update the list before it is read.
        idle();
        assertEquals(Arrays.asList("美国签证", "日本签证", "申根签证", "韩国签证"), shownNames(list, R.id.tv_name));
        tap(list, 1, R.id.rl_item);
        Intent chosen = shadowOf(search).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(Arrays.asList("日本签证"), names(chosen.getStringExtra("str_selected")));
        assertTrue(search.isFinishing());
    }

    @Test
    public void descriptionMakesPhotoFromAlbum() throws Exception {
        startMain();
        DescriptionActivity description = description("479");
        View screen = description.getWindow().getDecorView();
        assertEquals("小一寸", text(screen, R.id.tv_name));
        assertEquals("22 × 32 mm", text(screen, R.id.tv_chongyin));
        assertEquals("260 × 378 px", text(screen, R.id.tv_xiangsu));
        assertEquals("10 ~ 30 KB", text(screen, R.id.tv_daxiao));
        assertEquals("白色", text(screen, R.id.tv_beijingse));
        assertEquals("白色背景，电子版上传用", text(screen, R.id.tv_other));

        byte[] photo = jpeg();
        pick(description, photo);
        Intent edit = shadowOf(description).getNextStartedActivity();
        assertEquals(IDPhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("小一寸", edit.getStringExtra("name"));
        assertEquals("22 × 32 mm", edit.getStringExtra("chicun"));
        assertEquals("260 × 378 px", edit.getStringExtra("xiangsu"));
        assertEquals("479", edit.getStringExtra("spec_id"));
        assertTrue(description.isFinishing());
        SharedPreferences keys = prefs("KeyInfor");
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), keys.getString("image64", null));
        assertEquals("479", new JSONObject(keys.getString("edit_data", null)).getJSONObject("result")
                .getJSONObject("check_result").getString("spec_id"));
    }

    @Test
    public void editorBackgroundBeautyAndClothes() throws Exception {
        shoot(startMain(), jpeg());
        IDPhotoEditActivity editor = editor();
        List<String> wm = new ArrayList<>();
        JSONObject result = new JSONObject(prefs("KeyInfor").getString("edit_data", null)).getJSONObject("result");
        for (int i = 0; i < 3; i++) {
            wm.add(result.getJSONArray("img_wm_url_list").getString(i));
        }
        // Before any swatch is clicked, the first entry (index 0) is the one passed on.
        assertEquals(wm.get(0), save(editor).getStringExtra("pic_name"));
        int[] swatches = {R.id.rl_bai, R.id.rl_hong, R.id.rl_lan};
        // Swatch i maps to list index index[i]; for example rl_hong (i = 1) selects index 2.
        int[] index = {1, 2, 0};
        for (int i = 0; i < swatches.length; i++) {
            click(editor, swatches[i]);
            Intent preview = save(editor);
            assertEquals(wm.get(index[i]), preview.getStringExtra("pic_name"));
            assertEquals(result.getJSONArray("print_wm_url_list").getString(index[i]), preview.getStringExtra("print_pic_name"));
            assertEquals(result.getJSONArray("file_name").getString(index[i]), preview.getStringExtra("file_name"));
        }

        click(editor, R.id.rl_hong);
        click(editor, R.id.rl_meiyan);
        tap(editor.findViewById(R.id.recyclerView), 1, R.id.rl_item);
        assertEquals("美白", text(editor.getWindow().getDecorView(), R.id.tv_meiyan_name));
        SeekBar seek = editor.findViewById(R.id.seekbar);
        seek.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the test calls it to send the beauty
        // request.
        editor.onStopTrackingTouch(seek);
        // Apiutils.popupWindows returns to null when the request's progress popup ends.
        waitFor(() -> Apiutils.popupWindows == null);
        JsonObject sent = StandInServer.lastCutCheck();
        assertEquals(1, sent.get("is_fair").getAsInt());
        // Progress 100 is sent as a skinwhite level of 1.0.
        assertEquals(1.0, sent.getAsJsonObject("fair_level").get("skinwhite").getAsDouble(), 1e-6);
        String beauty = save(editor).getStringExtra("pic_name");
        assertNotEquals(wm.get(2), beauty);
        // The beauty result is a new image that still ends in _red.jpg, because red was the chosen
        // background.
        assertTrue(beauty.endsWith("_red.jpg"));

        click(editor, R.id.rl_one);
        waitFor(() -> Apiutils.popupWindows == null);
        sent = StandInServer.lastCutCheck();
        // After rl_one the next cut_check request carries neither beauty field.
        assertFalse(sent.has("is_fair"));
        assertFalse(sent.has("fair_level"));
        String original = save(editor).getStringExtra("pic_name");

        click(editor, R.id.rl_huanzhuang);
        tap(editor.findViewById(R.id.recyclerView_huanzhuang), 0, R.id.rl_item);
        waitFor(() -> Apiutils.popupWindows == null);
        Intent dressed = save(editor);
        assertTrue(dressed.getBooleanExtra("isHuanzhuangSuccess", false));
        String file = dressed.getStringExtra("file_name");
        assertTrue(file.endsWith("_red.jpg"));
        // Clothes results use the server's files/ paths with a wm_ or print_wm_ prefix before the
        // returned file name.
        assertEquals(MyApis.BASE + "files/wm_" + file, dressed.getStringExtra("pic_name"));
        assertEquals(MyApis.BASE + "files/print_wm_" + file, dressed.getStringExtra("print_pic_name"));
        assertNotEquals(original, dressed.getStringExtra("pic_name"));
        // A clothes request leaves cut_change_clotheskey as photokey.
        assertEquals(prefs("KeyInfor").getString("cut_change_clotheskey", null), prefs("KeyInfor").getString("photokey", null));

        click(editor, R.id.rl_bai);
        tap(editor.findViewById(R.id.recyclerView_huanzhuang), 1, R.id.rl_item);
        waitFor(() -> Apiutils.popupWindows == null);
        assertTrue(save(editor).getStringExtra("file_name").endsWith("_white.jpg"));

        click(editor, R.id.rl_one_huanzhuang);
        Intent back = save(editor);
        assertFalse(back.getBooleanExtra("isHuanzhuangSuccess", true));
        // Leaving clothes restores the non-beauty photo, now in white because bai was clicked
        // before.
        assertEquals(original.replace("_red.jpg", "_white.jpg"), back.getStringExtra("pic_name"));

        // clothes, then a beauty change, then a background: the beauty result in that colour
        tap(editor.findViewById(R.id.recyclerView_huanzhuang), 0, R.id.rl_item);
        waitFor(() -> Apiutils.popupWindows == null);
        // The seek bar still reads 100, so this sends another full beauty request on the dressed
        // photo.
        editor.onStopTrackingTouch(seek);
        waitFor(() -> Apiutils.popupWindows == null);
        click(editor, R.id.rl_hong);
        Intent redAgain = save(editor);
        assertFalse(redAgain.getBooleanExtra("isHuanzhuangSuccess", true));
        // A background click after beauty takes index 2 (red) from the newest edit_data and
        // reports no clothes.
        assertEquals(new JSONObject(prefs("KeyInfor").getString("edit_data", null)).getJSONObject("result")
                .getJSONArray("img_wm_url_list").getString(2), redAgain.getStringExtra("pic_name"));
    }

    @Test
    public void deniedCameraAndAlbumPicksWithoutAFile() throws Exception {
        MainActivity main = startMain();
        DescriptionActivity description = description("476");
        for (Activity screen : Arrays.asList(main, description)) {
            cameraApp(screen);
            // The denial comes after cameraApp granted permission, so the click meets a denied
            // permission with a camera present.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            click(screen, screen == main ? R.id.iv_photo : R.id.rl_camera);
            denyCamera(screen);
        }

        click(description, R.id.rl_album);
        pickWithoutAFile(description, startedForResult(description).intent);
        assertEquals("图片不存在，请重新选择", toast());
    }

    @Test
    public void lostConnectionsEndTheProgress() throws Exception {
        MainActivity main = startMain();
        shoot(main, jpeg());
        // The editor is opened before the failures are set, while the stored reply from the good
        // shoot is still valid.
        IDPhotoEditActivity editor = editor();
        for (String path : Arrays.asList("photo/cut_check_pic", "photo/cut_change_clothes", "photo/take_cut_pic_v2")) {
            StandInServer.fail(path, true);
        }
        shoot(main, jpeg());
        failed();
        pick(description("476"), jpeg());
        failed();
        click(editor, R.id.rl_one);
        waitFor(() -> Apiutils.popupWindows == null);
        failed();
        click(editor, R.id.rl_huanzhuang);
        tap(editor.findViewById(R.id.recyclerView_huanzhuang), 0, R.id.rl_item);
        waitFor(() -> Apiutils.popupWindows == null);
        failed();
        // The payment-success event is posted directly with no payment made, and is checked after
        // settle(500).
        EventBus.getDefault().post(new PaymentSuccessfulBean());
        settle(500);
        failed();
    }

    @Test
    public void refusedPhotosShowTheServiceError() throws Exception {
        MainActivity main = startMain();
        shoot(main, "not a picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("图片无法识别", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shoot(main, jpeg());
        // The keys are overwritten only after a good shoot, so later requests carry "wrong" while
        // edit_data stays valid.
        prefs("KeyInfor").edit().putString("cut_check_pickey", "wrong").putString("cut_change_clotheskey", "wrong").commit();
        DescriptionActivity description = description("476");
        ShadowToast.reset();
        pick(description, jpeg());
        assertEquals("app_key错误", toast());
        assertFalse(description.isFinishing());

        IDPhotoEditActivity editor = editor();
        click(editor, R.id.rl_huanzhuang);
        ShadowToast.reset();
        tap(editor.findViewById(R.id.recyclerView_huanzhuang), 0, R.id.rl_item);
        waitFor(() -> Apiutils.popupWindows == null);
        assertEquals("app_key错误", toast());
        assertFalse(save(editor).getBooleanExtra("isHuanzhuangSuccess", true));
        ShadowToast.reset();
        click(editor, R.id.rl_one);
        waitFor(() -> Apiutils.popupWindows == null);
        assertEquals("app_key错误", toast());
    }

    /**
     * Waits for cut_change_clotheskey as a sign that the startup keys are stored, then clears
     * started activities so each test sees only the starts it causes.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs("KeyInfor").contains("cut_change_clotheskey"));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Returns the class of the one fragment in super_content that is not hidden; assertNull fails
     * if two show at once, and the result is null if none does.
     */
    private static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.super_content && !f.isHidden()) {
                assertNull(shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The camera button, a camera answering with the photo, then 开始制作 in the popup. */
    private static void shoot(MainActivity main, byte[] photo) throws Exception {
        cameraApp(main);
        click(main, R.id.iv_photo);
        ShadowActivity.IntentForResult camera = startedForResult(main);
        // Request code 110 is the one the main screen uses for the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(110, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app reads the photo from the EXTRA_OUTPUT file rather than the result data, so the
        // bytes are written to that path first.
        Files.write(new File(out.getPath()).toPath(), photo);
        // RESULT_OK with null data, as a camera that writes to EXTRA_OUTPUT replies.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        make();
    }

    /**
     * Grants the camera permission, mounts external storage and registers CAMERA. The filter needs
     * CATEGORY_DEFAULT because implicit activity starts only match filters that include it.
     */
    private static void cameraApp(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(CAMERA);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(CAMERA, filter);
    }

    private static void pick(DescriptionActivity description, byte[] photo) throws Exception {
        click(description, R.id.rl_album);
        ShadowActivity.IntentForResult album = startedForResult(description);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Request code 100 is the description screen's album request.
        assertEquals(100, album.requestCode);
        File file = File.createTempFile("album", ".jpg");
        Files.write(file.toPath(), photo);
        // The result carries a file URI to a temporary JPEG holding the given bytes.
        shadowOf(description).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        make();
    }

    /**
     * A start for a result is also recorded in the plain started list, so it is popped there
     * first; otherwise a later getNextStartedActivity would return it again.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void make() {
        // The latest popup is the confirm popup; its tv_determine starts the request.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_determine).performClick();
        // A progress popup must be showing once the request starts, and the wait ends when it is
        // cleared.
        assertTrue(Apiutils.popupWindows.isShowing());
        waitFor(() -> Apiutils.popupWindows == null);
    }

    /**
     * Builds the description screen from the formats.json asset, passing the matching format as a
     * one-element JSON list in str_selected; an unknown spec fails with AssertionError.
     */
    private static DescriptionActivity description(String spec) throws Exception {
        String json = HomePageFragment.getJson(RuntimeEnvironment.getApplication(), "formats.json");
        for (FormatsBean f : new Gson().fromJson(json, FormatsBean[].class)) {
            if (f.getSpec_id().equals(spec)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), DescriptionActivity.class)
                        .putExtra("str_selected", new Gson().toJson(Arrays.asList(f)));
                return Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError(spec);
    }

    /**
     * Opens the editor for spec 476 with no photo extras, so it relies on KeyInfor already holding
     * edit_data and image64 from an earlier shoot or pick.
     */
    private static IDPhotoEditActivity editor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDPhotoEditActivity.class)
                .putExtra("name", "一寸").putExtra("chicun", "25 × 35 mm").putExtra("xiangsu", "295 × 413 px")
                .putExtra("spec_id", "476");
        return Robolectric.buildActivity(IDPhotoEditActivity.class, intent).setup().get();
    }

    private static Intent save(IDPhotoEditActivity editor) {
        click(editor, R.id.tv_right);
        ShadowActivity.IntentForResult preview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The editor starts the preview with request code 15.
        assertEquals(15, preview.requestCode);
        return preview.intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolling and idling first ensure a bound holder exists at that adapter position; the second
     * idle delivers work queued by the click.
     */
    private static void tap(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * Scrolls to each position in turn, so lists longer than the screen are read fully, in adapter
     * order.
     */
    private static List<String> shownNames(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return names;
    }

    /**
     * Reads the name of each FormatsBean in a JSON array, in array order.
     */
    private static List<String> names(String json) {
        List<String> names = new ArrayList<>();
        for (FormatsBean f : new Gson().fromJson(json, FormatsBean[].class)) {
            names.add(f.getName());
        }
        return names;
    }

    /**
     * Reads the spec_id of each FormatsBean in a JSON array, in array order.
     */
    private static List<String> specs(String json) {
        List<String> specs = new ArrayList<>();
        for (FormatsBean f : new Gson().fromJson(json, FormatsBean[].class)) {
            specs.add(f.getSpec_id());
        }
        return specs;
    }
}
