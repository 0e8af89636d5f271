/*
 * Holds one restore list entry: an id, a book type name and a count, all strings stored unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class RestoreBookObj implements Serializable {
    private String id;
    private String bookTypeName;
    /**
     * The count is kept as a string, so callers must parse it before doing arithmetic; it is not
     * validated here.
     */
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookTypeName() {
        return bookTypeName;
    }

    public void setBookTypeName(String bookTypeName) {
        this.bookTypeName = bookTypeName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Prints snake_case keys with quoted values.
     */
    @Override
    public String toString() {
        return "RestoreBookObj{" +
                "id='" + id + '\'' +
                ", book_type_name='" + bookTypeName + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
