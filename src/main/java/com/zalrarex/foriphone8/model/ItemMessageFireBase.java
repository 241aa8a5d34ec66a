/*
 * Message record holding both numbers, text, an int type, a long date and an MMS data string;
 * contentMessage is the only field that can change after construction.
 */
package com.zalrarex.foriphone8.model;

public class ItemMessageFireBase {
    private String dataMMS;
    private String myNumber;
    private String youNumber;
    private String contentMessage;
    private int typeMessage;
    private long date;

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }


    /**
     * Leaves every reference field null and the numbers zero; code that creates instances
     * reflectively with no arguments needs this constructor.
     */
    public ItemMessageFireBase() {
    }

    public ItemMessageFireBase(String myNumber, String youNumber, String contentMessage, int typeMessage, long date, String dataMMS) {
        this.myNumber = myNumber;
        this.youNumber = youNumber;
        this.contentMessage = contentMessage;
        this.typeMessage = typeMessage;
        this.date = date;
        this.dataMMS = dataMMS;
    }

    public String getDataMMS() {
        return dataMMS;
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

    public int getTypeMessage() {
        return typeMessage;
    }

    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash form, not the field values.
        return super.toString();
    }

}
