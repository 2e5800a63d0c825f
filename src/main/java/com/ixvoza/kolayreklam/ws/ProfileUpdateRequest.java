/*
 * Collects client profile fields through setters and turns them into a JSON request body.
 * getReqData reads the fields as they stand when it is called, so every setter needed must run
 * first. It has no Parcel form, unlike the campaign request.
 */
package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequest {
    private String name, surname, address, email, lastSmsOriginator, approvedSmsOriginator;

    public ProfileUpdateRequest() {

    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApprovedSmsOriginator() {
        return approvedSmsOriginator;
    }

    public void setApprovedSmsOriginator(String approvedSmsOriginator) {
        this.approvedSmsOriginator = approvedSmsOriginator;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastSmsOriginator() {
        return lastSmsOriginator;
    }

    public void setLastSmsOriginator(String lastSmsOriginator) {
        this.lastSmsOriginator = lastSmsOriginator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getReqData() throws JSONException {
        // Every field is a string that starts as null. org.json removes a key put with null, so
        // fields never set are left out of the body rather than sent as empty values.
        JSONObject data = new JSONObject()
                .put("name", name)
                .put("address", address)
                .put("surname", surname)
                .put("email", email)
                .put("lastSmsOriginator", lastSmsOriginator)
                .put("approvedSmsOriginator", approvedSmsOriginator);

        // The fields are wrapped under clientProfile, which gives a body like
        // {"clientProfile":{"name":"...","surname":"..."}}.
        JSONObject jsonObject = new JSONObject().put("clientProfile", data);

        return jsonObject.toString();
    }
}
