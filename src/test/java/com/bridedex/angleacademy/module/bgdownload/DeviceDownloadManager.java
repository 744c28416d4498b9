package com.bridedex.angleacademy.module.bgdownload;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's DownloadManager as a test moves it. A new download is pending; a query serves
 * every column that the polling task reads (a total size of -1 while unknown) and takes a few
 * milliseconds, as a device's does.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {
    private final Map<Long, Long> lastModified = new HashMap<>();
    /** The device is writing every row: each reads as updated at the moment it is read. */
    public volatile boolean updatedNow;

    /** A new download is pending. */
    @Implementation
    @Override
    protected synchronized long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
        return id;
    }

    /** Moves a download as the device would; it last changed a second ago. */
    public synchronized void move(long id, int status, long bytesSoFar, long totalSize) {
        ShadowRequest request = Shadow.extract(getRequest(id));
        request.setBytesSoFar(bytesSoFar);
        request.setTotalSize(totalSize);
        request.setStatus(status);
        lastModified.put(id, System.currentTimeMillis() - 1000);
    }

    @Implementation
    @Override
    protected synchronized Cursor query(DownloadManager.Query query) {
        LockSupport.parkNanos(2_000_000);
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, DownloadManager.COLUMN_LOCAL_URI});
        for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                ShadowRequest shadow = Shadow.extract(request);
                cursor.addRow(new Object[] {id, shadow.getStatus(), shadow.getBytesSoFar(),
                    shadow.getTotalSize() > 0 ? shadow.getTotalSize() : -1, updatedNow ? new Object() {
                        @Override
                        public String toString() {
                            return String.valueOf(System.currentTimeMillis());
                        }
                    } : lastModified.getOrDefault(id, 0L),
                    shadow.getDestination()});
            }
        }
        return cursor;
    }
}
