/*
 * Static string helpers for an MD5 hex digest, UTF-8 URL decoding and a MIME type lookup by file
 * extension.
 */
package cj.mobile;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

    public static String md5(String txt) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] digest = (messageDigest.digest(txt.getBytes()));
            StringBuffer hexString = new StringBuffer();
            for (byte aByte : digest) {
                // %02x keeps leading zeros, so each of the 16 digest bytes becomes two lowercase
                // hex digits and the result is always 32 characters long.
                hexString.append(String.format("%02x", aByte));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception for a missing algorithm is rethrown as an unchecked one, so
            // callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String value) {
        try {
            // Plus signs become spaces, and %XX sequences become bytes that are decoded as UTF-8.
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    public static String getMimeType(String url) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        String type = null;
        // An empty extension, such as from a url with none, leaves the result null. Example:
        // "a/b/video.mp4" gives "mp4", which the platform map resolves to its registered type.
        if (!TextUtils.isEmpty(extension)) {
            type = mimeTypeMap.getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
