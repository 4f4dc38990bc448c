/*
 * Sends only the app variant to MarketVersion and reads the version string back as AppVersion.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the current version of the app in its store.
 */
public class MarketVersionRequest extends ServerRequest {

    /**
     * Needs no argument besides the listener, since the body depends only on AppPrefs.
     */
    public MarketVersionRequest(ResponseListener listener) {
        super(listener);
    }

    @Override
    protected String getEndpoint() {
        return "MarketVersion";
    }

    @Override
    protected Object getBody() {
        // The body takes no session or user id from ContentManager.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("AppVariant", AppPrefs.getAppVariant());
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return MarketVersionResponseObject.class;
    }

    public static class MarketVersionResponseObject extends ResponseObject {
        /**
         * No parsing happens here; the version stays a string.
         */
        public String AppVersion;
    }
}
