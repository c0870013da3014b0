/*
 * Saves a list of AndroidVideoCaptureDevice objects to a named file in the SDK storage directory
 * using Java serialization, and reads it back. getFile resolves the path and creates the file if
 * it is absent. saveList2SDCard serializes the whole list, and getStorageEntities deserializes it
 * through a class-name filter. Both stream methods catch every exception, log it, and close the
 * object stream before the file stream.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.contact.StoragePaths;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.voip.AndroidVideoCaptureDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class CacheCaptureDeviceUtil {

	/**
	 * The path is the storage directory, then a separator, then the name. If createNewFile fails,
	 * the error is only printed, so the returned File may not exist and the caller's open fails
	 * later.
	 */
	public static File getFile(String name) {
		File file = new File(StoragePaths.getStorageDir() + File.separator + name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static List<AndroidVideoCaptureDevice> getStorageEntities(String name) {
		List<AndroidVideoCaptureDevice> list = new ArrayList<AndroidVideoCaptureDevice>();
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			fileInputStream = new FileInputStream(getFile(name).toString());
			// resolveClass runs for every class descriptor in the stream: the list, its elements
			// and their field types. Any name that fails isStoredClassName throws
			// InvalidClassException, and the catch below turns that into a null return.
			objectInputStream = new ObjectInputStream(fileInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isStoredClassName(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in capture device cache");
					}
					return super.resolveClass(desc);
				}
			};
			// For a freshly created empty file, the ObjectInputStream constructor already fails
			// with EOFException while reading the stream header. The caller therefore gets null,
			// not an empty list.
			list = (List<AndroidVideoCaptureDevice>) objectInputStream.readObject();
			ECLogger.debug("ECDeviceSDK", "getStorageEntities " + "SUCCESS" + (null != list ? list.size() : 0));
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			ECLogger.error("ECDeviceSDK", "getStorageEntities get exception");
		} finally {
			if (objectInputStream != null) 
				try {
					objectInputStream.close();
					ECLogger.debug("ECDeviceSDK", "getStorageEntities objectInputStream close...");
				} catch (IOException e) {
					e.printStackTrace();
					ECLogger.error("ECDeviceSDK", "getStorageEntities get exception1");
				}
			if (fileInputStream != null) 
				try {
					fileInputStream.close();
					ECLogger.debug("ECDeviceSDK", "getStorageEntities fileInputStream close...");
				} catch (IOException e) {
					e.printStackTrace();
					ECLogger.error("ECDeviceSDK", "getStorageEntities get exception2");
				}
		}
		// Reached only after an exception, so callers must handle null.
		return null;
	}

	/**
	 * Strips leading "[" array markers. A one-letter remainder such as "[I" is a primitive array
	 * and passes. An "L...;" remainder is unwrapped, so "[Ljava.lang.String;" is checked as
	 * "java.lang.String".
	 */
	private static boolean isStoredClassName(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array && n.length() == 1) {
			return true;
		}
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("com.yuntongxun.ecsdk.");
	}

	public static void saveList2SDCard(List<AndroidVideoCaptureDevice> usageLists, String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = getFile(fileName);
			// Opening without append truncates the file, so each save replaces the earlier list. A
			// null list is written as a null reference and reads back as null.
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(usageLists);
			ECLogger.debug("ECDeviceSDK", "saveList2SDCard "
				+ "SUCCESS" + (null != usageLists ? usageLists.size() : 0));
		} catch (Exception e) {
			e.printStackTrace();
			ECLogger.error("ECDeviceSDK", "saveList2SDCard get exception1");
		} finally {
			// Closing the object stream also closes the file stream under it, so the second close
			// finds it already closed.
			if (oos != null) 
				try {
					oos.close();
					ECLogger.debug("ECDeviceSDK", "saveList2SDCard objectOutputStream close...");
				} catch (IOException e) {
					e.printStackTrace();
					ECLogger.error("ECDeviceSDK", "saveList2SDCard get exception2");
				}
			if (fos != null) 
				try {
					fos.close();
					ECLogger.debug("ECDeviceSDK", "saveList2SDCard fileOutputStream close...");
				} catch (IOException e) {
					e.printStackTrace();
					ECLogger.error("ECDeviceSDK", "saveList2SDCard get exception3");
				}
		}
	}
}
