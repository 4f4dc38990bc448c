/*
 * Posts an info id to the GetInfo endpoint and reads back manifest items in the same shape as
 * GetContent.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the info pages; the manifest item's JsonContent is an AboutResponse.
 */
public class GetInfoRequest extends ServerRequest {
    private final String infoGuid;

    public GetInfoRequest(ResponseListener listener, String infoGuid) {
        super(listener);
        this.infoGuid = infoGuid;
    }

    @Override
    protected String getEndpoint() {
        return "GetInfo";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Unlike GetContent, the body carries no SessionId or UserId, only the InfoGuid given at
        // construction.
        body.put("InfoGuid", infoGuid);
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return GetInfoResponseObject.class;
    }

    /**
     * Same single field as GetContentResponseObject, but a separate class, so the two answers are
     * distinct types.
     */
    public static class GetInfoResponseObject extends ResponseObject {
        public ArrayList<ManifestItem> ManifestItems;
    }
}
