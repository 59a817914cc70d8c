/*
 * Command-line tool that prints syslog records read through a session. main sets scheduler and
 * cache properties, parseArgs turns the flags into an options map, and the constructor opens a
 * session from the host, user and pwd in that map. dumpRecords uses the same map to query by time,
 * event and severity. Matching ids are listed first, then each record is fetched, formatted and
 * printed, and a closing message gives the count and the start time. Any Throwable is printed with
 * its stack trace instead of escaping main.
 */
package com.sun.idm.logging.syslog;

import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.ResultError;
import com.garrefen.object.SyslogRecord;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyslogDumper {

	public static final String code_id = "$Id: SyslogDumper.java,v 1.10 2008/11/05 21:56:35 builder Exp $";

	/**
	 * Opened only by the map constructor; the no-argument one leaves it null, so dumpRecords needs
	 * the map constructor.
	 */
	Session _lh;
	/**
	 * Number of records printed by the most recent dumpRecords call, zero when the query returned
	 * null.
	 */
	int _count;

	SyslogDumper() {
	}

	SyslogDumper(Map options) throws GarrefenException {
		String host = (String)options.get("host");
		String user = (String)options.get("user");
		EncryptedData pwd = (EncryptedData)options.get("pwd");
		// The last argument is true exactly when no password was supplied.
		_lh = SessionFactory.getSession(host, user, pwd, (null == pwd));
	}

	int getRecordCount() {
		return _count;
	}

	/**
	 * Returns the epoch-millisecond lower bound for the query; a date at millisecond 5 yields
	 * 1000000000000, and later dates pass through unchanged.
	 */
	Long getTimestampOperand(Date timestamp) {
		Long timestampOperand = timestamp.getTime();

		// Timestamps earlier than 1E12 milliseconds (September 2001) are raised
		// to that value.
		if (timestampOperand < (long)1E12) {
			timestampOperand = (long)1E12;
		}
		return timestampOperand;
	}

	void dumpRecords(Map options) throws GarrefenException {
		Date timestamp = (Date)options.get("time");
		String minSeverity = (String)options.get("severity");
		String event = (String)options.get("event");
		AttributeCondition[] attrConds = null;
		QueryOptions queryConditions = new QueryOptions();
		// Without a time there is no lower bound, though parseArgs always sets one.
		if (null != timestamp) {
			Long timestampOperand = getTimestampOperand(timestamp);
			queryConditions.addCondition(Attribute.TIMESTAMP,
			                             AttributeCondition.Operator.GE,
			                             timestampOperand);
		}
		if (null != event) {
			queryConditions.addCondition(Attribute.EVENT, 
					AttributeCondition.Operator.EQ, event);
		}
		if (null != minSeverity) {
			// F keeps FATAL only, E adds ERROR, and any other value, W included, adds WARNING as
			// well.
			List severities = new ArrayList(3);
			severities.add(Severity.FATAL.getDBKey());
			if (!minSeverity.equals("F")) {
				severities.add(Severity.ERROR.getDBKey());
				if (!minSeverity.equals("E")) {
					severities.add(Severity.WARNING.getDBKey());
				}
			}
			queryConditions.addCondition(Attribute.SEVERITY,
			                             AttributeCondition.Operator.IS_ONE_OF, 
			                             severities);
		}
		// Only the presence of the key matters, not its value.
		boolean dumpCause = options.containsKey("dumpCause");
		QueryResult records = _lh.listObjects(Type.SYSLOG, queryConditions);
		int recordCount = 0;
		if (null != records) {
			ConsoleFormatter formatter = new ConsoleFormatter(true);
			// All ids are read from the query result before any record is fetched, so that
			// iteration ends before the getObject calls start.
			List recordIds = new ArrayList();
			while ( records.hasNext() ) {
				recordIds.add(records.next().getId());
			}
			Iterator iter = recordIds.iterator();
			while ( iter.hasNext() ) {
				SyslogRecord record = 
					(SyslogRecord)_lh.getObject(Type.SYSLOG, (String)iter.next());
				Map recordAttrs = record.toMap();
				/* Add cause attributes to map if present and specified by user */
				ResultError cause = record.getCause();
				// Cause message and stack are added only when -X was given and the record has a
				// cause.
				if (dumpCause && (null != cause)) {
					recordAttrs.put("causeMessage", cause.getMessage());
					recordAttrs.put("causeStack", cause.getStackTrace());
				}
				System.out.println(formatter.format(recordAttrs));
				recordCount++;
			}
		}
		_count = recordCount;
		// The count and start time are printed even when nothing matched.
		Message msg = new Message("LG_SYSLOG_QUERY_RESULT",
		                          new com.garrefen.msgcat.Number(recordCount),
		                          new DateTime(timestamp));
		System.out.println(msg.toString());
	}

	/**
	 * Returns the start of the day daysBack days before today in the default time zone:
	 * time-of-day fields are cleared, then whole days are subtracted, so 1 gives midnight
	 * yesterday and 0 gives midnight today.
	 */
	static Date getTimestamp(int daysBack) {
		Calendar cal = Calendar.getInstance();
		cal.clear(Calendar.AM_PM);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.add(Calendar.DATE, -daysBack);
		return cal.getTime();
	}

	/**
	 * Each value flag consumes the next argument; a flag without its value, or an unknown flag,
	 * prints the usage message and exits with status 1. Null entries are skipped, and a repeated
	 * flag overwrites the earlier value.
	 */
	static Map parseArgs(String[] args) {
		Map options = new HashMap();
		if ((null != args) && (args.length > 0)) {
			boolean usageError = false;
			int length = args.length;
			for(int i = 0; !usageError && (i < length); i++) {
				String flag = args[i];
				if (null != flag) {
					if (flag.equals("-d")) {
						if (i + 1 < length) {
							int days = Util.atoi(args[++i], 1);
							// Negative counts are clamped to zero, so "-d -3" means the start of
							// today, while "-d 3" means midnight three days ago.
							if (days < 0) {
								days = 0;
							}
							options.put("time", getTimestamp(days));
						} else {
							usageError = true;
						}
					} else if (flag.equals("-F") || flag.equals("-E") || flag.equals("-W")) {
						// Stores the letter without the dash, so -E becomes E, which is what
						// dumpRecords compares against.
						options.put("severity", flag.substring(1));
					} else if (flag.equals("-u")) {
						if (i + 1 < length) {
							options.put("user", args[++i]);
						} else {
							usageError = true;
						}
					} else if (flag.equals("-p")) {
						if (i + 1 < length) {
							EncryptedData pwd = new EncryptedData(args[++i]);
							options.put("pwd", pwd);
						} else {
							usageError = true;
						}
					} else if (flag.equals("-h")) {
						if (i + 1 < length) {
							options.put("host", args[++i]);
						} else {
							usageError = true;
						}
					} else if (flag.equals("-i")) {
						if (i + 1 < length) {
							options.put("event", args[++i]);
						} else {
							usageError = true;
						}
					} else if (flag.equals("-X")) {
						options.put("dumpCause", Boolean.TRUE);
					} else {
						usageError = true;
					}
				}
			}
			if (usageError) {
				Message msg = new Message("LG_SYSLOG_DUMP_USAGE");
				System.out.println(msg.toString());
				System.exit(1);
			}
		}
		// When no -d was given, the window starts at midnight yesterday.
		if (!options.containsKey("time")) {
			options.put("time", getTimestamp(1));
		}
		return options;
	}

	public static void main(String[] args) {
		try {
			// These properties are set before parseArgs runs and before the session is created.
			GarrefenProperties.setProperty("task.scheduler.suspended", "true");
			GarrefenProperties.setProperty("task.scheduler.disable.daemon", "true");
			GarrefenProperties.setProperty("server.cache.disable", "true");
			Map options = parseArgs(args);
			SyslogDumper dumper = new SyslogDumper(options);
			dumper.dumpRecords(options);
		} catch (Throwable t) {
			System.out.println(t);
			System.out.println(Util.stackToString(t));
		}
	}
}
