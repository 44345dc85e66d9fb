/*
 * Classifies files as video, picture or music, and stores small per-project key/value records as
 * JSON text files. The video and music checks go by path suffix, while the picture check opens the
 * file and compares its first four bytes, turned into hex, against known signatures. Each project
 * helper reads the whole file as UTF-8, joins its lines and parses one JSONObject. The writers
 * then replace the file with the re-serialized object. put, read and the two lookup helpers
 * resolve names under StorageUtil.PROJECT_PATH, whereas append takes a full path. Errors inside
 * the project helpers are caught there and become a default return value or a skipped write.
 */
package com.cysaza.banban.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FileUtil {
	public static final int VIDEO = 1;
	public static final int PICTURE = 2;
	public static final int MYWORKPROJECT = 3;
	public static final int MYWORKVIDEO = 4;
	
	/**
	 * Returns null for a null or empty array, and otherwise two lowercase hex digits per byte.
	 * Masking with 0xFF turns a negative byte into 0–255 before formatting, so byte -1 gives 255
	 * and "ff". A one-digit result such as "a" for 10 is padded to "0a".
	 */
	public static  String bytesToHexString(byte[] src) {    
        StringBuilder stringBuilder = new StringBuilder();    
        if (src == null || src.length <= 0) {    
            return null;    
        }    
        for (int i = 0; i < src.length; i++) {    
            int v = src[i] & 0xFF;    
            String hv = Integer.toHexString(v);    
            if (hv.length() < 2) {    
                stringBuilder.append(0);    
            }    
            stringBuilder.append(hv);    
        }    
        return stringBuilder.toString();    
    }    
	
	@SuppressLint("DefaultLocale")
	public static String getTypeByStream(FileInputStream is) {
		// Reads at most four bytes. If fewer arrive or the read fails, the rest of the array stays
		// zero, so the hex string is always eight characters. The stream is left positioned after
		// what was read and is not closed here; the caller closes it.
		byte[] b = new byte[4];
        try {
            is.read(b, 0, b.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Signatures are tested in this order and the first match wins. With no match, the
        // uppercase hex string itself is returned, so callers must compare the result against the
        // extension names.
        String type = bytesToHexString(b).toUpperCase(); 
		if(type.contains("FFD8FF")){
			type="jpg";
		} else if(type.contains("89504E47")){
			type="png";
		} else if(type.contains("47494638")){
			type="gif";
		} else if(type.contains("49492A00")){
			type="tif";    
        } else if(type.contains("424D")){
        	type="bmp";    
		}
		
		return type;
	}
	
	public static boolean isVideo(File file) {
		String f = file.getAbsolutePath();
		
		if ( f.contains(StorageUtil.SAVE_VIDEO_PATH)  || f.contains(StorageUtil.SOUND_PATH) ) {// 剔除视频输出目录和声音目录下的文件
			return false;
		}
		// Suffixes are compared case-sensitively on the absolute path, so "clip.MP4" is not a
		// video. No file content is read.
		boolean result = (f.endsWith(".3gp")
				|| f.endsWith(".mp4")
				|| f.endsWith(".avi") 
				|| f.endsWith(".rmvb") 
				|| f.endsWith(".rm") 
				|| f.endsWith(".asf") 
				|| f.endsWith(".divx")  
				|| f.endsWith(".mpg")
				|| f.endsWith(".mpeg")  
				|| f.endsWith(".mpe")    
				|| f.endsWith(".wmv") 
				|| f.endsWith(".mkv")
				|| f.endsWith(".vob"));
				
		return result;
	}
	
	public static boolean  isPicture(File file){
		
		// Anything under the app's root data folder is rejected without being opened.
		if(file.getAbsolutePath().contains(StorageUtil.ROOT_PATH))
			return false;		
		
		try {
			FileInputStream is=new FileInputStream(file);
			String type = getTypeByStream(is);
			is.close();
			// Only the png and jpg results count. A gif, tif or bmp that getTypeByStream
			// recognizes still ends in false.
			if(type.equals("png"))
				return true;
			if(type.equals("jpg"))
				return true;
		
		} catch (IOException e) {
			// A missing or unreadable file lands here and yields false.
			e.printStackTrace();
		}		
				
		return false;		
		
	}
	public static boolean  isMusic(File file){
		String path = file.getAbsolutePath();
		// A suffix test only, case-sensitive, and unlike isVideo it excludes no folders.
		boolean result = (path.endsWith(".mp3")
				|| path.endsWith(".wma")
				|| path.endsWith(".wav")
				|| path.endsWith(".3pg")
				);
				
		return result;
	}

	public static void append(String projectName,String key_name,String key_value){
		try {
			// projectName is used as a full path here. mkdirs creates every missing parent folder.
			File file = new File(projectName);
			if(!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			if(!file.exists())
				file.createNewFile();
			
			StringBuffer sb = new StringBuffer(); 
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8")); 
			String temp; 
	        // Lines are joined without separators before parsing. JSONObject.toString writes one
	        // line, so files written by these helpers lose nothing.
	        while((temp = br.readLine())!=null){
	             sb.append(temp);
	        } 
	        br.close();
	        String json = null;
	        String content = sb.toString();
	        if(content != null  && !"".equals(content)){
	        	JSONObject jsonObject = new JSONObject(content);
	        	if(jsonObject.has(key_name)){
	        		String oldResult = jsonObject.getString(key_name);
	        		// Values under one key accumulate as a ';'-separated list, guarded by a
	        		// substring check. With "a.png;b.png" stored, adding "b.png" changes nothing
	        		// and adding "c.png" gives "a.png;b.png;c.png". A value that is part of a
	        		// stored one, such as "a.pn", is skipped as well.
	        		if(!oldResult.contains(key_value)){
	        			String values = oldResult+";"+key_value;
		        		jsonObject.put(key_name,values);
	        		}
	        		json = jsonObject.toString();
	        	}else{
	        		jsonObject.put(key_name, key_value);
	        		json = jsonObject.toString();
	        	}
	        	
	        }else{
	        	JSONObject jsonObject = new JSONObject();
        		jsonObject.put(key_name, key_value);
        		json = jsonObject.toString();
	        }
	        // FileOutputStream truncates the file, so the whole object is rewritten. If parsing
	        // threw earlier, control is already in the catch and the file keeps its old content.
	        FileOutputStream fo = new FileOutputStream(file);
	        fo.write(json.getBytes());
	        fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void put(String projectName,String key_name,String key_value){
		try {
			// mkdir creates only the Projects folder itself. If its parent is missing,
			// createNewFile throws and nothing is written.
			File file = new File(StorageUtil.PROJECT_PATH + File.separator + projectName);
			if(!file.getParentFile().exists())
				file.getParentFile().mkdir();
			if(!file.exists())
				file.createNewFile();
			
			StringBuffer sb = new StringBuffer(); 
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8")); 
			String temp; 
	        while((temp = br.readLine())!=null){
	             sb.append(temp);
	        } 
	        br.close();
	        String json = null;
	        String content = sb.toString();
	        if(content != null  && !"".equals(content)){
	        	JSONObject jsonObject = new JSONObject(content);
	        	// Any existing value for the key is replaced, unlike append, which accumulates
	        	// values.
	        	jsonObject.put(key_name, key_value);
	        	json = jsonObject.toString();
	        }else{
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put(key_name, key_value);
	        	json = jsonObject.toString();
	        }
	        FileOutputStream fo = new FileOutputStream(file);
	        fo.write(json.getBytes());
	        fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String read(String projectName,String key_name){
		try {
			File file = new File(StorageUtil.PROJECT_PATH + File.separator + projectName);
			if(file.exists()){
				StringBuffer sb = new StringBuffer(); 
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8")); 
				String temp; 
		        while((temp = br.readLine())!=null){
		             sb.append(temp);
		        } 
		        br.close();
		        String content = sb.toString();
		        // Every failure gives "": a missing file, an empty file, an absent key, unparsable
		        // content or a read error. These cases look the same as a stored empty string.
		        if(content != null  && !"".equals(content)){
		        	JSONObject jsonObject = new JSONObject(content);
		        return  jsonObject.has(key_name) ? jsonObject.getString(key_name) : "";
		        }else{
		        	return "";
		        }
			}
		} catch (Exception e) {
		}
		return "";
	}
	public static String getFilePathFromProject(String projectFileName,String key_name){
		try {
			File file = new File(StorageUtil.PROJECT_PATH + File.separator + projectFileName);
			if(file.exists()){
				StringBuffer sb = new StringBuffer(); 
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8")); 
				String temp; 
		        while((temp = br.readLine())!=null){
		             sb.append(temp);
		        } 
		        br.close();
		        String content = sb.toString();
		        if(content != null  && !"".equals(content)){
		        	JSONObject jsonObject = new JSONObject(content);
		        	// The value's shape depends on key_name. "recording" holds a plain string,
		        	// while "text" and "drawn" hold objects whose "resource" field is returned.
		        	// Any other key that is present yields "". A missing or empty file, an absent
		        	// key, an object without "resource" or a parse error yields null.
		        	if(jsonObject.has(key_name)){
		        		if(key_name.equals("recording")){
		        			return jsonObject.getString(key_name);
		        		}else if(key_name.equals("text")){
		        			JSONObject textObject = jsonObject.getJSONObject(key_name);
		        			if(textObject.has("resource"))
		        				return textObject.getString("resource");
		        		}else if(key_name.equals("drawn")){
		        			JSONObject textObject = jsonObject.getJSONObject(key_name);
		        			if(textObject.has("resource"))
		        				return textObject.getString("resource");
		        		}else{
		        			return "";
		        		}
		        	}
		        }
			}}catch (Exception e) {		
			}		
		return null;
	}
	
	public static ArrayList<String> getFilesFromProject(String projectFileName,String key_name){
		try {
			File file = new File(StorageUtil.PROJECT_PATH + File.separator + projectFileName);
			if(file.exists()){
				StringBuffer sb = new StringBuffer(); 
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8")); 
				String temp; 
		        while((temp = br.readLine())!=null){
		             sb.append(temp);
		        } 
		        br.close();
		        String content = sb.toString();
		        if(content != null  && !"".equals(content)){
		        	JSONObject jsonObject = new JSONObject(content);
		        	if(jsonObject.has(key_name)){
		        		// The key must hold a JSON array, and each element is read with getString.
		        		// An empty array gives an empty list. An absent key, a missing or empty
		        		// file, or a non-array value gives null.
		        		JSONArray jArray = jsonObject.getJSONArray(key_name);
		        		ArrayList<String> list = new ArrayList<String>();
		        		for(int i=0;i<jArray.length();i++){
		        			list.add(jArray.getString(i));
		        		}
		        		return list;
		        	}
		        }else{
		        	return null;
		        }
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * Asks the content resolver for the DATA column of the given Uri. A null cursor gives "/"
	 * instead of a path.
	 */
	public static String getUriPath(Context context,Uri uri){
		String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return "/";
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
	}
}
