/*
 * One page of history attaches paired with a nextFrom string; the list and string are stored as
 * passed, without copying.
 */
package com.vk.im.engine.models.attaches;

import java.util.List;

public final class HistoryAttachesResponse
{
    private final List<HistoryAttach> attaches;
    private final String nextFrom;

    public HistoryAttachesResponse(List<HistoryAttach> attaches, String nextFrom)
    {
        this.attaches = attaches;
        this.nextFrom = nextFrom;
    }

    public final List<HistoryAttach> getAttaches()
    {
        return attaches;
    }

    public final String getNextFrom()
    {
        return nextFrom;
    }
}
