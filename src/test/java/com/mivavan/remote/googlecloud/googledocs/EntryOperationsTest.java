/*
 * Runs delete, rename, new folder, and copy or move inside one account against a signed-in, synced
 * account. Each test checks both the listing from GoogleDataService and the account's own
 * server-side state. signIn fills the shared host, service, account and root fields that the other
 * helpers read, so each test must set them up before using any helper.
 */
package com.mivavan.remote.googlecloud.googledocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.Host;
import com.mivavan.remote.model.RemoteServiceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.DocsAccount;
import stubs.GoogleStandIn;

@RunWith(RobolectricTestRunner.class)
public class EntryOperationsTest {
	/**
	 * One RemoteError is shared by every call in a test; each assertion reads it right after the
	 * call it checks.
	 */
	private final RemoteError error = new RemoteError();
	private Host host;
	private GoogleDataService service;
	private DocsAccount account;
	private String root;

	/**
	 * Each file's content is its own name as bytes; root is set only after the sync has run.
	 */
	private void signIn(String email, String... files) throws Exception {
		host = new Host();
		account = GoogleStandIn.createAccount(email);
		for (String file : files) {
			account.createFile(file, file.getBytes(), null);
		}
		root = host.signInAndSync();
		service = host.bind();
	}

	/**
	 * Fails the test at once if the listing reported a nonzero error code.
	 */
	private List<GoogleDataEntry> childs(GoogleDataEntry folder) throws Exception {
		List<GoogleDataEntry> childs = service.getChilds(folder, error);
		assertEquals(error.message, 0, error.code);
		return childs;
	}

	private List<String> names(GoogleDataEntry folder) throws Exception {
		List<String> names = new ArrayList<String>();
		for (GoogleDataEntry entry : childs(folder)) {
			names.add(entry.getName());
		}
		return names;
	}

	/**
	 * Takes a fresh listing on each call and throws with just the name when no entry matches.
	 */
	private GoogleDataEntry child(GoogleDataEntry folder, String name) throws Exception {
		for (GoogleDataEntry entry : childs(folder)) {
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Resolves the root path again on each call instead of keeping an entry.
	 */
	private GoogleDataEntry root() throws Exception {
		return service.create(root, error);
	}

	@Test
	public void deleteRemovesTheEntry() throws Exception {
		signIn("pat@example.com", "a.txt", "b.txt");
		service.delete(child(root(), "a.txt"), error);

		assertEquals(error.message, 0, error.code);
		assertEquals(List.of("b.txt"), names(root()));
		// account.find looks in the account itself, so null here shows that the delete reached the
		// server, not only the cache.
		assertNull(account.find("a.txt"));
	}

	@Test
	public void renameChangesTheTitle() throws Exception {
		signIn("quinn@example.com", "a.txt");
		service.renameTo(child(root(), "a.txt"), "b.txt", error);

		assertEquals(error.message, 0, error.code);
		assertEquals(List.of("b.txt"), names(root()));
		assertNull(account.find("a.txt"));
		assertNotNull(account.find("b.txt"));
	}

	@Test
	public void renameOfAnEntryChangedOnTheServerReportsTheStaleEtag() throws Exception {
		signIn("ray@example.com", "a.txt");
		GoogleDataEntry entry = child(root(), "a.txt");
		// The server copy is renamed after the entry was read, so the entry no longer matches the
		// server's version.
		account.rename(account.find("a.txt"), "theirs.txt");
		service.renameTo(entry, "mine.txt", error);

		// The rename must fail with a nonzero code and HTTP 412 Precondition Failed in the
		// message, and mine.txt must never reach the account.
		assertNotEquals(0, error.code);
		assertTrue(error.message, error.message.contains("412"));
		assertNull(account.find("mine.txt"));
	}

	@Test
	public void createNewDirectoryInTheRootAndInAFolder() throws Exception {
		signIn("sam@example.com");
		service.createNewDirectory(root(), "A", error);
		assertEquals(error.message, 0, error.code);
		GoogleDataEntry a = child(root(), "A");
		service.createNewDirectory(a, "B", error);

		assertEquals(error.message, 0, error.code);
		assertEquals(List.of("A"), names(root()));
		assertEquals(List.of("B"), names(a));
		// B's parent list on the server holds A's resource id, so B was created inside A and not
		// at the root.
		assertTrue(account.find("B").parents.contains(account.find("A").resourceId));
	}

	@Test
	public void copyAndMoveInsideTheAccount() throws Exception {
		// The account is built inline because the test needs a document and a spreadsheet, which
		// signIn's file list cannot create.
		host = new Host();
		account = GoogleStandIn.createAccount("tia@example.com");
		account.createFile("copied.txt", new byte[] { 1 }, null);
		account.createFile("moved.txt", new byte[] { 2 }, null);
		account.createDocument("document", "Minutes", "minutes", null);
		account.createDocument("spreadsheet", "Plan", "a,b", null);
		root = host.signInAndSync();
		service = host.bind();
		service.createNewDirectory(root(), "Dest", error);
		String dest = child(root(), "Dest").getPath();

		for (String name : List.of("copied.txt", "Minutes.gdoc")) {
			// Each transfer is awaited before the next one starts, and each must end with status
			// 5.
			assertEquals(5, host.awaitTransfer(host.transfer(child(root(), name).getPath(), dest,
					RemoteServiceEntry.FLAG_COPY)));
		}
		for (String name : List.of("moved.txt", "Plan.gsheet")) {
			assertEquals(5, host.awaitTransfer(host.transfer(child(root(), name).getPath(), dest,
					RemoteServiceEntry.FLAG_MOVE)));
		}
		// Dest holds two copies and two moves; the native documents keep their .gdoc and .gsheet
		// names.
		List<String> inDest = names(service.create(dest, error));
		assertTrue(inDest.toString(),
				inDest.containsAll(List.of("copied.txt", "moved.txt", "Minutes.gdoc", "Plan.gsheet")));
		assertEquals(4, inDest.size());
		List<String> top = names(root());
		// The copies leave their sources at the root, while the moves remove theirs.
		assertTrue(top.containsAll(List.of("copied.txt", "Minutes.gdoc")));
		assertFalse(top.contains("moved.txt"));
		assertFalse(top.contains("Plan.gsheet"));
	}
}
