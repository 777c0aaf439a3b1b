// Stand-in for the phone's media library: a content provider (authority "media") over a folder of image files, each sub-folder an album.
package stubserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class MediaStoreStub extends ContentProvider {
    /** The folder the library lists; pictures in its sub-folders are albums named after them. */
    public static File folder = new File(System.getProperty("java.io.tmpdir"), "media-library");

    private SQLiteDatabase db;

    /** Lists the given folder as the phone's media library and registers it for the app's queries. */
    public static MediaStoreStub register(File pictures) {
        folder = pictures;
        folder.mkdirs();
        return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, description TEXT, mime_type TEXT, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, latitude REAL, longitude REAL,"
                + " orientation INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** Brings the rows in line with the folder, as the phone's media scanner does: new files come in, gone ones leave. */
    private synchronized void scan() {
        Cursor c = db.rawQuery("SELECT _id, _data FROM images", null);
        while (c.moveToNext()) {
            if (!new File(c.getString(1)).exists()) {
                db.delete("images", "_id = ?", new String[]{c.getString(0)});
            }
        }
        c.close();
        scan(folder);
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
            } else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)") && f.length() > 0) {
                ContentValues v = describe(f);
                v.put(Media.DISPLAY_NAME, f.getName());
                db.insertWithOnConflict("images", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private static ContentValues describe(File f) {
        ContentValues v = new ContentValues();
        File dir = f.getParentFile();
        v.put(Media.DATA, f.getAbsolutePath());
        v.put(Media.SIZE, f.length());
        v.put(Media.MIME_TYPE, f.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg");
        v.put(Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        v.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
        v.put(Media.DATE_ADDED, f.lastModified() / 1000);
        v.put(Media.DATE_MODIFIED, f.lastModified() / 1000);
        v.put(Media.DATE_TAKEN, f.lastModified());
        return v;
    }

    /** The selection goes into parentheses as the platform's provider puts it, so a ") group by (" inside it groups. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        // Rows with is_pending set come back like any other, while the platform leaves pending
        // items out of queries by default.
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM images";
        String[] args = selectionArgs;
        if (isItem(uri)) {
            sql += " WHERE _id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            args[0] = uri.getLastPathSegment();
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        } else if (!TextUtils.isEmpty(selection)) {
            sql += " WHERE (" + selection + ")";
        }
        if (!TextUtils.isEmpty(sortOrder)) sql += " ORDER BY " + sortOrder;
        return db.rawQuery(sql, args);
    }

    /** A new picture (MediaStore.Images.Media.insertImage): an empty file in the "Pictures" album, written through openFile. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File file = new File(new File(folder, "Pictures"), System.currentTimeMillis() + "_" + (nextName++) + ".jpg");
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        ContentValues v = describe(file);
        for (String key : new String[]{Media.DISPLAY_NAME, Media.TITLE, Media.DESCRIPTION, Media.IS_PENDING}) {
            if (values != null && values.containsKey(key)) v.put(key, values.getAsString(key));
        }
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, db.insert("images", null, v));
    }

    private int nextName;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{Media.DATA}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is ignored and a collection URI changes nothing; the platform applies the
        // selection, to every matching row of a collection.
        if (!isItem(uri)) return 0;
        return db.update("images", values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise the selection is ignored and a collection URI deletes nothing, where the
        // platform deletes every matching row.
        if (!isItem(uri)) return 0;
        Cursor c = query(uri, new String[]{Media.DATA}, null, null, null);
        if (c.moveToFirst()) new File(c.getString(0)).delete();
        c.close();
        return db.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        // The platform answers an item with its stored MIME type; here it is image/jpeg even for
        // PNG rows.
        return isItem(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    private static boolean isItem(Uri uri) {
        // Only the last segment is read, so video or audio URIs also reach the images table,
        // unlike the platform.
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }
}
