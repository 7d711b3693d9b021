package com.galridex.reader.utility;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the files of a downloaded (encrypted) course to the assessment pages. A course's files sit in its
 * folder under <assessmentId>/<fileName>; each file is AES/CBC encrypted with the course's key (kept by the
 * download, under "courseKey.<courseId>") and starts with its 16-byte IV. Without the key nothing is served.
 */
public class CourseDecryptManager {
    /** The manager of the course that is open, when one is. */
    public static CourseDecryptManager instance;

    private final String courseId;
    private final File folder;
    private final DocumentFile tree;
    private final Context context;

    private CourseDecryptManager(Context context, String courseId, File folder, DocumentFile tree) {
        this.context = context;
        this.courseId = courseId;
        this.folder = folder;
        this.tree = tree;
    }

    public static CourseDecryptManager forContent(Context context, String courseId, DocumentFile course) {
        return new CourseDecryptManager(context, courseId, null, course);
    }

    public static CourseDecryptManager forPath(String courseId, String path) {
        return new CourseDecryptManager(com.galridex.applicationlevel.ApplicationLevel.getInstance(), courseId, new File(path), null);
    }

    public WebResourceResponse decrypt(String url, String assessmentId, String fileName) throws IOException,
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] data = read(assessmentId, fileName);
        if (data == null || data.length < 16) return null;
        String key = SessionUtility.getInstance(context).getString("courseKey." + courseId);
        if (key == null || key.isEmpty()) throw new InvalidKeyException("no key for course " + courseId);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(android.util.Base64.decode(key, android.util.Base64.DEFAULT), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        byte[] plain;
        try {
            plain = cipher.doFinal(data, 16, data.length - 16);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        String mime = URLConnection.guessContentTypeFromName(fileName);
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new ByteArrayInputStream(plain));
    }

    private byte[] read(String assessmentId, String fileName) throws IOException {
        InputStream in;
        if (tree != null) {
            DocumentFile dir = tree.findFile(assessmentId);
            DocumentFile file = dir == null ? null : dir.findFile(fileName);
            if (file == null) return null;
            in = context.getContentResolver().openInputStream(file.getUri());
        } else {
            File file = new File(new File(folder, assessmentId), fileName);
            if (!file.exists()) return null;
            in = new FileInputStream(file);
        }
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
