/*
 * Builds NanoHTTPD HTML error responses: 406 for badly formatted parameters and 404 for an unknown
 * path. Each logs under the tag "SimpleServer error", wraps a short message in a fixed-length HTML
 * body, then overrides the status.
 */
package cn.albenia.assistant.plugins.httpserver;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

/**
 * 错误异常类
 */
public class ErrorResponse {
    public static NanoHTTPD.Response notAcceptableResponse(){
        StringBuilder notAcceptable = new StringBuilder();
        notAcceptable.append("<!DOCTYPE html><html><body>");
        notAcceptable.append("406 -- Sorry, the params format is error!\n");
        notAcceptable.append("</body></html>\n");
        Log.d("SimpleServer error","the params format is error!");
        // newFixedLengthResponse with only a string uses status OK, so setStatus afterwards is
        // needed.
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(notAcceptable.toString());
        response.setStatus(NanoHTTPD.Response.Status.NOT_ACCEPTABLE);
        return  response;
    }
    public static NanoHTTPD.Response fileNotFoundResponse(String uir){
        // 路径写入HTML前先转义
        String safeUir = uir == null ? null : TextUtils.htmlEncode(uir);
        StringBuilder builder = new StringBuilder();
        builder.append("404 -- Sorry, the url " + safeUir + " could not found!\n");
        // The log line uses the raw path, while the HTML body uses the escaped one.
        Log.d("SimpleServer error","the uir " + uir + " could not found!");
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse("<!DOCTYPE html><html><body>" + builder.toString() + "</body></html>\n");
        response.setStatus(NanoHTTPD.Response.Status.NOT_FOUND);
        return response;
    }
}
