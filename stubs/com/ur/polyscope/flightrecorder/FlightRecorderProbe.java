// Stands in for PolyScope's FlightRecorderProbe: what a flight report asks of a bundle.
package com.ur.polyscope.flightrecorder;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

public interface FlightRecorderProbe {
    String getName();

    void write(PrintStream printStream);

    List<FlightRecorderAttachment> getFileAttachments();

    void start();

    void stop();

    Set<FlightRecorderTriggerType> getApplicableReportTypes();
}
