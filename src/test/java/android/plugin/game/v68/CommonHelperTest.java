/*
 * Robolectric tests of CommonHelper's SMS intent, emulator check, signing-key hash, Play services
 * check and web-view dialogs, all run against the shadowed Application. The helper is a shared
 * singleton that keeps any context set earlier, so tests that need one set it themselves. The
 * dialog tests read what was loaded through the shadow of the WebView found inside the latest
 * dialog.
 */
package android.plugin.game.v68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonHelper helper = CommonHelper.instance();

    @Test
    public void sendSmsOpensTheMessagingApp() {
        helper.setContext(app);
        helper.sendSMS("0901234567", "hi");
        // Robolectric records the started activity instead of launching it, so the test can read
        // the extras the helper put on the intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("0901234567", started.getStringExtra("address"));
        assertEquals("hi", started.getStringExtra("sms_body"));
    }

    @Test
    public void emulatorCheck() {
        // Every Build field a check could read is set, so no default value or value left by an
        // earlier test can match an emulator mark.
        ShadowBuild.setFingerprint("samsung/o1sxxx/o1s:14/UP1A.231005.007/G991BXXU9EWK4:user/release-keys");
        ShadowBuild.setModel("SM-G991B");
        ShadowBuild.setHardware("exynos2100");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("o1s");
        assertFalse(helper.isRunningOnEmulator(app));

        // Only the fingerprint and hardware change, and both now hold emulator marks, which shows
        // the check flips on those fields.
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10798461:user/release-keys");
        ShadowBuild.setHardware("ranchu");
        assertTrue(helper.isRunningOnEmulator(app));
    }

    @Test
    public void hashKeyIsTheSignaturesSha() throws Exception {
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[] {signature};
        // Installing a package under this app's name lets the helper read the chosen signature
        // back from the PackageManager.
        shadowOf(app.getPackageManager()).installPackage(info);

        // Builds the expected value as SHA over the signature bytes, then Base64 with DEFAULT
        // flags, so the expected text ends in a line break.
        byte[] sha = MessageDigest.getInstance("SHA").digest(signature.toByteArray());
        assertEquals(Base64.encodeToString(sha, Base64.DEFAULT), helper.getHashKey(app));
    }

    @Test
    public void checkPlayServicesAnswers() {
        helper.setContext(app);
        assertTrue(helper.checkPlayServices());
    }

    private static WebView shownWebView() {
        // Runs the main thread's pending work, so the dialog the helper posted is really on screen
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the whole decor view, because this test does not fix where the WebView sits in
        // the dialog's layout.
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void webViewDialogsLoadTheUrlOrTheHtml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean chooses whether the string is loaded as a URL (true) or as HTML data
        // (false). The checks below read the matching record of what was loaded.
        helper.showDialogWebView(activity, "https://game.test/", true);
        assertEquals("https://game.test/", shadowOf(shownWebView()).getLastLoadedUrl());
        helper.showDialogWebView(activity, "<b>news</b>", false);
        assertEquals("<b>news</b>", shadowOf(shownWebView()).getLastLoadData().data);

        helper.showAlertWebView(activity, "OK", "https://game.test/help", true);
        assertEquals("https://game.test/help", shadowOf(shownWebView()).getLastLoadedUrl());
        helper.showAlertWebView(activity, "OK", "<i>help</i>", false);
        assertEquals("<i>help</i>", shadowOf(shownWebView()).getLastLoadData().data);
    }
}
