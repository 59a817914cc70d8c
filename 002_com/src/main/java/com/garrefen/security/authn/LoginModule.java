package com.garrefen.security.authn;

import com.garrefen.object.LoginInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSLoginException;

import java.util.Iterator;
import java.util.List;

/**
 * One step of a login, in the manner of JAAS: login() checks the
 * credentials the LoginInfo holds, commit() puts the authenticated user
 * into the subject, abort() forgets it. Modules are built by class name
 * from the login configuration and must have a no-argument constructor.
 */
public abstract class LoginModule {

    public static final String code_id =
        "$Id: LoginModule.java,v 1.1 2026/12/17 devuser Exp $";

    protected Subject _subject;
    protected LoginInfo _loginInfo;
    protected String _loginModuleName;
    protected String _authnResourceType;
    protected String _authnResourceName;
    protected String _authnResourceDisplayType;
    protected String _authnResourceDisplayName;
    protected List _commonResources;
    protected String[] _uidAttributes;
    protected List _contexts;

    /** The user login() authenticated; null before. */
    protected WSUser _user;
    protected boolean _succeeded;

    public void initialize(Subject subject, LoginInfo loginInfo, String loginModuleName,
                           String authnResourceType, String authnResourceName,
                           String authnResourceDisplayType, String authnResourceDisplayName,
                           List commonResources, String[] uidAttributes, List contexts) {
        _subject = subject;
        _loginInfo = loginInfo;
        _loginModuleName = loginModuleName;
        _authnResourceType = authnResourceType;
        _authnResourceName = authnResourceName;
        _authnResourceDisplayType = authnResourceDisplayType;
        _authnResourceDisplayName = authnResourceDisplayName;
        _commonResources = commonResources;
        _uidAttributes = uidAttributes;
        _contexts = contexts;
    }

    /**
     * True when the credentials are good, false when more input is
     * needed; a WSLoginException when they are wrong.
     */
    public abstract boolean login() throws WSLoginException, GarrefenException;

    /** Names the subject after the authenticated user. */
    public boolean commit() throws WSLoginException {
        if (!_succeeded)
            return false;
        try {
            fillSubject(_subject, _user);
        }
        catch (WSLoginException e) {
            throw e;
        }
        catch (GarrefenException e) {
            throw new WSLoginException(e.getMessage());
        }
        return true;
    }

    public boolean abort() throws WSLoginException {
        _succeeded = false;
        _user = null;
        return true;
    }

    public boolean logout() throws WSLoginException {
        _succeeded = false;
        _user = null;
        return true;
    }

    public String getAppName() {
        return (_loginInfo != null) ? _loginInfo.getAppName() : null;
    }

    public String getLoginModuleName() { return _loginModuleName; }

    public String getAuthnResourceType() { return _authnResourceType; }

    public String getAuthnResourceName() { return _authnResourceName; }

    public String getAuthnResourceDisplayType() { return _authnResourceDisplayType; }

    public String getAuthnResourceDisplayName() { return _authnResourceDisplayName; }

    public WSUser getUser() { return _user; }

    /**
     * Puts a user and its admin groups into a subject as principals, and
     * names the subject after the user.
     */
    static void fillSubject(Subject subject, WSUser user) throws GarrefenException {
        subject.setSubjectName(user.getName());
        subject.addPrincipalRef(new ObjectRef(Type.USER, user.getId(), user.getName()));
        List groups = user.getAdminGroupRefs();
        for (Iterator it = (groups != null) ? groups.iterator() : null; it != null && it.hasNext(); ) {
            subject.addPrincipalRef((ObjectRef)it.next());
        }
    }

    /** A subject for a user who is already known (no credentials checked). */
    public static Subject getSubject(ObjectCache cache, WSUser user) throws GarrefenException {
        Subject subject = new Subject();
        if (cache != null && user.getCache() == null)
            user.setCache(cache);
        fillSubject(subject, user);
        return subject;
    }
}
