/*
 * The start (README: mvn -q test -Dtest=StartApp): launches the app as Android would, with Robolectric as its host.
 * Brings the backend stand-in up, resolves the manifest's launcher activity from a MAIN/LAUNCHER intent and starts
 * it, answers the first-run privacy consent with 同意, follows the activity it starts (MainActivity), waits until
 * the home screen has its data from the server, and writes what the screen shows to target/start-screen.png.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.jhuishou.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")   // a 1080x1920 phone screen
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();

        // the launcher activity, resolved from the manifest as the home screen does
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertFalse("the manifest declares no launcher activity", found.isEmpty());
        String launcher = found.get(0).activityInfo.name;
        launch.setClassName(app.getPackageName(), launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity first = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + launcher);

        // first run: the privacy consent dialog; agreed before: it forwards after 1 s
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("privacy consent shown, answering 同意");
            consent.findViewById(R.id.dialog_submit_btn).performClick();
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertNotNull(launcher + " started no activity", next);
        String nextName = next.getComponent().getClassName();
        Activity main = Robolectric.buildActivity(Class.forName(nextName).asSubclass(Activity.class), next).setup().get();
        System.out.println("then " + nextName);

        // the home screen's data from the server (bounded wait), then a moment for its images and rolling titles
        TextView notice = main.findViewById(R.id.home_notice_tv);
        for (int i = 0; i < 1000 && notice.getText().length() == 0; i++) pass(10);
        for (int i = 0; i < 150; i++) pass(10);

        View decor = main.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(System.getProperty("basedir", "."), "target/start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home notice: " + notice.getText());
        System.out.println("screen (" + shot.getWidth() + "x" + shot.getHeight() + ") written to " + png.getPath());

        assertTrue("no screenshot written", png.length() > 0);
        assertTrue("the home screen got no data from the backend stand-in", notice.getText().length() > 0);
    }

    // time passes: real time for the network and the server, the same on the main looper's clock
    private static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
