/*
 * Loads the first page of the dialogs list for one filter as a single engine command and bundles
 * everything the list needs into a LoadInitResult. History and profiles are read from cache first.
 * Only when that read yields no dialogs but reports older history is it replaced by a network
 * read. The chosen history then drives the formatted message bodies and the per-dialog sending and
 * recently-failed flags, while composing state and the request and business-notification counters
 * come from separate sub-commands. Each sub-command runs synchronously through submitCommandDirect
 * with this command as parent, so an exception from any of them aborts the whole load.
 */
package com.vk.im.ui.components.dialogs_list;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;
import com.vk.im.engine.i.g.ComposingGetAllCmd;
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd;
import com.vk.im.engine.commands.dialogs.DialogsHistoryExtGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs;
import com.vk.im.engine.commands.etc.ContainsRecentlyFailedMsgCmd;
import com.vk.im.engine.commands.etc.ContainsSendingMsgCmd;
import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsHistoryExt;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.ui.components.dialogs_list.formatters.MsgBodiesFormatter;
import com.vk.im.ui.reporters.DialogsInitLoadReporter;

import java.util.List;
import java.util.Map;

class LoadInitCmd extends BaseImEngineCmd<LoadInitCmd.LoadInitResult> {

    /**
     * Plain holder filled field by field in onExecute, with the same fields as the data
     * TaskInvalidateAllViaCache loads; every field is assigned before the result is returned.
     */
    static class LoadInitResult {
        public Member member;
        public DialogsHistory history;
        public ProfilesInfo profilesInfo;
        public Map<Integer, List<MsgComposing>> composingByDialog;
        public SparseArray<CharSequence> bodies;
        public SparseBooleanArray containsFailed;
        public SparseBooleanArray containsSending;
        public EntityValue<Integer> requestsCount;
        public EntityValue<Boolean> businessNotifyEnabled;
        public EntityValue<Integer> businessNotifyCount;
    }

    private final DialogsFilter filter;
    private final int limit;
    /**
     * Passed only to the two history reads; it takes no part in equals, hashCode or toString.
     */
    private final Object extra;

    public LoadInitCmd(@NonNull DialogsFilter filter, int limit, @Nullable Object extra) {
        this.filter = filter;
        this.limit = limit;
        this.extra = extra;
    }

    @Override
    public LoadInitResult onExecute(@NonNull ImEnvironment environment) throws Exception {
        final Member member = environment.getMember();
        // One start weight serves both reads, so a network page starts at the same position the
        // cache read did.
        final Weight startWeight = Weight.getDefaultEnd();

        // Сначала пытаемся загрузить из кеша
        DialogsInitLoadReporter.INSTANCE.markCacheStart();
        DialogsHistoryExt result =
                environment.submitCommandDirect(
                        this,
                        new DialogsHistoryExtGetCmd(new DialogsHistoryGetArgs(
                                startWeight,
                                filter,
                                limit,
                                Source.CACHE,
                                false,
                                extra)));
        DialogsHistory history = result.getHistory();
        ProfilesInfo profilesInfo = result.getProfiles();
        DialogsInitLoadReporter.INSTANCE.reportCacheLoad();

        // Если кеш пустой, то загружаем еще и из сети
        boolean loadFromNetwork = history.list.isEmpty() && history.hasHistoryBefore;
        if (loadFromNetwork) {
            DialogsInitLoadReporter.INSTANCE.markActualStart();
            // The network read uses the configured history limit instead of the requested limit,
            // and its history and profiles fully overwrite the cache ones.
            result =
                    environment.submitCommandDirect(
                            this,
                            new DialogsHistoryExtGetCmd(new DialogsHistoryGetArgs(
                                    startWeight,
                                    filter,
                                    environment.getConfig().getHistoryLimit(),
                                    Source.NETWORK,
                                    true,
                                    extra)));
            history = result.getHistory();
            profilesInfo = result.getProfiles();
            DialogsInitLoadReporter.INSTANCE.reportActualLoad();
        }

        // Taken after the optional network read so the sending and failed flags cover exactly the
        // dialogs being returned.
        IntCollection dialogIds = history.getDialogIds();

        LoadInitResult loadInitResult = new LoadInitResult();
        loadInitResult.member = member;
        loadInitResult.history = history;
        loadInitResult.profilesInfo = profilesInfo;
        loadInitResult.bodies =
                MsgBodiesFormatter
                        .INSTANCE
                        .formatLatestMessages(loadInitResult.history, loadInitResult.profilesInfo.toSimpleInfo());
        // The result of ComposingGetAllCmd goes through a raw Map cast, so the key and list types
        // are unchecked here.
        loadInitResult.composingByDialog = (Map<Integer, List<MsgComposing>>) (Map)
                environment.submitCommandDirect(
                        this,
                        new ComposingGetAllCmd());
        loadInitResult.containsSending =
                environment.submitCommandDirect(
                        this,
                        new ContainsSendingMsgCmd(dialogIds));
        loadInitResult.containsFailed =
                environment.submitCommandDirect(
                        this,
                        new ContainsRecentlyFailedMsgCmd(dialogIds));

        // The counters and the business-notification switch are always read from cache, even when
        // the history itself came from the network.
        loadInitResult.requestsCount =
                environment.submitCommandDirect(
                        this,
                        new DialogsCountGetCmd(
                                DialogsFilter.REQUESTS,
                                Source.CACHE,
                                false));

        loadInitResult.businessNotifyEnabled =
                environment.submitCommandDirect(
                        this,
                        new DialogsFilterEnabledCmd(
                                DialogsFilter.BUSINESS_NOTIFY,
                                Source.CACHE,
                                false,
                                null));

        loadInitResult.businessNotifyCount =
                environment.submitCommandDirect(
                        this,
                        new DialogsCountGetCmd(
                                DialogsFilter.BUSINESS_NOTIFY,
                                Source.CACHE,
                                false));

        return loadInitResult;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LoadInitCmd.class != o.getClass()) return false;
        LoadInitCmd loadInitCmd = (LoadInitCmd) o;
        // Two commands are equal when their limits match and both hold the same filter reference;
        // extra is ignored, so commands that differ only in extra compare equal.
        return limit == loadInitCmd.limit && filter == loadInitCmd.filter;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a limit of 20 gives 620 plus the filter's hash.
        return 31 * limit + filter.hashCode();
    }

    @Override
    public String toString() {
        return "LoadInitCmd{" +
                "mFilter=" + filter +
                ", mLimit=" + limit +
                '}';
    }
}
