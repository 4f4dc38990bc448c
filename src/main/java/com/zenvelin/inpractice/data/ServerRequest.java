/*
 * Base for each API call: subclasses supply the endpoint, the body object and the response class.
 * run() builds a new HTTP client per call, serialises the body with Gson, posts it and sorts the
 * reply into one of three outcomes. It releases the connection and only then dispatches to the
 * listener.
 */
package com.zenvelin.inpractice.data;

import com.google.gson.Gson;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * One JSON POST to {baseUrl}api/{endpoint}. run() is synchronous and ends in exactly one listener
 * call: onStatusError for a non-2xx status, onException for a transport or parse failure, else
 * onResponse with the parsed answer.
 */
public abstract class ServerRequest implements Runnable {
    /**
     * One Gson instance is shared by all requests. Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();
    /**
     * Set once in the constructor and never null-checked, so every request needs a non-null
     * listener.
     */
    protected final ResponseListener listener;

    protected ServerRequest(ResponseListener listener) {
        this.listener = listener;
    }

    protected abstract String getEndpoint();

    protected abstract Object getBody();

    protected abstract Class<? extends ResponseObject> getResponseClass();

    @Override
    public void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        ResponseObject parsed = null;
        StatusLine failedStatus = null;
        Exception failure = null;
        try {
            // The base URL is concatenated directly, so it must end with a slash. For example, a
            // base ending in "/" plus endpoint "x" gives ".../api/x".
            HttpPost post = new HttpPost(ContentManager.getBaseUrl() + "api/" + getEndpoint());
            // A null body serialises to the JSON literal null and is still posted.
            StringEntity entity = new StringEntity(gson.toJson(getBody()), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            // Only 200 to 299 counts as success. For example, 404 or 500 goes to onStatusError,
            // while 204 is read as a reply body.
            if (code < 200 || code > 299) {
                failedStatus = response.getStatusLine();
            } else {
                // UTF-8 is used only when the reply names no charset. An empty body parses to null
                // and becomes the IOException below, and so reaches onException.
                parsed = gson.fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), getResponseClass());
                if (parsed == null) {
                    throw new IOException("Empty response from " + getEndpoint());
                }
            }
        } catch (Exception e) {
            // Catches every Exception, including runtime errors thrown from getEndpoint, getBody
            // or Gson parsing.
            failure = e;
        } finally {
            // Releases the connection, read or not.
            client.getConnectionManager().shutdown();
        }
        // Outside the try, so an exception thrown by a listener is not reported a second time.
        if (failure != null) {
            listener.onException(failure);
        } else if (failedStatus != null) {
            listener.onStatusError(failedStatus);
        } else {
            listener.onResponse(parsed);
        }
    }
}
