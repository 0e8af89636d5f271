/*
 * Holds profile details of a Google account: id, display name, email, birthday text, profile photo
 * string and an int gender. Each field has a getter and a setter that store the value unchanged,
 * with no format checks.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class GoogleAccInfoObj implements Serializable {
    private String id;
    private String displayName, email, birthday, profilePhoto;
    /**
     * Gender is an int code whose values are not defined here; when unset it reads 0.
     */
    private int gender;

    public String getId() {
        return id;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    /**
     * The email and the other personal fields are printed in full, so logging this string writes
     * them out.
     */
    @Override
    public String toString() {
        return "GoogleAccInfoObj{" +
                "id='" + id + '\'' +
                ", display_name='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", profile_photo='" + profilePhoto + '\'' +
                '}';
    }
}
