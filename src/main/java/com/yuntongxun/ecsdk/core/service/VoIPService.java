/*
 * Defines a remote call contract over Android Binder, with a service-side Stub that unpacks
 * incoming Parcels and a client-side Proxy that packs outgoing ones. A client passes the IBinder
 * it holds to Stub.asInterface and gets back either the same-process implementation or a Proxy.
 * Each Proxy method writes the interface token and its arguments into a Parcel and sends them
 * under that method's transaction code. It then reads back an exception header and any return
 * value. On the receiving side, onTransact switches on the same code, checks the token, reads the
 * arguments in the same order, calls the concrete subclass, and writes the result, so the code
 * constants and the per-method write and read order are the state both sides must keep in step.
 */
package com.yuntongxun.ecsdk.core.service;

import android.app.PendingIntent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;

/**
 * Every method declares RemoteException because a call may cross a process boundary through the
 * Proxy; when the caller holds the local Stub instead, the method runs directly on the
 * implementation and no Parcel is built.
 */
public interface VoIPService extends IInterface {

    /**
     * The PendingIntent may be null: the Proxy sends an int presence flag, 0 for null, or 1
     * followed by the intent's parcel form, and the Stub rebuilds the intent only when that flag
     * is nonzero.
     */
    public void setPendingIntent(PendingIntent pi) throws RemoteException;

    /**
     * The mode travels as one plain Parcel int, so any value, negatives included, reaches the
     * service exactly as sent.
     */
    public void setMode(int mode) throws RemoteException;

    /**
     * The boolean crosses the wire as 1 or 0, and the returned int is whatever the service writes
     * after its no-exception header.
     */
    public int enableFeature(String feature, boolean enable) throws RemoteException;

    /**
     * Uses the same string-then-flag layout as enableFeature; on the wire the two calls differ
     * only in their transaction code, 3 versus 4.
     */
    public int disableFeature(String feature, boolean enable) throws RemoteException;

    public int checkFeature(String feature, boolean enable) throws RemoteException;

    public int compareValues(String label, String tag) throws RemoteException;

    public int applyOption(String tag, boolean take) throws RemoteException;

    public int getState(int value) throws RemoteException;

    /**
     * The three strings are written in parameter order, and a null string survives the trip
     * because Parcel strings carry their own null marker.
     */
    public String buildUrl(String url, String domain, String feature)
            throws RemoteException;

    /**
     * InnerCallBackEntity must be Parcelable: the Proxy calls its writeToParcel and the Stub
     * rebuilds it through its CREATOR, so any field added or reordered there must change both
     * directions together; a null entity is allowed and sent as a 0 flag.
     */
    public String handleCallback(InnerCallBackEntity cb) throws RemoteException;

    public void setValue(String label, int value) throws RemoteException;

    public String getInfo(String format) throws RemoteException;

    public int setEnabled(boolean enabled) throws RemoteException;

    public void removeItem(String pair) throws RemoteException;

    public String readItem(String string) throws RemoteException;

    public String fetchItem(String string) throws RemoteException;

    /**
     * Nine strings are written and read strictly by position; swapping two arguments compiles
     * without complaint but hands each value to the wrong parameter on the service side.
     */
    public String combineNine(String one, String two, String three, String four, String five, String six,
                              String seven, String eight, String nine) throws RemoteException;

    public String joinValues(String a, String b) throws RemoteException;

    public String formatFive(String one, String two, String three, String four, String five) throws RemoteException;

    public String resolveName(String one, String two) throws RemoteException;

    public String formatFour(String one, String two, String three, String four) throws RemoteException;

    public void reset() throws RemoteException;

    public void release(String r) throws RemoteException;

    public int isAvailable(String avail) throws RemoteException;

    public int setActive(boolean active) throws RemoteException;

    public String getNameById(int id, String fmt) throws RemoteException;

    /**
     * The char is widened to an int in the Parcel and narrowed back with a cast in the Stub, so a
     * value such as 'A' goes out as 65 and arrives as 'A' again.
     */
    public void sendChar(String attr, char value) throws RemoteException;

    public void updateEntry(String attr, String value) throws RemoteException;

    public void notifyPair(String attr, String value) throws RemoteException;

    /**
     * Only the callback's binder crosses the process boundary; on the service side it is turned
     * back into a VoIPServiceCallback through VoIPServiceCallback.Stub.asInterface before the
     * implementation sees it.
     */
    public void registerListener(VoIPServiceCallback callback) throws RemoteException;

    /**
     * A null callback is sent as a null binder rather than being rejected on the client side.
     */
    public void unregisterListener(VoIPServiceCallback callback) throws RemoteException;

    /**
     * The Rect uses the same presence-flag scheme as PendingIntent, so null is a legal value the
     * implementation must handle.
     */
    public void setRegion(String level, Rect r) throws RemoteException;

    public int getCount(String type) throws RemoteException;

    /**
     * The two booleans go out as two separate ints in parameter order, 1 for true and 0 for false.
     */
    public void setFlags(String v, boolean flag1, boolean flag2) throws RemoteException;

    public int setOptions(boolean isVideo, boolean isSurf) throws RemoteException;

    public String getVersion() throws RemoteException;

    /**
     * Arguments alternate string, int, string, int on the wire, and the Stub reads them in that
     * exact sequence.
     */
    public int setPair(String name, int age, String addr,int sex) throws RemoteException;

    public int checkRange(String key, int start, int end) throws RemoteException;

    /**
     * Abstract base that a service extends to receive calls. The constructor registers this object
     * under the descriptor, asBinder returns the object itself, and onTransact turns each incoming
     * Parcel into a call on the subclass's methods.
     */
    public static abstract class Stub extends Binder implements VoIPService {
        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object when client and service share a process.
            this.attachInterface(this, "com.yuntongxun.ecsdk.core.service.IVoIPService");
        }

        /**
         * Null in gives null out. A same-process binder that registered a VoIPService yields that
         * object itself, so calls skip parceling entirely; any other binder is wrapped in a new
         * Proxy on each call, so two calls give two distinct wrappers for one binder.
         */
        public static VoIPService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            else {
                IInterface iin = obj.queryLocalInterface(
                        "com.yuntongxun.ecsdk.core.service.IVoIPService");
                // The instanceof test keeps the cast from failing if some other type was
                // registered locally under this descriptor; in that case the binder is treated as
                // remote and wrapped in a Proxy.
                return iin != null && iin instanceof VoIPService ? (VoIPService) iin
                        : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the same object can be handed to another process or
            // written with writeStrongBinder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case must read arguments in exactly the order and types the matching Proxy
            // method wrote them; a Parcel carries no field names, so one mismatch silently shifts
            // every later value.
            switch (code) {
                // The framework's interface query code is answered with the descriptor string
                // alone and needs no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    return true;
                }
                case TRANSACTION_setPendingIntent: {
                    // enforceInterface consumes the token the Proxy wrote first and throws
                    // SecurityException if it names a different interface, so a Parcel built for
                    // another interface is rejected before any argument is read.
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    PendingIntent _arg0;
                    // A nonzero presence flag means the PendingIntent's contents follow; zero
                    // leaves the argument null and nothing more is read for it.
                    if (data.readInt() != 0) {
                        _arg0 = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.setPendingIntent(_arg0);
                    // The no-exception header goes into the reply only after the call returns; if
                    // the implementation throws, this line is skipped and the exception propagates
                    // out of onTransact.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // setMode returns nothing, so the reply holds only the exception header.
                    int _arg0 = data.readInt();
                    this.setMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableFeature: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    boolean _arg1;
                    // Any nonzero int reads as true, which matches the Proxy writing 1 for true
                    // and 0 for false.
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }

                    int _result = this.enableFeature(_arg0, _arg1);
                    reply.writeNoException();
                    // The int result comes after the header; the Proxy reads the header first with
                    // readException and only then this value.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_disableFeature: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // disableFeature reads the same string-then-flag pair as enableFeature; only
                    // the case label chooses which method runs.
                    String _arg0 = data.readString();
                    boolean _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }

                    int _result = this.disableFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_checkFeature: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // checkFeature repeats the string-then-flag layout under code 5.
                    String _arg0 = data.readString();
                    boolean _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }

                    int _result = this.checkFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_compareValues: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The two strings arrive in the order label, then tag, as the Proxy wrote
                    // them.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.compareValues(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_applyOption: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // applyOption again reads one string followed by one boolean flag, under code
                    // 7.
                    String _arg0 = data.readString();
                    boolean _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }

                    int _result = this.applyOption(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // One int in and one int out, with no presence flags or strings involved.
                    int _arg0 = data.readInt();
                    int _result = this.getState(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_buildUrl: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // readString gives back null for any string the caller sent as null, so the
                    // implementation may receive null in any of the three positions.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _result = this.buildUrl(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_handleCallback: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    InnerCallBackEntity _arg0;
                    // A zero flag hands null to handleCallback; otherwise the entity's CREATOR
                    // reads exactly the fields its writeToParcel wrote on the client.
                    if (data.readInt() != 0) {
                        _arg0 = InnerCallBackEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    String _result = this.handleCallback(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setValue: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // The string is read before the int; reading the int first would consume the
                    // string's length prefix as the value.
                    int _arg1 = data.readInt();
                    this.setValue(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // A null result string is written with the null marker and reaches the Proxy
                    // as null.
                    String _result = this.getInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    boolean _arg0;
                    // Written as a single expression, this follows the same nonzero-is-true rule
                    // as the if-else blocks in other cases.
                    _arg0 = data.readInt() != 0;

                    int _result = this.setEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeItem: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // removeItem takes one string and writes no result, only the exception header.
                    this.removeItem(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readItem: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // readItem and fetchItem share an identical wire layout, one string in and one
                    // string out; only their codes, 15 and 16, tell them apart.
                    String _result = this.readItem(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_fetchItem: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _result = this.fetchItem(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_combineNine: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // The fourth string goes into _arg3String; its different name has no effect,
                    // since position is fixed purely by the order of readString calls.
                    String _arg3String = data.readString();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    String _arg6 = data.readString();
                    String _arg7 = data.readString();
                    String _arg8 = data.readString();
                    // All nine values are passed on in the order they were read, which must match
                    // the Proxy's writes one to nine.
                    String _result = this.combineNine(_arg0, _arg1, _arg2, _arg3String, _arg4, _arg5, _arg6, _arg7, _arg8);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_joinValues: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // joinValues and resolveName both read two strings and return one string,
                    // under codes 18 and 20.
                    String _result = this.joinValues(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_formatFive: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // formatFive reads five strings in sequence, under the same naming pattern as
                    // combineNine.
                    String _arg3String = data.readString();
                    String _arg4 = data.readString();
                    String _result = this.formatFive(_arg0, _arg1, _arg2, _arg3String, _arg4);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_resolveName: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _result = this.resolveName(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_formatFour: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    // formatFour reads four strings; apart from its code this case matches
                    // formatFive minus its last argument.
                    String _result = this.formatFour(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Nothing follows the token, yet a remote caller still blocks until the header
                    // is written back.
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // release takes a single string and sends back only the header.
                    this.release(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAvailable: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // isAvailable reads one string and returns one int.
                    int _result = this.isAvailable(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setActive: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    boolean _arg0;
                    // setActive decodes its flag with the same nonzero-is-true rule and returns an
                    // int.
                    _arg0 = data.readInt() != 0;

                    int _result = this.setActive(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getNameById: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Here the int is read before the string, the reverse of setValue's order,
                    // matching getNameById's parameter order.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _result = this.getNameById(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendChar: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // The cast keeps the low 16 bits; since the Proxy widens a char, the value is
                    // always within 0 to 65535 and comes back intact.
                    char _arg1 = (char) data.readInt();
                    this.sendChar(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateEntry: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // updateEntry and notifyPair both read two strings and return nothing,
                    // differing only in codes 28 and 29.
                    this.updateEntry(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyPair: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.notifyPair(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // readStrongBinder returns the binder the Proxy wrote, or null when the caller
                    // registered null, and that null is passed through to the implementation after
                    // conversion.
                    VoIPServiceCallback _arg0 = VoIPServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Unregistering reads the callback binder the same way registration does.
                    VoIPServiceCallback _arg0 = VoIPServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRegion: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    Rect _arg1;
                    // The presence check is written as 0 != readInt, which is equivalent to the
                    // other cases; a null Rect reaches setRegion as null.
                    if (0 != data.readInt()) {
                        _arg1 = Rect.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.setRegion(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCount: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // getCount maps one string to an int result.
                    int _result = this.getCount(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setFlags: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    boolean _arg1;
                    // The two flags are read in the order the Proxy wrote them, so swapping these
                    // two reads would swap the meaning of the arguments.
                    _arg1 = data.readInt() != 0;

                    boolean _arg2;
                    _arg2 = data.readInt() != 0;

                    this.setFlags(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOptions: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    boolean _arg0;
                    // setOptions reads its two flags first, then writes one int result.
                    _arg0 = data.readInt() != 0;

                    boolean _arg1;
                    _arg1 = data.readInt() != 0;

                    int _result = this.setOptions(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Only the token is consumed here, and the result string may be null.
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setPair: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // The read sequence is string, int, string, int, matching the Proxy's four
                    // writes exactly.
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    int _result = this.setPair(_arg0, _arg1, _arg2,_arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_checkRange: {
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    String _arg0 = data.readString();
                    // start and end are passed through as read; nothing here checks their order or
                    // range.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _result = this.checkRange(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed, including built-in framework codes, go to Binder.onTransact, which
            // returns false for codes it does not handle.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a remote IBinder: each method is a blocking round trip that
         * packs arguments into a pooled Parcel, calls transact, and unpacks the reply.
         */
        private static final class Proxy implements VoIPService {
            /**
             * The service's binder, set once at construction and used for every transact.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                // Returning the remote binder rather than this proxy lets callers pass the
                // service's own binder on to other components.
                return this.remote;
            }

            @Override
            public final void setPendingIntent(PendingIntent pi)
                    throws RemoteException {
                // Both Parcels come from a shared pool through obtain, and the finally block
                // returns them even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    if (pi != null) {
                        // The flag 1 tells the Stub that the intent's contents follow; without it
                        // the Stub could not tell null from a present value.
                        data.writeInt(1);
                        pi.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call, so transact blocks until the service has
                    // written its reply.
                    this.remote.transact(TRANSACTION_setPendingIntent, data, reply, 0);
                    // readException throws if the reply carries an exception header instead of the
                    // no-exception marker; it must come before any result read because that header
                    // sits first in the reply.
                    reply.readException();
                } finally {
                    // After recycle neither Parcel may be touched again, which is why any result
                    // is copied out inside the try first.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The mode is written raw; a void method still reads the reply header so that
                    // failures on the service side reach the caller.
                    data.writeInt(mode);
                    this.remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int enableFeature(String feature, boolean enable)
                    throws RemoteException {
                // res starts at 0 only so it is definitely assigned; if transact or readException
                // throws, the exception propagates and this 0 is never returned.
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(feature);
                    // true becomes 1 and false 0, which the Stub maps back with its nonzero test.
                    data.writeInt((enable) ? 1 : 0);

                    this.remote.transact(TRANSACTION_enableFeature, data, reply, 0);
                    reply.readException();
                    // The result is the single int the Stub wrote after its header.
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int disableFeature(String feature, boolean enable)
                    throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(feature);
                    // disableFeature writes the same pair as enableFeature, but sends it under
                    // code 4.
                    data.writeInt((enable) ? 1 : 0);

                    this.remote.transact(TRANSACTION_disableFeature, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int checkFeature(String feature, boolean enable)
                    throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(feature);
                    // checkFeature sends the same pair under code 5.
                    data.writeInt(enable ? 1 : 0);

                    this.remote.transact(TRANSACTION_checkFeature, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int compareValues(String label, String tag)
                    throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(label);
                    // label is written before tag, matching the Stub's read order.
                    data.writeString(tag);

                    this.remote.transact(TRANSACTION_compareValues, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int applyOption(String tag, boolean take)
                    throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(tag);
                    // take is written as 1 or 0 after the tag string.
                    data.writeInt(take ? 1 : 0);

                    this.remote.transact(TRANSACTION_applyOption, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int getState(int value) throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The single int is written and then, after the header, the int result is read
                    // back.
                    data.writeInt(value);
                    this.remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final String buildUrl(String url, String domain, String feature)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(url);
                    data.writeString(domain);
                    // Null strings are allowed and are written with the Parcel's null marker.
                    data.writeString(feature);
                    this.remote.transact(TRANSACTION_buildUrl, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String handleCallback(InnerCallBackEntity cb)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // A null entity is sent as a lone 0 flag; otherwise flag 1 is followed by
                    // whatever the entity's writeToParcel writes, with flags 0.
                    if (cb != null) {
                        data.writeInt(1);
                        cb.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_handleCallback, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final void setValue(String label, int value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(label);
                    // The label string goes first and the int second, the order the Stub expects.
                    data.writeInt(value);
                    this.remote.transact(TRANSACTION_setValue, data, reply, 0);
                    reply.readException();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getInfo(String format) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(format);
                    this.remote.transact(TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    // result stays null only if the service sent a null string, since any
                    // exception escapes before this assignment.
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final int setEnabled(boolean enabled) throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The single boolean is sent as 1 or 0, and an int result comes back.
                    data.writeInt(enabled ? 1 : 0);
                    this.remote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final void removeItem(String pair) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Only the string argument follows the token; the reply is checked for an
                    // exception and nothing else.
                    data.writeString(pair);
                    this.remote.transact(TRANSACTION_removeItem, data, reply, 0);
                    reply.readException();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String readItem(String string) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(string);
                    this.remote.transact(TRANSACTION_readItem, data, reply, 0);
                    reply.readException();
                    // readItem uses code 15, one higher than removeItem's.
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }


            @Override
            public final String fetchItem(String string) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(string);
                    this.remote.transact(TRANSACTION_fetchItem, data, reply, 0);
                    reply.readException();
                    // fetchItem differs from readItem only by sending code 16.
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String combineNine(String one, String two,
                                            String three, String four, String five, String six,
                                            String seven, String eight, String nine)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(one);
                    data.writeString(two);
                    data.writeString(three);
                    data.writeString(four);
                    data.writeString(five);
                    data.writeString(six);
                    data.writeString(seven);
                    data.writeString(eight);
                    // The nine writes follow parameter order one through nine; the Stub's nine
                    // reads depend on exactly this sequence.
                    data.writeString(nine);
                    this.remote.transact(TRANSACTION_combineNine, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String joinValues(String a, String b)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(a);
                    // a is written before b.
                    data.writeString(b);
                    this.remote.transact(TRANSACTION_joinValues, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String formatFive(String one, String two,
                                           String three, String four, String five)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(one);
                    data.writeString(two);
                    data.writeString(three);
                    data.writeString(four);
                    // formatFive writes its five strings in parameter order.
                    data.writeString(five);
                    this.remote.transact(TRANSACTION_formatFive, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String resolveName(String one, String two)
                    throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(one);
                    // resolveName writes two strings under code 20.
                    data.writeString(two);
                    this.remote.transact(TRANSACTION_resolveName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String formatFour(String one, String two,
                                           String three, String four) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(one);
                    data.writeString(two);
                    data.writeString(three);
                    // formatFour writes four strings under code 22.
                    data.writeString(four);
                    this.remote.transact(TRANSACTION_formatFour, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Only the token is sent; the call still waits for and checks the reply
                    // header.
                    this.remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void release(String r) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // release sends one string under code 23.
                    data.writeString(r);
                    this.remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int isAvailable(String avail) throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // isAvailable sends one string and reads one int.
                    data.writeString(avail);

                    this.remote.transact(TRANSACTION_isAvailable, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final int setActive(boolean active) throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // setActive sends its boolean as 1 or 0.
                    data.writeInt(active ? 1 : 0);

                    this.remote.transact(TRANSACTION_setActive, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final String getNameById(int id, String charset) throws RemoteException {
                String res = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The id goes first and the second argument after it, the reverse of
                    // setValue's string-then-int order.
                    data.writeInt(id);
                    data.writeString(charset);
                    this.remote.transact(TRANSACTION_getNameById, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public final void sendChar(String cs, char c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(cs);
                    // The char is widened to an int here; the Stub casts it back to char.
                    data.writeInt(c);
                    this.remote.transact(TRANSACTION_sendChar, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void updateEntry(String s, String entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(s);
                    // updateEntry writes its two strings under code 28.
                    data.writeString(entry);
                    this.remote.transact(TRANSACTION_updateEntry, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void notifyPair(String s, String entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(s);
                    // notifyPair writes the same two-string layout under code 29.
                    data.writeString(entry);
                    this.remote.transact(TRANSACTION_notifyPair, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerListener(VoIPServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Only the callback's binder is written, or a null binder when callback is
                    // null.
                    data.writeStrongBinder((callback != null?((IBinder)callback.asBinder()):null));
                    this.remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterListener(VoIPServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The same binder-or-null encoding as registration, sent under code 31.
                    data.writeStrongBinder((callback != null?((IBinder)callback.asBinder()):null));
                    this.remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setRegion(String l, Rect rect) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(l);
                    // Flag 1 followed by the Rect's fields, or a lone 0 for null, matching the
                    // Stub's presence check.
                    if(rect != null) {
                        data.writeInt(1);
                        rect.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_setRegion, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getCount(String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(type);
                    this.remote.transact(TRANSACTION_getCount, data, reply, 0);
                    reply.readException();
                    // Returning from inside try is fine: the int is read before finally recycles
                    // the reply.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setFlags(String l, boolean add, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    data.writeString(l);
                    // add then flag, each as 1 or 0; the Stub reads them back in this order.
                    data.writeInt(add?1:0);
                    data.writeInt(flag?1:0);
                    this.remote.transact(TRANSACTION_setFlags, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int setOptions(boolean isNeedExtra, boolean isPowerUp)
                    throws RemoteException {
                int res = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // isNeedExtra is written first and isPowerUp second.
                    data.writeInt(isNeedExtra ? 1 : 0);
                    data.writeInt(isPowerUp ? 1 : 0);

                    this.remote.transact(TRANSACTION_setOptions, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    this.remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    // The string is read before the finally block recycles the reply, so returning
                    // it directly is fine.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int setPair(String b, int p, String e, int t) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // Four values in the order string, int, string, int.
                    data.writeString(b);
                    data.writeInt(p);
                    data.writeString(e);
                    data.writeInt(t);
                    this.remote.transact(TRANSACTION_setPair, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int checkRange(String low, int up, int downSideDown) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IVoIPService");
                    // The string and two ints are written in the order the Stub reads them.
                    data.writeString(low);
                    data.writeInt(up);
                    data.writeInt(downSideDown);
                    this.remote.transact(TRANSACTION_checkRange, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION, which is 1, and each method adds its own
         * fixed offset, so the codes run from 1 for setPendingIntent to 38 for checkRange. A peer
         * built separately relies on the numbers themselves, so inserting or reordering a constant
         * changes which method a remote call reaches.
         */
        static final int TRANSACTION_setPendingIntent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setMode = TRANSACTION_setPendingIntent + 1;
        static final int TRANSACTION_enableFeature = TRANSACTION_setPendingIntent + 2;
        static final int TRANSACTION_disableFeature = TRANSACTION_setPendingIntent + 3;
        static final int TRANSACTION_checkFeature = TRANSACTION_setPendingIntent + 4;
        static final int TRANSACTION_compareValues = TRANSACTION_setPendingIntent + 5;
        static final int TRANSACTION_applyOption = TRANSACTION_setPendingIntent + 6;
        static final int TRANSACTION_getState = TRANSACTION_setPendingIntent + 7;
        static final int TRANSACTION_buildUrl = TRANSACTION_setPendingIntent + 8;
        static final int TRANSACTION_handleCallback = TRANSACTION_setPendingIntent + 9;
        /**
         * setValue is 1 + 10 = 11.
         */
        static final int TRANSACTION_setValue = TRANSACTION_setPendingIntent + 10;
        static final int TRANSACTION_getInfo = TRANSACTION_setPendingIntent + 11;
        static final int TRANSACTION_setEnabled = TRANSACTION_setPendingIntent + 12;
        static final int TRANSACTION_removeItem = TRANSACTION_setPendingIntent + 13;
        static final int TRANSACTION_readItem = TRANSACTION_setPendingIntent + 14;
        static final int TRANSACTION_fetchItem = TRANSACTION_setPendingIntent + 15;
        static final int TRANSACTION_combineNine = TRANSACTION_setPendingIntent + 16;
        static final int TRANSACTION_joinValues = TRANSACTION_setPendingIntent + 17;
        static final int TRANSACTION_formatFive = TRANSACTION_setPendingIntent + 18;
        static final int TRANSACTION_resolveName = TRANSACTION_setPendingIntent + 19;
        static final int TRANSACTION_formatFour = TRANSACTION_setPendingIntent + 20;
        static final int TRANSACTION_reset = TRANSACTION_setPendingIntent + 21;
        static final int TRANSACTION_release = TRANSACTION_setPendingIntent + 22;
        static final int TRANSACTION_isAvailable = TRANSACTION_setPendingIntent + 23;
        static final int TRANSACTION_setActive = TRANSACTION_setPendingIntent + 24;

        /**
         * The offsets continue without a gap across the blank line, so getNameById is 1 + 25 = 26.
         */
        static final int TRANSACTION_getNameById = TRANSACTION_setPendingIntent + 25;
        static final int TRANSACTION_sendChar = TRANSACTION_setPendingIntent + 26;
        static final int TRANSACTION_updateEntry = TRANSACTION_setPendingIntent + 27;
        static final int TRANSACTION_notifyPair = TRANSACTION_setPendingIntent + 28;
        static final int TRANSACTION_registerListener = TRANSACTION_setPendingIntent + 29;
        static final int TRANSACTION_unregisterListener = TRANSACTION_setPendingIntent + 30;
        static final int TRANSACTION_setRegion = TRANSACTION_setPendingIntent + 31;
        static final int TRANSACTION_getCount = TRANSACTION_setPendingIntent + 32;
        static final int TRANSACTION_setFlags = TRANSACTION_setPendingIntent + 33;
        static final int TRANSACTION_setOptions = TRANSACTION_setPendingIntent + 34;

        /**
         * getVersion is 1 + 35 = 36, and the last code, checkRange, is 1 + 37 = 38.
         */
        static final int TRANSACTION_getVersion = TRANSACTION_setPendingIntent + 35;
        static final int TRANSACTION_setPair = TRANSACTION_setPendingIntent + 36;
        static final int TRANSACTION_checkRange = TRANSACTION_setPendingIntent + 37;
    }
}
