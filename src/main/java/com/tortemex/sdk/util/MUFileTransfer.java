/*
 * Downloads a remote file into a folder chosen by a subclass, or reuses a copy already there, then
 * passes the local path to the subclass's sendMsg. doGet first checks the "receivePic" preference,
 * which counts as true when unset. It derives the local name from the URL, calls setLocateDir, and
 * then calls download, which buffers the body and broadcasts progress as "common_r_pb".
 */
package com.tortemex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class MUFileTransfer {

	/**
	 * The folder (ending in '/') the file lands in; setLocateDir sets it before each transfer.
	 */
	protected String locateDir;

	/**
	 * Synchronized so that an instance runs one transfer at a time, which keeps setLocateDir and
	 * the read of locateDir together.
	 */
	public synchronized void doGet(MUFileTransferSetting setting,
			Context context) {

		Boolean receivePic = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receivePic", true);
		if(receivePic){
			MULog.e("FILE ", setting.getFileName());
			String fileName = null;
			// The name is the text after the last '/', cut at the first '&' if there is one, so
			// ".../p/a.jpg&w=2" gives "a.jpg".
			if(setting.getFileName().indexOf('&') == -1){
				fileName = setting.getFileName().substring(setting.getFileName().lastIndexOf('/')+1);
			}else{
				fileName = setting.getFileName().substring(setting.getFileName().lastIndexOf('/')+1, setting.getFileName().indexOf('&'));
			}
			
			MULog.e("FILE ", fileName);
		
		
		String landingDir = null;
		setLocateDir();
		landingDir = locateDir + fileName;
		
		File sdFile = new File(landingDir);
		// A file that is missing or at most 1 byte long is fetched again. Anything larger counts
		// as cached and is reported as it is.
		if (!sdFile.exists() || !(sdFile.length() > 1)) {
			String remoteFile = setting.getFileName();
			
			MULog.v("landingDir ", landingDir);
			MULog.v("remoteFile ", remoteFile);
			
			boolean result;
			try {
				// An error that escapes download, such as a failing close in its finally block,
				// ends doGet without calling sendMsg.
				result = download(remoteFile, landingDir, context);
			} catch (Exception e) {
				MULog.e("Exception", e.toString());
				e.printStackTrace();
				return;
			}
			// Deleting the partial file keeps the next call from treating it as cached.
			if (!result) {
				MUFileUtil.delete(landingDir);
			} else {
				sendMsg(setting,landingDir, context);   
			}
		} else {//文件已经存在，不再请求
			System.out.println(landingDir + "文件已经存在！！不再请求！！");
			sendMsg(setting,landingDir, context);   
		
		}
		}
	}
		/**
		 * Receives the local path both after a fresh download and on a cache hit.
		 */
		public abstract void sendMsg(MUFileTransferSetting setting, String path, Context context) ;
		public abstract void setLocateDir() ;
	
	private static void sendPic(String action, String id, String path,
			Context context) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("id", id);
		intent.putExtra("path", path);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
    private static void sendPicToBig(String action, String id, String path,String serverImgPath,
			Context context) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("id", id);
		intent.putExtra("path", path);
		intent.putExtra("serverImg", serverImgPath);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * Reports progress keyed by the remote URL, with imgPb as a percentage from 0 to 100.
	 */
	private static void  sentPbToBig(Context context,String serverImg,int pb){
		Intent intent = new Intent();
		intent.setAction("common_r_pb");
		intent.putExtra("imgPath",serverImg);
		intent.putExtra("imgPb", pb);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Returns false only on a bad URL or an I/O error caught inside. When localFile already exists
	 * it returns true without writing anything. An exception from the closes in finally still
	 * propagates.
	 */
	public static boolean download(String remoteFile, String localFile,
			Context context) throws IOException {
		boolean result = true;
		HttpURLConnection conn = null;
		OutputStream outStream = null;
		try {
			URL url = new URL(remoteFile);
			
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(15 * 1000);
			
			File file = new File(localFile);
			
			InputStream inStream = conn.getInputStream();
			// This is -1 when the server sends no length, and the reported percentage then stays
			// at 0.
			int totalLength = conn.getContentLength();
			if(!file.exists())
			{
				MULog.v("file", file.getAbsolutePath());
				File f = new File(file.getParentFile().getAbsolutePath());
				if(!f.exists())
					f.mkdirs();
				file.createNewFile();
				
				outStream = new FileOutputStream(file);
	
				int len = -1;
				int counts = 0;
				// The whole body is held in memory and written to the file in one call after the
				// stream ends.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024]; // buffer用来存放stream一次读1024个字节。
				
				long lastTime = System.currentTimeMillis();
				while ((len = inStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, len);
					counts += len;
					long currentTime = System.currentTimeMillis();
					// The long multiply keeps counts*100 from overflowing beyond about 21 MB. For
					// example, 51200 of 102400 bytes gives 50.
					int percent = totalLength > 0 ? (int) (counts * 100L / totalLength) : 0;
					//读取流的时候，发送消息告诉大概的百分比。传递路径和百分比。
					if(currentTime>lastTime+500){
						sentPbToBig(context,remoteFile, percent);
						lastTime = System.currentTimeMillis();
					}
					
				}
				byteArrayOutputStream.close();
				inStream.close();
				outStream.write(byteArrayOutputStream.toByteArray());
				outStream.close();

			}else{
				System.out.println("exits");
			}
		} catch (MalformedURLException e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
			result = false;
		} finally {
			// Also reached when a read or write fails partway; disconnect closes the input stream.
			if (outStream != null) outStream.close();
			if (conn != null) conn.disconnect();
		}
		return result;
	}
	
}
