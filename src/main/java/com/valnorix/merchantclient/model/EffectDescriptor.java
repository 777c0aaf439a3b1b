/*
 * Serializable item naming an effect by path and title, both empty rather than null until set.
 */
package com.valnorix.merchantclient.model;

import java.io.Serializable;

public final class EffectDescriptor extends BaseItem implements Serializable
{
    public String path;
    public String title;

    public EffectDescriptor()
    {
        path = "";
        title = "";
    }
}
