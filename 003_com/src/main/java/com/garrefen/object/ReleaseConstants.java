/*
 * Holds fixed release strings and builds version text from the Version accessors. VersionImpl
 * builds getVersion and getFullProductName from the major, minor, service pack, patch and product
 * name getters, which subclasses override. VERSION is a ProductVersion instance, which supplies
 * the concrete values.
 */
package com.garrefen.object;

//----------------------------------------------------------------------
/**
 * 
 * Contains the values describing the product release. 
 *  
 * 
 */
//----------------------------------------------------------------------
public final class ReleaseConstants {

    public static final String COPYRIGHT_YEAR = "2009";
    public static final String COMPANY_NAME = "Acme";
    public static final String PRODUCT_SUITE = "Java System";
    public static final String BUILD_DATE = "20091229";

    public static interface Version {

        String getMajor();
        String getMinor();
        String getServicePack();
        String getPatch();
        String getVersion();
        String getProductName();
        String getFullProductName();
    }
    
    public static class VersionImpl implements Version {

        /**
         * Joins the company name, the product name and major.minor, then the build date in
         * parentheses, and adds the Update and Patch parts only when their value is not "0". With
         * ProductVersion (8, 1, 0, 7) the tail reads "8.1 (" + BUILD_DATE + " Patch 7)". Service
         * pack and patch must be non-null, because trim is called on them.
         */
        public String getFullProductName()
        {
            String mn = getMinor();
            String sp = getServicePack();
            String pa = getPatch();
            StringBuffer buf = new StringBuffer();
            
            buf.append(COMPANY_NAME);
            buf.append(' ');
            buf.append(getProductName());
            buf.append(' ');
            buf.append(getMajor());
            buf.append('.');
            buf.append(mn);
            buf.append(" (");
            buf.append(BUILD_DATE);
            
            if (!"0".equals(sp.trim())) {
                buf.append(" Update ");
                buf.append(sp);
            }        
            if (!"0".equals(pa.trim())) {
                buf.append(" Patch ");
                buf.append(pa);
            }
            
            buf.append(')');
            
            return buf.toString();
        }

        public String getMajor() {return "";}        
        public String getMinor() {return "";}        
        public String getServicePack() {return "";}
        public String getPatch() {return "";}
        public String getProductName() {return "";}
        
        public String getVersion()
        {
            String mj = getMajor();
            String mn = getMinor();
            String sp = getServicePack();
            String pa = getPatch();

            StringBuffer buf = new StringBuffer();

            if (pa != null && pa.length() > 0 && !"0".equals(pa.trim())) {
                buf.insert(0, pa);
                buf.insert(0, '.');
            }
            if (sp != null && sp.length() > 0 && !"0".equals(sp.trim())) {
                buf.insert(0, sp);
                buf.insert(0, '.');
            }
            else if (buf.length() > 0) {
                buf.insert(0, ".0");
            }
    
            if (mn != null && mn.length() > 0) {
                buf.insert(0, mn);
                buf.insert(0, '.');
            }
            else if (buf.length() > 0) {
                buf.insert(0, ".0");
            }

            buf.insert(0, mj);

            return buf.toString();                
        }
    }

    /**
     * Shared instance read by callers; its values come from the ProductVersion overrides.
     */
    public static final Version VERSION = new ProductVersion(); 

    public static final class ProductVersion extends VersionImpl {

        public String getMajor() 
        {
            return "8";
        }

        public String getMinor() 
        {
            return "1";
        }

        public String getServicePack() 
        {
            return "0";
        }
        
        public String getPatch() 
        {
            return "7";
        }

        public String getProductName() 
        {
            return "Identity Manager";
        }
    }
    
}
