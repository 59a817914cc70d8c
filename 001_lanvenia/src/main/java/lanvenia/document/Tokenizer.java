package lanvenia.document;

import lanvenia.indexer.FieldInfo;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;
import lanvenia.util.Util;

/**
 * Base for tokenizers that write either to a Pipe or to a downstream Stage. endField uses
 * downstream when it is non-null and otherwise adds to output, so one of the two must be set.
 */
public abstract class Tokenizer {

	public Tokenizer(Pipe pipe) {
		output = pipe;
		savedData = new char[128];
		sendPunct = false;
		indexed = true;
	}
	public Tokenizer(Pipe pipe, boolean sp) {
		output = pipe;
		savedData = new char[128];
		sendPunct = sp;
		indexed = true;
	}


	public Tokenizer(Stage s) {
		downstream = s;
		savedData = new char[128];
		sendPunct = false;
		indexed = true;
	}
	public Tokenizer(Stage s, boolean sp) {
		downstream = s;
		savedData = new char[128];
		sendPunct = sp;
		indexed = true;
	}
	
	public abstract Tokenizer getTokenizer(Stage s, boolean sp);

	public abstract void handleText(char [] text, int b, int e, int first);
	public abstract void handleEvent(int type, int subType, int first, int last, Object data);

	public boolean handleField(int type, int subType, Object data) {
	
		// internal field-handling for tokenizers:
		// field start and end events switch the tokenizer flags,
		// field data is collected into the save buffer.
		// Returns false if the event should not be passed downstream.

		if (type == DocumentEvent.DE_MARKUP_BEGIN && 
			subType == DocumentEvent.MU_FIELD) {
			startField((FieldInfo)data);

		} else if (type == DocumentEvent.DE_MARKUP_END && 
				   subType == DocumentEvent.MU_FIELD) {
			endField();

		} else if (type == DocumentEvent.DE_TOKEN) {
			// Field data of type 5 must be a String, or this cast throws.
			handleFieldData((String) data);

			if (subType == DocumentEvent.TK_SAVEDATA) {
				// Type 5, subtype 2 data is collected but not passed on here; endField sends the
				// collected text under that same type and subtype.
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Attribute bits only clear makeTokens and indexed, or set saveData and trimSpaces; endField
	 * restores the defaults. Bit 8 has no effect unless bit 4 is set.
	 */
	public void startField(FieldInfo fi) {

		// test for field attributes
		int attr = fi.getAttributes();
	
		// no tokens unless attribute bit 1 is set

		if ((attr & FieldInfo.TOKENIZED) == 0) {
			makeTokens = false;
		}

		// not indexed unless attribute bit 2 is set
		
		if ((attr & FieldInfo.INDEXED) == 0) {
			indexed = false;
		}

		if ((attr & FieldInfo.SAVED) != 0) {
			// save the data and send it
			// with the end of the field

			saveData = true;

			if ((attr & FieldInfo.TRIMMED) != 0) {
				// trim spaces of the saved data
				trimSpaces = true;
			}
		}
	}

	protected void handleFieldData(char[] text, int b, int e) {
	
		// collect text to be sent when the field ends,
		// if saving is turned on for this field
		
		if (saveData) {

			int len = e-b;
			// Grows to twice the needed length, and also when the buffer would be exactly full.
			// For example, 120 saved plus 20 new is 140, which is at least 128, so the buffer
			// grows to 280.
			if (savedLen + len >= savedData.length) {
				savedData = Util.expandChar(savedData, (savedLen+len) * 2);
			}
			System.arraycopy(text, b, savedData, savedLen, len);
			savedLen += len;
		}
	}

	// method for to handle string field data
	protected void handleFieldData(String tk) {

		// collect field data to be sent when the field ends,
		// if saving is turned on for this field
		if (!saveData) {
			return;
		}
		int len = tk.length();
		if (savedLen + len >= savedData.length) {
			savedData = Util.expandChar(savedData, (savedLen + len) * 2);
		}
		tk.getChars(0, len, savedData, savedLen);
		savedLen += len;
	}

	public void endField() {
	
		// turn back on flags marking that we are
		// out of any field whose tokenization status
		// we stored
	
		makeTokens = true;
		indexed = true;

		// send the saved data of the field
	
		if (saveData) {
			String saveString = new String(savedData, 0, savedLen);

			if (trimSpaces) {
				saveString = saveString.trim();
			}

			if (downstream != null) {
				downstream.processData(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, saveString);
			} else {
				output.add(new DocumentEvent(DocumentEvent.DE_TOKEN, DocumentEvent.TK_SAVEDATA, 0, 0, saveString));
			}

			// The buffer is emptied only after it has been sent here, or by reset.
			savedLen = 0;
		}
	
		saveData = false;
		trimSpaces = false;
	}

	// After all input is received, we want to make sure that
	// we flush the tokenizer, using flush().

	public abstract void flush();

	// reset all internal state to "new" state

	public void reset() {
		makeTokens = true;
		indexed = true;
		savedLen = 0;
		saveData = false;
		trimSpaces = false;
	}

	public int getPos() {
		return pos;
	}

	public Stage getOutputStage() {
		return downstream;
	}

	protected Pipe		 output = null;
	protected Stage 	 downstream = null;
	protected int		 pos = 0;
	protected char[]	 savedData;
	protected int		 savedLen;
	protected boolean 	 makeTokens = true;
	protected boolean 	 indexed;
	protected boolean 	 sendPunct;
	protected boolean 	 saveData;
	protected boolean 	 trimSpaces;
	protected int 		 maxTokLen = 256;
}
