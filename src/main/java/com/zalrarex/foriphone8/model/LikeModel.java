/*
 * Immutable record of message text with an x/y position and an int type, all fixed at construction
 * and read back through getters.
 */
package com.zalrarex.foriphone8.model;

public class LikeModel {
    private String contentMessage;
    private int xItem;
    private int yItem;
    private int type;

    /**
     * Stores values as given, with no range check on position or type.
     */
    public LikeModel(String contentMessage, int xItem, int yItem, int type) {
        this.contentMessage = contentMessage;
        this.xItem = xItem;
        this.yItem = yItem;
        this.type = type;
    }

    public String getContentMessage() {
        return contentMessage;
    }

    public int getType() {
        return type;
    }

    public int getxItem() {
        return xItem;
    }

    public int getyItem() {
        return yItem;
    }
}
