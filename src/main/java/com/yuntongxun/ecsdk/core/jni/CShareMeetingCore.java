/*
 * Declares the Java side of a native meeting library through JNI. Every member is a static native
 * method, so the class holds no state and each call goes straight to native code. Most methods
 * return a String; the RTP dump, control and SSRC methods return an int, and a few return nothing.
 * Results come back either as these return values or through the object registered with
 * setCallBackObj, which native code invokes by method name and JNI signature. Any call fails with
 * UnsatisfiedLinkError unless the library implementing it has been loaded first.
 */
package com.yuntongxun.ecsdk.core.jni;

public class CShareMeetingCore
{
    /**
     * The binding matches on class, package, method name and parameter types. Renaming a method,
     * moving this class or changing a parameter type breaks the link at call time, not at compile
     * time.
     */
    public static native String commonConferenceByPath(String dir, String dataPath);
    
    public static native String getConferenceAbstractList(String request, int limit,int offset, int transact_id);     
    public static native String deleteConferenceAbstract(String confId, int abstractType, String objList);
    public static native String updateConferenceAbstract(String confId, int abstractType, String title, String content, int trans_id);
    
    /**
     * Arguments are read by position: the native side sees only types and order, never these
     * names. Swapping two of the int parameters here still compiles and links but sends each value
     * to the other slot.
     */
    public static native String getConferenceInfoList(String memberId, String StartDate, String EndDate, 
    		int recurrence, int type, int status, int number, int start, int num, int finish, int roles, 
    		String confName, String parms, String options);
    
    /**
     * The order of roles and finish here is the reverse of getConferenceInfoList, so callers must
     * follow each signature as declared rather than copying argument lists between the two.
     */
    public static native String getHistoryConferenceInfoList(String memberId, 
    		String StartDate, 
    		String EndDate, 
    		int recurrence, 
    		int type, 
    		int status, 
    		int start, 
    		int num, 
    		int roles, 
    		int finish, 
    		String parms, 
    		String options);

    public static native String getConferenceSummaryList(String confId, 
    		int start, 
    		int num);
    
    public static native String getConferenceRecordList(String confId, 
    		int start, 
    		int num, 
    		int recordType);
    
    
    public static native String getConferenceInfo(String confId, String arg);
    
    /**
     * With 25 parameters, most of them int, order mistakes are easy and invisible to the compiler;
     * maxMemberNum and isBroadcastForMessage are Strings while the flags around them are ints.
     */
    public static native String createConference(
    		String creator, 
    		String confName, 
    		String confId, 
    		int startTime, 
    		int endTime, 
    		int period, 
    		String subject, 
    		int voiceMod, 
    		int recurrence, 
    		String duration, 
    		String intro, 
    		String broadcast, 
    		int add_mute, 
    		int exit_mute, 
    		int publishType, 
    		int recordType, 
    		int watermarkType, 
    		int multiPicType, 
    		int autoDelay, 
    		String maxMemberNum, 
    		int isCanJoinBeforeStart, 
    		String isBroadcastForMessage, 
    		int isBroadcastForMail, 
    		int mailAttach, 
    		int remindMerber);
    
    /**
     * Takes 21 parameters in an order different from createConference: confId comes first and
     * there is no multiPicType, so a create call's arguments cannot be reused positionally.
     */
    public static native String updateConference(String confId, 
    		String name,
    		String subject,
    		String notes,
    		int startTime, 
    		int endTime,
    		int period,
    		String duration,
    		int voicemod,
    		int recurrence,
    		String owner,
    		String intro,
    		String broadcast,
    		int add_mute,
    		int exit_mute,
    		int publishType,
    		int recordType,
    		int watermarkType,
    		int autoDelay,
    		String maxMemberNum,
    		int isCanJoinBeforeStart);
    
    public static native String updateHistoryConference(String confId, String subject, String notes);
    
    public static native String deleteConference(String confId, String cancelNotes);
    
    public static native String extendDurationInConference(String confId,int channelSwitch, int multiPicType);
    
    public static native String lockConference(String confId, int lock);
    
    public static native String getConferenceRoomList(int count,String offSet,  String mainServerRoomId);
    
    public static native String getConferenceMemberInfoList(String confId, int version, int unknown,String watermark);

    public static native String getConferenceMemberInfo(String confId, String memberId,
                                                  int type,String options);

    public static native String getHistoryConferenceMemberInfoList(String confId,
            String memberId,
            int start,
            int num,
            int boradcast,
            int summaryRole);

    public static native String updateConferenceMember(String confId,
                                                       String memberId,
                                                       String map,
                                                       int   version,
                                                       String userData);
    
    public static native String setConferenceMemberRole(String confId, String user, int role, int type);
    
    public static native String memberJoinConference(String confId,
            String type,
            String memberId,
            String callId,
            int version,
            String number,
            int port,
            String proxyServer,
            int tempPri,
            String clientIp,
            String nodeId,
            String userData);
    
    public static native String memberQuitConference(String confId, String ip);
    
    public static native String conferenceInviteMember(String confId, int mode, String inviter,String voipId);
    
    public static native String conferenceMemberRejectInvitation(String confId, String
            writeLog, String hallMfs);
    
    public static native String conferenceKickoutMember(String confId, String mfs, String inviter);
    
    public static native String conferenceMediaControl(String confId, String confCallId,
            int callId, int memberType, int unknown);

    public static native String conferenceRequestMemberVideo(String confId, String memberId,
                                                              String user,
                                                              int memberType);

    public static native String conferenceCancelMemberVideo(String confId, String memberId,
                                                              String user,
                                                              int memberType);

    public static native String conferenceResetMemberView(String confId, String memberId, int memberType);

    public static native String conferenceRecord(String confId, String callId, int eventType);
    
    public static native String conferenceAudioPlay(String confId, String filePath, int mode);
    
    public static native String conferenceStartPublishVoice(String confId, int unknown2);
    
    public static native String conferenceStopPublishVoice(String confId, int unknown2);
    
    public static native String conferenceStartPublishVideo(String confId);
    
    public static native String conferenceStopPublishVideo(String confId);
    
    public static native String conferenceStartScreenSharing(String confId);
    
    public static native String conferenceStopScreenSharing(String confId);
    
    public static native String confLiveOperate(String caller, String ip, String confId,
            boolean publishEnable, boolean dataPublish, String title, int height);
    
    public static native String conferenceSendCmd(String to, int len, String buff, String cmdType);

    public static native String conferenceGetAppSetting();
    
    /**
     * Returns nothing, so a failure in the native setter cannot be reported to the caller through
     * this call.
     */
    public static native void setConferenceCallType(int type);

    /**
     * These RTP dump methods, and the control and SSRC methods after them, return an int rather
     * than a String, so their outcome is a bare number instead of text.
     */
    public static native int conferenceStartMemberRtpDump(String confId, String name,
            int includePrivate, String stream);

    public static native int conferenceStopMemberRtpDump(String confId, String strMemberId,
            int nSessionId);
    
    public static native int setConferenceAutoMediaControl(int msPerSlot);
    
    public static native int setConferenceAutoVoiceControl(int nIbmin);

    public static native int conferenceStartMemberVideoSSRC(String confId, String strMemberId,
            int  width,String  pStr_voipId,int  cfeAnonymity, int bScreenVideo,int bChatMemberId ,String videoNack,String videoRed);

    public static native int conferenceRequestMemberVideoSSRC(String confId, String strMemberId,
                                         String pStr_voipId, int cfeAnonymity,
                                         int bScreenVideo, int bChatMemberId);

    public static native int conferenceStopMemberVideoSSRC(String confId, String strMemberId, int nSessionId);
    public static native int conferenceCancelMemberVideoSSRC(String confId, String strMemberId, int bScreenVideo);
    public static native int conferenceResetMemberViewSSRC(String confId, String strMemberId,
            String pStr_voipId, int cfeAnoumity ,int w, int h);

    /**
     * The tone is a Java char, which JNI receives as a 16-bit unsigned jchar, not as a one-byte C
     * char.
     */
    public static native int conferenceSendDTMF(String confId, char dtmf);

    public static native void setVideoCodecManualMode(boolean manualMode);

    public static native  int setConferenceParticipantCallbackTimeInterVal(int nInterval);

    /**
     * Registers the object that native code calls back. funcName names a method on obj, and
     * funcSignature must be its JNI descriptor; for example,
     * (ILjava/lang/String;II)Ljava/lang/Object; is a method taking int, String, int, int and
     * returning Object. If the name or descriptor matches no method on obj, the native lookup
     * cannot find it.
     */
    public static native void  setCallBackObj(Object obj, String funcName, String
            funcSignature);
    
    /**
     * Typed as Object, so the compiler accepts any argument and only the native side decides what
     * it expects.
     */
    public static native int setScreenShareActivity(Object object);
    
    public static native String startWhiteboardSharing(String confId, String caller);
    
    public static native String stopWhiteboardSharing(String confId, String caller);
}
