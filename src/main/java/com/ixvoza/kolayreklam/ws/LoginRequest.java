package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the login fields: the msisdn in 905XXXXXXXXX form, the password and the device.
 */
public class LoginRequest {
    private String msisdn, pwd, imei, clientPlatform, clientVersion;

    public LoginRequest() {

    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Builds the request body. org.json drops a key put with null, so an unset field is left out.
     */
    public String getReqData() throws JSONException {
        JSONObject data = new JSONObject()
                .put("msisdn", msisdn)
                .put("pwd", pwd)
                .put("imei", imei)
                .put("clientPlatform", clientPlatform)
                .put("clientVersion", clientVersion);

        return data.toString();
    }
}
