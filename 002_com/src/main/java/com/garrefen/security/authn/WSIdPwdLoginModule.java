package com.garrefen.security.authn;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Constants;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.WSLoginException;

import java.util.Map;

/**
 * Authenticates a user of the repository by account id ("accountId")
 * and password ("password"); the given password is compared with the
 * stored one through their encrypted forms. A wrong password counts
 * against the user's failed attempts (the session refuses locked users
 * once the modules are done). Whether the password has expired goes back
 * in the login info ("resourcepasswordexpired"), which the session reads.
 *
 * Before any configuration is imported (SessionFactory.startupMode) the
 * Configurator gets the startup subject, which may import it.
 */
public class WSIdPwdLoginModule extends LoginModule {

    public static final String code_id =
        "$Id: WSIdPwdLoginModule.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ACCOUNT_ID = "accountId";
    public static final String PASSWORD = "password";

    /** Lock owner of the failed-attempt updates. */
    static final String LOCKER = "login";

    boolean _startup;

    public boolean login() throws WSLoginException, GarrefenException {
        Map info = _loginInfo.getLoginInfo();
        String accountId = (String)info.get(ACCOUNT_ID);
        EncryptedData password = toEncrypted(info.get(PASSWORD));
        if (accountId == null || accountId.length() == 0)
            throw failed("AN_EX_INVALID_ID", accountId);
        if (password == null)
            throw failed("AN_EX_INVALID_PWD", accountId);

        Repository repo = Server.getServer().getRepository();
        WSUser user = (WSUser)repo.getIfExists(Type.USER, accountId);
        if (user == null)
            throw failed("AN_USER_NOT_FOUND", accountId);

        EncryptedData stored = user.getPassword();
        if (stored == null || !stored.equals(password)) {
            countFailure(repo, user);
            throw failed("AN_EX_INVALID_PWD", accountId);
        }
        user.setCache(Server.getServer().getCache());
        info.put(Constants.RESOURCE_PASSWORD_EXPIRED, Boolean.valueOf(user.isPasswordExpired()));
        _user = user;
        _startup = Constants.CONFIGURATOR_ID.equals(user.getId()) && SessionFactory.startupMode();
        _succeeded = true;
        return true;
    }

    public boolean commit() throws WSLoginException {
        if (_succeeded && _startup) {
            _subject.setSubjectName(Constants.STARTUP_CONFIGURATOR_ID);
            return true;
        }
        return super.commit();
    }

    static EncryptedData toEncrypted(Object o) {
        if (o instanceof EncryptedData)
            return (EncryptedData)o;
        if (o instanceof String)
            return new EncryptedData((String)o);
        return null;
    }

    WSLoginException failed(String key, String accountId) {
        return new WSFailedLoginException(new Message(key, accountId), getAuthnResourceName(), accountId, 0);
    }

    void countFailure(Repository repo, WSUser user) {
        try {
            WSUser locked = (WSUser)repo.checkout(Type.USER, user.getId(), LOCKER);
            locked.incrementFailedPasswordLoginAttemptsCount();
            locked.setFailedPasswordLoginAttemptsSinceLastGoodLogin(
                locked.getFailedPasswordLoginAttemptsSinceLastGoodLogin() + 1);
            repo.checkin(locked, LOCKER);
            Server.getServer().getCache().decacheObject(Type.USER, user.getId());
            Server.getServer().bumpCacheConsistencyNumber(Type.USER);
        }
        catch (GarrefenException e) {
            // the count is kept on a best effort basis: a user locked by an
            // administrator is still refused
        }
    }
}
