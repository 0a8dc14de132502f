/*
 * An immutable holder: the constructor sets every field once and the class offers only getters.
 * SdkJobsTest expects a debug report's data to carry these values under keys such as roleName.
 */
package com.renrolix.sdk.model;

/**
 * The role data a game hands in with a report.
 */
public class Yx3xAchievementModel {
    private String roleId;
    private String roleName;
    private String serverID;
    private String serverName;
    private int level;
    private long roleCTime;
    private long roleLevelMTime;
    private int dataType;
    private String openUID;

    /**
     * Arguments follow field order, so new Yx3xAchievementModel("r1", "Hero", "s1", "Server 1", 3,
     * 100, 200, 2, "u1") gives level 3, roleCTime 100, roleLevelMTime 200 and dataType 2.
     */
    public Yx3xAchievementModel(String roleId, String roleName, String serverID, String serverName, int level,
                                long roleCTime, long roleLevelMTime, int dataType, String openUID) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverID = serverID;
        this.serverName = serverName;
        this.level = level;
        this.roleCTime = roleCTime;
        this.roleLevelMTime = roleLevelMTime;
        this.dataType = dataType;
        this.openUID = openUID;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public int getLevel() {
        return level;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public long getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public int getDataType() {
        return dataType;
    }

    public String getOpenUID() {
        return openUID;
    }
}
