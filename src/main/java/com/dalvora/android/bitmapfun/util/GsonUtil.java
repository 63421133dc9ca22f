/*
 * Converts between text and objects: JSON into bean classes with Gson, and lists to and from
 * Base64 text for SharedPreferences. SceneList2String and String2SceneList are a pair; the second
 * reads what the first writes.
 */
package com.dalvora.android.bitmapfun.util;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	/**
	 * 将List序列化为字符串，存入SharedPreferences
	 */
	public static String SceneList2String(List<?> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Copying into an ArrayList writes a known serializable list type whatever the caller
		// passed. Every element must still be Serializable, or writeObject throws
		// NotSerializableException.
		out.writeObject(new ArrayList<Object>(list));
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 从SharedPreferences中的字符串还原List；空字符串得到空List
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> String2SceneList(String str) throws IOException,
			ClassNotFoundException {
		if (str == null || str.length() == 0) {
			return new ArrayList<T>();
		}
		// Both sides use Base64.DEFAULT, so the line breaks the encoder inserts are accepted on
		// decode.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return (List<T>) in.readObject();
		} finally {
			in.close();
		}
	}
}
