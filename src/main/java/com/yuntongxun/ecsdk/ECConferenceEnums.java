/*
 * Groups the SDK's conference enumerations as nested types in one holder class. Some are plain
 * constants. Others carry an int code, which getValue returns where that method exists. Codes are
 * sparse and do not follow declaration order, so any mapping to or from codes must use the stored
 * value and never ordinal().
 */
package com.yuntongxun.ecsdk;

public class ECConferenceEnums {

    /**
     * These constants have no codes, so only name and ordinal identify them.
     */
    public enum ECConferenceContentType {

        ECConference_ContentTypeCommon,

        ECConference_ContentTypeEntity,

        ECConference_ContentTypeEnterpriseCloud,

        ECConference_ContentTypeEnterpriseEntity

    }

    public enum ECConferenceType {

        ECConferenceType_Temporary,        //! 临时会议

        ECConferenceType_Permanent,        //! 永久会议

        ECConferenceType_Reservation      //! 预约会议

    }

    public enum ECConferenceSourceType {

        ECConferenceSourceType_Video,           //！ 视频

        ECConferenceSourceType_Screen           //! 屏幕

    }

    public enum ECConferenceVoiceMode {

        ECConferenceVoiceMode_OnlyBackground,         //! 仅放背景音

        ECConferenceVoiceMode_All,                    //! 全部

        ECConferenceVoiceMode_None,                   //! 不放

        ECConferenceVoiceMode_OnlyPrompt              //! 仅放提示

    }

    public enum ECConfAbstractType {

        ECConfAbstractType_Private,                //! 私有

        ECConfAbstractType_Public                //! 公共

    }

    /**
     * Codes 60 to 65 sit in a private field with no getter. Outside this enum, only name and
     * ordinal can be read.
     */
    public enum ECConferenceDeleteNotificationType {

        ECCONTROL_DELCONF_BYUSER(60),              //! 用户删除会议

        ECCONTROL_DELCONF_BYIDLECONF(61),            //! 长时间没开会空闲删除

        ECCONTROL_DELCONF_BYEXCEEDLIMIT(62),           //! 超过限制删除

        ECCONTROL_DELCONF_BYCONFLICTINCONFROOMERROR(63),     //! 同会议室有其他会议

        ECCONTROL_DELCONF_BYCONFLICTINCONFROOMPRIVATE(64),    //! 个人权限开会删除故有该会议

        ECCONTROL_DELCONF_BYCONFLICTINCONFROOMORGPUB(65)    //! 企业权限开会删除该会议室现有公共会议

        ;

        private int value;

        ECConferenceDeleteNotificationType(int value) {
            this.value = value;
        }

    }

    /**
     * Codes run from 1 to 6, then jump to 17 and 22. As with the enum above, the code has no
     * accessor.
     */
    public enum ECConferenceNotificationType {

        ECConferenceNotificationType_Delete(1),                   //! 删除会议信息

        ECConferenceNotificationType_Join(2),                     //! 成员加入会议信息

        ECConferenceNotificationType_Quit(3),                     //! 退出会议

        ECConferenceNotificationType_KickOut(4),                  //! 被踢出会议

        ECConferenceNotificationType_MemberInfo(5),

        ECConferenceNotificationType_Invite(6),                   //! 邀请成员加入会议

        ECConferenceNotificationType_Update(17),                 //! 会议更新信息

        ECConferenceNotificationType_MediaControl(22)           //! 媒体通知

        ;

        private int value;

        ECConferenceNotificationType(int value) {
            this.value = value;
        }

    }

    /**
     * The code is stored in the public field price and returned by getValue. For example,
     * ECControlMediaAction_OpenSpeak.getValue() returns 3.
     */
    public enum ECControlMediaAction {

        /**
         * -1 marks a single push that carries several changes instead of one action.
         */
        ECControlMediaAction_MoreChange(-1),            //! 复合推送

        /**
         * Close/open pairs share a range: close takes the even code and open takes the next odd
         * one. Listen is 0/1, speak 2/3, video viewing 10/11, publishing 12/13, screen viewing
         * 20/21 and screen sharing 22/23.
         */
        ECControlMediaAction_CloseListen(0),          //! 关闭听

        ECControlMediaAction_OpenListen(1),          //! 打开听

        ECControlMediaAction_CloseSpeak(2),            //! 关闭说

        ECControlMediaAction_OpenSpeak(3),         //! 打开说

        ECControlMediaAction_CloseLookVideo(10),         //! 关闭看

        ECControlMediaAction_OpenLookVideo(11),           //! 打开看

        ECControlMediaAction_StopPublish(12),//! 取消发视频

        ECControlMediaAction_PublishVideo(13),//! 打开发视频

        ECControlMediaAction_CloseLookScreen(20),          //! 关闭看屏幕

        ECControlMediaAction_OpenLookScreen(21),            //! 打开看屏幕

        ECControlMediaAction_CloseScreen(22),              //! 关闭屏幕

        ECControlMediaAction_OpenScreen(23),//! 打开屏幕

        ECControlMediaAction_SetRole(50),              //! 修改角色

        ECControlMediaAction_UserInfo(51),             //! 用户信息变更

        ECControlMediaAction_MultiMediaRemove(66),  //! 所有的资源都已经被移除

        ECControlMediaAction_MemberQuit(67),      //! 成员退出

        /**
         * Live-stream actions use 69 to 72. In this block, each comment sits below the constant it
         * describes.
         */
        ECControlAction_ConfLiveStart(69),
        //! 开启直播
        ECControlAction_ConfLiveStop(70),
        //! 关闭直播
        ECControlAction_ConfLiveSwitch(71),
        //! 直播通知
        ECControlAction_ConfLiveGetPlayUrl(72),
        //! 获取播放地址

        ECControlAction_ConfFileChanged(75),        //! 会议文件变更

        ECControlAction_ConfAbstractChanged(76),  //!会议摘要变更

        /**
         * 77 to 80 are the moderator-side speaking-right actions, and 81 to 84 are the self-side
         * ones. Both groups follow the same apply, accept, reject, stop order.
         */
        ECControlAction_ApplyPublishVoiceByModerator(77),  //!优先发言权申请

        ECControlAction_AcceptPublishVoiceByModerator(78), //!允许发言

        ECControlAction_RejectPublishVoiceByModerator(79), //!拒绝发言

        ECControlAction_StopPublishVoiceByModerator(80),   //!暂停发言

        ECControlAction_ApplyPublishVoiceBySelf(81),       //!举手申请

        ECControlAction_AcceptPublishVoiceBySelf(82),      //!允许发言

        ECControlAction_RejectPublishVoiceBySelf(83),      //!拒绝发言

        ECControlAction_StopPublishVoiceBySelf(84),        //!暂停发言

        ECControlAction_ControlMemberDisconnect(121),  //!会议中主持人强制与会员断开某些连接

        /**
         * Declared after the 121 entry, so ordinal order and code order disagree here. This
         * constant has the larger ordinal even though 92 is less than 121.
         */
        ECControlAction_ControlSetConfLayout(92),  //! 设置会议布局

        ECControlAction_CancelRaiseHandBySelf(126),//!自己取消发言举手操作
        ;

        public int price;

        ECControlMediaAction(int _price) {
            this.price = _price;
        }

        public final int getValue() {
            return this.price;
        }

    }

    /**
     * This enum has no codes. ECAccountInfo parcels it, and ECAccountVersion, by name().
     */
    public enum ECAccountType {

        ECAccountType_PhoneNumber,

        ECAccountType_AppNumber

    }

    public enum ECAccountVersion {

        /**
         * -1 marks an unknown version and is the default in ECAccountInfo. The SIP-type versions
         * use 8, 9 and 12.
         */
        ECAccountVersion_UnKnow(-1),
        //! 未知账号版本

        ECAccountVersion_ThirdCisco(8),
        //! cisco sip账号

        ECAccountVersion_ThirdPolycom(9),
        //! polycom sip账号

        ECAccountVersion_ThirdSip(12),
        //! sip账号

        ;

        public int price;

        ECAccountVersion(int _price) {
            this.price = _price;
        }

        public final int getValue() {
            return this.price;
        }

    }

    /**
     * Plain constants whose ordinals are 0, 1 and 2 in the order shown.
     */
    public enum ECSearchType {
        SELF,
        JOINED,
        ABOUT
    }

    /**
     * Each start action has an even code and its stop action the next odd one, with the tens digit
     * naming the target. Sound is 0/1, camera 10/11, screen 20/21, Wbss 30/31 and everything
     * 40/41.
     */
    public enum ECRecordAction {

        ECRecordAction_RecordSound(0),
        //! 录制

        ECRecordAction_StopSound(1),
        //! 停止录制

        ECControlMediaAction_RecordCameraVideo(10),
        //! 录制视频

        ECControlMediaAction_StopCameraVideo(11),
        //! 停止录制视频

        ECControlMediaAction_RecordScreenVideo(20),
        //! 录制屏幕

        ECControlMediaAction_StopScreenVideo(21),
        //! 停止录制屏幕

        ECControlMediaAction_RecordWbss(30),
        //! 开始会议的录制

        ECControlMediaAction_StopWbss(31),
        //! 结束会议的录制

        ECControlMediaAction_RecordAll(40),
        //! 录制所有

        ECControlMediaAction_StopAll(41),
        //! 结束录制所有

        ;

        private int value;

        ECRecordAction(int _value) {
            this.value = _value;
        }

        public final int getValue() {
            return this.value;
        }

    }

}
