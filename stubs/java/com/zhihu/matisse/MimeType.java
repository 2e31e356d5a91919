// Stand-in for the image picker's image types: each with its MIME type and file extensions.
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.List;

/**
 * Only three image types here; Matisse's enum also lists GIF, WEBP and video types.
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    BMP("image/bmp", "bmp");

    final String mimeTypeName;
    private final List<String> extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = Arrays.asList(extensions);
    }

    /** The type of a file with this MIME type or this path's extension; null if none fits. */
    public static MimeType of(String mimeType, String path) {
        String extension = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        for (MimeType type : values()) {
            if (type.mimeTypeName.equalsIgnoreCase(mimeType) || type.extensions.contains(extension)) {
                return type;
            }
        }
        return null;
    }
}
