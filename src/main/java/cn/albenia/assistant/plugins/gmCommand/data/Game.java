package cn.albenia.assistant.plugins.gmCommand.data;

/**
 * 游戏：id、名称与命令总数（总数由命令列表的回复带回）
 */
public class Game {
    private String id;
    private String name;
    private int total;

    public Game(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
