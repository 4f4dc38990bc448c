/*
 * Posts the session, the user id and the pending bookmark changes to UserState, and reads the
 * server's bookmark list back into UserStateResponseObject.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.BookmarkManager;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.Bookmark;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Syncs bookmarks: sends the app's list when it changed (else none) and gets the server's list.
 */
public class UserStateRequest extends ServerRequest {

    public UserStateRequest(ResponseListener listener) {
        super(listener);
    }

    @Override
    protected String getEndpoint() {
        return "UserState";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("SessionId", ContentManager.getSession());
        body.put("UserId", ContentManager.getLoginUserId());
        // BookmarkManager.getChangedBookmarks is called only while building the body, so the
        // bookmarks sent are those pending at send time rather than when the request was created.
        body.put("Bookmarks", BookmarkManager.getChangedBookmarks());
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return UserStateResponseObject.class;
    }

    public static class UserStateResponseObject extends ResponseObject {
        /**
         * The server's list is read straight into Bookmark objects.
         */
        public ArrayList<Bookmark> Bookmarks;
    }
}
