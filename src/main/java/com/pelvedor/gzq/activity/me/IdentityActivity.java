/*
 * Runs an identity-verification flow inside a WebView. It loads an auth page built from the
 * current user's uid, token and type, and catches every navigation. URLs carrying an h5type marker
 * open native screens, and plain http or https links load in place and are appended to urlHistory.
 * The title back icon and the back key both use urlHistory to choose between going back and
 * finishing with result 109. When the page asks for a file, a panel offers camera or picker, and
 * the picked image is recompressed and handed back through the stored callback. An OK result from
 * a native screen rebuilds the auth page with the history reset.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.CameraUtil;
import com.pelvedor.gzq.utils.FileUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdentityActivity extends TitleActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * Request codes for startActivityForResult: onActivityResult treats 0 and 1 as answers to a
     * page file request, and 2 and 3 as a signal to reload the auth page.
     */
    private static final int REQUEST_CHOOSE_FILE = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_MODIFY = 2;
    private static final int REQUEST_SHOP = 3;

    /**
     * Chooser panel inside this layout, shown by openFileChooser and hidden again by each of its
     * three buttons.
     */
    private RelativeLayout popWindow;
    private TextView cameraButton;
    private TextView chooseFileButton;
    private TextView cancelButton;
    /**
     * Intent last used to start the camera or picker, kept because onActivityResult hands it to
     * FileUtils.getResultPath together with the returned Intent to find the image path.
     */
    private Intent pendingIntent;
    /**
     * Upload callback from the page, set by openFileChooser; it is answered and cleared by the
     * cancel button, by any non-OK result, and by an OK result on codes 0 and 1.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * URLs this activity loaded itself, in order: the auth page, then each http(s) link caught by
     * shouldOverrideUrlLoading; the back logic reads its size and entries.
     */
    private List<String> urlHistory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title starts empty and is later filled from the page title in onReceivedTitle; the back
        // icon's listener repeats the back-key steps of onKeyDown.
        setTextAndAllIcons("",
                R.drawable.title_back_selector,
                0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With more than two recorded URLs it checks the later entries, pops the
                        // last one and goes back; with two or fewer, or no WebView back history,
                        // it blanks the page and finishes with 109. Example: [auth, A] finishes;
                        // [auth, A, B] with B a modify258.php page finishes; with B an ordinary
                        // page it drops B and goes back.
                        if (webView.canGoBack()) {
                            if (urlHistory.size() > 2) {
                                // Index 0 is skipped because, when a user was present at load, it
                                // holds the auth258.php page itself, which would otherwise match
                                // on every back press.
                                for (int i = 1; i < urlHistory.size(); i++) {
                                    if (urlHistory.get(i).contains("modify258.php") || urlHistory.get(i).contains("auth258.php")
                                            || urlHistory.get(i).contains("AuditFaild.php")) {
                                        setResult(109);
                                        finish();
                                    }
                                }

                                // remove(Object) drops the first equal string, so if the same URL
                                // was recorded earlier, that earlier copy is the one removed.
                                urlHistory.remove(urlHistory.get(urlHistory.size() - 1));
                                webView.goBack();
                            } else {
                                webView.loadUrl("about:blank");
                                setResult(109);
                                finish();
                            }
                        } else {
                            webView.loadUrl("about:blank");
                            setResult(109);
                            finish();
                        }
                    }
                },
                0,
                0,
                null);
        // initViews follows setContent so that its findViewById calls can resolve the views of
        // this layout.
        setContent(LayoutInflater.from(IdentityActivity.this).inflate(R.layout.identity_activity, null, false));
        initViews();

        createCacheDir();
    }

    /**
     * Makes sure the FileUtils cache directory exists, creating parent folders as needed; the
     * mkdirs result is not checked.
     */
    private void createCacheDir() {
        String bmapPath = FileUtils.getCacheDirPath();
        File dir = new File(bmapPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        popWindow = (RelativeLayout) findViewById(R.id.pop_win);
        cameraButton = (TextView) findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);
        chooseFileButton = (TextView) findViewById(R.id.choose_file);
        chooseFileButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode makes the page fit the screen width when first shown.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // Without a current user nothing is loaded and urlHistory stays empty, so the first back
        // press finds no history and finishes.
        User user = MyApplication.getCurrentUser();
        if (user != null) {
            // Values are concatenated without URL encoding; onActivityResult rebuilds the same URL
            // after a native screen returns OK.
            String url = "https://www.identity.example/auth/auth258.php" + "?uid=" + MyApplication.getCurrentUser().getUid() +
                    "&token=" + user.getToken() + "&type=" + user.getType();
            // log without the query so the token stays out of the log
            LogHelper.error("AA", "url: " + url.substring(0, url.indexOf('?')));
            webView.loadUrl(url);
            urlHistory.add(url);
        }
        // Returning true for every URL means WebView never navigates by itself: h5type markers
        // open native screens, http(s) links are loaded here and recorded, and any other scheme is
        // dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.error("AA", url);
                // Tests are contains() on the whole URL, so each five-digit code must come before
                // its four-digit prefix: "h5type=10041" would also match the 1004 test and open
                // the car screen with type 0 instead of 1.
                if (url.contains("h5type=1001")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityShopActivity.class);
                    // Literal 3 equals REQUEST_SHOP, so an OK result from these screens reloads
                    // the auth page; 1002 and 1003 start the same screen with the same extra.
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=1002")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityShopActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=1003")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityShopActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=10041")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityCarActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=1004")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityCarActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=10051")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityModifiedActivity.class);
                    intent.putExtra("type", 1);
                    // Literal 2 equals REQUEST_MODIFY, which onActivityResult handles the same way
                    // as 3.
                    startActivityForResult(intent, 2);
                } else if (url.contains("h5type=1005")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityModifiedActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 2);
                } else if (url.contains("h5type=10061")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityCameraActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=1006")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityCameraActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=10071")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityModelActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 3);
                } else if (url.contains("h5type=1007")) {
                    Intent intent = new Intent(IdentityActivity.this, IdentityModelActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 3);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                    urlHistory.add(url);
                    LogHelper.error("AA", url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new FileChooserWebChromeClient());
    }

    /**
     * Consumes every key by returning true. Back follows the same steps as the title icon. The
     * volume keys are adjusted here by hand on the music stream, with on-screen UI and a sound,
     * because consuming them skips the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // If any page recorded after the first one matches one of these names, the activity
                // finishes with result 109. finish() only schedules the close, so the loop goes on
                // and the last entry is still removed and goBack() still runs.
                if (urlHistory.size() > 2) {
                    for (int i = 1; i < urlHistory.size(); i++) {
                        if (urlHistory.get(i).contains("modify258.php") || urlHistory.get(i).contains("auth258.php")
                                || urlHistory.get(i).contains("AuditFaild.php")) {
                            setResult(109);
                            finish();
                        }
                    }

                    urlHistory.remove(urlHistory.get(urlHistory.size() - 1));
                    webView.goBack();
                } else {
                    webView.loadUrl("about:blank");
                    setResult(109);
                    finish();
                }
            } else {
                webView.loadUrl("about:blank");
                setResult(109);
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        return true;
    }

    /**
     * Handles the upload panel's three buttons, each hiding the panel first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                popWindow.setVisibility(View.GONE);
                // The page's file request is completed with null, meaning no file was chosen.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                break;
            case R.id.camera:
                popWindow.setVisibility(View.GONE);
                pendingIntent = FileUtils.getCameraIntent();
                startActivityForResult(pendingIntent, REQUEST_CAMERA);
                break;
            case R.id.choose_file:
                popWindow.setVisibility(View.GONE);
                pendingIntent = FileUtils.getChooseFileIntent();
                startActivityForResult(pendingIntent, REQUEST_CHOOSE_FILE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Any non-OK result, including one from the native screens on codes 2 and 3, answers a
        // waiting upload callback with null and skips the reload.
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CHOOSE_FILE:
            case REQUEST_CAMERA:
                try {
                    if (filePathCallback != null) {
                        // The path is resolved from both the launching intent and the returned
                        // one; an empty or missing file sends null instead of a Uri.
                        String sourcePath = FileUtils.getResultPath(IdentityActivity.this, pendingIntent, result);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            // compressImage answers the callback itself, with the new file's Uri
                            // or with null if it throws.
                            compressImage(sourcePath, filePathCallback);
                        } else {
                            LogHelper.error("AA", "sourcePath empty or not exists.");
                            filePathCallback.onReceiveValue(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared whether the callback was answered, skipped or interrupted by a caught
                // exception, so a later result cannot reach it.
                filePathCallback = null;
                break;
            case REQUEST_MODIFY:
            case REQUEST_SHOP:
                User user = MyApplication.getCurrentUser();
                if (user != null) {
                    // History is reset so the reloaded auth page becomes entry 0 again and the
                    // back logic starts over.
                    urlHistory.clear();
                    String url = "https://www.identity.example/auth/auth258.php" + "?uid=" + MyApplication.getCurrentUser().getUid() +
                            "&token=" + user.getToken() + "&type=" + user.getType();
                    // log without the query so the token stays out of the log
                    LogHelper.error("AA", "url: " + url.substring(0, url.indexOf('?')));
                    webView.loadUrl(url);
                    urlHistory.add(url);
                }
                break;
        }
    }

    /**
     * Writes the decoded bitmap next to the source with "_ex" before the extension, e.g.
     * "/x/photo.jpg" becomes "/x/photo_ex.jpg", and passes that file's Uri to the callback. A path
     * with no '.' makes insert(-1) throw. Any exception is logged and the callback then receives
     * null.
     */
    public static void compressImage(String sourcePath, ValueCallback<Uri> valueCallback) {
        try {
            String path = CameraUtil.stripFileScheme(sourcePath);
            Bitmap bitmap = CameraUtil.loadBitmapFixedWidth(path);
            // The final dot is used, so "/x/img.v2.jpg" becomes "/x/img.v2_ex.jpg".
            int i = path.lastIndexOf('.');
            StringBuffer sb = new StringBuffer(path);
            sb.insert(i, "_ex");
            String targetPath = String.valueOf(sb);
            CameraUtil.saveBitmapToFile(bitmap, targetPath);
            if (targetPath != null) {
                Uri uri = Uri.fromFile(new File(targetPath));
                LogHelper.error("AA", targetPath);
                valueCallback.onReceiveValue(uri);
            }
        } catch (Exception e) {
            LogHelper.errorWithException("AA", "compress exception!", e);
            valueCallback.onReceiveValue(null);
        }
    }

    /**
     * Puts page titles into the title bar and replaces JavaScript alert and confirm with the app's
     * exit_window dialog. Page file requests arrive through the openFileChooser overloads, which
     * are not part of the public WebChromeClient API and are matched by signature.
     */
    private class FileChooserWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored, so the previous title stays.
            if (!StringUtils.isEmpty(title)) {
                ((TextView) findViewById(R.id.title)).setText(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // The alert reuses the two-button exit_window layout with cancel and its divider
            // hidden; returning true tells WebView the dialog is handled here, so the page waits
            // until the JsResult is answered.
            final Dialog dialog = new Dialog(IdentityActivity.this,R.style.SpellFullScreenDialog);
            dialog.setContentView(R.layout.exit_window);

            TextView contentTextView = (TextView) dialog.findViewById(R.id.tips_content);
            View exitLineView = dialog.findViewById(R.id.exit_line);
            TextView canclBtn = (TextView) dialog.findViewById(R.id.cancel);
            TextView okBtn = (TextView) dialog.findViewById(R.id.ok);
            contentTextView.setText(message);
            okBtn.setPadding(10, 15, 10, 15);
            canclBtn.setVisibility(View.GONE);
            exitLineView.setVisibility(View.GONE);
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    result.confirm();
                }
            });
            // Consuming back here skips the dialog's default back handling and cancels the
            // JsResult together with the dialog, so the page is not left waiting.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        result.cancel();
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
            return true;
        }

        /**
         * Same dialog with both buttons shown: cancel, or the back key, calls result.cancel() so
         * confirm() returns false in the page, and OK calls result.confirm() so it returns true.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

            final Dialog dialog = new Dialog(IdentityActivity.this,R.style.SpellFullScreenDialog);
            dialog.setContentView(R.layout.exit_window);

            TextView contentTextView = (TextView) dialog.findViewById(R.id.tips_content);
            TextView canclBtn = (TextView) dialog.findViewById(R.id.cancel);
            TextView okBtn = (TextView) dialog.findViewById(R.id.ok);
            contentTextView.setText(message);
            canclBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    result.cancel();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    result.confirm();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        result.cancel();
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
            return true;
        }

        /**
         * Each overload funnels into the two-argument form; acceptType and capture are not used.
         */
        public void openFileChooser(ValueCallback<Uri> callback) {
            openFileChooser(callback, "");
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
            // A callback still held from an earlier request is replaced without being answered;
            // the panel then waits for one of its buttons.
            filePathCallback = callback;
            popWindow.setVisibility(View.VISIBLE);
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            openFileChooser(callback, acceptType);
        }
    }
}
