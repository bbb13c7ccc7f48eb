// Stands in for PolyScope's AttachmentCollector: gathers a probe's attachments.
package com.ur.polyscope.flightrecorder.attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentCollector {
    private final List<FlightRecorderAttachment> attachments = new ArrayList<FlightRecorderAttachment>();

    public AttachmentCollector(FlightRecorderAttachmentFactory factory) {
    }

    public void collect(FlightRecorderAttachment attachment) {
        attachments.add(attachment);
    }

    public List<FlightRecorderAttachment> asList() {
        return attachments;
    }
}
