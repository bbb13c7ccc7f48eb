/*
 * Holds the program statistics in memory and stores them as gzip-compressed, pretty-printed JSON
 * in flightreports/psm.ura under the home folder. The constructor creates the folder if needed and
 * loads the file; a read error is logged and gives an empty map. put adds or replaces an entry
 * and, once the file on disk has reached the size limit, evicts the entry with the lowest runtime.
 * write rewrites the whole file from the map.
 */
package com.ur.polyscope.program.metrics.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ur.disk.Directories;
import com.ur.lang.IOUtil;
import com.ur.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class WritableProgramStatisticFile {
    /**
     * Limit in bytes (512 KiB). It is compared with the compressed file on disk, not the in-memory
     * map, so it reflects only the last write.
     */
    private static final long FILE_MAX_LENGTH = 524288L;
    private final ObjectMapper mapper = new ObjectMapper();
    private final File file;
    private ProgramStatistic content;

    WritableProgramStatisticFile() {
        this(Directories.home());
    }

    WritableProgramStatisticFile(File homeFolder) {
        file = file(homeFolder, "psm.ura");
        content = tryRead(file);
    }

    ProgramInvocations get(String programMd5Hex) {
        return content.get(programMd5Hex);
    }

    void put(String programMd5Hex, ProgramInvocations programInvocations) {
        content.put(programMd5Hex, programInvocations);
        // One entry is removed per put, and it can be the entry just added if that entry has the
        // lowest runtime.
        if (isFull()) {
            content.removeInvocationsWithMinimalRuntime();
        }
    }

    public File getFile() {
        return file;
    }

    boolean isEmpty() {
        return content.isEmpty();
    }

    boolean isFull() {
        return file.length() >= FILE_MAX_LENGTH;
    }

    void write() throws IOException {
        FileOutputStream fileOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            // FileOutputStream truncates the file, so each write replaces the previous content.
            fileOutputStream = new FileOutputStream(file);
            gzipOutputStream = new GZIPOutputStream(fileOutputStream);
            mapper.writerWithDefaultPrettyPrinter().writeValue(gzipOutputStream, content);
        } finally {
            // The gzip stream is closed first so its trailer is flushed into the file stream
            // before that stream closes.
            IOUtil.close(gzipOutputStream);
            IOUtil.close(fileOutputStream);
        }
    }

    private static File file(File homeFolder, String fileName) {
        File flightReportsPath = new File(homeFolder, "flightreports");

        if (!flightReportsPath.exists()) {
            // Creates only the flightreports folder, so the home folder must already exist.
            flightReportsPath.mkdir();
        }
        return new File(flightReportsPath, fileName);
    }

    private ProgramStatistic tryRead(File file) {
        if (file.exists()) {
            try {
                return read(file);
            } catch (IOException ioe) {
                Log.warning("Error reading statistic file. Returning empty: " + file.getPath(), ioe);
                return new ProgramStatistic();
            }
        }
        return new ProgramStatistic();
    }

    private ProgramStatistic read(File file) throws IOException {
        FileInputStream fileInputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            gzipInputStream = new GZIPInputStream(fileInputStream);
            // Jackson builds each value as a ProgramInvocations through its no-argument
            // constructor and annotated fields.
            return mapper.readValue(gzipInputStream, ProgramStatistic.class);
        } finally {
            IOUtil.close(gzipInputStream);
            IOUtil.close(fileInputStream);
        }
    }
}
