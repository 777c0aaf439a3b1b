/*
 * Serializable crop box: an int rectangle plus float offsets, carried inside the image effect
 * parcel.
 */
package com.valnorix.merchantclient.model;

import java.io.Serializable;

public final class CropRect implements Serializable
{
    public float offsetX;
    public float offsetY;
    public int left;
    public int top;
    public int width;
    public int height;
}
