package com.pelranor.backgroundchangereditor;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans a saved file into the media store and disconnects once it is done.
 */
public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

	String filePath;
	MediaScannerConnection msc;
	public MediaScanClient(String filePath) {
		this.filePath = filePath;	
	}
	
	public void setConnection(MediaScannerConnection msc) {
		this.msc = msc;
	}
	
	@Override
	public void onMediaScannerConnected() {
			// Relies on setConnection having been called before the connection was opened.
			msc.scanFile(this.filePath, null);
		
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects only when the completed scan is for this client's own file.
		if (path.equals(filePath))
			msc.disconnect();
	}

}
