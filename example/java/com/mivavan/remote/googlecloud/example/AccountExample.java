/*
 * Walks one account from sign-in to a listing of its top level. It first creates the GoogleStandIn
 * account named by the email system property, with one document, then signs in through Host and
 * builds the account path from the returned Profile. Finally it binds GoogleDataService and prints
 * each child of the account root. The create and getChilds calls share one RemoteError, so its
 * code is checked only once, after the loop.
 */
package com.mivavan.remote.googlecloud.example;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.Host;
import com.mivavan.remote.profile.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GoogleStandIn;

/**
 * Example, not a test: the file explorer's part of adding an account and opening it, under
 * Robolectric, against the stand-ins. Run with: mvn -q -Pexample test -Demail=you@example.com
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

	@Test
	public void signInAndListTheTopLevel() throws Exception {
		String email = System.getProperty("email");
		Host host = new Host();
		GoogleStandIn.createAccount(email).createDocument("document", "Welcome", "Hello " + email, null);

		Profile profile = host.signIn();
		String path = Host.accountPath(profile);
		System.out.println("Signed in as " + profile.name + ", account path " + path);
		// Delivers the service intents that sign-in started. This runs before bind, so the work
		// they begin is done before the root is listed.
		host.runStartedServices();

		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		GoogleDataEntry root = service.create(path, error);
		for (GoogleDataEntry entry : service.getChilds(root, error)) {
			System.out.println((entry.isDirectory() ? "dir  " : "file ") + entry.getName() + "  " + entry.getSize()
					+ " bytes  " + entry.getGoogleDataPath());
		}
		// A nonzero code may come from either create or getChilds, since both write into the same
		// error object.
		if (error.code != 0) {
			System.out.println("Error: " + error.message);
		}
	}
}
