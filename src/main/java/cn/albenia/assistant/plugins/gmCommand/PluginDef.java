package cn.albenia.assistant.plugins.gmCommand;

/**
 * These identity values are copied into every status report that MainActivity sends to the box
 * service.
 */
public class PluginDef {

    /** plugin id */
    public static final String PLGUIN_ID = "10";

    /** plugin name */
    public static final String PLGUIN_NAME = "GMCOMMAND";

    /** plugin version */
    public static final String PLGUIN_VERSION = "1.0.0";

}
