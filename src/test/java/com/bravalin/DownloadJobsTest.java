/*
 * Tests the download jobs against a local FileServer over a temporary folder; setUp points
 * OBSService.endpoint at that server. A file served at your-bucket-name/duob/apk/game.duob is what
 * downloadZz(1, "apk", "game.duob") fetches. Downloads land in the 567游戏 folder, and installJili
 * fetches a plain URL from the same server.
 */
package com.bravalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.bravalin.stubs.Device;
import com.bravalin.stubs.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class DownloadJobsTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private FileServer server;
    private MainActivity activity;
    private JSCallBack page;
    private File games;

    @Before
    public void setUp() throws Exception {
        server = new FileServer(served.getRoot());
        // endpoint is static, so each setUp resets it to this test's server.
        OBSService.endpoint = server.url();
        activity = Device.start(null);
        page = Device.page(activity);
        games = new File(Environment.getExternalStorageDirectory(), "567游戏");
        games.mkdirs();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private byte[] serve(String path, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the bytes the same for a given size on every run.
        new Random(size).nextBytes(data);
        File file = new File(served.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    @Test
    public void downloadZzFetchesBothKindsWithProgress() throws Exception {
        byte[] apk = serve("your-bucket-name/duob/apk/game.duob", 300_000);
        page.downloadZz(1, "apk", "game.duob");
        assertTrue(Device.await(activity, "downloadCallBack(1,"));
        Device.settle(activity);
        // The last progress call must end in 100, and an apk-type package is saved with .apk in
        // place of .duob.
        assertTrue(Device.events.get(Device.events.size() - 1).endsWith(",100)"));
        assertArrayEquals(apk, Files.readAllBytes(new File(games, "game.apk").toPath()));

        byte[] game = serve("your-bucket-name/duob/7z/g.duob7z", 5000);
        page.downloadZz(2, "7z", "g.duob7z");
        assertTrue(Device.await(activity, "downloadCallBack(2,"));
        Device.settle(activity);
        assertArrayEquals(game, Files.readAllBytes(new File(games, "g.duob7z").toPath()));
    }

    @Test
    public void stopZzDownloadEndsTheTransfer() throws Exception {
        // 16 << 20 is 16 MiB, which at 1 MiB parts means 16 part requests, leaving time to stop
        // mid-transfer.
        serve("your-bucket-name/duob/7z/big.duob7z", 16 << 20);
        page.downloadZz(2, "7z", "big.duob7z");
        // dObsMap maps each download id to its OBS client; the loop waits up to 20 seconds for id
        // 2 to appear before stopping it.
        Map<Integer, ?> clients = ReflectionHelpers.getField(page, "dObsMap");
        long end = System.currentTimeMillis() + 20000;
        while (!clients.containsKey(2) && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        page.stopZzDownload(2);
        // Stopping removes the entry, and neither the file nor a 100 progress call may be left
        // behind.
        assertTrue(clients.isEmpty());
        Device.settle(activity);
        assertFalse(new File(games, "big.duob7z").exists());
        assertFalse(Device.events.toString(), Device.events.stream().anyMatch(e -> e.endsWith(",100)")));
    }

    @Test
    public void checkFileExistLooksForThePackage() throws Exception {
        // checkFileExist applies the same renaming, so game.duob is looked up as game.apk.
        assertFalse(page.checkFileExist(1, "apk", "game.duob"));
        assertFalse(page.checkFileExist(2, "7z", "g.duob7z"));
        new File(games, "game.apk").createNewFile();
        new File(games, "g.duob7z").createNewFile();
        assertTrue(page.checkFileExist(1, "apk", "game.duob"));
        assertTrue(page.checkFileExist(2, "7z", "g.duob7z"));
    }

    @Test
    public void installApkHandsTheApkToTheInstaller() throws Exception {
        new File(games, "game.apk").createNewFile();
        page.installApk(4, "apk", "game.duob");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The installer gets a content URI from the com.bravalin.provider authority for the apk in
        // the games folder, with a read grant so it can open the file.
        assertEquals("content://com.bravalin.provider/external/567%E6%B8%B8%E6%88%8F/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void installJiliDownloadsOverWifiThenInstalls() throws Exception {
        // 3 << 20 is 3 MiB, large enough to produce at least one progress call between 1 and 99.
        byte[] jili = serve("site/jili.apk", 3 << 20);
        page.installJili(server.url() + "/site/jili.apk");
        assertTrue(Device.await(activity, "installJiliStatus('99')"));
        // The pattern accepts one or two digits with no leading zero, which means 1 to 99.
        assertTrue(Device.events.toString(), Device.events.stream().anyMatch(e -> e.matches("javascript:installJiliStatus\\('[1-9]\\d?'\\)")));
        Device.settle(activity);
        // Status stops at 99, and then Device records the install start as action, URI and type.
        assertEquals(List.of("javascript:installJiliStatus('99')", "start android.intent.action.VIEW content://com.bravalin.provider/external/"
                + "567%E6%B8%B8%E6%88%8F/jili.apk application/vnd.android.package-archive"), Device.events.subList(Device.events.size() - 2, Device.events.size()));
        assertArrayEquals(jili, Files.readAllBytes(new File(games, "jili.apk").toPath()));
    }

    @Test
    public void missingKeyAndNoWifiDownloadNothing() throws Exception {
        // No object is served under this key, and Wi-Fi is off for installJili; neither job may
        // leave a file or report completion.
        page.downloadZz(5, "7z", "missing.duob7z");
        serve("site/jili.apk", 1000);
        Device.wifi(false);
        page.installJili(server.url() + "/site/jili.apk");
        Device.settle(activity);
        assertFalse(new File(games, "missing.duob7z").exists());
        assertFalse(new File(games, "jili.apk").exists());
        assertFalse(Device.events.toString(), Device.events.stream().anyMatch(e -> e.endsWith(",100)") || e.contains("'99'")));
    }
}
