// Stands in for PolyScope's ProgramState: the state of the running program.
package com.ur.polyscope.program.monitor;

public enum ProgramState {
    PLAYING,
    STOPPED
}
