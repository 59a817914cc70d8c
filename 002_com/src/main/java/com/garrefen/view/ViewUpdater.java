package com.garrefen.view;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the forms and workflows in the repository up to the current
 * view layout (console upgradeViews): every reference to a view attribute
 * that has moved is rewritten to its new path, and each object changed is
 * stored again.
 */
public class ViewUpdater {

    public static final String code_id =
        "$Id: ViewUpdater.java,v 1.1 2026/12/17 devuser Exp $";

    /** Old view attribute path -> new one. */
    static final String[][] MOVED = {
        { "garrefen.password", "password.password" },
        { "garrefen.confirmPassword", "password.confirmPassword" },
        { "garrefen.accounts", "accountInfo.accounts" },
    };

    /** The types whose objects hold forms and workflows. */
    static final Type[] TYPES = { Type.CONFIGURATION, Type.TASK_DEFINITION };

    int _updated;

    public ViewUpdater() {
    }

    /** The XML with the moved paths rewritten; the same string when none. */
    static String upgrade(String xml) {
        String s = xml;
        for (int i = 0; i < MOVED.length; i++) {
            Pattern p = Pattern.compile(Pattern.quote(MOVED[i][0]) + "(?![A-Za-z0-9_])");
            s = p.matcher(s).replaceAll(Matcher.quoteReplacement(MOVED[i][1]));
        }
        return s;
    }

    public void process(Session session) throws GarrefenException {
        _updated = 0;
        for (int t = 0; t < TYPES.length; t++) {
            QueryResult qr = session.getObjects(TYPES[t], (Map)null);
            while (qr != null && qr.hasNext()) {
                PersistentObject obj = qr.next().getObject();
                if (obj == null)
                    continue;
                String xml = obj.toXml();
                String upgraded = upgrade(xml);
                if (upgraded.equals(xml))
                    continue;
                session.checkoutObject(TYPES[t], obj.getId(), null);
                session.checkinObject(PersistentObject.create(upgraded), null);
                _updated++;
                System.out.println("Upgraded " + TYPES[t].getName() + " " + obj.getName());
            }
        }
        System.out.println("Upgraded " + _updated + " forms and workflows");
    }
}
