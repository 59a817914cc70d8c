package com.sun.idm.logging;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A simple naming policy for a set of files. This class creates files named
 * <em>baseName</em>1<em>suffix</em>, <em>baseName</em>2<em>suffix</em>, etc.,
 * where "%#" in the file name separates the base name from the suffix.
 * 
 */
public class RoundRobinNaming implements FileNamingPolicy {
    
    /** The id */
    public static final String code_id = "$Id: RoundRobinNaming.java,v 1.6 2009/03/06 20:04:05 devuser Exp $";

    protected File _dir;

    protected String _baseName;

    protected String _suffix;

    protected int _nextSequenceNum;

    protected int _maxFiles;

    public RoundRobinNaming(File dir, String fileName, int numFiles) {
        _dir = dir;

        // For example, "audit%#.log" gives base "audit" and suffix ".log", so the files are
        // audit1.log, audit2.log and so on. Without "%#", numbers go at the end.
        int splitPt = fileName.indexOf("%#");
        if (splitPt != -1) {
            _baseName = fileName.substring(0, splitPt);
            _suffix = fileName.substring(splitPt + 2);
        } else {
            _baseName = fileName;
            _suffix = "";
        }

        // A value of 1 or less means a single file named base plus suffix, with no number.
        _maxFiles = numFiles;
        _nextSequenceNum = 1;
    }

    // This searches for a candidate log file that matches the log
    // pattern and is most recently modified. This is the file that we
    // use by default when we start a new instance of the system, so as
    // not to send all new output into the first file.
    private File findNewestFile() {
        File newestFile = null;

        // find files that match this pattern.
        File[] files = _dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                int seqNum = -1;
                seqNum = getSequenceNumber(name);

                // Only numbers from 1 to maxFiles count, so leftover files with higher numbers are
                // ignored.
                return (seqNum > 0) && (seqNum <= _maxFiles);
            }
        });

        // if there are any files at all, find the one that was most recently
        // modified.
        if (files != null && files.length > 0) {
            newestFile = files[0];
            for (int i = 1; i < files.length; i++) {
                // Strict comparison, so on equal timestamps the file listed first wins.
                if (files[i].lastModified() > newestFile.lastModified()) {
                    newestFile = files[i];
                }
            }
        }

        return newestFile;
    }

    // This converts a file name into its sequence number upon disk,
    // or else returns -1, if the file name does not match the log pattern.
    private int getSequenceNumber(String name) throws NumberFormatException {
        int seqNum = -1;
        if (name.startsWith(_baseName) && name.endsWith(_suffix)) {
            String seqString = name.substring(_baseName.length(), (name
                    .length() - _suffix.length()));
            if (seqString != null && seqString.length() > 0) {
                try {
                    seqNum = Integer.parseInt(seqString);
                } catch (NumberFormatException e) {
                    seqNum = -1;
                }
            }
        }
        return seqNum;
    }

    public File getInitialName() throws LoggingException {
        // The newest file is reopened for appending. With maxFiles 3, a newest file of audit2.log
        // sets the next number to 3, and audit3.log wraps it to 1.
        File file = (_maxFiles > 1) ? findNewestFile() : null;
        if (file == null) {
            // if none was found, start the numbering scheme all over.
            _nextSequenceNum = 1;
            file = getNextName();
        } else {
            String name = file.getName();
            int seqNum = getSequenceNumber(name);
            if (seqNum > 0 && seqNum < _maxFiles) {
                _nextSequenceNum = seqNum + 1;
            } else { // we were parked at the last file, so we wrap around to
                     // the beginning again.
                _nextSequenceNum = 1;
            }
        }

        return file;
    }

    public File getNextName() throws LoggingException {
        String fileName = _maxFiles > 1
                ? _baseName + _nextSequenceNum + _suffix
                : _baseName + _suffix;

        //increase the log file count for the next time
        _nextSequenceNum = (_nextSequenceNum >= _maxFiles) ? 1 : 
            _nextSequenceNum + 1;
        
        return new File(_dir, fileName);
    }
}
