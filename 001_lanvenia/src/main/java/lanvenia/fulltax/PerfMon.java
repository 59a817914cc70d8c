/*
 * Records, for each structured concept, a tab-separated row of timings, with all state held in
 * static fields shared by the whole process. Init opens up to two optional writers and writes the
 * column header. StartStructConcept starts the overall clock and clears the two sub-phase timers,
 * which the StartConcMSS/EndConcMSS and StartConcMGS/EndConcMGS pairs then measure.
 * EndStructConcept writes the row, and Finalize closes both writers.
 */
package lanvenia.fulltax;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class PerfMon
{
	public static PrintWriter _ps = null; 
	public static PrintWriter _misc = null; 
	public static long _startSConc = 0;
	public static long _elapsedSConc = 0;
	public static long _startConcMSS = 0;
	public static long _elapsedConcMSS = 0;
	public static long _startConcMGS = 0;
	public static long _elapsedConcMGS = 0;
	public static long _numAtomicConcepts = 0;

	/**
	 * If opening either file throws, both writers end up null, so later rows and misc lines are
	 * dropped without error.
	 */
	public static void Init(String outfile, String miscfile)
	{
		try
		{
			if (null != outfile)
			{
				_ps = new PrintWriter(new FileOutputStream(outfile));
			}
			else
			{
				_ps = null;
			}
			
			if (null != miscfile)
			{
				_misc = new PrintWriter(new FileOutputStream(miscfile));
			}
			else
			{
				_misc = null;
			}
		}
		catch(IOException ioe)
		{
			if (null != _ps)
			{
				_ps.close();
			}
			_ps = null;
			_misc = null;
		}
		// The count is reset only here, so each row reports the running total since Init rather
		// than a per-concept count.
		_numAtomicConcepts = 0;
		
		if (null != _ps)
		{
			_ps.println("Atomic Concepts\tSConc Other\tSConc Total\tSConc MSS\tSConc MGS\t");
		}
	}
	
	public static void Finalize()
	{
		if (null != _ps)
		{
			_ps.close();
		}
		_ps = null;

		if (null != _misc)
		{
			_misc.close();
		}
		_misc = null;

	}
	
	public static void StartStructConcept()
	{
		_startSConc = _elapsedSConc = System.currentTimeMillis();
		// Zeroing lets a concept that never enters the MSS or MGS phase report 0 for it, instead
		// of the previous concept's value.
		_elapsedConcMSS = 0;
		_startConcMSS = 0;
		_elapsedConcMGS = 0;
		_startConcMGS = 0;
	}
	
	public static void IncAtomicConcept()
	{
		_numAtomicConcepts++;
	}
	
	public static void StartConcMSS()
	{
		_startConcMSS = System.currentTimeMillis();
	}
	
	public static void EndConcMSS()
	{
		// Only the last start/end pair counts, so repeated MSS phases within one concept overwrite
		// each other rather than add up.
		_elapsedConcMSS = System.currentTimeMillis() - _startConcMSS;
	}
	
	public static void StartConcMGS()
	{
		_startConcMGS = System.currentTimeMillis();
	}
	
	public static void EndConcMGS()
	{
		_elapsedConcMGS = System.currentTimeMillis() - _startConcMGS;
	}
		
	public static void EndStructConcept()
	{
		_elapsedSConc = System.currentTimeMillis() - _startSConc;

		if (null != _ps)
		{
			// The second column is what is left after the two phases: a total of 50 ms with MSS 20
			// and MGS 10 gives 20.
			_ps.println(_numAtomicConcepts + "\t" + (_elapsedSConc - _elapsedConcMSS - _elapsedConcMGS) + "\t" + _elapsedSConc + "\t" + _elapsedConcMSS + "\t" + _elapsedConcMGS);
		}
	}
	
	public static void WriteMiscData(String s)
	{
		if (null != _misc)
		{
			_misc.println(s);
		}
	}
}
