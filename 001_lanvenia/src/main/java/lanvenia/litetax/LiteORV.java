/*
 * Holds one (object, relation, value) integer triple. A comparator orders triples by object, then
 * relation, then value, which DiskTaxonomy relies on to sort and de-duplicate triple sets. Static
 * helpers test whether an object is a LiteORV using a Class reference looked up once during class
 * initialisation.
 */
package lanvenia.litetax;

import java.util.Comparator;

public class LiteORV {

    /**
     * Init runs during static initialisation and ends the process if the class lookup fails.
     */
    public static boolean _bLiteORVInitialized = Init();

    public static Class _C_LiteORV;
	
	public int _Object;
	
	public int _Relation;
	
	public int _Value;
	
	/**
	 * The no-argument constructor ends the process, so every triple is created with all three
	 * values.
	 */
	public LiteORV()
		{ System.err.println( "Cannot have an empty LiteORV... exiting" ); System.exit( 1 ); }
	
	public LiteORV( int o1, int o2, int o3 ) {
	    _Object = o1;
	    _Relation = o2;
	    _Value = o3;
	}
	
	public void set( int o1, int o2, int o3 ) {
	    _Object = o1;
	    _Relation = o2;
	    _Value = o3;
	}

	public String toString() 
		{ return( "<" + _Object + "," + _Relation + "," + _Value + ">" ); }
	

	//Needed for sorting
	public static class LiteORVComparator implements Comparator {
	
		public boolean equals( Object obj )
			{ return( this == obj ); }

		/**
		 * Comparing with < and > instead of subtracting cannot overflow, even for extreme or
		 * negative IDs. For example, (1,-3,5) sorts before (1,-3,9), which sorts before (2,-5,1).
		 */
		public int compare( Object o1, Object o2 ) {
			LiteORV orv1;
			LiteORV orv2;
			int orv1_obj;
			int orv2_obj;
			int orv1_rel; 
			int orv2_rel;
            int orv1_val;
            int orv2_val;
			
			orv1 = ( LiteORV )o1;
			orv2 = ( LiteORV )o2;
			orv1_obj = orv1._Object;
			orv2_obj = orv2._Object;
			
			if( orv1_obj < orv2_obj )
				{ return( -1 ); }
			if( orv1_obj > orv2_obj )
				{ return( 1 ); }
			
			orv1_rel = orv1._Relation;
			orv2_rel = orv2._Relation;
			
			if( orv1_rel < orv2_rel )
				{ return( -1 ); }
			if( orv1_rel > orv2_rel )
				{ return( 1 ); }
			
            orv1_val = orv1._Value;
            orv2_val = orv2._Value;
            
			if( orv1_val < orv2_val )
				{ return( -1 ); }
			if( orv1_val > orv2_val )
				{ return( 1 ); }
			
			return( 0 );
		}
		
	}


    public static boolean Init() {
        try {
            _C_LiteORV = Class.forName( "lanvenia.litetax.LiteORV" ); 
        } catch( ClassNotFoundException e ) {
            System.exit( 1 );
        }
        return( true );
    }

    public static LiteORV CastToLiteORV( Object o ) {
        // A null argument throws NullPointerException from getClass.
        if( ( _C_LiteORV ) .isAssignableFrom( o.getClass() ) ) {
            return( ( LiteORV )o );
        } else {
            return( null );
        }
    }

    public static boolean IsLiteORV( Object o ) {
        return( ( _C_LiteORV ).isAssignableFrom( o.getClass() ) );
    }

}
