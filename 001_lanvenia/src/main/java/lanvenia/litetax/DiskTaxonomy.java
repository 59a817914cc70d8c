/*
 * Reads and writes a compact on-disk taxonomy of (object, relation, value) integer triples. The
 * taxonomy file holds one delta-coded record per object ID. A companion positions file holds the
 * resource and link counts, followed by the gaps between successive record offsets. Merge gathers
 * the triple sets streamed by one DiskTaxonomyIterator per input and writes each ID's record
 * through EncodeAndWriteTriples. setIOFile followed by importTax rebuilds the ID-to-offset table
 * in memory; after that, the parent and child queries seek straight to a record, decode it with
 * DecodeTriples and follow one relation type recursively.
 */
package lanvenia.litetax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import lanvenia.indexer.DiskDictionary;
import lanvenia.indexer.DiskPartition;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

/**
 * Until importTax succeeds, the four parent and child queries return null and both counts read -1.
 */
public class DiskTaxonomy implements Taxonomy {
    
    /**
     * Set to true only after importTax has opened the taxonomy file and filled the offset table.
     */
    public boolean _bIsOpen;
    
    /**
     * When set through setIOFile, this is always the taxonomy path with ".pos" appended.
     */
    public File _pPosFile;
    
    public File _pTaxFile;
    
    public File _pAuxFile;
    
    /**
     * Stays open between queries and is seeked on every lookup. A DiskTaxonomyIterator built on
     * this object reads the same file pointer, so lookups and iteration must not be interleaved.
     */
    public RandomAccessFile _pTaxRAF;
    
    /**
     * Indexed by resource ID from 1 to _nResources, giving the byte offset of that ID's record in
     * the taxonomy file. Slot 0 holds -1 because IDs start at 1.
     */
    public int[] _pPosMap;
    
    /**
     * Read from the positions file header; stays -1 until a successful import.
     */
    public int _nResources;
    
    public int _nLinks;
    
    /**
     * Needed only for converting between IDs and names in getLinkValues and ConvertIDToConc.
     */
    public DiskDictionary _pDiskDict;
    
    protected NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "DiskTaxonomy";
    
    public DiskTaxonomy() {
        _bIsOpen = false;
        _nResources = -1;
        _nLinks = -1;
        _pPosFile = null;
        _pTaxFile = null;
        _pAuxFile = null;
        _pTaxRAF = null;
        _bIsOpen = false;
        _pDiskDict = null;
    }
    
    public boolean isOpen() {
        return( _bIsOpen == true );
    }
    
    public boolean isDictionaryLoaded() {
        return( _pDiskDict != null );
    }
    
    public int getNumResources() {
        return( _nResources );
    }

    public int getNumLinks() {
        return( _nLinks );
    }
    
    public SortedSet getMorphParents( int ID, int depth ) {
        if( _pTaxRAF == null ) {
            log.error( logTag, 1, 
                       "Taxonomy not open... cannot get morph parents!");
            return( null );
        }
        // A fresh visited set is created per call. Depth 1 yields direct parents only, and a depth
        // of 0 or less yields null rather than an empty set.
        TreeSet v = new TreeSet();
        return( getDepthLimitedLink( ID, depth, Relation._MORPH_OF, v ) );
    }
    
    public SortedSet getMorphChildren( int ID, int depth ) {
        if( _pTaxRAF == null ) {
            return( null );
        }
        TreeSet v = new TreeSet();
        // Same traversal as the parent queries, but follows the inverse relation. Unlike
        // getMorphParents, nothing is logged when the taxonomy is closed.
        return( getDepthLimitedLink( ID, depth, Relation._INV_MORPH_OF, v ) );
    }

    public SortedSet getKindOfParents( int ID , int depth ) {
        if( _pTaxRAF == null ) {
            return( null );
        }
        TreeSet v = new TreeSet();
        return( getDepthLimitedLink( ID, depth, Relation._KIND_OF, v ) );
    }

    public SortedSet getKindOfChildren( int ID , int depth ) {
        if( _pTaxRAF == null ) {
            return( null );
        }
        TreeSet v = new TreeSet();
        return( getDepthLimitedLink( ID, depth, Relation._INV_KIND_OF, v ) );
    }    
    
    /**
     * Follows link_type for up to depth steps. visited holds the IDs on the current path, so a
     * cycle is not followed. Returns null for depth <= 0, for an ID already on the path or on a
     * read error. ID itself appears in the result only through a cycle.
     */
    public SortedSet getDepthLimitedLink( int ID, int depth, Relation link_type, 
                                          TreeSet visited ) {
        // This is where the recursion bottoms out. The caller treats the null as nothing to add.
        if( depth <= 0 ) {
            return( null );
        }
        
        TreeSet retval = new TreeSet();
        BitBuffer b = new BitBuffer();
        Integer vid = new Integer( ID );
        
        // The ID is already on the current path, so following it again would loop. Only the path
        // is tracked, not every ID seen, so an ID reachable by two routes is expanded once per
        // route.
        if( visited.contains( vid ) ) {
            return( null );
        }
        
        visited.add( vid );
        
        try {        
            // Slot 0 holds -1, and seeking to a negative offset raises IOException, so ID 0 ends
            // up logged and returned as null. An ID above _nResources overruns the array instead.
            _pTaxRAF.seek( _pPosMap[ ID ] );
            b.read( _pTaxRAF );
        } catch( IOException ioe ) {
            log.error( logTag, 1, "Error reading tax file: " + _pTaxFile );
            return( null );
        }
        // Decoded without an ID map, so objects and values stay in the file's own ID space, which
        // is the space _pPosMap is indexed by.
        SortedSet triples = DecodeTriples( b, null );
        Iterator i = triples.iterator();
        while( i.hasNext() ) {
            LiteORV triple = (LiteORV)(i.next());
            // Every triple in one record shares the same object. A different object means the
            // offset table points at the wrong record, and the whole lookup fails with null.
            if( triple._Object != ID ) {
                log.error( logTag, 1, 
                           "Positions file is corrupt: [" + 
                           triple._Object + " -> " + ID + "]" );
                return( null );
            }
            if( triple._Relation == link_type._nID ) {
                retval.add( new Integer( triple._Value ) );
            }
        }
        
        // The loop iterates over a copy because it adds descendants to retval. Adding to a TreeSet
        // while iterating it would throw ConcurrentModificationException. Only the direct values
        // are expanded here; deeper ones are expanded by the recursive calls.
        Iterator children = ( (TreeSet)(retval.clone() ) ).iterator();
        
        Integer next_res;
        while( children.hasNext() ) {
            next_res = (Integer)( children.next() );
            // Worked example: if A kind-of B and B kind-of C, a depth of 2 gives {B} from A's
            // record. The call for B at depth 1 adds {C}, and the call for C at depth 0 returns
            // null, so the result is {B, C}.
            SortedSet intval = getDepthLimitedLink( next_res.intValue(), depth - 1, 
                                                    link_type, visited );
            if( intval != null ) {
                retval.addAll( intval );
            }
        }

        // The ID is taken off the path so that sibling branches may still pass through it.
        visited.remove( vid );
        return( retval );
    }
    
    /**
     * Must be called before importTax, which opens both files.
     */
    public void setIOFile( File tax ) {
        _pTaxFile = tax;
        _pPosFile = new File( _pTaxFile.getPath() + ".pos" );
        _pAuxFile = null;
    }
    
    public void setDiskDictionary( DiskDictionary dict ) {
        _pDiskDict = dict;
    }
    
    /**
     * A failure here is only logged, never thrown, so callers must check isOpen afterwards.
     */
    public void importTax() {
        RandomAccessFile pos = null;
        try {
            pos = new RandomAccessFile( _pPosFile, "r" );
            _pTaxRAF = new RandomAccessFile( _pTaxFile, "r" );
            RandomAccessFile aux = null;
            // Fills the counts and _pPosMap. It signals failure by leaving _pPosMap null rather
            // than by throwing.
            importFromBinaryStream( pos, _pTaxRAF, aux );
            // The positions are now held in memory, so the positions file is closed. The taxonomy
            // file stays open for lookups.
            pos.close();
            if( _pPosMap == null ) {
                throw new IOException( "Cannot read positions file '" + _pPosFile + "'" );
            }
            _bIsOpen = true;
        }
        catch( IOException e ) {
            log.error( logTag, 1, "Cannot import file '" + _pTaxFile + "'" );
            try {
                if( pos != null ) {
                    pos.close();
                }
                if( _pTaxRAF != null ) {
                    _pTaxRAF.close();
                }
            } catch( IOException ce ) {
                log.error( logTag, 1, "Cannot close file '" + _pTaxFile + "'" );
            }
            // Clearing the handle makes every query method report the taxonomy as closed.
            _pTaxRAF = null;
            _bIsOpen = false;
        }
    }
    
    public void dumpTax( int[] id_map ) {

    }
    
    /**
     * Only the file handle and the open flag are reset. _pPosMap and the counts keep their values
     * until the next import replaces them.
     */
    public void unloadTax() {
        try {
            if( _pTaxRAF != null ) {
                _pTaxRAF.close();
            }
            _pTaxRAF = null;
            _bIsOpen = false;
        }
        catch( IOException e ) {
            log.error( logTag, 1, "Cannot close file '" + _pTaxFile + "'" );            
        }
    }
    
    protected void importFromBinaryStream( RandomAccessFile pos,
                                           RandomAccessFile tax,
                                           RandomAccessFile aux ) {
        try {
            BitBuffer b = new BitBuffer();
            int count = 0;
            int sum = 0;
        
            b.read( pos );            
            // Each header number is stored plus one because Elias delta coding cannot represent
            // zero. A stored 101 therefore reads as 100 resources.
            _nResources = b.deltaDecode() - 1;
            
            b.read( pos );
            _nLinks = b.deltaDecode() - 1;
    
            // The array has one extra slot so that IDs, which start at 1, can index it directly.
            _pPosMap = new int[ _nResources + 1 ];
            _pPosMap[ 0 ] = -1;
            
            log.log( logTag, 2, "Reading " + _nResources + 
                     " resource positions, " +
                     _nLinks + " links" );
            
            // positions are stored as differences from the previous one
            b.read( pos );
            for( count = 0; count < _nResources; count++ ) {
                // Worked example: stored gaps 1, 41 and 31 decode to 0, 40 and 30, giving offsets
                // 0, 40 and 70 for IDs 1, 2 and 3.
                sum += b.deltaDecode() - 1;
                _pPosMap[ count + 1 ] = sum;
            }
           
        } catch( IOException e ) {
            log.error( logTag, 1, "Error during binary import..." + e );
            // A null table is how importTax learns that this import failed.
            _pPosMap = null;
        }

    }
    
    /**
     * map[i] is the ID map passed to the iterator for input i. The method writes taxfile plus
     * taxfile.pos, and on an IOException it closes both files and rethrows.
     */
    public static void Merge( DiskPartition[] v, int[][] map, File taxfile ) 
        throws IOException {
        int cur_id;
        int prev_pos;
        int i;
        int null_count;
        int ntax;
        DiskTaxonomyIterator[] dti;
        SortedSet[] dts;
        SortedSet write_set;
        BitBuffer posb;
        BitBuffer tempb;
        RandomAccessFile taxraf = null; 
        RandomAccessFile posraf = null;
        DiskTaxonomy[] dt;
        File posfile;
        int nlinks;
        
        null_count = 0;
        ntax = v.length;
        nlinks = 0;
        
        // The comparator orders triples by object, relation and value. It also treats identical
        // triples arriving from different inputs as equal, so each is written once.
        write_set = new TreeSet( new LiteORV.LiteORVComparator() );
        posb = new BitBuffer();
        tempb = new BitBuffer(); 
        dt = new DiskTaxonomy[ v.length ];
        
        for( i = 0; i < ntax; i++ ) {
            dt[ i ] = null;
        }
        
        try {

            posfile = new File( taxfile.getPath() + ".pos" );
            taxraf = new RandomAccessFile( taxfile, "rw" );
            posraf = new RandomAccessFile( posfile, "rw" );
            
            dti = new DiskTaxonomyIterator[ ntax ];
            dts = new SortedSet[ ntax ];
            
            // Primes each input with its first set. null_count tracks how many inputs are
            // exhausted, and the main loop runs until it equals ntax.
            for( i = 0; i < ntax; i++ ) {
                dti[ i ] = new DiskTaxonomyIterator( dt[ i ], 
                                                     map[ i ] );
                dts[ i ] = dti[ i ].next();
                if( dts[ i ] == null ) {
                    null_count++;
                }
            }
            
            // IDs are assigned from 1 upward. Each input must yield its sets in ascending object
            // order, because a set is taken only when its object equals cur_id.
            cur_id = 1;
            prev_pos = 0;
            while( null_count != ntax ) {
                
                write_set.clear();
                
                for( i = 0; i < ntax; i++ ) {
                    if( dts[ i ] != null ) {
                
                        // All triples in an iterator's set share one object, so the first element
                        // identifies the set.
                        if( ( (LiteORV)(dts[ i ].first()) )._Object == cur_id ) {
                            write_set.addAll( dts[ i ] );
                            dts[ i ] = dti[ i ].next();
                            if( dts[ i ] == null ) {
                                null_count++;
                            }
                        }
                    }
                    // Once every input is exhausted, there is no point scanning the remaining
                    // slots.
                    if( null_count == ntax ) {
                      break; 
                    }
                }
                nlinks += write_set.size();
                // If no input had this ID, the error is logged. EncodeAndWriteTriples then ends
                // the process, because it refuses an empty set.
                if( write_set.size() == 0 ) {
                    NovaLog.getNovaLog().error( logTag, 0, "ID " + cur_id + 
                            " has no triples!!!" );
                }
                
                if( cur_id % 5000 == 0 ) {
                    NovaLog.getNovaLog().debug( logTag, 1, "Merged " + cur_id + 
                                                " concepts" );
                }
                
                
                // The returned start offset becomes prev_pos, so each ID adds only the gap from
                // the previous record to posb.
                prev_pos = EncodeAndWriteTriples( write_set, prev_pos, 
                                                  taxraf, posb );
                // When the last input runs dry, cur_id stays on the last ID written, making it the
                // resource count stored in the header.
                if( null_count != ntax ) {
                    cur_id++;
                }
                
            }

            tempb.clear();
            // The header is stored plus one, matching the minus one in importFromBinaryStream.
            tempb.deltaEncode( cur_id + 1 );
            tempb.write( posraf );
            
            tempb.clear();
            tempb.deltaEncode( nlinks + 1 );
            tempb.write( posraf );
            
            // Holds one offset gap per ID, written after the two header numbers.
            posb.write( posraf );
            
            posraf.close();
            taxraf.close();
            
            NovaLog.getNovaLog().log( logTag, 1, "Merge complete: " + nlinks + 
                                              " links and " + cur_id + 
                                              " resources written to " + 
                                              taxfile );
        } catch( IOException ioe ) {
            NovaLog.getNovaLog().error( logTag, 0, "IOException during merge: " +
                                        ioe );                                        
            try {
                if( posraf != null ) {
                    posraf.close();
                }
                if( taxraf != null ) {
                    taxraf.close();
                }
            } catch( IOException ce ) {
                NovaLog.getNovaLog().error( logTag, 0, "Cannot close merge files: " + ce );
            }
            throw( ioe );
        }
        
        
    }
    
   /**
    * Encode and write to a file the set of relation/values for a given object.
    * The triples are stored in Elias delta encodings and appended to the
    * taxonomy file; the difference between this object's position and the
    * previous one is added to the positions buffer.
    * 
    * This function should usually only be used internally when merging 
    * partitions. 
    * <br>
    * Layout, every number stored plus one: object, number of relations, then
    * for each relation the negated relation id, the number of values and the
    * differences between consecutive values.
    *
    * @param t triples to encode
    * @param prev_pos position in taxfile of previous object written
    * @param taxfile file to write the bit stream to
    * @param posb buffer collecting the position differences
    * @return position written in taxfile
    */                                 
    public static int EncodeAndWriteTriples( SortedSet t, int prev_pos,
                                             RandomAccessFile taxfile,
                                             BitBuffer posb ) {
        
        Iterator it;        

        int obj;
        int rel;
        int val;
        int cur_obj;
        int cur_rel;
        int cur;
        int cur_pos;
        int num_rels;
        int num_vals;
        int rc;
        int vc;
        int prev;
        
        int nexport;
        
        LiteORV orv;

        ArrayList al_rel;
        ArrayList al_val;
        ArrayList al_rel_val;
        
        BitBuffer taxb;

        nexport = 0;        
        cur_pos = -1;

        taxb = new BitBuffer();
        
        // An empty set ends the whole JVM with status 1 rather than writing a record.
        if( t.size() == 0 ) {
            System.err.println( "Cannot encode an empty triple set!" );
            System.exit( 1 );
        }        
        
        it = t.iterator();
        orv = (LiteORV)( it.next() );
        
        cur_obj = obj = orv._Object;
        cur_rel = rel = orv._Relation;
        val = orv._Value;
        
        al_rel = new ArrayList();
        al_val = new ArrayList();
        al_rel_val = new ArrayList();
        
        // Groups the triples of the first object by relation. -1 in obj and rel marks an exhausted
        // iterator. Triples for any later object end the loop and are not written.
        while( ( obj != -1 ) && ( obj == cur_obj ) ) {
            
            while( ( obj != -1 ) && ( rel != -1 ) &&
                     ( obj == cur_obj ) && ( rel == cur_rel ) ) {
                
                nexport++;
                al_val.add( new Integer( val ) );
                
                if( !( it.hasNext() ) ) {
                    orv = null;
                    rel = -1;
                    obj = -1;
                    val = -1;
                } else {
                    orv = (LiteORV)( it.next() );
                    rel = orv._Relation;
                    obj = orv._Object;
                    val = orv._Value;
                }
            }
            
            // The relation and its value list share one index across al_rel and al_rel_val.
            al_rel.add( new Integer( cur_rel ) );            
            al_rel_val.add( al_val );
            cur_rel = rel;
            al_val = new ArrayList();
           
        }
        
        num_rels = al_rel.size();

        taxb.clear();
        taxb.deltaEncode( cur_obj + 1 );
        taxb.deltaEncode( num_rels + 1 );
        
        for( rc = 0; rc < num_rels; rc++ ) {
            cur_rel = ( (Integer)( al_rel.get( rc ) ) ).intValue();
            al_val = (ArrayList)( al_rel_val.get( rc ) );
            
            num_vals = al_val.size();
            // Relation IDs are stored negated, so they must be 0 or below for the coded number to
            // be at least 1. For example, -3 is coded as 4.
            taxb.deltaEncode( -cur_rel + 1 );
            taxb.deltaEncode( num_vals + 1 );                        
            
            prev = 0;
            
            for( vc = 0; vc < num_vals; vc++ ) {
                
                cur = ( (Integer)( al_val.get( vc ) ) ).intValue();
                // Values arrive ascending within a relation when the set uses LiteORVComparator,
                // so every gap is 0 or more. Values 5 and 9 are coded as 6 and 5.
                taxb.deltaEncode( cur - prev + 1 );
                prev = cur;

            }
        }
        
        try {
            // The offset before writing is where this record starts. The int cast limits record
            // offsets to the int range.
            cur_pos = ( int )taxfile.getFilePointer();
            // Example: with prev_pos 0 and a record starting at 40, 41 is coded. For the very
            // first record the gap is 0, coded as 1.
            posb.deltaEncode( cur_pos - prev_pos + 1 );
            taxb.write( taxfile );
        }
        catch( IOException ioe ) {
            System.err.println( "Error during taxonomy file access: " + ioe );
            System.exit( 1 );
        }        

        return( cur_pos );
    }
    
    /**
     * Decode a set of concept ID triples.
     * 
     * @param b bit buffer to decode from
     * @param id_map id mapping applied to objects and values, or null for none
     * @return decoded values
     */
    public static SortedSet DecodeTriples( BitBuffer b, int[] id_map ) {

        int o;               
        int num_rels;
        int r;
        int rc;
        int vc;
        int sum;
        int num_vals;
        TreeSet retset;

        retset = new TreeSet( new LiteORV.LiteORVComparator() );
        // Mirrors the layout written by EncodeAndWriteTriples, subtracting one from every coded
        // number.
        o = b.deltaDecode() - 1;
        num_rels = b.deltaDecode() - 1;
        for( rc = 0; rc < num_rels; rc++ ) {
            // Undoes the negation applied during encoding: a coded 4 gives 3, and negating that
            // gives relation -3.
            r = -( b.deltaDecode() - 1 );

            num_vals = b.deltaDecode() - 1;
            sum = 0;
            for( vc = 0; vc < num_vals; vc++ ) {
                // The running sum turns the stored gaps back into values: gaps 5 and 4 give 5 and
                // 9.
                sum += b.deltaDecode() - 1;
                if( id_map == null ) {
                    retset.add( new LiteORV( o, r, sum ) );
                } else {
                    // The map is applied after summing, so gaps are always in the file's ID space.
                    // Object and value are remapped, but the relation is not.
                    retset.add( new LiteORV( id_map[ o ], r, id_map[ sum ] ) );
                }
            }
            
        }
            
        return( retset );        
        
    }      
 
  
    public SortedSet ConvertIDToConc( SortedSet id_set ) {

        Iterator i;
        int id;
        String name;
        TreeSet retset;
        
        i = id_set.iterator();
        retset = new TreeSet();
        
        while( i.hasNext() ) {
            id = ( (Integer)( i.next() ) ).intValue();
            // Needs the dictionary to be set. Names go into a TreeSet, so they come back sorted
            // and two IDs with the same name yield one entry.
            name = _pDiskDict.getInfo( id ).getName();
            retset.add( name );
        }
        
        return( retset );        
        
    }
    
    public SortedSet getLinkValues( String conc, Relation r ) {
        // A missing dictionary ends the process instead of returning a result.
        if( !isDictionaryLoaded() ) {
            System.err.println( "Cannot use 'getLinkValues()' if dictionary " +
                                "not set for DiskTaxonomy!" );
            System.exit( 1 );
        }
        SortedSet ids = new TreeSet();
        if( _pTaxRAF == null ) {
            // Unlike the parent and child queries, a closed taxonomy gives an empty set here, not
            // null.
            return( ids );
        }
        
        // A depth of 1 returns only the direct values of relation r for this concept.
        ids = getDepthLimitedLink( _pDiskDict.getInfo( conc ).getID(), 1, 
                                     r, new TreeSet() );
        // Null arrives when the record cannot be read or fails the object check. It is turned into
        // an empty set.
        if( ids == null ) {
            return( new TreeSet() );
        }
        return( ConvertIDToConc( ids ) );
    }
    
}
