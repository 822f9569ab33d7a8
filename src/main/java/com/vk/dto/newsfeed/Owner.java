/*
 * A mutable holder of an owner's id, name, photo url and verification info. The no-arg constructor
 * and the setters let callers build one field by field. The three-argument constructor passes a
 * null VerifyInfo, so getVerifyInfo may return null, and nothing here checks that the other fields
 * have been set.
 */
package com.vk.dto.newsfeed;

import com.vk.dto.common.VerifyInfo;

/**
 * Who a post or a comment is shown from: a user (positive id) or a community (negative id). Java,
 * so that its callers may read it through getters or as Kotlin properties and fill a new one.
 */
public class Owner {
    private int uid;
    private String name;
    private String photo;
    private VerifyInfo verifyInfo;

    /**
     * Leaves uid at 0 and every reference null until the setters run.
     */
    public Owner() {
    }

    public Owner(int uid, String name, String photo) {
        this(uid, name, photo, null);
    }

    public Owner(int uid, String name, String photo, VerifyInfo verifyInfo) {
        this.uid = uid;
        this.name = name;
        this.photo = photo;
        this.verifyInfo = verifyInfo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The photo to show at about [size] pixels; the owner keeps one size, so it is that one. */
    public String getPhotoBySize(int size) {
        return photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /** The blue tick: a verified page, or the service's own. */
    public VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public void setVerifyInfo(VerifyInfo verifyInfo) {
        this.verifyInfo = verifyInfo;
    }
}
