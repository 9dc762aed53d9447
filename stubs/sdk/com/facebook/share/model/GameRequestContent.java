// Stand-in for the Facebook SDK's game request content (com.facebook.share.model.GameRequestContent).
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    private List<String> recipients;

    public enum Filters { APP_USERS, APP_NON_USERS }

    public List<String> getRecipients() {
        return recipients;
    }

    /**
     * Title, message and filters are dropped here, unlike the Facebook SDK's builder; only
     * recipients reach the content.
     */
    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
