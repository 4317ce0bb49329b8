/*
 * Runs downloads, uploads, folder moves, a cancellation and a stale source through Host.transfer
 * and awaitTransfer, comparing the bytes on disk with the account's content. signIn only creates
 * the Host and the account, so each test can add server entries before signInAndSync sets root.
 * The path helper then resolves top-level names through the bound service. Local files live in a
 * TemporaryFolder that is created fresh for each test.
 */
package com.mivavan.remote.googlecloud.googledocs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.Host;
import com.mivavan.remote.model.RemoteServiceEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import stubs.DocsAccount;
import stubs.GoogleStandIn;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so local destinations
	 * never clash between tests.
	 */
	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	private Host host;
	private DocsAccount account;
	private String root;

	/**
	 * Does not sign in; each test fills the account first and then calls signInAndSync, which sets
	 * root.
	 */
	private void signIn(String email) throws Exception {
		host = new Host();
		account = GoogleStandIn.createAccount(email);
	}

	/** The path of a top-level entry, as the explorer gets it from the bound service. */
	private String path(String name) throws Exception {
		// Binds and lists the root again on each call, returning null when no top-level entry has
		// exactly this name.
		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		List<GoogleDataEntry> childs = service.getChilds(service.create(root, error), error);
		for (GoogleDataEntry entry : childs) {
			if (entry.getName().equals(name)) {
				return entry.getPath();
			}
		}
		return null;
	}

	private static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes the output repeatable: bytes(20000) called again
		// gives the same array to compare with the downloaded file.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void downloadGivesTheFileAndTheExportedDocument() throws Exception {
		signIn("jo@example.com");
		account.createFile("data.bin", bytes(20000), null);
		account.createDocument("document", "Notes", "hello notes", null);
		root = host.signInAndSync();
		File dir = local.newFolder();

		// With a directory as the destination, the remote name is kept, so data.bin lands as
		// dir/data.bin.
		assertEquals(5, host.awaitTransfer(host.transfer(path("data.bin"), dir.getPath(), RemoteServiceEntry.FLAG_COPY)));
		assertArrayEquals(bytes(20000), Files.readAllBytes(new File(dir, "data.bin").toPath()));
		File named = new File(dir, "copy");
		// A destination that is not an existing folder becomes the file name, and the exported
		// document gains .txt, so dir/copy is written as dir/copy.txt.
		assertEquals(5, host.awaitTransfer(host.transfer(path("Notes.gdoc"), named.getPath(), RemoteServiceEntry.FLAG_COPY)));
		assertEquals("hello notes", new String(Files.readAllBytes(new File(dir, "copy.txt").toPath()), "UTF-8"));
		// Exporting a document by copy leaves it in the account.
		assertNotNull(account.find("Notes"));
	}

	@Test
	public void movingAFolderDownloadsAllItHoldsAndRemovesIt() throws Exception {
		signIn("kim@example.com");
		DocsAccount.Resource pics = account.createFolder("Pics", null);
		account.createFile("a.png", bytes(10), pics.resourceId);
		account.createFile("b.png", bytes(20), pics.resourceId);
		root = host.signInAndSync();
		File dir = local.newFolder();

		// Moving Pics recreates it locally with both files, then deletes it on the server, where
		// get by its id then gives null.
		assertEquals(5, host.awaitTransfer(host.transfer(path("Pics"), dir.getPath(), RemoteServiceEntry.FLAG_MOVE)));
		assertArrayEquals(bytes(10), Files.readAllBytes(new File(dir, "Pics/a.png").toPath()));
		assertArrayEquals(bytes(20), Files.readAllBytes(new File(dir, "Pics/b.png").toPath()));
		assertNull(account.get(pics.resourceId));
	}

	@Test
	public void uploadSendsTheFileIntoTheFolder() throws Exception {
		signIn("lee@example.com");
		DocsAccount.Resource inbox = account.createFolder("Inbox", null);
		root = host.signInAndSync();
		File file = local.newFile("report.bin");
		Files.write(file.toPath(), bytes(30000));

		assertEquals(5, host.awaitTransfer(host.transfer(file.getPath(), path("Inbox"), RemoteServiceEntry.FLAG_COPY)));
		DocsAccount.Resource uploaded = account.find("report.bin");
		assertArrayEquals(bytes(30000), uploaded.content);
		assertTrue(uploaded.parents.contains(inbox.resourceId));
		// An upload by copy leaves the local file in place.
		assertTrue(file.exists());
		GoogleDataService service = host.bind();
		RemoteError error = new RemoteError();
		GoogleDataEntry folder = service.create(path("Inbox"), error);
		// The Inbox listing from the service already holds report.bin.
		assertEquals("report.bin", service.getChilds(folder, error).get(0).getName());
	}

	@Test
	public void movingAFolderUpCreatesItWithItsFilesAndRemovesTheSource() throws Exception {
		signIn("max@example.com");
		root = host.signInAndSync();
		File dir = local.newFolder("Trip");
		Files.write(new File(dir, "day1.txt").toPath(), bytes(5));
		Files.write(new File(dir, "day2.txt").toPath(), bytes(6));

		// Moving into the root creates Trip as a folder, puts both files inside it rather than at
		// the root, and deletes the local folder.
		assertEquals(5, host.awaitTransfer(host.transfer(dir.getPath(), root, RemoteServiceEntry.FLAG_MOVE)));
		DocsAccount.Resource trip = account.find("Trip");
		assertTrue(trip.isFolder());
		assertTrue(account.find("day1.txt").parents.contains(trip.resourceId));
		assertArrayEquals(bytes(6), account.find("day2.txt").content);
		assertFalse(account.find("day2.txt").parents.contains(DocsAccount.ROOT));
		assertFalse(dir.exists());
	}

	@Test
	public void cancelledTransferStops() throws Exception {
		signIn("ned@example.com");
		// 8 << 20 is 8,388,608 bytes; the cancel is sent right after the transfer starts, and the
		// transfer must then end with status 2.
		account.createFile("big.bin", bytes(8 << 20), null);
		root = host.signInAndSync();

		long id = host.transfer(path("big.bin"), local.newFolder().getPath(), RemoteServiceEntry.FLAG_COPY);
		host.cancel(id);
		assertEquals(2, host.awaitTransfer(id));
	}

	@Test
	public void transferOfASourceRemovedOnTheServerFails() throws Exception {
		signIn("oli@example.com");
		DocsAccount.Resource file = account.createFile("old.bin", bytes(10), null);
		root = host.signInAndSync();
		String src = path("old.bin");
		// The file is removed on the server after its path was taken from the synced cache, so the
		// transfer starts from a stale path and must end with status 1.
		account.remove(file);

		assertEquals(1, host.awaitTransfer(host.transfer(src, local.newFolder().getPath(), RemoteServiceEntry.FLAG_COPY)));
	}
}
