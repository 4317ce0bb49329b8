package com.mivavan.remote.googlecloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.remote.googlecloud.googledocs.GoogleDocsService;
import com.mivavan.remote.profile.ProtocolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathsTest {
	private static final String ROOT = "googledata://ann%40example.com:tok3n@ann%40example.com/";
	private static final String FOLDER = ROOT + "My+Work?id=folder:f1";
	private static final String FILE = FOLDER + "/a.txt?id=file:x2";

	@Test
	public void accountPathsGiveTheirParts() throws Exception {
		GGDocPathHelper helper = new GGDocPathHelper(FILE);
		assertEquals("ann%40example.com", helper.getUserName());
		assertEquals("tok3n", helper.getPassword());
		assertEquals("/My+Work?id=folder:f1/a.txt?id=file:x2", helper.getPath());
		assertEquals("file:x2", helper.getGoogleId());
		assertEquals("folder:root", new GGDocPathHelper(ROOT).getGoogleId());
		assertEquals(ProtocolType.GOOGLEDATA, ProtocolType.createProtocol(FILE));
		assertEquals(ProtocolType.FILE, ProtocolType.createProtocol("/sdcard/a.txt"));
	}

	@Test
	public void parentPathsEndAtTheAccountRoot() {
		assertEquals(FOLDER + "/", GGDocPathHelper.getParentPath(FILE));
		assertEquals(ROOT, GGDocPathHelper.getParentPath(FOLDER + "/"));
		assertNull(GGDocPathHelper.getParentPath(ROOT));
	}

	@Test
	public void nativeDocumentsTakeTheStandardExtension() {
		assertEquals("Notes.txt", GoogleDocsService.getNewSrcName("Notes.gdoc"));
		assertEquals("Sheet.csv", GoogleDocsService.getNewSrcName("Sheet.gsheet"));
		assertEquals("photo.gdoc.png", GoogleDocsService.getNewSrcName("photo.gdoc.png"));
		assertEquals("/no/such/dir/copy.csv", GoogleDocsService.getNewDestPath(ROOT + "Sheet.gsheet?id=spreadsheet:s1",
				"/no/such/dir/copy"));
	}

	@Test
	public void atSignsDotsAndQueriesAreReadWhereTheyBelong() {
		PathHelper helper = new PathHelper("smb://server/share/me@home.txt", false);
		assertNull(helper.getAuthenInfo());
		assertEquals("server", helper.getHost());
		assertEquals("/share/me@home.txt", helper.getPath());
		assertEquals("smb://server/share/me@home.txt", PathHelper.getDisplayPath("smb://server/share/me@home.txt"));
		assertEquals("smb://server/share/me@home.txt", PathHelper.getDisplayPath("smb://u:p@server/share/me@home.txt"));
		assertEquals("smb://u:p@server/v1.2/log.tar.zip",
				new PathHelper("smb://u:p@server/v1.2/log.tar.gz", false).replaceExtension("zip"));
		assertEquals("?b=1", PathHelper.getQuery("http://server/a?b=1"));
	}
}
