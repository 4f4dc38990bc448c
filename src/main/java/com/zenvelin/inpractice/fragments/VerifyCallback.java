/*
 * Handles the three outcomes of the splash screen's verify request. Only a response whose Status
 * has no error is saved and followed by showContentStatus. An error status in the body, an HTTP
 * status error or an exception all lead to showErrorMessage.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import org.apache.http.StatusLine;

/**
 * Answer to the splash screen's verify request: a good answer is stored and the content status
 * shown; a server error or failure shows the error message.
 */
class VerifyCallback implements ResponseListener {
    final SplashFragment fragment;

    VerifyCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ResponseObject response) {
        if (response.Status.hasError()) {
            fragment.showErrorMessage();
        } else {
            // The cast requires every response without an error to be a
            // VerifyApplicationResponseObject.
            ContentManager.saveVerification(fragment.getActivity(), (VerifyApplicationRequest.VerifyApplicationResponseObject) response);
            fragment.showContentStatus();
        }
    }

    @Override
    public void onStatusError(StatusLine status) {
        fragment.showErrorMessage();
    }

    @Override
    public void onException(Exception e) {
        fragment.showErrorMessage();
    }
}
