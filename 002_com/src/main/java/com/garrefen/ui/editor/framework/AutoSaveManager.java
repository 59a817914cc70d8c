/*
 * Keeps numbered snapshot files named save<n>.xml in the workspace's autosave directory so that
 * modified objects can be recovered. takeSnapshot serializes only the modified ObjectSources to
 * XML and writes them under the number after the highest existing one. It skips the write when the
 * bytes match the newest file, and otherwise prunes old files and renumbers the rest from 0.
 * getSnapshot reads back the newest file that parses, falling back to older ones. cleanShutdown
 * records an empty list so the newest snapshot holds no objects. Errors are printed and swallowed
 * rather than thrown.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

/** 
 *  Saves snapshots of the editor state so that in case of emergency
 *  the user's work can be recovered.
 */
public class AutoSaveManager {

	public static final String code_id = "$Id: AutoSaveManager.java,v 1.7 2008/11/05 21:57:06 devuser Exp $";

	private Workspace _workspace;

	private static String AUTOSAVE_FILE_PREFIX = "save";
	private static String AUTOSAVE_FILE_SUFFIX = ".xml";
	
	public AutoSaveManager(Workspace ws) {
		super();
		this._workspace = ws;
	}

	/**
	 * Returns null when the directory is missing and cannot be created; callers treat null as
	 * autosave being off.
	 */
	private File getAutoSaveDirectory() {
		File f = _workspace.getAutoSaveDirectory();
		if (! f.exists()) {
			if (! f.mkdirs()) {
				System.out.println("Warning: unable to create directory: "
						+ f.getAbsolutePath() + ". Autosave is disabled.");
				return null;
			}
		}
		return f;
	}
	
	/**
	 *  Take an empty snapshot; the app is shutting down cleanly. 
	 */
	public void cleanShutdown() {
		takeSnapshot(new ArrayList());
	}
	
	/**
	 * Take a snapshot of the modified objects among the given object sources.
	 */
	public void takeSnapshot(List objects) {
		try {
			// A null file means there is no autosave directory, so nothing is written.
			File snapshot = getNextSnapshotFile();
			if (null == snapshot) {
				return;
			}
			
			// Save only objects that have pending modifications.
			List objectsToSave = new ArrayList();
			for (int i = 0; i < objects.size(); i++) {
			    ObjectSource source = (ObjectSource)objects.get(i);
			    
			    if (source.isModified()) {
			        objectsToSave.add(source);
			    }
			}
			
			// If the snapshot is the same as the current, don't bother
			// writing it out.
			String xml = XmlObjectFactory.toXml(objectsToSave);
			// UTF-8 matches the decoding used in getSnapshot, so identical content gives identical
			// bytes.
			byte[] newB = xml.getBytes("UTF-8");
			
			List snaps = getSnapshotFilesSorted();
			byte[] currB = null;
			if (0 < snaps.size()) {
				File currentFile = (File)snaps.get(snaps.size() - 1);
				currB = Util.readFileBytes(currentFile);
			}
			// With no existing snapshot currB stays null and Arrays.equals is false, so the first
			// snapshot is always written.
			boolean equivalent = Arrays.equals(currB, newB);

			if (!equivalent) {
				Util.writeFile(snapshot.getAbsolutePath(), newB);
				
				prune();
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Extracts n from save<n>.xml, or returns null. For example "save12.xml" gives 12, while
	 * "save.xml" leaves an empty middle that fails to parse and gives null.
	 */
	private static Integer getSnapshotNumber(File file) {
		Integer rv = null;
		
		String name = file.getName();
		if (name.startsWith(AUTOSAVE_FILE_PREFIX) && name.endsWith(AUTOSAVE_FILE_SUFFIX)) {
			String middle = name.substring(AUTOSAVE_FILE_PREFIX.length());
			middle = middle.substring(0, middle.length() - AUTOSAVE_FILE_SUFFIX.length());
			try {
				rv = new Integer(middle);
			}
			catch(NumberFormatException e) { }
		}
		return rv;
	}
	
	private File getSnapshotFile(int n) {
		File autodir = getAutoSaveDirectory();
		if (null == autodir) {
			return null;
		}
		
		return new File(autodir, AUTOSAVE_FILE_PREFIX + n + AUTOSAVE_FILE_SUFFIX);
	}
	
	private static class SnapshotComparator implements Comparator, Serializable {
		public int compare(Object o1, Object o2) {
			File file1 = (File)o1;
			File file2 = (File)o2;
			
			Integer val1 = getSnapshotNumber(file1);
			Integer val2 = getSnapshotNumber(file2);
	
			// Only files that passed getSnapshotNumber reach here, so both numbers are non-null;
			// the order is numeric, so save10 follows save9.
			return val1.compareTo(val2);
		}
	}
	
	private void prune() {
		// Defaults to 5 and is raised to at least 1 so the newest snapshot always survives.
		int maxAutosaveSnapshots = Options.getInt("maxAutoSaveSnaphots", 5);
		if (maxAutosaveSnapshots < 1) {
			maxAutosaveSnapshots = 1;
		}
		
		List files = getSnapshotFilesSorted();
		
		if (files.size() > maxAutosaveSnapshots) {
			// Get rid of the oldest files
			for (int i = 0; i < files.size() - maxAutosaveSnapshots; i++) {
				File file = (File)files.get(i);
				if (! file.delete()) {
					System.out.println("Couldn't delete file: " + file.getPath());
					return;
				}
			}

			// Renumber the files so we don't get closer and closers to MAX_INT
			int dex = 0;
			// With save0 to save5 and a limit of 5, save0 is deleted, then save1 becomes save0,
			// save2 becomes save1, and so on. Each rename target was freed by the previous step.
			// The first failed delete or rename stops the prune and leaves the other files as they
			// are.
			for (int i = files.size() - maxAutosaveSnapshots; i < files.size(); i++) {
				File file = (File)files.get(i);
				if (! file.renameTo(getSnapshotFile(dex))) {
					System.out.println("Couldn't rename file: " + file.getPath());
					return;
				}
				dex++;
			}
		}
	}
	
	private File getNextSnapshotFile() {
		int n;
		List files = getSnapshotFilesSorted();
		if (0 == files.size()) {
			n = 0;
		}
		else {
			File biggestFile = (File)files.get(files.size() - 1);
			// The next number is the highest existing one plus one, or 0 when there is none.
			n = getSnapshotNumber(biggestFile).intValue() + 1;
		}
		return getSnapshotFile(n);
	}
	
	private List getSnapshotFilesSorted() {
		File autodir = getAutoSaveDirectory();
		if (null == autodir) {
			return new ArrayList();
		}
		File[] files = autodir.listFiles();
		ArrayList rv = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			if (null != getSnapshotNumber(files[i])) {
				rv.add(files[i]);
			}
		}

		Collections.sort(rv, new SnapshotComparator());
		
		return rv;
	}
	
	public List getSnapshot() {
		try {
			List files = getSnapshotFilesSorted();
			Element doc = null;
			// Walks from newest to oldest and stops at the first file whose XML parses.
			for (int i = files.size() - 1; i >= 0 && null == doc; i--) {
				// Start with the most recent
				File inputFile = (File)files.get(i);
				byte[] fileB = Util.readFileBytes(inputFile);
				try {
					String xml = new String(fileB, "UTF-8");
					doc = XmlUtil.getDefault().parseString(xml).getDocumentElement();
				}
				catch(Exception e) {
					// There might be a bad file out there.  Just ignore it.
					System.out.println("Ignoring corrupt autosave: " + e.getMessage());

				}				
			}
			if (null == doc) {
				return new ArrayList();
			}
			return (List)XmlObjectFactory.create(doc);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}
	
}
