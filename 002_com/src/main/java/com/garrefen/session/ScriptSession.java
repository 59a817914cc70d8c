package com.garrefen.session;

import com.garrefen.msgcat.Message;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates a Session behind a simple, String-based
 * interface.
 */
public class ScriptSession {

    public static final String code_id =
        "$Id: ScriptSession.java,v 1.4 2009/03/06 20:15:16 devuser Exp $";

    /**
     * The encapsulated Session object; set within the constructor.
     */
    Session _session;

    /**
     * Public constructor.  This will allocate a new Session of the
     * provided credentials.
     *
     * @param name      the user's name
     * @param password  the user's password
     *
     * @throws GarrefenException
     *         If the user name or password is missing or if a session could
     *         not be allocated.
     */
    public ScriptSession(String name, String password)
        throws GarrefenException {
        if (name == null) {
            throw new GarrefenException
                (new Message("SES_SERVER_MISSING_USER_NAME", null));
        }
        if (password == null) {
            throw new GarrefenException
                (new Message("SES_SERVER_MISSING_PASSWORD", null));
        }
        EncryptedData ep = new EncryptedData(password);
        // Suspend the task scheduler before the session is allocated.
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        _session = SessionFactory.getSession(name, ep);
    }

    /**
     * This convenience method will find the Type that matches the
     * provided name.  If the type does not exist, a useful error message
     * and exception will be returned.
     *
     * @throws GarrefenException
     *         If the requested type does not exist.
     */
    private Type getType(String name) throws GarrefenException {
        Type t = Type.findType(name);
        if (t == null) {
            Object[] args = { name };
            throw new GarrefenException
                (new Message("SES_SERVER_INVALID_TYPE", args));
        }
        return t;
    }

    /**
     * Return the active native Session.
     */
    public Session getSession() {
        return _session;
    }

    /**
     * Return the name of the user behind this session.
     */
    public String getUser() {
        return _session.getUser();
    }

    /**
     * Fetch the named object securely.
     *
     * @param type  the String version of the Type
     * @param name  the unique name of the object
     *
     * @return
     *         Returns the requested object.
     *
     * @throws GarrefenException
     *         If the type was invalid or if the named object does not
     *         exist or if the caller does not have permission to access
     *         the object.
     */
    public PersistentObject getObject(String type, String name)
        throws GarrefenException {
        return _session.getObject(getType(type), name);
    }

    /**
     * Fetch the named object if it exists.
     *
     * @param type  the String version of the Type
     * @param name  the unique name of the object
     *
     * @return
     *         Returns the requested object or null if the object does not
     *         exist.
     *
     * @throws GarrefenException
     *         If the type was invalid, or if the caller does not have
     *         permission to access the object.
     */
    public PersistentObject getObjectIfExists(String type, String name)
        throws GarrefenException {
        return _session.getObjectIfExists(getType(type), name);
    }

    /**
     * Delete the named object securely.
     *
     * @param type  the String version of the Type
     * @param name  the unique name of the object
     *
     * @throws GarrefenException
     *         If the type was invalid or if the caller does not have
     *         permission to delete objects of the given type.
     */
    public void deleteObject(String type, String name)
        throws GarrefenException {
        _session.deleteObject(getType(type), name);
    }

    /**
     * Create a new ObjectRef for the object sepcified by the type and name.
     *
     * @param type  the String version of the Type
     * @param name  the unique name of the object
     *
     * @return
     *         Returns the requested object ref.
     *
     * @throws GarrefenException
     *         If the type was invalid.
     */
    public ObjectRef newRef(String type, String name) throws GarrefenException {
        return new ObjectRef(getType(type), name);
    }

    /**
     * Return all of the objects of a given type.
     *
     * @param type  the String version of the Type
     * @return
     *         Returns a RespositoryResult object listing the desired
     *         objects.
     *
     * @throws GarrefenException
     *         If the type was invalid or if the caller does not have
     *         permission to list objects of that type.
     */
    public RepositoryResult listObjects(String type) throws GarrefenException {
        return _session.listObjects(getType(type));
    }

    /**
     * Return all of the objects of a given type, accepting only the supplied
     * attribute that contain the given value.
     *
     * @param type     the String version of the Type
     * @param attname  the name of the attribute to match against
     * @param attvalue the value that must be present for a match
     *
     * @return
     *         Returns a RespositoryResult object listing the desired
     *         objects.
     *
     * @throws GarrefenException
     *         If the type was invalid or if the caller does not have
     *         permission to list objects of that type.
     */
    public RepositoryResult listObjects(String type,
                                        String attname,
                                        String attvalue)
        throws GarrefenException {

        WSAttributes atts = new WSAttributes();
        WSAttribute att = new WSAttribute(attname, attvalue);
        atts.put(att);
        return _session.listObjects(getType(type), atts);
    }

    /**
     * Given the result of a listObjects operation, build a list of
     * the names of the objects matching the criteria.
     *
     * @param result  the RepositoryResult from a call to listObjects()
     *
     * @return
     *         Returns a list of names from the given result.  Returns
     *         null if the provided result is null.
     *
     * @throws GarrefenException
     *         If the provided RepositoryResult is an invlaid iterator -- if
     *         hasNext() or next() fails.
     */
    public List getNames(RepositoryResult result) throws GarrefenException {
        List ids = null;

        if (result != null) {
            ids = new ArrayList();
            while (result.hasNext()) {
                RepositoryResult.Row row = result.next();
                ids.add(row.getName());
             }
        }
        return ids;
    }

    /**
     * This is a convenience method that retrieves a TaskDefinition by name.
     * Legacy types are searched first.
     *
     * @param name  the name of the task definition
     *
     * @throws GarrefenException
     *         If the task requested does not exist or is not accessible
     *         securely.
     */
    private TaskDefinition getTaskDefinition(String name)
        throws GarrefenException {
        TaskDefinition def = null;
        Type type = Type.TASK_DEFINITION;
        Type[] legs = type.getLegacyTypes();

        if (legs != null) {
            for (int i = 0 ; i < legs.length && def == null ; i++) {
                def = (TaskDefinition) _session.getObjectIfExists(legs[i], name);
            }
        }
        if (def == null) {
            def = (TaskDefinition) _session.getObject(type, name);
        }
        return def;
    }

    /**
     * This is a convenience method that looks up a task definition and runs
     * the task in the given mode.
     *
     * @param defname  the name of the task definition
     * @param variables
     *         Optional values to pass into a run-time context.
     * @param taskName
     *         Optional name for the persisted task instance.
     * @param description
     *         Optional description for the persisted task instance.
     * @param mode
     *         Optional execution mode for which this task is being run.
     *
     * @return
     *         Returns the TaskInstance.
     *
     * @throws GarrefenException
     *         If the task requested does not exist or is not accessible
     *         securely, or if the execution mode is invalid.
     */
    public TaskInstance runTask(String defname,
                                Map variables,
                                String taskName,
                                String description,
                                String mode)
        throws GarrefenException {

        // Get the task definition first.
        TaskDefinition def = getTaskDefinition(defname);

        // Convert the String mode to an ExecMode.
        TaskDefinition.ExecMode em = null;
        if (mode != null) {
            em = TaskDefinition.ExecMode.fromString(mode);
            if (em == null) {
                // The specified exec mode is invalid.
                Object[] args = { mode };
                throw new GarrefenException
                    (new Message("SES_SERVER_INVALID_EXEC_MODE", args));
            }
        }
        // Run the task.
        return _session.runTask(def, variables, taskName, description, em);
    }
}
