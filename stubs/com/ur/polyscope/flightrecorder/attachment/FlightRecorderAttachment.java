// Stands in for PolyScope's FlightRecorderAttachment: a file attached to a flight report.
package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;

public class FlightRecorderAttachment {
    private final File file;
    private final String mimeType;

    FlightRecorderAttachment(FileAttachmentConfiguration configuration) {
        file = configuration.file;
        mimeType = configuration.mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }
}
