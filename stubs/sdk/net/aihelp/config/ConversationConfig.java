/*
 * Stand-in for the AIHelp SDK's ConversationConfig (AIHelp is not served here): the project only
 * creates its Builder and uses it for nothing.
 */
package net.aihelp.config;

public final class ConversationConfig {
    private ConversationConfig() {
    }

    public static final class Builder {
    }
}
