package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.bulkop.BulkOpCSVParser;
import com.garrefen.bulkop.BulkOpInput;
import com.garrefen.bulkop.BulkOpTask;
import com.garrefen.bulkop.UserOpContext;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaView;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Rule;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.RequestTokenizer;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Checkbox;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.FileUpload;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Link;
import com.garrefen.ui.util.html.MultiSelect;
import com.garrefen.ui.util.html.Radio;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.Text;
import com.garrefen.ui.util.html.TextArea;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Page processor for the bulk user actions form.
 */

public class BulkOpForm extends PageProcessor {

    // ----------------------------------------------------------
    //
    // CVS Identification
    // 
   static public final String code_id =
          "$Id: BulkOpForm.java,v 1.24 2008/11/11 04:11:35 builder Exp $";

   //////////////////////////////////////////////////////////////////////
   //
   // Static Element
   //
   //////////////////////////////////////////////////////////////////////
   
   // The name of this class
   private static final String CLASS = "com.garrefen.ui.web.account.BulkOpForm";

   // Trace library for Debug purposes
   private static final Trace TRACE = TraceManager.getTrace(BulkOpForm.CLASS);

   /** The result of the operation **/
   private GarrefenResult _result = null;

   /** The task id for the operation **/
   private String _taskId;

   /** A copy of the post data */
   private Map _postData;

   /**
    * Commands
    */
   public static final String COMMAND_OK = "cmdOK";

   /** Command indicating that the page needs to be repainted */
   public static final String COMMAND_REPAINT = "cmdRepaint";

   /** Command indicating to start the form over */
   public static final String COMMAND_RESTART = "cmdRestart";

   public static final String CMD_DL = "DL:";

   /**
    * Form keys
    */

   // the bulk operation to be performed
   public static final String BULK_OP = "bulkOp";

   // list of users, from the text area
   public static final String TEXT_AREA = "inputArea";

   // the uploaded input file
   public static final String LOAD_FILE = "loadFile";

   // will the operation be applied to all resources
   public static final String ALL_RESOURCES = "allRes";

   // will the operation be applied to LH
   public static final String LH_RESOURCE = "lhRes";

   // If the operation will be applied to all resources, which ones?
   public static final String BULK_RESOURCES = "bulkRes";

   // Are the users from a file?
   public static final String FROM_FILE = "fromFile";

   // The number of results per page
   public static final String RESULTS_PER_PAGE = "resultsPerPage";

   // If operation is from input csv, is deleting allowed?
   public static final String ALLOW_DELETES = "allowDeletes";

   // If operation is from input csv, is creating allowed?
   public static final String ALLOW_CREATES = "allowCreates";

   // If operation is from input csv, should only LH be worked with?
   public static final String LH_USER_ONLY = "lhUserOnly";

   // If operation is from input csv, should fetching from resources be skipped?
   public static final String NO_FETCH = "noFetch";

   // If operation is from input csv, should the MetaView be applied?
   public static final String APPLY_META_VIEW = "applyMetaView";

   // The account correlation rule ID.
   public static final String CORRELATION_RULE_ID = "correlationRuleId";
   
   // The confirm correlation rule ID.
   public static final String CONFIRMATION_RULE_ID = "confirmationRuleId";

   /**
    * Valuse for BULK_OP
    */
   public static final String OP_FROM_INPUT = "OP_FROM_INPUT";

   /**
    * Values for ALL_RESOURCES
    */
   public static final String RES_NONE = "none";

   public static final String RES_SELECTED = "selected";

   public static final String RES_ALL = "all";

   // ----------------------------------------------------------
   //
   // Request methods
   //
   // ----------------------------------------------------------

   /**
    * 
    * @return The GarrefenResult of the opreration
    */
   public GarrefenResult getResult() {
      return _result;
   }

   public boolean hasResult() {
      return _result != null;
   }

   public void setResult(GarrefenResult result) {
      _result = result;
   }
   
   /**
    * Get the list of Bulk permissions the logged in admin has on User objects.
    * 
    * @return A list of Bulk* permissions. <br>
    *         The list is null if the admin has no Bulk permissions on User objects.
    * @throws GarrefenException
    */
   private List getBulkUserRights(Session session) throws GarrefenException {
      List bulkUserRights = null;

      Right[] userrights = Type.USER.getRights();

      if (userrights != null && userrights.length > 0) {
         for (int i = 0; i < userrights.length; i++) {
            Right userright = userrights[i];
            if (userright.getName().startsWith("Bulk") &&
                  session.subjectHasRight(Type.USER, userright)) {
               if (bulkUserRights == null) {
                  bulkUserRights = new ArrayList();
               }
               bulkUserRights.add(userright);
            }
         }
      }

      if (bulkUserRights == null) {
         session.checkPermission(Type.USER, Right.BULK_CREATE);
      }

      return bulkUserRights;
   }

   // ----------------------------------------------------------
   //
   // HTML generation methods
   //
   // ----------------------------------------------------------

   public HtmlPage generate() throws GarrefenException {
      final String METHOD = "generate";

      TRACE.entry1(METHOD);

      HtmlPage page = null;

      RequestState req = getRequestState();

      List bulkUserRights = getBulkUserRights(req.getGarrefenSession());

      if (_taskId != null) {
         page = generateResult();
      }
      else {
         page = generateForm(bulkUserRights);
      }

      TRACE.exit1(METHOD, page);

      return page;
   }

   private HtmlPage generateResult() throws GarrefenException {
      final String METHOD = "generateResult";
      TRACE.entry2(METHOD);

      HtmlPage page = new HtmlPage();
      transferPageState(page);
      RequestState req = getRequestState();
      Session s = req.getGarrefenSession();

      EditForm form = new EditForm();
      page.add(form);

      page.setSubTitle("UI_BULKOPFORM_JAVA_DONE_SUBTITLE");

      if (_taskId != null) {
         Link link = new Link("UI_BULKOPFORM_JAVA_LINK", isAuditorUI(s) ? "auditor/task/taskResults.jsp" : "task/taskResults.jsp");
         link.setId(_taskId);
         form.add(link);
      }

      Button dlButton = new Button(CMD_DL + _taskId, "UI_TASKS_JAVA_RESULTS_DL");
      dlButton.setUseCommand(false);
      dlButton.setOnClick("form.command.value='" + CMD_DL + _taskId + "';fixBeforeSubmit();form.submit();");
      form.add(dlButton);   

      form.addButton(new Button(COMMAND_RESTART, "UI_BULKOPFORM_JAVA_OK"));

      _taskId = null;

      TRACE.exit2(METHOD, page);
      return page;
   }

   public HtmlPage generateForm(List bulkUserRights) throws GarrefenException {
      final String METHOD = "generateForm";

      TRACE.entry2(METHOD);

      HtmlPage page = new HtmlPage();
      transferPageState(page);
      RequestState req = getRequestState();
      Session session = req.getGarrefenSession();
      boolean auditorUI = isAuditorUI(session);

      // -- Form
      // --------------------------------------------------------
      EditForm form = new EditForm();
      page.add(form);

      String value = null;
      String[] values = null;
      Map parameterMap = _postData;
      if (parameterMap == null)
         parameterMap = new HashMap();

      // Hidden element used to distinguish between the first time loading
      // this page or reloading
      value = req.getParameter(parameterMap, "notFirstTime");
      boolean notFirstTime = XmlUtil.getBooleanValue(value);
      Hidden hidden = new Hidden("notFirstTime", "true");
      page.add(hidden);

      // -- Select Action
      // --------------------------------------------------------
      Select select = new Select("UI_BULKOPFORM_JAVA_ACTION", BulkOpForm.BULK_OP,
            "Disable", null);
      List choices = new ArrayList();

      // Add Actions in the specified order (which is different from the enum
      // order),
      // display the actions from the available pool only.
      // Add Disable and Enable actions only to the lighthouse UI.
      // Default operation is Delete, if available, otherwise first found.
      String bulkOp = null;

      // Delete is offered with the Delete right, or with both the
      // Deprovision and Unassign rights.
      if (bulkUserRights.contains(Right.BULK_DELETE)
            || (bulkUserRights
                  .contains(Right.BULK_DEPROVISION) && bulkUserRights.contains(Right.BULK_UNASSIGN))) {
         choices.add("Delete");
         choices.add("UI_BULKOPFORM_JAVA_DELETE");
         bulkOp = "Delete";
      }

      if (!auditorUI && bulkUserRights.contains(Right.BULK_DEPROVISION)) {
         choices.add("DeleteAndUnlink");
         choices.add("UI_BULKOPFORM_JAVA_DELETE_AND_UNLINK");
         bulkOp = (bulkOp == null) ? "DeleteAndUnlink" : bulkOp;
      }

      if (bulkUserRights.contains(Right.BULK_UNLINK)) {
         choices.add("Unlink");
         choices.add("UI_BULKOPFORM_JAVA_UNLINK");
      }

      if (bulkUserRights.contains(Right.BULK_UNASSIGN)) {
         choices.add("Unassign");
         choices.add("UI_BULKOPFORM_JAVA_UNASSIGN");
      }

      if (!auditorUI && bulkUserRights.contains(Right.BULK_DISABLE)) {
         choices.add("Disable");
         choices.add("UI_BULKOPFORM_JAVA_DISABLE");
         bulkOp = (bulkOp == null) ? "Disable" : bulkOp;
      }

      if (!auditorUI && bulkUserRights.contains(Right.BULK_ENABLE)) {
         choices.add("Enable");
         choices.add("UI_BULKOPFORM_JAVA_ENABLE");
         bulkOp = (bulkOp == null) ? "Enable" : bulkOp;
      }

      choices.add(OP_FROM_INPUT);
      choices.add("UI_BULKOPFORM_JAVA_FROM_INPUT");
      bulkOp = (bulkOp == null) ? OP_FROM_INPUT : bulkOp;

      select.setValueMap(choices);

      value = req.getParameter(parameterMap, BULK_OP);
      if (value != null) {
         bulkOp = value;
      }
      select.setValue(bulkOp);
      select.setCommand(COMMAND_REPAINT);
      form.add(select);

      // -- Results Per Page
      // ----------------------------------------------------
      value = req.getParameter(parameterMap, RESULTS_PER_PAGE);
      if (value == null) {
         value = "200";
      }

      Text text = new Text("UI_BULKOPFORM_JAVA_MAX_RESULTS", RESULTS_PER_PAGE, value);
      text.setSize(10);
      form.add(text);

      // -- Resources
      // --------------------------------------------------------
      Radio radio = null;
      boolean cbVal = false;
      Checkbox cb = null;

      // Resource options for actions on a user list; input options
      // for actions from input
      if (!bulkOp.equals(BulkOpForm.OP_FROM_INPUT)) {

         // Auditor not allowed for Delete
         if (!auditorUI || !"Delete".equals(bulkOp)) {
            String resValue = req.getParameter(parameterMap, ALL_RESOURCES);
            if (resValue == null) {
               resValue = RES_NONE;
            }

            radio = new Radio();
            radio.setTitle("UI_BULKOPFORM_JAVA_RES_ACCTS");
            radio.setName(ALL_RESOURCES);

            String[] rlabels = new String[] { "UI_BULKOPFORM_JAVA_NONE", "UI_BULKOPFORM_JAVA_SELECTED",
                  "UI_BULKOPFORM_JAVA_ALL" };
            String[] rvalues = new String[] { RES_NONE, RES_SELECTED,
                  RES_ALL };

            radio.setLabels(rlabels);
            radio.setValues(rvalues);
            radio.setCommand(COMMAND_REPAINT);

            if (RES_ALL.equals(resValue)) {
               radio.setChecked(2);
            }
            else if (RES_SELECTED.equals(resValue)) {
               radio.setChecked(1);
            }
            else {
               radio.setChecked(0);
            }
            form.add(radio);

            if (RES_SELECTED.equals(resValue)) {
               // map of resources
               Map map = getResourcesMap(session);

               // -------- select resources
               MultiSelect multiSel = new MultiSelect(
                     "UI_BULKOPFORM_JAVA_RES_ACCT_TYPES", BULK_RESOURCES,
                     "UI_BULKOPFORM_JAVA_AVAIL_TYPES",
                     "UI_BULKOPFORM_JAVA_SELECTED_TYPES");
               multiSel.setValueMap(map);
               value = req.getParameter(parameterMap, "bulkRes_selected");
               List list = MultiSelect.parsePostValue(value);
               if (list != null) {
                  multiSel.addSelectedValues(list);
               }
               form.add(multiSel);
            }
         }

         // Checkbox for "Target Lighthouse resources"; not shown for
         // Unlink, DeleteAndUnlink or Unassign.
         if (!"Unlink".equals(bulkOp) && !"DeleteAndUnlink".equals(bulkOp)
               && !"Unassign".equals(bulkOp)) {

            // For auditor will only allow deleting from LH
            if (auditorUI && "Delete".equals(bulkOp)) {
               hidden = new Hidden(LH_RESOURCE, Util.btoa(true));
               page.add(hidden);
            }
            else if ((bulkUserRights.contains(Right.BULK_DELETE))
                  || (bulkUserRights.contains(Right.BULK_DISABLE))
                  || (bulkUserRights.contains(Right.BULK_ENABLE))) {

               value = req.getParameter(parameterMap, LH_RESOURCE);
               cbVal = XmlUtil.getBooleanValue(value);
               cb = newCheckbox(
                     "UI_BULKOPFORM_JAVA_TARGET_LH", LH_RESOURCE, cbVal);
               cb.setTitle(
                     "UI_BULKOPFORM_JAVA_TARGET_LH_TITLE");
               form.add(cb);
            }
         }
      }
      else {
         hidden = new Hidden("notFromInputFirstTime", "true");
         page.add(hidden);

         // Auditors can run reports against IDM accounts only
         if (auditorUI) {
            hidden = new Hidden(LH_USER_ONLY, Util.btoa(true));
            page.add(hidden);
         }
         else {
            value = req.getParameter(parameterMap, LH_USER_ONLY);
            cbVal = XmlUtil.getBooleanValue(value);
            cb = newCheckbox("UI_BULKOPFORM_JAVA_LH_USER_ONLY",
                  LH_USER_ONLY, cbVal);
            cb.setTitle(
                  "UI_BULKOPFORM_JAVA_LH_USER_ONLY_TITLE");
            form.add(cb);
         }

         value = req.getParameter(parameterMap, NO_FETCH);
         cbVal = XmlUtil.getBooleanValue(value);
         cb = newCheckbox("UI_BULKOPFORM_JAVA_NO_FETCH", NO_FETCH, cbVal);
         cb.setTitle("UI_BULKOPFORM_JAVA_NO_FETCH_TITLE");
         form.add(cb);
         
         // Auditors can run reports using options that do not update accounts
         if (auditorUI) {
            hidden = new Hidden(ALLOW_DELETES, Util.btoa(false));
            page.add(hidden);
         }
         else {
            value = req.getParameter(parameterMap, ALLOW_DELETES);
            cbVal = XmlUtil.getBooleanValue(value);
            cb = newCheckbox("UI_BULKOPFORM_JAVA_ALLOW_DELETES",
                  ALLOW_DELETES, cbVal);
            cb.setTitle(
                  "UI_BULKOPFORM_JAVA_ALLOW_DELETES_TITLE");
            form.add(cb);
         }
      }

      // Auditors cannot create accounts
      value = req.getParameter(parameterMap, ALLOW_CREATES);

      // Default value for a first-time drawing is true
      if (!notFirstTime) {
         value = "true";
      }

      cbVal = ((auditorUI) ? false : XmlUtil.getBooleanValue(value));

      if (!auditorUI && bulkOp.equals(BulkOpForm.OP_FROM_INPUT)) {
         cb = newCheckbox("UI_BULKOPFORM_JAVA_ALLOW_CREATES", ALLOW_CREATES, cbVal);
         cb.setTitle(
               "UI_BULKOPFORM_JAVA_ALLOW_CREATES_TITLE");
         form.add(cb);
      }
      else {
         hidden = new Hidden(ALLOW_CREATES, Util.btoa(cbVal));
         page.add(hidden);
      }

      // Meta view option for from input actions.
      String metaView =
            SystemConfiguration
                  .get(getRequestState().getLighthouseContext().getCache(),
                        "ui.web.hideMetaView");
      if (bulkOp.equals(OP_FROM_INPUT) && !Boolean.valueOf(metaView)) {
         value = req.getParameter(parameterMap, "notFromInputFirstTime");
         boolean notFromInputFirstTime = XmlUtil.getBooleanValue(value);

         // If reloading the page retain the user input.
         if (notFromInputFirstTime) {
            value = req.getParameter(parameterMap, APPLY_META_VIEW);
            cbVal = XmlUtil.getBooleanValue(value);
         }
         else {
            // First time: default from the user MetaView.
            MetaView mv =
                  (MetaView) session.getObjectIfExists(Type.META_VIEW,
                        "#ID#MetaView:UserMetaView");

            if (null != mv) {
               cbVal = mv.isApplicationEnabled("bulkActions");
            }
         }

         cb = newCheckbox("UI_BULKOPFORM_JAVA_APPLY_META_VIEW",
               APPLY_META_VIEW, cbVal);
         cb.setTitle(
               "UI_BULKOPFORM_JAVA_APPLY_META_VIEW_TITLE");
         form.add(cb);
      }

      String sourceLabel;
      String textAreaRadioButtonLabel;
      String fileLabel;
      String textAreaLabel;

      if (bulkOp.equals(OP_FROM_INPUT)) {
         // Correlation and confirmation rule options (also shown to auditors)
         addCorrelationRuleSelect(session, form, parameterMap);
         addConfirmationRuleSelect(session, form, parameterMap);

         sourceLabel = "UI_BULKOPFORM_JAVA_GET_INPUT_FROM";
         textAreaRadioButtonLabel = "UI_BULKOPFORM_JAVA_INPUT_AREA";
         fileLabel = "UI_BULKOPFORM_JAVA_INPUT_FILE";
         textAreaLabel = "UI_BULKOPFORM_JAVA_INPUT";
      }
      else {
         sourceLabel = "UI_BULKOPFORM_JAVA_GET_USERS_FROM";
         textAreaRadioButtonLabel = "UI_BULKOPFORM_JAVA_LIST";
         fileLabel = "UI_BULKOPFORM_JAVA_USER_FILE";
         textAreaLabel = "UI_BULKOPFORM_JAVA_USER_LIST";
      }

      value = req.getParameter(parameterMap, FROM_FILE);
      if (value == null) {
         value = "false";
      }
      boolean fromFile = XmlUtil.getBooleanValue(value);

      radio = new Radio();
      radio.setTitle(sourceLabel);
      radio.setName(BulkOpForm.FROM_FILE);

      String[] ulabels = new String[] {
            textAreaRadioButtonLabel, "UI_BULKOPFORM_JAVA_FILE" };
      String[] uvalues = new String[] { "false", "true" };

      radio.setLabels(ulabels);
      radio.setValues(uvalues);
      radio.setCommand(BulkOpForm.COMMAND_REPAINT);

      if (fromFile) {
         radio.setChecked(1);
      }
      else {
         radio.setChecked(0);
      }
      form.add(radio);

      if (fromFile) {
         // -------- get input file
         String loadFile = req.getParameter(parameterMap, LOAD_FILE);
         FileUpload fu = new FileUpload(fileLabel,
               BulkOpForm.LOAD_FILE, loadFile, 30, 256);
         form.add(fu);
      }
      else {
         // -------- user list
         final int USERS_COLS = 20;
         final int TEXT_AREA_COLS = 50;
         int cols;
         if (bulkOp.equals(OP_FROM_INPUT)) {
            cols = TEXT_AREA_COLS;
         }
         else {
            cols = USERS_COLS;
         }

         TextArea textArea = new TextArea(textAreaLabel,
               TEXT_AREA, null, 10, cols);
         textArea.setFormat("list");
         // Now check in the request parameters for values
         values = req.getParameterValues(parameterMap, TEXT_AREA);
         if (values != null) {
            textArea.setValue(createListFromArray(values));
         }
         form.add(textArea);
      }

      // -- Buttons
      // ----------------------------------------------------------
      form.addButton(new Button(COMMAND_OK, "UI_BULKOPFORM_JAVA_LAUNCH"));

      TRACE.exit2(METHOD, page);

      return page;
   }

   /**
    * Adds a select menu to choose an account correlation rule.
    */
   private void addCorrelationRuleSelect(Session session, EditForm form,
         Map parameterMap) throws GarrefenException {
      AttributeCondition[] rulesAC = Rule.accountCorrelationRules();
      List choices = buildObjectSelectList(session, Type.RULE, rulesAC);

      Select select = new Select("UI_BULKOPFORM_JAVA_CORRELATION_RULE", 
            CORRELATION_RULE_ID, null, null);
      if (choices.size() > 0) {
         select.setNullLabel("UI_BULKOPFORM_JAVA_DO_NOT_CORRELATE");

         String value = RequestState.getParameter(parameterMap, CORRELATION_RULE_ID);
         if (value != null) {
            select.setValue(value);
         }
      }
      else {
         select.setNullLabel("UI_BULKOPFORM_JAVA_NO_CORRELATION_RULES");
      }
      select.setValueMap(choices);
      form.add(select);
   }

   /**
    * Adds a select menu to choose an account confirmation rule.
    */
   private void addConfirmationRuleSelect(Session session, EditForm form,
         Map parameterMap) throws GarrefenException {
      AttributeCondition[] rulesAC = Rule.accountConfirmationRules();
      List choices = buildObjectSelectList(session, Type.RULE, rulesAC);

      Select select = new Select("UI_BULKOPFORM_JAVA_CONFIRMATION_RULE", 
            CONFIRMATION_RULE_ID, null, null);
      if (choices.size() > 0) {
         select.setNullLabel("UI_BULKOPFORM_JAVA_DO_NOT_CONFIRM");

         String value = RequestState.getParameter(parameterMap, CONFIRMATION_RULE_ID);
         if (value != null) {
            select.setValue(value);
         }
      }
      else {
         select.setNullLabel("UI_BULKOPFORM_JAVA_NO_CONFIRMATION_RULES");
      }
      select.setValueMap(choices);
      form.add(select);
   }

   /**
    * @return a list of name value pairs representing available objects in the Lighthouse repository.
    */
   protected List buildObjectSelectList(Session session, Type type, AttributeCondition[] attrConds)
                                                                                     throws GarrefenException {
      // Get the repository result.
      RepositoryResult rr = session.listObjects(type, attrConds);
      List choices = new ArrayList();

      // add the objects to the result
      while (rr.hasNext()) {
         RepositoryResult.Row row = rr.next();

         String name = row.getDisplayableName();
         String id = row.getId();
         if ((name != null) && (id != null)) {
            choices.add(id);
            choices.add(name);
         }
      }

      return choices;
   }

   static public List createListFromArray(Object[] array) {
      List list = new ArrayList();

      for (int j = 0; j < array.length; j++) {
         list.add(array[j]);
      }

      return list;
   }

   /**
    * Creates a map of resources (resource->resourceName).
    * 
    * @param session
    * @return map of resources (resource->resourceName).
    */
   private Map getResourcesMap(Session session) throws GarrefenException {
      Map map = new HashMap();

      RepositoryResult rr = session.listObjects(Type.RESOURCE);
      RepositoryResult.Row row = null;
      String name = null;

      if (rr != null) {
         while (rr.hasNext()) {
            row = rr.next();
            if (row != null) {
               name = row.getName();
               if (name != null) {
                  map.put(name, name);
               }
            }
         }
      }

      return map;
   }

   private static Checkbox newCheckbox(String title, String name, boolean checked) {
      Checkbox cb = new Checkbox();
      cb.setLabel(title);
      cb.setName(name);
      cb.setChecked(checked);
      return cb;
   }

   // ----------------------------------------------------------
   //
   // Process request methods
   //
   // ----------------------------------------------------------

   @Override
   public String process(RequestState req) throws GarrefenException {
      final String METHOD = "process";
      if (TRACE.level1(METHOD)) {
         Object args[] = { req};
         TRACE.entry1(METHOD, args);
      }
      String nextUrl = null;
      setRequestState(req);
      _postData = null;

      // Okay handle the request from the UI.
      // Might have a file upload
      String filePath = null;
      InputStream contentStream = null;

      RequestTokenizer rt = new RequestTokenizer(req.getRequest());
      int i = 0;
      String parameterName = null;
      String parameterValue = null;
      while (rt.nextParameter() != null) {
         parameterName = rt.getName();
         if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "parameterName [" + i + "]=" + parameterName);

         if (LOAD_FILE.equals(parameterName)) {
            filePath = rt.getFileName();
            contentStream = rt.getContentStream();
            break;
         }
         else {

            parameterValue = rt.getContentString();
            if (TRACE.level3(METHOD))
               TRACE.info3(METHOD, "parameterValue[" + i + "]="
                     + parameterValue);

            if (_postData == null) {
               _postData = new HashMap();
            }
            addPostData(parameterName, parameterValue);
         }
         i++;
      }

      if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "_postData=" + _postData);

      if (_postData == null) {
         try {
            _postData = req.getParameterMap();
         }
         catch (IOException ex) {
            TRACE.caught1(METHOD, ex);
         }
      }

      String id = req.getParameter(_postData, "id");
      String command = req.getParameter(_postData, "command");

      if (TRACE.level3(METHOD)) {
         TRACE.info3(METHOD, "id='" + id + "'");
         TRACE.info3(METHOD, "command='" + command + "'");
      }

      // Process the command
      if ((command == null) || (command.length() == 0)) {
         // no command
      }
      else if (command.equals("cmdRepaint")) {
         // nothing to do, the page is repainted
      }
      else if ("Cancel".equals(command)) {
         nextUrl = getCancelURL();
      }
      else if (COMMAND_OK.equals(command)) {
         BufferedReader inputStream = null;
         try {
            // generate the input stream
            if ((filePath != null) && (filePath.length() > 0)) {
               inputStream = new BufferedReader(new InputStreamReader(contentStream));
            }
            process(inputStream, req, filePath);
         }
         catch (IOException ex) {
            throw new com.garrefen.util.IOException(ex);
         }
         finally {
            if (inputStream != null) {
               try {
                  inputStream.close();
               }
               catch (IOException ex) {
                  throw new com.garrefen.util.IOException(ex);
               }
            }
         }
      }
      else if (COMMAND_RESTART.equals(command)) {
         _postData = null;
      }
      else if (command.startsWith(CMD_DL)) {
         doDownload(req.getResponse(), command);
      }
      else {
         addError(new Message("UI_BULKOPFORM_JAVA_UNKNOWN_CMD", command));

      }

      TRACE.exit1(METHOD, nextUrl);

      return nextUrl;
   }

   /**
    * Redirect to the servlet/streamdownload URL.
    * 
    * @param response
    *           The ServletResponse
    */
   private String doDownload(HttpServletResponse response, String command) {
      final String METHOD = "doDownload";
      String taskId = command.substring(CMD_DL.length());

      String redirectURL = "../servlet/streamdownload?id=" + URLUTF8Encoder.encode(taskId);
      try {
         response.sendRedirect(response.encodeRedirectURL(redirectURL));
      } catch (java.io.IOException e) {
         TRACE.caught3(METHOD, e);
      }
      return redirectURL;
   }

   private void addPostData(String name, String value) {
      Object data = _postData.get(name);
      if (data == null) {
         // No previous value for that parameter.
         _postData.put(name, value);
      }
      else if (data instanceof List) {
         // Parameter seen more than twice - already a list.
         ((List) data).add(value);
      }
      else {
         // Parameter already seen - need to make a list.
         List list = new ArrayList();
         list.add(data);
         list.add(value);
         _postData.put(name, list);
      }
   }

   /**
    * @param inputStream
    * @param req
    * @param filePath
    * @throws GarrefenException
    * @throws IOException
    */
   private void process(BufferedReader inputStream, RequestState req, String filePath)
         throws GarrefenException, IOException {
      final String METHOD = "process(inputStream,req,filePath)";
      TRACE.entry2(METHOD);

      String bulkOp = req.getParameter(_postData, BULK_OP);
      if (bulkOp == null) {
         throw new GarrefenException(new Message("UI_BULKOPFORM_JAVA_NO_OP"));
      }

      if (bulkOp.equals(BulkOpForm.OP_FROM_INPUT)) {
         processInput(inputStream, req, filePath);
      }
      else {
         // Process the object list.
         processUsers(inputStream, req, filePath);
      }

      TRACE.exit2(METHOD);
   }

   private void processInput(BufferedReader inputStream, 
         RequestState req, String filePath) 
   throws GarrefenException, IOException {
      final String METHOD = "processInput";
      TRACE.entry2(METHOD);
      
      Session s = req.getGarrefenSession();
      BulkOpCSVParser parser = new BulkOpCSVParser(s);
      BulkOpCSVParser.ParseOptions parseOptions = getParseOptions();
      
      // Parse csv from file.
      if (inputStream != null) {
         parser.parse(inputStream, parseOptions);
      }
      else {
         // Parse csv string from text area.
         String inputString = 
            req.getParameter(_postData, TEXT_AREA);
         if (inputString != null) {
            parser.parse(inputString, parseOptions);
         }
      }
      
      boolean abort = true;
      BulkOpInput bulkOpInput = parser.getBulkOpInput();
      try {
         GarrefenResult result = parser.getResult();
         if (result.hasError()) {
            setResultError(result, req);
         }
         // No errors, launch task.
         else if ((bulkOpInput != null) && (bulkOpInput.getNumOps() > 0)) {
            boolean allowDeletes = XmlUtil.getBooleanValue(
                  req.getParameter(_postData, ALLOW_DELETES));

            Map options = null;
            if (!allowDeletes) {
               options = new HashMap();
               options.put("noDelete", "true");
            }
            
            boolean allowCreates = XmlUtil.getBooleanValue(
                  req.getParameter(_postData, ALLOW_CREATES));
            if (!allowCreates) {
               if (options == null) {
                  options = new HashMap();
               }
               options.put("noCreate", "true");
            }
            
            Map checkinOptions = null;
            boolean lhUserOnly =         
                  XmlUtil.getBooleanValue(req.getParameter(_postData, LH_USER_ONLY));
            if (lhUserOnly) {
               checkinOptions = new HashMap();
               checkinOptions.put("NoReprovision", "true");
            }
               
            Map checkoutOptions = null;
            boolean noFetch =         
                  XmlUtil.getBooleanValue(req.getParameter(_postData, NO_FETCH));            
            if (noFetch) {
               checkoutOptions = new HashMap();
               checkoutOptions.put("NoFetch", "true");               
            }

            boolean applyMetaView =
               XmlUtil.getBooleanValue(req.getParameter(_postData, APPLY_META_VIEW));
            if (applyMetaView) {
               if (null == checkinOptions) {
                  checkinOptions = new HashMap();
               }
               if (null == checkoutOptions) {
                  checkoutOptions = new HashMap();
               }
               checkinOptions.put("ApplyMetaView", "true");               
               checkoutOptions.put("ApplyMetaView", "true");
            }
            
            abort =
               !launchBulkTask(bulkOpInput, 
                  parser.getOpFieldNames(), 
                  options, 
                  checkoutOptions,
                  checkinOptions, 
                  filePath, 
                  req.getGarrefenSession(), 
                  req);
         }
         else if (inputStream == null) {
            addError(new Message("UI_BULKOPFORM_JAVA_NO_INPUT"));
         }
         else {
            addError(new Message("UI_BULKOPFORM_JAVA_NO_INPUT_FILE"));
         }
      }
      finally {
         if (abort && (bulkOpInput != null)) {
            bulkOpInput.abort();
         }
      }

      TRACE.exit2(METHOD);
   }
   
   private BulkOpCSVParser.ParseOptions getParseOptions() {
      BulkOpCSVParser.ParseOptions options = 
         new BulkOpCSVParser.ParseOptions();
      
      options.setObjectNameField("user");
      
      String correlationRuleId = getCorrelationRuleId();
      if (correlationRuleId == null) {
         Set requiredColumns = new HashSet();
         requiredColumns.add("user");
         options.setRequiredColumns(requiredColumns);         
      }
      
      options.setNameOptionalOps(UserOpContext.CORRELATABLE_OPS);
      options.setRequiredOpFields(UserOpContext.REQUIRED_OP_FIELDS);
      
      return options;
   }

   /**
    * Performs all the steps necessary to cause a bulk task to 
    * be executed given a list of users.
    * 
    * @param userStream The stream type that represents the list of users.
    * @param req Encapsulates the user input.
    * @param filePath The name of the file that represents the user list.
    * 
    * @throws GarrefenException
    * @throws IOException
    */
   private void processUsers(BufferedReader userStream, RequestState req, String filePath)
         throws GarrefenException, IOException {
      final String METHOD = "processUsers";
      TRACE.entry2(METHOD);

      Session session = req.getGarrefenSession();
      BulkOpInput bulkOpInput = new BulkOpInput(session);
      BulkOpTask.Op op = null;

      // Validate the inputs, don't allow user to set resource to none
      // -----------------------
      List resources = new ArrayList();
      // Check for the "Target LH resources only" flag. Keeping this flag
      // separate from "resources selected" from above so that the behaviour
      // of this can change based on whether anything other than "target LH
      // resources only" is selected
      String resRadio = req.getParameter(_postData, ALL_RESOURCES);
      boolean lhRes = XmlUtil.getBooleanValue(req.getParameter(_postData, LH_RESOURCE));

      if (lhRes && RES_ALL.equals(resRadio)) {
         // "all" resources.
         resources.add("all");
      }
      else if (!lhRes && RES_ALL.equals(resRadio)) {
         // All resources except Lighthouse.
         resources.add("resonly");
      }
      else {

         if (lhRes) {
            // Lighthouse Resources
            resources.add("Lighthouse");
         }

         String value = req.getParameter(_postData, "bulkRes_selected");
         List selectedRes = MultiSelect.parsePostValue(value);

         if ((selectedRes != null) && (RES_SELECTED.equals(resRadio))) {
            resources.addAll(selectedRes);
         }
      }

      boolean abort = true;
      try {

         // add the input stream to the bulkAction
         String line = null;
         if (userStream != null) {
            line = userStream.readLine();
            while (line != null) {
               line = line.trim();
               if (line.length() > 0) {
                  addOp(bulkOpInput, _postData, line, resources);
               }
               line = userStream.readLine();
            }
         }

         // Now check in the request parameters for values
         String usersString =
               req.getParameter(_postData, TEXT_AREA);
         if (usersString != null) {
            List users = Util.decodeNewlineString(usersString, true);

            if (users != null && users.size() > 0) {
               Iterator iter = users.iterator();
               while (iter.hasNext()) {
                  line = (String) iter.next();
                  if (line != null) {
                     line = line.trim();
                     if (line.length() > 0) {
                        addOp(bulkOpInput, _postData, line, resources);
                     }
                  }
               }
            }
         }

         boolean launchTask = true;
         if (resources.size() == 0) {
            addError(new Message("UI_BULKOPFORM_JAVA_NO_ACCTS"));
            launchTask = false;
         }

         if (bulkOpInput.getNumOps() > 0) {
            bulkOpInput.done();

            // Actually launch the task
            if (launchTask) {
               List fieldNames = new ArrayList();
               fieldNames.add("resources");
               abort =
                  !launchBulkTask(bulkOpInput, 
                     fieldNames, 
                     null, 
                     null,
                     null,
                     filePath, 
                     session, 
                     req);
            }
         }
         else {
            addError(new Message("UI_BULKOPFORM_JAVA_NO_USERS"));
         }
      }
      finally {
         if (abort) {
            bulkOpInput.abort();
         }
      }

      TRACE.exit2(METHOD);
   }

   /**
    * Add an op to the bulkOpInput.
    * 
    * @param bulkOpInput
    * @param postData
    * @param user
    * @param resources
    */
   private void addOp(BulkOpInput bulkOpInput, Map postData, String user, List resources)
         throws GarrefenException {
      BulkOpTask.Op op = new BulkOpTask.Op();
      op.setType(RequestState.getParameter(postData, BULK_OP));
      op.setObjectName(user);
      op.addField("resources", resources);
      bulkOpInput.add(op);
   }

   /**
    * Launches the bulk task.
    * 
    * @param bulkOpInput
    *           the BulkOpInput that represents all the ops for this task.
    * @param fields
    * @param fileString
    *           the path for the input file, or null if not from a file.
    * @param session
    *           the session.
    * @return true if the task has successfully started.
    */
   private boolean launchBulkTask(BulkOpInput bulkOpInput, List fields, Map options, 
         Map checkoutOptions, Map checkinOptions, 
         String fileString, Session session, RequestState requestState)
         throws GarrefenException {
      final String METHOD = "launchBulkTask";
      TRACE.entry2(METHOD);

      boolean ok = false;

      TaskTemplate tt = new TaskTemplate();
      TaskDefinition def = session.getTaskDefinition("Bulk Actions Task");
      tt.setDefinition(def);

      GenericObject variables = new GenericObject();
      variables.put("numOps", bulkOpInput.getNumOps());
      variables.put("fieldNames", fields);

      // Put option to bypass provisioning into the initial processInputs for
      // the task.
      if (options != null) {
        Map inputs = new HashMap();
        inputs.put("options", options);
        variables.put("processInputs", inputs);
      }

      // Put checkout options into task.
      if (checkoutOptions != null) {
        variables.put("checkoutOptions", checkoutOptions);
      }

      // Put checkin options into task.
      if (checkinOptions != null) {
        variables.put("checkinOptions", checkinOptions);
      }

      String resultsPerPage = getRequestState().getParameter(_postData, BulkOpForm.RESULTS_PER_PAGE);
      if (resultsPerPage != null) {
         variables.put("resultsPerPage", resultsPerPage);
      }

      String correlationRuleId = getCorrelationRuleId();
      if (correlationRuleId != null) {
         variables.put("correlationRuleId", correlationRuleId);
      }
      
      String confirmationRuleId = getConfirmationRuleId();
      if (confirmationRuleId != null) {
         variables.put("confirmationRuleId", confirmationRuleId);
      }
      
      tt.setVariables(variables);

      // Substitute the parameters used in generating the label
      String bulkOp = RequestState.getParameter(_postData, BulkOpForm.BULK_OP);
      Message opName;
      if (bulkOp.equals(BulkOpForm.OP_FROM_INPUT)) {
         opName = new Message("UI_BULKOPFORM_JAVA_ACTIONS");
      }
      else {
         opName = BulkOpTask.Op.getOpTypeDisplayName(bulkOp);
      }
      Message taskName =
            new Message("UI_BULKOPFORM_JAVA_TASK_NAME", 
               opName, 
               Util.dateToString());
      tt.setTaskName(taskName.toString(session.getLocale()));

      Message desc;
      if (fileString != null) {
         desc = 
            new Message("UI_BULKOPFORM_JAVA_PROCESS_DESC_WITH_FILE", 
               fileString);
      }
      else {
         desc = new Message("UI_BULKOPFORM_JAVA_PROCESS_DESC");
      }

      tt.setDescription(desc.toString(session.getLocale()));
      tt.setSubject(session.getSubject());

      // Add objects into task instance. Since the objectNames might be large
      // put the ops into the inputObjects.
      List inputObjs = bulkOpInput.getInputObjs();
      variables.put("inputObjects", inputObjs);

      // Launch the task instance
      TaskInstance ti = session.runTask(tt);

      // only do the following if we did get a task handle
      if (ti != null) {
         GarrefenResult result = ti.getResult();

         if (TRACE.level4(METHOD) && (result != null)) {
            TRACE.info4(METHOD, "TaskInstance result:\n" + result.toXml());
         }
         // Is there an error?
         if ((result != null) && result.hasError()) {
            if (result.getResult("BULK_TASK_STARTED") == null) {
               setResultError(result, requestState);
            }
            else {
               ok = true;
               setResult(result);
               _taskId = ti.getId();
            }
         }
         else {
            ok = true;
            setResult(result);
            _taskId = ti.getId();
         }
      }

      TRACE.exit2(METHOD);
      return ok;
   }
   
   private String getCorrelationRuleId() {
      // A convenience here: user not interested in correlation on could have the 
      // option set to 'nothing' hard set by bulk page itself or even nothing
      // at all.
      String correlationRuleId = getRequestState().getParameter(_postData, CORRELATION_RULE_ID);
      if (("UI_BULKOPFORM_JAVA_DO_NOT_CORRELATE".equals(correlationRuleId)) || 
          ("UI_BULKOPFORM_JAVA_NO_CORRELATION_RULES".equals(correlationRuleId))) {
         correlationRuleId = null;
      }
      return correlationRuleId;
   }

   private String getConfirmationRuleId() {
      // A convenience here: user not interested in confirmation on could have the 
      // option set to 'nothing' hard set by bulk page itself or even nothing
      // at all.
      String confirmationRuleId = getRequestState().getParameter(_postData, CONFIRMATION_RULE_ID);
      if (("UI_BULKOPFORM_JAVA_DO_NOT_CONFIRM".equals(confirmationRuleId)) || 
          ("UI_BULKOPFORM_JAVA_NO_CONFIRMATION_RULES".equals(confirmationRuleId))) {
         confirmationRuleId = null;
      }
      return confirmationRuleId;
   }

   private List subList(List source, int start, int end) {

      List subList = source.subList(start, end);
      List list = null;
      if (subList != null) {
         list = new ArrayList(subList.size());
         list.addAll(subList);
      }

      return list;
   }

   /**
    * Parses errors from the result and adds them to the page state.
    * 
    * @param result
    *           the GarrefenResult from the BulkTask.
    */
   private void setResultError(GarrefenResult result, RequestState requestState)
         throws GarrefenException {
      List errors = result.getErrors(requestState.getLocale());
      for (Object error : errors) {
         addError(error.toString());
      }
   }

   private boolean isAuditorUI(Session s) {
      return "Auditor".equalsIgnoreCase(s.getSubject().getLoginApplication());
   }
} // class BulkOpForm
