package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.IOUtils;
import com.garrefen.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * This class is for the command line tool msgTool. It is used 
 * to provide an interface for a customer to add custom messages 
 * and to integrate them into wavesets apps.
 */
public class MsgTool
{
    public static final String code_id = "$Id: MsgTool.java,v 1.10 2008/11/05 21:56:55 devuser Exp $";
    private static final String CLASS = "com.garrefen.session.MsgTool";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    	private String sGarrefenHome;
	private String sLighthouseJar;
	private String sConfigMessages;
	private String sCustomMessagesDir;
	public String sCustomMessages;
	
	private void setStrings()
	{
		sGarrefenHome = Util.getGarrefenHome();
		if (sGarrefenHome.endsWith("/"))
		{
			sGarrefenHome = sGarrefenHome.substring(0, sGarrefenHome.lastIndexOf("/"));
		}
		sLighthouseJar = sGarrefenHome + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + "idmcommon.jar";
		sConfigMessages = sGarrefenHome + File.separator + "config" + File.separator + "WPMessages.properties";
		sCustomMessagesDir = sGarrefenHome + File.separator + "custom" + File.separator + "msgcat";
		sCustomMessages = sGarrefenHome + File.separator + "custom" + File.separator + "msgcat" + File.separator + "CustomMessages.properties";
	}
	
	public int extract(String sKeyPattern) throws IOException, FileNotFoundException
	{
		String METHOD = "extract(String)";
		if (TRACE.level1(METHOD)) {
			TRACE.entry1(METHOD, new Object []{sKeyPattern});
		}
		
		setStrings();
		int iExtractedKeys = 0;
		File fCustomMessagesDir = new File(sCustomMessagesDir);
		fCustomMessagesDir.mkdirs();
		
		boolean bNeedHeader = false;
		File fCustomMessages = new File(sCustomMessages);
		if (!fCustomMessages.exists())
		{
			fCustomMessages.createNewFile();
			bNeedHeader = true;
		}
		FileOutputStream fosCustomMessages = new FileOutputStream(sCustomMessages, true);
		BufferedOutputStream bosCustomMessages = new BufferedOutputStream(fosCustomMessages);
		if (bNeedHeader)
		{
			TRACE.info3(METHOD, "Creating " + sCustomMessages);
			fCustomMessages.createNewFile();

			String sHeader = "#-----------------------------------------------\n" +
                                         "# This file can be edited manually to effect the\n" +
                                         "# messages that lighthouse uses\n" +
                                         "#\n" +
                                         "# Use the following command to make these values\n" +
                                         "# known to lighthouse:\n" +
                                         "#     lh msgtool update\n\n";
                                bosCustomMessages.write(sHeader.getBytes());
		}
		
		BufferedReader br = null;
		JarFile jLighthouse = null;

		try
		{
			jLighthouse = new JarFile(sLighthouseJar);
			String path = "com/garrefen/msgcat/WPMessages.properties";
			ZipEntry zeWPMessages = jLighthouse.getEntry(path);
			
			InputStream isWPMessages = jLighthouse.getInputStream(zeWPMessages);
			br = new BufferedReader(new InputStreamReader(isWPMessages));
	
			String sLine;
	    		TRACE.info3(METHOD, "Processing WPMessages lines");
	    		
		    	while(true)
		    	{
				sLine = br.readLine();
		    		if (sLine == null) break;
		    		sLine = sLine.concat("\n");
		    	
		    		try
		    		{
					String sKey = sLine.substring(0, sLine.indexOf("="));
				        if (sKey.indexOf(sKeyPattern) >= 0)
				        {
						bosCustomMessages.write(sLine.getBytes());
						iExtractedKeys++;
					}
				}
				catch (IndexOutOfBoundsException eoob)
				{
					// line without '=', skip it
				}
            		}
	    	}
		catch (EOFException eof)
		{

        	}
        	catch (IOException io)
        	{
			System.out.println("Could not read " + sLighthouseJar);
			System.exit(2);
		}
		finally
		{
			IOUtils.quietClose(br);
			if (jLighthouse != null)
			{
				try { jLighthouse.close(); } catch (IOException e) { }
			}
        	}
	        
		bosCustomMessages.close();
		
		TRACE.exit1(METHOD, new Integer(iExtractedKeys));
		
		return iExtractedKeys;
	}
	
	public int update() throws IOException, FileNotFoundException
	{
		String METHOD = "update(String)";
		if (TRACE.level1(METHOD)) {
			TRACE.entry1(METHOD, null);
		}
		
		setStrings();
		int iKeysUpdated = 0;
		boolean bGetCustom = false;
		
		File fCustomMessages = new File(sCustomMessages);
		if (fCustomMessages.exists()) bGetCustom = true;
		
		File fConfigMessages = new File(sConfigMessages);
		
		fConfigMessages.delete();
		fConfigMessages.createNewFile();
		FileOutputStream fosConfigMessages = new FileOutputStream(sConfigMessages, true);
		BufferedOutputStream bosConfigMessages = new BufferedOutputStream(fosConfigMessages);

		TRACE.info3(METHOD, "Creating " + sConfigMessages);
		fConfigMessages.createNewFile();

		String sHeader = "#-----------------------------------------------------\n" +
                                 "# Please do not edit this file directly it will be\n" +
                                 "# overwritten by lh msgtool.\n" +
                                 "#\n" +
                                 "# Instead use this command to create and add keys to\n" +
                                 "# %WSHOME%/custom/msgcat/WPMessages.properties:\n" +
                                 "#     lh msgtool extract <keyname>\n" +
                                 "#\n" +
                                 "# You would then edit that file manually, and \n" +
                                 "# subsequently use this command to push these:\n" +
                                 "# changes into this file:\n" +
                                 "#     lh msgtool update\n\n";
		bosConfigMessages.write(sHeader.getBytes());

		BufferedReader br = null;
		BufferedReader br2 = null;
		JarFile jLighthouse = null;

		try
		{
			jLighthouse = new JarFile(sLighthouseJar);
			// jar entry names always use '/'
			String path = "com/garrefen/msgcat/WPMessages.properties";
			ZipEntry zeWPMessages = jLighthouse.getEntry(path);
			
			InputStream isWPMessages = jLighthouse.getInputStream(zeWPMessages);
			br = new BufferedReader(new InputStreamReader(isWPMessages));
	
			String sLine;
	    		TRACE.info3(METHOD, "Processing WPMessages lines");
	    		
	    		try
		    	{
		    		while(true)
		    		{
					sLine = br.readLine();
			    		if (sLine == null) break;
			    		sLine = sLine.concat("\n");
					bosConfigMessages.write(sLine.getBytes());
			    	}
		    	}
		    	catch (EOFException eof)
		    	{

		    	}
		    	
		        if (bGetCustom)
		        {
		        	String sMidder = "#-----------------------------------------------------\n" +
		                                 "# Custom message changes begin here\n";
		        	bosConfigMessages.write(sMidder.getBytes());
				
				FileInputStream fisCustomMessages = new FileInputStream(fCustomMessages);
			    	br2 = new BufferedReader(new InputStreamReader(fisCustomMessages));
			    	try
			    	{
			    		while(true)
			    		{
						sLine = br2.readLine();
				    		if (sLine == null) break;
				    		sLine = sLine.concat("\n");
				    		if (sLine.indexOf("=") >= 0)
				    		{
				    			iKeysUpdated++;
				    		}
						bosConfigMessages.write(sLine.getBytes());
				    	}
				    }
				    catch (EOFException eof)
				    {
					
				    }
				}
		    	}
		    	catch (IOException io)
		    	{
		        	System.out.println("Could not read " + sLighthouseJar);
		        	System.exit(2);
			}
		    	finally
		    	{
		    		IOUtils.quietClose(br);
		    		IOUtils.quietClose(br2);
		    		if (jLighthouse != null)
		    		{
		    			try { jLighthouse.close(); } catch (IOException e) { }
		    		}
		    	}
		bosConfigMessages.close();
		
		TRACE.exit1(METHOD, new Integer(iKeysUpdated));
		
		return iKeysUpdated;
	}
	
	public static void main(String[] args)
	{
		MsgTool mt = new MsgTool();
		int iUpdated = 0;
		int iExtracted = 0;
		
		if (args.length == 1 && args[0].equals("update"))
		{
			try
			{
				iUpdated = mt.update();
				if (iUpdated <= 0)
				{
					System.out.println("Warning: No keys in " + mt.sCustomMessages + "\n");
			        	System.exit(2);
				}
				System.out.println("There were " + iUpdated + " keys loaded from " + mt.sCustomMessages);
			}
			catch (Throwable t)
			{
				System.out.println("exception: " + t.getMessage());
				t.printStackTrace();
				System.exit(2);
			}
		}
		else if (args.length == 2 && args[0].equals("extract"))
		{
			try
			{
				iExtracted = mt.extract(args[1]);
				if (iExtracted <= 0)
				{
					System.out.println("Warning: No keys matched " + args[1]);
					System.exit(2);
				}
				System.out.println("There were " + iExtracted + " keys extracted to " + mt.sCustomMessages);
			}
			catch (Throwable t)
			{
				System.out.println("exception: " + t.getMessage());
				t.printStackTrace();
				System.exit(2);
			}
		}
		else
		{
			String sMsg = "This tool creates and maintains a custom Garrefen\n" +
			              "message file (WPMessages.properties).\n" +
			              "\nUsage: msgtool (extract <keypattern> | update)\n" +
			              "\nWhere extract will pull any keys matching keypattern\n" +
			              "and append them to CustomMessages.properties (in WSHOME/custom/msgcat)\n" +
			              "you can then edit those messages and call the update function.\n" +
			              "\nWhere update will take your CustomMessages.properties file\n" +
			              "make it available to Lighthouse (which must then be restarted).\n";
			System.out.println(sMsg);
			System.exit(1);
		}
		
		System.exit(0);

	}
}
