/*
 * Asks the system media scanner to index one file. The constructor connects, the connect callback
 * starts the scan, and the completion callback disconnects. No mime type is passed.
 */
package bradezo.number.coloring.e;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient  {
	
    private MediaScannerConnection msc;
    private File file;
    
	public MediaScanner(Context appCtx, File file) {
		this.file = file;
		msc = new MediaScannerConnection(appCtx, this);
		msc.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {
		msc.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		msc.disconnect();
	}
}
