package lanvenia.control;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

import lanvenia.util.Util;

/**
 * Exclusion filter for files to index: a file is accepted unless its
 * extension (case-insensitive) has been registered.  Directories are
 * always accepted, so they can be walked.
 */
public class IndexFileFilter implements FileFilter {

	public IndexFileFilter() {
	}

	/** Registers an extension (without the dot) of files not to index. */
	public void addExtension(String ext) {
		excluded.add(ext.toLowerCase());
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		return !excluded.contains(Util.getExtension(f.getName()).toLowerCase());
	}

	protected Set excluded = new HashSet();
}
