/*
 * Unpacks 7z archives (plain or with a password) and RAR5 archives into directories, reports
 * progress to a caller-supplied Callback, and also copies files, starts an APK install intent and
 * lists a directory as DBFile rows. Both unCompress overloads and InstallJoiNew use Commons
 * Compress: they read entries one after another and stream each to disk. InstallJoi and unRar use
 * 7-Zip-JBinding, which pushes each item's bytes into a fresh SequentialOutStream. Every
 * extraction path passes its target names through resolveEntry, so files land under the output
 * directory. The extractors that take a Callback send it an entry name before each entry, "-1" on
 * a failure and "100" at the end; InstallJoiNew and InstallJoi also create an end.duob marker file
 * once every entry has been visited.
 */
package com.bravalin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bravalin.model.DBFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class _7ZService {
    /**
     * Receives progress strings: an entry name before that entry is written, "-1" after a failure
     * and "100" after the last entry. It may throw InterruptedException, which the callers
     * declare.
     */
    public interface Callback{
        void call(String p) throws InterruptedException;
    }

    /**
     * Joins entryName onto baseDir and canonicalises both, so "." and ".." segments and symbolic
     * links are resolved before the containment check. For example, with baseDir /data/out the
     * entry ../x resolves to /data/x, which is neither /data/out nor under /data/out/, so an
     * IOException is thrown. The entry a/b.txt resolves to /data/out/a/b.txt and is returned in
     * canonical form.
     */
    private static File resolveEntry(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir, entryName);
        // An empty baseDir path would canonicalise to the working directory, while new File("",
        // name) resolves against the root. Using the root as the base keeps both sides consistent.
        File base = baseDir.getPath().isEmpty() ? new File(File.separator) : baseDir;
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/outer from passing as a child of
        // /data/out. A base that already ends with a separator, the root, is left as it is.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A target equal to the base itself is accepted, which is what an empty or "." entry name
        // produces.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return target.getCanonicalFile();
    }
    /**
     * 将7z压缩包解压到指定目录
     *
     * @param inputFile 7z压缩包
     * @param outputDir 解压目标目录
     * @throws IOException
     */
    public static void unCompress(File inputFile, File outputDir) throws IOException {
        // Reads the archive in order without a password. An IOException from resolveEntry or from
        // the archive reader ends the loop and propagates after the archive is closed. A failure
        // while writing one entry is only printed, and the next entry is processed.
        if ((inputFile == null) || (!inputFile.exists())) {
            throw new RuntimeException("Invalid outputDir:" + outputDir);
        }
        //判断目录存不存在，不存在就生成
        if ((outputDir == null) || (!outputDir.exists())
                || (!outputDir.isDirectory())) {
            outputDir.mkdirs();
        }
        // The finally below closes the archive whether the loop ends normally or by an exception.
        SevenZFile zf = new SevenZFile(inputFile);// 打开7z压缩包
        SevenZArchiveEntry ze;
        //下面是读入的过程
        try {
            // getNextEntry advances the archive and also makes that entry the one zf.read returns
            // bytes from, so each file's data must be copied before moving on.
            while ((ze = zf.getNextEntry()) != null) {
                String fileName = ze.getName();
                if(ze.isDirectory()) {
                    File directory = resolveEntry(outputDir, fileName);
                    directory.mkdirs();
                }else {
                    // Splits the entry name at its last File.separator. With '/' as the separator,
                    // a/b/c.txt gives sep 3 and path a/b, and that parent directory is created
                    // first. A name without a separator leaves path empty, and resolveEntry maps
                    // that to outputDir itself.
                    int sep = fileName.lastIndexOf(File.separator);
                    String path="";
                    if(sep == -1){
                        path="";
                    }else{
                        path= fileName.substring(0, sep);
                    }
                    File filePath = resolveEntry(outputDir, path);
                    if(!filePath.exists()||!filePath.isDirectory()){
                        filePath.mkdirs();
                    }
                    // 新建文件
                    File targetFile = resolveEntry(outputDir, fileName);

                    OutputStream out = null;
                    // 写入文件
                    try {
                        out = new FileOutputStream(targetFile);
                        byte[] b = new byte[2048];
                        int length;
                        // zf.read returns -1 at the end of the current entry, not at the end of
                        // the archive, so this loop copies exactly one entry.
                        while ((length = zf.read(b)) != -1) {
                            out.write(b, 0, length);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    }
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Password variant with a name filter and progress reporting. Every exception inside the try
     * is caught and reported as "-1" instead of being rethrown. That includes a null mima and an
     * InterruptedException thrown by the callback inside the loop. Only a throw from the callback
     * in that catch block, or a close failure, escapes.
     */
    public static void unCompress(File inputFile,String mima, File outputDir,String ext, Callback mCallback) throws IOException, InterruptedException {
        SevenZFile zf = null;
        try{
            if ((inputFile == null) || (!inputFile.exists())) {
                throw new RuntimeException("Invalid outputDir:" + outputDir);
            }
            //判断目录存不存在，不存在就生成
            if ((outputDir == null) || (!outputDir.exists())
                    || (!outputDir.isDirectory())) {
                outputDir.mkdirs();
            }
            zf = new SevenZFile(inputFile,mima.toCharArray());// 用密码打开7z压缩包
            SevenZArchiveEntry ze;
            //下面是读入的过程

            while ((ze = zf.getNextEntry()) != null) {

                String fileName = ze.getName();
                // An empty ext accepts every entry. Otherwise the name must end with ext as given
                // or with its upper-case form: with ext ".txt", a.txt and A.TXT pass but a.Txt
                // does not. Directory entries go through the same test; folders for accepted files
                // are still created from their paths below.
                if(ext.equalsIgnoreCase("")||(fileName.endsWith(ext)||fileName.endsWith(ext.toUpperCase(Locale.ROOT)))) {
                    if (ze.isDirectory()) {
                        File directory = resolveEntry(outputDir, fileName);
                        directory.mkdirs();
                    } else {
                        int sep = fileName.lastIndexOf(File.separator);
                        String path = "";
                        if (sep == -1) {
                            path = "";
                        } else {
                            path = fileName.substring(0, sep);
                        }
                        // The callback gets only the last name segment, for example c.txt for
                        // a/b/c.txt. It is called before any directory or file is created for that
                        // entry.
                        mCallback.call(fileName.substring(sep + 1, fileName.length()));
                        File filePath = resolveEntry(outputDir, path);
                        if (!filePath.exists() || !filePath.isDirectory()) {
                            filePath.mkdirs();
                        }
                        // 新建文件
                        File targetFile = resolveEntry(outputDir, fileName);

                        OutputStream out = null;
                        // 写入文件
                        try {
                            out = new FileOutputStream(targetFile);
                            byte[] b = new byte[2048];
                            int length;
                            while ((length = zf.read(b)) != -1) {
                                out.write(b, 0, length);
                            }
                        } catch (Exception ex) {
                            mCallback.call("-1");
                            ex.printStackTrace();
                        } finally {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        }
                    }
                }
            }
            // Sent once the last entry has been handled, even if some entries reported "-1" along
            // the way.
            mCallback.call("100");
        }catch (Exception ex){
            mCallback.call("-1");
            System.out.println(ex.toString());
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
    }

    /**
     * Same extraction as the password unCompress, writing into outputDir, then creating the marker
     * end.duob inside dataDir, which may differ from outputDir. The marker is made only when the
     * loop finishes without an exception, so its presence shows every entry was visited.
     * createNewFile leaves an existing marker untouched.
     */
    public static void InstallJoiNew(File inputFile,String mima, File outputDir,String dataDir,String ext, Callback mCallback) throws IOException, InterruptedException {
        SevenZFile zf = null;
        try{
            if ((inputFile == null) || (!inputFile.exists())) {
                throw new RuntimeException("Invalid outputDir:" + outputDir);
            }
            //判断目录存不存在，不存在就生成
            if ((outputDir == null) || (!outputDir.exists())
                    || (!outputDir.isDirectory())) {
                outputDir.mkdirs();
            }
            zf = new SevenZFile(inputFile,mima.toCharArray());// 用密码打开7z压缩包
            SevenZArchiveEntry ze;
            //下面是读入的过程

            while ((ze = zf.getNextEntry()) != null) {

                String fileName = ze.getName();
                if(ext.equalsIgnoreCase("")||(fileName.endsWith(ext)||fileName.endsWith(ext.toUpperCase(Locale.ROOT)))) {
                    if (ze.isDirectory()) {
                        File directory = resolveEntry(outputDir, fileName);
                        directory.mkdirs();
                    } else {
                        int sep = fileName.lastIndexOf(File.separator);
                        String path = "";
                        if (sep == -1) {
                            path = "";
                        } else {
                            path = fileName.substring(0, sep);
                        }
                        mCallback.call(fileName.substring(sep + 1, fileName.length()));
                        File filePath = resolveEntry(outputDir, path);
                        if (!filePath.exists() || !filePath.isDirectory()) {
                            filePath.mkdirs();
                        }
                        // 新建文件
                        File targetFile = resolveEntry(outputDir, fileName);

                        OutputStream out = null;
                        // 写入文件
                        try {
                            out = new FileOutputStream(targetFile);
                            byte[] b = new byte[2048];
                            int length;
                            while ((length = zf.read(b)) != -1) {
                                out.write(b, 0, length);
                            }
                        } catch (Exception ex) {
                            mCallback.call("-1");
                            ex.printStackTrace();
                        } finally {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        }
                    }
                }
            }
            // 新建解压完成的标记文件
            File enddata = new File(dataDir+"/end.duob");

            // createNewFile throws if dataDir does not exist; the catch then reports "-1" and
            // "100" is never sent.
            enddata.createNewFile();
            mCallback.call("100");
        }catch (Exception ex){
            mCallback.call("-1");
            System.out.println(ex.toString());
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param sourceFileName
     *            文件源路径
     * @param targetFileName
     *            文件目标路径
     * @return 是否拷贝成功
     */
    public static boolean copyFile(String sourceFileName, String targetFileName) {
        // Returns false without opening anything when the source is missing, is not a regular file
        // or cannot be read. Any I/O exception after that also yields false.
        try {
            File sourceFile = new File(sourceFileName);
            if (!sourceFile.exists()) {
                return false;
            } else if (!sourceFile.isFile()) {
                return false;
            } else if (!sourceFile.canRead()) {
                return false;
            }
            // The target is created or truncated. Try-with-resources closes both streams whether
            // the copy finishes or the loop throws.
            try (FileInputStream fis = new FileInputStream(sourceFileName);
                 FileOutputStream fos = new FileOutputStream(targetFileName)) {
                int len;
                byte[] arrByte = new byte[1024];

                while ((len = fis.read(arrByte)) != -1) {
                    fos.write(arrByte, 0, len);
                }

                fos.flush();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fires an ACTION_VIEW intent with the APK MIME type so the system package installer can
     * handle it. FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context. Any
     * exception, such as ActivityNotFoundException, is printed and ignored.
     */
    public static void installApk(Context c,File apk) {
        try{
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(c, c.getPackageName() +
                        ".provider", apk);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            }
            c.startActivity(install);
        }catch(Exception ex){
            System.out.println(ex.toString());
        }
    }

    /**
     * 7-Zip-JBinding calls write repeatedly with consecutive chunks of one item's data. One
     * instance is created per item, so path stays fixed and oldPath records whether this instance
     * has already written.
     */
    private static class SequentialOutStream implements ISequentialOutStream {
        final int index;
        final String path;
        final String outDir;
        final boolean isFolder;
        /**
         * Starts empty so that, for a non-empty path, the first chunk truncates the file and later
         * chunks append.
         */
        String oldPath = "";

        public SequentialOutStream(int index, String path, String outDir, boolean isFolder) {
            this.index = index;
            this.path = path;
            this.outDir = outDir;
            this.isFolder = isFolder;
        }

        @Override
        public int write(byte[] data) throws SevenZipException {
            // Rejecting an empty chunk with SevenZipException aborts extraction of this item.
            if (data == null || data.length == 0) {
                throw new SevenZipException("null data");
            }
            try {
                // Folder items write nothing here; directories appear only when save2File creates
                // the parents of files inside them.
                if (!isFolder) {
                    File file = resolveEntry(new File(outDir), path);
                    //同一文件的后续数据块追加写入，否则覆盖写入
                    if (path.equals(oldPath)) {
                        // For example, a file sent in three chunks is truncated on chunk one and
                        // then gets chunks two and three appended, because oldPath equals path
                        // from the second call on.
                        save2File(file, data, true);
                    } else {
                        save2File(file, data, false);
                    }
                    oldPath = path;
                }
            } catch (Exception e) {
                // Errors, including resolveEntry rejecting a path outside outDir, are printed, and
                // the chunk is still reported as consumed.
                e.printStackTrace();
            }
            Log.i("ContentValues", "Data to write: " + data.length);
            // Returning the full length tells the library the chunk was consumed; the result of
            // save2File is not checked.
            return data.length;
        }

        /**
         * Opens, writes and closes the file for every chunk; isAppend false truncates an existing
         * file. Returns false when parent directories cannot be made or when writing throws.
         */
        public boolean save2File(File file, byte[] data, boolean isAppend) {
            FileOutputStream out = null;
            try {
                File fileParent = file.getParentFile();
                if (!fileParent.exists()) {
                    boolean flag = fileParent.mkdirs();
                    if (!flag) {
                        return false;
                    }
                }
                out = new FileOutputStream(file, isAppend);
                out.write(data);
                out.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Extracts a password-protected 7z with 7-Zip-JBinding, item by item in index order, into
     * outDir, then creates outDir/end.duob. Only IOExceptions are caught and turned into "-1";
     * other exceptions and the callback's InterruptedException propagate. Whenever it returns it
     * returns true, so the callback carries success rather than the result.
     */
    public static boolean InstallJoi(File inputFile,String outDir, String mima, Callback mCallback) throws InterruptedException {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(inputFile, "r");
            RandomAccessFileInStream inStream = new RandomAccessFileInStream(randomAccessFile);
            // mima is passed both when opening the archive and for each item's extraction.
            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.SEVEN_ZIP, inStream,mima);
            int itemCount = inArchive.getNumberOfItems();
            String path;
            // getNumberOfItems counts folders as well as files, and each index gets its own
            // SequentialOutStream.
            for (int i = 0; i < itemCount; i++) {
                path = (String) inArchive.getProperty(i, PropID.PATH);
                boolean isFolder = (boolean) inArchive.getProperty(i, PropID.IS_FOLDER);
                // The callback receives the full item path, whereas the Commons Compress variants
                // pass only the last segment.
                mCallback.call(path);
                ExtractOperationResult extractResult = inArchive.extractSlow(i, new SequentialOutStream(i, path, outDir, isFolder),mima);
                // A non-OK result, such as a data or CRC error, is only logged. The loop goes on
                // to the next item and "100" is still sent.
                if (extractResult != ExtractOperationResult.OK) {
                    Log.e("ContentValues", extractResult.toString());
                }
            }
            inArchive.close();
            inStream.close();
            // 新建解压完成的标记文件
            File enddata = new File(outDir+"/end.duob");

            // If outDir still does not exist here, createNewFile throws and "-1" is reported after
            // all items were already processed.
            enddata.createNewFile();
            mCallback.call("100");
        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
            mCallback.call("-1");
        }
        return true;
    }

    /**
     * Same item-by-item flow as InstallJoi, but it opens the archive as RAR5 and creates no marker
     * file.
     */
    public static boolean unRar(File inputFile,String outDir,String mima, Callback mCallback) throws InterruptedException {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(inputFile, "r");
            RandomAccessFileInStream inStream = new RandomAccessFileInStream(randomAccessFile);
            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR5, inStream, mima);
            int itemCount = inArchive.getNumberOfItems();
            String path;
            for (int i = 0; i < itemCount; i++) {
                path = (String) inArchive.getProperty(i, PropID.PATH);
                boolean isFolder = (boolean) inArchive.getProperty(i, PropID.IS_FOLDER);
                mCallback.call(path);
                ExtractOperationResult extractResult = inArchive.extractSlow(i, new SequentialOutStream(i, path, outDir, isFolder), mima);
                if (extractResult != ExtractOperationResult.OK) {
                    Log.e("ContentValues", extractResult.toString());
                }
            }
            inArchive.close();
            inStream.close();

            mCallback.call("100");
        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
            mCallback.call("-1");
        }
        return true;
    }

    /**
     * Lists the entries of the directory dirPath as DBFile rows. Names starting with "." are
     * skipped.
     */
    public static List<DBFile> getAllDataFileName(String dirPath){
        // The existence check only prints. A missing path or a non-directory makes listFiles
        // return null, which is handled below by returning an empty list.
        File file= new File(dirPath);
        if(file.exists()){
            System.out.println("存在");
        }
        File[] fs = file.listFiles();
        List<DBFile> datafiles=new ArrayList<>();
        if (fs == null) {
            return datafiles;
        }
        for(int i=0;i<fs.length;i++){
            System.out.println("文     件："+fs[i].getName());
            DBFile onefiles=new DBFile();

            // Every row is marked from "other". Rows follow listFiles order, which the platform
            // does not guarantee to be sorted.
            onefiles.setFrom("other");
            if(fs[i].isDirectory()){
                if(!(fs[i].getName().startsWith("."))){
                    String[] childNames=fs[i].list();
                    onefiles.setName(fs[i].getName());
                    onefiles.setType("directory");
                    onefiles.setIcon("wenjianjia");
                    // fileNum counts all children, hidden ones included, and is "0" when the
                    // folder cannot be listed.
                    onefiles.setFileNum(""+(childNames == null ? 0 : childNames.length));

                }else{
                    continue;
                }
            }else{
                if(!(fs[i].getName().startsWith("."))){
                    // Suffixes are tested without a dot in the order zip, 7z, rar, exe, apk, and
                    // anything else is typed "txt". For example, backup.7z is "7z" and a file
                    // named myzip is "zip". The test is case-sensitive, so A.ZIP falls through to
                    // "txt".
                    if(fs[i].getName().endsWith("zip")){
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("zip");
                        onefiles.setIcon("ZIP");
                        // length*0.000001 is the size in decimal megabytes. Above 1024 MB it
                        // becomes GB with two decimals in the default locale: 2,000,000,000 bytes
                        // is 2000 MB, and 2000/1024 gives "1.95GB". Below 0.001 MB, for example
                        // 999 bytes, the fixed label is used. Otherwise the raw double is printed
                        // and may carry many digits. Every file type repeats this rule.
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }

                    }else if(fs[i].getName().endsWith("7z")){
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("7z");
                        onefiles.setIcon("z");
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }
                    }else if(fs[i].getName().endsWith("rar")){
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("rar");
                        onefiles.setIcon("RAR");
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }
                    }else if(fs[i].getName().endsWith("exe")){
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("exe");
                        onefiles.setIcon("exe");
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }

                    }else if(fs[i].getName().endsWith("apk")){
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("apk");
                        onefiles.setIcon("apk");
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }

                    }else{
                        onefiles.setName(fs[i].getName());
                        onefiles.setType("txt");
                        onefiles.setIcon("wenben");
                        if(fs[i].length()*0.000001>1024){
                            onefiles.setFileSize(String.format("%.2f",fs[i].length()*0.000001/1024f)+"GB");
                        }else if(fs[i].length()*0.000001<0.001){
                            onefiles.setFileSize("小于1MB");
                        }else {
                            onefiles.setFileSize(fs[i].length()*0.000001+"MB");
                        }
                    }
                }else{
                    continue;
                }

            }
            // Hidden entries never reach this line, because both branches continue on a leading
            // dot.
            datafiles.add(onefiles);
        }
        return datafiles;
    }
}
