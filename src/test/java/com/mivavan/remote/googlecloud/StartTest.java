/*
 * Starts the app through Host and checks in one pass that the application class, the client id
 * resource, the googledata factory, the service binder and the OAuth sign-in page all come up
 * together.
 */
package com.mivavan.remote.googlecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.googledocs.GoogleDataRemoteFactory;
import com.mivavan.remote.googlecloud.googledocs.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void applicationServiceAndActivityStart() throws Exception {
		Host host = new Host();
		assertTrue(host.app instanceof CloudApplication);
		assertEquals(host.app.getString(R.string.client_id), CloudApplication.CLIENT_ID);
		// The user, password and host in this URI are arbitrary; only the factory that the
		// googledata scheme maps to is checked.
		assertTrue(MasterFactory.getInstance().getFactory("googledata://a:b@a/") instanceof GoogleDataRemoteFactory);
		// Binding with an empty Intent must still return the AIDL stub that clients use as
		// GoogleDataService.
		assertTrue(host.service.get().onBind(new Intent()) instanceof GoogleDataService.Stub);

		WebviewActivity activity = host.openSignIn();
		WebView webView = activity.findViewById(R.id.webauthen);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://accounts.google.com/o/oauth2/auth?"));
		// URLEncoder.encode(String) uses the platform default charset, matching how the client id
		// appears as a query parameter of the authorization URL.
		assertTrue(url, url.contains("client_id=" + URLEncoder.encode(CloudApplication.CLIENT_ID)));
	}
}
