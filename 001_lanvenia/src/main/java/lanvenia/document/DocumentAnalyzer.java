/*
 * A pipeline stage that drains events from its input pipe and forwards each one to the downstream
 * stage, or to the output pipe when there is none. A CO_INITFILE control event is not forwarded.
 * Instead its DocumentDescription is turned into a tokenizer aimed at the same target, and the
 * description's markup analyzer runs the document through that tokenizer. DAHL holds a description
 * so the same work can run later.
 */
package lanvenia.document;

import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.Stage;
import lanvenia.pipeline.TokenCollectorStage;

public class DocumentAnalyzer extends Stage
{
	public DocumentAnalyzer() 
	{
		super( null, null );
	}
	public DocumentAnalyzer( Pipe in, Pipe out )
	{
		super( in, out );
	}
	public DocumentAnalyzer( Pipe in, Stage s )
	{
		super( s );
		input = in;
		output = null;
	}
	public DocumentAnalyzer( DocumentDescription d, Pipe out )
	{
		super( null, out );
		processDescription( d );
	}
	/**
	 * Events pushed into this stage are ignored; it works only by pulling from input.
	 */
	public void processData( int type, int subType, 
					int begin, int end, Object data ) 
	{
	}
	public void processData()
	{
		DocumentEvent e = input.remove();
		if( e.getType() == DocumentEvent.DE_CONTROL )
		{
			switch( e.getSubType() )
			{
				case DocumentEvent.CO_INITFILE: 
					processDescription( (DocumentDescription) e.getEventData() );
					return;
				case DocumentEvent.CO_SHUTDOWN:
					// After the stage is marked finished, the shutdown event is still forwarded.
					finished = true;
					break;
				default: break;
			}
		}
		if( downstream != null )
		{
			downstream.processData( e.getType(), e.getSubType(), e.getBegin(), e.getEnd(), e.getEventData() );
		}
		else
		{
			output.add( e );
		}
	}
	public void processDescription( DocumentDescription d )
	{
		processDescription( d, false );
	}
	public void processDescription( DocumentDescription d, boolean sp )
	{
		processDescription( d, sp, false );
	}
	public void processDescription( DocumentDescription d, boolean sp, boolean sao )
	{
		Tokenizer tok;
		if( downstream != null )
		{
			tok = d.getTokenizer( downstream, sp );
		}
		else 
		{
			tok = d.getTokenizer( output, sp );
		}
		try
		{
			MarkUpAnalyzer mua = d.getMarkUpAnalyzer( tok );
			if( mua != null )
			{
				mua.analyzeDoc( sao );
			}
		}
		finally
		{
			// The description is closed even when no markup analyzer is returned or the analysis
			// throws.
			d.close();
		}
	}

	public HLProcessor getHLProcessor( DocumentDescription desc )
	{
		return (HLProcessor) new DAHL( desc );
	}
	public class DAHL implements HLProcessor
	{
		protected DAHL( DocumentDescription desc )
		{
			this.desc = desc;
		}
		public TokenCollectorStage getTCS()
		{
			if( downstream instanceof TokenCollectorStage )
				return (TokenCollectorStage) downstream;
			return null;
		}
		/**
		 * Runs the held description with both flags set to true.
		 */
		public void process() { processDescription( desc, true, true ); }
		protected DocumentDescription desc;
	}
}
