/*
 * Converts conference data between SDK objects and the conference service's wire formats: member
 * lists become JSON strings, and integer codes from the service become SDK enum values. Each
 * member serializer builds one JSON object per member. In it, idType comes from the account type's
 * ordinal plus one, and memberId comes from toAccountString, which appends a device index from
 * toIndexVoipClient after an @ sign. The enum converters are independent lookups that start from a
 * default and overwrite it only when a switch case matches. All methods are static, and the only
 * shared field is the log tag.
 */
package com.yuntongxun.ecsdk.core.conference;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECAccountVersion;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConfAbstractType;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceDeleteNotificationType;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceType;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceVoiceMode;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECControlMediaAction;
import com.yuntongxun.ecsdk.ECConferenceMemberInfo;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceConverter {

	/**
	 * Every ECLogger call here passes this tag, so JSON errors from all serializers are logged
	 * under this class.
	 */
	private static final String logTag = ECLogger.tagFor(ConferenceConverter.class);

	/**
	 * Only an exact 200 counts as success; any other code, including other 2xx values, returns
	 * false.
	 */
	public static boolean isSuccessCode(int code) {
	    return code == 200;
    }
    
    /***
     * 会议成员邀请通知
     * 
     * @param members
     * @return
     */
    public static String inviteMembersToString(List<ECConferenceMemberInfo> members) {
    	// Builds {"inviteMembers":[...]}, where each entry carries idType and memberId, plus
    	// phoneNumber, roleId, userName and version only when they are set. The phone number and
    	// user name pass through StringUtils.encodeValue first.
    	JSONArray array = new JSONArray();
    	JSONObject object = new JSONObject();
    	
    	if(members != null && members.size()<=0){
    		return array.toString();
    	}
		for (ECConferenceMemberInfo info : members) {
			// Entries without an account are skipped rather than serialized, so the output array
			// can be shorter than the input list.
			if (info.getMember() == null)
				continue;
			JSONObject obj = new JSONObject();
			try {
				// idType is the account type's ordinal plus one, so the first declared account
				// type is sent as 1 and the second as 2.
				obj.put("idType", info.getMember().getEcAccountType().ordinal() + 1);
				obj.put("memberId", toAccountString(info.getMember()));
				if (!TextUtils.isEmpty(info.getMember().getPhoneNumber()))
					obj.put("phoneNumber", StringUtils.encodeValue(info.getMember().getPhoneNumber()));
				
				// roleId is sent only when it is positive; zero or a negative value leaves the key
				// out.
				int roleId = info.getMember().getRoleId();
				if (roleId > 0)
					obj.put("roleId", roleId);
				
				if (!TextUtils.isEmpty(info.getMember().getUserName()))
					obj.put("userName", StringUtils.encodeValue(info.getMember().getUserName()));

				// An unknown account version is omitted; otherwise the enum's own numeric value is
				// sent.
				if(info.getMember().getAccountVersion() != ECAccountVersion.ECAccountVersion_UnKnow)
					obj.put("version", info.getMember().getAccountVersion().getValue());

				// A JSONException while filling one member drops only that member, and the loop
				// continues with the rest.
				array.put(obj);
			} catch (JSONException e) {
				ECLogger.errorWithThrowable(logTag, e, "get Exception on inviteMemberToString");
			}
		}
		
    	try {
			// If putting the array fails, the error is logged and the returned string is the empty
			// object {}.
			object.put("inviteMembers", array);
		} catch (JSONException e) {
			ECLogger.errorWithThrowable(logTag, e, "get Exception on inviteMemberToString");
		}    	

		return object.toString();
	}
    
    /***
     * 会议成员踢出通知
     * 
     * @param members
     * @return
     */
    public static String kickMembersToString(List<ECConferenceMemberInfo> members) {
    	// Same wrapper shape as the invite serializer, but each entry carries only idType and
    	// memberId, and the array sits under the kickMembers key.
    	JSONArray array = new JSONArray();
    	JSONObject object = new JSONObject();
    	
    	if(members != null && members.size()<=0){
    		return array.toString();
    	}
		for (ECConferenceMemberInfo info : members) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("idType", info.getMember().getEcAccountType().ordinal() + 1);
				obj.put("memberId", toAccountString(info.getMember()));
				
				array.put(obj);
			} catch (JSONException e) {
				ECLogger.errorWithThrowable(logTag, e, "get Exception on kickMemberToString");
			}
		}
		
    	try {
			// The wrapper key here is kickMembers, while the media-control and recorder
			// serializers use members.
			object.put("kickMembers", array);
		} catch (JSONException e) {
			ECLogger.errorWithThrowable(logTag, e, "get Exception on kickMemberToString");
		}    	

		return object.toString();
	}
    
    /***
     * 会议媒体设置用户通知
     * 
     * @param members
     * @return
     */
    public static String mediaControlMembersToString(List<ECConferenceMemberInfo> members) {
    	// Produces {"members":[{idType, memberId}, ...]}, with the same per-member fields as the
    	// kick list.
    	JSONArray array = new JSONArray();
    	JSONObject object = new JSONObject();
    	
    	if(members != null && members.size()<=0){
    		return array.toString();
    	}
		for (ECConferenceMemberInfo info : members) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("idType", info.getMember().getEcAccountType().ordinal() + 1);
				obj.put("memberId", toAccountString(info.getMember()));
				
				array.put(obj);
			} catch (JSONException e) {
				ECLogger.errorWithThrowable(logTag, e, "get Exception on mediaControlMemberToString");
			}
		}
		
    	try {
			object.put("members", array);
		} catch (JSONException e) {
			ECLogger.errorWithThrowable(logTag, e, "get Exception on mediaControlMemberToString");
		}    	

		return object.toString();
	}
    
    /***
     * 会议录制设置用户通知
     * 
     * @param members
     * @return
     */
    public static String mediaRecorderMembersToString(List<ECConferenceMemberInfo> members) {
        // A null or empty list returns an empty string rather than any JSON, so callers receive no
        // payload at all.
        if (members == null || members.size() == 0) {
            return "";
        }
    	JSONArray array = new JSONArray();
    	JSONObject object = new JSONObject();
    	
    	if (members.size() <= 0) {
    		return array.toString();
    	}
		// Each member becomes an {idType, memberId} pair under the members key, identical in form
		// to the output of mediaControlMembersToString.
		for (ECConferenceMemberInfo info : members) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("idType", info.getMember().getEcAccountType().ordinal() + 1);
				obj.put("memberId", toAccountString(info.getMember()));
				
				array.put(obj);
			} catch (JSONException e) {
				ECLogger.errorWithThrowable(logTag, e, "get Exception on mediaRecorderMemberToString");
			}
		}
		
    	try {
			object.put("members", array);
		} catch (JSONException e) {
			ECLogger.errorWithThrowable(logTag, e, "get Exception on mediaRecorderMemberToString");
		}    	

		return object.toString();
	}

	/**
	 * Builds the member id. A null account gives an empty string, and a missing or UN_KNOW device
	 * type gives the bare account id. Any other device type appends @ and the index from
	 * toIndexVoipClient. Example: account id 1001 on ANDROID_PHONE gives 1001@1, and on PC it
	 * gives 1001@20.
	 */
	public static String toAccountString(ECAccountInfo member) {
		if(member == null) {
			return "";
		}
		if(member.getDeviceType() == null
				|| member.getDeviceType() == ECDeviceType.UN_KNOW) {
			return member.getAccountId();
		}
		return new StringBuilder()
				.append(member.getAccountId())
				.append("@")
				.append(toIndexVoipClient(member.getDeviceType()))
				.toString();
	}


	/**
	 * Maps a device type to the numeric client index placed after the @ in member ids. Null and
	 * UN_KNOW both yield 0, and so would any constant with no case here, because v starts at 0.
	 * Example: IPAD gives 10 and WE_CHAT gives 51.
	 */
	private static int toIndexVoipClient(final ECDeviceType deviceType) {
		int v = 0;
		if(deviceType == null) {
			return 0;
		}
		switch (deviceType) {
			case UN_KNOW:
				break;
			case ANDROID_PHONE:
				v = 1;
				break;
			case IPHONE:
				v = 2;
				break;
			case IPAD:
				v = 10;
				break;
			case ANDROID_PAD:
				v = 11;
				break;
			case PC:
				v = 20;
				break;
			case WEB:
				v = 21;
				break;
			case MAC:
				v = 22;
				break;
			case ANDROID_LANDLINE:
				v = 30;
				break;
			case ANDROID_TV:
				v = 31;
				break;
			case ANDROID_BOX:
				v = 32;
				break;
			case WebPage:
				v = 33;
				break;
			case WE_CHAT:
				v = 51;
				break;
		}
		return v;
	}




    /*****************************************************************************
     *       Enums convert
     *****************************************************************************/

    /***
     * 获取会议类型
     * @param index
     * @return
     */
    public static ECConferenceType toConferenceType(int index) {
    	// Only index 0 gives a temporary conference; every other value, including negatives such
    	// as -1, gives a permanent one.
    	ECConferenceType type = ECConferenceType.ECConferenceType_Temporary;
		if(index == 0) {
			type = ECConferenceType.ECConferenceType_Temporary;
		} else {
			type = ECConferenceType.ECConferenceType_Permanent;
		}
    	return type;
    }
    
    /***
     * 获取会议语音模式(默认全员发言)
     * 
     * @param index
     * @return
     */
    public static ECConferenceVoiceMode toVoiceMode(int index) {
    	// Unmatched indexes keep this starting value: 4 or -1 yields the all-speak mode, the same
    	// as index 1, while index 0 maps to the background-only mode.
    	ECConferenceVoiceMode type = ECConferenceVoiceMode.ECConferenceVoiceMode_All;
		switch (index) {
		case 0:
			type = ECConferenceVoiceMode.ECConferenceVoiceMode_OnlyBackground;
			break;
		case 1:
			// 全员发言模式
			type = ECConferenceVoiceMode.ECConferenceVoiceMode_All;
			break;
		case 2:
			// 全员静音模式
			type = ECConferenceVoiceMode.ECConferenceVoiceMode_None;
			break;
		case 3:
			// 仅提示音模式
			type = ECConferenceVoiceMode.ECConferenceVoiceMode_OnlyPrompt;
			break;
		}
		
    	return type;
    }
    
    /***
     * 会议删除原因通知
     * 
     * @param type
     * @return
     */
    public static ECConferenceDeleteNotificationType toDeleteNotificationType(int type) {
    	// The six hex reason codes from 0x3C through 0x41 map in order to the six deletion
    	// reasons. Any code outside that range keeps the deleted-by-user value, the same result as
    	// 0x3C.
    	ECConferenceDeleteNotificationType deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYUSER;
		switch (type) {
		case 0x00003C:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYUSER;
			break;
		case 0x00003D:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYIDLECONF;
			break;		
		case 0x00003E:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYEXCEEDLIMIT;
			break;
		case 0x00003F:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYCONFLICTINCONFROOMERROR;
			break;
		case 0x000040:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYCONFLICTINCONFROOMPRIVATE;
			break;
		case 0x000041:
			deleteType = ECConferenceDeleteNotificationType.ECCONTROL_DELCONF_BYCONFLICTINCONFROOMORGPUB;
			break;
		}
		
    	return deleteType;
    }

    /**
     * Translates a control action code into an ECControlMediaAction. Codes 0 to 3 cover listen and
     * speak, 10 to 13 cover video, and 20 to 23 cover screen viewing and sharing. Hex codes cover
     * member events, live streaming, files, abstracts and speaking requests. Any unmatched code
     * returns OpenListen, the same result as code 1.
     */
    public static ECControlMediaAction toControlMediaAction(int type) {
    	ECControlMediaAction action = ECControlMediaAction.ECControlMediaAction_OpenListen;
		switch (type) {
		case 0:
			action = ECControlMediaAction.ECControlMediaAction_CloseListen;
			break; 
		case 1:			
			action = ECControlMediaAction.ECControlMediaAction_OpenListen;
			break;
		case 2:			
			action = ECControlMediaAction.ECControlMediaAction_CloseSpeak;
			break;
		case 3:			
			action = ECControlMediaAction.ECControlMediaAction_OpenSpeak;
			break;

		case 10:			
			action = ECControlMediaAction.ECControlMediaAction_CloseLookVideo;
			break;
		case 11:			
			action = ECControlMediaAction.ECControlMediaAction_OpenLookVideo;
			break;
		case 12:			
			action = ECControlMediaAction.ECControlMediaAction_StopPublish;
			break;
		case 13:			
			action = ECControlMediaAction.ECControlMediaAction_PublishVideo;
			break;

		case 20:			
			action = ECControlMediaAction.ECControlMediaAction_CloseLookScreen;
			break;
		case 21:			
			action = ECControlMediaAction.ECControlMediaAction_OpenLookScreen;
			break;
		case 22:			
			action = ECControlMediaAction.ECControlMediaAction_CloseScreen;
			break;
		case 23:			
			action = ECControlMediaAction.ECControlMediaAction_OpenScreen;
			break;
		case 50:
			action = ECControlMediaAction.ECControlMediaAction_SetRole;
			break;
		case 51:
			action = ECControlMediaAction.ECControlMediaAction_UserInfo;
			break;
		case 66:
			action = ECControlMediaAction.ECControlMediaAction_MultiMediaRemove;
			break;
		case 0x0043:
			action = ECControlMediaAction.ECControlMediaAction_MemberQuit;
			break;
		case 0x005C:
			action = ECControlMediaAction.ECControlAction_ControlSetConfLayout;
			break;
		case 0x0079:
			action = ECControlMediaAction.ECControlAction_ControlMemberDisconnect;
			break;
		// -1 is handled as its own case and maps to MoreChange.
		case -1:
			action = ECControlMediaAction.ECControlMediaAction_MoreChange;
			break;
		case 0x007E:
            action = ECControlMediaAction.ECControlAction_CancelRaiseHandBySelf;
            break;
		// 云直播 start
		case 0x0045:
			action = ECControlMediaAction.ECControlAction_ConfLiveStart;
			break;
		case 0x0046:
			action = ECControlMediaAction.ECControlAction_ConfLiveStop;
			break;
		case 0x0047:
			action = ECControlMediaAction.ECControlAction_ConfLiveSwitch;
			break;
		case 0x0048:
			action = ECControlMediaAction.ECControlAction_ConfLiveGetPlayUrl;
			break;
		// 云直播 end
		// 会议文件，会议摘要 start
		case 0x4B:
			action = ECControlMediaAction.ECControlAction_ConfFileChanged;
			break;
		case 0x4C:
			action = ECControlMediaAction.ECControlAction_ConfAbstractChanged;
			break;
		// 会议文件，会议摘要 end
		// 请求发言 start
		case 0x4D:
			// Codes 0x4D to 0x50 are the moderator-side speaking-request actions and 0x51 to 0x54
			// the self-side ones, each group in the same order: apply, accept, reject, stop.
			action = ECControlMediaAction.ECControlAction_ApplyPublishVoiceByModerator;
			break;
		case 0x4E:
			action = ECControlMediaAction.ECControlAction_AcceptPublishVoiceByModerator;
			break;
		case 0x4F:
			action = ECControlMediaAction.ECControlAction_RejectPublishVoiceByModerator;
			break;
		case 0x50:
			action = ECControlMediaAction.ECControlAction_StopPublishVoiceByModerator;
			break;
		case 0x51:
			action = ECControlMediaAction.ECControlAction_ApplyPublishVoiceBySelf;
			break;
		case 0x52:
			action = ECControlMediaAction.ECControlAction_AcceptPublishVoiceBySelf;
			break;
		case 0x53:
			action = ECControlMediaAction.ECControlAction_RejectPublishVoiceBySelf;
			break;
		case 0x54:
			action = ECControlMediaAction.ECControlAction_StopPublishVoiceBySelf;
			break;
		// 请求发言 end
		}
    	return action;
    }
    
    /***
     * 会议账号类型转换
     * @param type
     * @return
     */
    public static ECConferenceEnums.ECAccountType toAccountType(int type) {
    	// Only 1 maps to PhoneNumber; every other code, including 0, goes to the default branch
    	// and maps to AppNumber.
    	ECConferenceEnums.ECAccountType acountType = ECConferenceEnums.ECAccountType.ECAccountType_PhoneNumber;
    	switch (type) {
		case 1:
			// 手机号码
			acountType = ECConferenceEnums.ECAccountType.ECAccountType_PhoneNumber;
			break;
		default:
			// 应用号码
			acountType = ECConferenceEnums.ECAccountType.ECAccountType_AppNumber;
			break;
		}
    	return acountType;
    }

    /***
     * 会议账号数据来源版本转换
     * @param type
     * @return
     */
    public static ECAccountVersion toAccountVersion(int type) {
    	// Codes 8, 9 and 12 map to the third-party versions; anything else gives UnKnow, which
    	// inviteMembersToString then leaves out of its version field.
    	ECAccountVersion accountVersion = ECAccountVersion.ECAccountVersion_UnKnow;
    	switch (type) {
		case 8:
			// Cisco
			accountVersion = ECAccountVersion.ECAccountVersion_ThirdCisco;
			break;
		case 9:
			// Polycom
			accountVersion = ECAccountVersion.ECAccountVersion_ThirdPolycom;
			break;
		case 12:
			accountVersion = ECAccountVersion.ECAccountVersion_ThirdSip;
			break;
		default:
			accountVersion = ECAccountVersion.ECAccountVersion_UnKnow;
			break;
		}
    	return accountVersion;
    }

	/**
	 * Only 1 yields the private abstract type; 0 and every other value stay public.
	 */
	public static ECConfAbstractType toConfAbstractType(int type) {
		ECConfAbstractType result = ECConfAbstractType.ECConfAbstractType_Public;
		switch (type) {
			case 1:
				result = ECConfAbstractType.ECConfAbstractType_Private;
				break;
			default:
				break;
		}
		return result;
	}
}
