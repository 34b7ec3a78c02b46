/*
 * Downloads a URL into a file under a cache directory and reports the outcome through a listener.
 * downloadImageToCache and downloadVideoCache derive a cache file name from the URL and call
 * downloadFile. They then report onFinish through an internal listener, which forwards to the one
 * given to setDownloadListener. downloadFile keeps its live connection in the shared
 * mUrlConnection field, which cancelDownload can disconnect and which is cleared again when each
 * download ends. Data goes to a temporary file that takes the target's place only when the byte
 * count matches the server's Content-Length.
 */
package com.dralabex.map.photo.picker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
	private String mCachePath;
	/**
	 * Connection of the download in progress, or null; it is replaced on each request and each
	 * redirect hop, so cancelDownload acts on whichever hop is current.
	 */
	private HttpURLConnection mUrlConnection;
	
	public DownloadHelper(String cachePath) {
		mCachePath = cachePath;
	}
	
	/**
	 * A failed download still reports the path when an earlier copy exists on disk; onFinish gets
	 * null only when no file is there. The path is returned whether or not the file exists.
	 */
	public String downloadImageToCache(String strUrl) {
		String filePath = getLocalCacheImgFile(strUrl);
		boolean bDown = downloadFile(strUrl, filePath, mOnSelfDownloadListener);
		if(bDown)
			mOnSelfDownloadListener.onFinish(filePath);
		else {
			File f = new File(filePath);
			if(f.exists())
				mOnSelfDownloadListener.onFinish(filePath);
			else
				mOnSelfDownloadListener.onFinish(null);
		}
		
		return filePath;
	}
	
	/**
	 * Same flow as downloadImageToCache, but the cache file gets a ".video" suffix.
	 */
	public String downloadVideoCache(String strUrl) {
		String filePath = getLocalCacheVideoFile(strUrl);
		boolean bDown = downloadFile(strUrl, filePath, mOnSelfDownloadListener);
		if(bDown)
			mOnSelfDownloadListener.onFinish(filePath);
		else {
			File f = new File(filePath);
			if(f.exists())
				mOnSelfDownloadListener.onFinish(filePath);
			else
				mOnSelfDownloadListener.onFinish(null);
		}
		
		return filePath;
	}
	
	public void setDownloadListener(OnDownloadListener listener) {
		mOnDownloadListener = listener;
	}
	
	public void cancelDownload() {
		// Copies the field to a local so the null check and the disconnect use the same object.
		HttpURLConnection conn = mUrlConnection;
		if(conn != null) {
			conn.disconnect();
			mUrlConnection = null;
		}
	}
	
	/**
	 * Checks only that the file exists, using the same name derivation as downloadImageToCache.
	 */
	public boolean isImgCached(String strUrl) {
		String filePath = getLocalCacheImgFile(strUrl);
		File f = new File(filePath);
		return f.exists();
	}
	
	private String getLocalCacheImgFile(String strUrl) {
		return getLocalCacheFile(strUrl, ".img");
	}
	
	private String getLocalCacheVideoFile(String strUrl) {
		return getLocalCacheFile(strUrl, ".video");
	}
	
	private String getLocalCacheFile(String strUrl, String format) {
		if(strUrl == null)
			return null;
		
		String cachePath = mCachePath;
		File f = new File(cachePath);
		// Creates the cache directory on first use so the temp file can later be opened inside it.
		if(!f.exists())
			f.mkdirs();
		
		int idx = strUrl.lastIndexOf('/');
		String tag = idx != -1 ? strUrl.substring(idx) : strUrl;
		tag = tag.replace("?", "");
		tag = tag.replace("&", "");
		tag = tag.replace("=", "");
		
		idx = tag.lastIndexOf('.');
		if(idx != -1)
			tag = tag.substring(0, idx);
		
		tag += strUrl.hashCode();
		
		String filePath = cachePath + tag + format;
		return filePath;
	}
	
	/**
	 * Returns true when the complete file is at filePath after the call. The listener may be null,
	 * and progress callbacks receive null for the path.
	 */
	public boolean downloadFile(String strURL, String filePath, OnDownloadListener downloadListener){  
        if(strURL == null || filePath == null)  
            return false;
		
        boolean bSuc = false;
        boolean bExists = false;
        File f = new File(filePath);
        // The length of an existing file is compared with Content-Length below; equal sizes count
        // as already downloaded and skip the transfer.
        long startFrom = 0;  
        if (f.exists()){  
            bExists = true;  
            startFrom = f.length();  
        }  
        
        try {
            URL url = null;
            // Drops any connection left from a previous call before opening a new one.
            if(mUrlConnection != null) {
            	mUrlConnection.disconnect();
            	mUrlConnection = null;
            }
            
            url = new URL(strURL);
            System.out.println(strURL);
            mUrlConnection = (HttpURLConnection)url.openConnection();
            //不设置自动重定向，系统默认自动重定向时，拿不到Cookie
            mUrlConnection.setInstanceFollowRedirects(false);
            
            mUrlConnection.setRequestMethod("GET");
            mUrlConnection.setConnectTimeout(20000);
            mUrlConnection.setReadTimeout(30000);
            
        	mUrlConnection.setDoInput(true);  
            int code = mUrlConnection.getResponseCode();

            // Only 302 responses are followed, by hand, and each hop's Set-Cookie value is sent as
            // the Cookie header of the next. Other redirect codes, or a 302 without Location,
            // leave the loop and end as a non-200 failure.
            while(code == HttpURLConnection.HTTP_MOVED_TEMP) {
            	String location = mUrlConnection.getHeaderField("Location");
            	String cookie = mUrlConnection.getHeaderField("set-cookie");
            	if(location != null) {
            		System.out.println("Location:" + location);
            		mUrlConnection.disconnect();
            		
            		url =new URL(location);
            		mUrlConnection = (HttpURLConnection) url.openConnection();
            		mUrlConnection.setInstanceFollowRedirects(false);
            		
            		mUrlConnection.setRequestMethod("GET");
            		mUrlConnection.setConnectTimeout(20000);
            		mUrlConnection.setReadTimeout(30000);

            		mUrlConnection.setDoInput(true);
            		
            		if(cookie != null) {
            			mUrlConnection.setRequestProperty("Cookie", cookie);
            		}
            	}else 
            		break;
            	
            	code = mUrlConnection.getResponseCode();
            }
            
			if (code == HttpURLConnection.HTTP_OK) {//成功  			
				// getContentLength gives -1 when the server sends no length; then neither size
				// check below can match, and the call returns false.
				int nTotalSize = mUrlConnection.getContentLength();  
				if(bExists && startFrom == nTotalSize)
					bSuc = true;
				else {
					InputStream inputStream = mUrlConnection.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();  
					
					byte[] buf = new byte[2048];
					int len = 0;
					
					// Writes to a sibling file with the extension swapped for ".tmp", so a partial
					// transfer never sits at filePath, e.g. ".../pic-123.img" becomes
					// ".../pic-123.tmp". A path with no '.' throws here, and the call returns
					// false.
					String tempFile = filePath.substring(0, filePath.lastIndexOf('.')) + ".tmp";
					FileOutputStream fos = new FileOutputStream(tempFile);
					
					int progress = 0;//进度 
					try {
					while ((len = inputStream.read(buf, 0, buf.length)) != -1) {  
						progress += len;
						fos.write(buf, 0, len);
						if(downloadListener != null) {
							downloadListener.onProgress(null, progress, nTotalSize);
						}
					}
					} finally {
						fos.close();
						inputStream.close();
					}
					
					// Moves the temp file to filePath only when the bytes read equal
					// Content-Length.
					if (progress == nTotalSize) {
						File ft = new File(tempFile);
						ft.renameTo(new File(filePath));
						bSuc = true;
						System.out.println("ok");
					} else {
						bSuc = false;
					}

					bos.close();
				}
			} else {
				System.out.println(""+mUrlConnection.getResponseMessage());
				bSuc = false;
			}
		} catch (Exception e) {
			System.out.println(""+e.getMessage());
		}
        
        //下载失败时删除原本不存在的目标文件
        File fl = new File(filePath);
        if(!bSuc && fl.exists() && !bExists) {
        	fl.delete();
        }
        
      	// Disconnects and clears the shared connection on every path, since exceptions are caught
      	// above.
      	HttpURLConnection conn = mUrlConnection;
      	if(conn != null) {
			conn.disconnect();
			mUrlConnection = null;
		}
        
        return bSuc;
	}  
	
	private OnDownloadListener mOnDownloadListener;  
	/**
	 * Reads mOnDownloadListener on each callback, so the outer listener can be swapped or set to
	 * null between downloads.
	 */
	private OnDownloadListener mOnSelfDownloadListener = new OnDownloadListener() {
		
		@Override
		public void onProgress(String filePath, int progress, int total) {
			if(mOnDownloadListener != null) {
				mOnDownloadListener.onProgress(filePath, progress, total);
			}
		}
		
		@Override
		public void onFinish(String filePath) {
			if(mOnDownloadListener != null) {
				mOnDownloadListener.onFinish(filePath);
			}
		}
	};
	
	public interface OnDownloadListener {
		public void onFinish(String filePath);
		public void onProgress(String filePath, int progress, int total);
	}
}
