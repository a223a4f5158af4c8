/*
 * Bundles device and UI helpers behind one lazily created shared instance: launching a messaging
 * intent, emulator detection, the signing-key hash, a Play Services probe, and web content shown
 * in dialogs. sendSMS and checkPlayServices use the context stored by setContext, so that call
 * must come first; the other methods take their context as an argument. Both web-view methods move
 * onto the activity's UI thread and build the view and dialog there, because Android views must be
 * created and shown on that thread.
 */
package android.plugin.game.v68;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.plugin.game.v68.util.EmulatorDetector;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonHelper {
    private static CommonHelper instance = null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Null until setContext runs; sendSMS and checkPlayServices read it.
     */
    private Context mContext = null;

    public static CommonHelper instance() {
        if (instance == null) {
            instance = new CommonHelper();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    public void sendSMS(String phoneNo, String msg) {
        Log.v("CommonHelper", "====>sendSMS:" + phoneNo);
        Uri smsUri = Uri.parse("tel:" + phoneNo);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("address", phoneNo);
        intent.putExtra("sms_body", msg);
        intent.setType("vnd.android-dir/mms-sms");
        // Throws a NullPointerException if setContext was never called.
        mContext.startActivity(intent);
    }

    public boolean isRunningOnEmulator(Context inContext) {
        return EmulatorDetector.with(inContext).detect();
    }

    /**
     * Returns the Base64 SHA-1 digest of the app's signing certificate. With several signatures
     * the loop keeps the last one. With none, or when the package lookup or the algorithm fails,
     * it returns null. Base64.DEFAULT appends a line break to the result.
     */
    public String getHashKey(Context inContext) {
        String key = null;
        try {
            PackageInfo info = inContext.getPackageManager().getPackageInfo(
                    inContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature, so bytes from one certificate never
                // mix into another's hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the digest, so compute it only once
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", inContext.getPackageName() + " " + hash);
                key = hash;
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            key = null;
        }

        return key;
    }

    /**
     * Returns true whenever isGooglePlayServicesAvailable completes without throwing; only an
     * exception yields false, and the status code it returns is not inspected.
     */
    public boolean checkPlayServices() {
        try {
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            return true;
        } catch (Exception e) {
            return false;

        }

    }

    public void showDialogWebView(final Activity inContext, final String content, final boolean isUrl) {
        inContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view takes the application context, while the Dialog below takes the
                // Activity itself, because a dialog window must attach to an activity's window.
                WebView wv = new WebView(inContext.getApplicationContext());
                wv.getSettings().setJavaScriptEnabled(true);
                if (isUrl) {
                    wv.loadUrl(content);
                    // This client is set only for URLs. Calling loadUrl and returning true keeps
                    // followed links inside this view instead of handing them to another app.
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                } else {
                    wv.loadData(content, "text/html", "utf-8");
                }
                final Dialog webViewDialog = new Dialog(inContext);
                webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                webViewDialog.setContentView(wv);
                webViewDialog.setCancelable(true);
                webViewDialog.show();
            }
        });
    }

    public void showAlertWebView(final Activity inContext, final String button, final String content, final boolean isUrl) {
        inContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView wv = new WebView(inContext.getApplicationContext());
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setUseWideViewPort(true);
                if (isUrl) {
                    wv.loadUrl(content);
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                } else {
                    wv.loadData(content, "text/html", "utf-8");
                }
                AlertDialog.Builder alertbuild = new AlertDialog.Builder(inContext);
                // The listener does nothing, but a positive button gives the alert a labelled
                // control, and tapping it dismisses the dialog.
                alertbuild.setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                final AlertDialog alert = alertbuild.setView(wv).create();
                alert.setCancelable(true);
                // The background is replaced once the dialog is shown, posted as a further
                // UI-thread task so it runs after the show completes.
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        inContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AlertDialog) dialog).getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light_transparent);
                            }
                        });
                    }
                });

                // The current window attributes are copied and widened to MATCH_PARENT in both
                // directions, so the alert fills the screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alert.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                alert.show();
                // Applied after show() so the full-screen size takes effect on the window that is
                // actually showing.
                alert.getWindow().setAttributes(lp);
            }
        });
    }

}
