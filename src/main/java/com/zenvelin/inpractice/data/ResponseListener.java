/*
 * Callback interface for ServerRequest, invoked on whichever thread runs the request's run(),
 * which is not necessarily the UI thread.
 */
package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.apache.http.StatusLine;

/**
 * Receives the outcome of a ServerRequest: exactly one of these is called per run.
 */
public interface ResponseListener {
    void onResponse(ResponseObject r);

    void onStatusError(StatusLine s);

    void onException(Exception e);
}
