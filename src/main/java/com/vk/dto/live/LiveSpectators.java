/*
 * A plain holder with no parsing. Callers fill the counters and append to the two lists, which
 * start empty and are never replaced.
 */
package com.vk.dto.live;

import com.vk.dto.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Who watches a live: the viewers now and in all, some of them (ids and profiles), the votes, the
 * live's status and how long it has run (seconds).
 */
public class LiveSpectators {
    public int status;
    public int time;
    public int currentViewers;
    public int totalCount;
    public int votesCount;
    public final List<Integer> userIds = new ArrayList<>();
    public final List<UserProfile> userProfiles = new ArrayList<>();
}
