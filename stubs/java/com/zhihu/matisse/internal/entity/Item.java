// Stand-in for the image picker's picked item: its URI, type, size in bytes and file path. A
// content URI with no file behind it is copied into the app's cache.
package com.zhihu.matisse.internal.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked URI into a readable file path, copying content URIs into the app cache when no
 * readable file lies behind them, and returns null when it cannot. Matisse's own Item is instead
 * built from a media-store cursor and keeps no file path.
 */
public class Item {
    public final Uri uri;
    public final MimeType type;
    public final long size;
    public final String path;

    private Item(Uri uri, MimeType type, long size, String path) {
        this.uri = uri;
        this.type = type;
        this.size = size;
        this.path = path;
    }

    /** The item behind a picked URI, or null when it can't be read. */
    public static Item from(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String mimeType = null;
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            mimeType = resolver.getType(uri);
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                path = null;
            }
            if (path == null || !new File(path).canRead()) {
                path = copyToCache(context, uri, MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
            }
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new Item(uri, MimeType.of(mimeType, path), new File(path).length(), path);
    }

    private static String copyToCache(Context context, Uri uri, String extension) {
        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + "." + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
