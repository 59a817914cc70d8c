/*
 * Streams a DiskTaxonomy's records in file order, one decoded triple set per call to next, with
 * object and value IDs passed through an ID map. It uses the taxonomy's open file and the counts
 * read by importTax, so it must be built after a successful import. It moves the same file pointer
 * that lookups use.
 */
package lanvenia.litetax;

import java.io.IOException;
import java.util.SortedSet;

import lanvenia.util.BitBuffer;

public class DiskTaxonomyIterator {

	public DiskTaxonomy _pDTax;
	
	public BitBuffer _pBB;
	
	public int[] _map;
	
	public int _nResCount;
	
	public int _nLinkCount;
	
	public int _nResources;
	
	public int _nLinks;
	
	public DiskTaxonomyIterator( DiskTaxonomy dt, int[] id_map ) {
		_pDTax = dt;
        _map = id_map;
		_pBB = new BitBuffer();
		
		// A taxonomy that was never successfully imported ends the process.
		if( !( dt.isOpen() ) ) {
			System.err.println( "Must import a DiskTaxonomy before it can be \n" +
								"passed to a DiskTaxonomyIterator!" );
			System.exit( 1 );
		}
		
		reset();
	}

	public void reset() {
		_nResCount = 0;
        _nLinkCount = 0;
		_nResources = _pDTax.getNumResources();
		_nLinks = _pDTax.getNumLinks();
		try {
			// Offset 0 is the start of the record for ID 1.
			_pDTax._pTaxRAF.seek( 0 );
		} catch( IOException ioe ) {
			System.err.println( "Error reading taxonomy file: " + ioe );
			System.exit( 1 );
		}		
	}
	
	public SortedSet next() {
		SortedSet ret_set;
		
		// Reading stops as soon as either the link count or the resource count has been reached.
		if( !( ( _nLinkCount == _nLinks ) ||
               ( _nResCount == _nResources ) ) ) {
			_pBB.clear();
			
			try {
				_pBB.read( _pDTax._pTaxRAF );
			} catch ( IOException ioe ) {
				System.err.println( "Error reading taxonomy file: " + ioe );
				System.exit( 1 );
			}
			
			
            ret_set = DiskTaxonomy.DecodeTriples( _pBB, _map );
            
			// Every record must hold at least one triple; an empty one ends the process.
			if( ret_set.size() == 0 ) {
				System.err.println( "No links for this BitBuffer and only " +
						_nLinkCount + "/" + _nLinks + " links and " +
						_nResCount + "/" + _nResources + " resources read...\n" +
						"every resource must have at least one parent or child" );
				System.exit( 1 );
			}
			_nLinkCount += ret_set.size();
			_nResCount += 1;
			return( ret_set );
		}
	
		// Both counts must run out together, otherwise the file and its header disagree and the
		// process exits. Null therefore marks only a consistent end of data.
		if( !( ( _nLinkCount == _nLinks ) &&
               ( _nResCount == _nResources ) ) ) {
            System.err.println( "Max link and resource count not reached simultaneously, " +
                    _nLinkCount + "/" + _nLinks + " links and " +
                    _nResCount + "/" + _nResources + " resources read..." );
            System.exit( 1 );
		}
			
		return( null );
		
	}
    
}
