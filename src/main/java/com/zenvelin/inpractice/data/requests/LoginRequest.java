/*
 * Sends the user name, the password and the app variant to the Login endpoint and reads back a
 * LoginResponseObject. The credentials are kept in final fields and used only in getBody.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with user name and password; the answer carries the session, the user and the
 * user's entitlements and subscriptions.
 */
public class LoginRequest extends ServerRequest {
    private final String userName;
    private final String password;

    public LoginRequest(ResponseListener listener, String userName, String password) {
        super(listener);
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected String getEndpoint() {
        return "Login";
    }

    @Override
    protected Object getBody() {
        // No SessionId or UserId is sent; the answer supplies SessionId and UserId instead.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("UserName", userName);
        body.put("Password", password);
        // The app variant is read from AppPrefs when the body is built, the same source
        // MarketVersion and VerifyApplication use.
        body.put("AppVariant", AppPrefs.getAppVariant());
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return LoginResponseObject.class;
    }

    public static class LoginResponseObject extends ResponseObject {
        public String SessionId;
        public String UserId;
        public String FirstName;
        public String LastName;
        /**
         * Entitlements arrive as bare strings, while each subscription carries a product id, a
         * title and funders.
         */
        public ArrayList<String> Entitlements;
        public ArrayList<SubscriptionObject> Subscriptions;
    }
}
