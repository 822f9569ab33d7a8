/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.vk.im.ui.q;

public interface PeerRelatedFragment {
}
