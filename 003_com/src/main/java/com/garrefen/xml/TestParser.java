/*
 * Command-line driver that reads an XML file into a string and runs XmlMiniParser over it,
 * attaching a TestHandler to print every event only when "-echo" is given. Without a file argument
 * it prints a usage line, and any exception is printed as text instead of a stack trace.
 */
package com.garrefen.xml;

import com.garrefen.util.Util;

public abstract class TestParser {

	public static final String code_id =
		"$Id: TestParser.java,v 1.5 2008/11/05 21:59:07 devuser Exp $";

	public static void
	main(String args[]) {
		String file = null;
		boolean echo = false;

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-echo")) {
				echo = true;
			} else {
				// Only the first non-flag argument is kept as the file; later ones are ignored.
				if (file == null)
					file = arg;
			}
		}

		if (file == null) {
			println("parse [-echo] <input-file>");
		} else {
			try {
				String xml = Util.readFile(file);
				XmlMiniParser p = new XmlMiniParser();
				if (echo) {
					p.setHandler(new TestHandler());
				}
				p.setString(xml);
				p.parse();
			} catch (Exception e) {
				println(e.toString());
			}
		}
	}

	public static void
	println(String msg) {
		System.out.println(msg);
	}

}
