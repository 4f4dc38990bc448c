/*
 * Posts the session, the user, the app variant and the accepted EULA version to VerifyApplication
 * and reads back a VerifyApplicationResponseObject. DrugReference.setUpdateIsNeeded compares its
 * own Version with DrugDatabaseVersion from the object that ContentManager.getVerification
 * returns, which has this type.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.ServerRequest;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.PartnerItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Verifies the session with the accepted EULA version; the answer carries the EULA / upgrade
 * state, database versions and sponsors.
 */
public class VerifyApplicationRequest extends ServerRequest {

    public VerifyApplicationRequest(ResponseListener listener) {
        super(listener);
    }

    @Override
    protected String getEndpoint() {
        return "VerifyApplication";
    }

    @Override
    protected Object getBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("SessionId", ContentManager.getSession());
        body.put("UserId", ContentManager.getLoginUserId());
        body.put("AppVariant", AppPrefs.getAppVariant());
        // The EULA version sent is the one ContentManager reports as accepted, read when the body
        // is built.
        body.put("EulaVersion", ContentManager.getAcceptedEulaVersion());
        return body;
    }

    @Override
    protected Class<? extends ResponseObject> getResponseClass() {
        return VerifyApplicationResponseObject.class;
    }

    public static class VerifyApplicationResponseObject extends ResponseObject {
        public String EulaUrl;
        public String EulaVersion;
        /**
         * Unlike the other fields, this is a primitive boolean, so it stays false when it is not
         * set.
         */
        public boolean InpBySpecialtyFlag;
        public String UpgradeMessage;
        public String DrugDatabaseVersion;
        public String CalculatorDatabaseVersion;
        public String Copyright;
        public String SupporterText;
        public String ProviderText;
        /**
         * Supporters and Providers are plain ContentItem lists, while Partners use PartnerItem
         * with its intro text.
         */
        public ArrayList<ContentItem> Supporters;
        public ArrayList<ContentItem> Providers;
        public ArrayList<PartnerItem> Partners;
    }
}
