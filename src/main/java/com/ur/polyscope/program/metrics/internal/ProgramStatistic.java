/*
 * Thread-safe map from program key to its ProgramInvocations, holding the content that the
 * statistic file reads and writes.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.util.logging.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ProgramStatistic extends ConcurrentHashMap<String, ProgramInvocations> {
    private static final long serialVersionUID = 1L;

    void removeInvocationsWithMinimalRuntime() {
        // Finds the single entry with the lowest total runtime. Because the comparison is strict,
        // the first entry met in iteration order wins a tie. An empty map removes nothing.
        long minimalRuntime = Long.MAX_VALUE;
        String keyToRemove = null;
        for (Map.Entry<String, ProgramInvocations> entry : entrySet()) {
            long runtimeSeconds = entry.getValue().getRuntimeSeconds();
            if (runtimeSeconds < minimalRuntime) {
                keyToRemove = entry.getKey();
                minimalRuntime = runtimeSeconds;
            }
        }
        if (keyToRemove != null) {
            Log.debug("Removing statistic key " + keyToRemove + " with minimal runtime " + minimalRuntime);
            remove(keyToRemove);
        }
    }
}
