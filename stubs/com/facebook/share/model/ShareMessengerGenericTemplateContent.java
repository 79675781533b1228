// Stand-in for the Facebook SDK (not served): a Messenger generic template to share, sent as a page.
package com.facebook.share.model;

public final class ShareMessengerGenericTemplateContent {
    private String pageId;
    private ShareMessengerGenericTemplateElement genericTemplateElement;

    public String getPageId() {
        return pageId;
    }

    public ShareMessengerGenericTemplateElement getGenericTemplateElement() {
        return genericTemplateElement;
    }

    public static class Builder {
        private final ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent();

        public Builder setPageId(String pageId) {
            content.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement genericTemplateElement) {
            content.genericTemplateElement = genericTemplateElement;
            return this;
        }

        /**
         * This returns the builder's own object, which later setter calls still change, while the
         * SDK builds a new object.
         */
        public ShareMessengerGenericTemplateContent build() {
            return content;
        }
    }
}
