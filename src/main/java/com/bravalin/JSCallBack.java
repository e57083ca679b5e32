/*
 * Exposes file listing, copying, deleting, archive extraction, cloud download and app or game
 * launching to the page loaded in a WebView, as methods the page's script calls on this object.
 * Most methods turn a page-supplied relative path into an absolute one by prefixing the external
 * storage directory, and most of the work happens in the "567游戏" folder under it. Extraction,
 * cloud downloads and archive installs run on new threads, and results reach the page as
 * loadUrl("javascript:...") calls posted to the UI thread through mContext.runOnUiThread.
 * downloadZz records each download's ObsClient in dObsMap under the page's id so stopZzDownload
 * can close it later, and runApk and checkApkInstalled read the folder that installApk extracts
 * into.
 */
package com.bravalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.obs.services.ObsClient;
import com.bravalin.config.DuobConfig;
import com.bravalin.model.DBFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSCallBack {
    /**
     * The host activity is used for runOnUiThread, starting intents, package lookups and content
     * resolution, so it has to outlive the threads started here.
     */
    private AppCompatActivity mContext = null;
    private WebView mWebView = null;
    /**
     * Configuration object whose getApiUrl and getHostUrl results are passed to the page
     * unchanged.
     */
    private DuobConfig mApp = null;
    private String ApiUrl="https://api.app-host.example/interface";
    /**
     * Version string that getVersion reports to the page.
     */
    private String apkVersion="1.5";
    /**
     * Host-supplied hook: runApk calls it with "yx" before switching the WebView to a local game
     * page.
     */
    private JSCallBack.Callback callback;
    /**
     * Maps a page-chosen download id to the ObsClient that OBSService hands back for that
     * download. It is a concurrent map because entries are written from the download worker's
     * callback while stopZzDownload reads and removes them on the bridge thread.
     */
    private Map<Integer, ObsClient> dObsMap=new ConcurrentHashMap<Integer, ObsClient>();

    public JSCallBack(AppCompatActivity context, WebView webView,DuobConfig app,JSCallBack.Callback call) {
        this.mContext = context;
        this.mWebView = webView;
        this.mApp=app;
        this.callback=call;
    }
    /**
     * Lets the host react to events the page triggers; call may throw InterruptedException, which
     * runApk catches and prints.
     */
    public interface Callback {
        void call(String msg) throws InterruptedException;
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. For example a'b becomes a\'b and a\b becomes a\\b. A null
        // input returns null, which string concatenation then prints as the word null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. Appending the separator rejects the storage root itself and any sibling that only
     * shares its prefix, such as /storage/emulated/0x against /storage/emulated/0. Any IOException
     * yields false.
     */
    private static boolean isUnderStorageRoot(File file) {
        try {
            String root = Environment.getExternalStorageDirectory().getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists only the direct children of a tree document as DBFile entries, each tagged with the
     * same fixed from value. Directories get type directory, and files are classified by name
     * suffix alone: zip, 7z, rar, exe, apk, and anything else as txt. A non-directory argument
     * returns an empty list.
     */
    private List<DBFile> getFiles(DocumentFile fpath)
    {
        Log.d("文件:", fpath.getName());
        List<DBFile> zfilesList = new ArrayList<>();
        if (fpath.isDirectory()) //检查此路径名的文件是否是一个目录(文件夹)
        {
            DocumentFile[] files = fpath.listFiles();//保存当前文件夹内的文件目录
            for (DocumentFile f : files) {
                Log.d("子文件", f.getName());
                System.out.println("文     件："+f.getName());
               DBFile dbfile = new DBFile();
               dbfile.setFrom("qq");

                    if (f.isDirectory())
                    {
                    // The leading-dot check appears in both branches, so hidden folders and hidden
                    // files are both dropped before any field is set.
                    if (f.getName().startsWith(".")){
                        continue;
                    }
                        dbfile.setName(f.getName());
                        dbfile.setType("directory");
                        dbfile.setIcon("wenjianjia");

                    } else {
                        if (f.getName().startsWith(".")){
                            continue;
                        }
                        // The suffix tests contain no dot, so a name such as backupzip also counts
                        // as zip, and the first suffix that matches decides the type.
                        if (f.getName().endsWith("zip")){
                            dbfile.setName(f.getName());
                            dbfile.setType("zip");
                            dbfile.setIcon("ZIP");
                            // Sizes use decimal megabytes (bytes × 1e-6), divided by 1024 for GB.
                            // For example, 2,000,000,000 bytes is about 2000 MB, which is above
                            // 1024, so the size becomes 1.95GB. Fewer than 1000 bytes gives 小于MB.
                            // The MB branch is not rounded and can show many digits. %.2f formats
                            // with the default locale's decimal separator.
                            if (f.length() * 1e-6>1024){
                                dbfile.setFileSize(String.format("%.2f",f.length() * 1e-6/1024)+"GB");
                            }else if (f.length() * 1e-6<0.001){
                                dbfile.setFileSize("小于MB");
                            } else {
                                dbfile.setFileSize((f.length() * 1e-6)+"MB");
                            }

                        }else if (f.getName().endsWith("7z")){
                            dbfile.setName(f.getName());
                            dbfile.setType("7z");
                            dbfile.setIcon("z");
                            if (f.length() * 1e-6>1024){
                                dbfile.setFileSize(String.format("%.2f",f.length() * 1e-6/1024)+"GB");
                            }else if (f.length() * 1e-6<0.001){
                                dbfile.setFileSize("小于MB");
                            } else {
                                dbfile.setFileSize((f.length() * 1e-6)+"MB");
                            }

                        }else if (f.getName().endsWith("rar")){
                            // rar entries get no file size, unlike the other file types.
                            dbfile.setName(f.getName());
                            dbfile.setType("rar");
                            dbfile.setIcon("RAR");
                        }else if (f.getName().endsWith("exe")){
                            dbfile.setName(f.getName());
                            dbfile.setType("exe");
                            dbfile.setIcon("exe");
                            if (f.length() * 1e-6>1024){
                                dbfile.setFileSize(String.format("%.2f",f.length() * 1e-6/1024)+"GB");
                            }else if (f.length() * 1e-6 <0.001){
                                dbfile.setFileSize("小于MB");
                            } else {
                                dbfile.setFileSize(f.length() * 1e-6+"MB");
                            }
                        }else if (f.getName().endsWith("apk")){
                            dbfile.setName(f.getName());
                            dbfile.setType("apk");
                            dbfile.setIcon("apk");
                            if (f.length() * 1e-6>1024){
                                dbfile.setFileSize(String.format("%.2f",f.length() * 1e-6/1024)+"GB");
                            }else if (f.length() * 1e-6 <0.001){
                                dbfile.setFileSize("小于MB");
                            } else {
                                dbfile.setFileSize(f.length() * 1e-6+"MB");
                            }
                        }
                        else {
                            dbfile.setName(f.getName());
                            dbfile.setType("txt");
                            dbfile.setIcon("wenben");
                            if (f.length() * 1e-6>1024){
                                dbfile.setFileSize(String.format("%.2f",f.length() * 1e-6/1024)+"GB");
                            }else if (f.length() * 1e-6 <0.001){
                                dbfile.setFileSize("小于MB");
                            } else {
                                dbfile.setFileSize(f.length() * 1e-6+"MB");
                            }
                        }
                    }

                zfilesList.add(dbfile);
            }
        }
        return zfilesList;
    }

    /**
     * Returns the first direct child whose name equals the trimmed filename, ignoring case.
     * Returns null when nothing matches or when fpath is not a directory.
     */
    private DocumentFile getFile(DocumentFile fpath,String filename)
    {
        Log.d("文件:", fpath.getName());
        if (fpath.isDirectory()) //检查此路径名的文件是否是一个目录(文件夹)
        {
            DocumentFile[] files = fpath.listFiles();//保存当前文件夹内的文件目录
            for (DocumentFile f : files) {
                Log.d("子文件", f.getName());
                if (f.getName().equalsIgnoreCase(filename.trim())){
                  return f;
                }
            }
        }
        return null;
    }


    /**
     * Deletes depth-first: files are removed, subdirectories are recursed into, then the directory
     * itself is deleted, which succeeds only once it is empty. Delete results are ignored. A null
     * listFiles result (unreadable directory) ends the walk for that directory.
     */
    private static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file); // 递规的方式删除文件夹
        }
        // The name test ignores case and applies at every depth, so any folder named 567游戏 is
        // emptied but kept, including nested ones.
        if (!dir.getName().equalsIgnoreCase("567游戏")){
            dir.delete();
        }// 删除目录本身
    }


    /**
     * Streams a tree document's content into destDir under the document's own name, overwriting
     * any existing file with that name. Returns true once the copy finishes. Any exception,
     * including a missing destination directory, is printed and gives false. Try-with-resources
     * closes both streams before the method returns.
     */
    public static Boolean  documentFileToFile(Context context, DocumentFile documentFile, String destDir) {
        String fileName = documentFile.getName();
        // 获取 DocumentFile 的 Uri 对象
        Uri fileUri = documentFile.getUri();
        try {
            // 创建目标文件对象（在目标目录中）
            File destFile = new File(destDir, fileName);

            // 打开 Uri 对应的输入流和写入文件内容的输出流，复制后关闭
            try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
                 OutputStream outputStream = new FileOutputStream(destFile)) {
                // 复制文件内容
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies in 1024-byte chunks until read reports no more data.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the system folder picker. The absolute path, converted by fileUriUtils, is set as the
     * starting location, which takes effect on Android 8.0 and later. The chosen tree is delivered
     * to the activity's onActivityResult under requestcode. The flags ask for persistable,
     * prefix-wide read and write grants.
     */
    public static void startFor(String filePath,Activity ac,int requestcode) {
        Uri documentFileUri = Uri.parse( fileUriUtils.changeToUri(filePath));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentFileUri);
        }
        ac.startActivityForResult(intent, requestcode);
    }

    /**
     * Same picker flow as startFor, but the starting location is a fixed tree URI for Android/data
     * on primary storage, passed through DocumentFile.fromTreeUri before use.
     */
    public static void startForRoot(Activity ac,int requestcode) {
        Uri documentFileUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        Uri documentFileUri2 = Uri.parse(fileUriUtils.changeToUri(Environment.getExternalStorageDirectory().getPath()) + "/document/primary%3A"+Environment.getExternalStorageDirectory().getPath().replace("/storage/emulated/0/","").replace("/","%2F"));
        DocumentFile  fromTDoc = DocumentFile.fromTreeUri(ac,documentFileUri);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, fromTDoc.getUri());
        ac.startActivityForResult(intent, requestcode);
    }


    /**
     * Recursively copies a directory; both arguments are relative to external storage. Recursion
     * passes relative paths, so each nested call repeats the storage-root check. Before each file
     * is copied, the page's copyDirTo567CallBack receives the escaped file name. Existing
     * destination files are overwritten.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean copyFolder(String folderFrom, String folderTo)
    {
        try
        {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            String v_folderFrom = root + folderFrom;
            String v_folderTo = root + folderTo;
            if (!isUnderStorageRoot(new File(v_folderFrom)) || !isUnderStorageRoot(new File(v_folderTo))) {
                return false;
            }

            File f = new File(v_folderTo);
            if (!f.exists()) {
                // mkdirs also creates missing parents; if that fails, false is returned before any
                // page callback.
                if (!f.mkdirs())
                    return false;
            }

            f = new File(v_folderFrom);
            // list returns null when the source is missing or not a directory. The loop then
            // throws, and the catch block reports '100' and returns false.
            String[] files = f.list();

            for (String file : files)
            {
                File currentFile;
                if (v_folderFrom.endsWith(File.separator))
                    currentFile = new File(v_folderFrom + file);
                else
                    currentFile = new File(v_folderFrom + File.separator + file);
                if (!currentFile.isDirectory())
                {
                    String tempName=currentFile.getName();

                    // The post does not wait, so the notification and the copy that follows
                    // proceed independently.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:copyDirTo567CallBack('"+escapeJs(tempName)+"')");
                        }
                    });
                    try (FileInputStream fis = new FileInputStream(currentFile);
                         FileOutputStream fos = new FileOutputStream(v_folderTo + "/" + currentFile.getName())) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    }
                }
                else
                copyFolder(folderFrom + "/" + file, folderTo + "/" + file);
            }
            // Sent at the end of every call, including each recursive one, so a tree with
            // subfolders produces one '100' per folder copied.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:copyDirTo567CallBack('100')");
                }
            });
            return true;
        }
        catch (Exception e)
        {
            // Failure sends the same '100' as success, so only the boolean return value tells them
            // apart.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:copyDirTo567CallBack('100')");
                }
            });
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Deletes the directory at a storage-relative path once the root check passes. The storage
     * root itself fails that check, and deleteDirWithFile ignores a path that is a plain file.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void delFolder(String dir)
    {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +dir;
        File file = new File(filePath);
        if (!isUnderStorageRoot(file)) {
            return;
        }
        deleteDirWithFile(file);

    }
    /**
     * clearCache(true) also removes disk-cached files, not just memory; like any WebView call, it
     * has to run on the UI thread.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clearWebCache(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.clearCache(true);
            }
        });
    }

    /**
     * On Android 10 and below, the page's goQQCall receives 2 at once and no picker opens. On
     * later versions the folder picker opens at the storage-relative path with request code 811,
     * and its result goes to the activity, not to this method.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void gotoQQ(String path){

                            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:goQQCall(2)");
                                    }
                                });
                            }else {
                                startFor(Environment.getExternalStorageDirectory().getAbsolutePath() +path,mContext,811);
                            }
    }
    /**
     * Returns a JSON array of DBFile entries for one folder. "root" lists external storage itself,
     * the other fixed keyword lists a fixed receive folder under Android/data through the tree-URI
     * API, and any other value is treated as a storage-relative path. Keywords are matched
     * ignoring case.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getDirAndFile(String dir){
        List<DBFile> all;
        if (dir.equalsIgnoreCase("root")){
            all= _7ZService.getAllDataFileName(Environment.getExternalStorageDirectory().getAbsolutePath());
        }else if (dir.equalsIgnoreCase("QQ")){
            all= getFiles(DocumentFile.fromTreeUri(mContext, Uri.parse( fileUriUtils.changeToUri(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv" ))));
        }else {
            all= _7ZService.getAllDataFileName(Environment.getExternalStorageDirectory().getAbsolutePath()+dir);
        }

        // Collator for Locale.CHINA sorts names by that locale's collation rules instead of by raw
        // UTF-16 code units.
        Comparator comparator = Collator.getInstance(Locale.CHINA);
        Collections.sort(all,(o1, o2) -> {
            return comparator.compare(o1.getName(),o2.getName());
        });
        return new Gson().toJson(all);
    }

    /**
     * Passes the configured API address through to the page.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getApiUrl(){
        return mApp.getApiUrl();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getHostUrl(){
        return mApp.getHostUrl();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. With no handler, startActivity
     * throws ActivityNotFoundException back into the bridge call.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void goUpdate(String url){
        Uri uri = Uri.parse(url);
        Intent it=new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(uri);
        mContext.startActivity(it);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getVersion(){
       return apkVersion;
    }

    /**
     * Extracts the storage-relative dir/filename into the same folder on a new thread, so the
     * bridge call returns at once. Progress and results reach the page as un7zCall strings. ext is
     * passed only on the 7z path, and a name with none of the three suffixes does nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void un7Zip(String dir,String filename,String password,String ext) throws IOException {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +dir;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The suffix tests contain no dot and are checked in the order zip, rar, 7z.
                    if (filename.endsWith("zip")){
                        try {
                            ZipUtil.unzip(new File(filePath+"/"+filename), filePath+"/", password, un7zCall::call);
                        }catch (Exception e){
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the zip branch catches its own failure here and reports
                                    // it to the page as '-1'.
                                    mWebView.loadUrl("javascript:un7zCall('-1')");
                                }
                            });
                        }

                    }else if (filename.endsWith("rar")){
                        _7ZService.unRar(new File(filePath+"/"+filename),filePath+ "/", password, un7zCall);
                    }else if (filename.endsWith("7z")){
                        // A name ending in .duob7z also ends in 7z, so it takes this branch.
                        _7ZService.unCompress(new File(filePath+"/"+filename), password, new File(filePath+"/"),ext, un7zCall);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Shared progress sink for extraction: each message is printed, then escaped and forwarded to
     * the page's un7zCall function on the UI thread.
     */
    private final _7ZService.Callback un7zCall = new _7ZService.Callback() {
        @Override
        public void call (String string) throws InterruptedException {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println(string);
                    mWebView.loadUrl("javascript:un7zCall(" + "'" + escapeJs(string) + "'" + ")");
                }
            });

        }
    };

    /**
     * Checks whether a downloaded item is already in the 567游戏 folder. id and type are not
     * consulted, and a name with neither suffix returns false.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean checkFileExist(int id, String type,final String name) throws IOException {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        if  (name.endsWith("duob")){
            // String.replace rewrites every occurrence, so a.duob is looked up as a.apk and
            // duob_x.duob as apk_x.apk. A name ending in duob7z does not end in duob, so it falls
            // to the next branch.
            String apkname=name.replace("duob","apk");
            File file=new File(savePath + "/" + apkname);
            if (file.exists()){
                return true;
            }else {
                return false;
            }
        }else if (name.endsWith("duob7z")){
            File file=new File(savePath + "/" + name);
            if (file.exists()){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Returns true when the folder already exists or was just created. mkdir creates only one
     * level, so a missing parent makes this return false.
     */
    boolean ensureFolderExists(String strFolder)
    {
        File file = new File(strFolder);

        if (!file.exists())
        {
            if (file.mkdir())
            {
                return true;
            }
            else
                return false;
        }
        return true;
    }

    /**
     * For duob names, installed means the package manager knows packageName, and an empty name
     * counts as not installed. For duob7z names, installed means an end.duob marker exists in the
     * folder named after the file minus .duob7z.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean checkApkInstalled(int id, String type,String name,String packageName) throws IOException {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        if (name.endsWith("duob")){
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package, and the
                // broad catch turns that into false.
                mContext.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }else if (name.endsWith("duob7z")){
            String fileName=name.replace(".duob7z","");
            // This creates the folder when it is missing, so checking g.duob7z can leave an empty
            // 567游戏/g folder behind.
            if (ensureFolderExists(savePath + "/" + fileName)){
               File file=new File(savePath + "/" + fileName+"/end.duob");
               if (file.exists()){
                   return true;
               }else {
                   return  false;
               }

            }else {
                 return  false;
            }
        }
        return false;
    }

    /**
     * On Android 11 and later without all-files access, it shows a dialog offering the settings
     * screen and returns false at once, without waiting for the user. Otherwise it creates the
     * 567游戏 folder with any missing parents and returns true.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean checkQx() throws IOException {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (! Environment.isExternalStorageManager()){
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("系统提示：")//设置对话框标题
                                .setMessage("你尚未开通文件管理权限， 是否跳转设置开放文件权限？（设置方法-跳转过去，列表中找到应用 duob ，点进去，打开授予所有文件管理权限，然后回到下载界面就可下载了）")//设置显示的内容
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)  {}}).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system list for all-files access. The page learns the
                                // outcome only by calling checkQx again.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                mContext.startActivity(intent);
                            }

                        }).create();
                        dialog.show();
                    }
                });
                return false;
            }
        }
        File file = new File(savePath);
        // 如果目录不存在
        if (!file.exists()) {
            // 创建目录
            file.mkdirs();
        }
        return true;
    }

    /**
     * Downloads from a fixed bucket on a new thread. For example, id 3, type apk and name g.duob
     * fetches key duob/apk/g.duob into 567游戏/g.apk. Other types use duob/7z/name and keep the
     * name. Each progress callback passes id and OBSService's two progress values to the page's
     * downloadCallBack.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void downloadZz(final int id, final String type,final String name) throws IOException {
       final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        String sdCardUrl =name;
       if  (type.equalsIgnoreCase("apk")){
           sdCardUrl=name.replace("duob","apk");
       }
        final String saveFileName =sdCardUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String key="";
                    // type chooses the key prefix ignoring case; only the saved file name is
                    // rewritten, and the key keeps the original name.
                    if (type.equalsIgnoreCase("apk")){
                      key="duob/apk/"+name;
                    }else {
                        key="duob/7z/"+name;
                    }
                    OBSService.Download("your-bucket-name",key,savePath+"/"+saveFileName, new OBSService.ConnetBack() {
                        @Override
                        public void call (ObsClient code) throws InterruptedException {
                            // A later download that reuses the same id replaces the earlier
                            // client, after which stopZzDownload can reach only the newer one.
                            dObsMap.put(id,code);
                        }
                    }, new OBSService.Callback() {
                        @Override
                        public void call (double xs,int size) throws InterruptedException {

                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:downloadCallBack(" + id + "," + xs + "," + size +")");
                                }
                            });


                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * Closes and forgets the client stored for downId; an unknown id does nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void stopZzDownload(final int downId) throws IOException {
        if (dObsMap.containsKey(downId)){
            // close runs before remove, so an IOException from close propagates to the caller and
            // leaves the entry in the map.
            dObsMap.get(downId).close();
            dObsMap.remove(downId);
        }

    }
    /**
     * For type apk, the saved file (name with duob replaced by apk) goes to _7ZService.installApk
     * on the calling thread. Any other type starts a thread that calls _7ZService.InstallJoiNew
     * and relays each status string, with id, to the page's installCallBack.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void  installApk(final int id, String type,final String name) throws IOException {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        if (type.equalsIgnoreCase("apk")){
            String  sdCardUrl =name.replace("duob","apk");
            File file = new File(Uri.parse(savePath+"/"+sdCardUrl).getPath());
            _7ZService.installApk(mContext,file);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                      // Arguments are the downloaded archive, a fixed string, the 567游戏 folder and
                      // the target folder named after the file minus .duob7z. runApk loads
                      // index.html from that same folder, and checkApkInstalled looks there for
                      // end.duob.
                      _7ZService.InstallJoiNew(new File(savePath + "/" + name),"xinqi", new File(savePath + "/"),savePath+"/"+name.replace(".duob7z",""),"", new _7ZService.Callback() {
                            @Override
                            public void call (String string) throws InterruptedException {

                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        System.out.println(string);
                                        mWebView.loadUrl("javascript:installCallBack(" + id + ",'"+escapeJs(string) +"')");
                                    }
                                });


                            }
                        });
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Types other than apk and joi do nothing. Any exception is printed rather than reported to
     * the page.
     */
    @JavascriptInterface
    public void runApk(int id, String type, String name, String packageName) throws IOException {
        try {
            if (type.equalsIgnoreCase("apk")){
                // getLaunchIntentForPackage returns null for a package with no launcher entry;
                // startActivity then throws, and the outer catch prints it.
                Intent it = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                mContext.startActivity(it);
            }else if (type.equalsIgnoreCase("joi")){
                String jiliStartFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/567游戏/"+name.replace(".duob7z","")+"/index.html";

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            callback.call("yx");

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mWebView.loadUrl("file://"+jiliStartFile);
                    }
                });



            }
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Copies dir/filename into the 567游戏 folder. Up to Android 10, and on later versions for paths
     * without that package name, a direct file copy is used.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void copyTo567(String dir,String filename) throws IOException {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +dir;
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            _7ZService.copyFile(filePath+"/"+filename,Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏/"+filename);
        }else {
            // indexOf is a plain substring test on the absolute path. A match routes the copy
            // through the tree-URI API, and a file name that is not found is skipped without any
            // report.
            if (filePath.indexOf("com.tencent.mobileqq") > -1){
                DocumentFile file=  getFile(DocumentFile.fromTreeUri(mContext, Uri.parse( fileUriUtils.changeToUri(filePath ))),filename);
                if (file != null) {
                    documentFileToFile(mContext,file,Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏");
                }
            }else {
                _7ZService.copyFile(filePath+"/"+filename,Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏/"+filename);
            }

        }

    }

    /**
     * Queues a Wi-Fi-only download of url to 567游戏/jili.apk with FileDownloader. On completion the
     * file is handed to _7ZService.installApk and the page receives '99'. Errors are only printed,
     * so the page gets no signal for them.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void installJili(String url) throws IOException {
        try {
            FileDownloader.getImpl().create(url).setWifiRequired(true).setPath(Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏/jili.apk").setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }


                @Override
                protected void warn(BaseDownloadTask task) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Whole-number percent: 512 of 2048 bytes gives 0.25 × 100 = 25, and the cast
                    // truncates any fraction.
                    int status=(int)((double)soFarBytes/totalBytes*100);
                    System.out.println(status);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:installJiliStatus('"+status+"')");
                        }
                    });

                }

               @Override
                protected void completed(BaseDownloadTask task) {
                    // The path is rebuilt from the same parts used in setPath, so both name the
                    // same file.
                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏/jili.apk";
                   File file = new File(savePath);
                   _7ZService.installApk(mContext,file);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:installJiliStatus('99')");
                        }
                    });
                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {
                    System.out.println("blockComplete");
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    System.out.println(e.toString());
                }


            }).start();
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }
    /**
     * URL-decodes the whole joined path before the root check, so the check sees the decoded path.
     * A name like a%20b.zip deletes "a b.zip", a plus sign decodes to a space, and a malformed %
     * sequence throws IllegalArgumentException to the caller.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void  deleteFile(String dir,String name) throws IOException {
        String path = URLDecoder.decode(Environment.getExternalStorageDirectory().getAbsolutePath() + dir+"/"+name, "UTF-8");
        File file = new File(path);
        if (!isUnderStorageRoot(file)) {
            return;
        }
        // A missing file is ignored, and the delete result is not reported.
        if (file.exists()) {//判断文件是否存在
            file.delete();
        }
    }



    /**
     * Empties the 567游戏 folder recursively. deleteDirWithFile keeps the folder itself because of
     * its name.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clearCache() throws IOException {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/567游戏";
        deleteDirWithFile(new File(savePath));
    }






    @SuppressWarnings("unused")
    @JavascriptInterface
    public void SendMessage(String target, String content) {}

    /**
     * Ignores str and calls the page's $method with a fixed argument on the UI thread.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void hasCallBack(String str) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:$method('22222')");
            }
        });
    }

}
