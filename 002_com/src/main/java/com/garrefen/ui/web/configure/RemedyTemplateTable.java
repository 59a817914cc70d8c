/*
 * Builds the list page for Remedy templates after checking that the session may list REMEDY_CONFIG
 * objects. It queries configuration objects whose config type equals RemedyTemplate and shows each
 * one as a sorted, linkable, multi-selectable row with one Name column. It then adds New, Delete
 * and Cancel buttons. Columns and buttons are set on every call; rows are set only when the query
 * returns a result.
 */
package com.garrefen.ui.web.configure;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * The RemedyTemplateTable class generates an HTML table which
 * includes the remedy template objects.
 */
public class RemedyTemplateTable extends Table {

    public static final String code_id = 
   "$Id: RemedyTemplateTable.java,v 1.4 2008/11/05 21:57:34 user02 Exp $";

    @Override
    public void generate(HttpSession     session, 
                         ServletRequest  rq, 
                         Session         garrefen,
                         HttpServletResponse response)
        throws GarrefenException {

        //AccessCheck permission
        garrefen.checkPermission(Type.REMEDY_CONFIG, Right.LIST);
             
        setGenerateLinks(true);
        setMultiSelect(true);
        
        // numCols is taken from this list's size, so every row's values array matches the column
        // count. Adding a column here means filling the extra slot in each row below.
        ArrayList l = new ArrayList();        
        l.add(new Column("Name", "UI_REMEDYTEMPLATETABLE_JAVA_COL_LABEL_NAME"));
        
        Column columns[] = new Column[l.size()];
        columns = (Column []) l.toArray(columns);
        setColumns(columns);
        
        int numCols = l.size();
        ArrayList forms = null;
        
        // Limit the objects to remedy templates
        AttributeCondition [] ac = new AttributeCondition[] {
            new AttributeCondition(Attribute.CONFIG_TYPE, AttributeCondition.Operator.EQUALS, "RemedyTemplate")
        };
        RepositoryResult rows = garrefen.listObjects(Type.CONFIGURATION, ac);
        // With a null result, setRows and sort are skipped, so the table is left with columns and
        // buttons only.
        if (rows != null) {
            
            ArrayList list = new ArrayList();
            while (rows.hasNext()) {
                RepositoryResult.Row r = rows.next();
                             
                Object[] values = new Object[numCols];
                
                // Name
                values[0] = r.getName();
                
                // The row is keyed by the object id while the name is what is shown, so links and
                // selections carry the id.
                Row row = new Row(r.getId(), values);
                list.add(row);
                
            }
            Row rowArray[] = new Row[list.size()];
            rowArray = (Row [])list.toArray(rowArray);
            setRows(rowArray);
            // Sorting runs after setRows because it orders the rows already set.
            sort();
        }
        
        // The buttons are added even when there are no rows, so New is still offered on an empty
        // list.
        ArrayList buttons = new ArrayList();
        buttons.add(new Button("New", "UI_NEW_LABEL"));
        buttons.add(new Button("Delete", "UI_DEL_LABEL"));
        buttons.add(new Button("Cancel", "UI_CANCEL_LABEL"));
        
        Button buttonArray[] = new Button[buttons.size()];
        buttonArray = (Button []) buttons.toArray(buttonArray);
        setButtons(buttonArray);	
    }
}
