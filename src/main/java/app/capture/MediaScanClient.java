/*
 * Scans one file into the media store by acting as the callback for a MediaScannerConnection.
 * connection must be assigned before connect() is called, because the connected callback scans
 * through it and the completion callback disconnects it.
 */
package app.capture;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String path, mimeType;

    MediaScannerConnection connection;

    MediaScanClient(String path, String mimeType) { this.path = path; this.mimeType = mimeType; }


    @Override
    public final void onMediaScannerConnected() { connection.scanFile(path, mimeType); }

    /**
     * The callback's path parameter shadows the field; only the disconnect matters here.
     */
    @Override
    public final void onScanCompleted(String path, Uri uri) { connection.disconnect(); }

}
