/*
 * Stand-in for the AIHelp SDK's UserConfig (AIHelp is not served here): the player that
 * AIHelpSupport.updateUserInfo is given; a test reads it back from AIHelpSupport.currentUser().
 */
package net.aihelp.config;

public final class UserConfig {
    private final String userId;
    private final String userName;
    private final String serverId;
    private final String customData;

    private UserConfig(String userId, String userName, String serverId, String customData) {
        this.userId = userId;
        this.userName = userName;
        this.serverId = serverId;
        this.customData = customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCustomData() {
        return customData;
    }

    public static final class Builder {
        private String userId;
        private String userName;
        private String serverId;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userId, userName, serverId, customData);
        }
    }
}
