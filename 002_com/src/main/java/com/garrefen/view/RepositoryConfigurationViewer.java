/*
 * Shows the repository's numeric settings as one flat, editable view and writes changes back.
 * createView goes through checkoutView, which checks the modify right and then copies each
 * setting's current value and its default into the view. checkinView reads back only the plain
 * setting names, so the "...Default" entries never reach the configuration. It then saves the
 * whole configuration once, under the session's user. Both paths take their names from
 * RepositoryConfiguration.getSettingNames, so any name listed there is both shown and saved.
 */
package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.repository.Repository;
import com.garrefen.repository.RepositoryConfiguration;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The repository's settings (see RepositoryConfiguration): each setting
 * by its name with its current value, and its default under the name
 * with "Default" appended (lockTimeoutMillis, lockTimeoutMillisDefault,
 * ...). Checking the view in stores the values; the defaults are only
 * shown. Needs the right to modify configuration objects.
 */
public class RepositoryConfigurationViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: RepositoryConfigurationViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Appended to a setting name to build the key for its default; checkinView never reads keys
     * built with it.
     */
    public static final String DEFAULT = "Default";

    /**
     * Looked up on every call, not kept in a field, so each checkout and checkin uses the server's
     * current repository.
     */
    static Repository getRepository() throws GarrefenException {
        return Server.getServer().getRepository();
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, null, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // Runs on checkout as well as checkin, so only reading the settings needs the same modify
        // right as changing them; an already authorized session skips the check.
        if (!session.isAuthorized())
            session.checkPermission(Type.CONFIGURATION, Right.MODIFY);
        RepositoryConfiguration config = getRepository().getConfiguration();
        GenericObject view = new GenericObject();
        List names = RepositoryConfiguration.getSettingNames();
        // Each name adds two entries: for example lockTimeoutMillis gives lockTimeoutMillis and
        // lockTimeoutMillisDefault.
        for (int i = 0; i < names.size(); i++) {
            String setting = (String)names.get(i);
            view.put(setting, config.getSetting(setting));
            view.put(setting + DEFAULT, RepositoryConfiguration.getDefault(setting));
        }
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(Type.CONFIGURATION, Right.MODIFY);
        Repository repo = getRepository();
        RepositoryConfiguration config = repo.getConfiguration();
        List names = RepositoryConfiguration.getSettingNames();
        for (int i = 0; i < names.size(); i++) {
            String setting = (String)names.get(i);
            // A setting missing from the view, or null there, keeps its stored value; one that is
            // present is read with getLong, so it must be numeric.
            if (view.get(setting) != null)
                config.setSetting(setting, view.getLong(setting));
        }
        // Called only after the loop, so all edited settings are stored together in one save.
        repo.setConfiguration(config, session.getUser());
        return new GarrefenResult();
    }
}
