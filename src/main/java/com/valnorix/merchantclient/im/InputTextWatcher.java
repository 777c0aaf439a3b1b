/*
 * Toggles the chat input's action buttons as the user types: after every edit the more button is
 * shown for empty text and the send button for any other text, so only one of the two is visible
 * at a time.
 */
package com.valnorix.merchantclient.im;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valnorix.merchantclient.R;

final class InputTextWatcher implements TextWatcher
{
    final ImActivity activity;

    InputTextWatcher(ImActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Show the "more" button while the input is empty, the send button otherwise
        if(TextUtils.isEmpty(editable))
        {
            activity.findViewById(R.id.im_more).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.im_send).setVisibility(View.GONE);
        } else
        {
            activity.findViewById(R.id.im_more).setVisibility(View.GONE);
            activity.findViewById(R.id.im_send).setVisibility(View.VISIBLE);
        }
    }
}
