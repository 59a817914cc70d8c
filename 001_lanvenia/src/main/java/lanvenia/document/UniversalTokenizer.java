package lanvenia.document;

import lanvenia.lexmorph.WordToken;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.LongChar;
import lanvenia.pipeline.Stage;
import lanvenia.util.Util;

/**
 * Character state machine. Letters and digits build words, whitespace ends them, other characters
 * are split off as punctuation in mkToken, and runs of Asian characters are sent as n-grams. start
 * and end are inclusive positions, and each character advances them by its width cl.
 */
public class UniversalTokenizer extends Tokenizer {

	/**
	 * noUnigramsFlag keeps its default of true and sendWhiteFlag its default of false.
	 */
	public UniversalTokenizer(Stage s) {
		super(s);

		token = new char[32];
		tokLen = 0;
		lengths = new int [32];
		state = INITIAL;
		breakCharFlag = false;
		makeTokens = true;
		pc = (char) 0;
		pcl = 0;
		ngramLength = 2;
		nullString = new char[ngramLength];

		for (int i = 0; i < ngramLength; i++) {
			nullString[i] = (char)0;
		}
	}
	public UniversalTokenizer(Stage s, boolean sp) {
		super(s, sp);

		token = new char[32];
		tokLen = 0;
		lengths = new int [32];
		state = INITIAL;
		breakCharFlag = false;
		makeTokens = true;
		pc = (char) 0;
		pcl = 0;
		ngramLength = 2;
		nullString = new char[ngramLength];
		for (int i = 0; i < ngramLength; i++) {
			nullString[i] = (char)0;
		}
	}

	public UniversalTokenizer(Stage s, boolean sp, boolean nuf) {
		super(s, sp);

		token = new char[32];
		tokLen = 0;
		lengths = new int [32];
		state = INITIAL;
		breakCharFlag = false;
		makeTokens = true;
		noUnigramsFlag = nuf;
		pc = (char) 0;
		pcl = 0;
		ngramLength = 2;
		nullString = new char[ngramLength];
		for (int i = 0; i < ngramLength; i++) {
			nullString[i] = (char)0;
		}
	}

	public UniversalTokenizer(Stage s, boolean sp, boolean nuf, boolean sendWhite) {
		super(s, sp);

		token = new char[32];
		tokLen = 0;
		lengths = new int [32];
		state = INITIAL;
		breakCharFlag = false;
		makeTokens = true;
		noUnigramsFlag = nuf;
		sendWhiteFlag = sendWhite;
		pc = (char) 0;
		pcl = 0;
		ngramLength = 2;
		nullString = new char[ngramLength];
		for (int i = 0; i < ngramLength; i++) {
			nullString[i] = (char)0;
		}
	}

	@Override
	public Tokenizer getTokenizer(Stage s, boolean sp) {
		// Only sp is carried over; noUnigramsFlag, sendWhiteFlag and noBreakCharacters take their
		// defaults.
		return new UniversalTokenizer(s, sp);
	}

	public boolean sendWhiteFlag = false;
	public boolean noUnigramsFlag = true;

	private static final boolean noEndFlag = true;
	private static final boolean simpleFlag = true;
	public String noBreakCharacters = "";
	private static final boolean separateBreakFlag = false;
	public static final boolean excludeKanaFlag = false;
	
	@Override
	public void handleText(char[] text, int b, int e, int first) {
 
		// collect the text for saved fields

		handleFieldData(text, b, e);

		// Non-tokenized field text is appended as is; mkToken later sends the whole buffer as one
		// token if the field is indexed.
		if (makeTokens == false) {
			// no tokenizing: collect the whole text
			int newLen = tokLen + e - b;
			if (newLen >= token.length) {
				token = Util.expandChar(token, newLen+32);
				lengths = Util.expandInt(lengths, newLen+32);
			}
			System.arraycopy(text, b, token, tokLen, e-b);
			tokLen = newLen;
			return;
		}

		// The token or whitespace run continues from earlier text, so end is placed just before
		// this block; the per-character "end += cl" then lands on the right position.
		if (((state >= COLLECTING) && (state <= ASIAN)) || (whiteCount > 0)) {
			end = first-1;
		}

		pos = first;
		// Plain text characters are one position wide; long characters set their own width in
		// handleEvent.
		cl = 1;
		for (int i = b; i < e; i++) {
			c = text[i];
			handleChar();
			pos++;
		}
	}

	@Override
	public void handleEvent(int type, int subType, int first, int last, Object data) {

		// A long character is handled like a character of normal text.

		if (type == DocumentEvent.DE_MARKUP && subType == DocumentEvent.MU_LONGCHAR) {
			LongChar lc = (LongChar) data;  // cast to expected type

			c = lc.c;
			cl = lc.len;
			pos = first;

			handleChar();
			return;
		}

		// flush any partial token that we are collecting right now
	
		flush();

		// update the end and, if no token is in progress, the start position
		// BEFORE passing the event downstream.
	
		if (tokLen == 0) {

			start = first;
			end = last+1;

		} else {

			end = last+1;
		}
	
		// This must run after flush: the token in progress is emitted under the old field flags
		// before startField or endField changes them.
		if (handleField(type, subType, data)) {
			downstream.processData(type, subType, first, last, data);
		}
	}

	protected void handleChar() {

		if (makeTokens == false) {

			// no tokenizing: just collect the character

			if (tokLen + 1 > token.length) {
				token = Util.expandChar(token, tokLen + 32);
				lengths = Util.expandInt(lengths, tokLen + 32);
			}
			token[tokLen] = c;
			lengths[tokLen++] = cl;
			return;
		}
	
		// if collecting, check for maxTokLen and generate break if needed

		if (tokLen >= maxTokLen) {

			if (state == ASIAN) {

				// save the last characters so that n-grams can be formed
				// across the break, and mark the run as continued.

				continueAsianFlag = true;
				if (ngramLength > 0) {
					// With ngramLength 2 this keeps the last character, for example token[255] of
					// 256. It leads the first bigram of the next piece.
					transitionString = new String(token, 1 + tokLen - ngramLength, ngramLength-1);
				}
				
			} 
				mkToken();

			// This is set after mkToken, which clears both run flags, so it applies to the next
			// piece only.
			if (state == ASIAN) {

				// mark the resumption of the Asian run

				resumeAsianFlag = true;
			} else {

				// In other states, reset to INITIAL.

				state = 0;
			}
			start = pos;
			end = start - 1;
		}

		if ((c <= 'z') && (c >= 'a')) {

			switch (state) {
				case INITIAL: case WHITESPACE:
					if (whiteCount <= 0) {
						start = pos;
						end = pos + cl - 1;

					} else {

						// within a collecting token end gets advanced

						end += cl;
					}
					break;
				case COLLECTING: case DOLLAR:

					// within a collecting token end gets advanced

					end += cl;
					break;
				case ASIAN:
					mkToken();
					// This is set after mkToken, so the end-of-run event goes out at the start of
					// the next mkToken, at that token's start.
					endAsianFlag = true;
					start = pos;
					end = start + cl - 1;
					break;
			}
			addChar();
		
			state = COLLECTING;
			pc = c;
			pcl = cl;

		} else	if (c == ' ') {

			// end any token in progress and change to WHITESPACE

			switch (state) {
				case INITIAL: case WHITESPACE:

					if (sendWhiteFlag) {
						if (whiteCount <= 0) {
							start = pos;
							end = pos + cl - 1;

						} else {
	
							// within a whitespace token end gets advanced

							end += cl;
						}
					}
					break;
					
				case COLLECTING: case DOLLAR: case ASIAN:
					mkToken();
					if (state == ASIAN) {
						endAsianFlag = true;
					}
					break;

			}

			breakCharFlag = false;
			if (sendWhiteFlag) {
				if (whiteCount <= 0) {
					start = pos;
					end = pos + cl - 1;
					
				} 
				addChar();
				// With sendWhiteFlag, whitespace is buffered ahead of the next word; whiteCount
				// marks how many leading buffer entries are whitespace.
				whiteCount = tokLen;
			}
			state = WHITESPACE;
			pc = c;
			pcl = cl;
			
		} else if ((c <= 'Z') && (c >= 'A')) {

			// Most states change to COLLECTING and we advance end and set start appropriately
			
			switch (state) {
				case INITIAL: case WHITESPACE:
					if (whiteCount <= 0) {

						// new token
						// set start and end

						start = pos;
						end = pos + cl - 1;

					} else {

						// within a collecting token end gets advanced

						end += cl;
					}
					break;
				case COLLECTING: case DOLLAR:

					// within a collecting token end gets advanced
					
					end += cl;
					break;
				case ASIAN:
					mkToken();
					endAsianFlag = true;
					start = pos;
					end = start + cl - 1;
					break;
			}
			addChar();

			state = COLLECTING;
			pc = c;
			pcl = cl;
			
		} else if (isAsian(c)) {

			// end any non-Asian token in progress
			// next state is ASIAN

			switch (state) {
				case INITIAL: case WHITESPACE:
					if (whiteCount <= 0) {
						start = pos;
						end = pos + cl - 1;
						
					} else {
						end += cl;
					}
					state = ASIAN;
					beginAsianFlag = true;
					break;
					
				case COLLECTING: case DOLLAR:
					// finish in-progress token and start a new Asian run
					
					mkToken();
					start = pos;
					end = start + cl - 1;
					state = ASIAN;
					beginAsianFlag = true;
					break;
					
				case ASIAN:
					end += cl;
					break;
			}
			addChar();
			pc = c;
			pcl = cl;
				
		} else if ((c != (char) 0) &&
			((state != ASIAN) || (c > '\r') || (c < '\n'))) {

			// NUL characters, and line breaks inside an Asian run, are skipped
					
			if ((c == '\r') ||
				((c <= '\f') && (c >= '\t')) || 
				(c == (char) 160) ||
				((c <= (char) 4) && (c != 0)) || 
				(((c > (char)255) && Character.isWhitespace(c)))) {

				// other whitespace
				
				switch (state) {
					case INITIAL: case WHITESPACE:

						if (sendWhiteFlag) {
							if (whiteCount <= 0) {
								start = pos;
								end = pos + cl - 1;

							} else {

								// within a whitespace token end gets advanced

								end += cl;
							}
						}
						break;
						
					case COLLECTING: case DOLLAR: case ASIAN:
						mkToken();
						if (state == ASIAN) {
							endAsianFlag = true;
						}
						break;
				}

				breakCharFlag = false;
				if (sendWhiteFlag) {
					if (whiteCount <= 0) {
						start = pos;
						end = pos + cl - 1;
					} 
					addChar();  // considered whitespace
					whiteCount = tokLen;
				}
				state = WHITESPACE;
				pc = c;
				pcl = cl;
				
			} else if (isLetterOrDigit(c) || (noBreakCharacters.indexOf(c) > -1)) {

				// Most states change to COLLECTING and we advance end and set start appropriately

				switch (state) {
					case INITIAL: case WHITESPACE:
						if (whiteCount <= 0) {

							// new token
							// set start and end
	
							start = pos;
							end = pos + cl - 1;
	
						} else {
	
							// within a collecting token end gets advanced
	
							end += cl;
						}
						break;
					case COLLECTING: case DOLLAR:
	
						// within a collecting token end gets advanced
	
						end += cl;
						break;
					case ASIAN:
						mkToken();
						endAsianFlag = true;
						start = pos;
						end = start + cl - 1;
						break;
				}
				addChar();
	
				state = COLLECTING;
				pc = c;
				pcl = cl;
			} else {
				switch (state) {
					case INITIAL: case WHITESPACE:
						if (whiteCount <= 0) {

							// new token
							// set start and end
	
							start = pos;
							end = pos + cl - 1;
	
						} else {
	
							// within a collecting token end gets advanced
	
							end += cl;
						}
						break;
					
					case COLLECTING: case DOLLAR:
						// A break character joins the buffer and is split off in mkToken. end
						// still holds the previous position, so "end += cl" reaches this
						// character.

						// within a collecting token end gets advanced
		
						end += cl;
						break;
					case ASIAN:
						if (tokLen > 0) {
							mkToken();
							start = pos;
						} 
						end += cl;
						endAsianFlag = true;
						break;
				}
				addChar();
			
				breakCharFlag = true;  // there are break characters to be split off in mkToken
				state = COLLECTING;	   // go to collecting state as if the break character were part of the word
				pc = c;
				pcl = cl;
			}

		}

	}

	/**
	 * token and lengths grow together, so lengths[k] is always the width of token[k].
	 */
	protected void addChar() {

		if (token.length <= tokLen) {
			token = Util.expandChar(token, tokLen + 32);
			lengths = Util.expandInt(lengths, tokLen + 32);
		}
		
		lengths[tokLen] = cl;
		token[tokLen++] = c;
	}

	/**
	 * An open Asian run is closed at once, at end+1, instead of waiting for the next mkToken.
	 */
	public void flush() {

		// make the token in progress

		mkToken();

		if (state == ASIAN) {
			// end the Asian run
			downstream.processData(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_NGRAMTOKENS, (end+1), (end+1), (Object) null);

			endAsianFlag = false;
		}
		state = INITIAL;
		pc = (char) 0;
		pcl = 0;
	}

	public void reset() {	// resets all state
		// reset state in super class
		super.reset();

		tokLen = 0;
		whiteCount = 0;
		beginAsianFlag = false;
		endAsianFlag = false;
		continueAsianFlag = false;
		resumeAsianFlag = false;
		state = INITIAL;
		breakCharFlag = false;
		makeTokens = true;
		pc = (char) 0;
		pcl = 0;
		// noUnigramsFlag, sendWhiteFlag and noBreakCharacters are not reset.
		ngramLength = 2;
	}

	protected boolean isBreakingEvent(int type, int subType) {
		return true;

	}

	protected void mkToken() {

		// Output the collected characters: leading whitespace, leading
		// and trailing punctuation, and the token itself (or its n-grams
		// for a run of Asian characters).

		if (makeTokens == false) {
			// send the collected text as one token, provided that it is indexed
			
			if (indexed && (tokLen > 0)) {
				downstream.processData(DocumentEvent.DE_TOKEN, 0, start, (end+1), new WordToken(new String(token, 0, tokLen)));
			}
			tokLen = 0;
			whiteCount = 0;
		}

		// end of the Asian run
		if (endAsianFlag) {

			downstream.processData(DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_NGRAMTOKENS, start, start, (Object) null);
			endAsianFlag = false;
		}

		if (tokLen <= 0) {
			whiteCount = 0;
			return;
		}
		int i = 0;
		int j = (tokLen -1);

		// leading whitespace
	
		if ((whiteCount > 0) && sendWhiteFlag && sendPunct) {
			// Leading whitespace is sent only when both sendWhiteFlag and sendPunct are set.
			downstream.processData(DocumentEvent.DE_PUNCT, 1, start, start+whiteCount, new String(token, 0, whiteCount));
		}
	
		// move the start past the leading whitespace

		for (int k = 0 ; k < whiteCount ; k++) {
			start += lengths[k];
		}
	
		if (beginAsianFlag) {
			downstream.processData(DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_NGRAMTOKENS, start, start, (Object) null);
			
			beginAsianFlag = false;
		}

		i = whiteCount;

		int preStart = start;
		int preEnd = start;
		int postStart = end;
		int postEnd = end;
		if (breakCharFlag) {

			// scan left
			while (i < tokLen &&
					!isLetterOrDigit(token[i]) && 
					noBreakCharacters.indexOf(token[i]) <= -1) {
				if (i == whiteCount) {
					if (i < j) {
					}
				}

				int increment = lengths[i];
				start += increment;	
				preEnd += increment;
				i++;
			}

			// If i reached tokLen, the buffer was all punctuation and no word is sent.
			if (i < tokLen) {
				// scan right, keeping a trailing '/' or '$' after a letter or digit
				
				while (j >= i &&
					!isLetterOrDigit(token[j]) && 
					noBreakCharacters.indexOf(token[j]) <= -1 && 
					((j != tokLen-1) || (j <= i) || !checkTrailingPunc(token[j]) || !isLetterOrDigit(token[j-1]))) {

					int increment = lengths[j];
					end -= increment;     
					postStart -= increment;
					j--;
				}
			}
		}

		// keep a trailing period after a capital as part of the token (e.g. "U.S.")
		
		if ((j+1 < tokLen) && (j > 1) && (token[j+1] == '.') && (token[j-1] == '.') && Character.isUpperCase(token[j])) {

			int increment = lengths[j+1];
			end += increment;
			postStart += increment;
			j++;
		}

		if (i > whiteCount && sendPunct) {
			// leading punctuation
			
			downstream.processData(DocumentEvent.DE_PUNCT, 0, preStart, preEnd, new String(token, whiteCount, i- whiteCount));
		}

		if (i < tokLen && j >= i) {

			// at least one word. uses i,j inclusive

			tokenLength = (j+1 - i);
			tokenString = new String(token, i, tokenLength);
			// Non-Asian text, and a lone Asian character that is not a resumed piece while
			// unigrams are off, go out whole. Everything else becomes n-grams.
			if ((state != ASIAN) || (((tokenLength == 1) && !resumeAsianFlag && noUnigramsFlag))) {

				downstream.processData(DocumentEvent.DE_TOKEN, 0, start, (end+1), new WordToken(tokenString));

			} else {

				// generate the n-grams of a run of Asian characters
				
				// position for building n-grams:
				int position = start;
				int lp, rp;
										
				// k runs up to tokenLength so the gram reaching past the last character can be
				// formed. With ngramLength 2, n=1 gives token[k-1..k] and n=0 gives token[k];
				// unigrams are dropped when noUnigramsFlag is set. A bigram spans from the
				// previous character's start to position. For example, with start 10 and widths 1,
				// k=1 gives lp 10 and rp 11.
				for (int k = 0; k <= tokenLength; k++) {
					int charLength;
					if (k < tokenLength) {
						charLength = lengths[k + whiteCount];
					} else {
						charLength = 0;
					}
					
					int prevLength;
					if (k > 0) {
						prevLength = lengths[k + whiteCount - 1];
					} else {
						prevLength = 0;
					}
										
					// do for each gram length that
					// is being used
					
					for (int even = 1; even >= 0; even--) {
						for (int n = even; n < ngramLength; n += 2) {
							
							if (even == 0) {
								
								int left = k - (n/2);
								int right = left + n + 1; // right is EXCLUSIVE
								
								String ngramString = tokenSubstring(left, right);

								lp = position;    
								if (n > 1) {
									rp = position;
								} else {
									rp = position + charLength;
								}
								
								if (((k < tokenLength) || (even == 1)) &&
										(redundant == false) && 
										(noUnigramsFlag && (even == 0)) == false) {
									downstream.processData(DocumentEvent.DE_TOKEN, 0, lp, rp, new WordToken(ngramString));
								}
	
								
							} else {
								
								int left = k - ((n + 1)/2);
								int right = left + n + 1; // right is EXCLUSIVE 

								String ngramString = tokenSubstring(left, right);

								lp = position;
								rp = position;
								if (noUnigramsFlag) {
									lp -= prevLength;
								}
								
								if (((k < tokenLength) || (even == 1)) &&
										(redundant == false) && 
										(noUnigramsFlag && (even == 0)) == false) {
									downstream.processData(DocumentEvent.DE_TOKEN, 0, lp, rp, new WordToken(ngramString));
								}
							}
						}
					}
					
					// Positions advance by character width, not by index.
					position += charLength;
				}
			}
		}

		// Trailing punctuation positions are shifted by one from postStart and postEnd. Sentence
		// ends are only checked when punctuation is sent.
		if (j + 1 < tokLen && sendPunct) {
			// trailing punctuation
			downstream.processData(DocumentEvent.DE_PUNCT, 0, postStart+1, postEnd+1, new String(token, j+1, tokLen-(j+1)));
			checkSentenceEnd(j);
		}
	
		// Cleared for every emitted token, so a cut Asian run affects only the pieces on either
		// side of the cut.
		continueAsianFlag = false;
		resumeAsianFlag = false;
		tokLen = 0;
		whiteCount = 0;
		breakCharFlag = false;
	}

	// set when an Asian run is broken up because it is too long:
	// continueAsianFlag for the part before the break,
	// resumeAsianFlag for the part after it
	
	protected boolean continueAsianFlag = false;
	protected boolean resumeAsianFlag = false;
	protected String transitionString = "";
	protected boolean redundant = false;
	
	static final int INITIAL = 0;		// no token in progress

	static final int COLLECTING = 1;	// collecting a token

	static final int WHITESPACE = 2;	// after whitespace

	static final int DOLLAR = 3;		// handled like COLLECTING

	static final int ASIAN = 4;		// collecting a run of Asian characters

	int state;

	/**
	 * Returns the run's characters in [left, right), padded with zero characters past either edge.
	 * It sets redundant when a padded gram is not to be sent. When resuming, the left padding is
	 * replaced by transitionString.
	 */
	protected String tokenSubstring(int left, int right) {
		int lp = left;
		int rp = right;
		String ls = "";
		String rs = "";
		redundant = false;
		
		if (left < 0) {
			lp = 0;
			ls = new String(nullString, 0, -left);
			if (resumeAsianFlag) {
				ls = transitionString;
			} else {
				redundant = true;
			}
		}
	
		if (right > tokenLength) {
			rp = tokenLength;
			rs = new String(nullString, 0, (right - tokenLength));
			
			// Trailing padded grams are dropped for a cut piece, for a single character, or when
			// unigrams are on. With unigrams off, the last character plus one zero is still sent.
			if (continueAsianFlag || (tokenLength == 1) || !noUnigramsFlag) {
				redundant = true;
				
			} else if ((left < (-1)) && (right > (tokenLength + 1))) {
				redundant = true;
				
			}
			
		} 
		
		String substring = tokenString.substring(lp, rp);
		
		if (left < 0 || right > tokenLength) {	
			substring = ls + substring + rs;
		}
		return substring;
	}

	protected boolean checkTrailingPunc(char c) {
		if (c == '/' || c == '$') {
			return true;
		}
	
		return false;
	}

	protected boolean checkInitialPunc(char c) {

		if (((c <= '/') && (c >= '-')) || c == '@' || c == '!' || c == '$' || c == '?') {
			return true;
		}
	
		return false;
	}

	/**
	 * Sends a sentence-end event at the current pos when the last punctuation, after skipping one
	 * of the listed closing characters, is '.', '!' or '?'. For example, "end." and "end.\"" both
	 * qualify.
	 */
	protected void checkSentenceEnd(int j) {
		int pEnd = tokLen-1;

		// Check for quotes at end of punctuation
		switch (token[pEnd]) {
			case '\u00D3':
			case '\'':
			case '"':
				// skip past quote so we can find punctuation
				pEnd--;
		}

		// j is the index of the last character of the token itself
	
		if (pEnd <= j) {
			return;		
		}

		switch (token[pEnd]) {
			case '.':
			case '!':
			case '?':
				// end of sentence
				
				downstream.processData(DocumentEvent.DE_MARKUP, DocumentEvent.MU_PSENTENCEBREAK, pos, pos, (Object)null);
		}
	}
	
	/**
	 * Below 128, only ASCII letters and digits count. Codes 210 and 211 never count. Codes 3021 to
	 * 3029 always count; other codes go to Character.isLetterOrDigit.
	 */
	public final static boolean isLetterOrDigit(char c) {

		if ((c <= 'z') && (c >= 'a')) {
			return true;
		} else if ((c <= 'Z') && (c >= 'A')) {
			return true;
		} else if ((c <= '9') && (c >= '0')) {
			return true;
		} else if ((c > (char) 96 ) && c != (char) 210 && c != (char) 211 &&
			  (c < (char) 123 ||  c > (char) 127)) {
			if (
					(c >= (char) 3021 && c <= (char)3029) ||
					(c >= 'A' && c <= 'Z') ||
					(c >= '0' && c <= '9')) {
				return true;
			}
			return Character.isLetterOrDigit(c);
		}
		
		return false;
	}
	
	public final static boolean isDigit(char c) {
		if ((c <= '9') && (c >= '0')) {
			return true;
		} else if (c > (char) 255) {
			
			// check here for other numbers, etc.
			
			return Character.isDigit(c);
		}
		
		return false;
	}
	
	/**
	 * handleChar uses its own inline whitespace test, not this method. The two sets differ; for
	 * example, 160 passes there but not here.
	 */
	public final static boolean isWhitespace(char c) {
		if ((c == ' ') ||
				((c <= '\r') && (c >= '\t')) ||
				((c <= (char) 4) && (c > 0))) {
			return true;
		} else if (c > (char) 255) {
			
			// Here, you check additional white characters
			// (nonbreaking whitespaces and the like)
			
			return Character.isSpaceChar(c);
		}
		
		return false;
	}

	public final static boolean isAsian(char c) {
		
		// Stops below the surrogate range, so neither half of a surrogate pair is Asian here.
		if ((c >= 12288) && (c <= 0xD7FF)) { // 3000 - D7FF
			return true;
		} else if (	(c >= 1536 && c <= 1791) ||  // arabic (0600 - 06FF)
					
					(c >= (char) 63744) && (c <= (char) 64255)	||  // CJK compatibility ideographs (F900 - FAFF)
					
					(c >= (char) 4352) && (c <= (char) 4607) 	||  // hangul jamo (1100 - 11FF)
					
					(c >= (char) 64336) && (c <= (char) 65071)	||  // FB50 - FE2F
					(c >= (char) 65072) && (c <= (char) 65103)	||  // FE30 - FE4F
					(c >= (char) 65136) && (c <= (char) 65279)	||  // FE70 - FEFF
					(c >= (char) 65376) && (c <= (char) 65503)	||  // half-width forms (FF60 - FFDF)
					
					(c >= 3584) && (c <= 3711) ||				// THAI (0E00 - 0E7F)
					(c >= (char)3712) && (c <= (char)3839) ||	// LAO (0E80 - 0EFF)
					
					(c >= (char)3840) && (c <= (char)4031) ||	// TIBETAN (0F00 - 0FBF)
					
					(c >= 2944) && (c <= 3071) ||	// TAMIL (0B80 - 0BFF)
					(c >= 3072) && (c <= 3199) ||	// TELUGU (0C00 - 0C7F)
					(c >= 3200) && (c <= 3327) ||	// KANNADA (0C80 - 0CFF)
					(c >= 3328) && (c <= 3455) ||	// MALAYALAM (0D00 - 0D7F)
					(c >= 4256) && (c <= 4351)) {	// GEORGIAN (10A0 - 10FF)

			return true;
		}
		
		return false;
	}

	public final static String showCodes(String charString) {
		
		// decimal and hex codes of the characters, for debugging
		
		String output = "";
		for (int i = 0; i < charString.length(); i++) {
			int code = charString.charAt(i);
			output += "(" + code + ")" + Integer.toHexString(code);
		}
		return output;
	}
						
	/**
	 * Inclusive first and last positions of the buffered text; events carry end+1.
	 */
	int start = 0;
	int end = 0;
	
	char token[];
	int lengths[];
	int tokLen;
	
	/**
	 * Count of leading whitespace entries in token; nonzero only with sendWhiteFlag.
	 */
	int whiteCount = 0;
	boolean breakCharFlag;
	
	// mark the beginning and the end of an Asian run
	boolean beginAsianFlag = false;
	boolean endAsianFlag = false;
	
	static final boolean ignoreLongTokens = false;
	static final int ignoreableTokenLength = 40;

	static final boolean authorFlag = false;

	public boolean traceFlag = false;

	char c;
	char pc;
	int cl, pcl;
	int pos;
	
	// zero characters that pad n-grams reaching past the token edges
	
	protected int tokenLength;
	protected int ngramLength;
	protected char nullString [];
	
	protected String tokenString;
}
