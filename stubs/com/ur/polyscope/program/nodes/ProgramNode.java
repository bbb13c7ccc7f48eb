// Stands in for PolyScope's ProgramNode: a node of a program tree.
package com.ur.polyscope.program.nodes;

import java.util.Iterator;
import java.util.List;

public interface ProgramNode {
    class GenericProgramNode implements Iterable<GenericProgramNode> {
        private final String name;
        private final List<GenericProgramNode> children;

        public GenericProgramNode(String name, List<GenericProgramNode> children) {
            this.name = name;
            this.children = children;
        }

        public String getName() {
            return name;
        }

        @Override
        public Iterator<GenericProgramNode> iterator() {
            return children.iterator();
        }

        /** Renders the whole subtree: Name[Child, Child[Grandchild]]. */
        @Override
        public String toString() {
            return children.isEmpty() ? name : name + children;
        }
    }
}
