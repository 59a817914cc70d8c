package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Attribute;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.SnapShot;
import com.garrefen.object.SnapShotUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Link;
import com.garrefen.ui.util.html.Row;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.ui.util.html.Text;
import com.garrefen.util.StringUtil;
import com.garrefen.util.URLBuilder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *    Extension allows user to create, delete, compare and export SnapShots
 *
 **/ 
public class SnapShotManagement extends PageProcessor {


    /**
     * Version control keyword string; it is not read anywhere in this class.
     */
    public static final String code_id = "$Id: SnapShotManagement.java,v 1.11 2009/06/18 18:38:27 dev1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.debug.SnapShotManagement";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Request parameter names for the form fields. Create reads a text field, Delete reads one
     * select box, and Compare reads two.
     */
    private static final String ID_CREATE = "ID_CREATE";
    
    private static final String ID_DELETE = "ID_DELETE";
    
    private static final String ID_LFTCMP = "ID_LFTCMP";
    
    private static final String ID_RGTCMP = "ID_RGTCMP";
    
    // Command is really an inner enum class.
    private static final class Command extends com.garrefen.util.Enum {
        private Command(String name) {
            super(name, name, null);
        }
        public static final Command CREATE = new Command("Create");
        public static final Command DELETE = new Command("Delete");
        public static final Command CANCEL = new Command("Cancel");
        public static final Command COMPARE = new Command("Compare");
    }
    
    /**
     * Maps a command name to the form field that holds its argument. Only Create and Delete are
     * entered, so the shared branch in processCommand finds its field here.
     */
    private static final Map CMDNAME_ID = new HashMap();

    static { 
        CMDNAME_ID.put(Command.CREATE.getName(), ID_CREATE);
        CMDNAME_ID.put(Command.DELETE.getName(), ID_DELETE);
    }
    
    private static final String ERR_MSG = "ERR_MSG";
    
    private static final String EXPORT_URL = "debug/Export_Object.jsp";
    
    /**
     * These attributes are stripped from both XML strings before comparing. Two copies of an
     * object that differ only in these bookkeeping values therefore count as equal.
     */
    private static final String[] ATTR_TO_STRIP = {Attribute.CREATE_DATE.getName(),
                                            Attribute.LAST_MOD_DATE.getName(),
                                            Attribute.LAST_PASSWORD_UPDATE.getName(),
                                            Attribute.LAST_MOD.getName(),
                                            Attribute.COUNTER.getName(), 
                                            Attribute.CREATOR.getName(),
                                            Attribute.ID.getName(),
                                            Attribute.REPO_MOD.getName(),
                                            "objectLocationID"};

    /**
     * Both ids stay null until a Compare command sets them. displayComparison draws nothing while
     * either one is null.
     */
    private String _leftId = null;
    private String _rightId = null;
    
    public String getLeftId() {
        return this._leftId;
    }
    
    public void setLeftId(String left_id) {
        this._leftId = left_id;
    }
    
    public String getRightId() {
        return this._rightId;
    }

    public void setRightId(String right_id) {
        this._rightId = right_id;
    }
    
    public SnapShotManagement() {
        super();
    }

    @Override
    public String process(RequestState reqState)
        throws GarrefenException {

        final String METHOD = "process";
        
        TRACE.entry1(METHOD);
        
        // The base processing result is the default next URL, and processCommand may replace it.
        String nextURL = super.process(reqState);
        
        TRACE.variable3(METHOD, "_command=", _command);
        
        if(getCommand() != null) {
            nextURL = processCommand(nextURL, reqState);
        }
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }    
    
    public HtmlPage generate()  
        throws GarrefenException {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);
        HtmlPage page = new HtmlPage();
        page.setTitle(getTitle());
        page.setSubTitle(getSubTitle());

        // The comparison is added after the choice table and Cancel button, so it always appears
        // below the controls.
        displayChoiceTable(page);
        page.add(getCommandButton(Command.CANCEL));
        displayComparison(page);
        TRACE.exit1(METHOD);
        return page;
    }
    
    private LighthouseContext getContext() {
        return getRequestState().getLighthouseContext();
    }
    
    /**
     * Get SnapShotUtil object to access the snap shot
     */
    private SnapShotUtil getSnapShotUtil() {
        // A new SnapShotUtil is built on every call, bound to the current request's context.
        return new SnapShotUtil(getContext());
    }
    
    /**
     * Convenience method for creating a select box component with 
     * an id and list of values 
     */
    private Select getSelectBox(String id, Map values) {
        Select ret = new Select();
        ret.setName(id);
        ret.setValueMap(values);
        return ret;
    }
    
    protected Button getCommandButton(Command cmd) throws
            GarrefenException {

        final String METHOD = "getCommandButton";
        
        TRACE.entry1(METHOD);
        
        Button btn = new Button();
        btn.setName(cmd.getName());
        btn.setCommand(cmd.getName());
        btn.setLabel(cmd.getDisplayName());
        btn.setAlign("right");
        
        // Cancel rewrites the form action to the cancel URL in the browser and then submits.
        if(cmd.equals(Command.CANCEL)) {
            StringBuffer buf = new StringBuffer();
            buf.append("this.form.action='");
            buf.append(getCancelURL());
            buf.append("';form.submit();");
            btn.setOnClick(buf.toString());
        }

        TRACE.exit1(METHOD, btn);
        return btn;
    }
    
    /**
     * Compare the two objects
     */
    private int compare(PersistentObject po1, PersistentObject po2) {
        // The objects are compared by their serialized XML. Any XML difference left after
        // compareObjectStrings strips it counts as a difference.
        String s1 = po1.toXml();
        String s2 = po2.toXml();
        
        return compareObjectStrings(s1,s2);
    }
    
    /**
     * Get SnapShot and get mapping of PersistentObjects stored in its extension
     * @param id  Id of the SnapShot
     * @throws GarrefenException
     */
    private Map getExtensionMap(String id) 
        throws GarrefenException {
        // The extension is cast to a Map of object id to PersistentObject. A missing snapshot or a
        // null extension throws instead of being treated as empty.
        Map ret = null;
        SnapShot snap = getSnapShotUtil().get(id);
        if(snap == null)
            throw new GarrefenException("Can not find SnapShot!");
        ret = (Map)snap.getExtension();
        if(ret == null)
            throw new GarrefenException(
                  "Failure extension is not suppose to null!");
        return ret;
    }

    /**
     * Display table containing  controls for SnapShot creation 
     * deletion and comparisons
     * @param page   HtmlPage to add table to.
     * @throws GarrefenException
     */
    private void displayChoiceTable(HtmlPage page)
        throws GarrefenException {
        
        final String METHOD = "displayChoiceTable";
        TRACE.entry1(METHOD);
        
        List row = null;
        Select sel = null;
        
        // Keys are snapshot ids and values are display names. The same map feeds every select box
        // and every export link.
        Map idName = getSnapShotUtil().getIdName();
        
        if(TRACE.level3(METHOD)) {
            TRACE.info(0L, METHOD, "Map Id->Name:" + idName);
        }
        String[] ssid    = new String[idName.size()];
        idName.keySet().toArray(ssid);

        String[] ssnames = new String[idName.size()];  
        idName.values().toArray(ssnames);
        
        SimpleTable table = new SimpleTable();
        table.setBorder(0);
        
        // 0th row
        row = new ArrayList();
        row.add(getCommandButton(Command.CREATE));
        // Empty text field; its submitted value is passed to SnapShotUtil.create.
        row.add(new Text("", ID_CREATE, ""));
        table.addRow(row);
   
        // 1st row
        row = new ArrayList();
        row.add(getCommandButton(Command.DELETE));
        row.add(getSelectBox(ID_DELETE, idName));
        table.addRow(row);
        
        // 2nd row
        row = new ArrayList();
        row.add(getCommandButton(Command.COMPARE));
        Row r = new Row();
        r.add(getSelectBox(ID_LFTCMP, idName));
        r.add(getSelectBox(ID_RGTCMP, idName));
        row.add(r);
        table.addRow(row);
 
        // 3rd row
         row = new ArrayList();
         Component c = new Label("Export");
         c.setAlign("right");
         row.add(c);
         r = new Row();
         // One export link per snapshot. The link shows the name but passes the id as
         // Object_Name_or_ID with type SnapShot.
         Iterator iter =  idName.entrySet().iterator();
         while(iter.hasNext()) {
             Map.Entry entry = (Map.Entry)iter.next();
             String id = entry.getKey().toString();
             String name = entry.getValue().toString();
             URLBuilder url = new URLBuilder();
             url.setBase(EXPORT_URL);
             url.put("Object_Name_or_ID", id);
             url.put("Object_Type", "SnapShot");
             Link l = new Link();
             l.setLabel(name);
             l.setURL(url.toString());
             r.add(l);
         }
         row.add(r);
         table.addRow(row);
        page.add(table);
        
        TRACE.exit1(METHOD);
    }
    
    /**
     * Builds the key type + "." + name; a type string "Role" and name "Auditor" give
     * "Role.Auditor".
     */
    private String getIdxKey(PersistentObject obj) {
        String name = obj.getName();
        String type = obj.getType().toString();
        return (new StringBuffer()).append(type).append(".").append(
            name).toString();
    }
    
    /**
     * Builds a map with Obj.getType().toString() + "." + Obj.getName()
     * as the keys. Each key gets mapped to the SnapShot extension map's key.
     * @param objs      Mapping of Ids to objects to index 
     */
    private Map buildTypeNameIndex(Map objs) {
        // When two objects share type and name, the later one in map iteration order overwrites
        // the earlier, so only one id is kept per key.
        String idx_key = null;
        Map ret = new HashMap();
        
        Iterator iter = objs.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            idx_key = getIdxKey((PersistentObject)entry.getValue());
            ret.put(idx_key, entry.getKey().toString());
        }
        return ret;
    }
    
    /**
     * Try to find a matching PersistentObject that is in the storage map,
     * first by id and then by type and name.
     */
    private PersistentObject findMatchingObject(PersistentObject obj, Map stor, Map idx) {
        // Matches by id first and falls back to the type.name index. An object whose id differs
        // between the snapshots but whose type and name agree still matches.
        String id = obj.getId();
        PersistentObject ret = (PersistentObject)stor.get(id);
        if(ret == null) {
            String idx_key = getIdxKey(obj);
            id = (String)idx.get(idx_key);
            if(id != null) {
                ret = (PersistentObject)stor.get(id);
            }
        }
        return ret;
    }
    
    /**
     * Display comparison table for the two snap shots specified by Id. Nothing
     * is displayed if nothing is selected for either side. Order of comparison
     * as presented in the table is listed left then right.
     * 
     * @param page  HtmlPage of which to get the appended  table
     * @throws GarrefenException
     */
    private void displayComparison(HtmlPage page) 
        throws GarrefenException {
        final String METHOD = "displayComparison";
        TRACE.entry1(METHOD);
        
        if(getRightId() != null && 
           getLeftId() != null) {
            
            // Despite its name, this map goes from id to name, the same as in displayChoiceTable.
            Map nameId   = getSnapShotUtil().getIdName();
            
            String leftId  = getLeftId();
            Map leftMap    = getExtensionMap(leftId);
            String leftName   = nameId.get(leftId).toString();

            String rightId   = getRightId();
            Map rightMap       = getExtensionMap(rightId);
            String rightName  = nameId.get(rightId).toString();
            
            List row      = null;
            SimpleTable table = new SimpleTable();
            
            table.addColumn("Type");
            table.addColumn("Name");
            table.addColumn(leftName);
            table.addColumn(rightName);
            
            Map leftIdx  = buildTypeNameIndex(leftMap);
            Map rightIdx = buildTypeNameIndex(rightMap);
            
            PersistentObject leftObj  = null;
            PersistentObject rightObj = null;
            
            boolean diff = false;
            
            // First pass over the left side. It adds rows only for objects missing on the right or
            // whose stripped XML differs; identical pairs add no row.
            Iterator iter =  leftMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                leftObj = (PersistentObject)entry.getValue();
                rightObj = findMatchingObject(leftObj, rightMap, rightIdx);
                row = new ArrayList(4);
                row.add(new Label(leftObj.getType().toString()));
                row.add(new Label(leftObj.getName()));
                if(rightObj == null) {
                    row.add(new Label("Present"));
                    row.add(new Label("Absent"));
                    table.addRow(row);
                    diff = true;
                } else if(compare(leftObj,rightObj) != 0) {
                    row.add(new Label("Different"));
                    row.add(new Label("Different"));
                    table.addRow(row);
                    diff = true;
                }
                row = null;
                leftObj = null;
                rightObj = null;
            }

            iter = null;
            // Second pass adds only objects present on the right alone. Matched pairs were already
            // handled in the first pass.
            iter =  rightMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                rightObj = (PersistentObject)entry.getValue();
                // Matching runs in reverse with the same id-then-type.name rule.
                if(findMatchingObject(rightObj, leftMap, leftIdx) != null)
                    continue;
                diff = true;
                row = new ArrayList(4);
                row.add(new Label(rightObj.getType().toString()));
                row.add(new Label(rightObj.getName()));
                row.add(new Label("Absent"));
                row.add(new Label("Present"));
                table.addRow(row);
                row = null;
                rightObj = null;
            }
            iter = null;
            
            // The table is shown only if at least one row was added.
            if(diff) {
                page.add(table);
            } else {
                page.add(new Label("No differences found.."));
            }
            leftMap.clear();
            leftMap = null;
            
            rightMap.clear();
            rightMap = null;
        }
        TRACE.exit1(METHOD);
    }
    
    /**
     * Dispatches based on what kind of command was selected.
     * 
     * @param def    Default string to return if all goes as expected
     * @param reqState RequestState of the command
     * @return the appropriate return string 
     * @throws GarrefenException
     */
    private String processCommand(String def, RequestState reqState) 
        throws GarrefenException {
    
        String ret = def;
        
        // Cancel and Compare are checked first. Any other command falls through to the shared
        // Create/Delete branch.
        if(isCommand(Command.CANCEL.getName())) {
            ret = getCancelURL();
        } else if(isCommand(Command.COMPARE.getName())) {
            ret = processCompare(def, reqState);
        } else {
            // This is common code for both create and delete
            String name = getParameter((String)CMDNAME_ID.get(getCommand()));
            // An empty value aborts with an exception before anything is created or removed.
            if(Util.length(name) <= 0) {
                throw new GarrefenException("Failed to get a valid id!");
            }
            SnapShotUtil util = getSnapShotUtil();
            if(isCommand(Command.CREATE.getName())) {
                util.create(name);
            } else if(isCommand(Command.DELETE.getName())) {
                util.remove(name);
            } 
        }
        return ret;
    }

    /**
     * Reads the comparison select boxes from the request parameters and sets
     * the '_leftId' and '_rightId' members.
     * 
     * @param def       Default return string to go to which is returned when 
     *                  processing is done
     * @param reqState  RequestState object to use
     * 
     * @return def  Default next page
     * @throws GarrefenException
     */
    private String processCompare(String def, RequestState reqState) 
        throws GarrefenException {
        // This only records the two selected ids. The comparison itself is drawn later by generate
        // through displayComparison.
        String param = null;
        param = getParameter(ID_LFTCMP);
        setLeftId(param);
        param = getParameter(ID_RGTCMP);
        setRightId(param);
        return def;
    }

    /**
     * Compares the XML of two persistent objects that are stored in the snap shot map.
     * Strips out the attributes in ATTR_TO_STRIP, newlines and XML comments, then
     * compares with String.compareTo.  
     * 
     * @param s1  XML of the first object.
     * @param s2  XML of the second object
     * @return negative if s1 < s2, 0 if equal, and positive if s1 > s2
     */ 
    private int compareObjectStrings(String s1, String s2) {
        
        final String METHOD = "compareObjectStrings";

        TRACE.entry1(METHOD);

        // Strip out things that need to be stripped
        for(int i = 0; i < ATTR_TO_STRIP.length; i++) {
            String attr = ATTR_TO_STRIP[i];
            s1 = StringUtil.stripXmlAttribute(s1, attr);
            s2 = StringUtil.stripXmlAttribute(s2, attr); 
        }

        s1 = StringUtil.stripNewlines(s1);
        s2 = StringUtil.stripNewlines(s2);

        s1 = StringUtil.stripXmlComments(s1);
        s2 = StringUtil.stripXmlComments(s2);

        // The caller in this class only tests for zero; the sign of a non-zero result is not used.
        int ret = s1.compareTo(s2);
        
        // The full stripped XML of both sides is traced only when the objects differ and level 3
        // tracing is on.
        if((ret != 0) && TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "Left: " + s1);
            TRACE.info3(METHOD, "Right: " + s2);
        }
        TRACE.exit1(METHOD, ret);
        return ret;
    }        
}
