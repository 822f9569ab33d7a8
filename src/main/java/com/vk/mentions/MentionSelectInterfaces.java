/*
 * Callbacks for a mention picker: it reports a reset, a chosen attachment or profile, errors,
 * loading state, hiding and dismissal.
 */
package com.vk.mentions;

import com.vk.dto.common.Attachment;

public interface MentionSelectInterfaces {
    void onReset();

    void onAttachmentSelected(Attachment attach);

    /**
     * This callback has no helper in SelectInterfacesDefaults, so each implementation writes its
     * own body.
     */
    void onModelSelected(MentionProfile model);

    void onError(Throwable error);

    void onLoading(boolean isLoading);

    void onHide();

    void onDismiss();

    /**
     * Each helper takes the listener as its first argument and does nothing, so implementations
     * can delegate callbacks they ignore.
     */
    public static final class SelectInterfacesDefaults {
        public static void defaultReset(MentionSelectInterfaces mentionSelectInterfaces) {
        }

        public static void defaultAttachmentSelected(MentionSelectInterfaces mentionSelectInterfaces, Attachment attach) {
        }

        public static void defaultError(MentionSelectInterfaces mentionSelectInterfaces, Throwable t) {
        }

        public static void defaultLoading(MentionSelectInterfaces mentionSelectInterfaces, boolean isLoading) {
        }

        public static void defaultHide(MentionSelectInterfaces mentionSelectInterfaces) {
        }

        public static void defaultDismiss(MentionSelectInterfaces mentionSelectInterfaces) {
        }
    }
}
