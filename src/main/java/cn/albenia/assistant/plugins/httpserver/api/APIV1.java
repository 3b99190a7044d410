/*
 * Implements the v1 JSON and file endpoints that SimpleServer reaches by reflection, each a public
 * method taking the session and a context and returning a NanoHTTPD response. Album listing and
 * image paging build JSON text by hand around each object's toV1JsonObject output. The thumbnail,
 * original-image and download endpoints stream files, and hand lookups, thumbnails, path mapping
 * and zipping to ToolListAlbum. Missing or non-integer required parameters give the not-acceptable
 * response; unreadable files give not-found.
 */
package cn.albenia.assistant.plugins.httpserver.api;

import android.content.Context;
import android.util.Log;

import cn.albenia.assistant.plugins.httpserver.ErrorResponse;
import cn.albenia.assistant.plugins.httpserver.data.GalleryList;
import cn.albenia.assistant.plugins.httpserver.data.Image;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newChunkedResponse;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * Method names here form part of the URL (/api/v1/<name>), so renaming a method or changing its
 * parameter types removes that endpoint.
 */
public class APIV1 {
	//目录列表
	public Response gallerylist(IHTTPSession session, Context context) {
		
        // JSON is assembled by string concatenation, so the text from toV1JsonObject is inserted
        // as is.
        StringBuffer galleryListJson = new StringBuffer();
	    galleryListJson.append("{\n    \"data\": [\n");
	    List<GalleryList> gl = ToolListAlbum.getGalleryList(context);
	    boolean isFirst = true;
	    for(GalleryList galleryList : gl){
	      // A comma goes before every entry except the first, so an empty list yields an empty
	      // data array.
	      if(!isFirst){
	        galleryListJson.append(",\n");
	      }
	      isFirst = false;
	      galleryListJson.append(galleryList.toV1JsonObject());
	    }
	    galleryListJson.append("    ]\n  }");
	    return newFixedLengthResponse(Response.Status.OK, "application/json",galleryListJson.toString());
    }

    //获取图片
    public Response getimages(IHTTPSession session, Context context) {
		Map<String, String> parms = session.getParms();
    	String gallery = "";
        int sort =  0;
        // These are the defaults when a parameter is absent or not an integer: a page of 8 items,
        // starting at skip 0, with sort 0.
        int count = 8;   
        int skip = 0;

        if(parms.containsKey("gallery")){
          gallery = parms.get("gallery");
        }
        if(parms.containsKey("sort") && ToolListAlbum.canParseInt(parms.get("sort"))){
          sort = Integer.parseInt(parms.get("sort"));
        }
        if(parms.containsKey("count") && ToolListAlbum.canParseInt(parms.get("count"))){
          count = Integer.parseInt(parms.get("count"));
        } 
        if(parms.containsKey("skip") &&ToolListAlbum.canParseInt(parms.get("skip"))){
          skip  = Integer.parseInt(parms.get("skip"));
        } 
    
        List<Image> imageList = new ArrayList<Image>();
        // The call fills imageList, and its return value is added into the next cursor.
        int errorCount = ToolListAlbum.getImagesMsg(context,gallery,sort,skip,count,imageList);
        // Cursor for the following page: with skip 16, count 8 and a returned value of 2, it is 16
        // + 8 + 2 = 26.
        int nextcursor = count + skip + errorCount;
        StringBuffer imagesJson = new StringBuffer();
        imagesJson.append("{\n    \"data\":{\n        \"nextcursor\":"+nextcursor+",\n        \"data\":[");
        boolean isFirst = true;
        for(Image image : imageList){
          if( !isFirst ){
            imagesJson.append(",\n");
          }
          isFirst = false;
          imagesJson.append(image.toV1JsonObject());
        }
        imagesJson.append("        ]\n    }\n}");
        return newFixedLengthResponse(Response.Status.OK, "application/json",imagesJson.toString());
    }
    
    //获取缩略图
    public Response getthumbnail(IHTTPSession session, Context context) {
    	Map<String, String> params = session.getParms();
        Response response ;
        // Both id and path are required, and id must parse as an integer; otherwise the
        // not-acceptable response is returned.
        if(params.containsKey("id") && params.containsKey("path")){ 
          if(ToolListAlbum.canParseInt(params.get("id"))){
            int id = Integer.valueOf(params.get("id"));
            String path = params.get("path");
            File file = new File(path);
        	// Width defaults to 400, and only a parsable width parameter overrides it.
        	int width = 400;
            if(params.containsKey("width")){
              if(ToolListAlbum.canParseInt(params.get("width"))){
                width = Integer.valueOf(params.get("width"));
              }
            }  
            // The path must be an existing regular file before a thumbnail is requested, and a
            // null stream from ToolListAlbum is treated as not found.
            if(file.exists() && file.isFile()){
              InputStream inputStream = ToolListAlbum.getImageThumbnail(id,path, width,context);
              try{
                if(inputStream != null){
                  Log.d("getthumbnail",String.valueOf(inputStream.available()));
                  response = newFixedLengthResponse(Response.Status.OK, "image/jpeg",inputStream,inputStream.available());
                }else{
                  response = ErrorResponse.fileNotFoundResponse(path);
                }
              }catch(IOException e){
	            e.printStackTrace();
	      	    response = ErrorResponse.fileNotFoundResponse(path);
	          }

            }else{
              response = ErrorResponse.fileNotFoundResponse(path);
            }   
            
          }else{
            response = ErrorResponse.notAcceptableResponse();
          } 
            
        }else{
          response = ErrorResponse.notAcceptableResponse();
        }
        return response;
    }

    //获取原图
    public Response getoriginalimage(IHTTPSession session, Context context) {
		Map<String, String> params = session.getParms();
        Response response ;
        if(params.containsKey("id")&&params.containsKey("path")){
          if(ToolListAlbum.canParseInt(params.get("id"))){ 
            int id = Integer.valueOf(params.get("id"));
      	    String path = params.get("path");
      	    try {
              // Unlike getthumbnail, the path is first mapped through ToolListAlbum.storageFile
              // and not checked beforehand, so a missing file surfaces as FileNotFoundException.
              // The type is image/jpeg for every file.
              InputStream inputStream = new FileInputStream(ToolListAlbum.storageFile(path));
              response = newFixedLengthResponse(Response.Status.OK, "image/jpeg",inputStream,inputStream.available());
            }catch(FileNotFoundException e){
      	      e.printStackTrace();
      	      response = ErrorResponse.fileNotFoundResponse(path);
      	    }catch(IOException e){
      	      e.printStackTrace();
      	      response = ErrorResponse.fileNotFoundResponse(path);
      	    }
          }else{
      	    response = ErrorResponse.notAcceptableResponse();
          }
        }else{
          response= ErrorResponse.notAcceptableResponse();
        }

        return response;
    }

    //导出下载
    public Response download(IHTTPSession session, Context context) {
		// getParameters keeps every value of a repeated key, so several path parameters select
		// several files; only the first gallery value is read.
		Map<String, List<String>> params = session.getParameters();
        Response response;
        if(params.containsKey("path") && params.containsKey("gallery")){
          String gallery = params.get("gallery").get(0);
          Log.d("download","=======================");
          Log.d("download",gallery);
          List<String> paths = params.get("path");
          String zipPath = context.getFilesDir() + File.separator + "compressFiles.zip";
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
          String zipName;
          dateFormat.format(new Date());
          // A single path is streamed directly under its own file name; several paths are zipped
          // first.
          if(paths.size() == 1){
            try{
              File file = ToolListAlbum.storageFile(paths.get(0));
              InputStream inputStream = new FileInputStream(file);
              // A chunked response, so no content length is computed before sending.
              response = newChunkedResponse(Response.Status.OK,"application/octet-stream",inputStream);
              // The file name is URL-encoded for the Content-Disposition header.
              response.addHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(file.getName()));
            }catch(FileNotFoundException e){
              e.printStackTrace();
              response = ErrorResponse.fileNotFoundResponse(session.getUri());
            }
          }else{
            zipName = "TestPlus_文件互传.zip";
            try{
              // The archive is written to compressFiles.zip in the app's files directory, then
              // read back from disk; the download name sent to the client is fixed.
              ToolListAlbum.writeZip(paths,zipPath, context.getFilesDir() + File.separator);
              InputStream inputStream = new  FileInputStream(zipPath);
              response = newChunkedResponse(Response.Status.OK, "application/octet-stream",inputStream);
              response.addHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(zipName));
            }catch(IOException e){
              e.printStackTrace();
              response = ErrorResponse.fileNotFoundResponse(session.getUri());
            }
          }
          
        }else{
          response = ErrorResponse.notAcceptableResponse();
        }
        return response;
    }

}
