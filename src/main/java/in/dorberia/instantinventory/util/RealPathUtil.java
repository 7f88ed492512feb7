package in.dorberia.instantinventory.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns a picked Uri into a file path.
 */
public class RealPathUtil {

    /**
     * A file Uri gives its path, a content Uri the file behind it. When a content Uri has no
     * readable file (as with most providers today), its content is copied into the app's files
     * folder under its display name and that copy's path is returned. Null if nothing works.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String data = dataIndex == -1 ? null : cursor.getString(dataIndex);
                    if (data != null && new File(data).canRead()) {
                        return data;
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = nameIndex == -1 ? null : cursor.getString(nameIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        try {
            File copy = new File(context.getFilesDir(), new File(name).getName());
            Utils.copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
