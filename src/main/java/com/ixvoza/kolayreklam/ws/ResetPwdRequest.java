package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the msisdn and e-mail of a client who asks for a new password.
 */
public class ResetPwdRequest {
    private String msisdn, email, imei;

    public ResetPwdRequest() {

    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Builds the request body. org.json drops a key put with null, so an unset field is left out.
     */
    public String getReqData() throws JSONException {
        JSONObject data = new JSONObject()
                .put("msisdn", msisdn)
                .put("email", email)
                .put("imei", imei);

        return data.toString();
    }
}
