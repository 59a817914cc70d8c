package lanvenia.classifier;

/**
 * Marks user-defined categories on Resources.
 */
public interface Markable
	{
	/** Associates the resource with the given index to the category defined. */
	public void setMark(int category_id, int resource_id);	
	
	/** Adds the given mark to the category. */
	public void addMark(int category_id, int resource_id);	

	/** Gets what value was marked for this category. */	
	public int getMark(int category_id);
	
	/** Tells whether the given category exists on the resource. */
	public boolean containsMark(int category_id, int resource_id);
	}
