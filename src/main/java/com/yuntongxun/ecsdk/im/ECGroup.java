/*
 * Mutable bean with a group id and a name. Both are null until they are set.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A group (or discussion) the account belongs to.
 */
public class ECGroup {

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
