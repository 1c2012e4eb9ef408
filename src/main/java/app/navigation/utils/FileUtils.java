/*
 * Turns Base64 document content into a file in the app cache and wraps it in an intent that opens
 * it. The two public builders choose a MIME type, then call buildViewIntent. buildViewIntent saves
 * the content through saveFile into the cache's "documents" folder and exposes the file as a
 * content URI from the FileProvider, whose authority is the package name plus ".fileprovider". If
 * saving fails, an ACTION_VIEW intent still comes back, but with no data or type, so callers
 * always get a non-null intent.
 */
package app.navigation.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes downloaded documents (Base64 content) to files and builds the intents that open them. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Decodes the Base64 content into dir/fileName; returns the file, or null when it could not be written. */
    public static File saveFile(File dir, String content, String fileName) {
        File file = new File(dir, fileName);
        // The result of mkdirs is ignored; if the folder cannot be created, opening the stream
        // throws IOException and the method returns null.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is caught below;
            // an existing file with the same name is truncated and overwritten.
            out.write(Base64.decode(content, Base64.DEFAULT));
            return file;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String resolveFileName(Context context, boolean isTPCard) {
        return isTPCard ? "tp_card.pdf" : "document.pdf";
    }

    public static Intent buildViewPdfIntent(Context context, String content, String fileName) {
        return buildViewIntent(context, content, fileName, "application/pdf");
    }

    public static Intent buildViewFileIntent(Context context, String content, String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return buildViewIntent(context, content, fileName, type != null ? type : "*/*");
    }

    /** Saves the content in the cache and returns an ACTION_VIEW intent on it, shared through the FileProvider. */
    private static Intent buildViewIntent(Context context, String content, String fileName, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = saveFile(new File(context.getCacheDir(), "documents"), content, fileName);
        if (file != null) {
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
            // Lets the app that handles the intent read the content URI, which it could not
            // otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
