package com.calvira.android.REST.RESTfulModels;

/**
 * A file to upload, given by its path.
 */
public class Upload {
    private String file;

    public Upload() {

    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
