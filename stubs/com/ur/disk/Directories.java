// Stands in for PolyScope's Directories: the user's home folder.
package com.ur.disk;

import java.io.File;

public final class Directories {
    private Directories() {
    }

    public static File home() {
        return new File(System.getProperty("user.home"));
    }
}
