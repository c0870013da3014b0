/*
 * Declares the SDK's conference API: creating, updating, deleting and querying conferences,
 * managing members, joining and leaving, and controlling video, voice, screen and whiteboard
 * sharing, recording and live streaming. Most operations return nothing and take a listener
 * interface nested here. Every nested listener extends ECCallbackListener, and each callback
 * receives an ECError, some with result data such as an ECConferenceInfo or a list. Several
 * listeners serve more than one call, so one callback shape covers related requests. A separate
 * group of methods returns an int directly and takes no listener, and setConferenceListener
 * accepts an OnConferenceListener.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.ECCallbackListener;

import java.util.HashMap;
import java.util.List;

public interface ECConferenceManager {

	/**
	 * 通过用户账号或手机号邀请与会成员
	 * @param conferenceId，会议Id。
	 * @param memberList，成员账号或手机号集合。
	 * @param reserveEnable，预留参数。
	 * @param reason，请求参数。
	 * @param inviteMemberListener,回调函数。
	 */
	public void inviteMembers(List<ECConferenceMemberInfo> memberList, String conferenceId, int reserveEnable, String reason, OnInviteMemberListener inviteMemberListener);

	/**
	 * Callback for inviteMembers. It carries only the ECError, with no list of which members were
	 * invited.
	 */
	public interface OnInviteMemberListener extends ECCallbackListener{
		void onInviteMembers(ECError error);
	}


    /**
     * 批量踢出会议成员。
     * @param memberList，要踢出的成员列表。
     * @param conferenceId，会议Id
     * @param reserveEnable，预留参数。
     * @param kickMemberListener,回调函数。
     */
    public void kickMembers(List<ECConferenceMemberInfo> memberList, String conferenceId ,String reserveEnable,OnKickMemberListener kickMemberListener);

    /**
     * 批量踢出会议成员。
     * @param memberList，要踢出的成员列表。
     * @param conferenceId，会议Id
     * @param reserveEnable，预留参数。
     * @param reason，请求参数。
     * @param kickMemberListener,回调函数。
     */
    public void kickMembers(List<ECConferenceMemberInfo> memberList, String conferenceId ,String reserveEnable,String reason,OnKickMemberListener kickMemberListener);

    /**
     * Shared by both kickMembers overloads, which differ only in the extra reason string. Either
     * overload reports through the same single-argument callback.
     */
    public interface OnKickMemberListener extends ECCallbackListener{
        void onKickMembers(ECError error);
    }


    /**
     * 根据条件分页查询会议信息。
     * @param conferenceCondition，会议的模糊信息。
     * @param conferenceFilterInfo，会议的详细信息。
     * @param onGetConferenceListWithCondition,查询的回调。
     */
    public void getConferenceListWithCondition(ECConferenceCondition conferenceCondition, ECConferenceFilterInfo conferenceFilterInfo,OnGetConferenceListWithCondition onGetConferenceListWithCondition);
    /**
     * Shared by getConferenceListWithCondition and getHistoryConferenceListWithCondition. Its
     * method name starts with an uppercase letter and repeats the interface name, so implementers
     * must override that exact spelling.
     */
    public interface OnGetConferenceListWithCondition extends ECCallbackListener {
        void OnGetConferenceListWithCondition(ECError error,List<ECConferenceInfo> ecConferenceInfos);
    }

    /**
     * 获取历史会议列表。
     * @param startTime,请求开始时间。
     * @param endTime,请求结束时间。
     * @param pageSize,每页的大小。
     *@param cursor，记录数。
     * @param conferenceFilterInfo，会议的详细信息。
     * @param reserveEnable，预留参数。
     * @param onGetConferenceListWithCondition，查询回调。
     */
    public void getHistoryConferenceListWithCondition(String startTime,String endTime,int pageSize,int cursor,ECConferenceFilterInfo conferenceFilterInfo,String reserveEnable,OnGetConferenceListWithCondition onGetConferenceListWithCondition);


	/**
	 * 修改历史会议的部分信息。
	 * @param ecConferenceInfo,会议信息。
	 * @param onUpdateiHistoryConferenceListener，回调函数。
	 */
	void updateHistoryConference(final ECConferenceInfo ecConferenceInfo, OnUpdateiHistoryConferenceListener onUpdateiHistoryConferenceListener);

	/**
	 * Callback for updateHistoryConference. The interface and method names contain "Updatei", and
	 * overrides must use that spelling.
	 */
	public interface OnUpdateiHistoryConferenceListener extends ECCallbackListener{
		void onUpdateiHistoryConference(ECError ecError);
	}
    /**
     * 创建会议。
     * @param ecConferenceInfo，会议信息。
     * @param confType，会议类型
     * @param maxMember，最大人数
     * @param confName,会议名称
     * @param password,密码
     * @param ownerPassword,创建会议成员密码
     * @param mediaType,媒体类型
     *@param voiceMode,语音类型
     * @param isChat,是否可以聊天
     * @param onCreateConferenceListener，查询回调。
     */
    public void createConference(final ECConferenceInfo ecConferenceInfo, final int confType, final int maxMember, final String confName, final String password, final String ownerPassword, final int mediaType, final int voiceMode, final int isChat,int publisherNum,  final int reserveEnable, final int contentType, final int reserve,OnCreateConferenceListener onCreateConferenceListener);

    /**
     * Callback for createConference, with an ECError plus an ECConferenceInfo describing the
     * created conference.
     */
    public interface OnCreateConferenceListener extends ECCallbackListener {
        void onCreateConference(ECError error, ECConferenceInfo ecConferenceInfo);
    }

	/**
	 * 修改预约会议。
	 * @param ecConferenceInfo，会议信息。
	 * @param confType，会议类型。
	 * @param maxMember，最大人数。
	 * @param confName,会议名称。
	 * @param password,密码
	 * @param ownerPassword,创建会议成员密码
	 * @param mediaType,媒体类型
	 * @param voiceMode,语音类型
	 * @param isChat,是否可以聊天
	 * @param publisherNum,语音最大人数
	 * @param contentType,内容类型
	 * @param onUpdateConferenceListener，查询回调。
	 */
	void updateConference(final ECConferenceInfo ecConferenceInfo, final int confType, final int maxMember, final String confName, final String password, final String ownerPassword, final int mediaType, final int voiceMode, final int isChat,int publisherNum, final int contentType, final int reserve, OnUpdateConferenceListener onUpdateConferenceListener);

	/**
	 * Callback for updateConference. Unlike creation, it returns only the ECError.
	 */
	public interface OnUpdateConferenceListener extends ECCallbackListener{
		void onUpdateConference(ECError ecError);
	}

	/**
	 * 删除预约会议。
	 * @param ecConferenceInfo，会议信息。
	 * @param onDeleteConferenceListener，查询的回调。
	 */
	void deleteConference(final ECConferenceInfo ecConferenceInfo,OnDeleteConferenceListener onDeleteConferenceListener);

	/**
	 * Callback for deleteConference, carrying only the ECError.
	 */
	public interface OnDeleteConferenceListener extends ECCallbackListener{
		void onDeleteConference(ECError ecError);
	}

    /**
     * 获取预约会议指定会议Id的信息。
     * @param conferenceID，会议Id。
     * @param onGetConferenceListener，查询的回调。
     */
    public void getConference(final String conferenceID,OnGetConferenceListener onGetConferenceListener);
    /**
     * Callback for getConference. The ECConferenceInfo is passed alongside the ECError.
     */
    public interface OnGetConferenceListener extends ECCallbackListener {
        void onGetConference(ECError error,ECConferenceInfo ecConferenceInfo);
    }

	/**
	 * 查询预约会议成员列表。
	 * @param conferenceID，会议Id。
	 * @param conferenceFilterInfo,过滤条件。
	 * @param onGetMembersListener,查询回调。
	 */
	void getMemberListOfConference(final String conferenceID, final ECConferenceFilterInfo conferenceFilterInfo,OnGetMembersListener onGetMembersListener);

	/**
	 * Shared by getMemberListOfConference, getHistoryMemberListOfConference and getMember. Even
	 * the single-member lookup getMember delivers its result as a List of ECConferenceMemberInfo.
	 */
	public interface OnGetMembersListener extends ECCallbackListener{
		void onGetMember(ECError ecError,List<ECConferenceMemberInfo> ecConferenceMemberInfoList);
	}

    /**
     * 获取历史会议成员列表，同{@link #getMemberListOfConference(String, ECConferenceFilterInfo, OnGetMembersListener)}接口一致
     * @param conferenceId，会议Id
     * @param vfyPwd，密码
     * @param publicFlag,公开标志。
     * @param conferenceFilterInfo，过滤条件。
     */
    public void getHistoryMemberListOfConference(final String conferenceId, final String vfyPwd, final int publicFlag, final ECConferenceFilterInfo conferenceFilterInfo,OnGetMembersListener onGetMembersListener);

	/**
	 * 根据会议Id操作预约会议成员角色
	 * @param ecAccountInfo,预约会议成员信息。
	 * @param confID,会议Id。
	 * @param onSetMemberRoleListener，查询回调。
	 */
	void setMemberRole(final ECAccountInfo ecAccountInfo,final String confID ,OnSetMemberRoleListener onSetMemberRoleListener);

	/**
	 * 查询会议成员信息
	 * @param ecAccountInfo,成员信息。
	 * @param confName,会议名称。
	 * @param onGetMembersListener,回调。
	 */
	void getMember(final ECAccountInfo ecAccountInfo,final String confName,OnGetMembersListener onGetMembersListener);

	/**
	 * 修改预约会议成员信息。
	 * @param ecConferenceMemberInfo,与会者信息。
	 * @param confName,会议名称。
	 * @param onUpdateMemberListener,回调。
	 */
	void updateMember(final ECConferenceMemberInfo ecConferenceMemberInfo,final String confName,OnUpdateMemberListener onUpdateMemberListener);

	/**
	 * Callback for updateMember, with only the ECError.
	 */
	public interface OnUpdateMemberListener extends ECCallbackListener{
		void onUpdateMember(ECError ecError);
	}

    /**
     * 加入预约会议。
     * @param ecConferenceJoinInfo，加入会议参数。
     * @param confType，会议类型。
     * @param conferenceType，加入会议类型。
     * @param onJoinOrQuitConferenceListener，查询回调。
     */
    public  void joinConference(final ECConferenceJoinInfo ecConferenceJoinInfo, final int confType, final int conferenceType, OnJoinOrQuitConferenceListener onJoinOrQuitConferenceListener);
    /**
     * Shared by joinConference and quitConference. Both report an ECError and an ECConferenceInfo,
     * so the same listener type works for entering and leaving.
     */
    public interface OnJoinOrQuitConferenceListener extends ECCallbackListener {
        void onJoinOrQuitConference(ECError error,ECConferenceInfo ecConferenceInfo);
    }
    /**
     * 退出预约会议。
     * @param conferenceId，会议Id。
     * @param onJoinOrQuitConferenceListener，查询回调。
     */
    public void quitConference(final String conferenceId, OnJoinOrQuitConferenceListener onJoinOrQuitConferenceListener);

	/**
	 * 获取指定会议的记录列表。
	 * @param conferenceId,会议Id。
	 * @param type,类型。
	 * @param pageSize,每页的大小。
	 * @param cursor,记录数。
	 * @param onGetConferenceRecordListener,回调函数。
	 */
	void getConferenceRecordList(final String conferenceId, final int type, final int pageSize, final int cursor, OnGetConferenceRecordListener onGetConferenceRecordListener);

	/**
	 * 获取指定会议的记录列表的回调。
	 */
	public interface OnGetConferenceRecordListener extends ECCallbackListener{
		/**
		 * The callback method is spelled onOnGetConferenceRecord with a doubled prefix, and
		 * implementers must match it exactly. The result list holds ECConfRecordFile entries.
		 */
		void onOnGetConferenceRecord(ECError ecError,List<ECConfRecordFile> ecConfRecordFileList);
	}

	/**
	 * 延长预约会议的使用时间设置。
	 * @param conferenceId,会议Id。
	 * @param timeout，延长的时间。
	 * @param milliseconds,延长时间差。
	 * @param onExtendDurationInConferenceListener,回调函数。
	 */
	void extendDurationInConference(final String conferenceId,final int timeout,final int milliseconds, OnExtendDurationInConferenceListener onExtendDurationInConferenceListener);

	/**
	 * Callback for extendDurationInConference. It returns an ECConferenceInfo with the ECError.
	 */
	public interface OnExtendDurationInConferenceListener extends ECCallbackListener{
		void onExtendDurationInConference(ECError ecError, ECConferenceInfo ecConferenceInfo);
	}


    /**
     * 对企业会议成员进行语音控制。
     * @param autoVoiceCtr,是否自动语音控制。
     */
    public int setConferenceAutoVoiceControl(boolean autoVoiceCtr);

    /**
     * 对会议成员进行媒体控制。
     * @param autoMediaCtr 是否自动媒体控制
     */
    public int setConferenceAutoMediaControl(boolean autoMediaCtr);


    /**
     * 请求对接方视频。
     * @param ecConferenceVideoInfo,会议参数。
     */
	public void requestMemberVideo(ECConferenceVideoInfo ecConferenceVideoInfo,OnRequestMemberVideoListener onRequestMemberVideoListener);
	/**
	 * Callback for requestMemberVideo. resetMemberVideo, declared next, takes no listener at all.
	 */
	public interface OnRequestMemberVideoListener extends ECCallbackListener{
		void onRequestMemberVideo(ECError ecError);
	}

	/**
	 * 上报视频信息。
	 * @param ecConferenceVideoInfo,会议参数。
	 */
	public void resetMemberVideo(ECConferenceVideoInfo ecConferenceVideoInfo);


	/**
	 * 停止请求成员视频。
	 * @param ecConferenceVideoInfo,会议参数。
	 * @param onStopMemberVideoListener,回调函数。
	 */
	public void stopRequestMemberVideo(ECConferenceVideoInfo ecConferenceVideoInfo, OnStopMemberVideoListener onStopMemberVideoListener);
	/**
	 * Callback for stopRequestMemberVideo, with only the ECError.
	 */
	public interface OnStopMemberVideoListener extends ECCallbackListener{
		void onStopMemberVideo(ECError ecError);
	}


	/**
	 * 开始分享屏幕。
	 * @param conferenceId,会议Id。
	 * @param onShareScreenInConferenceListener,回调函数。
	 */
	public void shareScreenInConference(String conferenceId, OnShareScreenInConferenceListener onShareScreenInConferenceListener);
	/**
	 * Callback for shareScreenInConference.
	 */
	public interface OnShareScreenInConferenceListener extends ECCallbackListener{
		void onShareScreenInConference(ECError ecError);
	}

	/**
	 * 结束分享屏幕。
	 * @param onStopShareScreenInConferenceListener,回调函数。
	 */
	public void stopScreenInConference(String conferenceId, OnStopShareScreenInConferenceListener onStopShareScreenInConferenceListener);
	/**
	 * Callback for stopScreenInConference, which, like shareScreenInConference, takes the
	 * conference id.
	 */
	public interface OnStopShareScreenInConferenceListener extends ECCallbackListener{
		void onStopShareScreenInConference(ECError ecError);
	}

	/**
	 * 申请在会议中发布视频。
	 * @param conferenceId,会议编号。
	 * @param onPublishVideoInConferenceListener,回调函数。
	 */
	void publishVideoInConference(String conferenceId,OnPublishVideoInConferenceListener onPublishVideoInConferenceListener);
	/**
	 * Callback for publishVideoInConference. Its method keeps the doubled "onOn" prefix.
	 */
	public interface OnPublishVideoInConferenceListener extends ECCallbackListener{
		void onOnPublishVideoInConference(ECError ecError);
	}

	/**
	 * 取消在会议中发布视频。
	 * @param conferenceId,会议编号。
	 * @param onCancelPublishVideoInConferenceListener,回调函数。
	 */
	void cancelVideoInConference(String conferenceId,OnCancelPublishVideoInConferenceListener onCancelPublishVideoInConferenceListener);
	/**
	 * Callback for cancelVideoInConference.
	 */
	public interface OnCancelPublishVideoInConferenceListener extends ECCallbackListener{
		void onCancelPublishVideoInConference(ECError ecError);
	}

    /**
     * 申请开始会议语音讲话
     * @param conferenceId,会议编号。
     * @param memberNo,成员编号
     * @param OnPublishVoiceInConferenceListener,回调函数。
     */
    void publishVoiceInConference(String conferenceId,int memberNo,OnPublishVoiceInConferenceListener OnPublishVoiceInConferenceListener);
    /**
     * Callback for publishVoiceInConference, which, unlike the video calls, also takes an int
     * memberNo.
     */
    public interface OnPublishVoiceInConferenceListener extends ECCallbackListener{
        void onPublishVoiceInConference(ECError ecError);
    }
    /**
     * 取消开始会议语音讲话
     * @param conferenceId,会议编号。
     * @param memberNo,成员编号
     * @param OnCancelPublishVoiceInConferenceListener,回调函数。
     */
    void cancelVoiceInConference(String conferenceId, int memberNo,OnCancelPublishVoiceInConferenceListener OnCancelPublishVoiceInConferenceListener);
    /**
     * Callback for cancelVoiceInConference, taking the same conferenceId and memberNo pair as
     * publishing.
     */
    public interface OnCancelPublishVoiceInConferenceListener extends ECCallbackListener{
        void onCancelPublishVoiceInConference(ECError ecError);
    }


	/**
	 * 开始或停止白板共享。
	 * @param conferenceId,会议Id。
	 * @param memberName,成员名称。
	 * @param onStartOrStopWhiteboardListener,回调函数。
	 */
	void startWhiteboardSharing(String conferenceId, String memberName,OnStartOrStopWhiteboardListener onStartOrStopWhiteboardListener);
	/**
	 * Takes the same arguments as startWhiteboardSharing and reports through the same listener
	 * type. A single listener instance given to both calls cannot tell from onStartOrStop which
	 * request finished.
	 */
	void stopWhiteboardSharing(String conferenceId, String memberName, OnStartOrStopWhiteboardListener onStartOrStopWhiteboardListener);

	/**
	 * One callback shape for both whiteboard start and stop, carrying only the ECError.
	 */
	public interface OnStartOrStopWhiteboardListener extends ECCallbackListener {
		void onStartOrStop(ECError ecError);
	}
	/**
	 * 设置请求超时回调间隔，用于判断请求是否超时
	 * @param timeout 超时间隔
	 */
	public int setConferenceParticipantCallbackTimeInterVal(int timeout);

	/**
	 * 根据会议Id查询会议的地址信息；
	 * @param conferenceId,会议Id。
	 * @param onGetConferenceRoomListListener,回调函数。
	 */
	void getConferenceRoomList(final ECAccountInfo ecAccountInfo,final String conferenceId, OnGetConferenceRoomListListener onGetConferenceRoomListListener);
	/**
	 * Callback for getConferenceRoomList, with a List of ECConferenceRoomInfo.
	 */
	public interface OnGetConferenceRoomListListener extends ECCallbackListener {
		void onGetConferenceRoomList(ECError ecError,List<ECConferenceRoomInfo> ecConferenceRoomInfoList);
	}

	/**
	 * 锁定和解除锁定会议
	 * @param confID 会议ID
	 * @param lock 锁会议标志
	 * @param onLockOrUnlockListener 锁定或解除锁定的回调事件
	 */
	void lockConference(String confID, int lock, OnLockConferenceListener onLockOrUnlockListener);

	/**
	 * Callback for lockConference. lockConference's int lock argument covers both locking and
	 * unlocking, so the same listener serves both.
	 */
	public interface OnLockConferenceListener extends ECCallbackListener {
		void onLockConference(ECError ecError);
	}

    /**
     * 设置会议呼叫类型
     * @param type 呼叫类型
     */
    public void setConferenceCallType(int type);

	/**
	 * Callback for conferenceGetAppSetting, with an ECConferenceAppSettingInfo alongside the
	 * ECError.
	 */
	public interface OnConferenceGetAppSettingListener extends ECCallbackListener {
		void onConferenceGetAppSetting(ECError ecError, ECConferenceAppSettingInfo ecConferenceAppSettingInfo);
	}

	/**
	 * 获取App配置
	 * @param onUpdateMemberListener,回调函数。
	 */
	public void conferenceGetAppSetting(OnConferenceGetAppSettingListener onUpdateMemberListener);

    /**
     * Callback for conferenceRecord, carrying only the ECError.
     */
    public interface OnConferenceRecordListener extends ECCallbackListener{
        void onConferenceRecord(ECError ecError);
    }

    /**
     * 会议录制。
     * @param confId，会议Id。
     * @param zoneId，录制的成员列表。
     * @param recordAction,录制类型。
     * @param onConferenceRecordListener,回调函数。
     */
    public void conferenceRecord(String confId, List<ECConferenceMemberInfo> zoneId, ECConferenceEnums.ECRecordAction recordAction, OnConferenceRecordListener onConferenceRecordListener);

    /**
     * 获取会议播放的视频地址列表。
     * @param confId，会议Id。
     * @param onConferenceRecordListener,回调函数。
     */
    public void conferenceGetPlayUrl(String confId,OnConferenceGetPlayUrlListener onConferenceRecordListener);

	/**
	 * Callback for conferenceGetPlayUrl, returning a url and a pwd string. Its shape matches
	 * OnConferebceStartLiveListener, but the two types are distinct and not interchangeable.
	 */
	public interface OnConferenceGetPlayUrlListener extends ECCallbackListener {
		void onResult(ECError ecError, String url, String pwd);
	}

	/**
	 * Four constants for live operations. Use them as declared.
	 */
	public enum LiveOperateType {
        START,STOP,GET_URLS,SWITCH_MEMBER
    }

	/**
	 * 建立一个RTMP直播
	 */
	public void conferenceStartLive(String confId, boolean hasAudio, boolean hasVideo,OnConferebceStartLiveListener onConferenceRecordListener);

	/**
	 * Callback for conferenceStartLive. The type name is spelled "Conferebce" and must be
	 * referenced that way. Like the play-URL listener, it delivers a url and a pwd.
	 */
	public interface OnConferebceStartLiveListener extends ECCallbackListener {
		void onResult(ECError ecError, String url, String pwd);
	}

	/**
	 * 停止RTMP直播
	 */
	public void conferenceStopLive(String confId, OnConferenceStopLiveListener onConferenceStopLiveListener);
	/**
	 * Callback for conferenceStopLive. Its onResult passes a single result string instead of a url
	 * and password.
	 */
	public interface OnConferenceStopLiveListener extends ECCallbackListener {
		void onResult(ECError ecError, String result);
	}


	/**
	 * 设置需要直播的成员
	 * @param memberId 成员ID
	 * @param onSwitchMembersListener 回调函数
	 */
	public void conferenceSwitchMembers(String confId, String memberId, OnConferenceSwitchMembersListener onSwitchMembersListener);
	/**
	 * Callback for conferenceSwitchMembers. It shares the method name onResult with the other live
	 * listeners but takes only the ECError.
	 */
	public interface OnConferenceSwitchMembersListener extends ECCallbackListener {
		void onResult(ECError ecError);
	}

	/**
	 * Callback for conferenceMediaControl, carrying only the ECError.
	 */
	public interface OnConferenceMediaControlListener extends ECCallbackListener {
		void onConferenceMediaControl(ECError ecError);
	}

    /**
     * 会场媒体控制
     * @param confId 会议Id
     * @param memberList 与会人员列表
     * @param conferenceMediaControlListener 回调函数
     */
    public void conferenceMediaControl(ECConferenceEnums.ECControlMediaAction type, String confId,int localPage, int ovrPage, List<ECConferenceMemberInfo> memberList, OnConferenceMediaControlListener conferenceMediaControlListener);

    /**
     * 播放语音
     * @param confId,会议Id
     * @param srName,预留参数
     * @param mute,静音标志
     * @param member,播放成员Id
     * @param onConferenceAudioPlayListener,回调函数
     */
    public void conferenceAudioPlay(String confId, String srName, int mute, String member, OnConferenceAudioPlayListener onConferenceAudioPlayListener);

	/**
	 * Callback for conferenceAudioPlay. The map is a raw HashMap, so its key and value types are
	 * unchecked and receivers must cast entries themselves.
	 */
	public interface OnConferenceAudioPlayListener extends ECCallbackListener{
		void onConferenceAudioPlay(ECError ecError,HashMap hashMap);
	}

	/**
	 * 按路径调用会议通用接口
	 */
	public void conferenceCommonByPath(String path, String params,OnConferenceCommonListener onConfereceCommonListener);

	/**
	 * Callback for conferenceCommonByPath. Both the request (path and params) and the reply are
	 * plain strings, so this listener adds no typing of its own.
	 */
	public interface OnConferenceCommonListener extends ECCallbackListener{
		void onConferenceCommon(ECError ecError,String conferencecommon);
	}

	/**
	 * 获取会议纪要列表。
	 * @param conferenceID，会议Id。
	 * @param pageSize,每页的大小。
	 * @param cursor,记录数。
	 * @param onGetConferenceSummaryListener,查询回调。
	 */
	void getConferenceSummaryList(final String conferenceID, final int pageSize, final int cursor,OnGetConferenceSummaryListener onGetConferenceSummaryListener);
	/**
	 * Callback for getConferenceSummaryList, with a List of ECConfSummary.
	 */
	public interface OnGetConferenceSummaryListener extends ECCallbackListener {
		void onGetConferenceSummary(ECError ecError, List<ECConfSummary> ecConfSummaryList);
	}
	public interface OnConferenceVideoCodecModeListener extends ECCallbackListener {
		void onConferenceVideoCodecMode(ECError ecError);
	}

	/**
	 * 设置视频编码模式
	 * @param status 是否手动设置视频编码模式
	 */
	public void setVideoCodecManualMode(final boolean status);

    /**
     * 获取会议简介列表
     * @param conferenceID，会议Id。
     * @param confPasswd,密码。
     * @param conferenceFilterInfo,过滤条件。
     * @param onGetConferenceAbstractListListener,查询回调。
     */
    void getConferenceAbstractList(final String conferenceID, final boolean confPasswd, final ECConferenceFilterInfo conferenceFilterInfo,OnGetConferenceAbstractListListener onGetConferenceAbstractListListener);
    /**
     * Callback for getConferenceAbstractList, with a List of ECConfAbstract.
     */
    public interface OnGetConferenceAbstractListListener extends ECCallbackListener {
        void onGetConferenceAbstractList(ECError ecError, List<ECConfAbstract> ecConfAbstractList);
    }

    /**
     * 会议与会人回呼功能
     *
     * @param confId        会议ID
     * @param confPasswd    密码
     * @param numbers       被呼叫号码，多方通话逗号分割
     * @param responseCallback 回调函数
     */
    public void confserenceSendCmd(String confId, boolean confPasswd, String numbers, String confName, OnConferenceSendCmdListener responseCallback);

    /**
     * Callback for confserenceSendCmd, a name spelled with "confserence" that callers must use as
     * is. Only the ECError comes back.
     */
    public interface OnConferenceSendCmdListener extends ECCallbackListener {
        void onConferenceSendCmd(ECError error);
    }


    /**
     * 更新会议简介
     * @param confId,会议Id。
     * @param confPasswd,密码。
     * @param ecConfAbstract,会议简介
     * @param onUpdateConferenceAbstractListener,回调事件
     */
    void updateConferenceAbstract(String confId,boolean confPasswd, ECConfAbstract ecConfAbstract,OnUpdateConferenceAbstractListener onUpdateConferenceAbstractListener);
    /**
     * Callback for updateConferenceAbstract, returning an ECConfAbstract with the ECError.
     */
    public interface OnUpdateConferenceAbstractListener extends ECCallbackListener {
        void onUpdateConferenceAbstract(ECError error,ECConfAbstract ecConfAbstract);
    }

    /**
     * 删除会议简介
     * @param confId,会议Id。
     * @param confPasswd,密码。
     * @param abstractNo,简介编号
     * @param ecConfAbstract,回调事件
     */
    void deleteConferenceAbstract(String confId, boolean confPasswd, List<String> abstractNo,OnDeleteConferenceAbstractListener ecConfAbstract);
    /**
     * Callback for deleteConferenceAbstract. The method's listener parameter is named
     * ecConfAbstract, but its type is this interface.
     */
    public interface OnDeleteConferenceAbstractListener extends ECCallbackListener {
        void onDeleteConferenceAbstract(ECError result);
    }


    /**
     * Callback for setMemberRole, declared after that method. Java allows members in any order. It
     * returns the conference id string with the ECError.
     */
    public interface OnSetMemberRoleListener extends ECCallbackListener{
        void onSetMemberRoleResult(ECError result, String confId);
    }

    /**
     * The shorter rejectConferenceInvitation overload. It has no reserve string but reports
     * through the same OnRejectInvitationListener.
     */
    void rejectConferenceInvitation(String confId, String reason, OnRejectInvitationListener onRejectInvitationListener);

    /**
     * Adds a reserve string before the listener. Both overloads share one callback type.
     */
    void rejectConferenceInvitation(String confId, String reason, String reserve, OnRejectInvitationListener onRejectInvitationListener);

    /**
     * Callback for both rejectConferenceInvitation overloads, carrying only the ECError.
     */
    public interface OnRejectInvitationListener extends ECCallbackListener{
        void onRejectResult(ECError result);
    }

    /**
     * 开始rtp 视频分享
     * @param videoInfo 视频参数
     * @param confID 会议ID
     */
    int startMemberRtpDump(ECConferenceVideoInfo videoInfo, String confID);

    /**
     * 停止rtp 视频分享
     * @param videoInfo 视频参数
     */
    int stopMemberRtpDump(ECConferenceVideoInfo videoInfo);

	/**
	 * 与会者视频订阅
	 * @param ecConferenceVideoInfo 视频参数
	 */
	int requestMemberVideoSSRC(ECConferenceVideoInfo ecConferenceVideoInfo);
	/**
	 * Part of the SSRC video trio with requestMemberVideoSSRC and stopRequestMemberVideoSSRC. Each
	 * takes an ECConferenceVideoInfo and returns an int at once, with no listener.
	 */
	int resetMemberVideoSSRC(ECConferenceVideoInfo ecConferenceVideoInfo);
	/**
	 * Returns its result as an int immediately, like the other SSRC calls.
	 */
	int stopRequestMemberVideoSSRC(ECConferenceVideoInfo subInfo);

	/**
	 * The only method here that takes an OnConferenceListener, a type not declared in this
	 * interface.
	 */
	void setConferenceListener(OnConferenceListener onConferenceListener);

	/**
	 * Nine positional arguments, with neighbouring values of the same type: two leading strings,
	 * several ints and two trailing strings. Swapping two arguments of the same type still
	 * compiles, so argument order must be checked by hand.
	 */
	int conferenceStartMemberVideoSSRC(String mAppCustomerNo, String mAppCustomerPwd, int mediSSRC, String mConferenceNo, int mDtmfResult, int reserve1, int reserve2, String reserve3, String reserve4);
	/**
	 * The argument order differs from conferenceStartMemberVideoSSRC: here the conference number
	 * comes first and the customer number second.
	 */
	int conferenceStopMemberVideoSSRC(String conferenceNo, String mAppCustomerNo, int mediSSRC);

    /**
     * Takes one DTMF character as a char, with the callID string, and returns an int directly
     * rather than through a listener.
     */
    int conferenceSendDTMF(String callID, char dtmfCode);
}
