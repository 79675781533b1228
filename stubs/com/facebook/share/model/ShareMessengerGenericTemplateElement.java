// Stand-in for the Facebook SDK (not served): one element of a Messenger generic template.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerGenericTemplateElement {
    private String title;
    private String subtitle;
    private Uri imageUrl;
    private ShareMessengerURLActionButton button;
    private ShareMessengerURLActionButton defaultAction;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public ShareMessengerURLActionButton getButton() {
        return button;
    }

    public ShareMessengerURLActionButton getDefaultAction() {
        return defaultAction;
    }

    public static class Builder {
        private final ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement();

        public Builder setTitle(String title) {
            element.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            element.subtitle = subtitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            element.imageUrl = imageUrl;
            return this;
        }

        public Builder setButton(ShareMessengerURLActionButton button) {
            element.button = button;
            return this;
        }

        public Builder setDefaultAction(ShareMessengerURLActionButton defaultAction) {
            element.defaultAction = defaultAction;
            return this;
        }

        /**
         * This returns the builder's own object, so setter calls after build change an element
         * that is already built, while the SDK builds a new object.
         */
        public ShareMessengerGenericTemplateElement build() {
            return element;
        }
    }
}
