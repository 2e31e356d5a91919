/*
 * Persists a device identifier string in a file named "miririx", inside an "nk" folder at the root
 * of shared external storage, so it can be read back later. saveNkImei writes the file and
 * readNkImei reads it, and both first check the external storage state. Neither method throws:
 * failures show up as an empty string or false. The class is a lazily created singleton with no
 * state of its own.
 */
package com.miririx;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NKSDKFileUtil {
    private static NKSDKFileUtil instance;

    private NKSDKFileUtil() {

    }

    public static NKSDKFileUtil getInstance() {
        if (instance == null) {
            instance = new NKSDKFileUtil();
        }
        return instance;
    }

    String readNkImei() {
        NKLog.MiriRix.d("readNkImei ");
        String imei = "";
        if (isExternalStorageReadable()) {
            File file = new File(getFilePath() + "/" + getFileName());
            if (!file.exists()) {
                NKLog.MiriRix.d("file is not exist " + file.getAbsolutePath());
                // A missing file, unreadable storage and an I/O error all yield "", so callers
                // cannot tell these cases apart.
                return imei;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                // Only one read of up to 1024 bytes is made, so longer content is cut off. The
                // bytes are decoded with the platform default charset, matching the getBytes()
                // used when saving.
                byte[] tempByte = new byte[1024];
                StringBuilder sb = new StringBuilder("");
                int byteRead = in.read(tempByte);
                in.close();
                if (byteRead != -1) {
                    sb.append(new String(tempByte, 0, byteRead));
                }
                imei = sb.toString();
            } catch (Exception e) {
                NKLog.MiriRix.e(" read nk imei exception " + e.getMessage());
            }
        }
        return imei;
    }

    boolean saveNkImei(String str) {
        NKLog.MiriRix.d("saveNkImei ");
        if (isExternalStorageWritable()) {
            File path = new File(getFilePath());
            if (!path.exists()) {
                // mkdir creates only the last folder, so the storage root must already exist. Its
                // result is not checked, so a failure surfaces as an exception when the stream
                // opens, and the method then returns false.
                path.mkdir();
            }
            NKLog.MiriRix.d("file path = " + path.getAbsolutePath());
            File file = new File(path, getFileName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A null str throws here inside the try, and the catch turns that into a false
                // result. An existing file is replaced, not appended to.
                out.write(str.getBytes());
                out.flush();
                NKLog.MiriRix.d("save file success");
                return  true;
            } catch (Exception e) {
                NKLog.MiriRix.e(" write nk imei exception " + e.getMessage());
            }
        }
        return false;
    }

    private String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/nk";
    }

    private boolean isExistFile(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Reading also accepts a read-only mount, whereas isExternalStorageWritable requires
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private String getFileName() {
        return "miririx";
    }
}
