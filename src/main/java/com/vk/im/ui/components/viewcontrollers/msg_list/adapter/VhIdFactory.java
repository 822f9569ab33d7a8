/*
 * Builds stable 64-bit RecyclerView item ids from adapter entries. getId dispatches on the entry's
 * view type: fixed ids for default entries, ids from the date for date entries, ids from the
 * direction for header entries, and ids from the message for everything else. Each id puts a type
 * value in the bits from 56 upward, so ids of different kinds stay apart.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.annotation.SuppressLint;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList;

public final class VhIdFactory {
    // Типы элементов, id которых строится не по сообщению
    private static final int DEFAULT = 1;
    private static final int DATE = 2;
    private static final int HEADER = 3;

    /**
     * id1 goes into the bits from 56 upward and id2 is ORed into the low bits; for example
     * packId(2, 1000) yields 2 shifted left by 56, plus 1000.
     */
    private long packId(int id1, int id2) {
        long id = id1;
        id <<= 56;
        id |= id2;
        return id;
    }

    private long defaultId() {
        // у всех таких элементов id одинаковое
        return packId(DEFAULT, 0);
    }

    private long dateId(AdapterEntry entry) {
        // scopeDate is divided by 1000 and truncated to int before packing, so two dates that
        // differ by less than 1000 get the same id.
        return packId(DATE, (int) (entry.scopeDate / 1000));
    }

    private long headerId(AdapterEntry entry) {
        // AFTER maps to 0 and any other direction to 1, so there are at most two distinct header
        // ids.
        final int packed = entry.valueDirection == Direction.AFTER ? 0 : 1;
        return packId(HEADER, packed);
    }

    private long msgId(AdapterEntryList entries, int position) {
        AdapterEntry entry = entries.get(position);

        // Части одного сообщения различаются порядковым номером
        // среди предшествующих элементов с тем же сообщением

        final Msg valueMsg = entry.valueMsg;
        // Counts how many entries directly above this one share its message's local id; the count
        // goes into the id, so parts of one message get distinct ids.
        int prevSameWeights = 0;
        if (valueMsg != null) {
            int chatLocalId = valueMsg.getLocalId();

            // проверим сколько равных до этого
            for (int i = position - 1; i >= 0; i--) {
                final Msg prevMsg = entries.get(i).valueMsg;
                if (prevMsg == null) {
                    break;
                }

                final int prevMsgChatLocalId = prevMsg.getLocalId();

                if (chatLocalId == prevMsgChatLocalId) {
                    prevSameWeights++;
                } else {
                    break;
                }
            }
        }

        // An entry with no message gets a count of 0 and a local id of 0, so its id depends only
        // on its view type.
        return composeId(entry.viewType, prevSameWeights, valueMsg == null ? 0 : valueMsg.getLocalId());
    }

    private long composeId(int viewType, int prevSameWeights, int chatLocalId) {
        // тип в старших битах, порядковый номер части со сдвигом 32, локальный id в младших
        long combined = viewType;
        combined <<= 56;
        // The count goes into bits 32 to 55 and the local id into the low 32 bits; for example,
        // type 10, count 2 and local id 42 give 10<<56 | 2<<32 | 42.
        combined |= (long) prevSameWeights << 32;
        combined |= chatLocalId;
        return combined;
    }

    @SuppressLint("SwitchIntDef")
    public final long getId(AdapterEntryList entries, int position) {
        AdapterEntry entry = entries.get(position);
        // The DEFAULT, DATE and HEADER constants are compared directly with viewType, so they are
        // also the view type values of those entries.
        switch (entry.viewType) {
            case DEFAULT:
                return defaultId();
            case DATE:
                return dateId(entry);
            case HEADER:
                return headerId(entry);
            default:
                return msgId(entries, position);
        }
    }
}
