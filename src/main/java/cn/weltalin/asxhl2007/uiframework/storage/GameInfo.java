/*
 * Keeps one process-wide store of serializable key/value game data, kept in a file and tied to an
 * MD5 hash of the device IMEI. On first use, getInstance loads the stored object and throws it
 * away if its recorded hash differs from the current device's, so data saved under another
 * identifier is not reused. putValue writes through to the file on every change by calling save.
 */
package cn.weltalin.asxhl2007.uiframework.storage;

import android.content.Context;
import android.util.Log;

import cn.weltalin.asxhl2007.uiframework.utils.DeviceInfo;
import cn.weltalin.asxhl2007.uiframework.utils.MD5;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.HashMap;

public class GameInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final String KEY_IMEI = "imei";

	private static final String FILE_NAME = "gameinfo.data";
	
	private HashMap<String, Serializable> data = new HashMap<String, Serializable>();
	
	private static GameInfo instance;
	
	/**
	 * Static and replaced on every getInstance call, so save uses whichever context was passed
	 * last.
	 */
	private static Context context;
	
	/**
	 * Fallback identifier used when the IMEI cannot be read, is null or is empty, so there is
	 * still a value to hash.
	 */
	private static final String NONE_IMEI = "123456789012345";
	
	/**
	 * 获取GameInfo实例对象
	 * 
	 * @param context
	 *            上下文对象
	 * @return GameInfo实例
	 */
	public static GameInfo getInstance(Context context) {
		GameInfo.context = context;
		if (instance == null) {
			String imei = NONE_IMEI;
			try {
				imei = DeviceInfo.getIMEI(context);
			} catch (SecurityException e) {
			}
			if (imei == null || imei.equals("")) {
				imei = NONE_IMEI;
			}
			String imeiMd5String = MD5.encrypt(imei.getBytes(), "");
			try {
				instance = (GameInfo) StatisticsHelper.load(context, FILE_NAME);
				// A stored object without an imei entry falls back to the current hash here and is
				// kept as it is.
				if (!imeiMd5String.equals(instance.getData(KEY_IMEI, imeiMd5String))) {
					StatisticsHelper.delete(context, FILE_NAME);
					instance = null;
				}
			} catch (OptionalDataException e) {
				Log.e(GameInfo.class.getSimpleName(), e.getMessage());
			} catch (FileNotFoundException e) {
				Log.e(GameInfo.class.getSimpleName(), e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e(GameInfo.class.getSimpleName(), e.getMessage());
			} catch (IOException e) {
				Log.e(GameInfo.class.getSimpleName(), e.getMessage());
			}
			// Reached when no file existed, loading failed or the hash differed; putValue stores
			// the current hash and saves the new, otherwise empty store at once.
			if (instance == null) {
				instance = new GameInfo();
				instance.putValue(KEY_IMEI,  imeiMd5String);
			}
		}
		return instance;
	}

	/**
	 * 获取指定Key对应的Value值
	 * 
	 * @param key
	 *            要获取的值的键
	 * @return  Serializable对象
	 */
	public Serializable getData(String key) {
		return data.get(key);
	}
	
	/**
	 * 获取指定Key对应的Value值
	 * 
	 * @param key
	 *            要获取的值的键
	 * @param def
	 *            当该键值对不存在时的默认值
	 * @return 当存在时返回指定键的值，当不存在时返回def指定的默认值
	 */
	public Serializable getData(String key, Serializable def) {
		// A key mapped to null also returns def, just like a key that is absent.
		Serializable result = data.get(key);
		if (result != null)
			return result;
		else
			return def;
	}

	/**
	 * 保存指定指定Key对应的Value值
	 * 
	 * @param key
	 *            键值
	 * @param value
	 *            Serializable值
	 */
	public void putValue(String key, Serializable value) {
		data.put(key, value);
		save();
	}
	
	public void save() {
		try {
			StatisticsHelper.save(context, this, FILE_NAME);
		} catch (FileNotFoundException e) {
			Log.e(GameInfo.class.getSimpleName(), e.getMessage());
		} catch (IOException e) {
			Log.e(GameInfo.class.getSimpleName(), e.getMessage());
		}
	}
}
