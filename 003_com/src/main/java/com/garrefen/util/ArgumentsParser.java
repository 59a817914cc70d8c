/*
 * Keeps the registered Argument definitions in registration order and parses command lines against
 * them in two ways. The two-argument parse is strict: it matches leading tokens exactly, takes
 * option values from the following token, and collects positional tokens that appear after the
 * options. The one-argument parse is looser: for each argument it scans every token by prefix and
 * converts the next token with Argument.getValue. Errors are thrown as GarrefenException carrying
 * a message id. getFormatedArgument formats both the usage lines and the parameters of the error
 * messages.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.MessageBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArgumentsParser {

    public static final String code_id =
        "$Id: ArgumentsParser.java,v 1.9 2008/11/05 21:58:58 dev0001 Exp $";

    /**
     * Registration order decides the order of the usage lines and which missing required argument
     * is reported first; adding the same instance twice keeps a single entry.
     */
    private final Set _arguments = new LinkedHashSet();
    /**
     * ArgumentBuilder prepends this marker to the names, so registered names include it.
     */
    public static final String OPTION_MARKER = "-";
    public static final String LONG_OPTION_MARKER =
        OPTION_MARKER + OPTION_MARKER;

    public void add(Argument opt) {
        assert opt != null;
        _arguments.add(opt);
    }

    /**
     * Values are stored as raw strings, with no call to getValue. Example with flag -v and valued
     * -o: {"-v","-o","out","a","b"} gives {-v=null, -o="out"}, and "a" and "b" are added to
     * additionalArguments; {"a","-v"} throws ERROR_OPTION_AFTER_NONOPTION.
     */
    public Map parse(String[] args, List additionalArguments)
            throws GarrefenException {

        boolean foundFirstNonOption = false;
        Map options = new HashMap();
        for (int idx = 0; idx < args.length; idx++) {
            String nextArg = args[idx];

            // The first token without the marker switches permanently to positional mode; no later
            // token is treated as an option.
            if (!nextArg.startsWith(OPTION_MARKER)) {
                foundFirstNonOption = true;
            }

            if (foundFirstNonOption) {
                if (nextArg.startsWith(OPTION_MARKER)) {
                    parseErrorOptionAfterNonOption(nextArg);
                } else if (additionalArguments != null) {
                    additionalArguments.add(nextArg);
                } else {
                    parseErrorUnexpectedArg(nextArg);
                }
            } else {

                Argument arg = find(nextArg);
                if (arg != null) {

                    String value = null;

                    if (arg.hasValue()) {

                        idx++; // move to the next argument (option parameter)

                        // Each parseError helper always throws, which keeps args[idx] from being
                        // read past the end of the array.
                        if (idx >= args.length) {
                            parseErrorMissingOptionParameter(arg);
                        }
                        value = args[idx];
                        // A value may not begin with the marker, so "-o -5" is reported as a
                        // missing parameter rather than taking "-5" as the value.
                        if (null != value && !value.startsWith(OPTION_MARKER)) {
                            options.put(arg, value);
                        } else {
                            parseErrorMissingOptionParameter(arg);
                        }
                    } else {
                        // Flags map to null, so a flag's presence must be tested with containsKey,
                        // not get.
                        options.put(arg, null);
                    }

                } else {
                    parseErrorUnknownOption(nextArg);
                }
            }
        }

        // look for missing arguments
        Iterator it = this._arguments.iterator();
        // Required arguments are checked only after every token has been consumed; the first one
        // missing in registration order is reported.
        while (it.hasNext()) {
            Argument arg = (Argument) it.next();
            if (arg.isRequired() && !options.containsKey(arg)) {
                parseErrorMissingRequiredArgument(arg);
            }
        }

        return options;
    }

    private void parseErrorMissingRequiredArgument(Argument requiredOption)
            throws GarrefenException {
        MessageBuilder builder = new MessageBuilder();
        builder.setMessageId("ERROR_MISSING_ARGUMENT");
        builder.addParameter(getFormatedArgument(requiredOption, false));
        throw new GarrefenException(builder.getErrorMessage());
    }

    private void parseErrorMissingOptionParameter(Argument parameterOption)
            throws GarrefenException {
        MessageBuilder builder = new MessageBuilder();
        builder.setMessageId("ERROR_MISSING_PARAMETER");
        builder.addParameter(getFormatedArgument(parameterOption, false));
        throw new GarrefenException(builder.getErrorMessage());
    }

    private void parseErrorOptionAfterNonOption(String option)
            throws GarrefenException {
        MessageBuilder builder = new MessageBuilder();
        builder.setMessageId("ERROR_OPTION_AFTER_NONOPTION");
        builder.addParameter(option);
        throw new GarrefenException(builder.getErrorMessage());
    }

    private void parseErrorUnknownOption(String unknownOption)
            throws GarrefenException {
        MessageBuilder builder = new MessageBuilder();
        builder.setMessageId("ERROR_UNKNOWN_OPTION");
        builder.addParameter(unknownOption);
        throw new GarrefenException(builder.getErrorMessage());
    }

    private void parseErrorUnexpectedArg(String unexpectedArg)
            throws GarrefenException {
        MessageBuilder builder = new MessageBuilder();
        builder.setMessageId("ERROR_UNEXPECTED_ARG");
        builder.addParameter(unexpectedArg);
        throw new GarrefenException(builder.getErrorMessage());
    }

    public Argument find(String argumentName) {
        Argument result = null;
        Iterator it = this._arguments.iterator();
        while (it.hasNext()) {
            Argument arg = (Argument) it.next();
            // The comparison is exact and includes the markers; the first registered match wins,
            // and null is returned when none matches.
            if (argumentName.equals(arg.getShort())
                    || argumentName.equals(arg.getLong())) {
                result = arg;
                break;
            }
        }
        return result;
    }

    /**
     * This method is used to parse the arguments
     * 
     * @param args the command line arguments
     * @return an unmodifiable map of each found argument to its value
     * @throws Exception if a value cannot be parsed or a required argument is
     *         missing
     */
    public Map parse(String[] args) throws Exception {
        assert args != null;

        Map ret = new HashMap();

        Iterator iter = this._arguments.iterator();
        while (iter.hasNext()) {
            Argument arg = (Argument) iter.next();

            for (int i = 0; i < args.length; i++) {
                // Matching is by prefix, so a short "-o" also matches "-output". The following
                // token is always consumed as the value, even when it looks like an option.
                // Example: {"-n","5"} with Integer "-n" stores 5. A matching last token stores
                // null, and a later occurrence overwrites an earlier one.
                if ((arg.getShort() != null && args[i].startsWith(arg.getShort()))
                        || (arg.getLong() != null && args[i].startsWith(arg.getLong()))) {
                    i++;
                    Object value = i < args.length ? arg.getValue(args[i]) : null;
                    ret.put(arg, value);
                }
            }

            // The check runs right after each argument's scan, so the error names the first
            // missing required argument in registration order and passes both its short and long
            // names.
            if (arg.isRequired() && !ret.containsKey(arg)) {
                MessageBuilder bld = new MessageBuilder();
                bld.setMessageId("MISSING_REQUIRED_ARG");
                bld.addParameter(arg.getShort());
                bld.addParameter(arg.getLong());
                throw new GarrefenException(bld.getErrorMessage());
            }

        }

        return Collections.unmodifiableMap(ret);
    }

    public String getUsage() {
        return getUsage(null);
    }

    public String getUsage(Message header) {
        boolean printHeader = (header != null);
        StringPrintWriter wrt = new StringPrintWriter();
        Iterator iter = this._arguments.iterator();
        while (iter.hasNext()) {
            Argument arg = (Argument) iter.next();
            // The header is printed once, before the first argument line, in that argument's
            // locale; with no registered arguments the result has neither header nor lines.
            if (printHeader) {
                printHeader = false;
                wrt.println(header.toString(arg.getLocale()));
            }
            wrt.println(getFormatedArgument(arg, true));
        }
        String usage = wrt.getString();
        wrt.close();
        return usage;
    }

    /**
     * Produces, for example, "-f|--file " followed by the localized PARAMETER text when the
     * argument takes a value, then the localized REQUIRED text when it is required, each followed
     * by a space. The help text is appended only for usage lines; the error messages pass withHelp
     * as false.
     */
    private String getFormatedArgument(Argument arg, boolean withHelp) {
        StringPrintWriter wrt = new StringPrintWriter();
        Message required = new Message("REQUIRED");
        Message parameter = new Message("PARAMETER");

        String longArg = arg.getLong();
        String shortArg = arg.getShort();

        if (shortArg != null) {
            wrt.print(arg.getShort());

            if (longArg != null) {
                wrt.print('|');
            }
        }
        if (longArg != null) {
            wrt.print(arg.getLong());
        }

        wrt.print(' ');
        if (arg.hasValue()) {
            wrt.print(parameter.toString(arg.getLocale()));
            wrt.print(' ');
        }

        if (arg.isRequired()) {
            wrt.print(required.toString(arg.getLocale()));
            wrt.print(' ');
        }

        if (withHelp) {
            wrt.print(arg.getHelp());
        }

        return wrt.getString();
    }

}
