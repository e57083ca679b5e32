/*
 * One listing row; only name can be read back. The other fields are set and then reach the page
 * through Gson, which by default leaves out null fields, so a folder row carries fileNum and a
 * file row carries fileSize.
 */
package com.bravalin.model;

/**
 * One row of a folder listing for the page; Gson writes its fields.
 */
public class DBFile {
    private String from;
    private String name;
    private String type;
    private String icon;
    private String fileSize;
    private String fileNum;

    public String getName() {
        return name;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileNum(String fileNum) {
        this.fileNum = fileNum;
    }
}
