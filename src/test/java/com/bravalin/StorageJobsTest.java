/*
 * Tests the bridge's storage jobs: folder listings as JSON, copying, deleting, and the QQ folder.
 * The QQ folder is read through DocumentFile or by path depending on the Android version, and
 * gotoQQ grants access to it through the folder picker. put and read work on paths relative to the
 * external storage root.
 */
package com.bravalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.bravalin.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class StorageJobsTest {
    /**
     * Relative to the storage root.
     */
    private static final String QQ = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private MainActivity activity;
    private JSCallBack page;
    private File root;

    @Before
    public void setUp() throws Exception {
        activity = Device.start(null);
        page = Device.page(activity);
        root = Environment.getExternalStorageDirectory();
        // setUp makes 567游戏 so copy targets exist; the root-listing test deletes it again to keep
        // it out of the listing.
        new File(root, "567游戏").mkdirs();
    }

    private File put(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private String read(String path) throws IOException {
        return Files.readString(new File(root, path).toPath());
    }

    @Test
    public void getDirAndFileListsRootAndFolderInChineseOrder() throws Exception {
        new File(root, "567游戏").delete();
        put("中.txt", "z");
        put("阿.zip", "a");
        put(".hidden", "h");
        put("docs/a.apk", "x");
        put("docs/b", "y");
        // A folder row has fileNum, here 2 for a.apk and b, and no fileSize; dot files are left
        // out.
        String docs = "{\"from\":\"other\",\"name\":\"docs\",\"type\":\"directory\",\"icon\":\"wenjianjia\",\"fileNum\":\"2\"}";
        // The root is asked for with "root"; the expected order is docs, 阿.zip, 中.txt, and type
        // and icon follow the extension.
        assertEquals("[" + docs + ",{\"from\":\"other\",\"name\":\"阿.zip\",\"type\":\"zip\",\"icon\":\"ZIP\",\"fileSize\":\"小于1MB\"},"
                + "{\"from\":\"other\",\"name\":\"中.txt\",\"type\":\"txt\",\"icon\":\"wenben\",\"fileSize\":\"小于1MB\"}]", page.getDirAndFile("root"));
        // A file with no extension, b, is typed txt.
        assertEquals("[{\"from\":\"other\",\"name\":\"a.apk\",\"type\":\"apk\",\"icon\":\"apk\",\"fileSize\":\"小于1MB\"},"
                + "{\"from\":\"other\",\"name\":\"b\",\"type\":\"txt\",\"icon\":\"wenben\",\"fileSize\":\"小于1MB\"}]", page.getDirAndFile("/docs"));
        // A missing folder gives an empty JSON array, not an error.
        assertEquals("[]", page.getDirAndFile("/missing"));
    }

    @Test
    public void getDirAndFileListsQQThroughDocumentFile() throws Exception {
        put(QQ + "/b.apk", "b");
        put(QQ + "/.x", "x");
        new File(root, QQ + "/sub").mkdirs();
        // QQ rows are marked from qq, the dot file is skipped, and the folder row has no fileNum.
        assertEquals("[{\"from\":\"qq\",\"name\":\"b.apk\",\"type\":\"apk\",\"icon\":\"apk\",\"fileSize\":\"小于MB\"},"
                + "{\"from\":\"qq\",\"name\":\"sub\",\"type\":\"directory\",\"icon\":\"wenjianjia\"}]", page.getDirAndFile("QQ"));
    }

    @Test
    public void copyFolderCopiesTheWholeTree() throws Exception {
        put("src/a.txt", "A");
        put("src/sub/b.txt", "B");
        put("src/sub/deep/c.txt", "C");
        assertTrue(page.copyFolder("/src", "/567游戏/src"));
        assertEquals("C", read("567游戏/src/sub/deep/c.txt"));
        assertEquals("B", read("567游戏/src/sub/b.txt"));
        assertEquals("A", read("567游戏/src/a.txt"));
        // Each copied file reports its name and then '100', so the final call is '100'. The other
        // calls are compared sorted, so their order does not matter.
        assertEquals("javascript:copyDirTo567CallBack('100')", Device.events.get(Device.events.size() - 1));
        List<String> events = new ArrayList<>(Device.events);
        Collections.sort(events);
        assertEquals(List.of("javascript:copyDirTo567CallBack('100')", "javascript:copyDirTo567CallBack('100')", "javascript:copyDirTo567CallBack('100')",
                "javascript:copyDirTo567CallBack('a.txt')", "javascript:copyDirTo567CallBack('b.txt')", "javascript:copyDirTo567CallBack('c.txt')"), events);
        // Copying must leave nothing else at the storage root.
        assertEquals(Set.of("567游戏", "src"), Set.of(root.list()));
    }

    @Test
    public void delFolderDeleteFileAndClearCacheDelete() throws Exception {
        put("567游戏/x/y.txt", "x");
        put("tmpd/sub/y.txt", "y");
        put("docs/阿.txt", "a");
        put("docs/keep.txt", "k");
        page.delFolder("/tmpd");
        assertFalse(new File(root, "tmpd").exists());
        // The name arrives percent-encoded and is decoded before deleting, as the check on 阿.txt
        // shows.
        page.deleteFile("/docs", "%E9%98%BF.txt");
        assertFalse(new File(root, "docs/阿.txt").exists());
        assertTrue(new File(root, "docs/keep.txt").exists());
        // clearCache empties 567游戏 but keeps the folder itself.
        page.clearCache();
        assertEquals(0, new File(root, "567游戏").list().length);
    }

    @Test
    public void deletesLeaveTheRootAndPathsOutsideStorageAlone() throws Exception {
        File kept = put("docs/keep.txt", "k");
        // Empty and "/" paths must not delete the storage root.
        page.delFolder("");
        page.delFolder("/");
        assertTrue(kept.exists());
        File outside = new File(root.getParentFile(), "outside/o.txt");
        outside.getParentFile().mkdirs();
        outside.createNewFile();
        // Paths that climb out of storage with .. must leave the outside file in place.
        page.deleteFile("/../outside", "o.txt");
        page.delFolder("/../outside");
        assertTrue(outside.exists());
    }

    @Test
    public void copyTo567CopiesFromQQThroughDocumentFileAndElsewhereByPath() throws Exception {
        put(QQ + "/qq.txt", "from qq");
        put("docs/d.txt", "from docs");
        // The QQ path is copied through DocumentFile and any other path by plain file access; both
        // land in 567游戏 under the same name.
        page.copyTo567(QQ, "qq.txt");
        page.copyTo567("/docs", "d.txt");
        assertEquals("from qq", read("567游戏/qq.txt"));
        assertEquals("from docs", read("567游戏/d.txt"));
    }

    @Test
    public void android10CopiesByPathAndTellsThePageToGoItself() throws Exception {
        put(QQ + "/qq.txt", "from qq");
        // SDK_INT is forced to Q through reflection and restored in finally, so later tests see
        // the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            page.copyTo567(QQ, "qq.txt");
            page.gotoQQ(QQ);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("from qq", read("567游戏/qq.txt"));
        // On Q, gotoQQ starts no picker and sends the page goQQCall(2) instead.
        assertEquals(List.of("javascript:goQQCall(2)"), Device.events);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gotoQQOpensThePickerAndTakesTheGrantedFolder() throws Exception {
        page.gotoQQ(QQ);
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // Request code 811 is the one MainActivity.onActivityResult waits for.
        assertEquals(811, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        // The picker opens at the QQ folder's tree URI, with every slash in the path encoded as
        // %2F.
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.tencent.mobileqq%2FTencent%2FQQfile_recv");
        assertEquals(folder, started.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        // After settle, the page gets goQQCall(1) and the folder holds a persisted grant; both are
        // the work of MainActivity.onActivityResult.
        Device.settle(activity);
        assertEquals("javascript:goQQCall(1)", Device.events.get(Device.events.size() - 1));
        assertEquals(folder, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void startForRootOpensThePickerAtAndroidData() {
        // startForRoot uses the caller's request code and opens the picker at Android/data, given
        // as a tree URI plus a document part.
        JSCallBack.startForRoot(activity, 9);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata"),
                started.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
    }
}
