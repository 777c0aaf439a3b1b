/*
 * Shared id-and-label base; label starts as an empty string, not null.
 */
package com.valnorix.merchantclient.model;

public class BaseItem
{
    public int id;
    public String label;

    public BaseItem()
    {
        label = "";
    }
}
