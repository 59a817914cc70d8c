/*
 * Abstract taxonomy whose subclasses supply concept storage through getConcept, the link edits and
 * getName. On top of that it runs breadth-first traversals over links chosen by a bitmask of link
 * types. All instances and calls share one static queue array that grows on demand, so one
 * traversal must not start while another is running. Visited state uses bit marks stamped with a
 * global epoch, which lets clearMarks reset every concept at once without touching any of them.
 */
package lanvenia.fulltax;

import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * Taxonomy defines fundamental algorithms for querying the Taxonomy
 *
 */
public abstract class Taxonomy
{
	public static final boolean DO_NOT_CLASSIFY = false;
	public static final boolean USE_MSS_PRESORT = true;
	public static final boolean USE_PERFORMANCE_MONITORING = true;
	public static final boolean LOG_PARTITION_BOUNDARIES = true;
	public static final int MAX_CLASSIFICATION_TIME = 10;
	/**
	 * the functions to be implemented by any sub-class
	 */
	public abstract Concept getConcept(int id);
	public abstract void removeLink(int from, int comprel, int to);
	public abstract void removeLinkSet(int conc, int comprel);
	public abstract void addLink(int from, int comprel, int to);
	
	
	/*********************************************************************************************
	 * traversal functions
	 *********************************************************************************************/
	 // iterative breadth-first-search
	public void markTransClosure(int conc, int comprel, int mark)
	{
		// mark the concepts
		int qsize = 1; int qpos = 0;
		// Concepts may be queued more than once, but the mark check skips any repeat when it is
		// dequeued. A start concept that already holds mark is not expanded at all.
		queue[0] = conc;
		new IntSet();
		while(qpos < qsize)
		{
			int qval = queue[qpos ++];
			if(!containsMark(qval, mark))
			{
				addMark(qval, mark);
				int[] ts = getDirectLinkValues(qval, comprel);
				// The new size is twice the needed length: with qsize 1020, 10 links and length
				// 1024, the queue grows to 2060. Copying from index 0 keeps the entries already
				// dequeued.
				if(queue.length < qsize + ts.length)
				{
					int[] temp = new int[(qsize + ts.length) * 2];
					System.arraycopy(queue, 0, temp, 0, qsize);
					queue = temp;
				}
				System.arraycopy(ts, 0, queue, qsize, ts.length);
				qsize += ts.length;
			}

		}
	}
	/**
	 * Only linked concepts with mod ≤ low_mod and cmad ≤ low_cmad are queued, and each rejection
	 * is counted in Classifier.quick_mgs_rejects. num_children counts every newly marked concept,
	 * including conc itself, so a start with three qualifying descendants yields 4.
	 */
	public void markTransClosureAndBound(int conc, int comprel, int mark, int low_mod, int low_cmad)
	{
		// mark the concepts
		int num_children = 0;
		int qsize = 1; int qpos = 0;
		queue[0] = conc;
		while(qpos < qsize)
		{
			int qval = queue[qpos ++];
			if(!containsMark(qval, mark))
			{
				num_children ++;
				addMark(qval, mark);
				int[] ts = getDirectLinkValues(qval, comprel);
				if(queue.length < qsize + ts.length)
				{
					int[] temp = new int[(qsize + ts.length) * 2];
					System.arraycopy(queue, 0, temp, 0, qsize);
					queue = temp;
				}
				for(int j = 0; j < ts.length; j ++)
				{
					Concept c = getConcept(ts[j]);
					if(c.mod <= low_mod && c.cmad <= low_cmad)
					{
						queue[qsize ++] = ts[j];
					}
					else
					{
						Classifier.quick_mgs_rejects ++;
					}
				}
			}

		}
		// Any down-link bit in comprel makes the bounded transitive count replace the concept's
		// estimate.
		if((comprel & DOWN_LINKS) > 0)
		{
			Concept c = getConcept(conc);
			c.estimated_children = num_children;
		}
	}
	/*
	 *  re-builds the TC ignoring the RC for iterative expansion
	 */
	public IntSet markTransClosureRTC(int conc, int comprel, int mark)
	{
		// Marks the closure like markTransClosure and also returns each visited concept that has
		// TOP among its direct links. The traversal still passes through TOP.
		IntSet rtc = new IntSet();
		int qsize = 1; int qpos = 0;
		queue[0] = conc;
		while(qpos < qsize)
		{
			int qval = queue[qpos ++];
			if(!containsMark(qval, mark))
			{
				addMark(qval, mark);
				int[] ts = getDirectLinkValues(qval, comprel);
				if(Util.binarySearch(ts, 0, ts.length - 1, TOP) >= 0) // links to the top concept - put it in the RTC
				{
					rtc.add(qval);
				}
				if(queue.length < qsize + ts.length)
				{
					int[] temp = new int[(qsize + ts.length) * 2];
					System.arraycopy(queue, 0, temp, 0, qsize);
					queue = temp;
				}
				System.arraycopy(ts, 0, queue, qsize, ts.length);
				qsize += ts.length;
			}

		}
		return rtc;
	}
	public static int ip_lookups = 0;
	/**
	 * Returns true as soon as conc2 is dequeued, so conc1 == conc2 is true at once. Every queued
	 * concept then loses mark, including any that held it before the call.
	 */
	public boolean isValidPath(int conc1, int comprel, int conc2, int mark)
	{
		int qsize = 1; int qpos = 0;
		queue[0] = conc1;
		boolean found = false;
		while(qpos < qsize)
		{
			int qval = queue[qpos ++];
			found = (qval == conc2);
			if(found) break;
			else if(!containsMark(qval, mark))
			{
				addMark(qval, mark);
				int[] ts = getDirectLinkValues(qval, comprel);
				if(queue.length < qsize + ts.length)
				{
					// re-size the array
					int[] temp = new int[(qsize + ts.length) * 2];
					System.arraycopy(queue, 0, temp, 0, qsize);
					queue = temp;
				}
				System.arraycopy(ts, 0, queue, qsize, ts.length);
				qsize += ts.length;
			}
			
		}		
		// Clears the mark on every queued entry, both those reached and those never dequeued.
		for(int i = 0; i < qsize; i ++)
		{
			removeMark(queue[i], mark);
		}
		ip_lookups ++;
		return found;
	}
	
	public static int op_lookups = 0;
	public static final int ALL_BITS_ON = -1;
	/* 
	 * traverses the pos-link from conc1 to the targets conc2 and returns the IntSet of targets found
	 */
	public IntSet getReachableConcepts(int conc1, int comprel, IntSet conc2, int mark)
	{
		// Stops once every target has been found. With conc2 = {5, 9}, finding both ends the
		// search before their links are expanded. An empty conc2 returns an empty set after the
		// first concept, because 0 == 0.
		int qsize = 1; int qpos = 0;
		queue[0] = conc1;
		IntSet found = new IntSet();
		while(qpos < qsize)
		{
			int qval = queue[qpos ++];
			if(containsMark(qval, mark))
			{
				continue;
			}
			addMark(qval, mark);
			if(conc2.contains(qval))
			{
				found.add(qval);
			}
			if(found.count == conc2.count)
			{
				break;
			}
			int[] ts = getDirectLinkValues(qval, comprel);
			if(queue.length < qsize + ts.length)
			{
				int[] temp = new int[(qsize + ts.length) * 2];
				System.arraycopy(queue, 0, temp, 0, qsize);
				queue = temp;
			}
			System.arraycopy(ts, 0, queue, qsize, ts.length);
			qsize += ts.length;
		}		
		for(int i = 0; i < qsize; i ++)
		{
			removeMark(queue[i], mark);
		}		
op_lookups ++;
		return found;
	}

	public int[] getDirectLinkValues(int conc, int comprel)
	{
		Concept c = getConcept(conc);
		return c.links.getLinks(comprel);
	}
	
	public int getDirectLinkCount(int conc, int comprel)
	{
		Concept c = getConcept(conc);
		return c.links.getLinkCount(comprel);
	}

	/**
	 * -1 means no estimate yet, so the direct down-link count is stored lazily.
	 * markTransClosureAndBound may later overwrite it with a transitive count.
	 */
	public int getEstimatedChildren(int conc)
	{
		Concept c = getConcept(conc);
		if(c.estimated_children == -1)
		{
			c.estimated_children = c.links.getLinkCount(DOWN_LINKS);
		}
		return c.estimated_children;
	}
	
	
	/*********************************************************************************************
	 * Marking support functions
	 *********************************************************************************************/

	public static void clearMarks(int mk)
	{
		// A new epoch makes every stored mark stale, and a stale mark reads as def_mark. So
		// clearMarks(0) clears all marks and clearMarks(m) makes every concept read as m.
		global_time ++;
		def_mark = mk;
	}
	
	/**
	 * Replaces the whole mark rather than OR-ing bits into it.
	 */
	public void setMark(int id, int mk)
	{
		Concept c = getConcept(id);
		c.mark = mk;
		c.time = global_time;
	}
	public int getMark(int id)
	{
		Concept c = getConcept(id);
		if(c.time == global_time)
		{
			return c.mark;
		}
		else
		{
			return def_mark;
		}
	}
	/**
	 * A stale concept starts again from def_mark: with def_mark 0 and a stale mark of 4,
	 * addMark(id, 1) leaves 1, not 5.
	 */
	public void addMark(int id, int mk)
	{
		Concept c = getConcept(id);
		if(c.time == global_time)
		{
			c.mark |= mk;
		}
		else
		{
			c.mark = (def_mark | mk);
		}
		c.time = global_time;
	}

	/**
	 * For a concept marked in the current epoch, this clears only the bits in mk.
	 */
	public void removeMark(int id, int mk)
	{
		Concept c = getConcept(id);
		if(c.time == global_time)
		{
			c.mark &= (~mk);
		}
		else
		{
			c.mark = def_mark & (~mk);
		}
	}

	public boolean containsMark(int id, int mk)
	{
		Concept c = getConcept(id);
		if(c.time == global_time)
		{
			// True only when every bit of mk is set: mk 6 against mark 4 is false and against 7 is
			// true. mk 0 is always true.
			return ((c.mark | (~mk))==0xffffffff);
		}
		else
		{
			return ((def_mark | (~mk))==0xffffffff);
		}
	}

	/*********************************************************************************************
	 * header and utility functions
	 *********************************************************************************************/
	
	public abstract String getName(int id);

	
	// various marks
	public static long global_time = 0;
	public static int def_mark = 0;

	// traversal links
	public static final int A_MORPH_OF = 0x0001;
	/**
	 * Each link type takes one bit, with the forward link on an even bit and its inverse on the
	 * next odd bit, so a comprel mask can select several types together.
	 */
	public static final int INV_A_MORPH_OF = 0x0002;
	public static final int A_KIND_OF = 0x0004;
	public static final int INV_A_KIND_OF = 0x0008;
	public static final int I_KIND_OF = 0x0010;
	public static final int INV_I_KIND_OF = 0x0020;
	public static final int O_KIND_OF = 0x0040;
	public static final int INV_O_KIND_OF = 0x0080;
	public static final int S_KIND_OF = 0x0100;
	public static final int INV_S_KIND_OF = 0x0200;
	public static final int R_KIND_OF = 0x0400;
	public static final int INV_R_KIND_OF = 0x0800;
	// The 4 temporary order links
	public static final int TMP_I_KIND_OF = 0x1000;
	public static final int TMP_INV_I_KIND_OF = 0x2000;
	public static final int TMP_O_KIND_OF = 0x4000;
	public static final int TMP_INV_O_KIND_OF = 0x8000;
	
	public static final int NLINKS = 16; // includes the 4 temporary order links
	public static final int ALL_LINKS = A_MORPH_OF | INV_A_MORPH_OF | A_KIND_OF| INV_A_KIND_OF| I_KIND_OF| INV_I_KIND_OF| O_KIND_OF| INV_O_KIND_OF| S_KIND_OF| INV_S_KIND_OF| R_KIND_OF| INV_R_KIND_OF|TMP_I_KIND_OF| TMP_INV_I_KIND_OF| TMP_O_KIND_OF| TMP_INV_O_KIND_OF;
	/**
	 * UP_LINKS holds every forward bit and DOWN_LINKS every inverse bit; together they make up
	 * ALL_LINKS.
	 */
	public static final int UP_LINKS = A_MORPH_OF | A_KIND_OF | I_KIND_OF | O_KIND_OF | S_KIND_OF | R_KIND_OF | TMP_I_KIND_OF | TMP_O_KIND_OF;
	public static final int DOWN_LINKS = INV_A_MORPH_OF | INV_A_KIND_OF | INV_I_KIND_OF | INV_O_KIND_OF | INV_S_KIND_OF | INV_R_KIND_OF | TMP_INV_I_KIND_OF | TMP_INV_O_KIND_OF;

	
	/**
	 * Output looks like "[2] a; b; ", reading the first is.count entries of is.l.
	 */
	public String printConcSet(IntSet is)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[" + is.count + "] ");
		for(int i = 0; i < is.count; i ++)
		{
			sb.append(getName(is.l[i]) + "; ");
		}
		return sb.toString();
	}
	
	
	// handy in traversal
	public static int[] queue = new int[1024];
	// top concept index
	protected static final int TOP = 0;
	public static final String TOP_NAME = "_TOP_";
	
	/**
	 * the classifier
	 */
	public Classifier cl = new Classifier(this);
	
	/**
	 * LanveNia log
	 */
	protected static String header = "LanveNia v1.0 Lexical Taxonomy\n";
	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "TAX";
}
