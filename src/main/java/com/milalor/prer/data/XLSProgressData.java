/*
 * FileData extended with an int progress, which XLSUpdateAdapter draws as a bar and turns green at
 * 100 or more.
 */
package com.milalor.prer.data;

import java.io.Serializable;

public class XLSProgressData extends FileData implements Serializable{

    private int progress;

    public XLSProgressData(String filename, String filepath, String modFileDate, String fileSize){
        super(filename, filepath, modFileDate, fileSize);
        progress = 0;
    }

    /**
     * Copies the four FileData fields; progress keeps its default of 0, the same value the other
     * constructor sets.
     */
    public XLSProgressData(FileData mFileData){
        super(mFileData.getFileName(), mFileData.getFilePath(), mFileData.getModFileDate(), mFileData.getFileSize());
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
