/*
 * Sends the session, the user and a content id to GetPageDetails and reads three strings back into
 * GetPageDetailsResponseObject.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a page's CME / CE label, accreditation and last update date.
 */
public class GetPageDetailsRequest extends ServerRequest {
    private final String contentId;

    public GetPageDetailsRequest(ResponseListener listener, String contentId) {
        super(listener);
        this.contentId = contentId;
    }

    @Override
    protected String getEndpoint() {
        return "GetPageDetails";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        // The session and user id are read from ContentManager when the body is built, so they
        // reflect the login at that moment, not when the request was created.
        body.put("SessionId", ContentManager.getSession());
        body.put("UserId", ContentManager.getLoginUserId());
        body.put("ContentId", contentId);
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return GetPageDetailsResponseObject.class;
    }

    /**
     * All three fields are plain strings, so any date format or label text passes through
     * unparsed.
     */
    public static class GetPageDetailsResponseObject extends ResponseObject {
        public String CmeLabel;
        public String AccreditationId;
        public String LastUpdatedDate;
    }
}
