/*
 * Holds the JavaScript bridge's injected global name, which can be changed at runtime, and its
 * script file name.
 */
package com.solribex.library.tbs;

public class BridgeConfig {

    public static final String defaultJs = "WebViewJavascriptBridge";
    /**
     * 注入JS的全局变量名称
     */
    public static String customJs = defaultJs;
    
    public static final String toLoadJs = "WebViewJavascriptBridge.js";
   
    
}
