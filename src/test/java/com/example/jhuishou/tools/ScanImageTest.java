/*
 * Tests the code scanner and the card image forms, using SellCardTest's helpers and its shared
 * activity a. upload reads the screen's CardValueManager by reflection and hands it a picked PNG.
 * It then waits until the manager sets waitUpImg or grows imageModels. The scanner test goes
 * through the camera permission, the scanning activity and its result back into the number field.
 */
package com.example.jhuishou.tools;

import static android.app.Activity.RESULT_OK;
import static com.example.jhuishou.R.id.*;
import static com.example.jhuishou.SellCardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.ui.card.*;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/** Scanning a code, card images. */
@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {
    /** Uploads a picked image (a PNG file, as PictureSelector hands it) through the screen's form. */
    private static CardValueManager upload() {
        LocalMedia media = new LocalMedia();
        media.setRealPath("src/main/res/mipmap-xxhdpi/adding.png");
        // Reads the private field by its name cardValueManager, so renaming that field breaks this
        // helper.
        CardValueManager m = ReflectionHelpers.getField(a, "cardValueManager");
        // A null list counts as 0, so the wait below looks for growth past the count taken before
        // the upload.
        int n = m.imageModels == null ? 0 : m.imageModels.size();
        m.upImage(new ArrayList<>(Collections.singletonList(media)));
        waitUntil(() -> m.waitUpImg != null || m.imageModels != null && m.imageModels.size() > n);
        return m;
    }

    @Test
    public void scanIconOpensTheScannerWhoseCodeFillsTheField() {
        open("101", true);
        pick(0);
        EditText kh = (EditText) v(custom_card_kh);
        // An ACTION_UP one pixel from the field's right edge, where the scan icon sits.
        kh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, kh.getWidth() - 1, 1, 0));   // on the icon
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();   // the user grants CAMERA
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED; delivering the result is what lets the activity start the
        // scanner.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(".ui.card.QRCodeCoreActivity kh", scan.getComponent().getShortClassName() + " " + scan.getStringExtra("type"));
        QRCodeCoreActivity qr = Robolectric.buildActivity(QRCodeCoreActivity.class, scan).setup().pause().stop().restart().resume().get();   // back from the background
        ZXingView camera = qr.findViewById(zxing_view);
        String[] refused = {"", "没有扫描到有效内容，请重试", "https://example.com/1", "请扫描条形码"};
        for (int i = 0; i < 4; i += 2) {
            // ZXingView drops text unless it is spotting, and stops spotting on each delivery. So
            // the second refusal's toast proves the activity resumes spotting after a refusal.
            camera.onDecoded(refused[i]);   // refused; scanning goes on
            assertEquals(refused[i + 1], getTextOfLatestToast());
        }
        camera.onDecoded("12345678901234567");
        // A 17-digit code is accepted with RESULT_OK, and feeding that result back to a fills the
        // number field.
        assertEquals(RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(a).receiveResult(scan, RESULT_OK, shadowOf(qr).getResultIntent());
        assertEquals("12345678901234567", kh.getText().toString());
    }

    @Test
    public void imagesUploadShowAtMostTenDeleteAndAreCommitted() {
        open("302", true);
        pick(1);   // form 6: images
        v(card_value_single_img).performClick();
        assertNotNull(pop().getContentView().findViewById(photo_btn));
        v(rbtn_card_mul).performClick();
        CardValueManager m = null;
        for (int i = 0; i < 10; i++) m = upload();
        // After ten uploads, clicking row 0 only shows the ten-image toast.
        assertEquals("一次最多只能上传10张图片", click(row(v(custom_card_ll), card_value_mul_list, 0)));
        row(v(custom_card_ll), card_value_mul_list, 1).performLongClick();
        getLatestDialog().findViewById(confirm_ok).performClick();
        // Deleting one image by long-press and confirm still leaves the adapter reporting 10
        // items, while the submit below stores 9 orders.
        assertEquals(10, m.imageAdapter.getItemCount());
        List<Map<String, String>> o = submit();
        assertEquals(9, o.size());
        // The last order carries the URL at imageModels index 9.
        assertEquals(m.imageModels.get(9).getImgUrl(), o.get(8).get("card_no"));
    }

    @Test
    public void numberAndImageFormCommitsBothAndLongPressDeletes() {
        open("402", true);
        pick(0);   // form 7: number 9-10 + image
        type(v(custom_card_kh), "123456789");
        CardValueManager m = upload();
        // With ajaxfile failing, re-uploading the pending image shows the network toast and closes
        // the dialog.
        BackendServer.start().failing = "ajaxfile";   // HTTP 500
        m.upImage(m.waitUpImgModel);
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        assertFalse(getLatestDialog().isShowing());
        BackendServer.start().failing = null;
        v(card_value_single_img).performLongClick();
        getLatestDialog().findViewById(confirm_ok).performClick();
        // Long-press and confirm clear the image, so getCommitHm stays null until the next upload.
        assertNull(m.getCommitHm());
        upload();
        // card_no joins the number and waitUpImg with a space.
        assertEquals("123456789 " + m.waitUpImg, submit().get(0).get("card_no"));
    }
}
