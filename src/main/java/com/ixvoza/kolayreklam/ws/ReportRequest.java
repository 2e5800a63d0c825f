package com.ixvoza.kolayreklam.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the report range, both dates in dd/MM/yyyy form.
 */
public class ReportRequest {
    private String startDate, endDate;

    public ReportRequest() {

    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Builds the request body. org.json drops a key put with null, so an unset field is left out.
     */
    public String getReqData() throws JSONException {
        JSONObject data = new JSONObject()
                .put("startDate", startDate)
                .put("endDate", endDate);

        return data.toString();
    }
}
