/*
 * Holds one slider entry: its id, name, photo, url, type codes, sub-category reference and active
 * flag. Every setter is a plain assignment with no checks, and every getter returns the stored
 * value as it is. Fields that are never set keep Java defaults, 0 for the ints and null for the
 * strings. The class implements Serializable so whole entries can go through Java serialization.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class SliderObj implements Serializable {

    private int id;
    private String name;
    private String photo;
    private String url;
    /**
     * type and inner_type are stored as given; nothing limits them to a range, so readers must
     * handle any int, including the default 0.
     */
    private int type;
    private int inner_type;
    /**
     * Kept as a String, unlike the int id, so it is compared as text.
     */
    private String sub_cate_idx;
    /**
     * Free text tied to inner_type; this class never parses or checks it.
     */
    private String inner_type_parameter;
    private int active;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setInnerType(int inner_type) {
        this.inner_type = inner_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setInnerTypeParameter(String inner_type_parameter) {
        this.inner_type_parameter = inner_type_parameter;
    }

    public int getType() {
        return type;
    }

    public int getInnerType() {
        return inner_type;
    }

    public int getActive() {
        return active;
    }

    public String getInnerTypeParameter() {
        return inner_type_parameter;
    }

    public String getSubCateIdx() {
        return sub_cate_idx;
    }

    public void setSubCateIdx(String sub_cate_idx) {
        this.sub_cate_idx = sub_cate_idx;
    }

    /**
     * Prints every field, including those without a getter, so it shows the full state of the
     * entry.
     */
    @Override
    public String toString() {
        return "SliderObj [id=" + id + ", name=" + name + ", photo=" + photo
                + ", url=" + url + ", type=" + type + ", inner_type=" + inner_type
                + ", sub_cate_idx=" + sub_cate_idx + ", inner_type_parameter="
                + inner_type_parameter + ", active=" + active + "]";
    }

}
