/*
 * Exception used to signal that an Activity must request a permission.
 */
package cn.albenia.assistant.lib_openvpn_remote;

public class NoSetActivityException extends Exception {

    @Override
    public String getMessage() {
        return "需要Activity获取权限";
    }
}
