/*
 * Writes one Serializable object to a private app file with Java serialization and reads it back,
 * using the caller's file name as the key. load and save close their stream in finally, even when
 * reading or writing throws. load returns a plain Object, so the caller casts it to the type that
 * was saved.
 */
package cn.weltalin.asxhl2007.uiframework.storage;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把一个可序列化对象保存在应用私有文件中
 */
public class StatisticsHelper {

	public static Object load(Context context, String fileName) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static void save(Context context, Serializable object, String fileName) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	public static void delete(Context context, String fileName) {
		context.deleteFile(fileName);
	}
}
