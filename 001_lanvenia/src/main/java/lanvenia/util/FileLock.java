package lanvenia.util;

import java.io.File;
import java.io.IOException;

/**
 * A lock on a file, shared between processes: holding the lock means having
 * created the lock file <code>target name + ".lock"</code> in the lock
 * directory (next to the target when the lock directory is null).  A lock
 * file older than the stale time is taken to be left by a dead process and
 * is reclaimed.
 */
public class FileLock {

	public FileLock(File lockDir, File target) {
		this(lockDir, target, 300, 50);
	}

	/**
	 * @param tries how many times to try for the lock
	 * @param waitMs how long to wait between tries
	 */
	public FileLock(File lockDir, File target, int tries, int waitMs) {
		File dir = (lockDir != null) ? lockDir : target.getAbsoluteFile().getParentFile();
		lockFile = new File(dir, target.getName() + ".lock");
		this.tries = tries;
		this.waitMs = waitMs;
	}

	public synchronized boolean hasLock() {
		return locked;
	}

	public synchronized void acquireLock() throws FileLockException, IOException {
		if (locked)
			throw new FileLockException("Lock already held: " + lockFile);
		for (int i = 0; i < tries; i++) {
			if (lockFile.createNewFile()) {
				locked = true;
				return;
			}
			// A lock file that has not been touched for long is reclaimed.
			long age = System.currentTimeMillis() - lockFile.lastModified();
			if (lockFile.exists() && age > STALE_MS) {
				if (!lockFile.delete() && lockFile.exists())
					throw new FileLockException("Unable to reclaim stale lock: " + lockFile);
				continue;
			}
			try {
				Thread.sleep(waitMs);
			} catch (InterruptedException ie) {
				break;
			}
		}
		throw new FileLockException("Unable to lock: " + lockFile);
	}

	public synchronized void releaseLock() throws FileLockException, IOException {
		if (!locked)
			throw new FileLockException("Lock not held: " + lockFile);
		locked = false;
		if (!lockFile.delete() && lockFile.exists())
			throw new FileLockException("Unable to remove lock: " + lockFile);
	}

	public String toString() {
		return lockFile.toString();
	}

	/** A lock file older than this (ms) is stale. */
	protected static final long STALE_MS = 60000;

	protected File lockFile;
	protected int tries;
	protected int waitMs;
	protected boolean locked;
}
