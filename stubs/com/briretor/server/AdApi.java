/*
 * Stand-in for the ad side of the SDK's own server (its ad service), which cannot be had here:
 * answers the SDK's ad loads from the "ads" key of stubs/server-data.json (by position id), serves
 * a plain page for each ad, and keeps the ad reports it is sent. Not a rebuild of the real service.
 */
package com.briretor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class AdApi implements StubServer.Api {
    private final JSONObject ads;
    private final JSONArray reports = new JSONArray();
    private int lastId;

    AdApi(JSONObject data) throws Exception {
        ads = data.getJSONObject("ads");
    }

    @Override
    public String answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/api/ad/load":
                return load(params.get("posId"));
            case "/api/ad/page":
                return "<html><head><title>ad " + params.get("adId") + "</title></head><body>ad</body></html>";
            case "/api/ad/report":
            case "/api/ad/illegal":
                JSONObject report = new JSONObject(params);
                report.put("path", path);
                reports.put(report);
                return "{\"code\":0}";
            case "/api/ad/reports":
                // Not an SDK path: what the server was sent, for a test or the example to read.
                return new JSONObject().put("code", 0).put("data", reports).toString();
            default:
                return null;
        }
    }

    /** A listed position gets its ad with a fresh id and a page on this server; any other none. */
    private String load(String posId) throws Exception {
        JSONObject ad = ads.optJSONObject(String.valueOf(posId));
        if (ad == null) {
            return new JSONObject().put("code", 1).put("msg", "no ad for " + posId).toString();
        }
        String adId = posId + "-" + (++lastId);
        JSONObject reply = new JSONObject(ad.toString())
                .put("adId", adId)
                .put("url", System.getProperty("briretor.server") + "/api/ad/page?adId=" + adId);
        return new JSONObject().put("code", 0).put("data", reply).toString();
    }
}
