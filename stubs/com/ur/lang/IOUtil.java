// Stands in for PolyScope's IOUtil: closes null-safe and quietly.
package com.ur.lang;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {
    private IOUtil() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // quiet
            }
        }
    }
}
