/*
 * Fetches a large image named by a remote URL into a local folder and announces the local path
 * with a local broadcast. doGet reads the "receivePic" preference, derives a file name from the
 * URL, and for module 2 either reuses a cached file longer than one byte or calls download. A
 * successful download goes to sendMsg for broadcasting, while a false result deletes the local
 * file. download buffers the whole response in memory, broadcasts progress about every 500 ms, and
 * writes the file only after reading ends. Calls to doGet run one at a time because it is static
 * synchronized.
 */
package com.tortemex.sdk.bigpic;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.sdk.util.MUFileUtil;
import com.tortemex.sdk.util.MULog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BigImageFileTransfer {
    /**
     * Module 2 paths are this folder plus the file name, so it must end with a slash.
     */
    public static String LocalDirBigImg = "/mnt/sdcard/MU/pic/bigimg/";

    public synchronized static void doGet(BigImageTransferSetting setting, Context c) {
        // Defaults to true, so images are fetched unless the setting was stored as false.
        Boolean isReceivePic = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("receivePic", true);// 是否接收缩略图或详情图

        if (isReceivePic) {
            MULog.e("FILE ", setting.getFileName());
            String imgName;
            if (setting.getFileName().indexOf('&') == -1) { // 不包含&
                imgName = setting.getFileName().substring(setting.getFileName().lastIndexOf('/') + 1);
            } else {
                imgName = setting.getFileName()
                        .substring(setting.getFileName().lastIndexOf('/') + 1, setting.getFileName().indexOf('&'));
            }
            MULog.e("FILE ", imgName);
            String landingDir = null; // 保存目录
            String remoteFile;

            // Only module 2 sets a path; any other module leaves landingDir null, and new
            // File(null) then throws NullPointerException.
            switch (setting.getModule()) {
                case 2: // 正文详情图片
                    landingDir = LocalDirBigImg + imgName;

                    break;
            }
            File local = new File(landingDir);
            // Files of 0 or 1 byte do not count as cached and are fetched again.
            if (local.exists() && local.length() > 1) {
                System.out.println(landingDir);
                sendMsg(setting, landingDir, c);
            } else {
                remoteFile = setting.getFileName();

                boolean result;
                try {
                    // An exception that escapes download, such as one from closing the file in its
                    // finally block, ends doGet with no broadcast and no deletion.
                    result = download(remoteFile, landingDir, c);
                } catch (Exception e) {
                    MULog.e("Exception", e.toString());
                    e.printStackTrace();
                    return;
                }
                if (!result) {
                    // A false result means download caught an error, so any empty or partial file
                    // is removed before the next cache check.
                    MUFileUtil.delete(landingDir);
                } else {
                    sendMsg(setting, landingDir, c);
                }
            }
        }
    }

    // 下载完成图片，返回数据
    private static void sendMsg(BigImageTransferSetting setting, String landingDir, Context c) {
        // Only module 2 broadcasts; other modules send nothing.
        switch (setting.getModule()) {
            case 2:
                sendPicToBig("common_r_bigimg", setting.getId(), landingDir,
                        setting.getFileName(), c);
                break;
        }
    }

    /**
     * 更新缩略图
     *
     * @param action
     * @param id
     * @param picPath
     */
    private static void sendPic(String action, String id, String picPath, Context c) {
        // Uses the same id key as sendPicToBig but carries no server path.
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra("", id);
        i.putExtra("path", picPath);
        LocalBroadcastManager.getInstance(c).sendBroadcast(i);
    }

    private static void sendPicToBig(String action, String id, String picPath, String serverImgPath, Context c) {
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra("", id);
        i.putExtra("path", picPath);
        // The remote URL is also what download sends as "imgPath" in progress broadcasts, so
        // receivers can match progress to this image.
        i.putExtra("serverImg", serverImgPath);
        LocalBroadcastManager.getInstance(c).sendBroadcast(i);
    }

    /**
     * 传递进度条进度
     */
    private static void sentPbToBig(Context c, String serverImg, int pb) {
        Intent i = new Intent();
        // Progress is a whole percent from 0 to 100, keyed by the remote URL.
        i.setAction("common_r_pb");
        i.putExtra("imgPath", serverImg);
        i.putExtra("imgPb", pb);
        LocalBroadcastManager.getInstance(c).sendBroadcast(i);
    }

    /**
     * @param remote       The remote file url.
     * @param local        The local file path where the file will be saved.
     * @param c            Context used to broadcast the download progress.
     * @return true if the download operation succeeds, false otherwise.
     * @throws IOException
     */
    public static boolean download(String remote, String local, Context c) throws IOException {
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(remote);
            conn = (HttpURLConnection) url.openConnection();
            // A connect that exceeds 15 000 ms throws an IOException, which the catch below
            // handles.
            conn.setConnectTimeout(15 * 1000);
            File file = new File(local);
            // Opened before any old file is deleted, so a failure here leaves the existing file
            // untouched.
            InputStream in = conn.getInputStream();
            int totalLength = conn.getContentLength(); // 图片大小, -1 when not sent
            if (file.exists()) {
                System.out.println("exits");
                file.delete();
            }

            file.createNewFile();
            out = new FileOutputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            int count = 0; // 读取进度
            int percent; // 当前进度百分比
            long lastTime = System.currentTimeMillis();
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
                count += len;
                long currentTime = System.currentTimeMillis();
                // The 100L makes the product a long, so counts above about 21 MB don't overflow
                // int: 51 200 of 204 800 bytes gives 5 120 000 / 204 800 = 25; an unknown length
                // gives 0.
                percent = totalLength > 0 ? (int) (count * 100L / totalLength) : 0;
                // A broadcast goes out only when more than 500 ms have passed since the last one,
                // so the final chunk may never send a 100 percent update.
                if (currentTime > lastTime + 500) {
                    sentPbToBig(c, remote, percent);
                    lastTime = System.currentTimeMillis();
                }

            }
            os.close();
            in.close();
            // The whole image sits in memory until this single write.
            out.write(os.toByteArray());
            out.close();
            return true;
        } catch (MalformedURLException e) {
            MULog.e("Exception", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            MULog.e("Exception", e.toString());
            e.printStackTrace();
        } finally {
            // Also reached when a read or write fails partway; disconnect closes the input stream.
            if (out != null) out.close();
            if (conn != null) conn.disconnect();
        }
        // Reached only after a caught MalformedURLException or IOException.
        return false;
    }

}
