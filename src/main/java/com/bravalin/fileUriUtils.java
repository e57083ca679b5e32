package com.bravalin;

import android.net.Uri;
import android.os.Environment;

/**
 * Tree URIs of storage folders in the external-storage documents provider.
 */
public class fileUriUtils {
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3A";

    /** The tree URI of a folder given by its full path under the storage root. */
    public static String changeToUri(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: root + "/Android/data" gives primary%3AAndroid%2Fdata, since Uri.encode also
        // escapes "/". A path outside the root only loses its leading slashes.
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return TREE + Uri.encode(path);
    }
}
