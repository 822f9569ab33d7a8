package com.vk.fave.entities;

/**
 * One saved item of fave.get; its content is a Good for a product and a SnippetAttachment for a
 * link. Java, so that its callers may read it through getters (getContent()) and as properties.
 */
public class FaveEntry {
    private final String type;
    private final Object content;
    /** The user has looked at the item since saving it (an unseen one shows a badge). */
    private boolean seen = true;

    public FaveEntry(String type, Object content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
