/*
 * Posts one upload to SubmitPlayer with the session and user from ContentManager plus four caller
 * strings; the answer has no fields beyond the shared Status.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one usage log file.
 */
public class SubmitPlayerRequest extends ServerRequest {
    private final String key;
    private final String extra;
    private final String appVersion;
    private final String payload;

    /**
     * Key, extra, app version and payload are stored unchanged and sent under matching names in
     * getBody.
     */
    public SubmitPlayerRequest(ResponseListener listener, String key, String extra, String appVersion, String payload) {
        super(listener);
        this.key = key;
        this.extra = extra;
        this.appVersion = appVersion;
        this.payload = payload;
    }

    @Override
    protected String getEndpoint() {
        return "SubmitPlayer";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        // The session and user id are taken when the body is built, not at construction, so they
        // match the login at send time.
        body.put("SessionId", ContentManager.getSession());
        body.put("UserId", ContentManager.getLoginUserId());
        body.put("Key", key);
        body.put("Extra", extra);
        body.put("AppVersion", appVersion);
        body.put("Payload", payload);
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return SubmitPlayerResponseObject.class;
    }

    /**
     * Only the Status inherited from ResponseObject tells success from failure.
     */
    public static class SubmitPlayerResponseObject extends ResponseObject {
    }
}
