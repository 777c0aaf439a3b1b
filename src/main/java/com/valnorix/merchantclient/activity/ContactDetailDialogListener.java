package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * Retry handler that calls loadContactInfo again with the contactId it was built with.
 */
final class ContactDetailDialogListener implements LoadingController.RetryListener {
    final ContactDetailActivity contactDetailActivity;

    final String contactId;

    ContactDetailDialogListener(ContactDetailActivity activity,
            String contactId) {
        this.contactDetailActivity = activity;
        this.contactId = contactId;
    }

    @Override
    public void onRetry() {
        contactDetailActivity.loadContactInfo(contactId);
    }
}
