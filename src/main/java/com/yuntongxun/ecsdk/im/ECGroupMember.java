/*
 * Mutable bean linking a VoIP account to a group id, with the member's display name. Every field
 * is null until it is set.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A member of a group.
 */
public class ECGroupMember {

    private String groupId;
    private String voipAccount;
    private String displayName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
