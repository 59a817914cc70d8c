package lanvenia.util;

/** Get start and end offsets of tokens in a char array
 *
 */
public class ArrayTokenizer
{
	public ArrayTokenizer()	{}
	/**
	 * Only the first len chars are scanned.
	 */
	public ArrayTokenizer(char[] value, int len, char delim) // len may be less than the array length (to parse prefix)
	{
		this.array = value;
		this.len = len;
		this.split = delim;
		start = -1;
		end = -1;
		done = false;
	}
	public void reset(char[] value, int len, char delim)
	{
		this.array = value;
		this.len = len;
		this.split = delim;
		start = -1;
		end = -1;
		done = false;
	}
	
	// return true if another token was found, false when done
	public boolean next()
	{
		// Tokens run from b() inclusive to e() exclusive. Example: "a,,b" with ',' gives [0,1),
		// [2,2) and [3,4). A trailing delimiter or len 0 yields one final empty token.
		if (end == len || done)
		{
			done = true;
			return false;
		}
		else
		{
			for (int i = end+1; i < len; i++)
			{
				if (this.array[i] == split)
				{
					this.start = (end+1); // copy data from start to i
					this.end = i;
					done = false;
					return true;
				}
			}
			// No delimiter was found, so choose everything up to the end
			this.start = (end+1);     // copy data from start to i
			this.end = len;
			done = false;
			return true;
		}
	}
  public int b() { return start; }
  public int e() { return end; }

	protected char[] array;
	protected char split;
	protected int start;
	protected int end;
	protected boolean done;
	protected int len;


}
