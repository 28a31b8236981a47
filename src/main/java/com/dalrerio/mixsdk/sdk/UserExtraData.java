/*
 * Mutable role record that the game fills in with a data type and the role's server, name and
 * level, with plain getters and setters.
 */
package com.dalrerio.mixsdk.sdk;

/**
 * 角色数据, dataType: 2 创建角色, 3 进入游戏, 4 角色升级
 */
public class UserExtraData {
    /**
     * Nothing checks dataType, so values other than 2, 3 or 4 are stored as given.
     */
    private int dataType;
    private String roleID;
    /**
     * serverID is an int while roleID is a String; AnalyseEntity holds both as Strings, so the
     * server id needs converting.
     */
    private int serverID;
    private String serverName;
    private String roleName;
    private String roleLevel;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
