/*
 * Stand-in for the SDK's own server's reader pages (the web pages SurveyWebView shows): plain
 * HTML made from the "reader" part of stubs/server-data.json and the request. The pages tell the
 * screen what they are through the bridge window.briretor, as the real pages would.
 */
package com.briretor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

class ReaderApi implements StubServer.Api {
    private final JSONObject reader;

    ReaderApi(JSONObject data) throws Exception {
        reader = data.getJSONObject("reader");
    }

    @Override
    public String answer(String path, Map<String, String> params) throws Exception {
        // Links keep the reader's app and user.
        String query = "appId=" + enc(params.get("appId")) + (params.containsKey("outUserId") ? "&outUserId=" + enc(params.get("outUserId")) : "");
        if ("/reader".equals(path) && params.get("bookId") == null) {
            StringBuilder list = new StringBuilder();
            for (Iterator<String> it = reader.getJSONObject("books").keys(); it.hasNext(); ) {
                String id = it.next();
                list.append("<li><a href=\"/reader?").append(query).append("&bookId=").append(enc(id)).append("\">")
                        .append(html(reader.getJSONObject("books").getJSONObject(id).getString("name"))).append("</a></li>");
            }
            return page(reader.getString("store"), "<ul>" + list + "</ul>", "b.onTaskPageReady();b.onPageChanged('store');");
        }
        if ("/reader".equals(path)) {
            JSONObject book = reader.getJSONObject("books").optJSONObject(params.get("bookId"));
            if (book == null) {
                return page(reader.getString("store"), "<p>" + html(reader.getString("noBook")) + "</p>", "b.onPageChanged('store');");
            }
            JSONArray chapters = book.getJSONArray("chapters");
            int chapter = Math.max(1, Math.min(chapters.length(), parse(params.get("chapter"))));
            String next = chapter < chapters.length() ? "<a href=\"/reader?" + query + "&bookId=" + enc(params.get("bookId"))
                    + "&chapter=" + (chapter + 1) + "\">" + html(reader.getString("next")) + "</a>" : "";
            String condition = new JSONObject().put("bookId", book.getInt("id")).put("chapterId", chapter)
                    .put("condition", reader.getJSONObject("condition")).toString();
            return page(book.getString("name"), "<h2>" + html(chapters.getString(chapter - 1)) + "</h2>" + next,
                    "b.onTaskPageReady();b.onPageChanged('reader');b.setReadCondition(" + JSONObject.quote(condition) + ");");
        }
        if ("/reader/popup".equals(path)) {
            String adId = params.get("adId");
            JSONObject popup = reader.getJSONObject("popup");
            return page(popup.getString("title"), "<a href=\"" + html(popup.getString("landing")) + "?adId=" + enc(adId) + "\">"
                    + html(popup.getString("link")) + "</a>", "b.postPopupHeight(" + JSONObject.quote(adId) + "," + popup.getInt("height") + ");");
        }
        if ("/reader/landing".equals(path)) {
            return page(reader.getString("landing"), "<p>" + html(params.get("adId")) + "</p>", "");
        }
        return null;
    }

    /** A plain page; its script runs only where the bridge is there. */
    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "<script>var b=window.briretor;if(b){" + script + "}</script></body></html>";
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return 1;
        }
    }

    private static String enc(String value) {
        try {
            return java.net.URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
