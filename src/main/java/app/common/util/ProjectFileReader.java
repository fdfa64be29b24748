/*
 * Reads a named file from one project folder as a UTF-8 string.
 */
package app.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the files of one project folder.
 */
public class ProjectFileReader {
    public final File directory;

    public ProjectFileReader(File directory) {
        this.directory = directory;
    }

    public String readFile(String fileName) throws IOException {
        // The whole file is held in memory, and a missing file throws an IOException to the
        // caller.
        return new String(Files.readAllBytes(new File(directory, fileName).toPath()), StandardCharsets.UTF_8);
    }
}
