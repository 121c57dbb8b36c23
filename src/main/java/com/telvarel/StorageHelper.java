/*
 * Lists mounted storage volumes from the app's external files directories, one per volume, maps
 * each directory back to its volume root, and marks the volume internal or removable.
 */
package com.telvarel;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes mounted on the device, each with its root directory and whether it is the
 * built-in storage or a removable card. TileCache looks among them for a second cache volume.
 */
class StorageHelper {

	private static final Logger logger = Logger.getLogger(StorageHelper.class);

	static class StorageVolume {
		enum Type {
			INTERNAL, EXTERNAL
		}

		/** root directory of the volume */
		final File file;
		private final Type type;

		StorageVolume(File file, Type type) {
			this.file = file;
			this.type = type;
		}

		Type getType() {
			return type;
		}
	}

	/**
	 * The mounted volumes, found through the app's external files directories (one per volume, the
	 * primary storage first). The primary one, where TileCache keeps its main cache, is listed only
	 * when withPrimary is true.
	 */
	static List<StorageVolume> getStorages(boolean withPrimary) {
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		File[] dirs = ContextCompat.getExternalFilesDirs(TelvarelApplication.getAppContext(), null);
		for (int i = withPrimary ? 0 : 1; i < dirs.length; i++) {
			File dir = dirs[i];
			// Unavailable volumes appear as null entries; those and unmounted volumes are skipped.
			if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
				continue;
			}
			// The app's directory is <root>/Android/data/<package>/files.
			String path = dir.getAbsolutePath();
			int fin = path.indexOf("/Android/data/");
			// If the path is cut at "/Android/data/", what remains is the volume root; when the
			// marker is absent or at index 0, the directory itself is used.
			File racine = fin > 0 ? new File(path.substring(0, fin)) : dir;
			// A removable volume is typed EXTERNAL, and everything else INTERNAL.
			StorageVolume.Type type = Environment.isExternalStorageRemovable(dir)
					? StorageVolume.Type.EXTERNAL : StorageVolume.Type.INTERNAL;
			logger.trace("volume " + racine + " " + type);
			volumes.add(new StorageVolume(racine, type));
		}
		return volumes;
	}
}
