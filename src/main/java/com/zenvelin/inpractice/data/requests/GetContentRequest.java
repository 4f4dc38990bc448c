/*
 * Posts to the GetContent endpoint with the current session and one content id; the answer is read
 * as a list of ManifestItem entries. Like every request here it only supplies what ServerRequest
 * asks for: the endpoint name, the body map and the response class.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one content item (a page, a table of contents, a database ...) by id.
 */
public class GetContentRequest extends ServerRequest {
    private final String contentId;

    public GetContentRequest(ResponseListener listener, String contentId) {
        super(listener);
        this.contentId = contentId;
    }

    @Override
    protected String getEndpoint() {
        return "GetContent";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        // The session is fetched when the body is built, not in the constructor, so the content id
        // is the only input fixed at construction.
        body.put("SessionId", ContentManager.getSession());
        body.put("ContentId", contentId);
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return GetContentResponseObject.class;
    }

    public static class GetContentResponseObject extends ResponseObject {
        public ArrayList<ManifestItem> ManifestItems;
    }
}
