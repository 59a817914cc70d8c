/*
 * Signals that a named pipe has no room for another event.
 */
package lanvenia.pipeline;

public class PipeFullException extends Exception {
	
	public PipeFullException(String pipeName) {
		super("Pipe "+pipeName+" already full.");
		name = pipeName;
	}
	
	public String name = null;

}
