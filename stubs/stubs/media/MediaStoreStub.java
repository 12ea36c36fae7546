// Stand-in for the platform media store (authority "media"), which Robolectric lacks.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of images and downloads, each with its file under the host's (temporary) external storage.
 */
public final class MediaStoreStub extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.IS_PENDING,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE
    };
    // one term of a selection: column, operator, ? or a quoted literal
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|<>|!=)\\s*(\\?|'[^']*')");

    private final List<Uri> collections = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A new row in the collection and an empty file at RELATIVE_PATH/DISPLAY_NAME. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath == null) {
            // Any RELATIVE_PATH is accepted here, with Download or Pictures as the default, while
            // the platform media store rejects folders that are not allowed for the collection,
            // such as a Music folder for images.
            relativePath = uri.equals(MediaStore.Downloads.EXTERNAL_CONTENT_URI)
                    ? Environment.DIRECTORY_DOWNLOADS : Environment.DIRECTORY_PICTURES;
        }
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
        File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            folder.mkdirs();
            // If a file of that name already exists, createNewFile returns false and the new row
            // shares that file, whereas the platform media store picks a unique name such as
            // "photo (1).jpg".
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, ++lastId);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.BUCKET_ID, folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        if (!row.containsKey(MediaStore.MediaColumns.IS_PENDING)) {
            row.put(MediaStore.MediaColumns.IS_PENDING, 0);
        }
        collections.add(uri);
        rows.add(row);
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = select(uri, null, null);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Sets the given values (such as IS_PENDING) on the matching rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            row.putAll(values);
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        return found.size();
    }

    /** The matching rows with the asked columns (all when null); SIZE is the file's length. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<ContentValues> found = select(uri, selection, selectionArgs);
        if (sortOrder != null) {
            // Only the first word (the column) and an optional ASC or DESC are read, unlike the
            // SQL ORDER BY the platform accepts; for example, "date_added DESC" splits into
            // ["date_added", "DESC"], so numeric strings compare as numbers, ties go by _ID, and
            // the whole order, tie-break included, is reversed.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> byColumn = Comparator.comparing(
                    (ContentValues row) -> row.getAsString(order[0].toLowerCase(Locale.ROOT)),
                    Comparator.nullsFirst((a, b) -> a.matches("-?\\d+") && b.matches("-?\\d+")
                            ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b)))
                    .thenComparing(row -> row.getAsLong(MediaStore.MediaColumns._ID));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i].toLowerCase(Locale.ROOT);
                values[i] = column.equals(MediaStore.MediaColumns.SIZE)
                        ? new File(row.getAsString(MediaStore.MediaColumns.DATA)).length() : row.get(column);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            int index = rows.indexOf(row);
            rows.remove(index);
            collections.remove(index);
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = select(uri, null, null);
        return found.isEmpty() ? null : found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /** The rows of a collection uri, or the one row of an item uri, that meet the selection. */
    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            Uri collection = collections.get(i);
            boolean inUri = uri.equals(collection)
                    || uri.equals(ContentUris.withAppendedId(collection, row.getAsLong(MediaStore.MediaColumns._ID)));
            if (inUri && matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Terms "column = ?", "column <> ?" or with a quoted literal, all joined by AND or all by OR. */
    private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        boolean or = selection.matches("(?is).*\\sOR\\s.*");
        boolean result = !or;
        int arg = 0;
        for (String term : selection.split("(?i)\\s+(AND|OR)\\s+")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                // The platform media store accepts full SQL selections; here any term other than
                // column, one of =, <> or !=, then ? or a quoted literal, throws instead.
                throw new IllegalArgumentException("Unsupported selection: " + selection);
            }
            String literal = m.group(3);
            String value = literal.equals("?") ? selectionArgs[arg++] : literal.substring(1, literal.length() - 1);
            String actual = row.getAsString(m.group(1).toLowerCase(Locale.ROOT));
            boolean hit = actual != null && (m.group(2).equals("=") == actual.equals(value));
            result = or ? result || hit : result && hit;
        }
        return result;
    }
}
