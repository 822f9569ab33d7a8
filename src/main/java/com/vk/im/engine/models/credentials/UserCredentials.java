/*
 * Carries a user id, access token and secret, and validates all three in the constructor before
 * any field is set. Equality and hashing use all three values, so instances built from equal
 * inputs match as map keys. getMember turns the stored id into a Member. The fixed
 * serialVersionUID keeps the serialized form tied to that value.
 */
package com.vk.im.engine.models.credentials;

import com.vk.im.engine.models.Member;

import java.io.Serializable;

public class UserCredentials implements Serializable {
    static final long serialVersionUID = -8594340285739401658L;
    private String mAccessToken;
    private String mSecret;
    private int mUserId;

    /**
     * The checks run before any assignment, so a failed check throws before any field is assigned
     * and no instance is returned.
     */
    public UserCredentials(int userId, String accessToken, String secret) {
        checkUserId(userId);
        checkAccessToken(accessToken);
        checkSecret(secret);
        mUserId = userId;
        mAccessToken = accessToken;
        mSecret = secret;
    }

    private void checkUserId(int userId) {
        // Zero and negative ids are rejected. For example, an id of 0 throws
        // IllegalArgumentException, while 1 passes.
        if (userId <= 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("groupId must be >= 0. Given: ");
            stringBuilder.append(userId);
            throw new IllegalArgumentException(stringBuilder.toString());
        }
    }

    private void checkAccessToken(String accessToken) {
        // Null and the empty string are rejected. A token made only of spaces has a nonzero length
        // and passes.
        if (accessToken == null || accessToken.length() == 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("accessToken is null or empty. Given: ");
            stringBuilder.append(accessToken);
            throw new IllegalArgumentException(stringBuilder.toString());
        }
    }

    private void checkSecret(String secret) {
        // Only null is rejected here, so an empty secret is accepted.
        if (secret == null) {
            throw new IllegalArgumentException("secret is null");
        }
    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    public Member getMember() {
        if (this.mUserId > 0) {
            return Member.fromUserId(this.mUserId);
        }
        return Member.empty();
    }

    public String getSecret() {
        return this.mSecret;
    }

    public int getUserId() {
        return this.mUserId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserCredentials)) {
            return false;
        }
        UserCredentials that = (UserCredentials) other;
        // The constructor rejects a null token and a null secret, so both can be dereferenced here
        // without a null check.
        return this.mUserId == that.mUserId && this.mAccessToken.equals(that.mAccessToken) && this.mSecret.equals(that.mSecret);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, and int overflow simply wraps.
        // Example: with id 2, token hash t and secret hash s, the result is (62 + t) * 31 + s.
        return (((this.mUserId * 31) + this.mAccessToken.hashCode()) * 31) + this.mSecret.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserCredentials{");
        sb.append("mUserId=");
        sb.append(this.mUserId);
        sb.append(", mAccessToken='");
        sb.append(this.mAccessToken);
        sb.append('\'');
        sb.append(", mSecret='");
        sb.append(this.mSecret);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
