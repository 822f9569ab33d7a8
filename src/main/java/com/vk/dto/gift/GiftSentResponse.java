/*
 * Reads the reply once in its constructor; success is true only when the field equals 1.
 */
package com.vk.dto.gift;

import org.json.JSONObject;

/** The answer to a gift sent: whether it went, and the votes the sender has left. */
public class GiftSentResponse {
    public final boolean success;
    public final int balance;

    public GiftSentResponse(JSONObject json) {
        success = json.optInt("success") == 1;
        balance = json.optInt("balance");
    }
}
