/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric lacks. It answers
 * content://media/external/video/media and .../audio/media, and their /<id> rows, as a phone
 * would, from the files under external storage: each query first syncs its table with them
 * (video and audio by file extension; ids stay with their file and rise for new files; durations
 * are read with the machine's ffprobe). Queries run through SQLiteQueryBuilder, which wraps the
 * selection in parentheses as the phone does.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO = {"mp4", "3gp", "mkv", "webm", "avi", "mov"};
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "flac"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT,"
                + " _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " mime_type TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        sync();
        SQLiteQueryBuilder builder = builderFor(uri);
        return builder.query(db, projection, selection, argsFor(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return builderFor(uri).delete(db, selection, argsFor(uri, selectionArgs));
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (uri.getPathSegments().size() < 4) {
            return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** external/video/media or external/audio/media, and /<id> for one row. */
    private static SQLiteQueryBuilder builderFor(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        builder.appendWhere("media_type = ?");
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere(" AND _id = ?");
        }
        return builder;
    }

    /** The values for appendWhere's placeholders come first, then the caller's. */
    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        List<String> segments = uri.getPathSegments();
        args.add(segments.get(1));
        if (segments.size() > 3) {
            args.add(segments.get(3));
        }
        if (selectionArgs != null) {
            args.addAll(List.of(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** Drops the rows of files that are gone, then adds new files and refreshes changed ones. */
    private void sync() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        try (Cursor cursor = db.query("files", new String[]{"_data", "_size", "datetaken"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = new File(path);
                if (!files.contains(file)) {
                    db.delete("files", "_data = ?", new String[]{path});
                } else if (cursor.getLong(1) == file.length() && cursor.getLong(2) == file.lastModified()) {
                    files.remove(file);
                }
            }
        }
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getPath));
        for (File file : files) {
            String extension = extension(file);
            boolean video = List.of(VIDEO).contains(extension);
            File parent = file.getParentFile();
            ContentValues values = new ContentValues();
            values.put("media_type", video ? "video" : "audio");
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            values.put("_size", file.length());
            values.put("duration", Ffprobe.durationMs(file));
            values.put("date_added", file.lastModified() / 1000);
            values.put("datetaken", file.lastModified());
            values.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
            values.put("bucket_display_name", parent.getName());
            values.put("mime_type", (video ? "video/" : "audio/") + ("mp3".equals(extension) ? "mpeg" : extension));
            if (db.update("files", values, "_data = ?", new String[]{file.getPath()}) == 0) {
                db.insert("files", null, values);
            }
        }
    }

    /** Every entry that is not a folder and has a video or audio extension, links to gone files too. */
    private static void collect(File folder, List<File> into) {
        File[] entries = folder.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                collect(entry, into);
            } else if (List.of(VIDEO).contains(extension(entry)) || List.of(AUDIO).contains(extension(entry))) {
                into.add(entry);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
