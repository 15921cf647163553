/*
 * Immutable description of one file: its name, path, modification date and size. All four are held
 * as strings, so any formatting of the date or size is done before construction.
 */
package com.milalor.prer.data;

public class FileData {

    private String fileName;
    private String filePath;
    private String modFileDate;
    private String fileSize;

    public FileData(String fileName, String filePath, String modFileDate, String fileSize){
        this.fileName = fileName;
        this.filePath = filePath;
        this.modFileDate = modFileDate;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getModFileDate() {
        return modFileDate;
    }

    public String getFileSize() {
        return fileSize;
    }
}
