/*
 * Implements the call and call-setup interfaces as a singleton that forwards nearly every request
 * to two service objects, voIPService and callSetupService. It catches RemoteException and returns
 * a fallback result such as -1, -9, null, "" or false. It also holds the video side of a call:
 * per-user display views in remoteViews and renderers in captureRenders, which the view setters
 * fill and applyVideoView hands to videoController, registering this object as the controller's
 * frame sink. Most asynchronous requests parse the service reply into a CallResult and, on
 * success, park the caller's listener in CallbackRegistry; otherwise they report the error code at
 * once. Video methods need setVideoController to have supplied a controller first, and release
 * tears the state down and clears the singleton so the next getInstance builds a new object.
 */
package com.yuntongxun.ecsdk.core.call;

import android.app.Activity;
import android.app.PendingIntent;
import android.graphics.Rect;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.core.CallBridge;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.KeyValueStore;
import com.yuntongxun.ecsdk.core.VideoController;
import com.yuntongxun.ecsdk.core.storage.CallbackRegistry;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.VoIPService;
import com.yuntongxun.ecsdk.core.service.VoIPServiceCallback;
import com.yuntongxun.ecsdk.core.service.VoIPSetupService;
import com.yuntongxun.ecsdk.core.setup.AccountSession;
import com.yuntongxun.ecsdk.core.setup.DeviceTypeConverter;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;
import com.yuntongxun.ecsdk.core.video2.CaptureRenderer;
import com.yuntongxun.ecsdk.core.video2.VideoCaptureCallback;
import com.yuntongxun.ecsdk.core.video2.VideoConfig;
import com.yuntongxun.ecsdk.core.video2.VideoFrameSink;
import com.yuntongxun.ecsdk.core.video2.VideoRender;
import com.yuntongxun.ecsdk.core.voip.AudioDeviceAndroid;
import com.yuntongxun.ecsdk.pcloud.AudioDataProxy;
import com.yuntongxun.ecsdk.pcloud.ILZYun;
import com.yuntongxun.ecsdk.voip.video.CallSetupAware;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlRender;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.util.HashMap;

/**
 * Besides the two manager interfaces, the class is itself a VideoFrameSink and a
 * CaptureRenderer.VideoFrameCallback, which is why applyVideoView and the frame-listener setters
 * can pass this to videoController.registerFrameSink. Its mutable state is plain fields and
 * HashMaps with no locking; only getInstance is synchronized.
 */
public class VoIPCallImpl implements ECVoIPCallManager ,
            ECVoIPSetupManager ,
            VideoFrameSink ,
            CaptureRenderer.VideoFrameCallback {
    
    static final String TAG = ECLogger.tagFor(VoIPCallImpl.class);

    /**
     * Single shared instance, created lazily by getInstance and set back to null by release; a
     * later getInstance call then builds a fresh object with whatever services it is given.
     */
    private static VoIPCallImpl instance = null;

    /**
     * Target of the call-control requests. The constructor refuses null for it, and release sets
     * it to null after unregistering serviceCallback, so the object must not be used after
     * release.
     */
    private VoIPService voIPService;
    /**
     * Target of the setup and media-tuning requests. It stays null if registering the listener in
     * the constructor throws, because it is assigned only after that call, and release sets it to
     * null as well.
     */
    private VoIPSetupService callSetupService;
    /**
     * Receives onCallEvents from makeCall when a call cannot be placed; set by
     * setOnVoIPCallListener and cleared by release.
     */
    ECVoIPCallManager.OnVoIPListener voIPListener;
    ECVoIPCallManager.OnCallProcessDataListener processDataListener;
    ECVoIPSetupManager.OnMediaDataCallBackListener mediaDataListener;
    public AudioDataProxy audioDataProxy ;
    ECVoIPCallManager.OnFrameChangeListener frameListener;
    ECVoIPCallManager.OnMultiFrameChangeListener multiFrameListener;
    /**
     * Renderers keyed by user: callee names from makeCall, the remote user from getCallRemoter,
     * the fixed key "remoterShare", users passed to setDisplayView, setDisplayGlView or
     * setRemoteView, and the self key for a GL local view. delCaptureRender deletes the renderer
     * it removes; clearCaptureRenders only empties the map.
     */
    HashMap<String, VideoRender> captureRenders = new HashMap<String, VideoRender>();
    /**
     * Display views under the same keys as captureRenders; a user can have a view here and no
     * renderer there when the view is not an OpenGL2 view. attachRender pairs a renderer with its
     * view through this shared key.
     */
    HashMap<String, SurfaceView> remoteViews = new HashMap<String, SurfaceView>();
    private HashMap<String, Integer> levelMap = new HashMap<String, Integer>();
    private ECVoIPCallManager.OnPauseCallListener pauseListener;
    private ECVoIPCallManager.OnResumeCallListener resumeListener;
    /**
     * Most recent remote view, reused by makeCall to bind the view to the callee name before
     * dialling; setInnerRemoteView overwrites it, including with null.
     */
    SurfaceView remoteView;
    /**
     * Non-GL local capture view. bindLocalView overwrites it only for views that are not
     * ECOpenGlView, so binding a GL local view leaves the previous value here for applyVideoView
     * to attach.
     */
    SurfaceView captureView;
    private TextureView textureView ;
    private SurfaceView remoteShareView;
    boolean started = false;
    /**
     * Cleared only while the setGlDisplayWindow overloads rebind views; onVideoFrame drops every
     * frame while it is false.
     */
    boolean frameCallbackEnabled = true;
    boolean showRemoteView = true;
    /**
     * Set by controlRemoteVideoEnable and reset to true by release; when false, onVideoFrame
     * returns before any listener or renderer sees the frame.
     */
    private boolean remoteVideoEnabled = true;
    protected CallBridge callBridge;
    /**
     * Created once per instance with a reference back to this object; the constructor registers it
     * with voIPService and release unregisters it, so both calls must see this same object.
     */
    private final VoIPServiceCallback serviceCallback = new ServiceCallback(this);

    VideoController videoController ;
    /**
     * Handed to each CaptureRenderer that attachRender hooks to a view.
     */
    public final VideoCaptureCallback captureCallback = new CaptureCallback(this) ;

    /**
     * A null voIPService throws IllegalArgumentException, which the RemoteException handler does
     * not catch, so construction fails. If registerListener throws RemoteException, the trace is
     * printed and callSetupService is left null, because its assignment comes after that call.
     */
    private VoIPCallImpl(VoIPService voIPService , VoIPSetupService callService) {
        try {
            this.voIPService = voIPService;
            if(null == this.voIPService ) {
                throw new IllegalArgumentException("IVoIPService null");
            }
            this.voIPService.registerListener(serviceCallback);
            this.callSetupService = callService;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Synchronized so concurrent first calls create only one instance. The arguments are used only
     * when no instance exists; after that they are ignored until release sets instance back to
     * null.
     */
    public static synchronized VoIPCallImpl getInstance(VoIPService voIPService, VoIPSetupService voIPSetupService) {
        if (instance == null) {
            instance = new VoIPCallImpl(voIPService, voIPSetupService);
        }
        return instance ;
    }

    /**
     * A local view that is an ECOpenGlView is registered under the self key in remoteViews, and
     * its renderer in captureRenders when present, so onVideoFrame can draw captured frames into
     * it. Any other view, null included, simply replaces captureView.
     */
    private void bindLocalView(SurfaceView localView) {
        if (localView != null && localView instanceof ECOpenGlView) {
            ECOpenGlRender render = ((ECOpenGlView) localView).getRenderer();
            if(render != null) {
                captureRenders.put("com.yuntongxun.glRender_self", render);
            }
            remoteViews.put("com.yuntongxun.glRender_self", localView);
        } else {
            captureView = localView;
        }
    }

    /**
     * Returns true only when user is non-empty, remoteViews has entries and one was mapped to
     * user. An empty user or map returns false without logging, and a missing entry logs an error.
     * The user's renderer, if any, stays in captureRenders.
     */
    boolean delCaptureView(String user) {
        if(!StringUtils2.isEmpty(user)) {
            if(null != remoteViews && !remoteViews.isEmpty()) {
                if(null == remoteViews.remove(user)) {
                    ECLogger.error(TAG, "del capture view error , view null by %s", user);
                    return false;
                }
                ECLogger.debug(TAG, "del capture view by %s", user);
                return true;
            }
        }
        return false;
    }

    // strips the device suffix after '@'
    static String getUserName(String user) {
        // For "alice@2" the split gives ["alice","2"] and "alice" is returned. For "alice@"
        // String.split drops the trailing empty part, leaving one element, so the input comes back
        // unchanged; for "@2" the result is the empty string. Null or empty input is returned as
        // is.
        if(!TextUtils.isEmpty(user) && user.contains("@")) {
            String[] parts = user.split("@");
            if(parts.length > 1) {
                user = parts[0];
            }
        }
        return user;
    }

    /**
     * Stores the view as remoteView and, when the service reports a remote user, binds the view
     * under that key through setDisplayView. With no user, or a RemoteException in getCallRemoter,
     * only the field changes, and makeCall can later bind it under the callee name.
     */
    private void setInnerRemoteView(SurfaceView display) {
        ECLogger.debug(TAG, "setInnerRemoteView--");
        remoteView = display;
        String user = getCallRemoter();
        ECLogger.debug(TAG, "setInnerRemoteView user %s ", user);
        if(!StringUtils2.isEmpty(user)) {
            setDisplayView(user, remoteView);
        }
    }

    /**
     * Works like delCaptureView but for renderers: the removed renderer's delete is called, and
     * the result is true only when an entry existed for a non-empty user in a non-empty map.
     */
    boolean delCaptureRender(String user) {
        if(!StringUtils2.isEmpty(user)) {
            if(null != captureRenders && !captureRenders.isEmpty()) {
                VideoRender render = captureRenders.remove(user);
                if(null == render) {
                    ECLogger.error(TAG, "del capture render error , iRender null by %s", user);
                    return false;
                }
                render.delete();
                ECLogger.debug(TAG, "del capture render by %s", user);
                return true;
            }
        }
        return false;
    }

    // reads the device type from the part after '@'
    static ECDeviceType getDeviceType(String user) {
        // For "bob@3" parts[1] is "3" and DeviceTypeConverter.fromValue(3) is returned. Only the
        // second part is read, so "a@4@x" uses 4; a non-numeric part such as "bob@pc" makes
        // Integer.parseInt throw NumberFormatException. With no '@', or nothing after it, the
        // result is null.
        if(!TextUtils.isEmpty(user) && user.contains("@")) {
            String[] parts = user.split("@");
            if(parts.length > 1) {
                return DeviceTypeConverter.fromValue(Integer.parseInt(parts[1]));
            }
        }
        return null;
    }

    /**
     * Binds the share view under the fixed key "remoterShare", so each call replaces the previous
     * share view and, for a GL view, the renderer stored under that key.
     */
    private void setRemoteShareView(SurfaceView display) {
        ECLogger.debug(TAG, "setRemoteShareView--");
        remoteShareView = display;

        String user = "remoterShare";
        ECLogger.debug(TAG, "setInnerRemoteView remoterShare %s ",  user);
        if(!StringUtils2.isEmpty(user)) {
            setDisplayView(user, remoteShareView);
        }
    }

    /**
     * Keeps a window starting at index 14: 16 characters for inputs of 30 or more, 8 for inputs of
     * 22 to 29, while shorter ids come back unchanged. A 32-character id yields characters 14 to
     * 29; a 25-character id yields characters 14 to 21. The callers store the short form in
     * KeyValueStore with the full id as its value. A null id throws NullPointerException.
     */
    private static String truncateCallId(String callId) {
        if(callId.length() >= 30) {
            return callId.substring(14, 30);
        }
        return callId.length() >= 22 ? callId.substring(14, 22) : callId;
    }

    /**
     * Asks voIPService for the current remote user through getVersion; a RemoteException is logged
     * and null returned, which setInnerRemoteView treats as no user.
     */
    private String getCallRemoter() {
        try {
            return voIPService.getVersion();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e , "get RemoteException on getCallRemoter");
        }
        return null;
    }

    /**
     * Reads one call setting by key through voIPService.getInfo. A RemoteException is swallowed
     * and the empty string returned, so callers cannot tell a failed read from an empty value.
     */
    private String getConfigValue(String key) {
        try {
            return voIPService.getInfo(key);
        } catch (RemoteException e) {
        }
        return "";
    }

    /**
     * Every caller in this class checks isVideoSupported first, so videoController is non-null in
     * both blocks below. A GL capture view is attached alone and this is registered as frame sink;
     * otherwise the first CallSetupAware view among captureView and textureView receives this as
     * its setup service and both views are attached. Returns the codec string from
     * callSetupService, or null on RemoteException.
     */
    private String applyVideoView() {
        if(isVideoSupported()) {
            View captureDisplay = captureView;
            if (captureDisplay instanceof ECOpenGlView) {
                videoController.attachViews(captureView, null);
                videoController.registerFrameSink(VoIPCallImpl.this);
            } else {
                // The assignment inside the condition runs only when captureView is not
                // CallSetupAware, so captureView wins when both views qualify and textureView is
                // checked only otherwise.
                if (captureDisplay instanceof CallSetupAware
                        || (captureDisplay = textureView) instanceof CallSetupAware) {
                    ((CallSetupAware) captureDisplay).setCallSetupService(VoIPCallImpl.this);
                }
                videoController.attachViews(captureView, textureView);
            }
        }

        // Registers this as frame sink again when the self key holds a GL renderer, which
        // bindLocalView puts there for a GL local view; a missing renderer is logged at debug
        // level and skipped.
        VideoRender glRender = captureRenders.get("com.yuntongxun.glRender_self");
        if(null == glRender) {
            ECLogger.debug(TAG, "onPreviewFrame error , iRender null by %s", "com.yuntongxun.glRender_self");
        } else if (glRender instanceof ECOpenGlRender) {
            videoController.registerFrameSink(VoIPCallImpl.this);
        }

        try {
            // The first argument tells the service whether a remote view is set, the second
            // whether that view uses OpenGL2.
            return callSetupService.getCodecInfo(remoteView != null , ECOpenGlView.UseOpenGL2(remoteView));
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e ,"get RemoteException on setVideoView");
        }return  null;
    }

    final void clearRemoteViews() {
        if(null == remoteViews || remoteViews.isEmpty()) {return;}
        remoteViews.clear();
    }

    /**
     * Only empties the map; unlike delCaptureRender it does not call delete on the renderers it
     * drops.
     */
    final void clearCaptureRenders() {
        if(null == captureRenders || captureRenders.isEmpty()) {return;}
        captureRenders.clear();
        int size = captureRenders.size();
        ECLogger.debug(TAG, "delAllCaptureRender size %d ", size);
    }

    /**
     * When userName has a renderer that is a CaptureRenderer, attaches it to the same user's view
     * from remoteViews together with captureCallback; the view passed is null if none was stored.
     * The put writes back the same renderer. Returns the number of renderers, or 0 when the map is
     * null.
     */
    public final int attachRender(String userName) {
        if(null == captureRenders) {return 0;}
        if(captureRenders.containsKey(userName)) {
            VideoRender container = captureRenders.get(userName) ;
            if(container instanceof CaptureRenderer) {
                ((CaptureRenderer) container).attach(remoteViews.get(userName) , captureCallback);
            }
            captureRenders.put(userName ,container);
        }
        return captureRenders.size();
    }

    /**
     * Shared by both selectCamera overloads, which always pass enableMediaCodec as false. Without
     * video support nothing happens. Otherwise it sets capture parameters on an ECCaptureView,
     * resets capture on the controller and sends the same settings to callSetupService; a
     * RemoteException is logged and ends the method.
     */
    public final void applyCameraSelection(int cameraIndex, int capabilityIndex, int fps,
                                           Rotate rotate,
                                           boolean isRemoteZoom,
                                           boolean enableMediaCodec,
                                           float divider) {
        if(!isVideoSupported()) {
            ECLogger.error(TAG ,"selectCamera fail, not support video");
            return ;
        }
        // Defaulting here keeps rotate.name() below from throwing on a null rotation.
        if(null == rotate) {
            rotate = Rotate.ROTATE_AUTO;
        }
        try {
            if(!enableMediaCodec && captureView instanceof ECCaptureView) {
                ECLogger.debug(TAG ,"selectCamera setCaptureParams fps " + fps);
                ((ECCaptureView)captureView).setCaptureParams(cameraIndex ,capabilityIndex ,fps ,rotate);
            }
            if(null != videoController) {
                videoController.resetCapture();
            }
            ECLogger.debug(TAG, "VoIPSetupManager selectCamera3");
            if(null != callSetupService) {
                callSetupService.configureStream(cameraIndex, capabilityIndex, fps, rotate.name() , isRemoteZoom , divider);
            } else {
                ECLogger.warn(TAG , "selectCamera mCallSetupService is null");
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on selectCamera");
        }
    }

    public final void rejectCallWithIntent(PendingIntent intent) {
        try {
            voIPService.setPendingIntent(intent);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e , "get RemoteException on rejectCall");
        }
    }

    public final void setBridge(CallBridge bridge) {
        ECLogger.debug(TAG , "setbridge-----");
        this.callBridge = bridge;
    }

    /**
     * A non-null controller is exactly what isVideoSupported tests, so the methods guarded by that
     * check do nothing until this is called with a controller, and passing null switches them off
     * again.
     */
    public final void setVideoController(VideoController controller) {
        this.videoController = controller;
    }

    @Override
    public final void changeDestRect(String id, Rect destRect) {
        try {
            voIPService.setRegion(id, destRect);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e , "get RemoteException on changeDestRect");
        }
    }

    // 视频采集回调 渲染回调
    @Override
    public final void onVideoFrame(byte[] frame, int width, int height, int rotation) {
        // A frame is dropped while remote video is disabled, while a setGlDisplayWindow overload
        // is rebinding views, or when the buffer is null, the last case being logged as an error.
        if(!remoteVideoEnabled) {return;}
        if(!frameCallbackEnabled) {return;}
        if(null == frame) {
            ECLogger.error(TAG, "onPreviewFrame error , data null");
            return;
        }
        // A single-frame listener takes the frame and ends delivery. setOnFrameChangeListener and
        // setOnMultiFrameChangeListener each clear the other listener, so at most one of these two
        // branches can apply; the user arguments are passed as null.
        if(null != frameListener) {
            frameListener.onRemoteVideoFrameEvent(null ,frame ,width ,height ,rotation);
            return;
        }
        if(null != multiFrameListener) {
            multiFrameListener.onRemoteVideoFrameEvent(null, null, frame, width, height, rotation);
            return;
        }
        // With no listener set, the frame is drawn into the renderer stored under the self key
        // when it is an ECOpenGlRender, with the whole buffer length as the data size.
        VideoRender glRender = captureRenders.get("com.yuntongxun.glRender_self");
        if(null == glRender) {
            return;
        } else if (glRender instanceof ECOpenGlRender) {
            ((ECOpenGlRender)glRender).renderCapture(frame , width , height , frame.length , rotation);
        }
    }

    /**
     * Video support means only that setVideoController supplied a non-null controller; each call
     * logs the answer at debug level.
     */
    public final boolean isVideoSupported() {
        boolean support = null != videoController;
        ECLogger.debug(TAG, " isSupport video %b ", support);
        return support;
    }

    /**
     * Replaces any view for user and, for an OpenGL2 view with a renderer, stores that renderer
     * under user too. A non-GL view leaves captureRenders untouched, so a renderer from an earlier
     * GL view for the same user stays there. Always returns true; a view that is not a SurfaceView
     * makes the cast below throw ClassCastException.
     */
    public final boolean setDisplayView(String user, View displayView) {
        if(remoteViews.containsKey(user)) {
            remoteViews.remove(user);
        }
        if(ECOpenGlView.UseOpenGL2(displayView)) {
            // glRender
            ECOpenGlRender glRender = ((ECOpenGlView)displayView).getRenderer();
            if(null != glRender) {
                captureRenders.put(user, glRender);
                ECLogger.debug(TAG, "setDisplayView init glRender %s , size %d ", glRender, captureRenders.size());
            }
        }
        remoteViews.put(user, (SurfaceView)displayView);
        return true;
    }

    /**
     * Same map updates as setDisplayView but typed to ECOpenGlView, so no cast is needed and
     * nothing is logged; it always returns true.
     */
    public final boolean setDisplayGlView(String user , ECOpenGlView displayView) {
        if(remoteViews.containsKey(user)) {
            remoteViews.remove(user);
        }
        if(ECOpenGlView.UseOpenGL2(displayView)) {
            // glRender
            ECOpenGlRender glRender = displayView.getRenderer() ;
            if(null != glRender) {
                captureRenders.put(user, glRender);
            }
        }
        remoteViews.put(user, displayView);
        return true;
    }

    /**
     * Forwards the call id to voIPService.release; a RemoteException is only logged, so the caller
     * gets no sign of failure.
     */
    @Override
    public void acceptCall(String callId) {
        try {
            voIPService.release(callId);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e , "get RemoteException on acceptCall");
        }
    }

    /**
     * Contacts no service and always returns -1.
     */
    @Override
    public int acceptCallForResult(String callId) {
        return -1;
    }
    
    @Override
    public void appendUserData(String key , String value) {
        try {
            callSetupService.setCredentials(key, value);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e , "get RemoteException on appendUserData");
        }
    }

    /**
     * Clears both maps, unregisters serviceCallback, empties and drops levelMap, resets the
     * remote-video and show-view flags, and drops listeners, services and the remote view.
     * videoController, callBridge, captureView, textureView and the frame listeners keep their
     * values. Setting instance to null means a later getInstance returns a new object rather than
     * this one.
     */
    public final void release () {
        clearCaptureRenders();
        clearRemoteViews();
        if(voIPService != null ) {
            try {
                // If this throws, voIPService keeps its reference, because the assignment after it
                // is skipped.
                voIPService.unregisterListener(serviceCallback);
                voIPService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(levelMap != null) {
            levelMap.clear();
            levelMap = null ;
        }
        remoteVideoEnabled = true;
        showRemoteView = true;
        voIPListener = null ;
        processDataListener = null ;
        callSetupService = null ;
        remoteView = null ;
        instance = null ;
    }

    /**
     * Reads room, port, member and receiver prefix through getConfigValue, normalises the member
     * id and room id, and asks callBridge to cancel that member's video with the caller's
     * listener. Without a callBridge nothing happens and the listener is never called. Unlike
     * requestCurrentThreePartMemberVideo, it checks no setting for emptiness first.
     */
    @Override
    public void cancelCurrentThreePartMemberVideo(OnThirdMemberVideoListener callback) {
        String roomId = getConfigValue("roomid");
        String port = getConfigValue("port");
        String id = getConfigValue("member");
        String videoSource = getConfigValue("videoSource");

        String receiverprefix = getConfigValue("receiverprefix");
        // The member id is kept only when it starts with "8", is 14 or 16 characters long and
        // starts with the receiver prefix; any other id gets the prefix and "$" in front. With
        // prefix "8001", "80011234567890" is kept and "12345" becomes "8001$12345".
        if(!id.startsWith("8") || (id.length() != 14 && id .length() != 16) || !id.startsWith(receiverprefix)) {
            id = receiverprefix + "$" + id;
        }
        String formatRoomId = roomId;
        // Any room id of 22 or more characters is shortened by truncateCallId and the short form
        // is mapped back to the full id in KeyValueStore; shorter ids are used as read.
        if(roomId.length() >= 30 || roomId.length() >= 22) {
            formatRoomId = truncateCallId(roomId);
            KeyValueStore.put(formatRoomId, roomId);
        }
        int vp = StringUtils2.isEmpty(port) ? 0 : Integer.parseInt(port);

        if(null != callBridge) {
            callBridge.cancelThirdMemberVideo(formatRoomId, id, callback);
        }
    }

    /**
     * The flag is kept locally so onVideoFrame can drop frames, and is also passed to the
     * controller when one is set.
     */
    @Override
    public void controlRemoteVideoEnable(boolean remoteVideoEnabled) {
        this.remoteVideoEnabled = remoteVideoEnabled;
        if(isVideoSupported()) {
            if(null != videoController) {
                videoController.setRemoteVideoEnabled(remoteVideoEnabled);
            }
        }
    }

    @Override
    public int enableLoudSpeaker(boolean enabled) {
        try {
            return callSetupService.setAgcEnabled(enabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on enableLoudSpeaker");
        }return  -1;
    }

    /**
     * A null audioType and a RemoteException both end at the same error log and return false, so
     * false cannot tell a disabled setting from a failed query.
     */
    @Override
    public boolean getAudioConfig(AudioType audioType) {
        try {
            if(null != audioType) {
                return callSetupService.isRegistered(audioType.name());
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getAudioConfig");
        }
        ECLogger.error(TAG, "get audio config mode fail type %s ", audioType);
        return false;
    }

    /**
     * An empty answer gives null; a non-empty answer that names no AudioMode constant makes
     * valueOf throw IllegalArgumentException, which is not caught here.
     */
    @Override
    public AudioMode getAudioConfigMode(AudioType audioType) {
        try {
            if(null != audioType) {
                String result = callSetupService.getUserData(audioType.name());
                return StringUtils2.isEmpty(result) ? null : AudioMode.valueOf(result);
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getAudioConfigMode");
        }
        ECLogger.error(TAG, "get audio config mode fail type %s ", audioType);
        return null;
    }

    /**
     * Reads user data of kind 3 for the call through ECDevice's manager and extracts the value of
     * its servercallid entry. The manager must exist and callId must be non-empty, else null is
     * returned with an error log. The result is also null when no entry matches.
     */
    @Override
    public String getCallSid(String callId) {
        boolean result = null != ECDevice.getECVoIPCallManager() && !TextUtils.isEmpty(callId);
        if(!result) {
            ECLogger.error(TAG, "getCallSid error ,paras is null or sdk do not inited");
            return null;
        }
        String userData = ECDevice.getECVoIPCallManager().getUserData(3 , callId);
        String callSid = null;
        if(!TextUtils.isEmpty(userData)) {
            // For "a=1;servercallid=XYZ" the loop checks each non-empty segment and returns "XYZ";
            // if several segments match, the last one wins. A segment such as "servercallid=a=b"
            // splits into three parts and is ignored.
            if(userData.contains(";")) {
                String[] split = userData.split("\\;");
                if(split != null) {
                    for (String s : split) {
                        if(TextUtils.isEmpty(s)) {
                            continue;
                        }
                        if(s.startsWith("servercallid")) {
                            String[] sids = s.split("\\=");
                            if(sids != null && sids .length == 2) {
                                callSid = sids[1];
                            }
                        }
                    }
                }
            } else if(userData.startsWith("servercallid=")) {
                String[] sids = userData.split("\\=");
                if(sids != null && sids .length == 2) {
                    callSid = sids[1];
                }
            }
        }
        return callSid;
    }

    /**
     * result is true for an empty call id, so the service is asked only for a non-empty one; empty
     * ids and RemoteExceptions both log an error and return null.
     */
    @Override
    public CallStatisticsInfo getCallStatistics(String callId, boolean videoFlag) {
        boolean result = StringUtils2.isEmpty(callId);
        if(!result) {
            try {
                return callSetupService.getCallStatistics(callId, videoFlag);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCallStatistics");
            }
        }
        ECLogger.error(TAG, "get call statistics fail callid %s isVideo %b", callId, videoFlag);
        return null;
    }

    /**
     * A null or empty answer gives null; an answer that names no CallType constant makes valueOf
     * throw IllegalArgumentException, which is not caught here.
     */
    @Override
    public CallType getCallType(String callId) {
        try {
            String accountState = callSetupService.getAccountState(callId);
            return StringUtils2.isEmpty(accountState) ? null : CallType.valueOf(accountState);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCallType");
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when video is unsupported or the service call
     * throws.
     */
    @Override
    public CameraInfo[] getCameraInfos() {
        if(isVideoSupported()) {
            try {
                return callSetupService.getCameraList();
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCameraInfos");
            }
        }
        return new CameraInfo[0];
    }

    /**
     * A null codec and a RemoteException both log an error and yield false.
     */
    @Override
    public boolean getCodecEnabled(Codec codec) {
        try {
            if(null != codec) {
                return callSetupService.isAccountOnline(codec.name());
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCodecEnabled");
        }
        ECLogger.error(TAG, "get codec enable fail codec %s ", codec);
        return false;
    }

    @Override
    public String getCurrentCall() {
        try {
            return callSetupService.getSdkVersion();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCurrentCall");
        }return  null;
    }

    @Override
    public int getLocalVideoSnapshot(String callId, String path) {
        try {
            return callSetupService.getRoomState(callId, path);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getLocalVideoSnapshot");
        }
        return -1;
    }

    @Override
    public boolean getLoudSpeakerStatus() {
        try {
            return callSetupService.isInCall();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getLoudSpeakerStatus");
        }
        return false;
    }

    @Override
    public boolean getMuteStatus() {
        try {
            return callSetupService.isRecording();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getMuteStatus");
        }
        return false;
    }

    /**
     * Catches every Exception, not only RemoteException, so even a null callSetupService after
     * release yields the empty string here instead of throwing.
     */
    @Override
    public String getNativeCallId() {
        try {
            return callSetupService.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same guard as getCallStatistics: the service is asked only for a non-empty call id, and both
     * failures log and return null.
     */
    @Override
    public NetworkStatistic getNetworkStatistic(String callId) {
        boolean result = StringUtils2.isEmpty(callId);
        if(!result) {
            try {
                return callSetupService.getNetworkStatistic(callId);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getNetworkStatistic");
            }
        }
        ECLogger.error(TAG, "get network statistics fail callid %s ", callId);
        return null;
    }

    @Override
    public int getRemoteVideoSnapshot(String sp, String tp) {
        try {
            return callSetupService.removeBinding(sp, tp);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on getRemoteVideoSnapshot");
        }
        return  -1;
    }

    @Override
    public String getStatsReports() {
        try {
            return callSetupService.getDeviceId();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on getStatsReports");
        }return  null;
    }

    @Override
    public int getStreamType() {
        try {
            return callSetupService.getChannelCount();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getStreamType");
        }return  0;
    }

    /**
     * An empty callId returns null without a remote call, while a RemoteException returns the
     * empty string, so the two failures can be told apart.
     */
    @Override
    public String getUserData(int attr , String callId) {
        if(StringUtils2.isEmpty(callId)) {
            ECLogger.error(TAG, "found callId is null ,then return");
            return null;
        }
        try {
            return voIPService.getNameById(attr, callId);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e , "get RemoteException on getUserData");
        }
        return "";
    }

    @Override
    public int initDeviceInApp() {
        try {
            return callSetupService.getBufferSize();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on initDeviceInApp");
        }return  -1;
    }

    /**
     * Empty callId or caller reports 170002 to the listener at once; called is not checked.
     * Otherwise the service reply is parsed, and on success the listener is stored in
     * CallbackRegistry; on every path the listener is then called with the parsed code, or with
     * 170013 when the remote call threw.
     */
    @Override
    public void inviteJoinThreePartConf(
            String callId, String caller, String called, OnThreeInviteListener callback) {
        boolean result = StringUtils2.isEmpty(callId) || StringUtils2.isEmpty(caller);
        if(result) {
            ECLogger.error(TAG, "inviteJoinThreePartConf fail [param null ]");
            if(null != callback) {
                callback.onResult(StringUtils2.toErrorInfo(170002));
            }
            return;
        }
        int code = 170013;
        try {
            String requestId = callSetupService.queryAccount(callId, caller, called);
            CallResult callResult = CallResult.parse(requestId);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
            }
            code = Integer.valueOf(callResult.getErrorCode());

        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on inviteJoinThreePartConf");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code));
        }
    }

    @Override
    public boolean isDisconnectSoundEnabled() {
        return false;
    }

    @Override
    public boolean isIncomingSoundEnabled() {
        return false;
    }

    @Override
    public boolean isOutgoingSoundEnabled() {
        return false;
    }

    /**
     * Delegates with an empty user string.
     */
    @Override
    public String makeCall(CallType callType, String called) {
    	return makeCall(callType, called, "");
    }

    /**
     * Starts from a 170002 failure, which stands when callType is null or called is empty, and
     * switches to 171005 for a video call without video support. On the normal path the stored
     * remote view is bound to the callee name and the URL from voIPService is returned. A
     * RemoteException leaves 170002; every failure is logged, sent to the call listener when one
     * is set, and returns null.
     */
    @Override
    public String makeCall(CallType callType, String called , String user) {
        VoIPCall result = VoIPCall.createCall(callType, called, "", 170002);
        if(null != callType && !StringUtils2.isEmpty(called )) {
            if(callType == CallType.VIDEO && !isVideoSupported()) {
                result = VoIPCall.createCall(callType, called, "", 171005);
                ECLogger.error(TAG, "make call fail , not support %s", callType);
            } else {
                try {
                    // Binding happens before buildUrl, so the view is keyed under the callee name
                    // even if the remote call then throws.
                    if(null != remoteView) {
                        setDisplayView(called, remoteView);
                    }
                    String url = voIPService.buildUrl(callType.name(), called, user);
                    return url;
                } catch (RemoteException e) {
                    ECLogger.errorWithThrowable(TAG , e, "get RemoteException");
                }
            }
        }
        ECLogger.error(TAG, "make call fail called %s callType %s ", called, callType);
        if(null != voIPListener) {
            voIPListener.onCallEvents(result);
        }return  null;
    }

    /**
     * A null entity or an empty called reports 170002, with caller and callee passed back when the
     * entity exists. On a successful reply the listener is stored in CallbackRegistry with the
     * entity and the method returns without calling it; a failed reply reports its error code and
     * a RemoteException reports 170013.
     */
    @Override
    public void makeCallBack(CallBackEntity entity, final OnMakeCallBackListener listener) {
        if(null == entity) {
            ECLogger.error(TAG, "make call back fail [callBackEntity null ]");
            if(null != listener) {
                listener.onMakeCallback(StringUtils2.toErrorInfo(170002), null, null);
            }
            return;
        }

        if (StringUtils2.isEmpty(entity.called)) {
            ECLogger.error(TAG, "make call back fail [called %s ]", entity.called);
            if (listener != null) {
                listener.onMakeCallback(StringUtils2.toErrorInfo(170002), entity.caller, entity.called);
            }
            return;
        }

        int status = 170013;
        try {
            String code = voIPService.getInfo(InnerCallBackEntity.toPayload(entity));
            CallResult callResult = CallResult.parse(code);

            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry(entity, listener));
                return;
            }

            status = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on makeCallBack");
        }

        if (listener != null) {
            listener.onMakeCallback(StringUtils2.toErrorInfo(status), entity.caller, entity.called);
        }
    }

    @Override
    public int openVideoPermissionInCall(String callId) {
        try {
            return callSetupService.getErrorCode(callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * An empty callId calls the listener with 170002 and returns -1. Otherwise the listener is
     * stored in pauseListener before the request, and the result is 0 on success, the parsed error
     * code on failure, or 170013 if the remote call threw; on those paths the listener is not
     * called here.
     */
    @Override
    public int pauseCall(String callId, OnPauseCallListener callback) {
        boolean result = StringUtils2.isEmpty(callId);
        if(result) {
            if(null != callback) {
                callback.onResult(StringUtils2.toErrorInfo(170002));
            }
            return -1;
        }
        pauseListener = callback ;
        int code = 170013;
        try {
            String callRet = voIPService.readItem(callId);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                return 0;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on pauseCall");
        }
        return  code;
    }

    /**
     * Uses videoController without a null check, so a controller must have been set through
     * setVideoController, or this throws NullPointerException.
     */
    @Override
    public void pushScreenFrame(byte[] videoFrame, int inSize, int outSize, int angle) {
        videoController.pushFrame(videoFrame ,inSize ,outSize ,angle);
    }

    @Override
    public String queryCall() {
        try {
            return callSetupService.getCallId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the pattern shared with the other recording requests below: success parks the
     * listener in CallbackRegistry and returns, while a failed reply, or a RemoteException that
     * leaves 170013, calls it once with that code and null results.
     */
    @Override
    public void recordP2pDelete(String roomId,
                                String webBaseUrl, String appName, String appKey,
                                final OnRecordP2pDeleteListener callback) {
        int code = 170013;
        try {
            String callRet = voIPService.formatFour(roomId, webBaseUrl, appName, appKey);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
                return;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on recordP2pDelete");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code) , null ,null);
        }
    }

    /**
     * Same reply handling as recordP2pDelete, with the request built from the room id and base
     * URL.
     */
    @Override
    public void recordP2pGetFileList(
            String roomId, String webBaseUrl, final OnRecordP2pGetFileListListener callback) {int code = 170013;
        try {
            String callRet = voIPService.resolveName(roomId, webBaseUrl);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
                return;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on recordP2pGetFileList");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code) , null ,null);
        }
    }

    /**
     * Same reply handling as recordP2pDelete; all five values go to the service unchanged.
     */
    @Override
    public void recordP2pSwitchMember(
            String sid, String url,
            String roomId, String memberId, String layout,
            final OnRecordP2pSwitchMemberListener callback) {int code = 170013;
        try {
            String callRet = voIPService.formatFive(sid, url, roomId, memberId, layout);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
                return;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on recordP2pSwitchMember");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code) , null ,null);
        }
    }

    @Override
    public void rejectCall(String callId , int reason) {
        try {
            voIPService.setValue(callId, reason);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on rejectCall");
        }
    }

    @Override
    public void releaseCall(String callId) {
        try {
            voIPService.removeItem(callId);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on releaseCall");
        }
    }

    /**
     * Requires video source, room id, port and member id to be non-empty, otherwise it logs and
     * reports 170002. With them, the ids are normalised as in cancelCurrentThreePartMemberVideo
     * and callBridge gets the request along with the crypto settings, the parsed port and the
     * caller's view. Without a callBridge it returns without calling the listener.
     */
    @Override
    public void requestCurrentThreePartMemberVideo(
            SurfaceView videoView, OnThirdMemberVideoListener callback) {
        String roomId = getConfigValue("roomid");
        String crypto = getConfigValue("crypto");
        String cryptokey = getConfigValue("cryptokey");
        String port = getConfigValue("port");
        String id = getConfigValue("member");
        String videoSource = getConfigValue("videoSource");

        String receiverprefix = getConfigValue("receiverprefix");
        if(!StringUtils2.isEmpty(videoSource) &&
                !StringUtils2.isEmpty(roomId) &&
                !StringUtils2.isEmpty(port) &&
                !StringUtils2.isEmpty(id)) {
            // The third test compares against AccountSession.currentAccount() rather than the
            // receiver prefix, so an id can be kept here yet prefixed by
            // cancelCurrentThreePartMemberVideo.
            if(!id.startsWith("8") || (id.length() != 14 && id .length() != 16) || !id.startsWith(AccountSession.currentAccount())) {
                id = receiverprefix + "$" + id;
            }
            String formatRoomId = roomId;
            if(roomId.length() >= 30 || roomId.length() >= 22) {
                formatRoomId = truncateCallId(roomId);
                KeyValueStore.put(formatRoomId, roomId);
            }

            if(null != callBridge) {
                // The port was checked non-empty above, so the 0 fallback does not apply here; a
                // non-numeric port makes parseInt throw NumberFormatException.
                int vp = StringUtils2.isEmpty(port) ? 0 : Integer.parseInt(port);
                callBridge.requestThirdMemberVideo(formatRoomId, id, videoSource, vp,
                        crypto, cryptokey, videoView, callback);
            }
            return;
        }

        ECLogger.error(TAG, "sendCmdToRest fail [param null ]");
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(170002));
        }
    }

    /**
     * The constant's name is what gets sent, so renaming a CallType constant changes the value the
     * service receives; a null mediaType throws NullPointerException, which the handler does not
     * catch.
     */
    @Override
    public void requestSwitchCallMediaType(String callId, CallType mediaType) {
        try {
            voIPService.updateEntry(callId, mediaType.name());
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on requestSwitchCallMediaType");
        }
    }

    /**
     * A RemoteException is swallowed without logging and -1 returned.
     */
    @Override
    public int resetMicCapture(String callId, boolean capture) {
        try {
            return voIPService.checkFeature(callId, capture);
        } catch (RemoteException e) {
        }return  -1;
    }

    /**
     * Returns 0 whenever the remote call completes, whatever it did, and -1 only when it throws;
     * the exception is swallowed.
     */
    @Override
    public int resetVideoView(String typetag, String nettag) {
        try {
            voIPService.compareValues(typetag, nettag);
            return 0;
        } catch (RemoteException e) {

        }return -1;
    }

    /**
     * Uses the same service method as requestSwitchCallMediaType, sending the action's name
     * instead of a call type.
     */
    @Override
    public void responseSwitchCallMediaType(String callId, SwitchMediaTypeAction action) {
        try {
            voIPService.updateEntry(callId, action.name());
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on responseSwitchCallMediaType");
        }
    }

    /**
     * Mirrors pauseCall: stores resumeListener, returns -1 with a 170002 callback for an empty id,
     * then 0 on success, the parsed code on failure, or 170013 if the service threw.
     */
    @Override
    public int resumeCall(String callId, OnResumeCallListener callback) {
        boolean result = StringUtils2.isEmpty(callId);
        if(result) {
            if(null != callback) {
                callback.onResult(StringUtils2.toErrorInfo(170002));
            }
            return -1;
        }
        resumeListener = callback ;

        int code = 170013;
        try {
            String callRet = voIPService.fetchItem(callId);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                return 0;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on resumeCall");
        }
        return  code;
    }

    /**
     * Passes 1.0f as divider and false for media codec, so an ECCaptureView capture view receives
     * the camera parameters directly.
     */
    @Override
    public void selectCamera(
            int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean isRemoteZoom) {
        ECLogger.debug(TAG, "VoIPSetupManager selectCamera1");
        applyCameraSelection(cameraIndex, capabilityIndex, fps, rotate, isRemoteZoom, false, 1.0f);
    }

    @Override
    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate,
                             boolean isRemoteZoom, float divider) {
        ECLogger.debug(TAG, "VoIPSetupManager selectCamera2");
        applyCameraSelection(cameraIndex, capabilityIndex, fps, rotate, isRemoteZoom, false, divider);
    }

    /**
     * An empty restIp reports 170002. Otherwise, as in inviteJoinThreePartConf, a successful reply
     * stores the listener and the listener is still called at once with the parsed code; a
     * RemoteException reports 170013.
     */
    @Override
    public void sendCmdToRest(int type, String restIp, String payLoad,
                              final OnSendCmdListener callback) {
        int code = 170013;

        boolean response = StringUtils2.isEmpty(restIp);
        if(response) {
            ECLogger.error(TAG, "sendCmdToRest fail [param null ]");
            if(null != callback) {
                callback.onResult(StringUtils2.toErrorInfo(170002));
            }
            return;
        }
        try {
            String callRet = callSetupService.queryConfig(type, restIp, payLoad);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
            }
            code = Integer.valueOf(callResult.getErrorCode());
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on sendCmdToRest");
        }

        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code));
        }
    }

    @Override
    public void sendDTMF(String callId, char dtmf) {
        try {
            voIPService.sendChar(callId, dtmf);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on sendDTMF");
        }
    }

    @Override
    public void setAudioCodecPacsizeScale(float codecPacsizeScale) {
        try {
            callSetupService.setMicGain(codecPacsizeScale);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setAudioCodecPacsizeScale");
        }
    }

    /**
     * Both audioType and audioMode must be non-null; either being null, or a RemoteException, logs
     * an error and returns -1.
     */
    @Override
    public int setAudioConfigEnabled(AudioType audioType, boolean enabled, AudioMode audioMode) {
        try {
            if(null != audioType && null != audioMode) {
                return callSetupService.setCallFlag(audioType.name(), enabled, audioMode.name());
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setAudioConfigEnabled");
        }
        ECLogger.error(TAG, "set audio config enable fail type %s enabled %b mode %s", audioType, enabled, audioMode);
        return -1;
    }

    /**
     * Sets the static AudioDeviceAndroid.dataProxyEnabled to true even for a null proxy, and
     * release resets neither that flag nor the proxy field.
     */
    @Override
    public void setAudioDataProxy(AudioDataProxy audioDataProxy) {
        this.audioDataProxy = audioDataProxy ;
        AudioDeviceAndroid.dataProxyEnabled = true;
    }

    @Override
    public int setAudioManagerMode(int controlMode) {
        try {
            return callSetupService.getFrameRate(controlMode);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setAudioManagerMode");
        }
        return -1;
    }

    @Override
    public int setAudioMicrophoneGain(String callid, float value) {
        try {
            return callSetupService.setPlayVolume(callid, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setAudioTrackPlayStreamType(int streamType) {
        // DO NOTHING
    }

    @Override
    public int setAudiolevelStatus(boolean enabled, boolean flag) {
        try {
            return callSetupService.setMuteOptions(enabled, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int setBeautyFilter(boolean enabled) {
        try {
            return voIPService.setEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setBusyRingTone(boolean inCallOnly, String ringTone) {
        try {
            callSetupService.setLogOption(inCallOnly, "Disconnect", ringTone);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setBusyRingTone");
        }
    }

    /**
     * Silently ignored when no controller is set.
     */
    @Override
    public void setCapture(boolean localCapture) {
        if(null != videoController) {
            videoController.setCapturing(localCapture);
        }
    }

    /**
     * Stores the listener before asking the service, so it stays set even when the remote call
     * throws.
     */
    @Override
    public void setCaptureDataCallbackEnabled(
            boolean localEnabled, boolean remoteEnabled, ECVoIPSetupManager.OnMediaDataCallBackListener listener) {
        this.mediaDataListener = listener ;
        try {
            voIPService.setOptions(localEnabled, remoteEnabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setCaptureDataCallbackEnabled");
        }
    }

    /**
     * Wraps the ILZYun listener in LegacyMediaCallback so mediaDataListener holds a single type
     * for both overloads.
     */
    @Override
    public void setCaptureDataCallbackEnabled(boolean localEnabled, boolean remoteEnabled, final ILZYun.OnMediaDataCallBackListener listener) {
        this.mediaDataListener = new LegacyMediaCallback(this, listener);
        try {
            voIPService.setOptions(localEnabled, remoteEnabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setCaptureDataCallbackEnabled");
        }
    }

    /**
     * Ignored without video support; otherwise the view replaces captureView and the views are
     * re-attached through applyVideoView.
     */
    @Override
    public void setCaptureView(SurfaceView surfaceView) {
        if(!isVideoSupported()) {return;}
        captureView = surfaceView;
        applyVideoView();
    }

    /**
     * Same as the SurfaceView overload but stores the view in textureView, which applyVideoView
     * attaches alongside a non-GL captureView.
     */
    @Override
    public void setCaptureView(TextureView renderView) {
        if(!isVideoSupported()) {return;}
        textureView = renderView;
        applyVideoView();
    }

    /**
     * Returns right after a successful set; a null codec or a RemoteException falls through to the
     * error log.
     */
    @Override
    public void setCodecEnabled(Codec codec, boolean enabled) {
        try {
            if(null != codec) {
                callSetupService.setOptionEnabled(codec.name(), enabled);
                return;
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on getCodecEnabled");
        }
        ECLogger.error(TAG, "set codec enable fail codec %s enabled %b", codec, enabled);
    }

    /**
     * Returns -9 rather than -1 when the remote call throws; setMagicSound and setShieldMosaic do
     * the same.
     */
    @Override
    public int setCodecRed(boolean enabled) {
        try {
            return voIPService.setActive(enabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setCodecRed");
        }
        return -9;
    }
    
    /**
     * Accepts the arguments and does nothing, as do the sound-enable setters below.
     */
    @Override
    public void setConferenceView(String user , ECOpenGlView renderer) {
    }

    @Override
    public void setDisconnectSoundEnabled(boolean enabled) {
    }

    @Override
    public int setEasyMagicSound(String callId , boolean vad ,int mode) {
        try {
            return callSetupService.setNetworkOption(callId, vad, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }return  -1;
    }

    /**
     * bindLocalView and setInnerRemoteView must update the fields and maps before applyVideoView
     * reads captureView, remoteView and the self renderer.
     */
    @Override
    public void setGlDisplayWindow(ECOpenGlView local , ECOpenGlView remote) {
        ECLogger.debug(TAG, "setGlDisplayWindow");
        if(!isVideoSupported()) {return;}
        // frame callbacks are suspended while the views are rebound
        frameCallbackEnabled = false;

        bindLocalView(local);
        setInnerRemoteView(remote);
        applyVideoView() ;
        frameCallbackEnabled = true;
    }

    /**
     * externDisplay is bound under the "remoterShare" key through setRemoteShareView before the
     * views are applied.
     */
    @Override
    public void setGlDisplayWindow(ECOpenGlView local ,
                                   ECOpenGlView remote , ECOpenGlView localShareFile ,
                                   ECOpenGlView externDisplay) {
        ECLogger.debug(TAG, "setGlDisplayWindow2");
        if(!isVideoSupported()) {return;}
        // frame callbacks are suspended while the views are rebound
        frameCallbackEnabled = false;
        // As in the two-view overload, applyVideoView re-attaches videoController to the new
        // views.
        bindLocalView(local);
        setInnerRemoteView(remote);
        setRemoteShareView(externDisplay);
        applyVideoView() ;
        frameCallbackEnabled = true;
    }

    /**
     * Sends the "HangUp" tag through setTraceOption, while the busy, incoming, outgoing and silent
     * ring settings go through setLogOption with their own tags.
     */
    @Override
    public void setHangUpRingUrl(boolean inCallOnly, String ringTone) {
        try {
            callSetupService.setTraceOption(inCallOnly, "HangUp", ringTone);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setOutGoingRingUrl");
        }
    }

    @Override
    public void setInComingRingUrl(boolean inCallOnly, String ringTone) {
        try {
            callSetupService.setLogOption(inCallOnly, "InComing", ringTone);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setInComingRingUrl");
        }
    }

    /**
     * Sends the "Ring_silent" tag with inCallOnly false and an empty tone.
     */
    @Override
    public void setIncomingCallRingSilent() {
        try {
            callSetupService.setLogOption(false, "Ring_silent", "");
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setIncomingCallRingSilent");
        }
    }

    @Override
    public void setIncomingSoundEnabled(boolean enabled) {
    }

    @Override
    public int setLevelIdc(int width , int height , float rate , int bitRate) {
        try {
            return callSetupService.setVideoParams(width, height, rate, bitRate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A RemoteException is swallowed without logging and -1 returned; setLocalShareDevice and
     * setSoftSpeak below behave the same way.
     */
    @Override
    public int setLocalCamera(String callId , boolean enabled) {
        try {
            return voIPService.enableFeature(callId, enabled);
        } catch (RemoteException e) {
        }
        return -1;
    }

    @Override
    public int setLocalShareDevice(String callId , boolean enabled) {
        try {
            return voIPService.applyOption(callId, enabled);
        } catch (RemoteException e) {

        }return -1;
    }

    @Override
    public int setMTU(int mtu) {
        try {
            return callSetupService.getPayloadType(mtu);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setMTU");
        }
        return -1;
    }
    
    @Override
    public int setMagicSound(String callId, boolean enabled, int lowPass, int playDelay) {
        try {
            return callSetupService.setEncodeOption(callId, enabled, lowPass, playDelay);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setMagicSound");
        }
        return  -9;
    }

    @Override
    public int setMute(boolean mute) {
        try {
            return callSetupService.setSpeakerMode(mute);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setMute");
        }
        return  -1;
    }

    @Override
    public void setNatTraversal(boolean openNatTraversal) {
        try {
            callSetupService.setHandsFree(openNatTraversal);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e , "get RemoteException on setNatTraversal");
        }
    }

    /**
     * Does nothing without a controller.
     */
    @Override
    public void setNeedCapture(boolean cap) {
        if(isVideoSupported()) {
            videoController.setCaptureEnabled(cap);
        }
    }

    /**
     * The texture view becomes the capture target and the surface view goes through
     * setInnerRemoteView before both are applied; captureView is left as it was.
     */
    @Override
    public void setNewVideoView(SurfaceView remote , TextureView cap) {
        if(!isVideoSupported()) {return;}
        textureView = cap;
        setInnerRemoteView(remote);
        applyVideoView();
    }

    /**
     * Setting this listener clears the multi-frame listener and registers this as frame sink when
     * a controller exists.
     */
    @Override
    public void setOnFrameChangeListener(OnFrameChangeListener l) {
        frameListener = l ;
        multiFrameListener = null;
        ECLogger.debug(TAG, "start up setOnFrameChangeListener");
        if(null != videoController) {
            videoController.registerFrameSink(this);
        }
    }

    /**
     * Mirror of setOnFrameChangeListener: clears the single-frame listener so onVideoFrame reaches
     * this one.
     */
    @Override
    public void setOnMultiFrameChangeListener(OnMultiFrameChangeListener l) {
        multiFrameListener = l;
        frameListener = null;
        ECLogger.debug(TAG, "start up setOnMultiFrameChangeListener");
        if(null != videoController) {
            videoController.registerFrameSink(this);
        }
    }

    @Override
    public void setOnVoIPCallListener(OnVoIPListener listener) {
        voIPListener = listener ;
    }

    @Override
    public void setOutGoingRingUrl(boolean inCallOnly, String ringTone) {
        try {
            callSetupService.setLogOption(inCallOnly, "OutGoing", ringTone);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setOutGoingRingUrl");
        }
    }

    @Override
    public void setOutgoingSoundEnabled(boolean enabled) {
    }

    @Override
    public int setPlayoutGain(String callid, float value) {
        try {
            return callSetupService.setStreamVolume(callid, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }return  -1;
    }

    /**
     * Writes a static field on VideoConfig, so the rotation is shared by all users of that class
     * and not tied to this instance or to a call.
     */
    @Override
    public void setPreviewRotation(int degree) {
    	VideoConfig.previewRotation = degree;
    }

    /**
     * The listener is replaced before the service call and stays set even if that call throws.
     */
    @Override
    public void setProcessDataEnabled(
            String callId, boolean codecCapture, boolean codecPostProcess,
            ECVoIPCallManager.OnCallProcessDataListener processDataListener) {
        this.processDataListener = processDataListener ;
        try {
            voIPService.setFlags(callId, codecCapture, codecPostProcess);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setProcessDataEnabled");
        }
    }

    /**
     * Ignored without video support; otherwise the view is bound to the current remote user and
     * the views are re-applied.
     */
    @Override
    public void setRemoteView(SurfaceView remoteView) {
        if(!isVideoSupported()) {return;}
        setInnerRemoteView(remoteView);
        applyVideoView();
    }

    /**
     * Same map updates as setDisplayGlView but without a return value and without an
     * isVideoSupported check, so the maps change even when no controller is set.
     */
    @Override
    public void setRemoteView(String user , ECOpenGlView displayView) {
        ECLogger.error(TAG, "setDisplayViewConf");
        if(remoteViews.containsKey(user)) {
            remoteViews.remove(user);
        }
        if(ECOpenGlView.UseOpenGL2(displayView)) {
            // glRender
            ECOpenGlRender glRender = displayView.getRenderer();
            if(null != glRender) {
                captureRenders.put(user, glRender);
                ECLogger.debug(TAG, "setDisplayView init glRender %s , size %d ", glRender, captureRenders.size());
            }
        }
        remoteViews.put(user, displayView);
    }
    
    @Override
    public int setReportEngineEnable(boolean enabled) {
        try {
            return callSetupService.setAecEnabled(enabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e,"get RemoteException on setReportEngineEnable");
        }return  -1;
    }

    @Override
    public int setRequestKeyFrameMode(int enabled) {
        try {
            return voIPService.getState(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int setRtpKeepaliveInterval(
            int payload, int keepaliveIntervalSeconds) {
        try {
            return callSetupService.getBitrate(payload, keepaliveIntervalSeconds);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e,"get RemoteException on setRtpKeepaliveInterval");
        }return -1;
    }

    @Override
    public int setSDPProfile(int mode, int sample_rate) {
        try {
            return callSetupService.getQualityLevel(mode, sample_rate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return  -1;
    }

    /**
     * Does nothing, and logs nothing, without a controller.
     */
    @Override
    public void setScreenCaptureActivity(Activity activity) {
        if(null != videoController) {
            ECLogger.debug(TAG, "setScreenCaptureActivity");
            videoController.setScreenCaptureActivity(activity);
        }
    }

    @Override
    public void setScreenCaptureListener(ECVoIPSetupManager.OnCustomScreenShareListener listener) {
        if(null != videoController) {
            videoController.setScreenShareListener(listener);
        }
    }

    @Override
    public int setShieldMosaic(boolean enabled) {
        try {
            return callSetupService.setAutoAnswer(enabled);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e,"get RemoteException on setShieldMosaic");
        }return -9 ;
    }

    @Override
    public void setShowRemoteView(boolean showRemoteView) {
        this.showRemoteView = showRemoteView;
    }

    @Override
    public void setSipCallTimeout(int second) {
        try {
            callSetupService.setNetworkType(second);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setSipCallTimeout");
        }
    }

    @Override
    public int setSoftSpeak(String callId , boolean decodeVideo) {
        try {
            return voIPService.disableFeature(callId, decodeVideo);
        } catch (RemoteException e) {

        }return -1;
    }

    @Override
    public void setSrtpEnable(int flag, int useShareFileSDK) {
        try {
            callSetupService.setResolution(flag, useShareFileSDK);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setSrtpEnable");
        }
    }

    /**
     * A null srtpMode skips the service call; both that case and a RemoteException log and return
     * -1.
     */
    @Override
    public int setSrtpEnabled(boolean srtp, SrtpMode srtpMode, int cryptType, String cryptKey) {
        try {
            if(null != srtpMode) {
                return callSetupService.setRecordMode(srtp, srtpMode.name(), cryptType, cryptKey);
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on setSrtpEnabled");
        }
        // The key is written to the log only when empty; any non-empty key is replaced by
        // asterisks.
        ECLogger.error(TAG, "set srtp enable fail srtp %b srtpMode %s cryptType %d key %s", srtp, srtpMode, cryptType,
                StringUtils2.isEmpty(cryptKey) ? cryptKey : "******");
        return -1;
    }

    /**
     * Does nothing without video support; the rate is passed on to
     * callSetupService.setCameraIndex.
     */
    @Override
    public void setVideoBitRates(int videoRate) {
        if(!isVideoSupported()) {return;}
        try {
            callSetupService.setCameraIndex(videoRate);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setVideoBitRates");
        }
    }

    /**
     * Unlike most video methods it does not check isVideoSupported, so a controller must be set
     * beforehand or this throws NullPointerException.
     */
    @Override
    public void setVideoFilterEnable(boolean filterEnabled) {
        videoController.setFilterEnabled(filterEnabled);
    }

    /**
     * The ordinal is sent, so reordering or inserting VideoType constants changes the number the
     * service receives. A null videoType throws NullPointerException from ordinal(), which the
     * handler does not catch, and a RemoteException is swallowed.
     */
    @Override
    public void setVideoType(VideoType videoType) {
        try {
            ECLogger.debug(TAG, "setVideoType "+ videoType);
            voIPService.setMode(videoType.ordinal());
        } catch (RemoteException e) {
            
        }
    }

    /**
     * Treats the single view as the local capture view and passes null as the remote view, which
     * also clears remoteView.
     */
    @Override
    public void setVideoView(SurfaceView notifyInCall) {
        if(!isVideoSupported()) {return;}
        setVideoView(null, notifyInCall);
    }

    /**
     * Local view first, then remote, then apply: applyVideoView reads captureView and remoteView,
     * so both must be bound before it runs.
     */
    @Override
    public void setVideoView(SurfaceView remoteView , SurfaceView captureView) {
        if(!isVideoSupported()) {return;}
        bindLocalView(captureView);
        setInnerRemoteView(remoteView);
        applyVideoView();
    }

    /**
     * Adds the share view under the "remoterShare" key between binding the remote view and
     * applying the views.
     */
    @Override
    public void setVideoView(SurfaceView remoteView, SurfaceView captureView, SurfaceView shareView) {
        if(!isVideoSupported()) {return;}
        bindLocalView(captureView);
        setInnerRemoteView(remoteView);
        // 设置共享文件显示的窗体
        setRemoteShareView(shareView);
        applyVideoView();
    }

    @Override
    public int setVideoWatermark(String callId , String watermarkfile , int bb , String text,
                                 int bhighDefinite, int textSize ,
                                 String colorStr , String aa , int videoSize, int cameraPosition, int isSet) {
        try {
            return callSetupService.dialCall(
                    callId, watermarkfile, bb, text,
                    bhighDefinite, textSize,	colorStr, aa, videoSize, cameraPosition, isSet);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e,"get RemoteException on setAudioManagerMode");
        }
        return -1;
    }

    /**
     * A null info is logged and not sent.
     */
    @Override
    public void setVoIPCallUserInfo(VoIPCallUserInfo info) {
        if(null == info) {
            ECLogger.error(TAG, "set call user info fail user info null");
            return;
        }
        try {
            callSetupService.setUserInfo(info);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on setVoIPCallUserInfo");
        }
    }

    @Override
    public int startRecordMicrophone(String recordFileName) {
        try {
            return callSetupService.getUserState(recordFileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same reply handling as the recording requests above: success stores the listener and
     * returns, while a failure or a RemoteException reports the code once with null results.
     */
    @Override
    public void startRecordP2P(String merchantID, String callID, String merchantToken, String restful,
                               String layout, String url, String resolution, String frameRate, String subject,
                               final OnStartRecordP2PListener callback) {
        int code = 170013;
        try {
            String callRet = voIPService.combineNine(merchantID, callID, merchantToken, restful,
                    layout, url, resolution, frameRate, subject);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
                return;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on startRecordP2P");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code) , null , null);
        }
    }

    @Override
    public int startRecordPlayout(String recordFileName, String ssrc) {
        try {
            return callSetupService.checkAccount(recordFileName, ssrc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int startRecordSendVoice(String recordFileName) {
        try {
            return callSetupService.deleteAccount(recordFileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int startRtpDump(String callid, int testMode, String rtpdumpFileIn, int rtpdmpfilelen) {
        try {
            return voIPService.setPair(callid, testMode, rtpdumpFileIn, rtpdmpfilelen);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e , "get RemoteException on startRtpDump");
        }return -1;
    }

    /**
     * Forwards to callSetupService.release; no state kept in this object changes.
     */
    @Override
    public void stopIncomingMedia() {
        try {
            callSetupService.release();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on stopIncomingMedia");
        }
    }

    @Override
    public int stopRecordMicrophone() {
        try {
            return callSetupService.getCameraCount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same reply handling as startRecordP2P, with the request built from call id and token.
     */
    @Override
    public void stopRecordP2P(String callID, String merchantToken, final OnStopRecordP2PListener callback) {
        int code = 170013;
        try {
            String callRet = voIPService.joinValues(callID, merchantToken);
            CallResult callResult = CallResult.parse(callRet);
            if (callResult.isSuccess()) {
                CallbackRegistry.putCallback(callResult , new CallbackRegistry.CallbackEntry("" , callback));
                return;
            }
            code = callResult.getErrorCode();
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on stopRecordP2P");
        }
        if(null != callback) {
            callback.onResult(StringUtils2.toErrorInfo(code) , null , null);
        }
    }

    @Override
    public int stopRecordPlayout(String recordFileName) {
        try {
            return callSetupService.getAccountStatus(recordFileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int stopRecordSendVoice() {
        try {
            return callSetupService.getNetworkState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Like the other direct forwards, returns the service's value, or -1 after logging a
     * RemoteException.
     */
    @Override
    public int stopRtpDump(String callid, int testMode, int appNotify) {
        try {
            return voIPService.checkRange(callid, testMode, appNotify);
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG , e, "get RemoteException on stopRtpDump");
        }return -1;
    }

}
