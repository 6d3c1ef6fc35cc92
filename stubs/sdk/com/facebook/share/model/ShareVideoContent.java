/*
 * Stand-in for the Facebook SDK's ShareVideoContent (the Facebook SDK is not served here): a video
 * to share, with its description; a test reads them back from ShareDialog.sharedContents().
 */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private final String contentDescription;
    private final ShareVideo video;

    private ShareVideoContent(String contentDescription, ShareVideo video) {
        this.contentDescription = contentDescription;
        this.video = video;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static final class Builder {
        private String contentDescription;
        private ShareVideo video;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(contentDescription, video);
        }
    }
}
