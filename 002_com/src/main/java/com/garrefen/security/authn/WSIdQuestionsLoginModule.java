package com.garrefen.security.authn;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Answer;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.WSLoginException;

import java.util.Map;

/**
 * Authenticates a user by the answers to the user's authentication
 * questions. The login info holds the account id and, for each question
 * the user has answered, the answer under the question's id. All
 * answers the user has stored must be given and match.
 */
public class WSIdQuestionsLoginModule extends LoginModule {

    public static final String code_id =
        "$Id: WSIdQuestionsLoginModule.java,v 1.1 2026/12/17 devuser Exp $";

    public boolean login() throws WSLoginException, GarrefenException {
        Map info = _loginInfo.getLoginInfo();
        String accountId = (String)info.get(WSIdPwdLoginModule.ACCOUNT_ID);
        WSUser user = (accountId != null)
            ? (WSUser)Server.getServer().getRepository().getIfExists(Type.USER, accountId) : null;
        if (user == null)
            throw new WSFailedLoginException(new Message("AN_USER_NOT_FOUND", accountId), getAuthnResourceName(), accountId, 0);

        Answer[] answers = user.getAnswers(getAppName());
        boolean ok = answers != null && answers.length > 0;
        for (int i = 0; ok && i < answers.length; i++) {
            Answer a = answers[i];
            EncryptedData given = WSIdPwdLoginModule.toEncrypted(info.get(a.getQuestionId()));
            ok = given != null && a.getAnswer() != null && a.getAnswer().equals(given);
        }
        if (!ok)
            throw new WSFailedLoginException(new Message("AN_QUESTIONS_ANSWERED_INCORRECTLY"), getAuthnResourceName(), accountId, 0);
        user.setCache(Server.getServer().getCache());
        _user = user;
        _succeeded = true;
        return true;
    }
}
