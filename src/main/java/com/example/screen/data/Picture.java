package com.example.screen.data;

import java.io.File;

public class Picture {
    private String path;
    private String name;

    public Picture(String path) {
        this.path = path;
        //文件已不存在时没有名字，不显示
        if (path != null && new File(path).isFile()) {
            name = new File(path).getName();
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
