/*
 * Feeds WebviewActivity three page titles through Host.showPage and checks the outcome of each. A
 * granted code finishes the activity with a profile and starts the sync. A denied request cancels
 * it. A code the token endpoint refuses keeps the activity open with an error dialog.
 */
package com.mivavan.remote.googlecloud.googledocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.mivavan.remote.googlecloud.Host;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GoogleStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void consentGivesTheProfileAndStartsTheSync() throws Exception {
		Host host = new Host();
		GoogleStandIn.createAccount("ann@example.com");
		WebviewActivity activity = host.openSignIn();
		// Passes the title of the page the activity itself loaded, so the code is one actually
		// granted for this account.
		Host.showPage(activity, Host.loadedPageTitle(activity));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The profile comes back as a Serializable extra; its name, user and host are all the
		// account email.
		Profile profile = (Profile) shadowOf(activity).getResultIntent()
				.getSerializableExtra("com.mivavan.filemanager/profile");
		assertEquals(ProtocolType.GOOGLEDATA, profile.type);
		assertEquals("ann@example.com", profile.name);
		assertEquals("ann@example.com", profile.user);
		assertEquals("ann@example.com", profile.host);
		Intent sync = shadowOf(host.app).getNextStartedService();
		assertEquals(GoogleDocsService.class.getName(), sync.getComponent().getClassName());
		assertEquals(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC, sync.getAction());
		assertEquals("ann@example.com", sync.getStringExtra("_name"));
		// The sync intent's _src holds the same value as the profile's password field.
		assertEquals(profile.password, sync.getStringExtra("_src"));
	}

	@Test
	public void deniedConsentCancels() throws Exception {
		WebviewActivity activity = new Host().openSignIn();
		// A title with error=access_denied ends the activity with RESULT_CANCELED.
		Host.showPage(activity, "Denied error=access_denied");

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void refusedCodeShowsTheErrorAndStays() throws Exception {
		Host host = new Host();
		WebviewActivity activity = host.openSignIn();
		// A rejected code leaves the activity open, shows a dialog whose message holds HTTP 400,
		// and starts no sync service.
		Host.showPage(activity, "Success code=refused");

		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()), String.valueOf(shadowOf(dialog).getMessage()).contains("400"));
		assertEquals(null, shadowOf(host.app).getNextStartedService());
	}
}
