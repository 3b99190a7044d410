/*
 * Serves a bundled web app and a small JSON API from an embedded NanoHTTPD server on an Android
 * device. serve routes each request by its URI. Files chosen by extension are streamed from the
 * app's assets under web/public/dist with a matching content type. Several page routes all get the
 * index page, with its language meta tag filled from the device locale, and /api/v1/<name> is
 * dispatched by reflection to the public APIV1 method of that name. Anything unmatched gets the
 * not-found response.
 */
package cn.albenia.assistant.plugins.httpserver;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import cn.albenia.assistant.plugins.httpserver.api.APIV1;
import cn.albenia.assistant.plugins.httpserver.tool.InputStreamUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleServer extends NanoHTTPD {
     /**
      * Asset path, relative to web/public/dist, of the page returned for every single-page route.
      */
     private final String INDEX_URL = "/index/index.html";
     final ReentrantLock reentrantLock = new ReentrantLock();
     /**
      * Placeholder tag in the index page that responseHomeHtmlStream swaps for one of the two tags
      * below; it must match the asset text exactly or no replacement happens.
      */
     private final String LAN_META = "<meta name=\"language\" content=\"\" />";
     private final String CN_LAN_META = "<meta name=\"language\" content=\"cn\" />";
     private final String EN_LAN_META = "<meta name=\"language\" content=\"en\" />";
    
    private Context mContext;
    private AssetManager assetManager;

    /**
     * The asset manager is fetched once here. The same context is also passed to every API call,
     * so it must stay usable for as long as the server runs.
     */
    public SimpleServer(int port , Context context) {
        super(port);
        
        mContext = context;
        assetManager = mContext.getResources().getAssets();

    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;
        try {
            Log.d("session url",session.getUri());
            Log.d("session RemoteIPAddress",session.getRemoteIpAddress());
            if(session.getUri().endsWith(".css")){
                response = responseCssStream(session);
            }else
            if(session.getUri().endsWith(".js")){
                response = responseJavascriptStream(session);
            }else
            if (session.getUri().endsWith(".json")) {
                response = responseJsonStream(session);
            }else
            if(session.getUri().endsWith(".html")){
                response = responseHtmlStream(session);
            }else
            if(session.getUri().equals("/") || 
            	session.getUri().equals("/index") || 
            	session.getUri().equals("/galleryList") ||
            	session.getUri().startsWith("/index/photos") ||
            	session.getUri().equals("/index/list")){
                response = responseHomeHtmlStream();
            }else
            if (session.getUri().startsWith("/fonts")) {
                response = responseHtmlStream(session);
            }else
            if(session.getUri().startsWith("/api/v1") && session.getUri().length()>8){

                response = responseApiV1Data(session,session.getUri().substring(8));
            }else
            if(session.getUri().equals("/favicon.ico")){
                try {
                    // The icon is sent as image/png whatever its real format.
                    InputStream fis = assetManager.open("web/public/dist"+session.getUri());
                    response = newFixedLengthResponse(Response.Status.OK, "image/png", fis,fis.available());
                }catch (IOException e){
                    e.printStackTrace();
                    response = ErrorResponse.fileNotFoundResponse(session.getUri());
                }

            }else
            if(session.getUri().equals("/unsupportbrowser")){
                try {
                    InputStream fis = assetManager.open("web/public/dist"+session.getUri());
                    // Replies with a fixed plain message; the opened asset only decides between
                    // this reply and not-found, since a failed open throws IOException.
                    response = newFixedLengthResponse("浏览器版本太低");
                }catch (IOException e){
                    e.printStackTrace();
                    response = ErrorResponse.fileNotFoundResponse(session.getUri());
                }

            }else{
                response = ErrorResponse.fileNotFoundResponse(session.getUri());
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
        return response;
    }

    /**
     * Streams the asset at web/public/dist plus the request URI as JavaScript. A missing file
     * gives the not-found response, and any other read error gives a plain IoError message naming
     * the URI.
     */
    public Response responseJavascriptStream(IHTTPSession session){
         Response response;
        try {
            InputStream fis = assetManager.open("web/public/dist"+session.getUri());
            // The content length is taken from available() on the freshly opened asset stream.
            response = newFixedLengthResponse(Response.Status.OK, "text/javascript", fis,fis.available());
            
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d("SimpleServer error","Not Found "+session.getUri());
            response = ErrorResponse.fileNotFoundResponse(session.getUri());
            
        }catch (IOException e) {
            e.printStackTrace();
             Log.d("SimpleServer error","IoError "+session.getUri());
            response = newFixedLengthResponse("IoError "+session.getUri());
            
        }
        return response;
    }

    /**
     * Same flow as responseJavascriptStream, but with an application/json type.
     */
    public Response responseJsonStream(IHTTPSession session){
         Response response;
        try {
            InputStream fis = assetManager.open("web/public/dist"+session.getUri());
            response = newFixedLengthResponse(Response.Status.OK, "application/json", fis,fis.available());
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d("SimpleServer error","Not Found "+session.getUri());
            response = ErrorResponse.fileNotFoundResponse(session.getUri());
        }catch (IOException e) {
            e.printStackTrace();
             Log.d("SimpleServer error","IoError "+session.getUri());
            response = newFixedLengthResponse("IoError "+session.getUri());
        }
        return response;
    }

    /**
     * Same flow as responseJavascriptStream, but with a text/css type.
     */
    public Response responseCssStream(IHTTPSession session){
         Response response;
        try {
            InputStream fis = assetManager.open("web/public/dist"+session.getUri());
            response = newFixedLengthResponse(Response.Status.OK, "text/css", fis,fis.available());
            
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d("SimpleServer error","Not Found "+session.getUri());
            response = ErrorResponse.fileNotFoundResponse(session.getUri());
            
        }catch (IOException e) {
            e.printStackTrace();
             Log.d("SimpleServer error","IoError "+session.getUri());
            response = newFixedLengthResponse("IoError "+session.getUri());
            
        }
        return response;
    }

    /**
     * Same flow as responseJavascriptStream, but with a text/html type; it also serves font files.
     */
    public Response responseHtmlStream(IHTTPSession session) {
         Response response;
        try {
            InputStream fis = assetManager.open("web/public/dist"+session.getUri());
            response = newFixedLengthResponse(Response.Status.OK, "text/html", fis,fis.available());
            
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d("SimpleServer error","Not Found "+session.getUri());
            response = ErrorResponse.fileNotFoundResponse(session.getUri());
        }catch (IOException e) {
            e.printStackTrace();
            Log.d("SimpleServer error","IoError "+session.getUri());
            response = newFixedLengthResponse("IoError" +session.getUri());
        }
        return response;
    }
    /**
     * A new APIV1 is built per call, so API methods share no instance state. getMethod finds only
     * public methods taking exactly (IHTTPSession, Context). An unknown name, an exception thrown
     * inside the method or an access failure all end in the not-found response for the URI.
     */
    public Response responseApiV1Data(IHTTPSession session,String api) {
        Log.d("simpleServer",api);

        APIV1 apiV1 = new APIV1();
        Class cls = apiV1.getClass();
        try { 
            java.lang.reflect.Method method = cls.getMethod(api,IHTTPSession.class, Context.class);
            return (Response)method.invoke(apiV1, session, mContext);

        }catch (NoSuchMethodException e){
            e.printStackTrace();
            return ErrorResponse.fileNotFoundResponse(session.getUri());
        }catch (InvocationTargetException e){
            e.printStackTrace();
            return ErrorResponse.fileNotFoundResponse(session.getUri());
        }catch (IllegalAccessException e){
            e.printStackTrace();
            return ErrorResponse.fileNotFoundResponse(session.getUri());
        }

    }
    /**
     * Reads the whole index page into a string so the language tag can be rewritten before
     * sending.
     */
    public Response responseHomeHtmlStream() {
         Response response;
        String html;
        try {
            InputStream fis = assetManager.open("web/public/dist"+INDEX_URL);
            try{
              html = InputStreamUtils.InputStreamTOString(fis);
              // A language of zh, as on a Chinese-locale device, selects the cn tag; every other
              // language gets en.
              if(mContext.getResources().getConfiguration().locale.getLanguage().endsWith("zh")){
                html = html.replace(LAN_META,CN_LAN_META);
              }else{
                html = html.replace(LAN_META,EN_LAN_META);
              }
              // The rewritten string becomes the new stream, so the length taken below matches the
              // edited page.
              fis = InputStreamUtils.StringTOInputStream(html);
            }catch(Exception e){
              e.printStackTrace();
            }
            response = newFixedLengthResponse(Response.Status.OK, "text/html", fis,fis.available());
            
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d("SimpleServer error","Not Found "+INDEX_URL);
            response = ErrorResponse.fileNotFoundResponse(INDEX_URL);
        }catch (IOException e) {
            e.printStackTrace();
            Log.d("SimpleServer error","IoError "+INDEX_URL);
            response = newFixedLengthResponse("IoError" +INDEX_URL);
        }
        return response;
    }
   
}
