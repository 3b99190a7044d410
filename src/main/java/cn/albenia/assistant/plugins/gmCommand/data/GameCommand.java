package cn.albenia.assistant.plugins.gmCommand.data;

/**
 * 一条GM命令：命令文本、名称与说明
 */
public class GameCommand {
    public String name;
    private String command;
    private String explant;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getExplant() {
        return explant;
    }

    public void setExplant(String explant) {
        this.explant = explant;
    }
}
