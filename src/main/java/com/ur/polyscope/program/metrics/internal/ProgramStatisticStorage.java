/*
 * Singleton that tracks the program currently running and keeps the statistic file current.
 * programStarted keys a program by the MD5 hex of its tree's string form, reuses the stored
 * ProgramInvocations or creates one, and starts timing. programFinished stores the run if it is
 * significant and closes it. startSaving runs a task every ten seconds that stores a significant
 * current run and writes the file; the synchronized methods guard the current key and invocations
 * shared by that task and the state updates.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.polyscope.program.ProgramRootNode;
import com.ur.util.event.Subscription;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

@Singleton
public class ProgramStatisticStorage {
    private static final long SAVE_RATE_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Built through createProgramStatisticFile so a subclass can supply another file; constructing
     * the file reads any existing content from disk.
     */
    private final WritableProgramStatisticFile programStatisticFile = createProgramStatisticFile();
    private String currentProgramKey;
    private ProgramInvocations currentProgramInvocations;

    WritableProgramStatisticFile createProgramStatisticFile() {
        return new WritableProgramStatisticFile();
    }

    public WritableProgramStatisticFile getStatisticsFile() {
        return programStatisticFile;
    }

    long getSaveRateMillis() {
        return SAVE_RATE_MILLIS;
    }

    Subscription startSaving() {
        // With zero initial delay the file is written at once, then every ten seconds. The
        // returned Subscription shuts the scheduler down, after which this storage cannot schedule
        // saving again.
        scheduler.scheduleAtFixedRate(new ProgramStatisticFileSaveTask(), 0, getSaveRateMillis(), TimeUnit.MILLISECONDS);
        return new Subscription() {
            @Override
            public void dispose() {
                scheduler.shutdown();
            }
        };
    }

    synchronized void programStarted(ProgramRootNode programRootNode) {
        // Closes any run still tracked, so a start with no finish before it still records the
        // earlier run.
        programFinished();
        // A null root only ends the previous run, and nothing new is tracked.
        if (programRootNode == null) {
            return;
        }
        currentProgramKey = calculateMd5Hex(programRootNode);
        currentProgramInvocations = getOrCreateProgramInvocations(currentProgramKey, programRootNode);
        currentProgramInvocations.invocationStarted();
    }

    ProgramInvocations getOrCreateProgramInvocations(String programKey, ProgramRootNode programRootNode) {
        // A known program keeps adding to its stored totals. A new one starts with node counts
        // from its tree and enters the file only after it becomes significant.
        ProgramInvocations programInvocations = programStatisticFile.get(programKey);
        if (programInvocations == null) {
            programInvocations = new ProgramInvocations(programRootNode);
        }
        return programInvocations;
    }

    private static String calculateMd5Hex(ProgramRootNode programRootNode) {
        return calculateMd5Hex(programRootNode.asGeneric().toString());
    }

    /**
     * Creates an MD5 signature of a program based on string representation
     * of the program tree.
     */
    private static String calculateMd5Hex(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros to
            // 32 hex digits; the result is uppercased with a fixed locale.
            return String.format("%032x", new BigInteger(1, messageDigest.digest())).toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 algorithm is required", e);
        }
    }

    synchronized void programFinished() {
        if (isProgramUnknown()) {
            return;
        }
        // Must run before invocationFinished, which resets the start time and would make
        // isSignificant false.
        persistSignificantStatistic();
        currentProgramInvocations.invocationFinished();
        currentProgramKey = null;
        currentProgramInvocations = null;
    }

    private boolean isProgramUnknown() {
        return currentProgramKey == null || currentProgramInvocations == null;
    }

    private synchronized void persistSignificantStatistic() {
        if (isProgramUnknown()) {
            return;
        }
        if (currentProgramInvocations.isSignificant()) {
            // The same object is stored, so later snapshots and the finish update the stored entry
            // without another put.
            programStatisticFile.put(currentProgramKey, currentProgramInvocations);
        }
    }

    private class ProgramStatisticFileSaveTask implements Runnable {
        @Override
        public void run() {
            // Stores a significant current run before writing, so a long run appears in the file
            // while it is still going.
            persistSignificantStatistic();
            try {
                programStatisticFile.write();
            } catch (IOException e) {
                Log.warning("Program statistic cannot be persisted", e);
            }
        }
    }
}
