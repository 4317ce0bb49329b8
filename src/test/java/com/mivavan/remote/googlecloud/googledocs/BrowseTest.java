/*
 * Tests browsing a synced account through the bound GoogleDataService. Each test fills an account
 * through GoogleStandIn, signs in and syncs through Host, then lists entries, looks them up, and
 * resolves their parents, URLs and existence. The cases cover a full sync, changes made after the
 * sync, a root not yet synced, reopening and cleaning the cache, logging out one account, and a
 * failed sync. The names and child helpers turn listings into plain names, or fail with the whole
 * listing when a name is missing.
 */
package com.mivavan.remote.googlecloud.googledocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.Host;
import com.mivavan.remote.googlecloud.R;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.google.api.services.docs.model.DocumentListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.DocsAccount;
import stubs.GoogleStandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Keeps the listing order; the list is used for contains checks and for the failure text in
	 * child.
	 */
	private static List<String> names(List<GoogleDataEntry> entries) {
		List<String> names = new ArrayList<String>();
		for (GoogleDataEntry entry : entries) {
			names.add(entry.getName());
		}
		return names;
	}

	/**
	 * Returns the first exact, case-sensitive match; otherwise it throws and shows every listed
	 * name, so a failure tells what was there instead.
	 */
	private static GoogleDataEntry child(List<GoogleDataEntry> entries, String name) {
		for (GoogleDataEntry entry : entries) {
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		throw new AssertionError(name + " not in " + names(entries));
	}

	@Test
	public void syncReadsEveryPageAndFoldersKeepTheirChildren() throws Exception {
		Host host = new Host();
		DocsAccount account = GoogleStandIn.createAccount("carol@example.com");
		DocsAccount.Resource work = account.createFolder("Work", null);
		account.createFile("plan.txt", "plan".getBytes(), work.resourceId);
		account.createFile("budget.txt", "budget".getBytes(), work.resourceId);
		// These five root files, plus Work and Notes, make the 7 top-level entries asserted below;
		// plan.txt and budget.txt stay inside Work.
		for (int i = 0; i < 5; i++) {
			account.createFile("file" + i + ".txt", new byte[] { (byte) i }, null);
		}
		// A native document is listed with the .gdoc suffix, so Notes appears as Notes.gdoc.
		account.createDocument("document", "Notes", "hello", null);
		// signIn only queues the sync intent; the next line takes that intent from the started
		// services and runs it by hand before browsing.
		String carol = Host.accountPath(host.signIn());
		Intent sync = shadowOf(host.app).getNextStartedService();
		host.service.withIntent(sync).startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted is expected to be the sync-finished one.
		Notification finished = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(host.app.getString(R.string.title_sync_finish), shadowOf(finished).getContentTitle());

		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		// create turns the account path into its root entry; error.code stays 0 on success, and
		// error.message serves as the assertion text otherwise.
		GoogleDataEntry root = service.create(carol, error);
		assertEquals(error.message, 0, error.code);
		List<GoogleDataEntry> top = service.getChilds(root, error);
		assertEquals(error.message, 0, error.code);
		assertEquals(7, top.size());
		assertTrue(names(top).contains("Notes.gdoc"));
		List<GoogleDataEntry> inWork = service.getChilds(child(top, "Work"), error);
		assertEquals(2, inWork.size());
		assertTrue(names(inWork).contains("plan.txt"));
		// Parent and Work are compared by path, not by object identity.
		GoogleDataEntry parent = service.getParent(child(inWork, "plan.txt"), error);
		assertEquals(child(top, "Work").getPath(), parent.getPath());
	}

	@Test
	public void getChildsAppliesTheChangesMadeSinceTheSync() throws Exception {
		Host host = new Host();
		DocsAccount account = GoogleStandIn.createAccount("dave@example.com");
		DocsAccount.Resource kept = account.createFile("kept.txt", new byte[1], null);
		DocsAccount.Resource old = account.createFile("old.txt", new byte[1], null);
		DocsAccount.Resource gone = account.createFolder("gone", null);
		account.createFile("inside.txt", new byte[1], gone.resourceId);
		// The sync is complete before the three server changes below, so those changes exist only
		// on the server when getChilds runs.
		String path = host.signInAndSync();
		account.createFile("new.txt", new byte[1], null);
		account.rename(old, "renamed.txt");
		account.remove(gone);

		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		List<String> names = names(service.getChilds(service.create(path, error), error));
		assertEquals(error.message, 0, error.code);
		// At sync time the root held kept.txt, old.txt and gone (inside.txt sits inside gone).
		// After the changes it holds kept.txt, renamed.txt and new.txt, so there are still 3.
		assertEquals(3, names.size());
		assertTrue(names.toString(), names.containsAll(List.of(kept.title, "renamed.txt", "new.txt")));
	}

	@Test
	public void rootNotSyncedYetAnswersSyncingAndStartsTheSync() throws Exception {
		Host host = new Host();
		DocsAccount account = GoogleStandIn.createAccount("erin@example.com");
		account.createFile("a.txt", new byte[1], null);
		String path = Host.accountPath(host.signIn());
		// Takes the sync intent queued at sign-in without running it, so the account root stays
		// unsynced.
		shadowOf(host.app).getNextStartedService();
		// isExist gives null for a root that has no synced cache yet.
		assertNull(MasterFactory.getInstance().getFactory(path).isExist(path));

		RemoteError error = new RemoteError();
		// create on an unsynced root returns null, sets the syncing message and queues a fresh
		// sync intent.
		assertNull(host.bind().create(path, error));
		assertEquals(host.app.getString(R.string.error_syncing), error.message);
		Intent sync = shadowOf(host.app).getNextStartedService();
		assertEquals(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC, sync.getAction());
		host.service.withIntent(sync).startCommand(0, 1);
		assertNotNull(MasterFactory.getInstance().getFactory(path).isExist(path));
		// After the sync the root exists, but a name the account never had still gives null.
		assertNull(MasterFactory.getInstance().getFactory(path).isExist(path, "missing.txt"));
	}

	@Test
	public void cacheWorksAfterCloseAndClean() throws Exception {
		Host host = new Host();
		DocsAccount.Resource file = GoogleStandIn.createAccount("jay@example.com").createFile("a.txt", new byte[1], null);
		String path = host.signInAndSync();
		GoogleCloudDatabase cache = GoogleCloudDatabase.getInstance();
		// Closing and reopening the cache database must keep the synced rows readable.
		cache.close();
		cache.open(host.app);
		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		List<GoogleDataEntry> top = service.getChilds(service.create(path, error), error);
		assertEquals(error.message, 0, error.code);
		assertEquals(List.of("a.txt"), names(top));

		// Cached entries are keyed by resource id and by the URL-encoded email, with @ written as
		// %40.
		DocumentListEntry entry = cache.loadGEntry(file.resourceId, "jay%40example.com");
		// A field changed through updateCache must come back from loadGEntry.
		entry.writerCanInvite = true;
		cache.updateCache(entry);
		assertTrue(cache.loadGEntry(file.resourceId, "jay%40example.com").writerCanInvite);

		// After cleanCache the root counts as unsynced again, so create answers with the syncing
		// message.
		cache.cleanCache();
		assertNull(service.create(path, error));
		assertEquals(host.app.getString(R.string.error_syncing), error.message);
	}

	@Test
	public void getUrlGivesTheWebAddress() throws Exception {
		Host host = new Host();
		DocsAccount account = GoogleStandIn.createAccount("fay@example.com");
		DocsAccount.Resource file = account.createFile("a.txt", new byte[1], null);
		String path = host.signInAndSync();
		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		GoogleDataEntry entry = service.getChilds(service.create(path, error), error).get(0);

		String url = service.getUrl(entry, error);
		// The expected edit URL percent-encodes any colon in the resource id as %3A.
		assertEquals("https://docs.google.com/file/d/" + file.resourceId.replace(":", "%3A") + "/edit", url);
	}

	@Test
	public void logOutDropsOnlyThatAccount() throws Exception {
		Host host = new Host();
		GoogleStandIn.createAccount("gus@example.com").createFile("a.txt", new byte[1], null);
		String gus = host.signInAndSync();
		GoogleStandIn.createAccount("hal@example.com").createFile("b.txt", new byte[1], null);
		String hal = host.signInAndSync();

		// The receiver matches on this action and on the remote/com.mivavan.googledata MIME type;
		// _src carries the account path to drop.
		host.app.sendBroadcast(new Intent("com.mivavan.remote.SUBMIT_LOGOUT").setType("remote/com.mivavan.googledata")
				.putExtra("_src", gus));
		Host.idle();
		RemoteError error = new RemoteError();
		assertNull(host.bind().create(gus, error));
		assertEquals(host.app.getString(R.string.error_syncing), error.message);
		// The other account's cached data is untouched, so hal still resolves.
		assertNotNull(host.bind().create(hal, error));

		// Destroying the service must unregister every receiver that was registered.
		host.service.destroy();
		assertTrue(shadowOf(host.app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void failedSyncShowsTheErrorWithARetry() throws Exception {
		Host host = new Host();
		GoogleStandIn.createAccount("ivy@example.com");
		host.signIn();
		// Revoking the tokens after sign-in makes the queued sync fail once the started services
		// run.
		GoogleStandIn.revokeTokens("ivy@example.com");
		host.runStartedServices();

		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification error = shadowOf(notifications).getAllNotifications().get(0);
		String title = String.valueOf(shadowOf(error).getContentTitle());
		assertTrue(title, title.startsWith("Google Docs: sync failed ("));
		// The notification's PendingIntent holds a new sync intent for the same account name, so
		// opening it retries the sync.
		Intent retry = shadowOf(error.contentIntent).getSavedIntent();
		assertEquals(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC, retry.getAction());
		assertEquals("ivy@example.com", retry.getStringExtra("_name"));
	}
}
