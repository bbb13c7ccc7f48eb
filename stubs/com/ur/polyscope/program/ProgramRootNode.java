// Stands in for PolyScope's ProgramRootNode: the root of a program tree.
package com.ur.polyscope.program;

import com.ur.polyscope.program.nodes.ProgramNode;

public class ProgramRootNode {
    private final ProgramNode.GenericProgramNode node;

    public ProgramRootNode(ProgramNode.GenericProgramNode node) {
        this.node = node;
    }

    public ProgramNode.GenericProgramNode asGeneric() {
        return node;
    }
}
