/*
 * Runs a Google OAuth2 authorization-code sign-in inside an embedded WebView and turns the result
 * into an account profile. onCreate loads the authorization URL. The WebViewClient checks each
 * finished page's title for a success or denial marker and posts a message to the callback
 * Handler. On success the Handler shows a spinner and starts UserInfoTask, which swaps the code
 * for tokens off the main thread, looks up the user's email, and either reports an error through
 * the same Handler or returns "email:refreshToken". onPostExecute then sets the activity result,
 * starts a sync service signed like this app, and finishes.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivavan.remote.googlecloud.CloudApplication;
import com.mivavan.remote.googlecloud.R;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;
import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAuthorizationRequestUrl;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.docs.model.UserEntry;

import java.io.IOException;
import java.util.List;

public class WebviewActivity extends Activity {

    protected static final String TAG = "AuthenticationActivity";
    /**
     * These are Message.what codes for callback, and SHOW_DIALOG_ERR below completes the set;
     * DIALOG_ERR and DIALOG_SHOW_WAITING are dialog ids in a separate numbering, so equal values
     * do not clash.
     */
    static final int SUCCESSCODE = 0;
    protected static final int CANCELCODE = 1;
    protected static final int DIALOG_ERR = 0;
    /**
     * Bundle key that carries the error text from the worker thread to the error dialog.
     */
    protected static final String ERR_REASON = "ERR_REASON";

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ERR:
            dialog = new AlertDialog.Builder(this) //
                    .setMessage(args.getString(ERR_REASON)) //
                    .setTitle("ERROR") //
                    .setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the error dialog, for example with the back key, ends the
                            // activity because the sign-in cannot continue.
                            finish();
                        }
                    }) //
                    .create();
            break;
        case DIALOG_SHOW_WAITING:
            ProgressDialog pdlg = new ProgressDialog(this);
            dialog = pdlg;
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Retrieving information...");
            // Not cancelable, so the spinner stays until onPostExecute dismisses it; the listener
            // below only shows a toast if a cancel still arrives.
            pdlg.setCancelable(false);
            pdlg.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext(),
                            "Please, wating for minute ...",
                            Toast.LENGTH_SHORT).show();
                }
            });
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * The Handler is created on the main thread during field initialization. Messages sent from
     * WebView callbacks or from doInBackground's worker thread are therefore handled on the UI
     * thread, where dialogs and AsyncTask.execute are allowed.
     */
    Handler callback = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;

            switch (msg.what) {
            case SUCCESSCODE:
                // The spinner is shown before the task starts, so onPostExecute can dismiss it.
                showDialog(DIALOG_SHOW_WAITING, null);
                String authenticationCode = (String) msg.obj;
                new UserInfoTask().execute(authenticationCode);
                handled = true;
                break;
            case SHOW_DIALOG_ERR:
                showDialog(DIALOG_ERR, (Bundle) msg.obj);
                handled = true;
                break;
            case CANCELCODE:
                finish();
                handled = true;
                break;
            // Unknown codes return false so the Handler's own handleMessage may still process
            // them.
            default:
                handled = false;
                break;
            }
            return handled;
        }
    });

    private WebView mWebview;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.main);

        mWebview = findViewById(R.id.webauthen);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebChromeClient(new WebChromeClient() {
            // Example: WebView progress 50 becomes 5000 on the activity's 0 to 10000 progress
            // scale.
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                // The progress meter will automatically disappear when we
                // reach 100%
                WebviewActivity.this.setProgress(progress * 100);
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebviewActivity.this.setTitle(url);
            }

            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // The authorization page reports its outcome in the page title. For example, a
                // title "Success code=abc" yields the code "abc" once the prefix is removed.
                String authSuccess = "Success code=";
                String authDenied = "Denied error=access_denied";
                if (title != null) {
                    if (title.contains(authSuccess)) {
                        Message msg = new Message();
                        msg.obj = title.replace(authSuccess, "");
                        msg.what = SUCCESSCODE;
                        callback.sendMessage(msg);
                    }
                    // A denial posts CANCELCODE, which finishes the activity without setting any
                    // result.
                    if (title.contains(authDenied)) {
                        Message msg = new Message();
                        msg.what = CANCELCODE;
                        callback.sendMessage(msg);
                    }
                }
            }
        });

        // Built from the app's client id, the redirect CALLBACK_URL and the requested SCOPE; the
        // same CALLBACK_URL is sent again in the token exchange in doInBackground.
        String authorizationUrl = (new GoogleAuthorizationRequestUrl(
                CloudApplication.CLIENT_ID, GoogleDataConnection.CALLBACK_URL,
                GoogleDataConnection.SCOPE)).build();

        mWebview.loadUrl(authorizationUrl);
    }

    private static final int DIALOG_SHOW_WAITING = 1;
    private static final int SHOW_DIALOG_ERR = 2;

    /**
     * Returns the first service matching the intent whose package passes the signature check
     * against this app, or null when none matches; entries without serviceInfo are skipped.
     */
    private ComponentName resolveSyncService(Intent intent) {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (info.serviceInfo == null) {
                    continue;
                }
                String pkg = info.serviceInfo.packageName;
                if (pm.checkSignatures(getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
                    return new ComponentName(pkg, info.serviceInfo.name);
                }
            }
        }
        return null;
    }

    /**
     * The result is "email:refreshToken" on success and "" after any HTTP or I/O failure.
     */
    public class UserInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the WebView so the consent page cannot be used again while the exchange runs.
            WebviewActivity.this.mWebview.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String authorizationCode = params[0];
                JsonFactory jsonFactory = new JacksonFactory();
                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                GoogleAccessTokenRequest.GoogleAuthorizationCodeGrant authRequest = new GoogleAccessTokenRequest.GoogleAuthorizationCodeGrant(
                        transport, jsonFactory, CloudApplication.CLIENT_ID,
                        CloudApplication.CLIENT_SECRET, authorizationCode,
                        GoogleDataConnection.CALLBACK_URL);
                // Sends the client id and secret in the request body rather than in an HTTP Basic
                // header.
                authRequest.useBasicAuthorization = false;
                AccessTokenResponse authResponse;

                authResponse = authRequest.execute();
                // The refresh token, not the access token, is used for the user lookup and is what
                // gets stored in the profile.
                UserEntry userentry = GoogleDataConnection.getInstance()
                        .getUserEntry(authResponse.refreshToken);
                return userentry.author.email + ":" + authResponse.refreshToken;
            } catch (HttpResponseException e) {
                e.printStackTrace();

                Bundle b = new Bundle();
                b.putString(ERR_REASON, e.getMessage());

                Message msg = new Message();
                msg.obj = b;
                msg.what = SHOW_DIALOG_ERR;
                callback.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Bundle b = new Bundle();
                b.putString(ERR_REASON, e.getMessage());

                Message msg = new Message();
                msg.obj = b;
                msg.what = SHOW_DIALOG_ERR;
                callback.sendMessage(msg);
            }

            // The empty result tells onPostExecute to keep the activity open, so the error dialog
            // stays visible.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed on both paths, because the success handler always showed the spinner
            // before starting the task.
            dismissDialog(DIALOG_SHOW_WAITING);

            if (!TextUtils.isEmpty(result)) {
                // Example: "u:t" splits into name "u" and token "t". The first three Profile
                // fields all take the email.
                String[] split = result.split(":");
                Profile profile = new Profile(ProtocolType.GOOGLEDATA,
                        split[0], split[0], split[0], split[1]);

                // The caller receives the profile under this extra key.
                setResult(RESULT_OK, new Intent().putExtra(
                        "com.mivavan.filemanager/profile", profile));

                Intent service = new Intent();
                service.setAction(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC);
                service.setType("remote/com.mivavan.googledata");
                service.putExtra("_name", split[0]);
                service.putExtra("_src", split[1]);
                // The service is started only when a matching same-signature service is found; the
                // profile is returned to the caller either way.
                ComponentName target = resolveSyncService(service);
                if (target != null) {
                    service.setComponent(target);
                    startService(service);
                }

                finish();
            }
        }
    }
}
