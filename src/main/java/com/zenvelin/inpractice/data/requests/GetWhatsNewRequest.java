/*
 * Requests a slice of the newest items from GetWhatsNew for a given user, optionally filtered; the
 * answer is a list of WhatsNewObject. The short constructor delegates to the full one with both
 * filters null.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the newest items, optionally only those of one specialty or chapter (null or "" = all).
 */
public class GetWhatsNewRequest extends ServerRequest {
    private final String userId;
    private final String specialtyId;
    private final String chapterId;
    private final int start;
    private final int count;

    public GetWhatsNewRequest(ResponseListener listener, String userId, int start, int count) {
        this(listener, userId, null, null, start, count);
    }

    /**
     * The inputs are stored as given; nothing here checks that start or count are non-negative or
     * that the filter ids exist.
     */
    public GetWhatsNewRequest(ResponseListener listener, String userId, String specialtyId, String chapterId, int start, int count) {
        super(listener);
        this.userId = userId;
        this.specialtyId = specialtyId;
        this.chapterId = chapterId;
        this.start = start;
        this.count = count;
    }

    @Override
    protected String getEndpoint() {
        return "GetWhatsNew";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Unlike most requests here, the user id comes from the caller rather than ContentManager,
        // and no SessionId is sent.
        body.put("UserId", userId);
        body.put("SpecialtyId", specialtyId);
        // Null filters are still put into the map as keys with null values, since HashMap accepts
        // null values.
        body.put("ChapterId", chapterId);
        body.put("Start", start);
        body.put("Count", count);
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return GetWhatsNewResponseObject.class;
    }

    public static class GetWhatsNewResponseObject extends ResponseObject {
        public ArrayList<WhatsNewObject> Items;
    }
}
