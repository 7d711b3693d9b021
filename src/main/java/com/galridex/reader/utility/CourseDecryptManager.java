package com.galridex.reader.utility;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a course's protected content.
 * <ul>
 * <li>Encrypted fields the server sends (a PDF's password "p", video file maps, HLS URLs):
 * base64(iv ‖ AES-128-CBC/PKCS5(text)) with the key = first 16 bytes of SHA-256("content:" + orgId).</li>
 * <li>A downloaded course: a folder (a file path, or a document tree) holding for each item its
 * details as the server answered them, {@code <itemId>.json}, and its file ({@code .pdf}, {@code .mp4},
 * {@code .mp3}, ...), either side by side or in a folder {@code <itemId>/}; an assessment's files
 * under {@code <assessmentId>/}, each AES/CBC encrypted with the same key and starting with its 16-byte IV.</li>
 * </ul>
 */
public class CourseDecryptManager {

    /** The manager of the course last opened from its downloaded folder. */
    public static CourseDecryptManager instance;

    private final String courseId;
    private final String path;
    private final Context context;
    private final DocumentFile folder;

    public CourseDecryptManager() {
        this(null, null, null, null);
    }

    private CourseDecryptManager(Context context, String courseId, String path, DocumentFile folder) {
        this.context = context;
        this.courseId = courseId;
        this.path = path;
        this.folder = folder;
    }

    /** For a course downloaded into a document tree (the course's folder in it). */
    public static CourseDecryptManager forContent(Context context, String courseId, DocumentFile folder) {
        return instance = new CourseDecryptManager(context.getApplicationContext(), courseId, null, folder);
    }

    /** For a course downloaded into a folder on the device. */
    public static CourseDecryptManager forPath(String courseId, String path) {
        return instance = new CourseDecryptManager(ApplicationLevel.getInstance(), courseId, path, null);
    }

    /** The same as forPath, keeping the current manager when it is for this folder already. */
    public static CourseDecryptManager getInstance(String courseId, String path) {
        return instance != null && path.equals(instance.path) && courseId.equals(instance.courseId) ? instance : forPath(courseId, path);
    }

    public static void initialize(String courseId, String path) {
        forPath(courseId, path);
    }

    /** A field the server sent encrypted, in clear; "" when it can't be read. */
    public String decrypt(String data) {
        try {
            byte[] all = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, contentKey(), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception | Error e) {
            return "";
        }
    }

    private static SecretKeySpec contentKey() throws NoSuchAlgorithmException {
        String orgId = ApplicationLevel.getInstance().getOrgId();
        return new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("content:" + orgId).getBytes(StandardCharsets.UTF_8)), 16), "AES");
    }

    /** A file of an assessment of the downloaded course, decrypted with the content key, for a question's WebView. */
    public WebResourceResponse decrypt(String url, String assessmentId, String fileName)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] data = bytes(assessmentId + "/" + fileName);
        if (data == null || data.length < 16) return null;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, contentKey(), new IvParameterSpec(data, 0, 16));
        byte[] plain;
        try {
            plain = cipher.doFinal(data, 16, data.length - 16);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        String mime = URLConnection.guessContentTypeFromName(fileName);
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new ByteArrayInputStream(plain));
    }

    /** The details stored with a downloaded item (JSON). */
    public String getItemMeta(String itemId) throws IOException {
        byte[] data = bytes(itemId + "/" + itemId + ".json");
        if (data == null) data = bytes(itemId + ".json");
        if (data == null) throw new IOException("no details for " + itemId);
        return new String(data, StandardCharsets.UTF_8);
    }

    public String getMediaInfo(String itemId) throws IOException {
        return getItemMeta(itemId);
    }

    /** The details stored with a downloaded PDF (JSON with its password "p", window, flags). */
    public String getPdfMeta(String itemId) throws IOException {
        return getItemMeta(itemId);
    }

    public String getPdfInfo(String itemId) throws IOException {
        return getItemMeta(itemId);
    }

    /** Where a downloaded PDF is: a file path, or a content URI for a document tree; "" when absent. */
    public String getPdfPath(String itemId) {
        Uri uri = file(itemId, true);
        return uri == null ? "" : "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    /** A downloaded video or audio item's file; null when it is not there. */
    public Uri getVideoUri(String itemId) {
        return file(itemId, false);
    }

    public Uri getAudioUri(String itemId) {
        return file(itemId, false);
    }

    public Uri getUploadVideoUri(String itemId) {
        return file(itemId, false);
    }

    /** The item's PDF, or its media file (anything but its details and a PDF). */
    private Uri file(String itemId, boolean pdf) {
        if (folder != null) {
            for (DocumentFile dir : new DocumentFile[]{folder.findFile(itemId), folder})
                if (dir != null && dir.isDirectory())
                    for (DocumentFile f : dir.listFiles())
                        if (f.isFile() && matches(f.getName(), itemId, pdf)) return f.getUri();
            return null;
        }
        if (path == null) return null;
        for (File dir : new File[]{new File(path, itemId), new File(path)}) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            Arrays.sort(files);
            for (File f : files)
                if (f.isFile() && matches(f.getName(), itemId, pdf)) return Uri.fromFile(f);
        }
        return null;
    }

    private static boolean matches(String name, String itemId, boolean pdf) {
        if (name == null || !name.startsWith(itemId + ".") || name.endsWith(".json")) return false;
        return pdf == name.toLowerCase().endsWith(".pdf");
    }

    private byte[] bytes(String name) throws IOException {
        InputStream in;
        if (folder != null) {
            DocumentFile f = folder;
            for (String part : name.split("/")) f = f == null ? null : f.findFile(part);
            if (f == null) return null;
            in = context.getContentResolver().openInputStream(f.getUri());
        } else {
            File file = new File(path, name);
            if (!file.isFile()) return null;
            in = new FileInputStream(file);
        }
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
