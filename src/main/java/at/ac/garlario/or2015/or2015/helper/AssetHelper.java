/*
 * Lets an outside app open a bundled asset. The asset is copied into the app's cache and handed to
 * a viewer as a content URI with read permission.
 */
package at.ac.garlario.or2015.or2015.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetHelper {

    /**
     * Copies the PDF asset to the cache's pdf folder, which the manifest's FileProvider shares, and
     * opens it in a PDF viewer. An asset that cannot be copied opens nothing.
     */
    public static void showPDF(Context context, String assetPath) {
        // Only the asset's file name is kept: "docs/plan.pdf" becomes pdf/plan.pdf in the cache.
        // Assets with the same name in different folders therefore share one cache file.
        File file = new File(new File(context.getCacheDir(), "pdf"), new File(assetPath).getName());
        try {
            file.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The authority is the package name plus ".files". It must match the declared provider, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Without this flag the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
