/*
 * Tests the bridge's page jobs on a Robolectric activity: storage permission, install checks,
 * launching an app or an unpacked game, opening a URL, and plain values. Device.page gives the
 * JSCallBack instance, and Device.events holds the javascript: URLs it loaded.
 */
package com.bravalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.bravalin.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class PageJobsTest {
    private MainActivity activity;
    private JSCallBack page;
    private File games;

    @Before
    public void setUp() throws Exception {
        activity = Device.start(null);
        page = Device.page(activity);
        // The games folder is not created here, so the checkQx test can see it appear.
        games = new File(Environment.getExternalStorageDirectory(), "567游戏");
    }

    @Test
    public void checkQxAsksForAllFilesAccessOrMakesTheFolder() throws Exception {
        Device.allFilesAccess(false);
        // checkQx runs on a worker thread here and, without all-files access, returns false. Its
        // dialog shows only after the main looper is idled.
        assertFalse(Executors.newSingleThreadExecutor().submit(page::checkQx).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(games.exists());
        // The dialog's positive button opens the system all-files-access settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // With access granted, checkQx returns true and creates the 567游戏 folder.
        Device.allFilesAccess(true);
        assertTrue(page.checkQx());
        assertTrue(games.isDirectory());
    }

    @Test
    public void checkApkInstalledAsksThePackageManagerOrTheMarker() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        // For apk packages, the answer comes from the package manager by package name; an empty
        // name gives false.
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(page.checkApkInstalled(1, "apk", "g.duob", "com.game"));
        assertFalse(page.checkApkInstalled(1, "apk", "g.duob", "com.other"));
        assertFalse(page.checkApkInstalled(1, "apk", "g.duob", ""));

        // For 7z packages, the game counts as installed only when 567游戏/g1/end.duob exists; the g1
        // folder alone is not enough.
        games.mkdirs();
        assertFalse(page.checkApkInstalled(2, "7z", "g1.duob7z", ""));
        new File(games, "g1").mkdirs();
        assertFalse(page.checkApkInstalled(2, "7z", "g1.duob7z", ""));
        new File(games, "g1/end.duob").createNewFile();
        assertTrue(page.checkApkInstalled(2, "7z", "g1.duob7z", ""));
    }

    @Test
    public void runApkLaunchesTheApp() throws Exception {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.game";
        launcher.activityInfo.name = "com.game.Main";
        // Registers a launcher activity for com.game so that runApk can resolve and start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game"), launcher);
        page.runApk(1, "apk", "g.duob", "com.game");
        assertEquals("com.game.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runApkShowsTheGameUntilBack() throws Exception {
        // Type joi loads the unpacked index.html in landscape and full screen.
        page.runApk(2, "joi", "g1.duob7z", "");
        assertEquals("file://" + games + "/g1/index.html", shadowOf(Device.webView(activity)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        activity.onBackPressed();
        // isFinishing stays false, so the game view consumed Back and the host page returns in
        // portrait.
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals("https://app-host.example/", shadowOf(Device.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void goUpdateOpensTheUrl() {
        page.goUpdate("https://app-host.example/new.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app-host.example/new.apk", intent.getDataString());
    }

    @Test
    public void valuesAndWebViewCalls() {
        // The version is a fixed string; the API and host URLs are DuobConfig's.
        assertEquals("1.5", page.getVersion());
        assertEquals("https://api.app-host.example/interface", page.getApiUrl());
        assertEquals("https://app-host.example/", page.getHostUrl());
        page.clearWebCache();
        // clearWebCache reaches WebView.clearCache, which the shadow records.
        assertTrue(shadowOf(Device.webView(activity)).wasClearCacheCalled());
        // The recorded call does not contain the argument x.
        page.hasCallBack("x");
        assertEquals(List.of("javascript:$method('22222')"), Device.events);
    }
}
