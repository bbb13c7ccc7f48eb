/*
 * Flight-recorder probe named Metrics that adds the program statistic file as a GZIP attachment,
 * and only to system configuration reports. It writes nothing into the text report and does no
 * start or stop work. The attached file is the one ProgramStatisticStorage saves periodically, so
 * the attachment holds whatever was last written.
 */
package com.ur.polyscope.program.metrics.internal;

import com.google.common.net.MediaType;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.AttachmentCollector;
import com.ur.polyscope.flightrecorder.attachment.FileAttachmentConfiguration;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;

import java.io.PrintStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ProgramStatisticsProbe implements FlightRecorderProbe {

    private final FlightRecorderAttachmentFactory attachmentFactory;
    private final ProgramStatisticStorage programStatisticStorage;

    @Inject
    public ProgramStatisticsProbe(FlightRecorderAttachmentFactory attachmentFactory, ProgramStatisticStorage programStatisticStorage) {
        this.attachmentFactory = attachmentFactory;
        this.programStatisticStorage = programStatisticStorage;
    }

    @Override
    public String getName() {
        return "Metrics";
    }

    @Override
    public void write(PrintStream printStream) {
        // do nothing
    }

    @Override
    public List<FlightRecorderAttachment> getFileAttachments() {
        // The collector gathers the attachments that the factory builds and hands them back as a
        // list.
        final AttachmentCollector attachments = new AttachmentCollector(attachmentFactory);
        final FileAttachmentConfiguration attachmentConfiguration = attachmentFactory.getFileAttachmentConfiguration();
        // The mime type is GZIP because WritableProgramStatisticFile compresses the JSON it
        // writes.
        attachmentConfiguration.setFile(programStatisticStorage.getStatisticsFile().getFile()).setMimeType(MediaType.GZIP.toString());
        attachments.collect(attachmentFactory.getTextFileAttachment(attachmentConfiguration));
        return attachments.asList();
    }

    @Override
    public void start() {
        // do nothing
    }

    @Override
    public void stop() {
        // do nothing
    }

    @Override
    public Set<FlightRecorderTriggerType> getApplicableReportTypes() {
        return EnumSet.of(FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT);
    }
}
