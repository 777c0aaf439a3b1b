/*
 * Serializable effect choice identified by its key.
 */
package com.valnorix.merchantclient.model;

import java.io.Serializable;

public final class EffectOption extends BaseItem implements Serializable
{
    public int index;
    public String key;

    public EffectOption()
    {
        key = "";
    }

    /**
     * Two options are equal when their keys match; index, id and label play no part.
     */
    @Override
    public final boolean equals(Object obj)
    {
        EffectOption effectoption = (EffectOption)obj;
        return key.equals(effectoption.key);
    }
}
