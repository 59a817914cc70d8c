/*
 * Times the phases of building each structured concept and writes one tab-separated row per
 * concept to an optional file. Init opens the file (or disables output when given null) and writes
 * the header. StartStructConcept resets every timer, the Start/End pairs record the nested phase
 * times, and EndStructConcept prints the row. All state is static and shared, so only one concept
 * can be timed at a time.
 */
package lanvenia.classifier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 ***************************************************************************
 * This is the static performance monitoring class.   It is used to gather
 * data on various performance metrics while the application is running
 * and print them to a file.  Each line is tab separated:
 *
 * Atomic Concepts, SConc Other, SConc MSS, SConc MGS, Mod Other,
 * Mod MSS, Mod MGS
 *
 ***************************************************************************
 */
public class PerfMon
{
    public static PrintStream _ps;

    public static long _startSConc;
    public static long _elapsedSConc;

    public static long _startMod;
    public static long _elapsedMod;
    public static long _startModMSS;
    public static long _elapsedModMSS;
    public static long _startModMGS;
    public static long _elapsedModMGS;

    public static long _startConcMSS;
    public static long _elapsedConcMSS;
    public static long _startConcMGS;
    public static long _elapsedConcMGS;

    public static long _numAtomicConcepts;

    public static void Init(String outfile)
    {
	try
	{
	    // A null file name turns off printing, but the counters and timers keep working.
	    if(outfile != null)
	    {
		_ps = new PrintStream(new FileOutputStream(outfile));
	    } else
	    {
		_ps = null;
	    }
	}
	catch(IOException e)
	{
	    System.err.println("Could not open " + outfile + " for"
			       + " performance monitoring.");
	    System.exit(1);
	}

	// The atomic concept count is reset only here and keeps growing across structured concepts, so
	// each row shows the running total.
	_numAtomicConcepts = 0L;

	if(_ps != null)
	{
	    _ps.println("Atomic Concepts\tSConc Other\tSConc MSS\tSConc MGS\tMod Other\tMod MSS\tMod MGS");
	}
    }

    public static void Finalize()
    {
	if(_ps != null)
	{
	    _ps.close();
	}
    }

    /**
     * Zeroing the phase times means a phase that never runs for this concept shows 0 rather than
     * the previous concept's time.
     */
    public static void StartStructConcept()
    {
	_startSConc = _elapsedSConc = System.currentTimeMillis();
	_elapsedMod = 0;
	_startMod = 0;
	_elapsedModMSS = 0;
	_startModMSS = 0;
	_elapsedModMGS = 0;
	_startModMGS = 0;
	_elapsedConcMSS = 0;
	_startConcMSS = 0;
	_elapsedConcMGS = 0;
	_startConcMGS = 0;
    }

    public static void IncAtomicConcept()
    {
	_numAtomicConcepts++;
    }

    public static void StartMod()
    {
	_startMod = System.currentTimeMillis();
    }

    public static void EndMod()
    {
	// Each End call overwrites its elapsed time instead of adding to it, so if a phase runs twice
	// for one concept, only the last run is reported.
	_elapsedMod = System.currentTimeMillis() - _startMod;
    }

    public static void StartModMSS()
    {
	_startModMSS = System.currentTimeMillis();
    }

    public static void EndModMSS()
    {
	_elapsedModMSS = System.currentTimeMillis() - _startModMSS;
    }

    public static void StartModMGS()
    {
	_startModMGS = System.currentTimeMillis();
    }

    public static void EndModMGS()
    {
	_elapsedModMGS = System.currentTimeMillis() - _startModMGS;
    }

    public static void StartConcMSS()
    {
	_startConcMSS = System.currentTimeMillis();
    }

    public static void EndConcMSS()
    {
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
	_elapsedSConc= System.currentTimeMillis() - _startSConc;	
	if(_ps != null)
	{
	    // The "Other" columns subtract the nested phases. For example, a total of 100 ms with Conc
	    // MSS 30, Conc MGS 20 and Mod 40 leaves 10 for SConc Other.
	    _ps.println( 
		_numAtomicConcepts + 
		"\t" + (_elapsedSConc - _elapsedConcMSS - _elapsedConcMGS
			- _elapsedMod) + 
		"\t" + _elapsedConcMSS + 
		"\t" + _elapsedConcMGS + 
		"\t" + (_elapsedMod - _elapsedModMSS - _elapsedModMGS) + 
		"\t" + _elapsedModMSS + 
		"\t" + _elapsedModMGS +
		"\t" );
	}
    }

}
