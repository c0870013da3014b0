/*
 * Saves one object to a private preferences file as the uppercase hex text of its Java
 * serialization, and reads it back. saveLoginData serializes the object and encodes it with
 * bytesToHex. getLoginData decodes with hexToBytes and deserializes, returning null when nothing
 * is stored, the value is empty or reading fails. Both use the same file and key, so each save
 * replaces the last.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 保存登录数据对象
 */
public class LoginStore {
 
 private static final String PREFS_NAME = "login_data_save";
 private static final String KEY_LOGIN_RESULT = "loginResult";
 
 public static void saveLoginData(Context context, Object object) {
  try {
   SharedPreferences sharedPreferences = context.getSharedPreferences(
     PREFS_NAME, Context.MODE_PRIVATE);
   SharedPreferences.Editor editor = sharedPreferences.edit();
   ByteArrayOutputStream baos = new ByteArrayOutputStream();
   ObjectOutputStream oos = new ObjectOutputStream(baos);
   // The object must be Serializable; otherwise writeObject throws an IOException, which is
   // logged, and nothing is saved.
   oos.writeObject(object);
   String objectVal = bytesToHex(baos.toByteArray());
   editor.putString(KEY_LOGIN_RESULT, objectVal);
   editor.commit();
  } catch (IOException e) {
   e.printStackTrace();
   Log.e("", "保存obj失败");
  }
 }
 
 public static String bytesToHex(byte[] bytes) {
         if (bytes == null) {
          return null;
         }
         if (bytes.length == 0) {
          return "";
         }
         StringBuffer hexBuffer = new StringBuffer(bytes.length);
         for (int j = 0; j < bytes.length; j++) {
          // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 and gives "FF". A
          // value below 16 gets a leading zero, so 10 gives "0A".
          String hex = Integer.toHexString(bytes[j] & 0xFF);
          if (hex.length() < 2) {
           hexBuffer.append(0);
          }
          hexBuffer.append(hex.toUpperCase());
         }
         return hexBuffer.toString();
       }
 
 public static Object getLoginData(Context context) {
  Object object = null;
  try {
   SharedPreferences sharedPreferences = context.getSharedPreferences(
     PREFS_NAME, Context.MODE_PRIVATE);
   if (sharedPreferences.contains(KEY_LOGIN_RESULT)) {
    String objectVal = sharedPreferences.getString(KEY_LOGIN_RESULT,
      "");
    if (TextUtils.isEmpty(objectVal)) {
     return null;
    }
    byte[] buffer = hexToBytes(objectVal);
    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    ObjectInputStream ois = new ObjectInputStream(bais);
    object = ois.readObject();
    return object;
   }
  } catch (StreamCorruptedException e) {
   e.printStackTrace();
  } catch (IOException e) {
   e.printStackTrace();
  } catch (ClassNotFoundException e) {
   e.printStackTrace();
  }
  return null;
 }
 
 public static byte[] hexToBytes(String data) {
         // Upper-casing lets lowercase hex through; an odd length or any non-hex character returns
         // null.
         data = data.toUpperCase().trim();
         if (data.length() % 2 != 0) {
          return null;
         }
         byte[] baDigest = new byte[data.length() / 2];
         for (int i = 0; i < data.length(); i++) {
          int iHigh = 0;
          char cHigh = data.charAt(i);
          if ((cHigh >= '0') && (cHigh <= '9'))
           iHigh = (cHigh - 0x30) * 16;
          else if ((cHigh >= 'A') && (cHigh <= 'F'))
           iHigh = (cHigh - 0x37) * 16;
          else
           return null;
          int iLow = 0;
          // The extra increment makes each pass read two characters, so after it i/2 is the output
          // index, e.g. i = 3 writes byte 1.
          i++;
          char cLow = data.charAt(i);
          if ((cLow >= '0') && (cLow <= '9'))
           iLow = (cLow - 0x30);
          else if ((cLow >= 'A') && (cLow <= 'F'))
           iLow = (cLow - 0x37);
          else
           return null;
          baDigest[i / 2] = (byte) (iHigh + iLow);
         }
         return baDigest;
        }
}
