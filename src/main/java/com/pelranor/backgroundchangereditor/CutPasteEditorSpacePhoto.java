package com.pelranor.backgroundchangereditor;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Parcelable wrapper around a single file path. The path string is the only state written to and
 * read from a parcel.
 */
public class CutPasteEditorSpacePhoto implements Parcelable {

	/**
	 * Full path of this <code>Photo</code>.
	 */
	private String path;

	/**
	 * A static <code>Parcelable.Creator</code> to create <code>Photo</code>s
	 * from <code>Parcel</code>s.
	 */
	public static final Parcelable.Creator<CutPasteEditorSpacePhoto> CREATOR = new PhotoCreator();

	/**
	 * Create a brand new <code>Photo</code>.
	 * 
	 * @param path Full path of a <code>Photo</code>.
	 */
	public CutPasteEditorSpacePhoto(String path) {
		this.path = path;
	}

	/**
	 * Reads back the single string that writeToParcel writes. Any new field must be read here in
	 * the same order it is written.
	 */
	protected CutPasteEditorSpacePhoto(Parcel in) {
		this.path = in.readString();
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * Load a list of <code>CutPasteEditorSpacePhoto</code> from storage.
	 * 
	 * @return An array of un-sorted <code>CutPasteEditorSpacePhoto</code>.
	 */
	public static CutPasteEditorSpacePhoto[] loadFromStorage() {
		// Get app path
		String appPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Background Changer";
		File appDirectory = new File(appPath);

		// Keep a reference to all of the app's photos
		List<CutPasteEditorSpacePhoto> appPhotos = new LinkedList<CutPasteEditorSpacePhoto>();

		// Missing or unreadable folder: nothing to list
		File[] files = appDirectory.listFiles();
		// listFiles returns null when the folder is missing or cannot be read, so the caller gets
		// an empty array rather than null.
		if (files == null) {
			return new CutPasteEditorSpacePhoto[0];
		}

		// Collect every image file of the folder
		for (File f : files) {
			// Only image files count, and subfolders are not searched.
			if (isImageFile(f)) {
				CutPasteEditorSpacePhoto photo = new CutPasteEditorSpacePhoto(
						appPath + "/" + f.getName());
				appPhotos.add(photo);
			}
		}

		// Fill the array in reverse order of the listing
		CutPasteEditorSpacePhoto[] result = new CutPasteEditorSpacePhoto[appPhotos.size()];
		// The array is filled from the end, so listed photos A, B, C come out as [C, B, A]. The
		// index starts at the array length and is decremented before each store.
		int i = result.length;
		for (CutPasteEditorSpacePhoto photo : appPhotos) {
			result[--i] = photo;
		}

		return result;
	}

	/**
	 * Discover the MIME type of an image file from its file name.<br/>
	 * <b>Dependent on the list of MIME types registered in Android's
	 * MimeTypeMap.</b>
	 * 
	 * @param path Full name of an image file.
	 * @return Null if no MIME type is known for the file name, otherwise the
	 *         MIME type.
	 */
	public static String mimeTypeOf(String path) {
		// An empty extension is not null, so it still goes on to the lookup.
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		if (extension != null) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return null;
	}

	/**
	 * For use in {@code loadFromStorage()}, determine if a <code>File</code>
	 * matches an image file type.
	 * 
	 * @param f Potential image file.
	 * @return True if <code>f</code> is an image file, else false.
	 */
	static boolean isImageFile(File f) {
		// Directories never count, even when their name ends in an image extension.
		if (f.isFile()) {
			String mime = CutPasteEditorSpacePhoto.mimeTypeOf(f.getName());
			// Any MIME type that contains "image/" is accepted.
			return mime != null && mime.contains("image/");
		}

		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.path);
	}

	static class PhotoCreator implements Parcelable.Creator<CutPasteEditorSpacePhoto> {

		public CutPasteEditorSpacePhoto createFromParcel(Parcel in) {
			return new CutPasteEditorSpacePhoto(in);
		}

		public CutPasteEditorSpacePhoto[] newArray(int size) {
			return new CutPasteEditorSpacePhoto[size];
		}

	}

}
