/*
 * Wraps an application archive file and hands out input streams on it. Every stream it opens is
 * tracked, so one close() call shuts them all. Equality and hashing depend on the file alone.
 */
package com.selvavel.model.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * The archive file of an application version. Closing it closes every stream opened on it.
 */
@Slf4j
public class ApplicationArchive {

    private final File file;

    private final List<InputStream> openStreams = new ArrayList<>();

    public ApplicationArchive(File file) {
        this.file = file;
    }

    public synchronized InputStream asInputStream() throws IOException {
        InputStream stream = new FileInputStream(file);
        // Registering the stream is what lets close() reach it. A stream the caller closes itself
        // stays in the list until close() runs.
        openStreams.add(stream);
        return stream;
    }

    public Long getContentLength() throws IOException {
        return Files.size(file.toPath());
    }

    /**
     * A stream that fails to close is logged and skipped, so the rest still close. The list is
     * then cleared, so a second close() does nothing.
     */
    public synchronized void close() {
        for (InputStream stream : openStreams) {
            try {
                stream.close();
            } catch (IOException e) {
                log.warn("Could not close archive {}: {}", file, e.getMessage());
            }
        }
        openStreams.clear();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationArchive && file.equals(((ApplicationArchive) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "ApplicationArchive{" + file + '}';
    }
}
