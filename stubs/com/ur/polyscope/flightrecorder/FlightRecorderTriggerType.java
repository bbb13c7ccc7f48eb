// Stands in for PolyScope's FlightRecorderTriggerType: the kinds of flight report.
package com.ur.polyscope.flightrecorder;

public enum FlightRecorderTriggerType {
    SYSTEM_CONFIGURATION_REPORT
}
