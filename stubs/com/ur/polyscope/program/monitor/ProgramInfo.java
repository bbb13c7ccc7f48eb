// Stands in for PolyScope's ProgramInfo: the program's state and its tree.
package com.ur.polyscope.program.monitor;

import com.ur.polyscope.program.ProgramRootNode;

public class ProgramInfo {
    public final ProgramState programState;
    public final ProgramRootNode mainProgramNode;

    public ProgramInfo(ProgramState programState, ProgramRootNode mainProgramNode) {
        this.programState = programState;
        this.mainProgramNode = mainProgramNode;
    }
}
