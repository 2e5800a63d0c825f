package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current password and the new one.
 */
public class ChangePwdRequest {
    private String password, newPassword, imei;

    public ChangePwdRequest() {

    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Builds the request body. org.json drops a key put with null, so an unset field is left out.
     */
    public String getReqData() throws JSONException {
        JSONObject data = new JSONObject()
                .put("password", password)
                .put("newPassword", newPassword)
                .put("imei", imei);

        return data.toString();
    }
}
