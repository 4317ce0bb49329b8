package com.mivavan.remote.googlecloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.RemoteServiceImpl;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.googledocs.GoogleDocsService;
import com.mivavan.remote.googlecloud.googledocs.WebviewActivity;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.mivavan.remote.model.RemoteServiceHelper;
import com.mivavan.remote.profile.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.GoogleStandIn;

/**
 * The file explorer's part, played under Robolectric against the stand-ins: it starts the
 * plug-in's activity and service as Android would, plays the WebView, and binds the service.
 */
public class Host {
	public final Application app;
	public final ServiceController<GoogleDocsService> service;

	public Host() throws Exception {
		GoogleStandIn.start();
		// A new application comes with each test; the cache singleton must open its database anew.
		ReflectionHelpers.setStaticField(GoogleCloudDatabase.class, "mInstance", null);
		GoogleCloudDatabase.mIsSyncing.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Android installs the app signed; resolveSyncService looks for a service signed alike.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1 }) };
		service = Robolectric.buildService(GoogleDocsService.class).create();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the registered factory for authentication and opens the activity the intent resolves to. */
	public WebviewActivity openSignIn() throws Exception {
		Activity explorer = Robolectric.buildActivity(Activity.class).setup().get();
		MasterFactory.getInstance().getFactory("googledata://").requestAuthentication(explorer, null);
		Intent intent = shadowOf(explorer).getNextStartedActivity();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(WebviewActivity.class), intent)
				.setup().get();
	}

	/** The WebView's part: the page has loaded and shows this title. */
	public static void showPage(WebviewActivity activity, String title) {
		WebView webView = activity.findViewById(R.id.webauthen);
		shadowOf(webView).pushEntryToHistory(title);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		idle();
	}

	/** Fetches the page the activity loaded and gives its title. */
	public static String loadedPageTitle(WebviewActivity activity) throws IOException {
		WebView webView = activity.findViewById(R.id.webauthen);
		return pageTitle(shadowOf(webView).getLastLoadedUrl());
	}

	public static String pageTitle(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
		}
	}

	/** The account last made on the stand-in signs in; returns the Profile the activity gave back. */
	public Profile signIn() throws Exception {
		WebviewActivity activity = openSignIn();
		showPage(activity, loadedPageTitle(activity));
		return (Profile) shadowOf(activity).getResultIntent().getSerializableExtra("com.mivavan.filemanager/profile");
	}

	/** Signs in and runs the sync that sign-in started; returns the account path. */
	public String signInAndSync() throws Exception {
		String path = accountPath(signIn());
		runStartedServices();
		return path;
	}

	public static String accountPath(Profile profile) {
		return "googledata://" + URLEncoder.encode(profile.user) + ":" + profile.password + "@"
				+ URLEncoder.encode(profile.host) + "/";
	}

	/** Runs the intents started for the service, as Android would deliver them. */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			List<ResolveInfo> infos = app.getPackageManager().queryIntentServices(intent, 0);
			if (!infos.isEmpty() && infos.get(0).serviceInfo.name.equals(GoogleDocsService.class.getName())) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		idle();
	}

	public GoogleDataService bind() {
		return GoogleDataService.Stub.asInterface(service.get().onBind(new Intent()));
	}

	/** Sends a transfer intent; returns the transfer's id from the ADDED broadcast. */
	public long transfer(String src, String dest, int flag) {
		service.withIntent(new Intent(RemoteServiceImpl.ACTION_TRANSFER).setType("remote/com.mivavan.googledata")
				.putExtra("_src", src).putExtra("_dest", dest).putExtra("_flag", flag)).startCommand(0, 1);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1).getLongExtra("_id", -1);
	}

	public void cancel(long id) {
		service.withIntent(new Intent(RemoteServiceImpl.ACTION_CANCEL).setType("remote/com.mivavan.googledata")
				.putExtra("_id", id)).startCommand(0, 1);
	}

	/** Waits until the transfer leaves pending (3) and gives its status from the transfer table. */
	public int awaitTransfer(long id) throws InterruptedException {
		RemoteServiceHelper helper = new RemoteServiceHelper(app);
		for (int i = 0; i < 600; i++) {
			try (Cursor cur = helper.getReadableDatabase().query(RemoteServiceHelper.TABLE,
					new String[] { RemoteServiceHelper.COL_STATUS }, RemoteServiceHelper.COL_ID + " = ?",
					new String[] { String.valueOf(id) }, null, null, null)) {
				if (cur.moveToFirst() && cur.getInt(0) != 3) {
					return cur.getInt(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("transfer " + id + " still pending");
	}
}
