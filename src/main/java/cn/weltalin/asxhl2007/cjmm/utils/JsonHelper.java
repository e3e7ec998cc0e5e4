/*
 * Loads JSON text from files on disk and turns it into org.json objects, plain maps, lists of
 * maps, or instances of a given class. readTextFile does the file reading, and getJsonObject and
 * getJsonArray parse its result. readJsonObject, getJsonData and getListData convert JSON that is
 * already parsed. Checked exceptions are caught and passed to log, so those failures show up as
 * null or partly filled results.
 */
package cn.weltalin.asxhl2007.cjmm.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取json文件的工具类
 * 
 * 
 */
public class JsonHelper {
	
	/**
	 * While false, log discards every message; the missing-file message in readTextFile goes
	 * through Log.e directly and is not affected.
	 */
	private static boolean debug = false;
	
	/** 统计列表中ui中对应的数值的key */
	public static final String KEY_UI_COUNT = "key_ui_count";

	/**
	 * 读取文件内容，返回文件内所有文本
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件内所有文本
	 */
	public static String readTextFile(String filePath) {
		File file = new File(filePath);
		FileInputStream fis = null;
		String result = null;
		// Returns null for a missing file.
		if (!file.exists()) {
			Log.e("JsonHelper", "fileNotFound");
			return null;
		}
		try {
			fis = new FileInputStream(filePath);
			// 按文件长度定义字节数组，将输入流一次性读到字节数组当中去。
			byte bytes[] = new byte[(int) file.length()];
			fis.read(bytes);
			// Decodes the bytes as UTF-8 whatever the platform default is; if reading throws,
			// result stays null and null is returned.
			result = new String(bytes, "utf-8");
		} catch (FileNotFoundException e) {
			log(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on both the success and the error paths, so the stream is closed either way;
			// fis is null only when opening the file failed.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				log(e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取json格式的文件内容，返回JSONObject对象
	 * 
	 * @param filePath
	 *            文件路径
	 * @return JSONObject对象
	 */
	public static JSONObject getJsonObject(String filePath) {
		JSONObject jsonObject = null;
		try {
			// readTextFile returns null for a missing or unreadable file, and so does this.
			String text = readTextFile(filePath);
			if (text != null)
				jsonObject = new JSONObject(text);
		} catch (JSONException e) {
			log(e.getMessage());
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 获取json格式的文件内容，返回JSONArray对象
	 * 
	 * @param filePath
	 *            文件路径
	 * @return JSONArray对象
	 */
	public static JSONArray getJsonArray(String filePath) {
		JSONArray jsonArray = null;
		try {
			// Unlike getJsonObject, this checks for null or missing paths first and returns null
			// without parsing; an unreadable file returns null too.
			if (filePath == null || !new File(filePath).exists()) {
				log("==error==:"+filePath);
				return null;
			}
			String text = readTextFile(filePath);
			if (text != null)
				jsonArray = new JSONArray(text);
		} catch (JSONException e) {
			log(e.getMessage());
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * 把JSONObject转换为对应的类
	 * 
	 * @param clazz
	 *            类
	 * @param jsonObject
	 *            json对象
	 * @return 类的实例
	 */
	public static <T> T readJsonObject(Class<T> clazz, JSONObject jsonObject) {
		T instance = null;
		try {
			// Needs an accessible no-argument constructor on clazz; otherwise the outer catch logs
			// the error and null is returned.
			instance = clazz.newInstance();
			for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				Object value;
				try {
					value = jsonObject.get(key);
					// getField finds only public fields, inherited ones included, whose name
					// equals the JSON key exactly; a key with no such field is logged and skipped,
					// and the remaining keys are still processed.
					Field f = clazz.getField(key);
					// The raw org.json value is assigned unchanged, e.g. an Integer for 3 or a
					// String for "a", so the field's type must accept it; an
					// IllegalAccessException here reaches the outer catch, which ends the loop and
					// returns the instance filled so far.
					f.set(instance, value);
				} catch (JSONException e) {
					log(e.getMessage());
					e.printStackTrace();
				} catch (SecurityException e) {
					log(e.getMessage());
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					log(e.getMessage());
					e.printStackTrace();
				}
			}
		} catch (InstantiationException e) {
			log(e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			log(e.getMessage());
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * 把JSONObject中的数据填充到一个HashMap里面去
	 * 
	 * @param jsonObject
	 *            json对象
	 * @return 包含JSONObject中所有字段数据的HashMap
	 * 
	 */
	public static Map<String, Object> getJsonData(JSONObject jsonObject) {
		// Shallow copy: nested objects and arrays are stored as JSONObject and JSONArray values
		// and are not turned into maps.
		Map<String, Object> item = new HashMap<String, Object>();
		for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value;
			try {
				value = jsonObject.get(key);
				item.put(key, value);
			} catch (JSONException e) {
				log(e.getMessage());
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * 把一个json格式的数组转换为一个List<Map>集合，以供SimpleAdapter适配器构造
	 * 
	 * @param jsonArray
	 *            json数组
	 * @return Map<String, Object>集合，以供SimpleAdapter适配器构造
	 * 
	 */
	public static List<Map<String, Object>> getListData(JSONArray jsonArray) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object, and that element is
				// logged and left out of the list.
				Map<String, Object> map = getJsonData(jsonArray
						.getJSONObject(i));
				// Records the element's position in the source array, not in the result list, so
				// for [obj, 5, obj] the two maps get 0 and 2; a key_ui_count entry already in the
				// JSON is overwritten.
				map.put(KEY_UI_COUNT, i);
				list.add(map);
			} catch (JSONException e) {
				log(e.getMessage());
				e.printStackTrace();
			}
		}
		return list;
	}

	private static void log(String msg) {
		if (debug)
			Log.i(JsonHelper.class.getSimpleName(), msg);
	}

}
