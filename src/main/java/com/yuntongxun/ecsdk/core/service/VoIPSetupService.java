/*
 * Declares a Binder remote-call contract of 56 operations for a voice and video calling service,
 * shared by two sides of the same interface. On the service side, Stub.onTransact takes an
 * incoming transaction code, checks the interface token, and reads the arguments from the request
 * Parcel. It then calls the matching abstract method and writes any result into the reply. On the
 * client side, Proxy writes the same arguments in the same order under the same code, blocks on
 * transact, and reads the reply back. asInterface decides which side a caller gets: the service
 * object itself when it lives in the same process, otherwise a Proxy wrapping the binder.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

/**
 * Every method can throw RemoteException because a call may cross a process boundary through
 * Proxy. Each method is bound to one fixed transaction number shared by Stub.onTransact and Proxy,
 * so renumbering one side alone breaks the pairing.
 */
public interface VoIPSetupService extends IInterface
{
  /**
   * Sent as transaction 51. Arguments travel as int, int, float, int in declaration order, and one
   * int comes back.
   */
  public abstract int setVideoParams(int width, int height, float scale, int mode)
    throws RemoteException;

  /**
   * Sent as transaction 9 with a String and a float; the int result is returned to the caller
   * unchanged.
   */
  public abstract int setStreamVolume(String callId, float volume)
    throws RemoteException;

  /**
   * Sent as transaction 55, the call with the most arguments. The eleven values are written and
   * read strictly in declaration order (String, String, int, String, int, int, String, String,
   * int, int, int), so adding or reordering a parameter must be mirrored on both sides.
   */
  public abstract int dialCall(String first, String second, int third, String fourth, int fifth, int sixth, String seventh, String eighth, int ninth, int tenth, int eleventh)
    throws RemoteException;

  /**
   * Transaction 49: the String key, the boolean as an int (1 or 0), then the int value; one int is
   * returned.
   */
  public abstract int setNetworkOption(String key, boolean enabled, int value)
    throws RemoteException;

  /**
   * Transaction 7: key, boolean as int, then the two ints in order; returns one int.
   */
  public abstract int setEncodeOption(String key, boolean enabled, int first, int second)
    throws RemoteException;

  /**
   * Transaction 35: String, boolean as int, String; returns one int.
   */
  public abstract int setCallFlag(String key, boolean enabled, String value)
    throws RemoteException;

  /**
   * Transaction 1, the lowest code; the boolean crosses as 1 or 0 and one int comes back.
   */
  public abstract int setSpeakerMode(boolean enabled)
    throws RemoteException;

  /**
   * Transaction 18: boolean as int, String, int, String, in that order; returns one int.
   */
  public abstract int setRecordMode(boolean enabled, String first, int value, String second)
    throws RemoteException;

  /**
   * Transaction 8: two booleans, each sent as its own int, first before second.
   */
  public abstract int setMuteOptions(boolean first, boolean second)
    throws RemoteException;

  /**
   * Transaction 21 with no arguments; the reply carries one String, which may be null.
   */
  public abstract String getVersion()
    throws RemoteException;

  /**
   * Transaction 13: the int type is written before the two Strings; returns a String.
   */
  public abstract String queryConfig(int type, String first, String second)
    throws RemoteException;

  /**
   * Transaction 22: one String in, one String out.
   */
  public abstract String getAccountState(String account)
    throws RemoteException;

  /**
   * Transaction 12: three Strings in declaration order; returns a String.
   */
  public abstract String queryAccount(String first, String second, String third)
    throws RemoteException;

  /**
   * Transaction 6: one float, no result beyond the exception header.
   */
  public abstract void setMicGain(float gain)
    throws RemoteException;

  /**
   * Transaction 2: one int, void reply.
   */
  public abstract void setNetworkType(int type)
    throws RemoteException;

  /**
   * Transaction 15: width then height as two ints, void reply.
   */
  public abstract void setResolution(int width, int height)
    throws RemoteException;

  /**
   * Transaction 30: three ints, a String, the boolean as an int, then the float; void reply.
   */
  public abstract void configureStream(int first, int second, int third, String name, boolean enabled, float factor)
    throws RemoteException;

  /**
   * Transaction 32. A null argument is allowed: it is sent as a single 0 marker and arrives at the
   * service as null.
   */
  public abstract void setUserInfo(VoIPCallUserInfo userInfo)
    throws RemoteException;

  /**
   * Transaction 5: two Strings, void reply.
   */
  public abstract void setCredentials(String first, String second)
    throws RemoteException;

  /**
   * Transaction 39: String key then the boolean as an int; void reply.
   */
  public abstract void setOptionEnabled(String key, boolean enabled)
    throws RemoteException;

  /**
   * Transaction 33: boolean as int, then two Strings; void reply.
   */
  public abstract void setLogOption(boolean enabled, String first, String second)
    throws RemoteException;

  /**
   * Transaction 52: two ints in, one int out.
   */
  public abstract int getQualityLevel(int first, int second)
    throws RemoteException;

  /**
   * Transaction 25: one String in, one int out.
   */
  public abstract int getAccountStatus(String account)
    throws RemoteException;

  /**
   * Transaction 10: String then float; returns one int. Its wire layout matches transaction 9, so
   * only the code tells the two apart.
   */
  public abstract int setPlayVolume(String callId, float volume)
    throws RemoteException;

  /**
   * Transaction 24: two Strings in, one int out.
   */
  public abstract int checkAccount(String first, String second)
    throws RemoteException;

  /**
   * Transaction 3: boolean as int in, one int out.
   */
  public abstract int setAutoAnswer(boolean enabled)
    throws RemoteException;

  /**
   * Transaction 41. The result is nullable: the reply carries a 1 followed by the object's fields,
   * or just a 0 when the service returned null.
   */
  public abstract CallStatisticsInfo getCallStatistics(String callId, boolean flag)
    throws RemoteException;

  /**
   * Transaction 14: no arguments, one String returned.
   */
  public abstract String getDeviceId()
    throws RemoteException;

  /**
   * Transaction 43: two booleans as ints; returns a String.
   */
  public abstract String getCodecInfo(boolean first, boolean second)
    throws RemoteException;

  /**
   * Transaction 38: one int, void reply.
   */
  public abstract void setCameraIndex(int index)
    throws RemoteException;

  /**
   * Transaction 34: same layout as transaction 33 (boolean as int, two Strings) but a different
   * code.
   */
  public abstract void setTraceOption(boolean enabled, String first, String second)
    throws RemoteException;

  /**
   * Transaction 50: one int in, one int out.
   */
  public abstract int getFrameRate(int value)
    throws RemoteException;

  /**
   * Transaction 53: two ints in, one int out.
   */
  public abstract int getBitrate(int first, int second)
    throws RemoteException;

  /**
   * Transaction 26: one String in, one int out.
   */
  public abstract int getUserState(String user)
    throws RemoteException;

  /**
   * Transaction 46: two Strings in, one int out.
   */
  public abstract int getRoomState(String first, String second)
    throws RemoteException;

  /**
   * Transaction 4: boolean as int in, one int out.
   */
  public abstract int setAecEnabled(boolean enabled)
    throws RemoteException;

  /**
   * Transaction 16: no arguments; the service writes 1 or 0 and the client treats any nonzero int
   * as true.
   */
  public abstract boolean isInCall()
    throws RemoteException;

  /**
   * Transaction 54: one int in, one int out.
   */
  public abstract int getPayloadType(int value)
    throws RemoteException;

  /**
   * Transaction 28: one String in, one int out.
   */
  public abstract int deleteAccount(String account)
    throws RemoteException;

  /**
   * Transaction 47: two Strings in, one int out.
   */
  public abstract int removeBinding(String first, String second)
    throws RemoteException;

  /**
   * Transaction 11: boolean as int in, one int out.
   */
  public abstract int setAgcEnabled(boolean enabled)
    throws RemoteException;

  /**
   * Transaction 17: no arguments; boolean result carried as 1 or 0.
   */
  public abstract boolean isRecording()
    throws RemoteException;

  /**
   * Transaction 31: one String in, one int out.
   */
  public abstract int getErrorCode(String key)
    throws RemoteException;

  /**
   * Transaction 19: no arguments, one String out.
   */
  public abstract String getSdkVersion()
    throws RemoteException;

  /**
   * Transaction 44: boolean as int, void reply.
   */
  public abstract void setHandsFree(boolean enabled)
    throws RemoteException;

  /**
   * Transaction 20: no arguments and no result; only an exception can come back.
   */
  public abstract void release()
    throws RemoteException;

  /**
   * Transaction 36: one String in, boolean out as an int.
   */
  public abstract boolean isRegistered(String account)
    throws RemoteException;

  /**
   * Transaction 37: one String in, one String out.
   */
  public abstract String getUserData(String key)
    throws RemoteException;

  /**
   * Transaction 23: the array is written as a typed array (a length, then per-element null markers
   * and contents) and rebuilt on the client through CameraInfo.CREATOR.
   */
  public abstract CameraInfo[] getCameraList()
    throws RemoteException;

  /**
   * Transaction 27: no arguments, one int out.
   */
  public abstract int getCameraCount()
    throws RemoteException;

  /**
   * Transaction 40: one String in, boolean out as an int.
   */
  public abstract boolean isAccountOnline(String account)
    throws RemoteException;

  /**
   * Transaction 29: no arguments, one int out.
   */
  public abstract int getNetworkState()
    throws RemoteException;

  /**
   * Transaction 42: nullable result using the same leading 1 or 0 marker as transaction 41.
   */
  public abstract NetworkStatistic getNetworkStatistic(String callId)
    throws RemoteException;

  /**
   * Transaction 45: no arguments, one int out.
   */
  public abstract int getChannelCount()
    throws RemoteException;

  /**
   * Transaction 48: no arguments, one String out.
   */
  public abstract String getCallId()
    throws RemoteException;

  /**
   * Transaction 56, the highest code. The service side handles it after the switch in onTransact
   * rather than inside it.
   */
  public abstract int getBufferSize()
    throws RemoteException;

  /**
   * Service-side base class: a concrete service extends Stub and implements the abstract methods.
   * The Binder framework delivers incoming calls to onTransact, which decodes them and dispatches
   * to those methods.
   */
  public static abstract class Stub extends Binder
    implements VoIPSetupService
  {
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface with the same
      // string returns it. That is what lets asInterface skip the Proxy for callers in the same
      // process.
      attachInterface(this, "com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
    }

    /**
     * Turns a raw binder into the interface. A null binder gives null. A binder backed by a local
     * object implementing this interface is returned as that object, so calls become plain method
     * calls. Anything else, typically a binder from another process, is wrapped in a new Proxy
     * that marshals each call.
     */
    public static VoIPSetupService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
      if ((localInterface != null) && ((localInterface instanceof VoIPSetupService)))
        return (VoIPSetupService)localInterface;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is itself the Binder, so it hands itself out as the binder for this interface.
      return this;
    }

    /**
     * Runs on a binder thread for each incoming call. Every handled case reads arguments in
     * exactly the order Proxy wrote them, calls the abstract method, writes an empty exception
     * header, then writes the result if there is one, and returns true. An exception thrown by the
     * implementation leaves the case before writeNoException.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // All branches except code 56 end in a return, so control reaches the statements after the
      // switch only for that code.
      switch (code)
      {
      default:
        // Unknown codes go to Binder's default handling, which typically reports them as not
        // handled by returning false.
        return super.onTransact(code, data, reply, flags);
      case 1598968902:
        // IBinder.INTERFACE_TRANSACTION: answer with the interface descriptor
        reply.writeString("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        return true;
      case 1:
      {
        // enforceInterface reads and checks the token written by Proxy's writeInterfaceToken; a
        // parcel carrying another interface's descriptor is rejected with an exception before any
        // argument is read.
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value read here counts
        // as true.
        if (data.readInt() != 0)
          enabled = true;
        int result = setSpeakerMode(enabled);
        // The empty exception header must be written before the result, because Proxy's
        // readException consumes it before reading the int.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 2:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        setNetworkType(data.readInt());
        reply.writeNoException();
        return true;
      case 3:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setAutoAnswer(enabled);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 4:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setAecEnabled(enabled);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 5:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // Both arguments are read inside the call expression; Java evaluates arguments left to
        // right, so the first String read becomes the first parameter, matching the proxy's write
        // order.
        setCredentials(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        setMicGain(data.readFloat());
        reply.writeNoException();
        return true;
      case 7:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String key = data.readString();
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        // The key is read into a local before the boolean, and the two trailing ints are read left
        // to right inside the call, keeping the wire order String, int flag, int, int.
        int result = setEncodeOption(key, enabled, data.readInt(), data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 8:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // Compact form of the same nonzero-means-true decoding used elsewhere.
        boolean first = data.readInt() != 0;
        boolean second = data.readInt() != 0;
        int result = setMuteOptions(first, second);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 9:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = setStreamVolume(data.readString(), data.readFloat());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = setPlayVolume(data.readString(), data.readFloat());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 11:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setAgcEnabled(enabled);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 12:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String result = queryAccount(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 13:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // The int is read first, then the two Strings, matching queryConfig in Proxy.
        String result = queryConfig(data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 14:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String deviceId = getDeviceId();
        reply.writeNoException();
        reply.writeString(deviceId);
        return true;
      }
      case 15:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        setResolution(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case 16:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean inCall = isInCall();
        reply.writeNoException();
        // The boolean result is encoded as 1 or 0 so Proxy can decode it with a nonzero test.
        reply.writeInt(inCall ? 1 : 0);
        return true;
      }
      case 17:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean recording = isRecording();
        reply.writeNoException();
        reply.writeInt(recording ? 1 : 0);
        return true;
      }
      case 18:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setRecordMode(enabled, data.readString(), data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 19:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String sdkVersion = getSdkVersion();
        reply.writeNoException();
        reply.writeString(sdkVersion);
        return true;
      }
      case 20:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        release();
        reply.writeNoException();
        return true;
      case 21:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String version = getVersion();
        reply.writeNoException();
        reply.writeString(version);
        return true;
      }
      case 22:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String state = getAccountState(data.readString());
        reply.writeNoException();
        reply.writeString(state);
        return true;
      }
      case 23:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        CameraInfo[] cameraInfos = getCameraList();
        reply.writeNoException();
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking these objects as a return
        // value. A null array is written as length -1, which createTypedArray on the proxy side
        // turns back into null.
        reply.writeTypedArray(cameraInfos, 1);
        return true;
      }
      case 24:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = checkAccount(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 25:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getAccountStatus(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 26:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getUserState(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 27:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getCameraCount();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 28:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = deleteAccount(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 29:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getNetworkState();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 30:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // The three ints and the String are pulled into locals in wire order before the boolean
        // and the final float are read.
        int first = data.readInt();
        int second = data.readInt();
        int third = data.readInt();
        String name = data.readString();
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        configureStream(first, second, third, name, enabled, data.readFloat());
        reply.writeNoException();
        return true;
      }
      case 31:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getErrorCode(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 32:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // A leading int marks whether an object follows. 0 means the proxy sent null and nothing
        // more is read; nonzero means the object's fields follow and CREATOR rebuilds it from the
        // same parcel.
        VoIPCallUserInfo userInfo = data.readInt() != 0 ? VoIPCallUserInfo.CREATOR.createFromParcel(data) : null;
        setUserInfo(userInfo);
        reply.writeNoException();
        return true;
      }
      case 33:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = data.readInt() != 0;
        String first = data.readString();
        setLogOption(enabled, first, data.readString());
        reply.writeNoException();
        return true;
      }
      case 34:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = data.readInt() != 0;
        String first = data.readString();
        setTraceOption(enabled, first, data.readString());
        reply.writeNoException();
        return true;
      }
      case 35:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String key = data.readString();
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setCallFlag(key, enabled, data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 36:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean registered = isRegistered(data.readString());
        reply.writeNoException();
        reply.writeInt(registered ? 1 : 0);
        return true;
      }
      case 37:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String userData = getUserData(data.readString());
        reply.writeNoException();
        reply.writeString(userData);
        return true;
      }
      case 38:
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        setCameraIndex(data.readInt());
        reply.writeNoException();
        return true;
      case 39:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String key = data.readString();
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        setOptionEnabled(key, enabled);
        reply.writeNoException();
        return true;
      }
      case 40:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean online = isAccountOnline(data.readString());
        reply.writeNoException();
        reply.writeInt(online ? 1 : 0);
        return true;
      }
      case 41:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String callId = data.readString();
        boolean flag = false;
        if (data.readInt() != 0)
          flag = true;
        CallStatisticsInfo statisticsInfo = getCallStatistics(callId, flag);
        reply.writeNoException();
        // Mirror of the marker used for arguments: 1 followed by the object's fields, or a lone 0
        // when the service returned null, which Proxy reads back as null.
        if (statisticsInfo != null)
        {
          reply.writeInt(1);
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, telling the object it is being written as a
          // call result.
          statisticsInfo.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 42:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        NetworkStatistic networkStatistic = getNetworkStatistic(data.readString());
        reply.writeNoException();
        if (networkStatistic != null)
        {
          reply.writeInt(1);
          networkStatistic.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 43:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean first = data.readInt() != 0;
        boolean second = data.readInt() != 0;
        String codecInfo = getCodecInfo(first, second);
        reply.writeNoException();
        reply.writeString(codecInfo);
        return true;
      }
      case 44:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        setHandsFree(enabled);
        reply.writeNoException();
        return true;
      }
      case 45:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getChannelCount();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 46:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getRoomState(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 47:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = removeBinding(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 48:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String callId = getCallId();
        reply.writeNoException();
        reply.writeString(callId);
        return true;
      }
      case 49:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        String key = data.readString();
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        int result = setNetworkOption(key, enabled, data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 50:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getFrameRate(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 51:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int width = data.readInt();
        int height = data.readInt();
        float scale = data.readFloat();
        // The mode int is read last, after the float, matching setVideoParams in Proxy.
        int mode = data.readInt();
        int result = setVideoParams(width, height, scale, mode);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 52:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int first = data.readInt();
        int second = data.readInt();
        int result = getQualityLevel(first, second);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 53:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getBitrate(data.readInt(), data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 54:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        int result = getPayloadType(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 55:
      {
        data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
        // The eleven reads happen left to right as Java evaluates call arguments, which fixes the
        // order String, String, int, String, int, int, String, String, int, int, int that the
        // proxy's dialCall writes.
        int result = dialCall(data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      // This label has no statements; control leaves the switch and runs the code below.
      case 56:
      }
      // Reached only for code 56, since every other path through the switch has already returned;
      // this handles getBufferSize.
      data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
      int bufferSize = getBufferSize();
      reply.writeNoException();
      reply.writeInt(bufferSize);
      return true;
    }

    private static final class Proxy
      implements VoIPSetupService
    {
      /**
       * The binder of the service; every call goes through it and it is also what asBinder
       * exposes.
       */
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder()
      {
        // Returns the wrapped remote binder, not this object, so passing the interface on to
        // another process forwards the real service binder.
        return this.remote;
      }

      @Override
      public final int checkAccount(String first, String second)
        throws RemoteException
      {
        // Parcels come from a pool; both are recycled in finally so they return to it even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must come first; the service's enforceInterface checks it before reading any
          // argument.
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          // Flag 0 makes this a two-way call: the thread blocks until the service has filled the
          // reply.
          this.remote.transact(24, data, reply, 0);
          // Rethrows an exception that the service side recorded in the reply; otherwise it
          // consumes the empty header so the next read lands on the int result.
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void configureStream(int first, int second, int third, String name, boolean enabled, float factor)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(first);
          data.writeInt(second);
          data.writeInt(third);
          data.writeString(name);
          // The boolean is converted to 1 or 0 so the service's nonzero test decodes it, and it
          // sits between the String and the float as the service expects.
          data.writeInt(enabled ? 1 : 0);
          data.writeFloat(factor);
          this.remote.transact(30, data, reply, 0);
          reply.readException();
          // A void call still waits for the reply so that remote failures surface through
          // readException.
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int deleteAccount(String account)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(account);
          this.remote.transact(28, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int dialCall(String first, String second, int third, String fourth, int fifth, int sixth, String seventh, String eighth, int ninth, int tenth, int eleventh)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The write order below is the wire contract for transaction 55 and must stay identical
          // to the read order in onTransact.
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          data.writeInt(third);
          data.writeString(fourth);
          data.writeInt(fifth);
          data.writeInt(sixth);
          data.writeString(seventh);
          data.writeString(eighth);
          data.writeInt(ninth);
          data.writeInt(tenth);
          data.writeInt(eleventh);
          this.remote.transact(55, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getAccountStatus(String account)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(account);
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getAccountState(String account)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(account);
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final CallStatisticsInfo getCallStatistics(String callId, boolean flag)
        throws RemoteException
      {
        // Stays null unless the reply's marker says an object follows.
        CallStatisticsInfo statisticsInfo = null;
        int flagValue = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(callId);
          // Converts the boolean to the 1 or 0 that the service decodes with a nonzero test.
          if (flag)
            flagValue = 1;
          data.writeInt(flagValue);
          this.remote.transact(41, data, reply, 0);
          reply.readException();
          // A 0 marker means the service returned null; otherwise the object's fields follow and
          // CREATOR reads them from the reply.
          if (reply.readInt() != 0)
            statisticsInfo = CallStatisticsInfo.CREATOR.createFromParcel(reply);
          return statisticsInfo;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getCameraCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final CameraInfo[] getCameraList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(23, data, reply, 0);
          reply.readException();
          // Rebuilds the array from its length and per-element markers; a length of -1 from a null
          // array yields null.
          CameraInfo[] cameraInfos = reply.createTypedArray(CameraInfo.CREATOR);
          return cameraInfos;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getCallId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(48, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getCodecInfo(boolean first, boolean second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          // Each boolean takes its own int slot, first then second.
          data.writeInt(first ? 1 : 0);
          data.writeInt(second ? 1 : 0);
          this.remote.transact(43, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getBitrate(int first, int second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(first);
          data.writeInt(second);
          this.remote.transact(53, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getBufferSize()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(56, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getChannelCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(45, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getErrorCode(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          this.remote.transact(31, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getFrameRate(int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(value);
          this.remote.transact(50, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final NetworkStatistic getNetworkStatistic(String callId)
        throws RemoteException
      {
        NetworkStatistic networkStatistic = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(callId);
          this.remote.transact(42, data, reply, 0);
          reply.readException();
          // Same nullable-result marker as getCallStatistics: nonzero means a NetworkStatistic
          // follows in the reply.
          if (reply.readInt() != 0)
            networkStatistic = NetworkStatistic.CREATOR.createFromParcel(reply);
          return networkStatistic;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getNetworkState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getPayloadType(int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(value);
          this.remote.transact(54, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getQualityLevel(int first, int second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(first);
          data.writeInt(second);
          this.remote.transact(52, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getRoomState(String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(46, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getUserState(String user)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(user);
          this.remote.transact(26, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getUserData(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          this.remote.transact(37, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getDeviceId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getSdkVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String getVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isAccountOnline(String account)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(account);
          this.remote.transact(40, data, reply, 0);
          reply.readException();
          // Any nonzero int counts as true, matching the 1 or 0 the service writes.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isInCall()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(16, data, reply, 0);
          reply.readException();
          // Decodes the 1 or 0 that the service wrote for isInCall.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isRecording()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(17, data, reply, 0);
          reply.readException();
          // Decodes the 1 or 0 that the service wrote for isRecording.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isRegistered(String account)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(account);
          this.remote.transact(36, data, reply, 0);
          reply.readException();
          // Decodes the 1 or 0 that the service wrote for isRegistered.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String queryAccount(String first, String second, String third)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          data.writeString(third);
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final String queryConfig(int type, String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          // The int goes ahead of both Strings, the order the service reads them in.
          data.writeInt(type);
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void release()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // No arguments follow the token; the call is still synchronous, so the caller learns of
          // a remote exception.
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int removeBinding(String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(47, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setAecEnabled(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setAgcEnabled(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setAutoAnswer(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setCallFlag(String key, boolean enabled, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          // The flag sits between the two Strings, where onTransact reads it.
          data.writeInt(enabled ? 1 : 0);
          data.writeString(value);
          this.remote.transact(35, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setCameraIndex(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(index);
          this.remote.transact(38, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setCredentials(String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setEncodeOption(String key, boolean enabled, int first, int second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          // Boolean as 1 or 0, placed after the key and before the two ints.
          data.writeInt(enabled ? 1 : 0);
          data.writeInt(first);
          data.writeInt(second);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setHandsFree(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(44, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setMuteOptions(boolean first, boolean second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(first ? 1 : 0);
          data.writeInt(second ? 1 : 0);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setLogOption(boolean enabled, String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(33, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setNetworkOption(String key, boolean enabled, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          data.writeInt(enabled ? 1 : 0);
          data.writeInt(value);
          this.remote.transact(49, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setResolution(int width, int height)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(width);
          data.writeInt(height);
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setPlayVolume(String callId, float volume)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(callId);
          data.writeFloat(volume);
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setRecordMode(boolean enabled, String first, int value, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          // The flag leads here, before the String, int, String sequence.
          data.writeInt(enabled ? 1 : 0);
          data.writeString(first);
          data.writeInt(value);
          data.writeString(second);
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setSpeakerMode(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          // Code 1 must match the case in onTransact that calls setSpeakerMode.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setStreamVolume(String callId, float volume)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(callId);
          data.writeFloat(volume);
          // Same layout as setPlayVolume; only transaction code 9 versus 10 selects the method on
          // the service.
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setMicGain(float gain)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeFloat(gain);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setNetworkType(int type)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(type);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setOptionEnabled(String key, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeString(key);
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(39, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setTraceOption(boolean enabled, String first, String second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(enabled ? 1 : 0);
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(34, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setUserInfo(VoIPCallUserInfo userInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          // Nullable argument: writes a 1 followed by the object, or a lone 0 for null, which the
          // service's case 32 decodes back to null.
          if (userInfo != null)
          {
            data.writeInt(1);
            // Flag 0 because this object is an argument, not a return value; the return-value flag
            // is used only on the service's reply path.
            userInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(32, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int setVideoParams(int width, int height, float scale, int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPSetupService");
          data.writeInt(width);
          data.writeInt(height);
          // The float sits between the second and third ints, the order case 51 reads them.
          data.writeFloat(scale);
          data.writeInt(mode);
          this.remote.transact(51, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
