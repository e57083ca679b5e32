/*
 * Drives the bridge's archive jobs against fixture archives under the external storage root. Each
 * test checks both the files written and the JavaScript calls sent back, which Device.events
 * records as javascript: URLs. Device.await waits until a call containing the given text is
 * recorded. The direct _7ZService tests cover plain and password 7z, both installers, and whether
 * their calls close the archive file.
 */
package com.bravalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bravalin.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class ArchiveJobsTest {
    private MainActivity activity;
    private JSCallBack page;
    private File root;

    @Before
    public void setUp() throws Exception {
        // The fixture folder is handed to Device.start, and the tests then read archives such as
        // docs/g1.7z under the storage root.
        activity = Device.start(new File("src/test/resources/storage"));
        page = Device.page(activity);
        root = Environment.getExternalStorageDirectory();
    }

    private String read(String path) throws IOException {
        return Files.readString(new File(root, path).toPath());
    }

    /**
     * For example, calls("un7zCall", "'100'") gives ["javascript:un7zCall('100')"].
     */
    private static List<String> calls(String function, String... values) {
        return Arrays.stream(values).map(v -> "javascript:" + function + "(" + v + ")").collect(Collectors.toList());
    }

    @Test
    public void un7ZipUnpacksZipWithPassword() throws Exception {
        // The arguments are folder, archive name, password and ext; an empty ext keeps every
        // entry.
        page.un7Zip("/docs", "pw.zip", "pw", "");
        assertTrue(Device.await(activity, "un7zCall('100')"));
        assertEquals(calls("un7zCall", "'readme.txt'", "'sub/b.txt'", "'100'"), Device.events);
        assertEquals("hello zip\n", read("docs/readme.txt"));
        assertEquals("inner\n", read("docs/sub/b.txt"));
    }

    @Test
    public void un7ZipUnpacksRar5() throws Exception {
        page.un7Zip("/docs", "r.rar", "", "");
        assertTrue(Device.await(activity, "un7zCall('100')"));
        // For this rar, folder entries are reported too, and the entries carry their own r/
        // prefix.
        assertEquals(calls("un7zCall", "'r'", "'r/x.txt'", "'r/sub'", "'r/sub/y.txt'", "'100'"), Device.events);
        assertEquals("rar top\n", read("docs/r/x.txt"));
        assertEquals("rar inner\n", read("docs/r/sub/y.txt"));
    }

    @Test
    public void un7ZipUnpacks7zWithPassword() throws Exception {
        page.un7Zip("/docs", "g1.7z", "xinqi", "");
        assertTrue(Device.await(activity, "un7zCall('100')"));
        // For 7z, only the last name of each file entry is reported, while the files are written
        // under their full in-archive paths, which here start with g1/.
        assertEquals(calls("un7zCall", "'index.html'", "'a.js'", "'100'"), Device.events);
        assertEquals("<html><body>g1</body></html>\n", read("docs/g1/index.html"));
        assertEquals("var a = 1;\n", read("docs/g1/js/a.js"));
    }

    @Test
    public void un7ZipTakesOnlyEntriesWithTheExt() throws Exception {
        // With ext js, only a.js is reported and written; index.html is skipped.
        page.un7Zip("/docs", "g1.7z", "xinqi", "js");
        assertTrue(Device.await(activity, "un7zCall('100')"));
        assertEquals(calls("un7zCall", "'a.js'", "'100'"), Device.events);
        assertFalse(new File(root, "docs/g1/index.html").exists());
    }

    @Test
    public void installApkUnpacksGameWithMarker() throws Exception {
        // installApk reads the package from the 567游戏 folder, so the fixture is copied there under
        // its install name.
        File game = new File(root, "567游戏/g1.duob7z");
        game.getParentFile().mkdirs();
        Files.copy(new File(root, "docs/g1.7z").toPath(), game.toPath());
        page.installApk(3, "7z", "g1.duob7z");
        // Progress calls carry the id 3 first, and the unpacked game folder gets an end.duob
        // marker.
        assertTrue(Device.await(activity, "installCallBack(3,'100')"));
        assertEquals(calls("installCallBack", "3,'index.html'", "3,'a.js'", "3,'100'"), Device.events);
        assertEquals("var a = 1;\n", read("567游戏/g1/js/a.js"));
        assertTrue(new File(root, "567游戏/g1/end.duob").exists());
    }

    @Test
    public void unCompressUnpacksPlain7z() throws Exception {
        _7ZService.unCompress(new File(root, "docs/plain.7z"), new File(root, "out"));
        assertEquals("<html><body>g1</body></html>\n", read("out/g1/index.html"));
        assertEquals("var a = 1;\n", read("out/g1/js/a.js"));
    }

    @Test
    public void unCompressAndInstallJoiNewCloseTheArchive() throws Exception {
        File g1 = new File(root, "docs/g1.7z");
        File out = new File(root, "out");
        _7ZService.unCompress(new File(root, "docs/plain.7z"), out);
        _7ZService.unCompress(g1, "xinqi", out, "", p -> {});
        _7ZService.unCompress(g1, "wrong", out, "", p -> {});
        _7ZService.InstallJoiNew(g1, "xinqi", out, out.getPath(), "", p -> {});
        List<String> open = new ArrayList<>();
        // Lists the process's open descriptors, which needs /proc/self/fd as on Linux. Any
        // descriptor that resolves to a .7z path means a call above left its archive open,
        // including the wrong-password case.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String path = fd.getCanonicalPath();
            if (path.endsWith(".7z")) {
                open.add(path);
            }
        }
        assertEquals(List.of(), open);
    }

    @Test
    public void installJoiUnpacksWithSevenZipJBindingAndMarks() throws Exception {
        List<String> reported = new ArrayList<>();
        File out = new File(root, "out");
        // Unlike installApk, InstallJoi reports full entry paths and writes end.duob straight into
        // the output folder.
        _7ZService.InstallJoi(new File(root, "docs/g1.7z"), out.getPath(), "xinqi", reported::add);
        assertEquals("100", reported.get(reported.size() - 1));
        assertTrue(reported.containsAll(List.of("g1/index.html", "g1/js/a.js")));
        assertEquals("var a = 1;\n", read("out/g1/js/a.js"));
        assertTrue(new File(out, "end.duob").exists());
    }

    @Test
    public void badArchivesTellThePageMinusOneAndWriteNothingOutside() throws Exception {
        // Each pair is an archive name and a password: wrong passwords, missing files, and
        // evil.7z, which is checked by the two asserts after the loop.
        String[][] cases = {
                {"g1.7z", "wrong"}, {"pw.zip", "wrong"}, {"none.7z", ""}, {"none.zip", ""}, {"evil.7z", ""}};
        for (String[] c : cases) {
            // Cleared for each case, so a failure message shows only that case's calls.
            Device.events.clear();
            page.un7Zip("/docs", c[0], c[1], "");
            Device.settle(activity);
            assertTrue(c[0] + " " + Device.events, Device.events.contains("javascript:un7zCall('-1')"));
        }
        // No file named evil.txt may appear at the storage root or in the folder above it.
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(root.getParentFile(), "evil.txt").exists());
    }
}
