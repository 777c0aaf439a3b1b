/*
 * Any touch on the view it is attached to hides the keyboard, hides the fastreply_update area and
 * refreshes the edit title of FastReplyActivity, ending an edit in progress.
 */
package com.valnorix.merchantclient.activity;

import android.view.MotionEvent;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.util.KeyboardUtil;

final class FastReplyTouchListener implements View.OnTouchListener {
   final  FastReplyActivity fastReplyActivity;

    FastReplyTouchListener(FastReplyActivity activity) {
        this.fastReplyActivity = activity;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(fastReplyActivity,
                fastReplyActivity.getCurrentFocus());
        fastReplyActivity.findViewById(R.id.fastreply_update).setVisibility(View.GONE);
        fastReplyActivity.updateEditTitle();
        // Returning false leaves the event unconsumed, so the view still handles the touch itself,
        // such as a click or scroll.
        return false;
    }
}
