/*
 * Downloads URLs into a local file cache and passes the results to listener callbacks; a SQLite
 * table named store maps each URL to its cached path. A request runs on the caller's thread or,
 * when asynchronous, as a worker thread. That worker starts at once if fewer than
 * maxConnectionCount workers hold slots, and otherwise waits in a FIFO queue. Each worker frees
 * its slot through notifyQueue, which then starts queued workers. A worker serves an image URL
 * from disk when its indexed file exists and has at least 32 bytes; otherwise it downloads, saves
 * the body and records the path with fileSaved.
 */
package cn.weltalin.asxhl2007.cjmm.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.weltalin.asxhl2007.cjmm.internal.Internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class HttpRequestHelper {

	
	private static final String TAG = "HttpRequestHelper";
	static final boolean debug = false;
	/**
	 * Root folder for cached files on external storage; getFileName builds every generated cache
	 * path under it.
	 */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cjmm/cache/1_0_0/";
	/**
	 * Held by getFilePath and fileSaved so that reads and writes of the store table from several
	 * worker threads do not interleave.
	 */
	private static final byte[] lock = new byte[0];
	private static final byte[] httpLock = new byte[0];
	/**
	 * Guards threadQueue and downloadingThread, which the caller thread and every worker touch.
	 */
	private static final byte[] queueLock = new byte[0];
	private static int maxConnectionCount = 30;
	private static Queue<Thread> threadQueue = new LinkedList<Thread>();
	/**
	 * Workers currently holding a slot; its size never exceeds maxConnectionCount because only
	 * addThreadQueue and notifyQueue add to it, both under queueLock after checking the size.
	 */
	private static List<Thread> downloadingThread = new ArrayList<Thread>();
	private static int connectionCount = 0;
	
	/**
	 * Requests a URL as a file path: onHasLocalFile fires for a cached image URL, onRequested
	 * after a download.
	 */
	public static void httpRequest(String urlString, OnReponseListener onReponseListener, boolean asynchronous){
		Thread httpThread = new HttpThread(urlString, onReponseListener);
		if (!asynchronous) {
			// A synchronous request runs in the calling thread without taking a slot; its later
			// notifyQueue call only finds nothing to remove and may start queued workers.
			httpThread.run();
		} else {
			synchronized (queueLock) {
				// HttpThread.equals compares URLs, so an asynchronous request for a URL already
				// running or queued is dropped and its listener is never called.
				if(!downloadingThread.contains(httpThread) && !threadQueue.contains(httpThread)) {
					addThreadQueue(httpThread);
				}
			}
		}
	}
	
	/**
	 * Same queueing as httpRequest, but the result is delivered as a decoded Bitmap.
	 */
	public static void httpRequestForImage(String urlString, ImageDownloadListener imageDownloadListener, boolean asynchronous){
		Thread httpThread = new HttpThread(urlString, imageDownloadListener);
		if (!asynchronous) {
			httpThread.run();
		} else {
			synchronized (queueLock) {
				if(!downloadingThread.contains(httpThread) && !threadQueue.contains(httpThread)) {
					addThreadQueue(httpThread);
				}
			}
		}
	}
	
	/**
	 * Callers already hold queueLock; re-entering it is allowed because Java monitors are
	 * reentrant.
	 */
	private static void addThreadQueue(Thread t) {
		synchronized (queueLock) {
			if (downloadingThread.size() < maxConnectionCount) {
				downloadingThread.add(t);
				t.start();
			} else {
				threadQueue.offer(t);
			}
		}
	}
	
	/**
	 * Frees the slot of t and fills free slots from the queue in FIFO order.
	 */
	private static void notifyQueue(Thread t) {
		synchronized (queueLock) {
			downloadingThread.remove(t);
			while (threadQueue.size() > 0
					&& downloadingThread.size() < maxConnectionCount) {
				Thread dt = threadQueue.poll();
				downloadingThread.add(dt);
				dt.start();
			}
		}
	}

	// for http thread class
	static class HttpThread extends Thread {

		String urlString;
		private OnReponseListener onReponseListener;
		private boolean isImage;
		private ImageDownloadListener imageDownloadListener;

		public HttpThread(String urlString, OnReponseListener onReponseListener) {
			this.urlString = urlString;
			this.onReponseListener = onReponseListener;
			this.isImage = false;
		}
		
		public HttpThread(String urlString, ImageDownloadListener imageDownloadListener) {
			this.urlString = urlString;
			this.imageDownloadListener = imageDownloadListener;
			this.isImage = true;
		}

		/**
		 * Decides between the cached file and a fresh download; which listener field is set
		 * depends on the constructor used, as recorded in isImage.
		 */
		public void run() {
			log("===download file: url: " + urlString);
			String filePath = getFilePath(urlString);
			if (filePath != null && new File(filePath).exists()) {
				long fileSize = 0;
				try {
					fileSize = new File(filePath).length();
				} catch (SecurityException e) {
				}
				// A cached file under 32 bytes is treated as damaged and downloaded again,
				// matching the 32-byte minimum in saveFile.
				if (fileSize < 32) {
					log("文件异常，重新下载！size: " + fileSize + "\nurl: " + urlString);
				} else {
					// Only URLs containing an image extension are served from cache; any other URL
					// is downloaded again and written over its indexed path.
					boolean isImageUrl = (urlString.contains(".jpg")
							|| urlString.contains(".jpeg")
							|| urlString.contains(".gif") || urlString
							.contains(".png"));
					if (isImageUrl) {
						if(isImage)
							imageDownloadListener.complete(BitmapFactory.decodeFile(filePath));
						else
							onReponseListener.onHasLocalFile(filePath);
						notifyQueue(this);
						return;
					}
				}
			}
			downLoad(filePath);
		}

		private void downLoad(String filePath) {
			InputStream is = null;
			try {
				URL url;
				try {
					int start = urlString.lastIndexOf('/');
					String sub = urlString.substring(start + 1).split("\\?")[0].split("\\.")[0];			
					String us = URLEncoder.encode(sub, "utf-8").replace("+", "%20");	
					url = new URL(urlString.replace(sub, us));		
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					HttpRequestHelper.notifyQueue(this);
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
					HttpRequestHelper.notifyQueue(this);
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					long time = System.currentTimeMillis();
					conn.connect();
					Log.i("CJMM", "+++connect消耗时间：" + (System.currentTimeMillis() - time));
					// The slot is freed once connected, so reading the body does not count toward
					// the connection limit.
					HttpRequestHelper.notifyQueue(this);
					is = conn.getInputStream();
					if(isImage){
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if(bitmap != null) {
							imageDownloadListener.complete(bitmap);
							// The image is cached under a fresh random name in the background;
							// filePath is not reused here.
							saveImage(bitmap);
						}
						return;
					}
					// Null means the body was under 32 bytes or could not be written, in which
					// case no callback fires.
					String s = saveFile(is, urlString, filePath);
					if(s == null)
						return;
					log("downloaded: url = " + urlString);
					if (new File(s).exists()) {
						onReponseListener.onRequested(s);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A connection that failed to open still holds its slot; once it has opened, the slot
					// is already free.
					HttpRequestHelper.notifyQueue(this);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						HttpRequestHelper.log(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public boolean equals(Object o) {
			// Objects that are not an HttpThread fall back to the identity comparison of Thread.
			if (!(o instanceof HttpThread)) {
				return super.equals(o);
			} 
			HttpThread ht = (HttpThread) o;
			
			return ht.urlString.equals(this.urlString);
		}
		
		/**
		 * Writes the bitmap as a PNG at quality 100 on a separate thread so that the worker is not
		 * held by disk I/O.
		 */
		private void saveImage(final Bitmap bitmap) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileOutputStream fos = null;
					String fileName = getFileName();
					try {
							File file = new File(fileName);
							file.getParentFile().mkdirs();
							file.createNewFile();
							fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} catch (SecurityException e) {
						HttpRequestHelper.log(e.getMessage());
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						HttpRequestHelper.log(e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						HttpRequestHelper.log(e.getMessage());
						e.printStackTrace();
					}finally {
						if (fos != null) {
							try {
								fos.flush();
							} catch (IOException e) {
								Log.v(TAG, e.getMessage());
							}finally{
								try {
									fos.close();
								} catch (IOException e) {
									Log.v(TAG, e.getMessage());
								}
							}
						}
					}
					// Runs after the finally block, so the URL is indexed to fileName even when
					// writing failed.
					fileSaved(urlString, fileName);
				}
			}).start();
		}

	}

	/**
	 * Returns the cached path indexed for url, or null when there is no row, the database is not
	 * open or any exception occurs.
	 */
	public static String getFilePath(String url) {

		synchronized (lock) {
			String filePath;
			Cursor result = null;
			try {
				SQLiteDatabase db = Internal.getInstance().getDatabaseHelper()
						.getReadableDatabase();
				if (db.isOpen()) {
					String[] key = new String[] { url };
					result = db.rawQuery("SELECT VALUE FROM store where id=?", key);
					if (result.getCount() > 0) {
						result.moveToFirst();
						filePath = result.getString(0);
						log("file path is " + filePath);
						return filePath;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				log(e.getMessage());
				return null;
			} finally {
				if(result != null)
					result.close();
			}
		}
	}

	/**
	 * Copies the stream in 16 KB chunks to fileName, or to a new random cache path when it is
	 * null, and returns the path only when at least 32 bytes were written.
	 */
	private static String saveFile(InputStream is, String url, String fileName) {
		File file;
		if (fileName == null) {
			fileName = getFileName();
		}
		file = new File(fileName);
		log("saveFile: " + file.getAbsolutePath());
		FileOutputStream fos = null;
		try {
			log("save file: " + file.getName());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			int readed = 0;
			byte[] b = new byte[1024 * 16];
			int total = 0;
			while ((readed = is.read(b)) > -1) {
				fos.write(b, 0, readed);
				total += readed;
			}
			log("+++文件： " + url + " =×=大小： " + total);
			
			if(total < 32) {
				log("***文件太小异常，放弃保存！");
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally{
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The input stream is closed here as well as in downLoad; closing it again is
			// harmless.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Indexed only on success, so an undersized or failed download leaves the earlier index
		// entry unchanged.
		fileSaved(url, fileName);
		return fileName;
	}

	/**
	 * Uses the low 64 bits of a random UUID as a decimal string with any minus sign removed: -4211
	 * splits into "" and "4211", giving CACHE_PATH + "4211".
	 */
	static String getFileName() {
		long lUUID = UUID.randomUUID().getLeastSignificantBits();
		String[] s = String.valueOf(lUUID).split("-");
		String uuid;
		if (s.length > 1) {
			uuid = s[1];
		} else {
			uuid = s[0];
		}
		String fileName = CACHE_PATH + uuid;
		return fileName;
	}

	static void fileSaved(String url, String fileName) {
		synchronized (lock) {
			String[] values = new String[] { url, fileName };

			try {
				SQLiteDatabase db = Internal.getInstance().getDatabaseHelper()
						.getWritableDatabase();
				if (db.isOpen()) {
					// INSERT OR REPLACE keeps one row per URL, so the most recent saved path
					// replaces the earlier one.
					db.execSQL("INSERT OR REPLACE INTO store VALUES(?, ?)", values);
				}
			} catch (SQLException e) {
				log(e.getMessage());
			}
		}
	}

	public static interface OnReponseListener {
		public void onHasLocalFile(String filePath);
		public void onRequested(String filePath);
	}
	
	public static interface ImageDownloadListener{
		/**
		 * Called on the worker thread for asynchronous requests and on the caller's thread for
		 * synchronous ones.
		 */
		public void complete(Bitmap bitmap);
	}

	/**
	 * Returns a new empty list whatever the path.
	 */
	public List<Map<String, String>> parseJson(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		return list;
	}

	/**
	 * Discards its message, so calls to log produce no output; the direct Log.i and Log.v calls
	 * still do.
	 */
	static void log(String s) {
	}

}
