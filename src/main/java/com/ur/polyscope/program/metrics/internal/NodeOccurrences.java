/*
 * Counts program nodes by name, mapping each node name to how many nodes in a tree carry it.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.polyscope.program.nodes.ProgramNode;

import java.util.HashMap;

class NodeOccurrences extends HashMap<String, Integer> {
    private static final long serialVersionUID = 1L;

    void addNodeStatistic(ProgramNode.GenericProgramNode node) {
        String name = node.getName();
        Integer occurrences = get(name);
        // A name seen for the first time starts at 1, and each later occurrence adds one.
        put(name, occurrences == null ? 1 : occurrences + 1);
    }
}
