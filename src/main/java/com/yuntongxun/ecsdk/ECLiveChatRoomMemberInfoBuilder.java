/*
 * Plain holder with two public string fields, both null until assigned.
 */
package com.yuntongxun.ecsdk;

/**
 * A live chat room member's nick name and extra info.
 */
public class ECLiveChatRoomMemberInfoBuilder {
    public String nickName;
    public String infoExt;
}
