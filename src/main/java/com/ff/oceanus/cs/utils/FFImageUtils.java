/*
 * Turns a picked image's content or file URI into a filesystem path and decodes a path into a
 * Bitmap. The public handleImage overloads branch on API level. From KitKat on, the Kitkat helpers
 * split document URIs by provider authority and resolve other URIs by scheme. Every route that
 * queries a provider ends in getImagePath, which reads the DATA column from the first matching
 * row.
 */
package com.ff.oceanus.cs.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FFImageUtils {


    /**
     * 处理从相册挑选 图片返回的intent实例
     *
     * @param context
     * @param data    intent
     * @return image path
     */
    public static String handleImage(Context context, Intent data) {
        // Below KitKat the intent's URI is queried directly, with no document-provider handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return handleImageOnKitkat(context, data);
        } else {
            return handleImageBeforeKitkat(context, data);
        }
    }


    /**
     * Same routing as the Intent overload, for callers that already hold the URI.
     */
    public static String handleImage(Context context, Uri data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return handleImageOnKitkat(context, data);
        } else {
            return getImagePath(context, data, null, null);
        }
    }

    /**
     * Returns null when the intent has no data URI, or when the URI matches none of the handled
     * authorities or schemes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String handleImageOnKitkat(Context context, Intent data) {
        String imagePath = null;

        Uri uri = data.getData();
        if (uri != null) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // 用document处理
                String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form "type:id", e.g. "image:42" yields "42". That id
                // is then matched against _ID in the external images table.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // media document
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};
                    imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) { //download document

                    // Download document ids are parsed as a number; a non-numeric id throws
                    // NumberFormatException. The number is appended to the public downloads URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    imagePath = getImagePath(context, contentUri, null, null);
                }

            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // other uri
                imagePath = getImagePath(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file URI already carries the path, so no query is needed.
                imagePath = uri.getPath();
            }
        }

        return imagePath;

    }


    /**
     * Same branching as the Intent version; a null URI returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String handleImageOnKitkat(Context context, Uri uri) {
        String imagePath = null;

        if (uri != null) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // 用document处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) { // media document
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};
                    imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) { //download document
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    imagePath = getImagePath(context, contentUri, null, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) { // other uri
                imagePath = getImagePath(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {

                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }


    private static String handleImageBeforeKitkat(Context context, Intent data) {
        Uri uri = data.getData();
        return getImagePath(context, uri, null, null);
    }


    /**
     * Queries only the DATA column and reads the first row. The result is null when the query
     * returns no cursor or no rows.
     */
    private static String getImagePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] cols = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, cols, selection, selectionArgs, null);

        if (cursor!=null){
            FFLog.FFGame.d("cursor count = "+cursor.getColumnCount());

            if (cursor.moveToFirst()){

                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);


                FFLog.FFGame.d("index = "+index);
                if (index==-1){

                    FFLog.FFGame.d("picture is null");
                    return null;
                }


                path = cursor.getString(index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * 根据图片路径 返回 bitmap
     *
     * @param imagePath 图片路径
     * @return Bitmap
     */
    public static Bitmap getBitmapFromImagePath(String imagePath) {
        // A null path short-circuits to null; BitmapFactory.decodeFile also returns null when the
        // file cannot be decoded.
        return imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
    }

}
