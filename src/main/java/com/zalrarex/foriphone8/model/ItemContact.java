package com.zalrarex.foriphone8.model;

/**
 * One phone row of a contact: its display name and a number. Values are fixed at construction.
 */
public class ItemContact {
    private String name;
    private String number;

    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
