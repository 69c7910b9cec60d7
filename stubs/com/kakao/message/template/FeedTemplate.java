// Stands in for the Kakao SDK's FeedTemplate (not served here): a message of one content and its buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject content;
    private final List<ButtonObject> buttons;

    private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
        this.content = content;
        this.buttons = buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /** The message as plain text: title, description and link. */
    public String toText() {
        // The buttons, the image URL and the mobile web URL are kept but never reach KakaoTalk
        // here, while a Kakao Link feed message shows them.
        StringBuilder text = new StringBuilder(content.title);
        if (content.description != null && !content.description.equals(content.title)) text.append('\n').append(content.description);
        return text.append('\n').append(content.link.webUrl).toString();
    }

    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content, buttons);
        }
    }
}
