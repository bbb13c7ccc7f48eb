/*
 * Usage record for one program, serialized with Jackson: node-name counts from the program tree, a
 * total invocation count and a total runtime in seconds. invocationStarted records the start time
 * and schedules a repeating snapshot, which fills the pending values only once the run reaches the
 * significance threshold. invocationFinished cancels the schedule, takes a final snapshot, folds
 * the pending values into the totals and resets. The serialized getters add the pending values, so
 * a save during a run already includes that run.
 */
package com.ur.polyscope.program.metrics.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ur.polyscope.program.ProgramRootNode;
import com.ur.polyscope.program.nodes.ProgramNode;
import com.ur.util.logging.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ProgramInvocations {
    private static final long SIGNIFICANCE_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long SNAPSHOT_FREQUENCY_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final int NOT_STARTED = -1;
    /**
     * Static, so a single thread runs the snapshot tasks for every instance.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1);

    @JsonProperty("nodes")
    NodeOccurrences nodeOccurrences = new NodeOccurrences();
    @JsonProperty("invocations")
    private long count;
    @JsonProperty
    private long runtimeSeconds;
    private long programStart = NOT_STARTED;
    private long newRuntimeMillis;
    private long newInvocations;
    private ScheduledFuture snapshotSchedule;

    /**
     * Used by Jackson when reading the file; nodeOccurrences and the totals then come from the
     * annotated properties.
     */
    ProgramInvocations() {
    }

    ProgramInvocations(ProgramRootNode programRootNode) {
        populateNodeOccurrences(programRootNode.asGeneric());
    }

    /**
     * Depth-first walk over the node and every descendant, so a name that appears several times in
     * the tree is counted once per occurrence.
     */
    private void populateNodeOccurrences(ProgramNode.GenericProgramNode node) {
        nodeOccurrences.addNodeStatistic(node);
        for (ProgramNode.GenericProgramNode child : node) {
            populateNodeOccurrences(child);
        }
    }

    @JsonIgnore
    long getSignificanceThresholdMillis() {
        // The system property is read on every call and overrides the one-minute default; a value
        // that cannot be parsed is logged and the default is used.
        String property = System.getProperty("SignificanceThresholdMillis");
        if (property != null) {
            try {
                return Long.parseLong(property);
            } catch (NumberFormatException e) {
                Log.error("SignificanceThresholdMillis system property cannot be parsed, defaulting to " + SIGNIFICANCE_THRESHOLD_MILLIS, e);
            }
        }
        return SIGNIFICANCE_THRESHOLD_MILLIS;
    }

    @JsonIgnore
    long getSnapshotFrequencyMillis() {
        return SNAPSHOT_FREQUENCY_MILLIS;
    }

    void invocationStarted() {
        stopSnapshotTaskIfActive();
        programStart = System.currentTimeMillis();
        // The first snapshot runs once the threshold has passed, which is when a run first becomes
        // significant; after that it runs every second to keep newRuntimeMillis current.
        snapshotSchedule = SCHEDULER.scheduleAtFixedRate(new TakeSnapshotTask(this), getSignificanceThresholdMillis(), getSnapshotFrequencyMillis(), TimeUnit.MILLISECONDS);
    }

    void invocationFinished() {
        stopSnapshotTaskIfActive();
        // For a run shorter than the threshold, takeSnapshot changes nothing, so the pending
        // values stay zero and the totals are unchanged.
        takeSnapshot();
        persistSnapshot();
        removeSnapshot();
    }

    private void stopSnapshotTaskIfActive() {
        if (snapshotSchedule != null && !snapshotSchedule.isDone()) {
            snapshotSchedule.cancel(false);
        }
    }

    private synchronized void takeSnapshot() {
        if (isSignificant()) {
            // The pending count is set, not incremented, so each run adds at most one invocation
            // however many snapshots run.
            newInvocations = 1;
            // Overwritten with the full elapsed time each time, not accumulated.
            newRuntimeMillis = getTimeSinceProgramStart();
        }
    }

    long getTimeSinceProgramStart() {
        if (!isStarted()) {
            // Returns -1 when not started; isSignificant checks isStarted first, so -1 is never
            // compared with the threshold.
            return NOT_STARTED;
        }
        return System.currentTimeMillis() - programStart;
    }

    private boolean isStarted() {
        return programStart != NOT_STARTED;
    }

    boolean isSignificant() {
        return isStarted() && getTimeSinceProgramStart() >= getSignificanceThresholdMillis();
    }

    private synchronized void persistSnapshot() {
        // Both getters include the pending values, so this folds them into the totals. For
        // example, 120 stored seconds plus 90500 pending milliseconds gives 210.
        count = getCount();
        runtimeSeconds = getRuntimeSeconds();
    }

    private synchronized void removeSnapshot() {
        // Clearing the pending values after folding them in stops the getters from adding this run
        // a second time.
        newInvocations = 0;
        newRuntimeMillis = 0;
        programStart = NOT_STARTED;
    }

    @JsonProperty
    public long getRuntimeSeconds() {
        // Pending milliseconds are truncated to whole seconds, so 59999 ms adds 59.
        return runtimeSeconds + TimeUnit.MILLISECONDS.toSeconds(newRuntimeMillis);
    }

    @JsonProperty("invocations")
    public long getCount() {
        return count + newInvocations;
    }

    private static class TakeSnapshotTask implements Runnable {
        private final ProgramInvocations invocations;

        TakeSnapshotTask(ProgramInvocations invocations) {
            this.invocations = invocations;
        }

        @Override
        public void run() {
            invocations.takeSnapshot();
        }
    }
}
