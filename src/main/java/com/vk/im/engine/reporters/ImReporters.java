/*
 * Gathers the IM engine's reporters into one object so callers can reach each through a getter.
 * The constructor fills every field once. All but one come from shared static singleton fields, so
 * separate ImReporters objects share those reporters. Only BotKeyboardReporter is built here from
 * the passed Tracker and AuthBridge, which makes it the one reporter unique to each ImReporters.
 * The getters only return the stored references, so repeated calls give the same object and
 * nothing is created lazily.
 */
package com.vk.im.engine.reporters;

import com.vk.bridges.AuthBridge;
import com.vk.metrics.eventtracking.Tracker;

public final class ImReporters {

    /**
     * All fields are final and set in the constructor, so a built ImReporters never changes which
     * reporters it exposes.
     */
    private final AudioTranscript audioTranscript;
    private final BotKeyboardReporter botKeyboardReporter;
    private final DialogBarReporter dialogBarReporter;
    private final DialogsListReporter dialogsListReporter;
    private final DialogOpenReporter dialogOpenReporter;
    private final EntryPointReporter entryPointReporter;
    private final VkMePromoReporter vkMePromoReporter;
    private final LongPollReporter longPollReporter;
    private final LongPollLiveReporter longPollLiveReporter;
    private final MsgSendReporter msgSendReporter;
    private final MsgShowReporter msgShowReporter;
    private final ImPerformanceReporter imPerformanceReporter;
    private final ImScreenCreateReporter imScreenCreateReporter;
    private final StartupReporter startupReporter;

    /**
     * Tracker and authBridge are used only to build the bot keyboard reporter; no field here keeps
     * them.
     */
    public ImReporters(Tracker tracker, AuthBridge authBridge) {
        audioTranscript = AudioTranscript.INSTANCE;
        // A new instance per ImReporters, unlike the shared singletons assigned around it.
        botKeyboardReporter = new BotKeyboardReporter(tracker, authBridge);
        dialogBarReporter = DialogBarReporter.instance;
        dialogOpenReporter = DialogOpenReporter.instance;
        dialogsListReporter = DialogsListReporter.instance;
        entryPointReporter = EntryPointReporter.instance;
        vkMePromoReporter = VkMePromoReporter.instance;
        longPollReporter = LongPollReporter.instance;
        longPollLiveReporter = LongPollLiveReporter.INSTANCE;
        msgSendReporter = MsgSendReporter.instance;
        msgShowReporter = MsgShowReporter.INSTANCE;
        imPerformanceReporter = ImPerformanceReporter.instance;
        imScreenCreateReporter = ImScreenCreateReporter.instance;

        startupReporter = StartupReporter.instance;

        AppearanceReporter appearanceReporter = AppearanceReporter.instance;
    }

    /**
     * Returns the shared AudioTranscript singleton, the same object for every ImReporters.
     */
    public AudioTranscript getAudioTranscript() {
        return audioTranscript;
    }

    public BotKeyboardReporter getBotKeyboardReporter() {
        return botKeyboardReporter;
    }

    public DialogBarReporter getDialogBarReporter() {
        return dialogBarReporter;
    }

    public DialogsListReporter getDialogsListReporter() {
        return dialogsListReporter;
    }

    public DialogOpenReporter getDialogOpenReporter() {
        return dialogOpenReporter;
    }

    public EntryPointReporter getEntryPointReporter() {
        return entryPointReporter;
    }

    public VkMePromoReporter getVkMePromoReporter() {
        return vkMePromoReporter;
    }

    public LongPollReporter getLongPollReporter() {
        return longPollReporter;
    }

    public LongPollLiveReporter getLongPollLiveReporter() {
        return longPollLiveReporter;
    }

    public MsgSendReporter getMsgSendReporter() {
        return msgSendReporter;
    }

    public MsgShowReporter getMsgShowReporter() {
        return msgShowReporter;
    }

    public ImPerformanceReporter getImPerformanceReporter() {
        return imPerformanceReporter;
    }

    public ImScreenCreateReporter getImScreenCreateReporter() {
        return imScreenCreateReporter;
    }

    /**
     * StartupReporter is a single shared instance, so this returns the same reporter for every
     * ImReporters.
     */
    public StartupReporter getStartupReporter() {
        return startupReporter;
    }
}
