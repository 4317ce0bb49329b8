/*
 * Caches a Google Docs document list in a local SQLite database so folder listings can be served
 * without refetching every entry. EntryTb holds one row per document entry and account, and
 * ParentTb holds one row per parent-child link; a folder's children are found by reading ParentTb
 * and then loading each child from EntryTb. The shared instance must be opened with a Context
 * before any query. createCache pages through the full remote feed to fill the cache. getChilds
 * syncs first, either by starting the sync service when the account has almost nothing cached or
 * by applying the change feed in place. Lookups filter by the user id column, so several accounts
 * can share both tables.
 */
package com.mivavan.remote.googlecloud.googledocs.cachedb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mivavan.remote.googlecloud.R;
import com.mivavan.remote.googlecloud.googledocs.GoogleDataConnection;
import com.mivavan.remote.googlecloud.googledocs.GoogleDataEntryImpl;
import com.mivavan.remote.googlecloud.googledocs.GoogleDocsService;
import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.google.api.services.docs.model.Author;
import com.google.api.services.docs.model.Category;
import com.google.api.services.docs.model.Changestamp;
import com.google.api.services.docs.model.DocumentListEntry;
import com.google.api.services.docs.model.DocumentListFeed;
import com.google.api.services.docs.model.GDocContent;
import com.google.api.services.docs.model.Link;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class GoogleCloudDatabase {
    /**
     * Opens CloudCache.db and builds its two tables when the database is first created; dropping
     * before creating makes creation start from empty tables even if tables of those names already
     * exist.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PARENT_TB.drop(db);
            PARENT_TB.setupTable(db);
            ENTRY_CACHE.drop(db);
            ENTRY_CACHE.setupTable(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Left empty, so raising VERSION changes no schema and existing tables and rows are kept
         * as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static final String DATABASE_NAME = "CloudCache.db";
    public static final int VERSION = 1;
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private DatabaseHelper mHelper;
    /**
     * Tokens whose sync is in progress; getChilds refuses to read while the token from its path is
     * listed here. Being static, the list is shared by every caller.
     */
    public static ArrayList<String> mIsSyncing = new ArrayList<>();
    /**
     * Lazily creates the single instance, which has no Context or database until open is called.
     */
    public static GoogleCloudDatabase getInstance() {
        if (mInstance == null)
            mInstance = new GoogleCloudDatabase();
        return mInstance;
    }
    /**
     * Fills the cache from the full remote feed for the token and returns the URL-decoded user id
     * of that feed.
     */
    public String createCache(String a_token) throws Exception {
        return initializeCache(a_token);
    }

    /**
     * Removes the connection client kept for the token, then deletes this account's cached entries
     * and parent links, leaving other accounts' rows untouched.
     */
    public void cleanCache(String userid, String a_token) {
        GoogleDataConnection.removeClient(a_token);
        String WHERE = String.format("%s = ?",
                ENTRY_CACHE.COL_USERID);
        String[] ARGS = genArgs(userid);
        this.mDatabase.delete(ENTRY_CACHE.TABLE, WHERE, ARGS);//delete all entry of account
        WHERE = String.format("%s = ?",
                PARENT_TB.COL_USERID);
        ARGS = genArgs(userid);
        this.mDatabase.delete(PARENT_TB.TABLE, WHERE, ARGS);
    }

    /**
     * Drops and recreates both tables, which empties the cache for all accounts at once.
     */
    public void cleanCache() {
        PARENT_TB.drop(this.mDatabase);
        PARENT_TB.setupTable(this.mDatabase);
        ENTRY_CACHE.drop(this.mDatabase);
        ENTRY_CACHE.setupTable(this.mDatabase);
    }


    private static GoogleCloudDatabase mInstance = null;

    private GoogleCloudDatabase() {
    }

    /**
     * Prints the failure and rethrows it unchanged, so createCache callers still see the
     * exception.
     */
    private String initializeCache(String a_token) throws Exception {
        try {
            return importToDB(a_token);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;

        }

    }

    /**
     * The feed itself is stored first as a root entry, so the root folder has its own row. Then
     * each page's entries are tagged with the feed's user id and inserted, and the next page is
     * fetched from the feed's NEXT link until getFeedNext returns null.
     */
    private String importToDB(String a_token) throws IOException {
         DocumentListFeed feed = GoogleDataConnection.getInstance().getFeed(a_token);
         DocumentListEntry rootEntry = new DocumentListEntry(feed);
         // Copies the feed's links onto the root entry so they are written to its LINK column and
         // read by updateParentEntry.
         rootEntry.links=feed.links;
        insertCache(rootEntry);
        // Rows keep feed.userId as received, while the caller gets the decoded form.
        String userName = URLDecoder.decode(feed.userId);
        do {
            for (DocumentListEntry entry : feed.docs) {
                entry.userId = feed.userId;
                this.insertCache(entry);
            }
            feed = GoogleDataConnection.getInstance().getFeedNext(Link.find(feed.links, Link.NEXT), a_token);
        } while (feed != null);

        return userName;
    }

    /**
     * Only the first call after construction or close uses the given context: it creates the
     * helper and opens the writable database. Later calls ignore the context. Returns the
     * singleton so calls can be chained.
     */
    public GoogleCloudDatabase open(Context context) {
        if (mContext == null) {
            mContext = context;
            mHelper = new DatabaseHelper(mContext);
            mDatabase = mHelper.getWritableDatabase();
        }
        return getInstance();
    }

    /**
     * Fails with an IOException until open has been called, which also guards startSyncService and
     * the service path of syncAndUpdate.
     */
    public Context getContext() throws IOException {
        if (mContext == null)
            throw new IOException("Database not initialize");
        return mContext;
    }

    /**
     * Closes the helper's database and clears the context, so the next open builds a new helper
     * and database handle.
     */
    public void close() {
        mHelper.close();
        mContext = null;
    }

    /**
     * Throws an IOException while the token taken from the path is listed in mIsSyncing; otherwise
     * brings the cache up to date before reading. The root path maps to the fixed root code, and
     * any other path maps to its URL-encoded resource id. That id is then looked up as a parent in
     * ParentTb for the path's user name.
     */
    public ArrayList<DocumentListEntry> getChilds(String a_src) throws JSONException, IOException {
        String resourceId;
        GGDocPathHelper helperpath = new GGDocPathHelper(a_src);
        if (mIsSyncing.contains(helperpath.getPassword())) {
            throw new IOException(getContext().getString(R.string.error_syncing));
        } else {
            syncAndUpdate(helperpath.getPassword(), helperpath.getUserName());
        }
        if ("/".equals(helperpath.getPath()))
            resourceId = GoogleDataEntryImpl.ROOTENCODE;
        else
            resourceId = URLEncoder.encode(GoogleDataEntryImpl.getResourceId(a_src));
        return loadChildEntries(resourceId, helperpath.getUserName());
    }

    /**
     * When the account has at most one cached entry, a full sync is handed to the sync service and
     * this call returns without waiting for it, so the listing read right after may still be
     * empty. Otherwise the change feed is applied in place, and JSON errors there are printed and
     * swallowed so the cached listing is still returned.
     */
    private void syncAndUpdate(String a_src, String a_name) throws IOException {

          if (checkClearData(a_name)) {
               // Built the same way as getIntentSync, with the user name as _name and the token as
               // _src.
               Intent mintent = new Intent();
               mintent.setAction(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC);
               mintent.setType("remote/com.mivavan.googledata");
               mintent.putExtra("_name", a_name);
               mintent.putExtra("_src", a_src);
               this.getContext().startService(mintent);
          } else {
              try {
                    this.updateToDB(a_src, a_name);
              } catch (JSONException e) {
                    e.printStackTrace();
              }
          }

    }

    /**
     * Pages like importToDB, but over the change feed and through updateCache. Each entry is
     * therefore updated, inserted when new, or deleted when marked deleted or trashed. Later pages
     * are fetched with the token alone.
     */
    private void updateToDB(String a_token, String a_name) throws IOException, JSONException {
         DocumentListFeed feed = GoogleDataConnection.getInstance().getFeedChanges(a_token, a_name);
         DocumentListEntry rootEntry = new DocumentListEntry(feed);
        this.updateCache(rootEntry);
        do {
            for (DocumentListEntry entry : feed.docs) {
                entry.userId = feed.userId;
                this.updateCache(entry);
            }
            feed = GoogleDataConnection.getInstance().getFeedNext(Link.find(feed.links, Link.NEXT), a_token);
        } while (feed != null);
    }

    /**
     * Returns true when the account needs a full sync. At most 10 rows are fetched, and only a
     * count above 1 counts as cached. For example, 0 rows or just the root row give true, while 2
     * rows give false.
     */
    private boolean checkClearData(String a_name) {

        Cursor cur = null;
        try {
            String WHERE = String.format(" %s = ?",
                    ENTRY_CACHE.COL_USERID);
            String[] ARGS = genArgs(a_name);
            cur = this.mDatabase.query(ENTRY_CACHE.TABLE, new String[]{ENTRY_CACHE.COL_USERID}, WHERE, ARGS, null, null, null, "10");
            if (cur != null && cur.getCount() > 1)
                return false;
            return true;
        } finally {
            tryClose(cur);
        }
    }

    /**
     * Inserts the entry as a new row, keeps the generated row id on the entry, then rebuilds its
     * parent links.
     */
    public void insertCache( DocumentListEntry entry) {
        entry.rowId = this.mDatabase.insert(ENTRY_CACHE.TABLE, null, ENTRY_CACHE.genValues(entry));
        updateParentEntry(entry);
    }

    /**
     * All existing links for this child and account are deleted before one row is added per parent
     * id from the entry's PARENT links, so an entry moved between folders loses its old parent. An
     * entry without parent links ends with no rows here and appears in no folder listing.
     */
    private void updateParentEntry( DocumentListEntry entry) {
        ArrayList<String> parentIds = Link.findParentIds(entry, Link.PARENT);
        String WHERE = String
                .format("%s = ? AND %s = ?",
                        PARENT_TB.COL_CHILD, PARENT_TB.COL_USERID);
        String[] ARGS = genArgs(entry.resourceId, entry.userId);

        this.mDatabase.delete(PARENT_TB.TABLE, WHERE, ARGS);
        for (String parentId : parentIds) {
            ContentValues values = new ContentValues();
            values.put(PARENT_TB.COL_PARENT, parentId);
            values.put(PARENT_TB.COL_CHILD, entry.resourceId);
            values.put(PARENT_TB.COL_USERID, entry.userId);

            this.mDatabase.insert(PARENT_TB.TABLE, null, values);
        }

    }

    /**
     * Appends the extension paired with the entry's kind. GDOCSTYPE and GDOCSEXTENSION are read at
     * the same index, so a kind found at index 2 gets the extension at index 2. Unknown kinds keep
     * the bare title. genValues stores this result, so cached titles already carry the extension.
     */
    public static String getTitle(  DocumentListEntry entry) {
        String kind = Category.find(entry.category, Category.SCHEME_KIND);
        int typeIndex = GoogleDataEntryImpl.GDOCSTYPE.indexOf(kind);
        if (typeIndex >= 0) {
            return entry.title + "." + GoogleDataEntryImpl.GDOCSEXTENSION.get(typeIndex);
        } else {
            return entry.title;
        }
    }

    /**
     * Looks up by resource id and account. Returns null when no row matches, and also when
     * converting the row fails, since conversion errors are printed and swallowed.
     */
    public DocumentListEntry loadEntry(String rcId, String userId) throws JSONException {
        DocumentListEntry entry = null;
        Cursor cur = null;
        String WHERE = String
                .format("%s = ? AND %s = ?",
                        ENTRY_CACHE.COL_RESOURCEID, ENTRY_CACHE.COL_USERID);
        String[] ARGS = genArgs(rcId, userId);
        cur = this.mDatabase.query(ENTRY_CACHE.TABLE, ENTRY_CACHE.SELECT_ALL,
                WHERE, ARGS, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            try {
                entry = curToEntry(cur);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        tryClose(cur);
        return entry;
    }

    /**
     * Reads every link whose parent is folderId for the account, then loads each child with its
     * own query. Links whose child has no readable row in EntryTb are skipped, so the list can be
     * shorter than the link count.
     */
    private ArrayList<DocumentListEntry> loadChildEntries(String folderId, String userId) throws JSONException {
        ArrayList<DocumentListEntry> entry = new ArrayList<>();
        Cursor cur = null;
        String WHERE = String
                .format("%s == ? AND %s = ?",
                        PARENT_TB.COL_PARENT,
                        PARENT_TB.COL_USERID);
        String[] ARGS = genArgs(folderId, userId);
        try {
            cur = this.mDatabase.query(PARENT_TB.TABLE, PARENT_TB.SELECT_ALL, WHERE,
                    ARGS, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    // Indices 2 and 3 are CHILD and USERID in PARENT_TB.SELECT_ALL order.
                    DocumentListEntry child = loadEntry(cur.getString(2), cur.getString(3));
                    if (child != null)
                        entry.add(child);
                } while (cur.moveToNext());

            }
        } finally {
            tryClose(cur);
        }
        return entry;
    }

    /**
     * Same lookup as loadEntry, but conversion errors reach the caller instead of yielding null,
     * and the cursor is closed in every case.
     */
    public DocumentListEntry loadGEntry(String resourceId, String a_name) throws JSONException {
        DocumentListEntry entry = null;
        Cursor cur = null;
        String WHERE = String
                .format("%s = ? AND %s = ?",
                        ENTRY_CACHE.COL_RESOURCEID,
                        ENTRY_CACHE.COL_USERID);
        String[] ARGS = genArgs(resourceId, a_name);

        try {
            cur = this.mDatabase.query(ENTRY_CACHE.TABLE, ENTRY_CACHE.SELECT_ALL,
                    WHERE, ARGS, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                entry = curToEntry(cur);
            }
        } finally {
            tryClose(cur);
        }
        return entry;
    }

    /**
     * Column indices follow ENTRY_CACHE.SELECT_ALL, so the cursor must come from a query with that
     * projection, and the two lists must change together.
     */
    private DocumentListEntry curToEntry(Cursor cur) throws JSONException {
        DocumentListEntry entry = new DocumentListEntry();
        entry.rowId = cur.getLong(0);
        entry.id = cur.getString(1);
        entry.title = cur.getString(2);
        entry.description = cur.getString(3);
        entry.resourceId = cur.getString(4);
        // The quota is stored as text and parsed back; a NULL in that column throws
        // NumberFormatException.
        entry.quotaBytesUsed = Long.valueOf(cur.getString(5));
        entry.links = Link.fromDB(cur.getString(6));
        entry.category = Category.fromDB(cur.getString(7));
        entry.edited = cur.getString(8);
        entry.published = cur.getString(9);
        // Author, content and last modifier are rebuilt only from non-empty text; otherwise those
        // fields stay unset.
        if (!TextUtils.isEmpty(cur.getString(10)))
            entry.author = new Author(cur.getString(10));
        if (!TextUtils.isEmpty(cur.getString(11)))
            entry.content = new GDocContent(cur.getString(11));
        // True only when the stored text is exactly 1.
        entry.writerCanInvite = "1".equals(cur.getString(12));
        if (!TextUtils.isEmpty(cur.getString(13)))
            entry.lastModifiedBy = new Author(cur.getString(13));
        entry.md5Checksum = cur.getString(14);
        entry.updated = cur.getString(15);
        entry.etag = cur.getString(16);
        // A NULL changestamp reads as 0, matching the default genValues writes when the entry has
        // none.
        entry.changestamp = new Changestamp(cur.getString(17) != null ? Integer.parseInt(cur.getString(17)) : 0);
        entry.userId = cur.getString(18);
        return entry;
    }


    /**
     * Matches on the entry id and account, not on the resource id used by the lookups. An entry
     * with either the deleted or the trash marker set is removed. Otherwise the row is updated,
     * and when no row matched it is inserted instead, which also rebuilds its parent links.
     */
    public void updateCache( DocumentListEntry entry) {
        ContentValues values = ENTRY_CACHE.genValues(entry);
        String WHERE = String
                .format("%s = ? AND %s = ?",
                        ENTRY_CACHE.COL_IDENTRY,
                        ENTRY_CACHE.COL_USERID);
        String[] ARGS = genArgs(entry.id, entry.userId);
        if (entry.isDeleted != null || entry.isTrash != null)
            deleteCache(entry);
        else {
            int rows = this.mDatabase.update(ENTRY_CACHE.TABLE, values, WHERE, ARGS);
            if (rows == 0) {
                this.insertCache(entry);
            } else {
                updateParentEntry(entry);
            }
        }
    }

    /**
     * Matches by suffix: the text after the first colon of the resource id, prefixed with the LIKE
     * wildcard. For example, resource id kind:abc gives %abc, which matches any stored resource id
     * ending in abc for the account. A resource id without a colon throws
     * ArrayIndexOutOfBoundsException. Links where the entry is the child are removed too.
     */
    public void deleteCache(DocumentListEntry entry) {
        String WHERE = String.format("%s LIKE ? AND  %s = ? ",
                ENTRY_CACHE.COL_RESOURCEID, ENTRY_CACHE.COL_USERID);
        String para = "%" + entry.resourceId.split(":")[1];
        String[] ARGS = genArgs(para, entry.userId);
        this.mDatabase.delete(ENTRY_CACHE.TABLE, WHERE, ARGS);
        WHERE = String.format("%s LIKE ? AND %s = ?",
                PARENT_TB.COL_CHILD, PARENT_TB.COL_USERID);
        ARGS = genArgs(para, entry.userId);
        this.mDatabase.delete(PARENT_TB.TABLE, WHERE, ARGS);


    }

    /**
     * Null-tolerant close for cursors that may never have been assigned.
     */
    public static void tryClose(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Just convert all object to string then create array
     */
    public static String[] genArgs(Object... value) {
        String[] result = new String[value.length];
        // A null element throws NullPointerException, so every selection argument must be
        // non-null.
        for (int i = 0; i < value.length; i++)
            result[i] = value[i].toString();
        return result;
    }

    /**
     * Requires open to have been called, since the context comes from getContext.
     */
    public void startSyncService(String name, String tokenCode) throws IOException {
        this.getContext().startService(getIntentSync(name, tokenCode));
    }

    /**
     * Carries the user name as _name and the token as _src, with a fixed action and MIME type;
     * syncAndUpdate builds the same intent inline.
     */
    public Intent getIntentSync(String name, String tokenCode) {
        Intent mintent = new Intent();
        mintent.setAction(GoogleDocsService.ACTION_CLOUD_ENTRY_SYNC);
        mintent.setType("remote/com.mivavan.googledata");
        mintent.putExtra("_name", name);
        mintent.putExtra("_src", tokenCode);
        return mintent;
    }

    /**
     * Names and schema of EntryTb, holding one row per cached entry and account.
     */
    public static class ENTRY_CACHE {
        public static final String TABLE = "EntryTb";

        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_IDENTRY = "IDENTRY";
        public static final String COL_TITLE = "TITLE";
        public static final String COL_DESCRIPTION = "DESCRIPTION";
        public static final String COL_RESOURCEID = "RESOURCEID";
        public static final String COL_EDITED = "EDITED";
        public static final String COL_AUTHOR = "AUTHOR";
        public static final String COL_CATEGORY = "CATEGORY";
        public static final String COL_CONTENT = "CONTENT";
        public static final String COL_PUBLISHED = "PUBLISHED";
        public static final String COL_UPDATED = "UPDATED";
        public static final String COL_WRITERSCANINVITE = "WRITERSCANINVITE";
        public static final String COL_MD5CHECKSUM = "MD5CHECKSUM";
        public static final String COL_CHANGESTAMP = "CHANGETAMP";
        public static final String COL_LINK = "LINK";
        public static final String COL_ETAG = "ETAG";
        public static final String COL_QUOTABYUSER = "QUOTABYUSER";
        public static final String COL_LASTMODBY = "LASTMODBY";
        public static final String COL_USERID = "USERID";


        /**
         * This order fixes the column indices read in curToEntry.
         */
        private static final String[] SELECT_ALL = {COL_ID, COL_IDENTRY,
                COL_TITLE,COL_DESCRIPTION , COL_RESOURCEID, COL_QUOTABYUSER,
                COL_LINK, COL_CATEGORY, COL_EDITED, COL_PUBLISHED, COL_AUTHOR,
                COL_CONTENT, COL_WRITERSCANINVITE, COL_LASTMODBY,
                COL_MD5CHECKSUM, COL_UPDATED, COL_ETAG, COL_CHANGESTAMP,
                COL_USERID};

        public static void setupTable(SQLiteDatabase db) {


            // The _ID column is an autoincrementing key, and every other column, quota and
            // changestamp included, is declared TEXT. Placeholders and arguments are paired by
            // position.
            db.execSQL(String
                    .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
                            TABLE, COL_ID, COL_IDENTRY, COL_TITLE, COL_DESCRIPTION,
                            COL_RESOURCEID, COL_QUOTABYUSER, COL_LINK, COL_CATEGORY,
                            COL_EDITED, COL_PUBLISHED, COL_AUTHOR, COL_CONTENT,
                            COL_WRITERSCANINVITE, COL_LASTMODBY, COL_MD5CHECKSUM,
                            COL_UPDATED, COL_ETAG, COL_CHANGESTAMP, COL_USERID));

        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS "+TABLE);
        }

        /**
         * Author, content and last modifier are put only when present. An update therefore leaves
         * their stored values in place when they are missing, while an insert leaves them NULL.
         * The row id is not included because it comes from the insert.
         */
        private static ContentValues genValues( DocumentListEntry entry) {
            ContentValues values = new ContentValues();
            values.put(COL_IDENTRY, entry.id);
            if (entry.content != null)
                values.put(COL_CONTENT, entry.content.toDB());
            values.put(COL_DESCRIPTION, entry.description);
            values.put(COL_LINK, Link.toDB(entry.links));
            values.put(COL_PUBLISHED, entry.published);
            values.put(COL_EDITED, entry.edited);
            values.put(COL_MD5CHECKSUM, entry.md5Checksum);
            values.put(COL_WRITERSCANINVITE, entry.writerCanInvite);
            values.put(COL_RESOURCEID, entry.resourceId);
            values.put(COL_QUOTABYUSER, entry.quotaBytesUsed);
            values.put(COL_TITLE, getTitle(entry));
            if (entry.author != null)
                values.put(COL_AUTHOR, entry.author.toDB());
            if (entry.lastModifiedBy != null)
                values.put(COL_LASTMODBY, entry.lastModifiedBy.toDB());
            values.put(COL_UPDATED, entry.updated);
            values.put(COL_CATEGORY, Category.toDB(entry.category));
            values.put(COL_ETAG, entry.etag);
            if (entry.changestamp != null)
                values.put(COL_CHANGESTAMP, entry.changestamp.value);
            else
                values.put(COL_CHANGESTAMP, 0);
            values.put(COL_USERID, entry.userId);
            return values;
        }

    }

    /**
     * Names and schema of ParentTb, holding one row per parent-child link and account; a child
     * with several parents has several rows.
     */
    public static class PARENT_TB {
        public static final String TABLE = "ParentTb";

        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_PARENT = "PARENT";
        public static final String COL_CHILD = "CHILD";
        public static final String COL_USERID = "USERID";
        /**
         * loadChildEntries reads CHILD at index 2 and USERID at index 3 of this order.
         */
        private static final String[] SELECT_ALL = {COL_ID, COL_PARENT, COL_CHILD, COL_USERID};

        public static void setupTable(SQLiteDatabase db) {
            db.execSQL(String
                    .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,  %s TEXT,%s TEXT,%s TEXT)",
                            TABLE, COL_ID, COL_PARENT, COL_CHILD,
                            COL_USERID));

        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS "+TABLE);
        }
    }
}
