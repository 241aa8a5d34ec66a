/*
 * Version record with boxed id, state, content and name fields; the default constructor leaves all
 * four null, so unboxing id or state before they are set throws.
 */
package com.zalrarex.foriphone8.model;

public class VersionApi {
    public Integer id;
    public String content;
    public String name;
    public Integer state;

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public Integer getState() {
        return state;
    }
}
