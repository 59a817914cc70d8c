/*
 * Writes a properties file whose lines follow a master file while taking values from a subject
 * file wherever keys match. The subject is loaded with Properties. The master is read line by line
 * into a list of comment lines, other lines and key/value Pairs. Each Pair's value is then
 * replaced by the subject's value or marked for translation, and the list is written out in the
 * master's order. Keys found only in the subject never reach the result.
 */
package com.garrefen.msgcat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

/**
 *
 *  java com.garrefen.msgcat.MessageSyncUtil <master_path> <subject_path> <result_path>
 *
 *    master_path     Path to file containing 'correct' set of keys.
 *
 *    subject_path    Path of file to non-destructively update.
 *
 *    result_path     Path to write the resulting file.
 */
public class MessageSyncUtil
{
    static final public String code_id = "$Id: MessageSyncUtil.java,v 1.3 2009/03/06 20:02:11 devuser Exp $";

    public static void syncFiles( String master_path, String subject_path, String result_path )
    {
        try {
            // Read the contents of the subject file...
            FileInputStream fis = new FileInputStream( subject_path );
            Properties subject_values = new Properties();
            // Properties.load on a byte stream reads ISO 8859-1 and undoes escapes and
            // continuation lines, so the values below are plain text.
            subject_values.load( fis );
            fis.close();

            // Read the contents of the master file...
            BufferedReader br = new BufferedReader( new FileReader( master_path ) );
            ArrayList master_lines = new ArrayList();  // Of String of Pair
            for ( String line = br.readLine();  line != null;  line = br.readLine() ) {
                // Lines are trimmed, so indentation in the master is lost in the result.
                line = line.trim();
                if ( line.startsWith( "#" ) ) {
                    master_lines.add( line );
                } else {
                    // Splits at the first '=': "A=b=c" gives key "A" and value "b=c"; lines
                    // without '=' (blank, or using ':' or a space as separator) are copied
                    // unchanged and never synced.
                    int i = line.indexOf( "=" );
                    if ( i >= 0 ) {
                        Pair p = new Pair();
                        p.key = line.substring( 0, i );
                        p.value = line.substring( i + 1 );
                        master_lines.add( p );
                    } else {
                        master_lines.add( line );
                    }
                }
            }
            br.close();

            // Apply values from subject wherever keys are identical...
            for ( int i = 0;  i < master_lines.size();  ++i ) {
                Object o = master_lines.get( i );
                if ( o instanceof Pair ) {
                    Pair p = (Pair) o;
                    // The key is trimmed only for lookup: "GREETING = Hi" looks up "GREETING" but
                    // is written back as "GREETING =" plus the new value.
                    String v = subject_values.getProperty( p.key.trim() );
                    if ( v != null ) {
                        // load() unescaped the subject's value; escape it again as store() would,
                        // so the result file reads back the same.
                        StringBuffer sb = new StringBuffer();
                        for ( int j = 0;  j < v.length();  ++j ) {
                            char c = v.charAt( j );
                            if ( c == '\\' || ( c == ' ' && j == 0 ) ) {
                                sb.append( '\\' ).append( c );
                            } else if ( c < 0x20 || c > 0x7e ) {
                                sb.append( String.format( "\\u%04X", (int) c ) );
                            } else {
                                sb.append( c );
                            }
                        }
                        p.value = sb.toString();
                    } else {
                        // A key missing from the subject keeps the master's value behind a marker:
                        // "A=Hi" is written as "A=[TRANSLATE] Hi".
                        p.value = "[TRANSLATE] " + p.value;
                    }
                }
            }

            // Write out the results...
            PrintWriter pw = new PrintWriter( new FileWriter( result_path ) );
            for ( int i = 0;  i < master_lines.size();  ++i ) {
                Object o = master_lines.get( i );
                if ( o instanceof Pair ) {
                    Pair p = (Pair) o;
                    pw.println( p.key + "=" + p.value );
                } else {
                    pw.println( o.toString() );
                }
            }
            pw.close();
        }
        catch ( Exception e ) {
            // Any failure is printed and swallowed, and the result file may then be partly written
            // or absent.
            e.printStackTrace();
        }
    }

    public static void main( String[] args )
    {
        try {
            // Needs at least three arguments; any beyond the third are ignored.
            if ( args.length > 2 ) {
                syncFiles( args[0], args[1], args[2] );
            } else {
                System.out.println( "" );
                System.out.println( "java com.garrefen.msgcat.MessageSyncUtil <master_path> <subject_path>" );
                System.out.println( "" );
                System.out.println( "  master_path   Path to file containing 'correct' set of keys." );
                System.out.println( "  subject_path  Path of file to non-destructively update." );
                System.out.println( "  result_path   Path to write the resulting file." );
                System.out.println( "" );
                // After the usage text the program exits with status 0.
                System.exit( 0 );
            }
        }
        catch ( Exception e ) {
            System.out.println( e.toString() );
        }
    }

    /**
     * Holds the text before the first '=' as key and the rest as value; the sync step overwrites
     * value in place.
     */
    private static class Pair
    {
        String key;
        String value;
    }
}
