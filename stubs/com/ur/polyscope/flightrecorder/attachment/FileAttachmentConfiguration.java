// Stands in for PolyScope's FileAttachmentConfiguration: the file to attach and its MIME type.
package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;

public class FileAttachmentConfiguration {
    File file;
    String mimeType;

    public FileAttachmentConfiguration setFile(File file) {
        this.file = file;
        return this;
    }

    public FileAttachmentConfiguration setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
}
