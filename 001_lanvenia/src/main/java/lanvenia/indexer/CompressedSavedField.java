/*
 * Stores one string value per document, sorted by value and front-coded. addData buffers values,
 * and write sorts and encodes them; the file constructor reads that layout back for getSavedData
 * and getID, and merge combines several fields into the same layout. Each stored value is one char
 * giving how many leading chars it shares with the value before it, followed by the rest of its
 * chars, and starts[i] is where value i begins in fieldData.
 */
package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import lanvenia.util.BitBuffer;
import lanvenia.util.MinHeap;
import lanvenia.util.Util;

public class CompressedSavedField extends SavedField
{
	protected class StoredValue
		implements Comparable
	{

		public int compareTo(Object o)
		{
			return Util.compareArray(val, 0, len, ((StoredValue)o).val, 0, ((StoredValue)o).len);
		}

		protected char val[];
		protected int len;
		protected int docID;

		public StoredValue(int doc, String data)
		{
			val = data.toCharArray();
			docID = doc;
			len = val.length;
		}

		public StoredValue(int n)
		{
			val = new char[n];
			docID = -1;
			len = 0;
		}
	}


	public CompressedSavedField(FieldInfo f)
	{
		super(f);
		values = new StoredValue[128];
		nValues = 0;
	}

	public CompressedSavedField(RandomAccessFile in)
		throws IOException
	{
		data = in;
		// Fields must be read in the order write emits them: maxID, nValues, nDocBits, offsets,
		// doc IDs, chars.
		maxID = data.readInt();
		nValues = data.readInt();
		nDocBits = data.readInt();
		BitBuffer compStarts = new BitBuffer(data);
		docIDs = new BitBuffer(data);
		BitBuffer compChars = new BitBuffer(data);
		fieldData = compChars.decodeChars();
		starts = new int[nValues + 1];
		int currOff = 0;
		for(int i = 0; i <= nValues; i++)
		{
			// Offsets are stored as gap plus one, so summing each decoded value minus one rebuilds
			// starts, whose extra last entry is the end of the data.
			currOff += compStarts.deltaDecode() - 1;
			starts[i] = currOff;
		}

	}

	public int getType()
	{
		return FieldInfo.COMPRESSED;
	}

	public int bitsInUse()
	{
		return totalStringLen * 16;
	}

	public void addData(int doc, String data)
	{
		if(nValues + 1 >= values.length)
		{
			StoredValue temp[] = new StoredValue[values.length * 2];
			System.arraycopy(values, 0, temp, 0, values.length);
			values = temp;
		}
		values[nValues++] = new StoredValue(doc, data);
		totalStringLen += data.length();
	}

	public void write(int max, RandomAccessFile out)
		throws IOException
	{
		Util.sort(values, 0, nValues);
		maxID = max;
		// Every doc ID is written with the same number of bits, taken from maxID, so the ID for
		// value i starts at bit nDocBits times i.
		nDocBits = BitBuffer.flLog2(maxID) + 1;
		docIDs = new BitBuffer();
		BitBuffer chars = new BitBuffer();
		BitBuffer compStarts = new BitBuffer();
		int currOffset = 0;
		int prevOffset = 0;
		int utfLen = 0;
		StoredValue prev = null;
		char sc[] = new char[1];
		for(int i = 0; i < nValues; i++)
		{
			StoredValue curr = values[i];
			// Example: sorted apple, apply, bat, bath are written as [0]apple, [4]y, [0]bat, [3]h
			// at offsets 0, 6, 8, 12 with end 14, so the stored gaps plus one are 1, 7, 3, 5 and
			// 3.
			compStarts.deltaEncode((currOffset - prevOffset) + 1);
			docIDs.directEncode(curr.docID, nDocBits);
			// Every fourth value is stored whole; the others only keep what differs from the previous one.
			int shared = 0;
			if(i % 4 != 0)
			{
				shared = Util.findInitial(prev.val, 0, prev.val.length, curr.val, 0, curr.val.length);
				// The shared count is capped at 32768 so it fits in the single char written next.
				if(shared > 32768)
					shared = 32768;
			}
			sc[0] = (char)shared;
			utfLen += BitBuffer.encodeChars(sc, 0, 1, chars);
			utfLen += BitBuffer.encodeChars(curr.val, shared, curr.val.length, chars);
			prevOffset = currOffset;
			currOffset += (curr.val.length - shared) + 1;
			prev = curr;
		}

		// A final gap marks the end of the last value, which gives starts its nValues+1 entries.
		compStarts.deltaEncode((currOffset - prevOffset) + 1);
		BitBuffer temp = new BitBuffer(chars.length());
		temp.encodeUTFLen(utfLen);
		temp.append(chars);
		out.writeInt(maxID);
		out.writeInt(nValues);
		out.writeInt(nDocBits);
		compStarts.write(out);
		docIDs.write(out);
		temp.write(out);
	}

	public Object getRawSavedData(int docID)
		throws IOException
	{
		return null;
	}

	public Object getSavedData(int docID)
		throws IOException
	{
		// IDs outside 1..maxID give null, and an ID in range with no stored value gives an empty
		// string.
		if(docID <= 0 || docID > maxID)
			return null;
		BitBuffer temp = BitBuffer.share(docIDs);
		// Doc IDs are kept in value order, so finding a document's value takes a linear scan.
		for(int i = 0; i < nValues; i++)
		{
			int id = temp.directDecode(nDocBits);
			if(id == docID)
			{
				StoredValue v = new StoredValue(128);
				getDataInternal(i, v);
				return new String(v.val, 0, v.len);
			}
		}

		return "";
	}

	protected void getDataInternal(int p, StoredValue v)
	{
		// Rebuilds value p into v: when it shares a prefix, value p-1 is rebuilt into the same
		// buffer first and p's own chars overwrite from the shared point, so recursion ends at a
		// value whose shared count is 0. Example: apply stores 4 and y, so apple is rebuilt and y
		// is copied to index 4.
		int s = starts[p];
		int e = starts[p + 1];
		int shared = fieldData[s++];
		int len = shared + (e - s);
		if(v.val.length <= len)
			v.val = new char[len];
		if(shared == 0)
		{
			System.arraycopy(fieldData, s, v.val, 0, len);
			v.len = len;
			return;
		} else
		{
			getDataInternal(p - 1, v);
			System.arraycopy(fieldData, s, v.val, shared, e - s);
			v.len = len;
			return;
		}
	}

	protected void loadFully()
		throws IOException
	{
	}

	public int getID(Object v)
		throws IOException
	{
		char val[] = ((String)v).toCharArray();
		int l = 0;
		int u = nValues - 1;
		int cmp = 0;
		int i = 0;
		int oi = 0;
		int s = 0;
		int e = 0;
		// The binary search compares only against the first value of each block of four, which is
		// stored whole from starts[i]+1; an exact hit returns its doc ID.
		while(u >= l) 
		{
			oi = (l + u) / 2;
			i = oi - oi % 4;
			s = starts[i] + 1;
			e = starts[i + 1];
			cmp = Util.compareArray(val, 0, val.length, fieldData, s, e);
			if(cmp < 0)
				u = oi - 1;
			else
			if(cmp > 0)
				l = oi + 1;
			else
				synchronized(docIDs)
				{
					// seek moves the shared docIDs buffer, so the seek and the read are done under
					// its lock.
					docIDs.seek(nDocBits * i);
					return docIDs.directDecode(nDocBits);
				}
		}
		// Without a hit, the target can only lie inside a block: after a final cmp below zero it
		// is the previous block, or no block when that was the first one. The block's remaining
		// values are then rebuilt in turn and compared.
		if(cmp < 0)
			if(i == 0)
				return 0;
			else
			{
				i -= 4;
				s = starts[i] + 1;
				e = starts[i + 1];
			}
		int len = e - s;
		char currVal[] = new char[len];
		System.arraycopy(fieldData, s, currVal, 0, len);
		int last = i + 4;
		if(last > starts.length - 1)
			last = starts.length - 1;
		i++;
        while (i < last) {
            s = starts[i];
            e = starts[i + 1];
            int shared = fieldData[s++];
            len = shared + (e - s);
            if (len > currVal.length) {
                char temp[] = new char[len];
                System.arraycopy(currVal, 0, temp, 0, currVal.length);
                currVal = temp;
            }
            System.arraycopy(fieldData, s, currVal, shared, e - s);
            cmp = Util.compareArray(val, 0, val.length, currVal, 0, len);
            if (cmp == 0)
                synchronized (docIDs) {
                    docIDs.seek(nDocBits * i);
                    return docIDs.directDecode(nDocBits);
                }
            // Values ascend, so passing the target means it is absent, and 0 means not found.
            if (cmp < 0) {
                return 0;
            } else {
                i++;
                continue;
            }
        }
        return 0;
	}

	protected void 
            merge(ArrayList l, int docIDMaps[][], int nUndel[], int newMax, RandomAccessFile out)
		throws IOException
	{
		// Merges the fields of several sources in value order through a min-heap and writes the
		// same layout as write. The surviving doc IDs of source i are mapped through docIDMaps[i]
		// and shifted past the nUndel counts of the sources before it.
		int newNValues = 0;
		int start = 0;
		MinHeap heap = new MinHeap(l.size());
		for(int i = 0; i < l.size(); i++)
		{
			CompressedSavedField curr = (CompressedSavedField)l.get(i);
			// A missing source holds no values but still takes nUndel[i] new IDs.
			start += nUndel[i];
			if(curr == null)
				continue;
			// Values of deleted documents (mapped to -1) are not counted.
			BitBuffer ids = BitBuffer.share(curr.docIDs);
			for(int j = 0; j < curr.nValues; j++)
				if(docIDMaps[i] == null || docIDMaps[i][ids.directDecode(curr.nDocBits)] > 0)
					newNValues++;
			MHE el = new MHE(curr);
			el.map = docIDMaps[i];
			el.start = start - nUndel[i];
			if(el.next())
				heap.insert(el);
		}

		int newDocBits = BitBuffer.flLog2(newMax) + 1;
		out.writeInt(newMax);
		out.writeInt(newNValues);
		out.writeInt(newDocBits);
		BitBuffer compStarts = new BitBuffer();
		BitBuffer newDocIDs = new BitBuffer();
		BitBuffer chars = new BitBuffer();
		int currOffset = 0;
		int prevOffset = 0;
		int prevLen = 0;
		int currLen = 0;
		int utfLen = 0;
		int i = 0;
		char curr[] = new char[16];
		char prev[] = new char[16];
		char sc[] = new char[1];
		char temp[];
		while(!heap.empty())
		{
			MHE topE = (MHE)heap.remove();
			// A value of a deleted document is dropped.
			if(topE.docID <= 0)
			{
				if(topE.next())
					heap.insert(topE);
				continue;
			}
			compStarts.deltaEncode((currOffset - prevOffset) + 1);
			newDocIDs.directEncode(topE.docID, newDocBits);
			if(curr.length <= topE.sv.len)
			{
				curr = new char[topE.sv.len];
			}
			currLen = topE.sv.len;
			System.arraycopy(topE.sv.val, 0, curr, 0, topE.sv.len);
			int shared = 0;
			if(i % 4 != 0)
			{
				shared = Util.findInitial(prev, 0, prevLen, curr, 0, currLen);
				if(shared > 32768)
					shared = 32768;
			}
			sc[0] = (char)shared;
			utfLen += BitBuffer.encodeChars(sc, 0, 1, chars);
			utfLen += BitBuffer.encodeChars(curr, shared, currLen, chars);
			prevOffset = currOffset;
			currOffset += (currLen - shared) + 1;
			// curr and prev are swapped so the next value is compared against this one without
			// copying.
			temp = curr;
			curr = prev;
			prev = temp;
			prevLen = currLen;
			if(topE.next())
				heap.insert(topE);
		}

		compStarts.deltaEncode((currOffset - prevOffset) + 1);
		BitBuffer tempC = new BitBuffer(chars.length());
		tempC.encodeUTFLen(utfLen);
		tempC.append(chars);
		compStarts.write(out);
		newDocIDs.write(out);
		tempC.write(out);
	}

	protected StoredValue values[];
	protected int maxID;
	protected int nValues;
	protected int totalStringLen;
	protected char fieldData[];
	protected int starts[];
	protected BitBuffer docIDs;
	protected int nDocBits;

	protected class MHE
		implements Comparable
	{

		/**
		 * Moves to its source's next value. The chars before the shared point stay from the
		 * previous value, so growing the buffer copies them. The doc ID is read from d at the same
		 * pace, and false is returned once every value has been read.
		 */
		public boolean next()
		{
			if(currVal >= field.nValues)
				return false;
			int s = field.starts[currVal];
			int e = field.starts[currVal + 1];
			int shared = field.fieldData[s++];
			int len = shared + (e - s);
			if(sv.val.length <= len)
			{
				char temp[] = new char[len];
				System.arraycopy(sv.val, 0, temp, 0, sv.val.length);
				sv.val = temp;
			}
			System.arraycopy(field.fieldData, s, sv.val, shared, e - s);
			sv.len = len;
			docID = d.directDecode(field.nDocBits);
			// The old ID goes through the source's map (-1 for a deleted document), then past the
			// documents of the sources before it.
			if(map != null)
				docID = map[docID];
			if(docID > 0)
				docID += start;
			currVal++;
			return true;
		}

		public int compareTo(Object o)
		{
			return sv.compareTo(((MHE)o).sv);
		}

		protected StoredValue sv;
		protected CompressedSavedField field;
		protected int currVal;
		protected BitBuffer d;
		protected int docID;
		protected int map[];
		protected int start;

		public MHE(CompressedSavedField f)
		{
			field = f;
			sv = new StoredValue(16);
			d = BitBuffer.share(field.docIDs);
			currVal = 0;
			docID = 0;
		}
	}


	public PostingsIterator iterator(DiskPartition p, int op, Object value) {
		return null;
	}
}
