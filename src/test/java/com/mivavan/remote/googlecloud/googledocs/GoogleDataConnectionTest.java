/*
 * Drives the draft10 OAuth 2 authorization-code flow by hand. It builds the consent URL, takes the
 * code from the page title, trades the code for a refresh token, and checks that getUserEntry with
 * that token reports the account's email.
 */
package com.mivavan.remote.googlecloud.googledocs;

import static org.junit.Assert.assertEquals;

import com.mivavan.remote.googlecloud.CloudApplication;
import com.mivavan.remote.googlecloud.Host;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAuthorizationRequestUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GoogleStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleDataConnectionTest {

	@Test
	public void userEntryReadsTheEmailOfTheAccount() throws Exception {
		// The Host is created only for the setup it does; the object itself is not used.
		new Host();
		GoogleStandIn.createAccount("reader@example.com");
		// The title has the form "Success code=" followed by the code, so removing that prefix
		// leaves just the code for the token request.
		String title = Host.pageTitle(new GoogleAuthorizationRequestUrl(CloudApplication.CLIENT_ID,
				GoogleDataConnection.CALLBACK_URL, GoogleDataConnection.SCOPE).build());
		String refreshToken = new GoogleAccessTokenRequest.GoogleAuthorizationCodeGrant(new NetHttpTransport(),
				new JacksonFactory(), CloudApplication.CLIENT_ID, CloudApplication.CLIENT_SECRET,
				title.replace("Success code=", ""), GoogleDataConnection.CALLBACK_URL).execute().refreshToken;

		assertEquals("reader@example.com", GoogleDataConnection.getInstance().getUserEntry(refreshToken).author.email);
	}
}
