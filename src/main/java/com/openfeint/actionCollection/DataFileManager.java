/*
 * Measures foreground time per session and queues each finished session as a database row for
 * upload. resume and pause feed commitData, which keeps the running total in static fields and
 * mirrors it to SharedPreferences so checkLast can save a session cut short by process death.
 * uploadData sends up to MAXCOUNT rows in one ActionRequest, and onResponseSucceed then deletes as
 * many rows as loadData counted into delcount. initialize must run before the lifecycle calls.
 */
package com.openfeint.actionCollection;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.openfeint.api.OpenFeintSettings;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.request.OrderedArgList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataFileManager implements Symbol {

	private static String TAG = "DataFileManager";
	private static OpenFeintSettings settings = null;
	private static boolean isInitialized = false;
	private static Context mContext = null;
	static final boolean useSql = true;
	private static DBHelper helper = null;

	private static boolean gameState = false;
	private static long lastTime = 0;
	private static long preTime = -1;
	private static String createTime = null;

	private static int delcount = 0;

	/**
	 * uploadData needs mContext and helper, so they are set first; isInitialized goes true last,
	 * keeping commitData a no-op until then.
	 */
	public static void initialize(Context c, OpenFeintSettings settings) {
		setSettings(settings);
		mContext = c;
		helper = new DBHelper(c);
		uploadData();
		isInitialized = true;
	}

	public static void Open() {
		uploadData();
	}

	public static void uploadData() {
		Log.d(TAG, "UPLOAD DATA");

		OrderedArgList args = new OrderedArgList();
		StringBuffer sb = new StringBuffer();
		List<String> s = loadData(mContext, null);
		Iterator<String> it = s.iterator();
		// No request is made when the table is empty; otherwise rows a and b are sent as "a@b@" in
		// arg0.
		if (it.hasNext()) {
			while (it.hasNext()) {
				sb.append(it.next());
				sb.append(ROW_SEPERATOR);
			}
			args.put("arg0", sb.toString());
			Log.d("my_arg", sb.toString());
			ActionRequest mq = new ActionRequest(args);
			mq.launch();
		} else {
			Log.d("my_arg", "no_data");
		}
	}

	public static void setSettings(OpenFeintSettings settings) {
		DataFileManager.settings = settings;
	}

	public static void resume(Context c) {
		commitData(c, ONRESUME);
	}

	public static void pause(Context c) {
		commitData(c, ONPAUSE);
	}

	/**
	 * Resume and pause must alternate; gameState true means a pause is expected next. Example:
	 * resume at 0 s, pause at 60 s gives lastTime 60000; resume at 70 s adds the 10 s gap, which
	 * is under MAXINTERVAL; pause at 100 s makes 100000; a resume at 200 s is past the limit, so a
	 * row with 100 seconds is saved and a new session starts.
	 */
	private static void commitData(Context c, String state) {
		if (!isInitialized) {
			Log.d(TAG, "DataFileManager has not been initialized ");
			return;
		}

		String corState;
		if (gameState) {
			corState = ONPAUSE;
		} else {
			corState = ONRESUME;
		}

		if (corState.equals(state)) {
			long curTime = System.currentTimeMillis();

			if (preTime == -1) // first start
			{
				checkLast(c);
				createTime = getFormatTimeString();
				gameState = true;
			} else {
				int interval = (int) (curTime - preTime);

				if (!gameState) {
					if (interval < MAXINTERVAL) {
						lastTime += interval;
					} else {
						saveData(c, state);
						resetData(c);
						createTime = getFormatTimeString();
					}
					gameState = true;
				} else {
					// The total is persisted on each pause so checkLast can still save it if the
					// process dies while in background.
					lastTime += interval;
					SharedPreferences sp = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
					SharedPreferences.Editor se = sp.edit();
					se.putLong(LASTTIME, lastTime).commit();
					se.putString(CREATETIME, createTime).commit();
					gameState = false;
				}
			}
			preTime = curTime;
		} else {
			resetData(c);
			gameState = true;
			createTime = getFormatTimeString();
			// The new session starts at this call, so the next pause counts from here.
			preTime = System.currentTimeMillis();
		}

	}

	private static void checkLast(Context c) {
		SharedPreferences sp = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		long last = sp.getLong(LASTTIME, 0);
		if (last != 0) {
			lastTime = last;
			createTime = sp.getString(CREATETIME, null);
			saveData(c, TAG);
			resetData(c);
		}
	}

	private static void resetData(Context c) {
		Log.d(TAG, "resteData");
		gameState = false;
		lastTime = 0;
		preTime = -1;
		createTime = null;

		SharedPreferences sp = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putLong(LASTTIME, lastTime).commit();
	}

	private static void saveData(Context c, String state) {
		// createTime is date,time, so the split yields two parts; the row is
		// date,settings.id,device id,time,seconds, with lastTime turned from milliseconds into
		// whole seconds.
		String[] s = createTime.split(COL_SEPERATOR);
		String sData = s[0] + COL_SEPERATOR + settings.id + COL_SEPERATOR
				+ getDeviceID(c) + COL_SEPERATOR + s[1] + COL_SEPERATOR + lastTime / 1000;
		saveData(c, s[0], sData);
	}

	public static String getDeviceID(Context c) {
		return OpenFeintInternal.getInstance().getUDID();
	}

	public static String getFormatTimeString() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd,HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public static void saveData(Context c, String path, String sData) {
		ContentValues values = new ContentValues();
		values.put("name", sData);
		helper.insert(values);
	}

	/**
	 * delcount ends as the number of rows returned, at most MAXCOUNT, and is the count
	 * onResponseSucceed passes to helper.delAll.
	 */
	public static List<String> loadData(Context c, String path) {
		List<String> ls = new ArrayList<String>();
		Cursor dbc = helper.query();
		delcount = 0;
		while (dbc.moveToNext()) {
			if (delcount < MAXCOUNT) {
				++delcount;
				ls.add(dbc.getString(1));
			} else {
				break;
			}
		}
		dbc.close();
		return ls;
	}

	public static void onResponseSucceed() {
		if (delcount > 0) {
			helper.delAll(delcount);
		}
	}

}
