package lanvenia.lexmorph;

/**
 * Checkpoint hook of the TestAtn "check" command. It stands in for a profiler's checkpoint
 * call: it marks the point in the run by printing the heap in use after a garbage collection.
 */
class TryOpj
{
	static void checkpoint()
	{	Runtime r = Runtime.getRuntime();
		r.gc();
		System.out.print("checkpoint: " + ((r.totalMemory() - r.freeMemory()) >> 10) + " KB in use;");
	}
}
