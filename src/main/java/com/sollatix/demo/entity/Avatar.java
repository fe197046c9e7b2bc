package com.sollatix.demo.entity;

/**
 * Answer of the avatar upload: the address of the stored picture.
 */
public class Avatar {

    private String userAvatar;

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String toString() {
        return "Avatar{userAvatar='" + userAvatar + "'}";
    }
}
