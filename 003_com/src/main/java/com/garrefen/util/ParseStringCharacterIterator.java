package com.garrefen.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Provides a character iterator useful for easily parsing a String.
 * This class uses a <code>StringCharacterIterator</code> to manage a 
 * collection of iterator position operations for parsing a text stream.
 * The index of the stream is manipulated by method calls to this object.
 * <BR><BR>
 * When implementing a compound skip or get operation:
 * <li> Determine the starting index of the string.
 * <li> Find the upper end bound of the search by using a skip method.
 * <li> Reset back to the starting index (using setIndex()).
 * <li> Perform a substring call for the start to end index
 * <li> reset pointer to the starting index OR the ending index, as needed.
 * 
 * 
 */
public class ParseStringCharacterIterator implements CharacterIterator {

	public static final String code_id= "$Id: ParseStringCharacterIterator.java,v 1.6 2009/08/28 19:57:08 rroe Exp $";

	protected CharacterIterator _cIter;
	protected String _eol= "\n";

	/**
	 * Constructs an instance of a ParseStringCharacterIterator.
	 * @param text The text on which the iterator will operate.
	 */
	public ParseStringCharacterIterator(String text) {
		_cIter= new StringCharacterIterator(text);
	}
	
	/**
	 * Constructs an instance of a ParseStringCharacterIterator.
	 * @param text The text on which the iterator will operate.
	 * @param pos The initial index to set the iterator.
	 */
	public ParseStringCharacterIterator(String text, int pos) {
		_cIter= new StringCharacterIterator(text, pos);
	}
	
	/**
	 * Constructs an instance of a ParseStringCharacterIterator.
	 * @param text The text on which the iterator will operate.
	 * @param begin The beginning index of the iterator range.
	 * @param end The ending index of the iterator range.
	 * @param pos The initial index to set the iterator.
	 */
	public ParseStringCharacterIterator(String text, int begin, int end, int pos) {
		_cIter= new StringCharacterIterator(text, begin, end, pos);
	}

	// <p>IMPLEMENTATION METHODS FOR CHARACTER ITERATOR</p>
	public Object clone() { return _cIter.clone(); }
	public char current() { return _cIter.current(); }
	public char first() { return _cIter.first(); }
	public int getBeginIndex() { return _cIter.getBeginIndex(); }
	public int getEndIndex() { return _cIter.getEndIndex(); }
	public int getIndex() { return _cIter.getIndex(); }
	public char last() { return _cIter.last(); }
	public char previous() { return _cIter.previous(); }
	public char setIndex(int position) { return _cIter.setIndex(position); }
	public char next() { char c= _cIter.current(); _cIter.next(); return c; }


	// <p>SPECIALIZED PARSER METHODS</p>

	/**
	 * Sets the index after the first occurrence of the specified character.
	 * @param charToPass The character up to which the iterator will be skipped.
	 * @return true if the specified character was found, else false.
	 */
	public boolean skipPast(char charToPass) {

		char c;
		boolean found= true;
		
		do {
			
			c= next();
			
		}while((c != CharacterIterator.DONE) && (c != charToPass));
		
		// NOTE: This is used so the end of string is never past, 
		//  and this is used to assume the character was found or not.
		if(c == CharacterIterator.DONE) {
			found= false;
			previous();
		}
		
		return found;
	}
	
	
	/**
	 * Sets the index after the specified string match.
	 * Behavior is defined when there are multiple instances of the specified 
	 * string match; the position of the iterator will be after the FIRST match
	 * using this method.
	 * @param stringToPass The String up to which the iterator will be skipped.
	 * @return true if the specified String find was found; else false.
	 */
	public boolean skipPast(String stringToPass) {
		
		boolean found= false;
		int index= getIndex();

		while(!found) {

			found= bypassOpt(stringToPass);
			
			if(!found) {
				if(!hasNext()) {
					break;
				}

				index++;
				setIndex(index);
			}

		}
		
		return found;

	}
	

	/**
	 * Sets the index after the specified pattern String match.
	 * A 'pattern token' is a String used to determine if a
	 * match for the first parameter should be terminated due to the 
	 * presence of the second field in the text stream.
	 * 
	 * <BR><BR>
	 * <B>Behavior is defined when there are multiple instances of the 
	 * token and/or pattern strings!</B>
	 * This method tries to find the first match of the token
	 * parameter, then determine if the pattern String occurs before 
	 * the token occurs.
	 * @param stringToPass The String up to which the iterator will be skipped.
	 * @param termToken A String which must be located after the index
	 * 		of the stringToPass parameter, in order to the method to succeed;
	 * 		this parameter approximates a 'pattern for operation termination'.
	 * @return true if the specified String find was found; else false.
	 */
	public boolean skipPast(String stringToPass, String termToken) {
		
		boolean found= false;
		int startIndex= getIndex();
		int termTokenIndex= -1;
		
		// Determine the location of the terminator.
		if((termToken != null) && skipPast(termToken)) {
			termTokenIndex= getIndex();
		}
		
		setIndex(startIndex);

		// Try to find the stringToPass.
		if(skipPast(stringToPass)) {
			
			found= true;
			
			if((termTokenIndex != -1) && (termTokenIndex < getIndex())) {
				found= false;
				setIndex(startIndex);
			}
			
		}

		return found;

	}
	

	/**
	 * Sets the index after the specified number of characters.
	 * @param length The number of characters to skip.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public void bypass(int length) throws GarrefenException {

		int index= getIndex();
		
		if((index + length) > getEndIndex()) {
			throw new GarrefenException("Unexpected end of data: expected " + length + " characters past index " + index + ".");
		}else{
			setIndex(index + length);
		}

	}
	
	/**
	 * Moves the pointer past the given string. If it does not match at the index, throws an exception.
	 * @param s The string to try to bypass.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public void bypass(String s) throws GarrefenException {

		char p;
		char q;
		
		CharacterIterator cIter= new ParseStringCharacterIterator(s);
		
		do {
			
			p= next();
			q= cIter.next();
			
		}while((p != CharacterIterator.DONE) && (q != CharacterIterator.DONE) && (p == q));
		
		if((q != CharacterIterator.DONE) || (p != CharacterIterator.DONE)) {
			// NOTE: It doesn't matter that the iterator has partially 
			//  moved past a given part of the string.  If we find something,
			//  the invoking processor should find it.
			if((p != CharacterIterator.DONE) && (q == CharacterIterator.DONE)){
				previous();
			}else if((p == CharacterIterator.DONE) && (q != CharacterIterator.DONE)){
				throw new GarrefenException("Unexpected end of data looking for '" + s + "'");
			}else{
				throw new GarrefenException("Unexpected character at index " + getIndex());
			}
		}

	}

	/**
	 * Moves the pointer past the given string if it matches.
	 * @param s The string to try to bypass.
	 * @return true if the string was bypassed; else false.
	 */
	public boolean bypassOpt(String s) {

		char p;
		char q;
		
		CharacterIterator cIter= new ParseStringCharacterIterator(s);
		
		do {
			
			p= next();
			q= cIter.next();
			
		}while((p != CharacterIterator.DONE) && (q != CharacterIterator.DONE) && (p == q));
		
		if((q != CharacterIterator.DONE) && (p != CharacterIterator.DONE)) {
			return false;
		}else if((p == CharacterIterator.DONE) && (q != CharacterIterator.DONE)){
			return false;
		}else{
			if((p != CharacterIterator.DONE) && (q == CharacterIterator.DONE)){
				previous();
			}
			return true;
		}

	}

	/**
	 * Moves the iterator position after all whitespace characters have been skipped.
	 * If the end of the CharaterIterator does not have any non-whitespace characters,
	 * the position is left at the end.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public void bypassWhitespace() throws GarrefenException {

		char p;
		
		do {
			p= next();
		}while((p != CharacterIterator.DONE) && Character.isWhitespace(p));
		
		if(p != CharacterIterator.DONE) {
			previous();
		}
	}
	

	/**
	 * Determines if a next() call is valid. This method uses 
	 * <code>getEndIndex()</code> and <code>getIndex()</code>
	 * to determine if <code>next</code> will return a valid character
	 * when it referenced.
	 * @return true if there is something after the current position.
	 */
	public boolean hasNext() {
		return getIndex() != getEndIndex();
	}
	
	
	/**
	 * Captures and returns the text from the current location to the end of the 
	 * current line, or the end of the data stream.
	 * Postcondition: the position is left AFTER the captured string, before the eol.
	 * @return The text starting from the current location up to but NOT including 
	 * the locally defined eol String instance.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String getToEol() throws GarrefenException {
		
		int start= getIndex();
		boolean found= skipPast(_eol);
		int end= getIndex();

		setIndex(start);
		
		String s;
		if(found) {
			s= get(end - start - _eol.length());
		}else{
			s= get(end - start);
		}
		
		return s;
	}
	
	
	/**
	 * Captures and returns the text from the current location to the end of the 
	 * current line, or the end of the data stream, or until the maximum characters
	 * have been returned. This will stop at eol, or max length of numebr of 
	 * characters, whichever occurs first. If the line is exactly the maximum length,
	 * the iterator is also advanced past the eol.
	 * Postcondition: the position is left AFTER the captured string (NOT after the
	 * rest of the line, if the maximum length was reached before the eol).
	 * @param length The maximum length of the String to assign to the return value.
	 * @return The text starting from the current location up to but NOT including 
	 * the locally defined eol String instance.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String getToEol(int length) throws GarrefenException {
		
		int start= getIndex();
		boolean found= skipPast(_eol);
		int end= getIndex();
		int len= found ? end - start - _eol.length() : end - start;
		setIndex(start);
		
		String s;
		if(len>length) {
			s= get(length);
		}else{
			s= get(len);
		}
		
		// NOTE: If len == length, the iterator is now at
		//  the eol.  Push past it, as well.
		if(found && len == length) {
			bypass(_eol);
		}
		
		return s;

	}


	/**
	 * Gets a string of some length.
	 * If there are n characters less than the length requested, throws an exception.
	 * @param length The number of characters to get as a String.
	 * @return A string of length specified.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String get(int length) throws GarrefenException {
		
		char c;
		
		int index= getIndex();
		
		if((index + length) > getEndIndex()) {
			throw new GarrefenException("Unexpected end of data: expected " + length + " characters past index " + index + ".");
		}

 		StringBuffer b= new StringBuffer();
		
		for(int i= 0; i < length; i++) {
			c= next(); b.append(c);
		}
		
		return b.toString();

	}
	
	/**
	 * Gets a String until a character in the termStr occurs or it reaches the end of the buffer.
	 * If the end of the buffer occurs before the termStr, the rest of the buffer is returned.
	 * @param termStr Characters which will cause this method to stop reading characters.
	 * @return A String until one of the termStr characters is matched.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String get(String termStr) throws GarrefenException {
		
		char c;

 		StringBuffer b= new StringBuffer();
		
		c= next();
		
		while((termStr.indexOf(c) == -1) && (c != CharacterIterator.DONE)) {
			b.append(c);
			c= next();
		}

		if(c != CharacterIterator.DONE) {
			previous();
		}
		
		return b.toString();
	}

	/**
	 * Gets a String until a character in the termStr occurs or it reaches the end of the buffer.
	 * If the end of the buffer occurs before the termStr, the rest of the buffer is returned.
	 * @param termStr Characters which will cause this method to stop reading characters.
	 * @param length A maximum length of the string; the method will stop get 
	 * processing after length characters have been copied into the buffer.
	 * @return A String until one of the termStr characters is matched.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String get(String termStr, int length) throws GarrefenException {
		
		int i;
		char c;

		StringBuffer b= new StringBuffer();
		
		c= next();
		i= 0;

		while((termStr.indexOf(c) == -1) && (c != CharacterIterator.DONE) && (i < length)) {
			b.append(c);
			c= next();
			i++;
		}

		// Back up one char, over the character that stopped the loop (none at the end of text).
		if(c != CharacterIterator.DONE) {
			previous();
		}

		return b.toString();

	}
	
	
	/**
	 * Captures and returns the text from the current location to the next location
	 * before a specified token string is matched, or the end of the data stream. 
	 * Postcondition: the position is left AFTER the token, if it was found.
	 * @param termToken The token marking the end of the text to capture.
	 * @return The text starting from the current location up to the specified terminator 
	 * token, but NOT including the specified token.
	 * @throws GarrefenException Any problems encountered while processing the operation.
	 */
	public String getToToken(String termToken) throws GarrefenException {
		
		int start= getIndex();
		boolean found= skipPast(termToken);
		int end= getIndex();
		
		setIndex(start);
		
		String s;
		if(found) {
			s= get(end - start - termToken.length());
		}else{
			s= get(end - start);
		}
		
		// Set the index at the next point to start data processing manually.
		setIndex(end);
		
		return s;
	}

	/**
	 * Responsible for searching back to the previous EOL in the iterator.
	 * @return The index at which the previous EOL begins, or 0 if there is none.
	 */
	public int getPreviousEolIndex() {
		
		int savedIndex= getIndex();
		int index= savedIndex - _eol.length(); // NOTE: Ensures that we won't match the current EOL.
		
		if(index < 0) { 
			return 0;
		}
		
		setIndex(index);
		
		boolean found= false;

		// NOTE: This searches backwards, so we need to cover the cases 
		//  of matching from right to left up to the index until an EOL
		//  is located.  If not EOL is found, we should find no earlier
		//  than the start of the file.
		while(!found) {

			// is the next eol here, or lower?
			found= bypassOpt(_eol);
			
			if(!found) {
				
				if(index <= 0) {
					break;
				}
				
				// Reset index and search again.
				index--;
				setIndex(index);
				
			}
			
		}

		// reset the index back to where we were before we did the checking.
		setIndex(savedIndex);
		
		return index;
		
	}

}
