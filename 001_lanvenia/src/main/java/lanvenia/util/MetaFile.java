package lanvenia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of field names, IDs and types shared by all partitions of an
 * index.  IDs start at 1 in the order fields were added.  The file holds the
 * number of fields, then for each its name (UTF) and type (int); it is read
 * and written under a file lock, so several processes can add fields.
 */
public class MetaFile {

	public MetaFile(File f) throws IOException {
		file = f;
		lock = new FileLock(null, f);
		if (f.exists())
			load();
	}

	/** Re-reads the file, taking in fields added by other processes. */
	public synchronized void read() throws IOException, FileLockException {
		lock.acquireLock();
		try {
			load();
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * @return the ID of the field, added with the given type if it is new
	 */
	public synchronized int addField(String name, int type)
		throws IOException, FileLockException {
		Integer id = (Integer) ids.get(name.toLowerCase());
		if (id != null)
			return id.intValue();
		lock.acquireLock();
		try {
			// Another process may have added it since our last read.
			load();
			id = (Integer) ids.get(name.toLowerCase());
			if (id != null)
				return id.intValue();
			names.add(name);
			types.add(new Integer(type));
			ids.put(name.toLowerCase(), new Integer(names.size()));
			save();
			return names.size();
		} finally {
			lock.releaseLock();
		}
	}

	/** @return the ID of the field (names are case-insensitive), 0 if it is unknown */
	public synchronized int getFieldID(String name) {
		if (name == null)
			return 0;
		Integer id = (Integer) ids.get(name.toLowerCase());
		return (id == null) ? 0 : id.intValue();
	}

	/** @return the name of the field, null if the ID is unknown */
	public synchronized String getFieldName(int id) {
		if (id < 1 || id > names.size())
			return null;
		return (String) names.get(id - 1);
	}

	/** @return the field names indexed by ID; entry 0 (no field) is null */
	public synchronized String[] getFieldNames() {
		List l = new ArrayList(names);
		l.add(0, null);
		return (String[]) l.toArray(new String[l.size()]);
	}

	/** @return the type of the field (1 to 5), 0 if it is unknown */
	public synchronized int getFieldType(String name) {
		return getFieldType(getFieldID(name));
	}

	public synchronized int getFieldType(int id) {
		if (id < 1 || id > types.size())
			return 0;
		return ((Integer) types.get(id - 1)).intValue();
	}

	/** @return the number of fields */
	public synchronized int fieldSize() {
		return names.size();
	}

	protected void load() throws IOException {
		if (!file.exists())
			return;
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			int n = in.readInt();
			names.clear();
			types.clear();
			ids.clear();
			for (int i = 0; i < n; i++) {
				String name = in.readUTF();
				names.add(name);
				types.add(new Integer(in.readInt()));
				ids.put(name.toLowerCase(), new Integer(i + 1));
			}
		} finally {
			in.close();
		}
	}

	protected void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(names.size());
			for (int i = 0; i < names.size(); i++) {
				out.writeUTF((String) names.get(i));
				out.writeInt(((Integer) types.get(i)).intValue());
			}
		} finally {
			out.close();
		}
	}

	public synchronized String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			b.append(i + 1).append(' ').append(names.get(i)).append(' ')
				.append(types.get(i)).append('\n');
		return b.toString();
	}

	protected File file;
	protected FileLock lock;
	protected List names = new ArrayList();
	protected List types = new ArrayList();
	protected Map ids = new HashMap();
}
