/*
 * Static helpers manage an "iatc" folder on external storage, and instance helpers compute
 * directory size and list names. copyFile reports its outcome as a code instead of throwing.
 */
package com.tortemex.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MUFileUtil {

	/**
	 * Only a mounted, writable volume counts, so read-only or removed storage returns false.
	 */
	private static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void init(){
		if(hasSdcard()){
			MULog.d("",Environment.getExternalStorageDirectory().getPath()+"/iatc");
			// mkdir creates only the last level, so the storage root must already exist.
			makeDir(Environment.getExternalStorageDirectory().getPath()+"/iatc");
		}
	}

	public static void deleteAll(){
		if(hasSdcard()){
			// Clears the folder by deleting it recursively and then recreating it empty.
			deleteFolder(Environment.getExternalStorageDirectory().getPath()+"/iatc");
			makeDir(Environment.getExternalStorageDirectory().getPath()+"/iatc");
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	public static void deleteFolder(String uri){
		File f = new File(uri);
		if(f.isDirectory()){
			File[] fs = f.listFiles();
			for(int i=0;i<fs.length;i++){
				deleteFolder(fs[i].getAbsolutePath());
			}
		}
		f.delete();
	}

	public static void delete(String url){
		File file = new File(url);
		if(file.exists()){
			file.delete();
			MULog.d("MU","FileDeletedSuccessful:["+url+"]");
		}else{
			MULog.d("MU","FileNotFound:["+url+"]");
		}
	}

	public static void makeDir(String url){
		File file = new File(url);
		if(!file.exists()){
			// Only one level is created, so a missing parent makes this do nothing.
			file.mkdir();
		}
	}

	/**
	 * Returns 0 if the source is missing, 2 if unreadable, 3 if the target exists and rewrite is
	 * false, 1 if it is not a file, and -1 after a copy attempt even if it threw.
	 */
	public static int copyFile(File fromFile, File toFile,boolean rewrite ) {  

		//判断文件是否存在  
		//如果不存在则 return出去  
		if(!fromFile.exists()){  
			return 0;  
		}  

		if(fromFile.isFile()){
			
			if(!fromFile.canRead()) return 2;
			
			// Parent folders are made before the rewrite check, so they can exist even when 3 is
			// returned.
			if(!toFile.getParentFile().exists()){  
				toFile.getParentFile().mkdirs();  
			}  
			if(toFile.exists() && !rewrite){  
				return 3;  
			}  

			try{
				//读取要复制的文件  
				FileInputStream fromStream = new FileInputStream(fromFile);  
				//建立目标文件的输出流  
				FileOutputStream toStream = new FileOutputStream(toFile);  
				//缓冲字节  
				byte bt[] = new byte[1024];        
				int c;  
				//将内容写到新文件当中  
				while ((c = fromStream.read(bt)) > 0) {        
					toStream.write(bt, 0, c);        
				}  

				//关闭输入输出流        
				fromStream.close();        
				toStream.close();  
			}catch(Exception ex){  
				MULog.e("readfile", ex.getMessage());  
			}
			return -1;
		}
		return 1;
	}

	/**
	 * Returns megabytes summed over all files below the path. Three 512 KB files give 1.5, and a
	 * missing path gives 0.
	 */
	public double getDirSize(File file) { 
		double fileSize=0; 

		if (file.exists()) { 
			if(file.isDirectory()){ 
				File[] children = file.listFiles(); 
				double size = 0; 
				for (File f : children) 
					size += getDirSize(f); 
				fileSize=size;
			} else { //如果是文件则直接返回其大小,以“兆”为单位
				double size = (double) file.length()/1024/1024;
				fileSize=size;
			} 
		}
		return fileSize;
	}   


	/*获取某个目录下的所有文件名称*/  
	public  List<String> readFileDir(String filePath){  
		
		// Returns null when the path is not a listable directory and an empty list for an empty
		// one. Otherwise it returns bare names without paths.
		File file = new File(filePath);  
		List<String> ls = new ArrayList<String>();  
		if(file.list() == null){  
			ls = null;  
		}else{  
			for(int i = 0; i < file.list().length; i++) {  
				String childFileName = file.list()[i];  
				ls.add(childFileName);//只获取文件的名字不带路径  
			}  
		}  
		return ls;  
	}  
}
