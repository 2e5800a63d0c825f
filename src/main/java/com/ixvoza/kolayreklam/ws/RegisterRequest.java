package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the registration fields. The server makes the password and sends it to the msisdn by SMS.
 */
public class RegisterRequest {
    private String msisdn, name, surname, email, address, smsOriginator, imei, clientPlatform, clientVersion;

    public RegisterRequest() {

    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSmsOriginator(String smsOriginator) {
        this.smsOriginator = smsOriginator;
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
                .put("name", name)
                .put("surname", surname)
                .put("email", email)
                .put("address", address)
                .put("smsOriginator", smsOriginator)
                .put("imei", imei)
                .put("clientPlatform", clientPlatform)
                .put("clientVersion", clientVersion);

        return data.toString();
    }
}
