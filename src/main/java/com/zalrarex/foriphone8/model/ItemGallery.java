/*
 * Mutable pair of URI strings, top and bottom; both start null.
 */
package com.zalrarex.foriphone8.model;

public class ItemGallery {
    public String uriTop;
    public String uriBottom;
}
