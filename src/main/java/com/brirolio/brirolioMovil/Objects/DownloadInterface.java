/*
 * Callback for a download: the path and id on success, or a Long result on failure.
 */
package com.brirolio.brirolioMovil.Objects;

public interface DownloadInterface {
    void downloadFinished(String path, int id);
    void downloadFailed(Long result);
}
