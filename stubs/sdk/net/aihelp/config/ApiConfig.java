/*
 * Stand-in for the AIHelp SDK's ApiConfig (AIHelp is not served here): the entrance that
 * AIHelpSupport.show opens.
 */
package net.aihelp.config;

public final class ApiConfig {
    private final String entranceId;

    private ApiConfig(String entranceId) {
        this.entranceId = entranceId;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public static final class Builder {
        private String entranceId;

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(entranceId);
        }
    }
}
