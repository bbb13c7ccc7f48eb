/*
 * Tests the statistics storage and its file without the host. The first test saves through a
 * ProgramStatisticStorage with a short save rate, then reads the written file both as raw gzip
 * JSON and through a fresh WritableProgramStatisticFile. The second test pads the file until it
 * counts as full, then checks which entry the next put drops. It also checks that a fresh reader
 * of the padded file sees no entries.
 */
package com.ur.polyscope.program.metrics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ur.polyscope.program.ProgramRootNode;
import com.ur.polyscope.program.nodes.ProgramNode;
import com.ur.util.event.Subscription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

public class ProgramStatisticFileTest {
    private static final String LEAF_KEY = "44C29EDB103A2872F519AD0C9A0FDAAA"; // MD5 of "P"
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void savedStatisticIsGzipJsonAndReadBack() throws Exception {
        // The overrides put the file in the temporary folder and shorten the save rate to 10, so
        // the 200 ms wait below is enough for a save.
        ProgramStatisticStorage storage = new ProgramStatisticStorage() {
            @Override
            WritableProgramStatisticFile createProgramStatisticFile() {
                return new WritableProgramStatisticFile(home.getRoot());
            }

            @Override
            long getSaveRateMillis() {
                return 10;
            }
        };
        Subscription saving = storage.startSaving();
        // The threshold is set only around start and finish, so the instant run counts, and it is
        // cleared before the wait so it cannot leak to other tests.
        System.setProperty("SignificanceThresholdMillis", "0");
        storage.programStarted(new ProgramRootNode(new ProgramNode.GenericProgramNode("P", Collections.<ProgramNode.GenericProgramNode>emptyList())));
        storage.programFinished();
        System.clearProperty("SignificanceThresholdMillis");
        Thread.sleep(200);
        saving.dispose();
        // The file must be gzip holding JSON whose top-level keys are tree keys, each with an
        // "invocations" count.
        GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(storage.getStatisticsFile().getFile()));
        assertEquals(1, new ObjectMapper().readTree(gzip).get(LEAF_KEY).get("invocations").asInt());
        // The same count must survive a fresh load from disk.
        assertEquals(1, new WritableProgramStatisticFile(home.getRoot()).get(LEAF_KEY).getCount());
    }

    @Test
    public void fullFileDropsTheLeastRuntimeAndUnreadableFileReadsEmpty() throws Exception {
        WritableProgramStatisticFile file = new WritableProgramStatisticFile(home.getRoot());
        // The two records differ only in runtime, so the choice of which to drop rests on runtime
        // alone.
        file.put("long", invocations(5));
        file.put("short", invocations(1));
        RandomAccessFile raw = new RandomAccessFile(file.getFile(), "rw");
        // The test expects a file of this length to count as full, so the next put drops "short",
        // which has the least runtime, and keeps "long" and the new entry.
        raw.setLength(524288);
        raw.close();
        file.put("new", invocations(3));
        assertNull(file.get("short"));
        assertNotNull(file.get("long"));
        assertNotNull(file.get("new"));
        // The padding follows the gzip data, and a fresh reader is expected to report no entries
        // rather than fail.
        assertTrue(new WritableProgramStatisticFile(home.getRoot()).isEmpty());
    }

    /**
     * The JSON holds only runtimeSeconds, so every other field keeps what deserialisation leaves
     * it.
     */
    private static ProgramInvocations invocations(long runtimeSeconds) throws IOException {
        return new ObjectMapper().readValue("{\"runtimeSeconds\":" + runtimeSeconds + "}", ProgramInvocations.class);
    }
}
