package com.garrefen.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Regular expression utility functions
*/

public class RegExUtil {
    
    /**
    * The Id string that contains RCS revision info.  
    */
    public static final String code_id = "$Id: RegExUtil.java,v 1.5 2008/11/05 21:58:58 devuser2 Exp $";
    
    
    /**
    * Returns a two dimensional list of the matched results of a regular
    * expression search string.
    */   
    public static List<List<String>> getAllGroups( String regex, String strToMatch )
    {
        // Init the results list
        List<List<String>> allGroups = new ArrayList<List<String>>();  

        // Create the pattern and matcher         
        Pattern pattern = Pattern.compile( regex );   
        Matcher matcher = pattern.matcher( strToMatch );   

        // Process all of the matched elements           
        while ( matcher.find() )   
        {   
            List<String> groups = new ArrayList<String>();  
            
            // groupCount excludes group zero, hence the +1.
            int groupCount = matcher.groupCount() + 1;
            
            // Group zero is the entire match; the captured groups follow.
            for (int i = 0; i < groupCount; i++) 
            {               
                // A group that took no part in the match is added as null; for example, (a)(b)?
                // against "a" gives ["a", "a", null].
                groups.add(matcher.group(i));                
            }
            
            allGroups.add(groups);  
        }  
        
        // An empty list means the expression never matched.
        return allGroups;
    }    
    
}
