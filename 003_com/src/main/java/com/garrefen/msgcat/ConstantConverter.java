/*
 * Reads a .properties file, collects each property key in file order, and writes three files from
 * those keys: a Java interface of String constants, and a C++ header and source that declare and
 * define wchar_t constants with the same names. main fills in a default for each missing
 * positional argument and calls exec. exec parses the keys, then calls generateJava and then
 * generateCpp. Both generators pass their destination through fixPath and give each constant its
 * own key as its value.
 */
package com.garrefen.msgcat;

import com.sun.idm.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Utility for generating Java and C++ classes, each containing string constants
 * for each of the message property names in the given message property file.
 */
class ConstantConverter {

    // ----------------------------------------------------------
    //
    // Constants
    //
    // ----------------------------------------------------------

    public static final String code_id = "$Id: ConstantConverter.java,v 1.5 2008/11/05 21:58:47 devuser Exp $";

    // -- defaults for arguments --
    private static final String DEFAULT_PROPERTIES_SRC_FILE = "WPMessages.properties";
    private static final String DEFAULT_JAVA_DEST_PATH = ".";
    private static final String DEFAULT_CPP_DEST_PATH = ".";
    private static final String DEFAULT_CLASSNAME = "Messages";

    // -- file extensions --
    private static final String JAVA_FILE_SUFFIX = ".java";
    private static final String H_FILE_SUFFIX = ".h";
    private static final String CPP_FILE_SUFFIX = ".cpp";


    // ----------------------------------------------------------
    //
    // Public Methods
    //
    // ----------------------------------------------------------

    public static void exec( String propertiesSrcFile,       // source .properties file (default = WPMessages.properties)
                             String javaDestPath,            // path to write java file to (default = .)
                             String cppDestPath,            // path to write c++ file to (default = .)
                             String classname )   // class name (default = Messages)
        throws Exception
    {
        // read the message property file

        System.out.print( "Reading " + propertiesSrcFile + "... " );

        // Keys are kept in the order they are read, and a key that appears twice in the file is
        // added twice.
        ArrayList names = new ArrayList();
        FileReader  fr = new FileReader( propertiesSrcFile );

        BufferedReader in = null;
        try {
            in = new BufferedReader( fr );

            // Carries over from the previous line whether it ended in an unescaped backslash, so
            // the next physical line is treated as part of that value. For example, after "a=1 \"
            // the following "b=2" is skipped.
            boolean continued = false;
            String line;
            while( ( line = in.readLine() ) != null ) {
                boolean isContinuation = continued;
                boolean isComment = !isContinuation && ( line.length() > 0 ) && ( line.charAt(0) == '#' );
                // Because isComment forces this to false, a comment line ending in a backslash
                // never swallows the next line. A continuation line that itself ends in a
                // backslash extends the value one more line.
                continued = !isComment && endsWithContinuation( line );
                // Lines that are empty, start with '#' or continue a previous value are skipped;
                // leading whitespace is not trimmed, so an indented '#' line is read as a property.
                if ( !isContinuation && ( line.length() > 0 ) && ( line.charAt(0) != '#' ) ) {
                    // Only the first '=' separates key from value, so "msg.a = x=y" yields the key
                    // "msg.a". Lines using ':' or whitespace as the separator contribute no key.
                    int    sepIndex = line.indexOf( '=' );
                    // sepIndex > 0 requires a non-empty key, so a line starting with '=' is
                    // ignored. Surrounding whitespace is trimmed from the key.
                    if ( sepIndex > 0 ) {
                        names.add( line.substring(0, sepIndex).trim() );
                    }
                }
            }
        }
        finally {
            // Closing the BufferedReader also closes the wrapped FileReader fr.
            IOUtils.quietClose( in );
        }

        System.out.println( "DONE." );

        // The Java file is written first, so if writing it throws, no C++ files are produced.
        generateJava( classname, names, javaDestPath, propertiesSrcFile );
        generateCpp( classname, names, cppDestPath, propertiesSrcFile );
    }


    // --------------------------------------------------------------
    //
    // Code Generation
    //
    // --------------------------------------------------------------

    public static void generateJava( String classname, ArrayList names, String destPath, String srcFile )
        throws Exception
    {
        // A trailing '/' is ensured, so "gen" becomes "gen/" and fn becomes "gen/Messages.java".
        destPath = fixPath( destPath );

        // FileWriter replaces any existing file at this path.
        String fn = destPath + classname + JAVA_FILE_SUFFIX;

        final String EQ = "=";

        System.out.print( "Writing " + fn + "... " );

        FileWriter fw = new FileWriter( fn );

        BufferedWriter out = null;
        try {
            out = new BufferedWriter( fw );

            // declaration

            out.write( "// DO NOT MODIFY - Generated from " + srcFile + "\n" );
            out.write( "\n" );
            out.write( "package com.garrefen.msgcat;\n" );
            out.write( "\n" );
            // An interface is generated, so every field is implicitly public static final. The
            // package is always com.garrefen.msgcat, whatever destPath is.
            out.write( "public interface " + classname + " {\n" );

            // constants

            for ( int i = 0; i < names.size(); i++ ) {
                String name = (String)names.get(i);
                // The key is used verbatim as both field name and string value; for example, ERR_X
                // produces ERR_X="ERR_X". The output therefore compiles only when every key is a
                // legal Java identifier.
                out.write( "    public static final String " + name + EQ + "\"" + name + "\";\n" );
            }

            out.write( "}\n" );
            out.flush();
        }
        finally {
            IOUtils.quietClose( out );
            IOUtils.quietClose( fw );
        }

        System.out.println( "DONE." );
    }


    public static void generateCpp( String classname, ArrayList names, String destPath, String srcFile )
        throws Exception
    {
        destPath = fixPath( destPath );

        String h_fn   = destPath + classname + H_FILE_SUFFIX;
        String cpp_fn = destPath + classname + CPP_FILE_SUFFIX;

        System.out.print( "Writing " + h_fn + "... " );

        FileWriter fw = new FileWriter( h_fn );

        BufferedWriter headerOut = null;
        try {
            headerOut = new BufferedWriter( fw );

            // Builds the include-guard macro: "Messages" becomes "MESSAGES.H", then "MESSAGES_H".
            String defstr  = (classname + H_FILE_SUFFIX).toUpperCase().replace( '.', '_' );

            headerOut.write( "// DO NOT MODIFY - Generated from " + srcFile + "\n" );
            headerOut.write( "\n" );
            headerOut.write( "#ifndef " + defstr + "\n" );
            headerOut.write( "#define " + defstr + "\n\n" );

            headerOut.write( "#include <wchar.h>\n" );
            headerOut.write( "\n" );
            headerOut.write( "class " + classname + " {\n\n" );
            headerOut.write( "    public:\n\n" );

            for ( int i = 0; i < names.size(); i++ ) {
                String name = (String)names.get(i);
                // Each constant is only declared here, as a static member; the matching
                // definitions are written to the .cpp file below.
                headerOut.write( "    static const wchar_t* const " + name + ";\n" );
            }

            headerOut.write( "};\n\n" );
            headerOut.write( "#endif // " + defstr );
            headerOut.flush();
        }
        finally {
            IOUtils.quietClose( headerOut );
            IOUtils.quietClose( fw );
        }

        System.out.println( "DONE." );

        System.out.print( "Writing " + cpp_fn + "... " );

        // fw is reused for the second file only after the header writer has been closed.
        fw = new FileWriter( cpp_fn );

        BufferedWriter cppOut = null;
        try {
            cppOut = new BufferedWriter( fw );

            String h_include = classname + H_FILE_SUFFIX;

            cppOut.write( "// DO NOT MODIFY - Generated from " + srcFile + "\n" );
            cppOut.write( "\n" );
            // Angle brackets are used, so the header's directory must be on the compiler's include
            // search path.
            cppOut.write( "#include <" + h_include + ">\n" );
            cppOut.write( "\n" );

            for ( int i = 0; i < names.size(); i++ ) {
                String name = (String)names.get(i);
                // Defines each member with a wide-string literal; for example, with classname
                // Messages and key ERR_X this emits Messages::ERR_X= L"ERR_X".
                cppOut.write( "    const wchar_t* const " + classname + "::" + name + "= L\"" + name + "\";\n" );
            }

            cppOut.write( "\n\n" );
            cppOut.flush();
        }
        finally {
            IOUtils.quietClose( cppOut );
            IOUtils.quietClose( fw );
        }

        System.out.println( "DONE." );
    }


    /**
     * A path that already ends in '/' is returned unchanged; any other path gets one '/' appended,
     * so an empty path becomes "/".
     */
    static String fixPath( String path ) {
        if ( !path.endsWith( "/" ) ) {
            path += "/";
        }
        return path;
    }


    /**
     * Counts the backslashes at the end of the line, and an odd count means the last one is
     * unescaped. For example, a line ending in two backslashes gives a count of 2, so the line
     * does not continue; three backslashes give 3, so it does.
     */
    private static boolean endsWithContinuation( String line ) {
        int count = 0;
        for ( int i = line.length() - 1; ( i >= 0 ) && ( line.charAt(i) == '\\' ); i-- ) {
            count++;
        }
        return ( count % 2 ) == 1;
    }


    public static void main( String[] args ) {
        try {
            String  src = DEFAULT_PROPERTIES_SRC_FILE;
            String  jpath   = DEFAULT_JAVA_DEST_PATH;
            String  hpath   = DEFAULT_CPP_DEST_PATH;
            String  classname = DEFAULT_CLASSNAME;

            // "-h" is recognized only as the first argument; it prints the usage text and exits
            // with status 0 without reading any file.
            if ( args.length > 0 ) {
                if ( args[0].equals( "-h" ) ) {
                    System.out.println( "" );
                    System.out.println( "This utility generates Java and C++ classes, each containing string constants" );
                    System.out.println( "for each of the message names in the given message property file." );
                    System.out.println( "" );
                    System.out.println( "java com.garrefen.msgcat.ConstantConverter <src> <jpath> <hpath> <classname>" );
                    System.out.println( "" );
                    System.out.println( "  src        Source .properties file         (default = " + DEFAULT_PROPERTIES_SRC_FILE + ")" );
                    System.out.println( "  jpath      Path to write the Java file to  (default = " + DEFAULT_JAVA_DEST_PATH + ")" );
                    System.out.println( "  hpath      Path to write the C++ file to   (default = " + DEFAULT_CPP_DEST_PATH + ")" );
                    System.out.println( "  classname  Name of the class to write      (default = " + DEFAULT_CLASSNAME + ")" );
                    System.exit(0);
                }
                else {
                    src = args[0];
                }
            }

            // Arguments are positional, so setting classname requires giving src, jpath and hpath
            // first.
            if ( args.length > 1 ) {
                jpath = args[1];
            }

            if ( args.length > 2 ) {
                hpath = args[2];
            }

            if ( args.length > 3 ) {
                classname = args[3];
            }

            exec( src, jpath, hpath, classname );
        }
        catch ( Exception e ) {
            // Errors are printed; the process then exits with a failure status.
            System.out.println( e.toString() );
            System.exit(1);
        }
    }
}
