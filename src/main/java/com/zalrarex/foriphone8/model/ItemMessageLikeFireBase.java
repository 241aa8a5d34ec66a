/*
 * Message record with both numbers, text, a long date and an icon string; it has no setters, so
 * fields are fixed once constructed.
 */
package com.zalrarex.foriphone8.model;

public class ItemMessageLikeFireBase {
    private String icon;
    private String myNumber;
    private String youNumber;
    private String contentMessage;
    private long date;

    /**
     * Gives an instance with null strings and date zero, for code that creates objects with no
     * arguments.
     */
    public ItemMessageLikeFireBase() {
    }

    public ItemMessageLikeFireBase(String myNumber, String youNumber, String contentMessage, long date, String icon) {
        this.myNumber = myNumber;
        this.youNumber = youNumber;
        this.contentMessage = contentMessage;
        this.date = date;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getMyNumber() {
        return myNumber;
    }

    public String getYouNumber() {
        return youNumber;
    }

    public String getContentMessage() {
        return contentMessage;
    }

    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Prints Object's default form, not the message fields.
        return super.toString();
    }

}
