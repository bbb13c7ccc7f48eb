/*
 * Drives the metrics bundle end to end through the PolyScope host, so each test gets a fresh host
 * with user.home pointed at a temporary folder. The tests send it typed play, stop and report
 * commands, then read what was recorded from the injector's ProgramStatisticStorage by tree key. A
 * SignificanceThresholdMillis of 0 set in start lets even an instant play and stop count as a run,
 * and tests that need another threshold change the property between commands. stop puts both
 * properties back so later tests see the JVM as before.
 */
package com.ur.polyscope.program.metrics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.PolyScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** The bundle as PolyScope joins it: started by Felix, injected by Guice, fed typed commands. */
public class ProgramMetricsTest {
    /**
     * Root P with children A and B, where B has its own child A, so A occurs twice and P once.
     */
    private static final String PROGRAM = "P(A,B(A))";
    private static final String PROGRAM_KEY = "31A5608545684D774BB0931FC2464C49"; // MD5 of "P[A, B[A]]"
    private static final String LEAF_KEY = "44C29EDB103A2872F519AD0C9A0FDAAA"; // MD5 of "P"
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * Collects all text the commands print; JUnit makes a new instance per test, so each test
     * reads only its own output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private String userHome;
    private PolyScope polyScope;

    @Before
    public void start() throws Exception {
        // Kept so stop can restore it; the tests expect the statistics file under the temporary
        // folder, so the property is set before the host is created.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        System.setProperty("SignificanceThresholdMillis", "0");
        polyScope = new PolyScope();
    }

    @After
    public void stop() throws Exception {
        polyScope.shutdown();
        System.setProperty("user.home", userHome);
        System.clearProperty("SignificanceThresholdMillis");
    }

    /**
     * Each argument is sent as a separate command, and the autoflushing stream makes printed lines
     * visible in output at once.
     */
    private void command(String... lines) {
        for (String line : lines) {
            polyScope.command(line, new PrintStream(output, true));
        }
    }

    /**
     * Reads the bundle's in-memory record for a key; the tests take null to mean no run was
     * recorded for that tree.
     */
    private ProgramInvocations recorded(String key) {
        return polyScope.injector.getInstance(ProgramStatisticStorage.class).getStatisticsFile().get(key);
    }

    @Test
    public void frameworkStartsAndStopsTheBundle() throws Exception {
        BundleContext context = polyScope.framework.getBundleContext();
        // Finding the bundle's ServiceBinderImpl registered under ServicesBinder shows its
        // activator ran when Felix started.
        assertTrue(context.getService(context.getServiceReference(ServicesBinder.class)) instanceof ServiceBinderImpl);
        polyScope.shutdown();
        // The commands still publish after shutdown, and the test expects nothing recorded, so
        // stopping the framework must end the bundle's listening.
        command("play " + PROGRAM, "stop");
        assertNull(recorded(PROGRAM_KEY));
    }

    @Test
    public void loadStartsSavingTheStatistic() throws Exception {
        File file = new File(home.getRoot(), "flightreports/psm.ura");
        // Saving runs in the background, so the test polls up to 100 times at 20 ms, about two
        // seconds, before it fails.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(file.exists());
    }

    @Test
    public void playThenStopRecordsTheRunAndItsNodes() {
        command("play " + PROGRAM, "stop");
        assertEquals(1, recorded(PROGRAM_KEY).getCount());
        assertEquals(Integer.valueOf(2), recorded(PROGRAM_KEY).nodeOccurrences.get("A"));
        assertEquals(Integer.valueOf(1), recorded(PROGRAM_KEY).nodeOccurrences.get("P"));
    }

    @Test
    public void reportAttachesTheStatisticAsGzip() {
        command("report");
        File file = new File(home.getRoot(), "flightreports/psm.ura");
        // No lines stand between the probe line and the attachment line, so the probe's write must
        // print nothing; %n matches the separator that println uses.
        assertEquals(String.format("Probe Metrics%nAttachment %s application/x-gzip%n", file), output.toString());
    }

    @Test
    public void runsShorterThanTheThresholdAreNotCounted() {
        // Neither an unset property nor the unparsable "soon" may give a threshold that an instant
        // run reaches, so no record appears.
        System.clearProperty("SignificanceThresholdMillis");
        command("play " + PROGRAM, "stop");
        System.setProperty("SignificanceThresholdMillis", "soon");
        command("play " + PROGRAM, "stop");
        assertNull(recorded(PROGRAM_KEY));
    }

    @Test
    public void playingWithoutProgramIsIgnoredAndEachTreeHasItsOwnKey() {
        // The bare "play" carries no tree and must be ignored. "play P" is followed by another
        // play with no stop, yet P is expected to be counted once, so a new play must close the
        // run in progress.
        command("play", "stop", "play P", "play " + PROGRAM, "stop");
        assertEquals(1, recorded(LEAF_KEY).getCount());
        assertEquals(1, recorded(PROGRAM_KEY).getCount());
    }

    @Test
    public void furtherRunsAddToInvocationsAndRuntime() throws Exception {
        // Two runs of a little over 1.1 s each, about 2.2 s in all, which the test expects as 2
        // whole seconds.
        for (int i = 0; i < 2; i++) {
            command("play " + PROGRAM);
            Thread.sleep(1100);
            command("stop");
        }
        assertEquals(2, recorded(PROGRAM_KEY).getCount());
        assertEquals(2, recorded(PROGRAM_KEY).getRuntimeSeconds());
    }
}
