/*
 * Turns mention models into spans and rebuilds existing spans. Link models and
 * ClickableMentionSpans become new ClickableMentionSpans. Id models and IdMentionSpans go through
 * the subclass's createSpans with their id. Anything else yields null. getColor is read on every
 * call, so a copy takes the current color, and a null color becomes 0.
 */
package com.vk.mentions;

/**
 * Maps mention models and existing spans to fresh spans of type T, colored by getColor.
 */
public abstract class MentionSpanProvider<T extends Spans> {
    public abstract Integer getColor();

    public abstract T createSpans(int id);

    /**
     * Always Spans.class, not T's class, so lookups by it match every span kind.
     */
    private final Class<Spans> spansClass = Spans.class;

    public final Class<Spans> getSpansClass() {
        return this.spansClass;
    }

    /**
     * Returns null for models that are neither LinkMentionModels nor IdMentionModels.
     */
    public final Spans resolveSpans(MentionModels model) {
        // Link models are checked first. A BpMentionModels is an IdMentionModels, so it takes the
        // createSpans path and its bp values are not passed on.
        if (model instanceof LinkMentionModels) {
            String name = ((LinkMentionModels) model).getName();
            Integer color = getColor();
            return new ClickableMentionSpans(name, color == null ? 0 : color, null);
        }
        if (!(model instanceof IdMentionModels)) {
            return null;
        }
        // The owner id, sign included, becomes the span id, so clubs stay negative.
        return createSpans(((IdMentionModels) model).getOwnerId());
    }

    /**
     * Builds a new span equal in kind and id to the given one, with the current color.
     */
    public final Spans copySpans(Spans spans) {
        // ClickableMentionSpans is tested before IdMentionSpans. The copy keeps only the mention
        // text and takes a fresh color.
        if (spans instanceof ClickableMentionSpans) {
            String name = ((ClickableMentionSpans) spans).getMentionText();
            Integer color = getColor();
            return new ClickableMentionSpans(name, color == null ? 0 : color, null);
        }
        // Unknown span types give null, not a copy.
        if (!(spans instanceof IdMentionSpans)) {
            return null;
        }
        // A BpMentionSpans comes back as whatever createSpans makes from its id, so its bp values
        // are not carried over.
        return createSpans(((IdMentionSpans) spans).getId());
    }
}
