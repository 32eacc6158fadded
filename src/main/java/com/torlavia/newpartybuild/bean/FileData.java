package com.torlavia.newpartybuild.bean;

/**
 * One file of the user's file list: its name, size text and type (the extension with its dot).
 */
public class FileData {

    /**
     * Names match the keys of each dataList entry, which fastjson maps through these setters.
     * fileSize is kept as text, not as a number.
     */
    private String fileName;
    private String fileSize;
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
