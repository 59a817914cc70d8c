package lanvenia.litetax;

/**
 * Ids are the node ids a dictionary assigns. setMark replaces a node's flag; addMark adds one to
 * those already set.
 */
public interface Markable {
	
	/**
	 * Set a flag for a node
	 * 
	 * @param id A unique node id, matching those that can be found in a
	 * dictionary
	 * @param mark An integer flag 
	 */
	public void setMark(int id, int mark);
	
	/**
	 * Add a flag to a node
	 * 
	 * @param id A valid node identifier 
	 * @param mark A flag to add to the node
	 */
	public void addMark(int id, int mark);
	
	/**
	 * Check for the existence of a flag on a node
	 * 
	 * @param  id A valid node identifier   
	 * @return true if marked, false otherwise
	 */
	public boolean containsMark(int id, int mark);

	/**
	 * Get node flag
	 * 
	 * @param id A valid node identifier 
	 * @return mark A flag set on the node
	 */
	public int getMark(int id);

}
