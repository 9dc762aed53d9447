// Stand-in for the Facebook SDK's app invite content (com.facebook.share.model.AppInviteContent).
package com.facebook.share.model;

public class AppInviteContent {
    private String applinkUrl;
    private String promotionText;
    private String promotionCode;

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            content.applinkUrl = applinkUrl;
            return this;
        }

        /**
         * The image URL is dropped here, while the Facebook SDK's builder keeps it for the invite.
         */
        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            content.promotionText = promotionText;
            content.promotionCode = promotionCode;
            return this;
        }

        public AppInviteContent build() {
            return content;
        }
    }
}
