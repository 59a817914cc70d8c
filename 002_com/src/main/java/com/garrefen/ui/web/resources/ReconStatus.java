/*
 * Renders a page that reports the reconciliation status of one resource. process handles the
 * submitted command: no command sets the page title, "Next" returns the next URL, and anything
 * else records an error. generate builds an HtmlPage containing a ReconResourceSummaryFormatter
 * and a Next button. The formatter reads two session views, the status results and the reconcile
 * policy, both keyed by resource name. It chooses what to emit from the results' status string:
 * scheduling and timing lines, fatal errors, a statistics table, or a live progress poller.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.rpc.ActivityStatusServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.ActivityStatusPoller;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Renderer;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Page processor that shows the reconciliation status of a resource.
 */
public class ReconStatus extends PageProcessor {
    public static final String  code_id = "$Id: ReconStatus.java,v 1.8 2008/11/05 21:57:43 jdoe Exp $";

    /** Class name used for tracing */
    private static final String CLASS = "com.garrefen.ui.web.resources.ReconStatus";

    /** Trace variable for debugging */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Result keys for native changes, kept index-aligned with NATIVE_OP_LABELS; each key's count
     * gets a row only when it is greater than zero, so both arrays must keep the same length and
     * order.
     */
    private static final String[] NATIVE_OPS = {
        "statistics.accounts.native.added",
        "statistics.accounts.native.deleted",
        "statistics.accounts.native.renamed",
        "statistics.accounts.native.enabled",
        "statistics.accounts.native.disabled",
        "statistics.accounts.native.changed"
    };
    
    /**
     * Message keys localized in emitRow; entry i labels the count read from NATIVE_OPS[i].
     */
    private static final String[] NATIVE_OP_LABELS = {
        "UI_RECONSTATUS_NATIVE_ADDS",
        "UI_RECONSTATUS_NATIVE_DELETES",
        "UI_RECONSTATUS_NATIVE_RENAMES",
        "UI_RECONSTATUS_NATIVE_ENABLES",
        "UI_RECONSTATUS_NATIVE_DISABLES",
        "UI_RECONSTATUS_NATIVE_ATTR_CHANGES"
    };
    
    /**
     * Count keys; PROCESSING_OPS, PROCESSING_OP_TIMERS and PROCESSING_OP_LABELS are three parallel
     * arrays read with the same index in emitResultsTable.
     */
    private static final String[] PROCESSING_OPS = {
        "statistics.processing.accountFetches.performed",
        "statistics.processing.correlations.performed",
        "statistics.processing.confirmations.performed"
    };
    
    /**
     * Accumulated-time keys whose string values are parsed with Util.atol into the duration column
     * for the matching count.
     */
    private static final String[] PROCESSING_OP_TIMERS = {
        "statistics.processing.accountFetches.accumulatedTime",
        "statistics.processing.correlations.accumulatedTime",
        "statistics.processing.confirmations.accumulatedTime"
    };
    
    /**
     * Labels for the processing rows; entry i pairs with PROCESSING_OPS[i] and
     * PROCESSING_OP_TIMERS[i].
     */
    private static final String[] PROCESSING_OP_LABELS = {
        "UI_RECONSTATUS_ACCOUNT_FETCHES",
        "UI_RECONSTATUS_CORRELATED_ACCOUNTS",
        "UI_RECONSTATUS_CONFIRMED_USERS"
    };
    
    /**
     * Array order sets the row order under the responses subsection; each response's id builds the
     * result key "statistics.responses[" + id + "]".
     */
    private static final Account.Response[] RESPONSES = {
        Account.Response.CREATE_NEW_USER,
        Account.Response.LINK_ACCOUNT,
        Account.Response.UNLINK_ACCOUNT,
        Account.Response.CREATE_ACCOUNT,
        Account.Response.DELETE_ACCOUNT,
        Account.Response.DISABLE_ACCOUNT
    };

    /**
     * Array order sets the situation row order; each id builds the key "statistics.situations[" +
     * id + "]" and also the situation filter in the account-search link.
     */
    private static final Account.Situation[] SITUATIONS = {
        Account.Situation.CONFIRMED,
        Account.Situation.FOUND,
        Account.Situation.DELETED,
        Account.Situation.MISSING,
        Account.Situation.COLLISION,
        Account.Situation.UNMATCHED,
        Account.Situation.UNASSIGNED,
        Account.Situation.DISPUTED
    };

    /**
     * Replaces the five HTML-special characters with entities. For example, a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. text must not be null.
     */
    private static String escapeHtml(String text) {
        // Starts with capacity equal to the input length; the buffer grows when entities make the
        // output longer.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Only the five listed characters are replaced; every other character is copied
            // unchanged, so an empty string returns empty.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    //////////////////////////////////////////////////////////////////
    //
    // Rendering Component
    //
    //////////////////////////////////////////////////////////////////
    public class ReconResourceSummaryFormatter extends Component {
        /**
         * Status view read for "status", the timestamps, the error lists and every statistics key;
         * toHTML dereferences it at once, so it must not be null.
         */
        private GenericObject _results;
        /**
         * Policy view, read only when the status is COMPLETE, for the reconcile mode and the next
         * scheduled start times.
         */
        private GenericObject _policy;
        /**
         * Supplies the activity id for the poller, the name for situation links, and fallback
         * times when the results carry no start time.
         */
        private Resource      _resource;
        /**
         * When true, situation links get the "auditor/" prefix.
         */
        private boolean       _isAuditor;
        
        /**
         * Stores the references as given, without null checks; only toHTML and its helpers read
         * them.
         */
        ReconResourceSummaryFormatter(GenericObject results, GenericObject policy, Resource resource, boolean isAuditor) {
            _results = results;
            _policy = policy;
            _resource = resource;
            _isAuditor = isAuditor;
        }
        
        /**
         * Dispatch on status: COMPLETE emits the next-start lines first; COMPLETE and CANCELLED
         * then show fatal errors or, without them, the results table; UNKNOWN shows a no-results
         * line; PENDING, RUNNING and any other value, including null, fall to the progress poller.
         * Every branch except UNKNOWN-first ordering emits the start/finish block before the body.
         */
        public void toHTML(Renderer renderer) throws GarrefenException {
            Locale locale = renderer.getLocale();
            // Medium-length date with full-length time, in the renderer's locale; shared by all
            // timestamp lines.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, locale);
            String status = _results.getString("status");
            
            // Show when the next reconcile is scheduled to occur
            if ("COMPLETE".equals(status)) {
                emitNextStart(renderer, locale, dateFormat);
            }
            
            // Only PENDING and RUNNING count as active; an unrecognized status still reaches the
            // poller but gets the not-in-progress start/finish text.
            boolean isActive = "PENDING".equals(status) || "RUNNING".equals(status);
            emitStartFinish(renderer, locale, dateFormat, isActive);
            
            if ("UNKNOWN".equals(status)) {
                renderer.iappend(renderer.getLocalizedString("UI_RECONSTATUS_NO_RESULTS"));
                renderer.append("\n");
            }
            else if ("COMPLETE".equals(status) || "CANCELLED".equals(status)) {
                // A non-null list means fatal errors exist and replaces the results table
                // entirely, even if the list happens to be empty.
                List failures = _results.getList("errors.fatal");
                if (failures != null) {
                    // Show any fatal errors.
                    renderer.iappend("<font class='errortxt'>");
                    emitMessageTable(renderer, failures);
                    renderer.append("</font>\n");
                    
                    // Warnings are added below the fatal errors only when there is exactly one
                    // fatal message and it equals the AR_ERROR_LIMIT_REACHED text in the page
                    // locale; the stored text must therefore match that localized string exactly
                    // for the warnings to appear.
                    if (failures.size() == 1) {
                        String failureMsg = (String) failures.get(0);
                        Message limitMsg = new Message("AR_ERROR_LIMIT_REACHED");
                        if (limitMsg.getMessage(locale).equals(failureMsg)) {
                            List warnings = _results.getList("errors.warnings");
                            if (warnings != null) {
                                emitWarnings(renderer, warnings);
                            }
                        }
                    }
                }
                else {
                    // Show Result overview
                    emitResultsTable(renderer, _results.getString("reconcileMode"));
                }
            }
            else {
                // Use an ActivityStatusPoller to track progress
                ActivityStatusPoller statusPoller = new ActivityStatusPoller();
                // The poller tracks the RECON activity of this resource's id; the two message keys
                // supply its text while loading and on failure.
                statusPoller.setActivity(ActivityStatusServlet.Activity.RECON);
                statusPoller.setActivityId(_resource.getId());
                statusPoller.setInitializingMessage("UI_RECONSTATUS_RETRIEVING_STATUS");
                statusPoller.setErrorMessage("UI_RECONSTATUS_ERROR_RETRIEVING_STATUS");
                statusPoller.render(renderer);
            }
        }
        
        /**
         * Mode "none" (any case) prints a disabled notice; any other value, including null, prints
         * the next full start, and "both" also prints the next incremental start. For example,
         * mode "BOTH" yields two date lines followed by an extra break.
         */
        private void emitNextStart(Renderer renderer, Locale locale, DateFormat dateFormat) throws GarrefenException {
            String modes = _policy.getString("scheduling.reconcileMode.value");
            if ("none".equalsIgnoreCase(modes)) {
                renderer.iappend(Catalog.format(locale, "UI_RECONSTATUS_DISABLED_RECON", null));
                renderer.append("<br><br>\n");
            }
            else {
                // scheduling.nextFull must hold a Date whenever reconciliation is not disabled,
                // since it is formatted directly.
                Date nextStart = (Date) _policy.get("scheduling.nextFull");
                renderer.iappend(Catalog.format(locale, "UI_RECONSTATUS_NEXT_RECONCILE", new Object[] {dateFormat.format(nextStart)}));
                renderer.append("<br>\n");  
                
                // If delta reconcile is enabled, also display the next delta ("incremental") recon
                if ("both".equalsIgnoreCase(modes)) {
                    // Read only in "both" mode; it must then be a Date as well.
                    nextStart = (Date) _policy.get("scheduling.nextIncremental");
                    renderer.iappend(Catalog.format(locale, "UI_RECONSTATUS_NEXT_DELTA_RECONCILE", new Object[] {dateFormat.format(nextStart)}));
                    renderer.append("<br>\n");  
                }
                // Closes the scheduling block with a blank line, matching the double break of the
                // disabled branch.
                renderer.append("<br>\n");
            }
        }
        
        /**
         * Picks one start message and an optional finish time. Active runs show requestedAt.
         * Finished runs with startedAt show it and finishedAt. Without startedAt, the resource's
         * own times are used, or the never-reconciled text when the resource was never examined.
         */
        private void emitStartFinish(Renderer renderer, Locale locale, DateFormat dateFormat, boolean inProgress) {
            String startMsg = "UI_RECONSTATUS_STARTED_RECONCILE";
            Date startTime = (Date) _results.get("startedAt");
            Date endTime = null;
            
            if (!inProgress) {
                // No startedAt in the results, so the timing comes from the resource object
                // instead.
                if (startTime == null) {
                    // A last-examined time of zero marks a resource never examined; that path
                    // leaves startTime null.
                    if (_resource.getTimeLastExamined() != 0) {
                        startMsg = "UI_RECONSTATUS_LAST_RECONCILED";
                        long lastRun = _resource.getReconcileTime();

                        // Fall back to the last examination time
                        if (lastRun == 0) {
                            lastRun = _resource.getTimeLastExamined();
                        }

                        startTime = new Date(lastRun);
                    }
                    else
                        startMsg = "UI_RECONSTATUS_NEVER_RECONCILED";
                }
                else
                    endTime = (Date) _results.get("finishedAt");
            }
            else {
                startMsg = "UI_RECONSTATUS_STARTED_CURRENT_RECONCILE";
                // While a run is active, the request time is shown, because startedAt is not
                // consulted on this path.
                startTime = (Date) _results.get("requestedAt");
            }

            // A null startTime formats the message with no arguments, as in the never-reconciled
            // case.
            renderer.iappend(Catalog.format(locale, startMsg, startTime == null ? null : new Object[] { dateFormat.format(startTime) }));
            
            if (endTime != null) {
                renderer.append("<br>\n");
                renderer.iappend(Catalog.format(locale, "UI_RECONSTATUS_FINISHED_RECONCILE", new Object[] { dateFormat.format(endTime) }));
            }
            
            renderer.append("<br><br>\n");       
        }
        
        /**
         * Builds a five-column table: label cells span three columns, then count and duration. The
         * header key depends on two things. The presence of warnings picks the success or warnings
         * variant. The mode picks the delta or full variant.
         */
        private void emitResultsTable(Renderer renderer, String mode) {
            List warnings = (List) _results.get("errors.warnings");
            String resultHeader = null;
            Object[] headerArgs = null;
            // Example: mode "INCREMENTAL" with no warnings gives
            // UI_RECONSTATUS_DELTA_RECON_SUCCESS; any other mode, including null, gives the
            // non-delta key.
            if (warnings == null)
                resultHeader = "INCREMENTAL".equals(mode) ?
                    "UI_RECONSTATUS_DELTA_RECON_SUCCESS" : "UI_RECONSTATUS_RECON_SUCCESS";
            else {
                resultHeader = "INCREMENTAL".equals(mode) ?
                    "UI_RECONSTATUS_DELTA_RECON_WARNINGS" : "UI_RECONSTATUS_RECON_WARNINGS";
            }

            renderer.iappend(renderer.getLocalizedString(resultHeader));
            renderer.append("\n");        
            renderer.iappend("<hr size='1' noshade>\n");
            renderer.iappend("<table border='0' cellpadding='5' cellspacing='1' width='100%'>\n");
            // Indent is raised for the table rows and lowered again before the closing tag, so the
            // two calls must stay paired.
            renderer.incIndent();

            // The claim section appears whenever the claimed statistic exists, even if its value
            // is zero.
            if (_results.get("statistics.accounts.claimed") != null) {
                emitSectionHeader(renderer, "UI_RECONSTATUS_CLAIM_ANALYSIS_HEADER");

                int claimants = _results.getInt("statistics.accounts.claimants");
                emitSectionRow(renderer, "UI_RECONSTATUS_USERS_ANALYZED", claimants);

                // Normalization row shown only for a positive count, with its accumulated time
                // parsed by Util.atol.
                int usersNormalized = _results.getInt("statistics.processing.userNormalizationsperformed");
                if (usersNormalized > 0) {
                    String duration = _results.getString("statistics.processing.userNormalizationsaccumulatedTime");
                    emitSectionRow(renderer, "UI_RECONSTATUS_NORMALIZATIONS", usersNormalized, Util.atol(duration));
                }

                int claimRetries = _results.getInt("statistics.processing.claimRetries");
                if (claimRetries > 0)
                    emitSectionRow(renderer, "UI_RECONSTATUS_ANALYSES_RETRIED", claimRetries);

                int claimedAccounts = _results.getInt("statistics.accounts.claimed");
                emitSectionRow(renderer, "UI_RECONSTATUS_CLAIMS_FOUND", claimedAccounts);

                // Claim updates are listed only when at least one claimed account was found.
                if (claimedAccounts > 0) {
                    int updates = _results.getInt("statistics.processing.claimUpdatesperformed");
                    String duration = _results.getString("statistics.processing.claimUpdatesaccumulatedTime");
                    emitSectionRow(renderer, "UI_RECONSTATUS_CLAIM_UPDATES", updates, Util.atol(duration));
                }

                // The int and long overloads of emitSectionRow decide the column: a long value
                // lands in the duration cell and leaves the count blank.
                String durationString = _results.getString("statistics.processing.claimExamDuration");
                emitSectionRow(renderer, "UI_RECONSTATUS_CLAIM_ANALYSIS_DURATION", Util.atol(durationString));
            }

            emitSectionHeader(renderer, "UI_RECONSTATUS_RESOURCE_ANALYSIS_HEADER");
            int discoveredAccounts = _results.getInt("statistics.accounts.discovered");
            emitSectionRow(renderer, "UI_RECONSTATUS_ACCOUNTS_DISCOVERED", discoveredAccounts);

            // Lets the subsection header be written once, just before the first nonzero native
            // count; when all counts are zero neither header nor rows appear.
            boolean nativeOpEmitted = false;
            for (int i = 0; i < NATIVE_OPS.length; ++i) {
                int nativeOps = _results.getInt(NATIVE_OPS[i]);
                if (nativeOps > 0) {
                    if (!nativeOpEmitted) {
                        emitSubsectionHeader(renderer, "UI_RECONSTATUS_NATIVE_CHANGES_DETECTED");
                        nativeOpEmitted = true;
                    }

                    // Duration -1 leaves the duration cell blank.
                    emitSubsectionRow(renderer, NATIVE_OP_LABELS[i], nativeOps, -1);
                }
            }

            String durationString = _results.getString("statistics.processing.resourceExamDuration");
            emitSectionRow(renderer, "UI_RECONSTATUS_RESOURCE_ANALYSIS_DURATION", Util.atol(durationString));

            emitSectionHeader(renderer, "UI_RECONSTATUS_PROCESSING_HEADER");
            int processedAccounts = _results.getInt("statistics.accounts.reconciled");
            emitSectionRow(renderer, "UI_RECONSTATUS_ACCOUNTS_PROCESSED", processedAccounts);
            int retries = _results.getInt("statistics.processing.reconcileRetries");
            if (retries > 0) {
                emitSectionRow(renderer, "UI_RECONSTATUS_RECONCILES_RETRIED", retries);
            }

            boolean processingEmitted = false;
            for (int i = 0; i < PROCESSING_OPS.length; ++i) {
                int processingOps = _results.getInt(PROCESSING_OPS[i]);
                // The timer is read for every entry but used only when the count is positive.
                String processingTime = _results.getString(PROCESSING_OP_TIMERS[i]);
                if (processingOps > 0) {
                    if (!processingEmitted) {
                        emitSubsectionHeader(renderer, "UI_RECONSTATUS_PROCESSING_PERFORMED");
                        processingEmitted = true;
                    }

                    emitSubsectionRow(renderer, PROCESSING_OP_LABELS[i], processingOps, Util.atol(processingTime));
                }
            }

            boolean responseEmitted = false;
            for (int i = 0; i < RESPONSES.length; ++i) {
                // Each response's statistics come from a nested object selected by the response
                // id.
                GenericObject situationCounts = _results.getObject("statistics.responses[" + RESPONSES[i].getId() + "]");
                
                int count = situationCounts.getInt("performed");
                String timer = situationCounts.getString("accumulatedTime");
                if (count > 0) {
                    if (!responseEmitted) {
                        emitSubsectionHeader(renderer, "UI_RECONSTATUS_RESPONSES_APPLIED");
                        responseEmitted = true;
                    }

                    emitSubsectionRow(renderer, RESPONSES[i].getMessageKey(), count, Util.atol(timer));
                }
            }

            // State updates are always listed, even at zero, unlike the optional rows above.
            int updates = _results.getInt("statistics.processing.stateUpdates.performed");
            durationString = _results.getString("statistics.processing.stateUpdates.accumulatedTime");
            emitSectionRow(renderer, "UI_RECONSTATUS_STATE_UPDATES", updates, Util.atol(durationString));

            durationString = _results.getString("statistics.processing.reconcileProcessingDuration");
            emitSectionRow(renderer, "UI_RECONSTATUS_PROCESSING_DURATION", Util.atol(durationString));

            emitSectionHeader(renderer, "UI_RECONSTATUS_SITUATION_HEADER");
            emitSubsectionHeader(renderer, "UI_RECONSTATUS_SITUATION_LINKS");
            // Non-auditors get a null prefix, so the link path starts at "resources/".
            String urlPrefix = _isAuditor ? "auditor/" : null;
            for (int i = 0; i < SITUATIONS.length; ++i) {
                GenericObject situationCounts = _results.getObject("statistics.situations[" + SITUATIONS[i].getId() + "]");
                
                int initialCount = situationCounts.getInt("discovered");
                int finalCount = situationCounts.getInt("resulting");
                // A situation row appears when either count is nonzero; for example, discovered 0
                // and resulting 3 is shown, while 0 and 0 is skipped.
                if ((initialCount > 0) || (finalCount > 0)) {
                    emitSituationRow(renderer,
                                     SITUATIONS[i],
                                     initialCount,
                                     finalCount,
                                     urlPrefix);
                }
            }

            renderer.decIndent();
            renderer.append("</table>\n");

            // Warnings follow the table, before the closing rule.
            if (warnings != null)
                emitWarnings(renderer, warnings);

            renderer.iappend("<hr size='1' noshade>\n");
        }

        /**
         * Writes one full-width row (colspan 5) with the given cell and font classes; headerText
         * is a message key localized by the renderer.
         */
        private void emitHeader(Renderer renderer, String headerText, String style, String textStyle) {
            renderer.iappend("<tr>\n");
            renderer.incIndent();
            renderer.iappend("<td class='");
            renderer.append(style);
            renderer.append("' colspan='5'><font class='");
            renderer.append(textStyle);
            renderer.append("'>");
            renderer.append(renderer.getLocalizedString(headerText));
            renderer.append("</font></td>\n");
            renderer.decIndent();
            renderer.iappend("</tr>\n");
        }

        /**
         * Section headers use the table-header classes.
         */
        private void emitSectionHeader(Renderer renderer, String headerText) {
            emitHeader(renderer, headerText, "tablehdr", "tablehdrtxt");
        }
        
        /**
         * Subsection headers use the body classes, so they read as lighter labels inside a
         * section.
         */
        private void emitSubsectionHeader(Renderer renderer, String headerText) {
            emitHeader(renderer, headerText, "tablebody", "txt");
        }

        /**
         * Negative counter or duration prints a non-breaking space instead; indentation adds three
         * spaces per level. Example: counter 4, duration -1, indentation 1 gives an indented
         * label, "4", and a blank duration cell.
         */
        private void emitRow(Renderer renderer, String rowText, int counter, long duration, int indentation) {
            renderer.iappend("<tr>\n");
            renderer.incIndent();
            renderer.iappend("<td class='tablebody' colspan='3'><font class='txt'>");
            for (int i = 0; i < indentation; ++i)
                renderer.append("&nbsp;&nbsp;&nbsp;");

            renderer.append(renderer.getLocalizedString(rowText));
            renderer.append("</font></td>\n");
            renderer.iappend("<td class='tablebody'>");

            // Zero is a real count and is printed; only negative values mean "no value".
            if (counter >= 0)
                renderer.append(counter);
            else
                renderer.append("&nbsp;");

            renderer.append("</td>\n");
            renderer.iappend("<td class='tablebody'>");

            if (duration >= 0)
                renderer.append(Util.formatTimeInterval(duration, 3, 1));
            else
                renderer.append("&nbsp;");

            renderer.append("</td>\n");
            renderer.decIndent();
            renderer.iappend("</tr>\n");
        }
        
        /**
         * Count-only row; -1 blanks the duration. Passing an int here always picks this overload,
         * so a duration must be a long.
         */
        private void emitSectionRow(Renderer renderer, String rowText, int counter) {
            emitSectionRow(renderer, rowText, counter, -1);
        }
        
        /**
         * Duration-only row; -1 blanks the count cell.
         */
        private void emitSectionRow(Renderer renderer, String rowText, long duration) {
            emitSectionRow(renderer, rowText, -1, duration);
        }

        private void emitSectionRow(Renderer renderer, String rowText, int counter, long duration) {
            emitRow(renderer, rowText, counter, duration, 0);
        }

        /**
         * Same row layout as a section row, indented one level.
         */
        private void emitSubsectionRow(Renderer renderer, String rowText, int counter, long duration) {
            emitRow(renderer, rowText, counter, duration, 1);
        }

        /**
         * Emits a help marker, then a link to the reconciled-account search filtered by resource
         * name and situation id. The count cell shows one number when unchanged, or a localized
         * change message otherwise.
         */
        private void emitSituationRow(Renderer renderer, Account.Situation situation, int initialCount, int finalCount, String urlPrefix) {
            renderer.iappend("<tr>\n");
            renderer.incIndent();
            renderer.iappend("<td class='tablebody' colspan='3'>");
            renderer.addHelp(situation.getHelpMsgId(), null);

            StringBuffer sb = new StringBuffer();
            if (urlPrefix != null)
                sb.append(urlPrefix);
            sb.append("resources/findReconAccount.jsp?newView=true&predefinedQuery=resource:");
            // Name and id are URL-encoded so characters such as commas or spaces cannot split the
            // predefinedQuery parameter.
            sb.append(URLUTF8Encoder.encode(_resource.getName()));
            sb.append(",situation:");
            sb.append(URLUTF8Encoder.encode(situation.getId()));

            renderer.append("<a href='");
            // The relative path is turned into an absolute URL by the renderer before being
            // written into the href.
            renderer.append(renderer.encodeAbsoluteURL(sb.toString()));
            renderer.append("' class='txt'>");
            renderer.append(renderer.getLocalizedString(situation.getMsgId()));
            renderer.append("</a></td>\n");
            renderer.iappend("<td class='tablebody' colspan='2'>");
            
            if (initialCount != finalCount) {
                // Arguments go in the order final count, then initial count, as the message
                // expects.
                Message msg = new Message("UI_RECONSTATUS_SITUATION_COUNT_CHANGE",
                    new Integer(finalCount),
                    new Integer(initialCount));
                renderer.append(renderer.getLocalizedString(msg));
            }
            else
                renderer.append(finalCount);
            
            renderer.append("</td>\n");
            renderer.decIndent();
            renderer.iappend("</tr>\n");
        }

        /**
         * Separated from the table above by a rule, with a localized heading, then one row per
         * warning.
         */
        private void emitWarnings(Renderer renderer, List warnings) {
            renderer.iappend("<hr size='1' noshade>\n");
            renderer.iappend(renderer.getLocalizedString("UI_RECONSTATUS_WARNINGS_RECEIVED"));
            renderer.append("<br>\n");
            emitMessageTable(renderer, warnings);
        }

        /**
         * Every element must be a String because of the cast; null entries are skipped, and an
         * empty list yields an empty table.
         */
        private void emitMessageTable(Renderer renderer, List messages) {
            renderer.iappend("<table border='0' cellpadding='5' cellspacing='1' width='100%'>\n");
            renderer.incIndent();
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                String warning = (String) iter.next();
                if (warning != null) {
                    renderer.iappend("<tr><td>");
                    // Message text is HTML-escaped so that angle brackets or quotes in it display
                    // as text rather than becoming markup.
                    renderer.append(escapeHtml(warning));
                    renderer.append("</td></tr>\n");
                }
            }
            renderer.decIndent();
            renderer.append("</table>\n");
        }
    }

    //////////////////////////////////////////////////////////////////
    //
    // API
    //
    //////////////////////////////////////////////////////////////////

    /**
     * Process
     * 
     * Process the state of the page and handle the submitted command.
     */
    @Override
    public String process(RequestState req) throws GarrefenException {
        final String METHOD = "process";
        TRACE.entry1(METHOD, new Object[] {req});

        String nextURL = null;
        // Parent processing runs first, so the command checks below see the submitted command.
        super.process(req);

        // Supported commands are:
        //   none (initial display)
        //   "Next"
        if (isCommand(null)) {
            // Title precedence: a non-empty resource name gives the localized per-resource title;
            // otherwise a non-empty type gives the per-type title; otherwise the default text is
            // used.
            String resType = ReconPolicyForm.getResourceType(req);
            String resName = ReconPolicyForm.getResourceName(req);
            String title = "These are recon summary results for all resources";
            if ((resName != null) && (resName.length() > 0))
                title = Catalog.format(req.getLocale(), "UI_RECONSTATUS_RESOURCE_TITLE", new Object[] {resName});
            else if ((resType != null) && (resType.length() > 0))
                title = "Recon Summary Results for all " + resType + " resources";

            setTitle(title);
        }
        else if (isCommand("Next"))
            nextURL = getNextURL();
        else {
            // An unrecognized command records an error and leaves nextURL null.
            StringBuffer sb = new StringBuffer("Unknown command (");
            sb.append(getCommand());
            sb.append(") received in ReconStatus.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextURL);
        
        // Non-null only for the "Next" command.
        return nextURL;
    }
    
    /**
     * Builds the page. Page messages and errors come first, then the summary component when a
     * resource is identified in the request, then a button row. The summary is skipped entirely
     * when no resource is found, leaving only the button.
     */
    public HtmlPage generate() throws GarrefenException {
        final String METHOD = "generate()";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();

        // Set page attributes
        page.setVerticalPad(1);

        // Move messages and errors
        transferPageState(page);

        RequestState req = getRequestState();
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "req=" + req);
        }

        // Get the Resource, if set
        Resource resource = ReconPolicyForm.getResource(req);
        if (resource != null) {
            // Artifacts for this page exist in the session.
            Session session = req.getGarrefenSession();
            // Both views are looked up by resource name; the formatter assumes the status view
            // exists.
            GenericObject results = session.getView("ReconcileStatus:"+resource.getName(), null);
            GenericObject policy = session.getView("ReconcilePolicy:Resource:"+resource.getName(), null);

            // Auditors get links under the auditor pages
            boolean isAuditor = "Auditor".equalsIgnoreCase(session.getSubject().getLoginApplication());
            
            // Transform the DataObject into HTML
            ReconResourceSummaryFormatter resultFormatter = new ReconResourceSummaryFormatter(results, policy, resource, isAuditor);
            page.add(resultFormatter);
        }
        
        // Add the Next button
        ButtonRow buttons = new ButtonRow();
        page.add(buttons);
        // The button's command name "Next" is the value process checks for; UI_OK_LABEL only
        // supplies its label.
        Button nextButton = new Button("Next", "UI_OK_LABEL");
        buttons.add(nextButton);
           
        TRACE.exit1(METHOD, page);
        return page;
    }
    
}
