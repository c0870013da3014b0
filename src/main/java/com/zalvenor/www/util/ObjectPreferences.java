/*
 * Stores Serializable objects in a SharedPreferences supplied by the caller as Base64 text of
 * their Java serialization. It reads them back by key and removes keys, and each write commits at
 * once.
 */
package com.zalvenor.www.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectPreferences {
	private SharedPreferences preferences;
	public ObjectPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * 将obj对象保存到sharedpreferences，只要实现了serializable接口的对象都可以被保存
	 *
	 * @param key    保存在sharedPreferences的key
	 * @param object 实现了serializable接口的对象
	 */
	public void putObject(String key, Object object) {

		// A null key or object leaves any stored value untouched.
		if (object == null || key == null) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();
		// DEFAULT flags add line breaks, and getObject decodes with the same flags.
		String string = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		editor.putString(key, string);
		editor.commit();
	}

	/**
	 * 根据key读取保存的对象，没有保存时返回null
	 * @param key
	 * @return
	*/
	public Object getObject(String key) {
		// A missing key gives null, and so does any failure to deserialize below.
		String objectVal = preferences.getString(key, null);
		if (objectVal == null) {
			return null;
		}
		byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据key删除
	 *
	*/
	public void remove(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
}
