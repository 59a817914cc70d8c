/*
 * Splits character streams into tokens with a four-state machine (INITIAL, COLLECTING, WHITESPACE,
 * DOLLAR) and emits each word as overlapping character unigrams and bigrams, which suits scripts
 * written without spaces. Text chunks arrive through handleText and multi-position characters
 * through handleEvent. Both feed handleChar one char at a time, and handleChar appends to the
 * token and lengths buffers and calls tokStrip at each boundary. tokStrip splits leading and
 * trailing punctuation off as DE_PUNCT events, sends n-gram DE_TOKEN events downstream and may
 * signal a sentence break. Source offsets travel in start, end, pos and the per-char lengths, so
 * positions stay right when one char spans several source positions.
 */
package lanvenia.document;

import lanvenia.lexmorph.WordToken;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;

public class AsianTokenizer extends Tokenizer
{
	public AsianTokenizer( Stage s ) 
	{
		super( s );
		// lengths holds the source span of each buffered char, index-aligned with token; both
		// start with 128 slots.
		lengths = new int[128];
		state = INITIAL;
		breakCharFlag = false;
		asianFlag = true;
		makeTokens = true;
		pc = 0;
		pcl = 0;
		// With ngramLength 2, tokStrip emits unigrams and bigrams; nullString supplies the NUL
		// padding for bigrams that hang off either end of a token.
		ngramLength = 2;
		nullString = new char[ngramLength];
		for( int i = 0; i < ngramLength; i++ ) nullString[i] = 0;
	}
	public Tokenizer getTokenizer( Stage s, boolean sp )
	{
		return new AsianTokenizer( s );
	}
	// State
	public boolean asianFlag = true;
	private static final boolean separateBreakFlag = false;
	public void handleText( char[] text, int begin, int finish, int at )
	{
		// When tokenizing is off, the raw text is appended to the token buffer unchanged, doubling
		// past the needed size when full; lengths is not filled on this path.
		if( !makeTokens )
		{
			int newLen = tokLen + finish - begin;
			if( newLen >= token.length )
			{
				char[] temp = new char[2*newLen];
				System.arraycopy( token, 0, temp, 0, tokLen );
				token = temp;
			}
			System.arraycopy( text, begin, token, tokLen, finish - begin );
			tokLen = newLen;
			return;
		}

		// A token still open from an earlier chunk continues here, so end is set one before the
		// first new position and the following end += cl lands on it.
		if( state == 1 )
		{
			end = at - 1;
			pos = at;
		}
		else
		{
			pos = at;
		}
		// Plain text chars each cover one source position; only LONGCHAR events carry wider spans.
		cl = 1;
		for( int i = begin; i < finish; i++ )
		{
			c = text[i];
			handleChar();
			pos++;
		}
	}
	public void handleEvent( int type, int subType, 
		int begin, int finish, Object data )
	{
		if( type == DocumentEvent.DE_MARKUP && subType == DocumentEvent.MU_LONGCHAR )
		{
			// A LONGCHAR covers begin..finish in the source; when a token is open, end is backed
			// off by cl so that handleChar's end += cl lands exactly on finish.
			LongChar lc = (LongChar) data;
			c = lc.c;
			cl = lc.len;
			pos = begin;
			if( tokLen == 0 ) { start = begin; end = finish; }
			else { end = finish - cl; }
			handleChar();
			return;
		}
		// isBreakingEvent is true here for every event, so any other event flushes the pending
		// token and resets state and the previous char before the event is passed on.
		if( isBreakingEvent( type, subType ) ) 
		{
			tokStrip();
			state = INITIAL;
			pc = 0;
			pcl = 0;
		}
		handleField( type, subType, data );
		downstream.processData( type, subType, begin, finish, data );
	}
	/**
	 * A char arriving in INITIAL or WHITESPACE starts a token at pos with inclusive end pos + cl -
	 * 1; otherwise end grows by cl. pc and pcl keep the previous char for the doubled-punctuation
	 * and dollar rules.
	 */
	protected void handleChar()
	{
		if( c <= 'z' && c >= 'a' ) // lowcase letter
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					break;
				default: // case COLLECTING: case DOLLAR: 
					end += cl;
					break;
			}
			addChar();
			state = COLLECTING;
			pc = c;
			pcl = cl;
			return;
		}
		if( c == ' ' ) // space
		{
			switch( state )
			{
				case COLLECTING:
				case DOLLAR:
					tokStrip();
					break;
				default: // case INITIAL: case WHITESPACE: 
					break;
			}
			breakCharFlag = false;
			state = WHITESPACE;
			pc = c;
			pcl = cl;
			return;
		}
		if( c <= 'Z' && c >= 'A' ) // upcase letter
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					break;
				default:
					end += cl;
					break;
			}
			addChar();
			state = COLLECTING;
			pc = c;
			pcl = cl;
			return;
		}
		if( ( c <= '9' && c >= '0' ) ||
					 ( c > 255 && Character.isDigit( c ) ) )
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					break;
				// A dollar sign before a digit is split off: for "ab$5", "ab" is flushed, "$" is
				// put back alone and flushed as its own token, and the digit starts a new token.
				case DOLLAR:
					if( tokLen > 1 ) // strip off trailing $
					{
						tokLen--;
						pos -= pcl;
						end -= pcl;
						tokStrip();
						start = pos;
						end = pos + pcl - 1;
						lengths[tokLen] = pcl;
						token[tokLen++] = pc;
						pos += pcl;
					}
					breakCharFlag = true;
					tokStrip();
					start = pos;
					end = pos + cl - 1;
					break;
				default:
					end += cl;
					break;
			}
			addChar();
			state = COLLECTING;
			pc = c;
			pcl = cl;
			return;
		}
		if( c == '.' || c == '-' || c == '\'' || c == '_' ||
				( c <= ',' && c >= '*' ) ||
					c == ':' || c == '/' || c == '@' || 
						c == '&' || c == '#' || c == '\\' ||
							c == '$' || c == 0xA0 ) 
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					addChar();
					if( c == '$' )
					{
						state = DOLLAR;
					}
					else
					{
						state = COLLECTING;
					}
					breakCharFlag = true;
					break;
				default:
					// Doubling one of - . ' _ * ends the word: for "ab--", the first dash is taken
					// back out of the buffer, "ab" is flushed, and the new token starts with "--".
					if( c == pc && "-.'_*".indexOf( c ) > -1 )
					{
						// double char
						if( tokLen > 1 && 
							c != token[tokLen-2] && pc == token[tokLen-1] ) 
						{
							tokLen--;
							pos -= pcl;
							end -= pcl;
							tokStrip();
							start = pos;
							end = pos + pcl - 1;
							addChar();
							pos += pcl;
						}
						end += cl;
						addChar();
						breakCharFlag = true;
						state = COLLECTING;
						break;
					}
					// A dollar sign right after a digit, as in "5$", closes the number and goes
					// out as a one-char token; WHITESPACE makes the next char open a new token.
					if( c == '$' && isDigit( pc ) )
					{
						tokStrip();
						start = pos;
						end = pos + cl - 1;
						addChar();
						breakCharFlag = true;
						tokStrip();
						state = WHITESPACE;
						break;
					}
					end += cl;
					addChar();
					breakCharFlag = true;
					if( c == '$' && pc != '$' )
					{
						state = DOLLAR;
					}
					else
					{
						state = COLLECTING;
					}
					break;
			}
			pc = c;
			pcl = cl;
			return;
		}
		// With asianFlag set, line breaks are dropped without ending the token, so a word split
		// across lines stays joined; NUL is always dropped.
		if( ( c <= 13 && c >= 10 && asianFlag ) || c == 0 ) // LF VT FF CR, NUL
		{
			return;
		}
		// Tab, CR, char 3 and whitespace above Latin-1 end the token the same way a space does.
		if( c == 13 || ( c <= 12 && c >= 9 ) || 
			c == 3 || ( c > 255 && Character.isWhitespace( c ) ) )
		{
			switch( state )
			{
				case COLLECTING:
				case DOLLAR:
					tokStrip();
					break;
				default: // case INITIAL: case WHITESPACE: 
					break;
			}
			breakCharFlag = false;
			state = WHITESPACE;
			pc = c;
			pcl = cl;
			return;
		}
		// remaining ASCII punctuation and symbols
		if( ( c <= '`' && c >= 0 ) || c == 0xD2 || c == 0xD3 || 
					( c >= '{' && c <= '}' ) ) 
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					break;
				case COLLECTING:
				case DOLLAR:
					// A symbol after a letter, digit or one of the listed punctuation chars
					// flushes the current token first, so the symbol begins a new one.
					if( isLetterOrDigit( pc ) || "-:*+,./'_ @&#\\".indexOf( pc ) > -1 )
					{
						tokStrip();
					}
					end += cl;
					break;
				default: break;
			}
			addChar();
			state = COLLECTING;
			breakCharFlag = true;
			pc = c;
			pcl = cl;
			return;
		}
		if( isLetterOrDigit( c ) )
		{
			switch( state )
			{
				case INITIAL:
				case WHITESPACE:
					start = pos;
					end = pos + cl - 1;
					break;
				default:
					end += cl;
					break;
			}
			addChar();
			state = COLLECTING;
			pc = c;
			pcl = cl;
			return;
		}
		// Chars left over, such as '~' or punctuation outside ASCII, follow the same rule as the
		// ASCII symbols above.
		switch( state )
		{
			case INITIAL:
			case WHITESPACE:
				start = pos;
				end = pos + cl - 1;
				break;
			case COLLECTING:
			case DOLLAR:
				if( isLetterOrDigit( pc ) || "-:*+,./'_ @&#\\".indexOf( pc ) > -1 )
				{
					tokStrip();
				}
				end += cl;
				break;
			default: break;
		}
		addChar();
		breakCharFlag = true;
		state = COLLECTING;
		pc = c;
		pcl = cl;
	}
	/**
	 * Grows token and lengths together to at least double size so they stay index-aligned, then
	 * records c with its source length cl.
	 */
	protected void addChar()
	{
		if( token.length <= tokLen ) 
		{
			int newCap = java.lang.Math.max( token.length * 2, tokLen );
			char[] newTokens = new char[newCap];
			int[] newLengths = new int[newCap];
			System.arraycopy( token, 0, newTokens, 0, token.length );
			System.arraycopy( lengths, 0, newLengths, 0, lengths.length );
			token = newTokens;
			lengths = newLengths;
		}
		lengths[tokLen] = cl;
		token[tokLen++] = c;
	}
	public void flush() { tokStrip(); }
	protected boolean isBreakingEvent( int type, int subType )
	{
		return true;
	}
	/**
	 * Emits the buffered token and empties the buffer. When breakCharFlag is set, i and j skip
	 * leading and trailing non-alphanumerics, moving start and end by each char's source length; a
	 * leading checkInitialPunc char before a letter or digit (as in "-5") and a trailing
	 * checkTrailingPunc char after one are kept.
	 */
	protected void tokStrip()
	{
		if( tokLen <= 0 ) return;
		int i = 0;
		int j = tokLen - 1;
		int preStart = start;
		int preEnd = start;
		int postStart = end;
		int postEnd = end;
		if( breakCharFlag )
		{
			// fwd
			while( i < tokLen && ! isLetterOrDigit( token[i] ) &&
					! ( i == 0 && i < j && 
							checkInitialPunc( token[i] ) && 
								isLetterOrDigit( token[i+1] ) ) )
			{
				int increment = lengths[i];
				start  += increment;
				preEnd += increment;
				i++;
			}
			// rev
			if( i < tokLen ) 
				while( j >= i && ! isLetterOrDigit( token[j] ) &&
					! ( j == tokLen - 1 && j > i && 
							checkTrailingPunc( token[j] ) && 
							isLetterOrDigit( token[j-1] ) ) )
				{
					int increment = lengths[j];
					end -= increment;
					postStart   -= increment;
					j--;
				}
		}
		// Uppercase token followed by a period ? 
		if( j + 1 < tokLen && j > 1 && token[j+1] == '.' && 
							token[j-1] == '.' && Character.isUpperCase( token[j] ) )
		{
			// throw in the period
			int increment = lengths[j+1];
			end += increment;
			postStart += increment;
			j++;
		}
		// cleaning
		if( i > 0 )
		{
			downstream.processData(
				DocumentEvent.DE_PUNCT, 0, preStart,preEnd - 1, new String( token, 0, i ) );
		}
		// For each boundary k from 0 to tokenLength, the bigram of chars k-1 and k is sent first
		// with a zero-width span at the boundary, then the unigram of char k over its own span;
		// "ab" yields "\0a", "a", "ab", "b", "b\0".
		if( i < tokLen && j >= i )
		{
			tokenLength = j - i + 1;
			tokenString = new String( token, i, tokenLength );
			int position = start;
			for( int k = 0; k <= tokenLength; k++ )
			{
				int charLength;
				if( k < tokenLength ) charLength = lengths[i + k];
				else charLength = 0;
				for( int even = 1; even >= 0; even-- )
				{
					for( int n = even; n < ngramLength; n += 2 )
					{
						int left;
						int right;
						int lp;
						int rp;
						String ngramString;
						if( even == 0 ) 
						{
							left = k - n/2;
							right = left + n + 1;
							ngramString = tokenSubstring( left, right );
							lp = position;
							if( n > 1 ) rp = position;
							else rp = position + charLength;
							// if n == 1 then right a half char
						}
						else 
						{
							left = k - (n+1)/2;
							right = left + n + 1;
							ngramString = tokenSubstring( left, right );
							lp = position;
							rp = position;
						}
						// At k == tokenLength there is no char k, so only the right-padded bigram
						// is sent.
						if( ( k < tokenLength || even == 1 ) && ! redundant )
						{
							downstream.processData( DocumentEvent.DE_TOKEN, 0, lp, rp, new WordToken( ngramString ) );
						}
					}
				}
				position += charLength;
			}
		}
		// Trailing punctuation goes out after the token, and checkSentenceEnd then inspects it.
		if( j + 1 < tokLen )
		{
			downstream.processData( DocumentEvent.DE_PUNCT, 0, postStart + 1, postEnd,
								new String( token, j + 1, tokLen - (j + 1) ) );
			checkSentenceEnd( j );
		}
		tokLen = 0;
		breakCharFlag = false;
	}
	/**
	 * Set by tokenSubstring when a gram would need more than one pad char on both sides; such
	 * grams are not sent.
	 */
	protected boolean redundant = false;
	static final int INITIAL = 0;
	static final int COLLECTING = 1;
	static final int WHITESPACE = 2;
	static final int DOLLAR = 3;
	int state;
	/**
	 * Returns chars left..right-1 of tokenString, with positions before 0 or past tokenLength
	 * filled by NUL chars from nullString; the padding on a side cannot exceed ngramLength.
	 */
	protected String tokenSubstring( int left, int right )
	{

		int lp = left;
		int rp = right;
		String ls = "";
		String rs = "";
		redundant = false;
		if( left < 0 )
		{
			lp = 0;
			ls = new String( nullString, 0, -left );
		}
		if( right > tokenLength )
		{
			rp = tokenLength;
			rs = new String( nullString, 0, right - tokenLength );
			if( left < -1 && right > tokenLength + 1 )
			{
				redundant = true;
			}
		}
		String substring = tokenString.substring( lp, rp );
		if( left < 0 || right > tokenLength )
		{
			substring = ls + substring + rs;
		}
		return substring;
	}
	protected boolean checkTrailingPunc( char c )
	{
		if( c == '/' || c == '$' ) return true;
		return false;
	}
	protected boolean checkInitialPunc( char c )
	{
		if( ( c <= '/' && c >= '-' ) || ( c == '@' ) || ( c == '!' ) || ( c == '$' ) ||
					( c == '?' ) ) return true;
		return false;
	}
	/**
	 * Sends a sentence-break markup at pos when the trailing punctuation, after skipping one final
	 * closing quote, ends in '.', '!' or '?'; pEnd <= j means only the quote was trailing, so
	 * nothing is sent.
	 */
	protected void checkSentenceEnd( int j )
	{
		int pEnd = tokLen - 1;
		switch( token[pEnd] ) 
		{
			case '\'':
			case '"':
			case 0xD3:
				pEnd--;
				break;
			default:
				break;
		}
		if( pEnd <= j ) return;
		switch( token[pEnd] )
		{
			case '.':
			case '!':
			case '?':
				downstream.processData( DocumentEvent.DE_MARKUP, DocumentEvent.MU_PSENTENCEBREAK, pos, pos, null );
			default:
				break;
		}
	}
	/**
	 * ASCII letters and digits are true; chars above '`' other than 0xD2, 0xD3 and '{'..0x7F defer
	 * to Character.isLetterOrDigit; all other ASCII chars are false.
	 */
	public static final boolean isLetterOrDigit( char c )
	{
		if( ( c <= 'z' && c >= 'a' ) ||
				( c <= 'Z' && c >= 'A' ) ||
					c <= '9' && c >= '0' ) return true;
		if( c > '`' && c != 0xD2 && c != 0xD3 &&
				( c < '{' || c > 0x7F ) ) // Asian chars
					return Character.isLetterOrDigit( c );
		return false;
	}
	/**
	 * Below 0x100 only ASCII digits count; above that Character.isDigit decides.
	 */
	public static final boolean isDigit( char c )
	{
		if( c <= '9' && c >= '0' ) return true;
		if( c <= 0xFF ) return false;
		return Character.isDigit( c );
	}
	/**
	 * Space, tab through CR, NUL and char 3 count as whitespace; above Latin-1,
	 * Character.isWhitespace decides.
	 */
	public static final boolean isWhitespace( char c )
	{
		if( c == ' ' || ( c <= 13 && c >= 9 ) || 
			c == 0 || c == 3 ) return true;
		if( c <= 0xFF ) return false;
		return Character.isWhitespace( c );
	}
	
	/**
	 * Source offsets of the buffered token; end is inclusive.
	 */
	int start = 0;
	int end = 0;
	char[] token = new char[128];
	int[] lengths;
	int tokLen = 0;
	boolean breakCharFlag;
	boolean makeTokens;
	char c;
	/**
	 * Previous char and its source length.
	 */
	char pc;
	int cl;
	int pcl;
	/**
	 * Source position of the char being handled.
	 */
	int pos;
	protected int tokenLength;
	protected int ngramLength;
	protected char[] nullString;
	protected String tokenString;
}
