// Stands in for PolyScope's FlightRecorderAttachmentFactory: makes flight report attachments.
package com.ur.polyscope.flightrecorder.attachment;

public class FlightRecorderAttachmentFactory {
    public FileAttachmentConfiguration getFileAttachmentConfiguration() {
        return new FileAttachmentConfiguration();
    }

    public FlightRecorderAttachment getTextFileAttachment(FileAttachmentConfiguration configuration) {
        return new FlightRecorderAttachment(configuration);
    }
}
