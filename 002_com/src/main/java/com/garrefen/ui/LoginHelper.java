package com.garrefen.ui;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.ResultItem;
import com.garrefen.object.SessionToken;
import com.garrefen.object.Subject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.GarrefenResult;
import com.garrefen.server.Server;
import com.garrefen.session.ServletUtil;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.ui.util.HtmlUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.Base64;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.URLBuilder;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

/**
 * LoginHelper provides methods that are used by the various JSPs
 * that handle login actions.
 *
 * 
 * @see com.garrefen.session.ServletUtil
 */
public class LoginHelper
{
    static public final String code_id =
        "$Id: LoginHelper.java,v 1.53.6.3 2009/11/23 21:05:27 devuser Exp $";
    
    //----------------------------------------------------------------------
    // 
    // Class Variables
    //
    //----------------------------------------------------------------------
    private static final String CLASS = "com.garrefen.ui.LoginHelper";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    // Options that override ui.web.admin.disableForgotUserId,
    // ui.web.user.disableForgotUserId and the matching forgot password
    // properties.
    private static final String FORGOT_USERID_MODE = "forgotUserIdMode";
    private static final String FORGOT_PASSWORD_MODE = "forgotPasswordMode";
    // Options that override ui.web.admin.disableLoginRecovery,
    // ui.web.user.disableLoginRecovery and the matching forceLoginRecovery
    // properties.
    private static final String RECOVER_LOGIN_MODE = "recoverLoginMode";
    private static final String FORCE_RECOVER_MODE = "forceRecoverMode";

    // Request option and session attribute names.
    public static final String APP_NAME = "appName";
    public static final String APP_TYPE = "appType";
    public static final String LOGIN_MODE = "loginMode";
    public static final String LMG_REF = "lmgRef";
    public static final String ANON_USER_ATTRIBUTE = "_anonUser";
    public static final String QUESTION_AUTHENTICATION = "_questionAuth";

    //----------------------------------------------------------------------
    // 
    // LoginHelper Methods
    //
    //----------------------------------------------------------------------
    
    /**
     * getSession retrieves the Garrefen session from the reqstate.
     *  
     * @param reqstate the RequestState being processed
     * @param out current JspWriter
     * @param appName name of the calling application
     * @param appType type of the calling application
     * @param locale the desired locale
     * 
     * @return Session
     */
    static public Session getSession( RequestState reqstate,
                                      JspWriter out,
                                      String appName,
                                      String appType,
                                      Locale locale )
    {
        final String METHOD = "getSession";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String error = null;

        // Get the HttpSession and current session from the RequestState.
        Session session = reqstate.getGarrefenSession();
        HttpSession httpSession = reqstate.getHttpSession();
        HttpServletRequest request = reqstate.getRequest();

        if ( locale == null  &&  session != null )
        {
            locale = session.getLocale();
        }

        if ( locale == null  &&  request != null )
        {
            locale = request.getLocale();
        }

        // If there is a _wsSubj attribute, use it to create a new
        // Garrefen session.
        String token = (String)httpSession.getAttribute("_wsSubj");

        if (token != null)
        {
            TRACE.info1( METHOD, "_wsSubj found" );
            try
            {
                Subject subject = new Subject(token);

                // The startup configurator and subjects from the secondary
                // authentication interface are not bound to one application.
                if ( (appName != null) &&
                     !"%STARTUP%Configurator".equalsIgnoreCase(subject.getName())
                     && !"Secondary Authentication Interface".equalsIgnoreCase(subject.getLoginApplication()) )
                {
                    // Reject subjects attempting to authenticate via 
                    // another application interface unless allowed.
                    if (!appName.equalsIgnoreCase(subject.getLoginApplication()))
                    {
                        String allowInterAppAuthn = getConfigurationProperty("allowInterAppAuthentication", "true");
                        if ("false".equalsIgnoreCase(allowInterAppAuthn) || "Reset".equals(subject.getName()))
                            error = Catalog.format("AN_LOGIN_FIRST", locale);
                    }
                }

                if (error == null)
                {
                    session = SessionFactory.getSession(subject, appName, appType);
                    reqstate.setGarrefenSession (session);
                }
            }
            catch (GarrefenException e)
            {
                error = e.getLocalizedMessage(locale);
                TRACE.caught1( METHOD, e );
            }
            catch (Throwable t)
            {
                error = t.getLocalizedMessage();
                TRACE.caught1( METHOD, t );
            }
        }

        // If no valid session, redirect to appropriate login page.
        if ( session == null )
        {
            String url = LoginHelper.getLoginURL( reqstate, appName, appType, null );
            
            if ( error != null )
            {
                LoginHelper.saveLoginErrorMessage( httpSession, error  );
            }

            try
            {
                out.clearBuffer();
                LoginHelper.redirect( reqstate, out, url );
            }
            catch (IOException e)
            {
                TRACE.caught1( METHOD, e );
            }
        }

        TRACE.exit1( METHOD );

        return session;
    }
    
    static public void redirect( RequestState state,
                                 JspWriter out,
                                 String url )
    {
        final String METHOD = "redirect";

        TRACE.entryMsg1( METHOD, "url={0}", url );

        HttpSession httpSession = state.getHttpSession();
        HttpServletResponse response = state.getResponse();
        Session session = state.getGarrefenSession();
        PageInformation p = state.getPageInformation();

        // Encode the URL for session tracking where needed.
        if ( p != null )
        {
            url = p.encodeRedirectURL(url);
        }
        
        // Send the redirect.
        try
        {
            out.clearBuffer();
            response.sendRedirect( url );
        }
        catch (IOException e)
        {
            TRACE.caught1( METHOD, e );
        }

        // clean up
        SessionFactory.poolSession( session, httpSession, null );

        TRACE.exit1( METHOD, url );

        return;
    }

    static public void poolSession( Session session,
                                    HttpSession httpSession,
                                    PageInformation pageInfo )
    {
        final String METHOD = "poolSession";

        TRACE.entry1( METHOD );

        // Return the session to the pool after storing the Subject
        // in the HttpSession.
        if (session != null)
        {
            SessionFactory.poolSession(session);
            
            Subject newsub = session.getSubject();
            if (newsub != null)
            {
                if (pageInfo != null) pageInfo.setSubject (newsub);
                httpSession.setAttribute( "_wsSubj", newsub.toXml() );
            }
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static GenericObject getReqStateObj( RequestState state )
        throws GarrefenException
    {
        final String METHOD = "getReqStateObj";

        TRACE.entry1( METHOD );

        GenericObject stateObj = new GenericObject();
        HttpServletRequest req = state.getRequest();

        // reqstate date & time
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd EEE HH:mm:ss z");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        stateObj.put("timeOfDay", dateString);
        stateObj.put("remoteAddr", req.getRemoteAddr());
        stateObj.put("remoteHost", req.getRemoteHost());
        stateObj.put("remoteUser", req.getRemoteUser());

        // reqstate attributes
        Enumeration attrNames = req.getAttributeNames();
        if (attrNames != null)
        {
            GenericObject attrObj = new GenericObject();
            while (attrNames.hasMoreElements())
            {
                String name = (String)attrNames.nextElement();
                Object value = req.getAttribute(name);
                if (name != null)
                    attrObj.put(name, value);
            }
            stateObj.put("attributes", attrObj);
        }

        // reqstate headers
        Enumeration headerNames = req.getHeaderNames();
        if (headerNames != null)
        {
            GenericObject attrObj = new GenericObject();
            while (headerNames.hasMoreElements())
            {
                String name =(String)headerNames.nextElement();
                Object value = req.getHeader(name);
                if (name != null)
                    attrObj.put(name, value);
            }
            stateObj.put("headers", attrObj);
        }

        // reqstate parameters
        Enumeration paramNames = req.getParameterNames();
        if (paramNames != null)
        {
            GenericObject attrObj = new GenericObject();
            while (paramNames.hasMoreElements())
            {
                String name = (String)paramNames.nextElement();
                Object value = req.getParameter(name);
                if (name != null)
                    attrObj.put(name, value);
            }
            stateObj.put("parameters", attrObj);
        }

        return stateObj;
    }

    public static String getLoginURL(RequestState reqstate,
                                     String appName,
                                     String appType,
                                     Locale locale)
    {
        final String METHOD = "getLoginURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String loginURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "login.jsp";
        String defaultAdminLoginURL = "defaultLogin.jsp";
        String challengeLoginURL = "security/challengeLogin.jsp";
        String userLoginURL      = "user/login.jsp";
        String userChallengeLoginURL      = "user/challengeLogin.jsp";
        String auditorLoginURL   = "auditor/login.jsp";
        String changePasswordURL = "authutil/changePassword.jsp";

        String loginMode = (String) reqstate.getOption("loginMode");
        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");

        // Challenge logins have their own pages.
        if ("interactive challenge".equals(loginMode))
        {
            if (appType.equals("User"))
                {
                    loginURL = userChallengeLoginURL + "?id="  + reqstate.getParameter("id");
                }
            else
                {
                    loginURL = challengeLoginURL + "?id="  + reqstate.getParameter("id");
                }
        }
        else
        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.
            loginURL = changePasswordURL;
        }
        else
        {
            loginURL = (((appName != null) && appName.equals("Administrator Interface")) &&
                        ((appType != null) && appType.equals("Admin")))? adminLoginURL:
                ((((appName != null) && appName.equals("Command Line Interface")) &&
                  ((appType != null) && appType.equals("Admin"))) ? defaultAdminLoginURL:
                 (((appName != null) && appName.equals("User Interface")) &&
                  ((appType != null) && appType.equals("User")) ? userLoginURL :
                  (((appName != null) && appName.equals("Auditor")) &&
                   ((appType != null) && appType.equals("User")) ? auditorLoginURL : null)));
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                // append the language and country code to the login url
                if (null != loginURL && loginURL.indexOf("?")== -1)
                {
                    loginURL = loginURL + "?lang=" + lang + "&cntry=" + cntry;
                }
                else
                {
                    loginURL = loginURL + "&lang=" + lang + "&cntry=" + cntry;
                }
            }
        }

        // Add the nextPage parameter.
        PageInformation p = reqstate.getPageInformation();
        if (p != null)
        {
            String nextPage = PageInformation.getLHPath(reqstate.getRequest());

            if (nextPage != null)
            {
                if (nextPageLoginTypeJsp(nextPage))
                {
                    // This is a request to forward the call to a login page
                    // use the nextPage parameter.
                    nextPage = reqstate.getParameter("nextPage");
                }
                else
                {
                    String qstring = reqstate.getQueryString();
                    if (qstring != null)
                        nextPage += ("?" + qstring);
                }

                // If the next page is given, redirect it.
                if (nextPage != null &&
                    HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
                {
                    if (null != loginURL && loginURL.indexOf("?")== -1)
                       loginURL = loginURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
                    else
                       loginURL = loginURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
               }
           }
        }

        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != loginURL && loginURL.indexOf("?")== -1)
               loginURL = loginURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               loginURL = loginURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }

        TRACE.exit1( METHOD, loginURL );

        return loginURL;
    }

    public static String getContinueLoginURL(RequestState reqstate,
                                             String appName,
                                             String appType,
                                             Locale locale)
    {
        final String METHOD = "getContinueLoginURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String contLoginURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "continueLogin.jsp";
        String userLoginURL  = "user/continueLogin.jsp";

        contLoginURL = (((appName != null) && appName.equals("Administrator Interface")) &&
                        ((appType != null) && appType.equals("Admin")))? adminLoginURL :
            (((appName != null) && appName.equals("User Interface")) &&
             ((appType != null) && appType.equals("User"))) ? userLoginURL : null;

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                // append the language and country code to the login url
                contLoginURL = contLoginURL + "?lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != contLoginURL && contLoginURL.indexOf("?")== -1)
                contLoginURL = contLoginURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
                contLoginURL = contLoginURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
        }

        TRACE.exit1( METHOD, contLoginURL );

        return contLoginURL;
    }

    public static String getQuestionLoginURL(RequestState reqstate,
                                             String appName,
                                             String appType,
                                             String accountId,
                                             Locale locale)
    {
        final String METHOD = "getQuestionLoginURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}, accountId={2}", appName, appType, accountId );

        String qLoginURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "questionLogin.jsp";
        String userLoginURL  = "user/questionLogin.jsp";
        String authUserLoginURL  = "authutil/questionLogin.jsp";
        String acctIdStr = null;

        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");

        if (accountId != null)
            acctIdStr = "accountId=" + URLUTF8Encoder.encode(accountId);

        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.
            qLoginURL = authUserLoginURL;
        }
        else
        {
            qLoginURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                          ((appName != null) && appName.equals("Command Line Interface"))) &&
                         ((appType != null) && appType.equals("Admin")))? adminLoginURL :
                (((appName != null) && appName.equals("User Interface")) &&
                 ((appType != null) && appType.equals("User"))) ? userLoginURL : null;
        }

        if (acctIdStr != null)
            qLoginURL = qLoginURL + "?" + acctIdStr;

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                // append the language and country code to the login url
                if (null != qLoginURL && qLoginURL.indexOf("?")== -1)
                    qLoginURL = qLoginURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                    qLoginURL = qLoginURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != qLoginURL && qLoginURL.indexOf("?")== -1)
                qLoginURL = qLoginURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
                qLoginURL = qLoginURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
        }

        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != qLoginURL && qLoginURL.indexOf("?")== -1)
                qLoginURL = qLoginURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
                qLoginURL = qLoginURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }

        TRACE.exit1( METHOD, qLoginURL );

        return qLoginURL;
    }

    public static String getLookupUserIdURL(RequestState reqstate,
                                            String appName,
                                            String appType,
                                            Locale locale)
    {
        final String METHOD = "getLookupUserIdURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String lookupURL = null;
        
        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "lookupUserId.jsp";
        String userLoginURL  = "user/lookupUserId.jsp";
        String altUserLoginURL  = "authutil/lookupUserId.jsp";
        
        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");

        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.
            lookupURL = altUserLoginURL;
        }
        else
        {
            lookupURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                          ((appName != null) && appName.equals("Command Line Interface"))) &&
                         ((appType != null) && appType.equals("Admin")))? adminLoginURL:
                (((appName != null) && appName.equals("User Interface")) &&
                 ((appType != null) && appType.equals("User"))) ? userLoginURL  : null;
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                // append the language and country code to the login url
                if (null != lookupURL && lookupURL.indexOf("?")== -1)
                    lookupURL = lookupURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                    lookupURL = lookupURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != lookupURL && lookupURL.indexOf("?")== -1)
                lookupURL = lookupURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
                lookupURL = lookupURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);

        }

        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != lookupURL && lookupURL.indexOf("?")== -1)
               lookupURL = lookupURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               lookupURL = lookupURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }
        
        TRACE.exit1( METHOD, lookupURL );

        return lookupURL;
    }

    public static String getLoginRecoveryURL(RequestState reqstate,
                                             String appName,
                                             String appType,
                                             Locale locale)
    {
        final String METHOD = "getLoginRecoveryURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String returnURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "loginRecovery.jsp";
        String userLoginURL  = "user/loginRecovery.jsp";
        String altLoginURL  = "authutil/loginRecovery.jsp";

        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");

        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.
            returnURL = altLoginURL;
        }
        else
        {
            returnURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                          ((appName != null) && appName.equals("Command Line Interface"))) &&
                         ((appType != null) && appType.equals("Admin")))? adminLoginURL:
                (((appName != null) && appName.equals("User Interface")) &&
                 ((appType != null) && appType.equals("User"))) ? userLoginURL : null;
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                if (null != returnURL && returnURL.indexOf("?")== -1)
                   returnURL = returnURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                   returnURL = returnURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
               returnURL = returnURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
        }
        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               returnURL = returnURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }
        
        TRACE.exit1( METHOD, returnURL );

        return returnURL;
    }

    public static String getLoginRecoveryResultsURL(RequestState reqstate,
                                                    String appName,
                                                    String appType,
                                                    Locale locale)
    {
        final String METHOD = "getLoginRecoveryURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String returnURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "loginRecovery.jsp";
        String userLoginURL  = "user/loginRecovery.jsp";
        String altLoginURL  = "authutil/loginRecoveryResults.jsp";

        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");
       
        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.            
            returnURL = altLoginURL;
        }
        else
        {
            returnURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                          ((appName != null) && appName.equals("Command Line Interface"))) &&
                         ((appType != null) && appType.equals("Admin")))? adminLoginURL:
                (((appName != null) && appName.equals("User Interface")) &&
                 ((appType != null) && appType.equals("User"))) ? userLoginURL : null;
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                if (null != returnURL && returnURL.indexOf("?")== -1)
                   returnURL = returnURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                   returnURL = returnURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
               returnURL = returnURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
        }
        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               returnURL = returnURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }

        TRACE.exit1( METHOD, returnURL );

        return returnURL;
    }

    public static String getLookupUserIdResultsURL(RequestState reqstate,
                                                   String appName,
                                                   String appType,
                                                   Locale locale)
    {
        final String METHOD = "getLoginRecoveryURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String returnURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminLoginURL = "lookupUserId.jsp";
        String userLoginURL  = "user/lookupUserId.jsp";
        String altLoginURL   = "authutil/lookupUserIdResults.jsp";

        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = reqstate.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");
        
        if (gotoURL != null)
        {
            // Use the special login page specifically created for 'goto'.
            returnURL = altLoginURL;
        }
        else
        {
            returnURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                          ((appName != null) && appName.equals("Command Line Interface"))) &&
                         ((appType != null) && appType.equals("Admin")))? adminLoginURL:
                (((appName != null) && appName.equals("User Interface")) &&
                 ((appType != null) && appType.equals("User"))) ? userLoginURL : null;
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                if (null != returnURL && returnURL.indexOf("?")== -1)
                   returnURL = returnURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                   returnURL = returnURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        // Add the nextPage parameter.
        String nextPage = reqstate.getParameter("nextPage");
        if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
            && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
        {
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?nextPage=" + URLUTF8Encoder.encode(nextPage);
            else
               returnURL = returnURL + "&nextPage=" + URLUTF8Encoder.encode(nextPage);
        }
        if (gotoURL != null)
        {
            // Append the goto URL.
            if (null != returnURL && returnURL.indexOf("?")== -1)
               returnURL = returnURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               returnURL = returnURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }

        TRACE.exit1( METHOD, returnURL );

        return returnURL;
    }

    private static boolean showResults(Session session, String appType)
    {
        final String METHOD = "showResults";

        boolean result = false;

        try
        {
            ObjectCache cache = session.getCache();
            String showResultsStr =
                SystemConfiguration.get(cache,
                                        "forgotPasswordChangeResults." + appType);
            if (Util.length(showResultsStr) > 0)
            {
                result = Boolean.valueOf(showResultsStr).booleanValue();
            }
        }
        catch (Exception e)
        {
            TRACE.caught2( METHOD, e );

            result = false;
        }

        return result;
    }

    public static String getChangePasswordResultsURL(RequestState state,
                                                     Session session,
                                                     String appName,
                                                     String appType,
                                                     Locale locale)
    {
        return (LoginHelper.getChangePasswordResultsURL(state,
                                                        session,
                                                        appName,
                                                        appType,
                                                        locale,
                                                        null));
    }

    public static String getChangePasswordResultsURL(RequestState state,
                                                     Session session,
                                                     String appName,
                                                     String appType,
                                                     Locale locale,
                                                     Exception except)
    {
        final String METHOD = "ChangePasswordResultsURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String nextURL = null;

        // Check for 'goto' parameter.
        BufferedRequest bufferedRequest = state.getRequest();
        String gotoURL = bufferedRequest.getParameter("goto");
        
        // redirect for appType specific URL (need to add more
        // for diff appType)
        if (appName != null && appName.equals("None") &&
            appType != null && appType.equals("None") &&
            gotoURL != null)
        {
            boolean showChangeResults = LoginHelper.showResults(session,
                                                                appType);
            if (showChangeResults ||
                !HtmlUtil.checkURLAgainstRequest(gotoURL, state))
            {
                nextURL = "authutil/forgotPasswordChangeResultsCustom.jsp";
            }
            else
            {
                nextURL = gotoURL;
            }
        }
        else
        if (((appName != null) && (appName.equals("Administrator Interface") || appName.equals("Command Line Interface"))) &&
            ((appType != null) && appType.equals("Admin")))
        {
            boolean showChangeResults = LoginHelper.showResults(session,
                                                                appType);
            if (showChangeResults)
            {
                nextURL = "forgotPasswordChangeResultsCustom.jsp";
            }
            else
            {
                nextURL = "home/index.jsp";
            }
        }
        else
        if (((appName != null) && appName.equals("User Interface")) &&
            ((appType != null) && appType.equals("User")))
        {
            boolean showChangeResults = LoginHelper.showResults(session,
                                                                appType);
            if (showChangeResults)
            {
                if (gotoURL == null)
                {
                    nextURL = "user/forgotPasswordChangeResultsCustom.jsp";
                }
                else
                {
                    nextURL = "authutil/forgotPasswordChangeResultsCustom.jsp";                    
                }
            }
            else
            if (except == null)
            {
                nextURL = "user/main.jsp";
            }
            else
            {
                nextURL = "user/changePasswordResults.jsp";
            }
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                if (null != nextURL && nextURL.indexOf("?")== -1)
                   nextURL = nextURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                   nextURL = nextURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        if (gotoURL != null) {
            // Append the goto URL.
            if (null != nextURL && nextURL.indexOf("?")== -1)
               nextURL = nextURL + "?goto=" + URLUTF8Encoder.encode(gotoURL);
            else
               nextURL = nextURL + "&goto=" + URLUTF8Encoder.encode(gotoURL);
        }

        TRACE.exit1( METHOD, nextURL );

        return nextURL;
    }

    public static String getChangeAuthQuestionAnswersURL(String appType,
                                                         Locale locale,
                                                         Exception except)
    {
        final String METHOD = "ChangeAuthQuestionAnswersURL";

        TRACE.entryMsg1( METHOD, "appType={0}", appType );

        String nextURL = null;

        if (appType != null && appType.equals("User"))
        {
            if (except == null)
            {
                nextURL = "user/main.jsp";
            }
        }
        else
        if (appType != null && appType.equals("Admin"))
        {
            if (except == null)
            {
                nextURL = "home/index.jsp";
            }
        }

        if (locale != null)
        {
            // set the locale to a variable
            String lang = locale.getLanguage ();
            String cntry = locale.getCountry ();

            if (lang != null && cntry != null)
            {
                if (null != nextURL && nextURL.indexOf("?")== -1)
                   nextURL = nextURL + "?lang=" + lang + "&cntry=" + cntry;
                else
                   nextURL = nextURL + "&lang=" + lang + "&cntry=" + cntry;
            }
        }

        TRACE.exit1( METHOD, nextURL );

        return nextURL;
    }

    public static String getNextURL( RequestState reqstate,
                                     String appName,
                                     String appType,
                                     Locale locale )
        throws GarrefenException
    {
        final String METHOD = "getNextURL";

        TRACE.entryMsg1( METHOD, "appName={0}, appType={1}", appName, appType );

        String nextURL = null;

        // redirect for appType specific URL (need to add more
        // for diff appType)
        String adminMainURL = "home/index.jsp";
        String userMainURL  = "user/main.jsp";
        String startupModeURL = "configure/fileimport.jsp";
        String auditorMainURL   = "auditor/home/index.jsp";

        // Check if the server is in the middle of starting up. If it is,
        // return the URL redirection for startup mode.
        if (SessionFactory.startupMode())
        {
            nextURL = startupModeURL;
        }
        else
        {
            // If the next page is given, redirect it.
            String nextPage = reqstate.getParameter("nextPage");
            if (nextPage != null && !nextPageLoginTypeJsp(nextPage)
                && HtmlUtil.checkURLAgainstRequest(nextPage, reqstate))
            {
                nextURL = nextPage;
            }
            else
            {
                nextURL = ((((appName != null) && appName.equals("Administrator Interface")) ||
                            ((appName != null) && appName.equals("Command Line Interface"))) &&
                           ((appType != null) && appType.equals("Admin"))) ? adminMainURL :
                    (((appName != null) && appName.equals("User Interface")) &&
                     ((appType != null) && appType.equals("User"))) ? userMainURL :
                    (((appName != null) && appName.equals("Auditor")) &&
                           ((appType != null) && appType.equals("User"))) ? auditorMainURL : null;

                if (locale != null)
                {
                    // set the locale to a variable
                    String lang = locale.getLanguage ();
                    String cntry = locale.getCountry ();

                    if (lang != null && cntry != null)
                    {
                        // append the language and country code to the login url
                        if ((null != nextURL) && (nextURL.indexOf("?") == -1))
                        {
                            nextURL = nextURL + "?lang=" + lang + "&cntry=" + cntry;
                        }
                        else
                        {
							nextURL = nextURL + "&lang=" + lang + "&cntry=" + cntry;
                        }
                    }
                }
            }
        }

        TRACE.exit1( METHOD, nextURL );

        return nextURL;
    }

    private static boolean nextPageLoginTypeJsp(String nextPage)
    {
        return ((nextPage != null) && (nextPage.indexOf("login.jsp") >= 0)) ||
               nextPage.indexOf("continueLogin.jsp") >= 0 ||
               nextPage.indexOf("defaultLogin.jsp") >= 0 ||
               nextPage.indexOf("questionLogin.jsp") >= 0 ||
               nextPage.indexOf("challengeLogin.jsp") >= 0 ||
               nextPage.indexOf("loginRecovery.jsp") >= 0 ||
               nextPage.indexOf("lookupUserId.jsp") >= 0;
    }

    /**
     * Saves the current subject of the specified session in the specified
     * HttpSession.
     * @param hs the HttpSession to save the subject in.
     * @param session the Garrefen session containing the subject to save.
     */
    public static void saveSubject(HttpSession hs, Session session)
    {
        final String METHOD = "saveSubject";

        TRACE.entry1( METHOD );

        Subject subject = session.getSubject();
        hs.setAttribute("_wsSubj", subject.toXml());

        // Save any login warnings from the login result.
        saveLoginWarningMessages(hs, session);
    }

    public static void saveLoginWarningMessages(HttpSession hs, Session s)
    {
        final String METHOD = "saveLoginWarningMessages";

        TRACE.entry1( METHOD );

        GarrefenResult loginResult = s.getLoginResult();
        if (loginResult != null)
        {
            // Get all result items in loginResult.
            ArrayList items = loginResult.getResults();
            if (items != null && items.size() > 0)
            {
                ResultItem item = (ResultItem)items.get(0);

                saveLoginWarningMessage(hs, item.getMessage(s.getLocale()));
            }
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void saveLoginWarningMessage(HttpSession hs, Message msg)
    {
        final String METHOD = "saveLoginWarningMessage";

        TRACE.entryMsg1( METHOD, "msg={0}", (msg != null) ? msg.getMessage() : null );

        if (msg != null)
        {
            saveLoginWarningMessage(hs, msg.getMessage());
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void saveLoginWarningMessage(HttpSession hs, String msg)
    {
        final String METHOD = "saveLoginWarningMessage";

        TRACE.entryMsg1( METHOD, "msg={0}", msg );

        if (msg != null)
        {
            hs.setAttribute("loginWarning", msg);
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void saveLoginErrorMessage(HttpSession hs, String msg)
    {
        final String METHOD = "saveLoginErrorMessage";

        TRACE.entryMsg1( METHOD, "msg={0}", msg );

        if (hs != null && msg != null)
        {
            hs.setAttribute("loginError", msg);
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void getLoginErrorMessage(HttpSession hs,
                                            PageProcessor page)
    {
        final String METHOD = "getLoginErrorMessage";

        TRACE.entry1( METHOD );

        String loginError = null;
        if (hs != null && page != null)
        {
            loginError = (String)hs.getAttribute("loginError");
            if (loginError != null)
            {
                page.addError(loginError);
            }
        }

        TRACE.exit1( METHOD, loginError );

        return;
    }

    public static void clearLoginErrorMessage(HttpSession hs)
    {
        final String METHOD = "clearLoginErrorMessage";

        TRACE.entry1( METHOD );

        if (hs != null)
        {
            hs.removeAttribute("loginError");
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void saveLoginInfoMessage(HttpSession hs, String msg)
    {
        final String METHOD = "saveLoginInfoMessage";

        TRACE.entryMsg1( METHOD, "msg={0}", msg );

        if (hs != null && msg != null)
        {
            hs.setAttribute("loginInformation", msg);
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void getLoginInfoMessage(HttpSession hs,
                                           PageProcessor page)
    {
        final String METHOD = "getLoginInfoMessage";

        TRACE.entry1( METHOD );

        String loginMsg = null;
        if (hs != null && page != null)
        {
            loginMsg = (String)hs.getAttribute("loginInformation");
            if (loginMsg != null)
            {
                ErrorMessage emsg = new ErrorMessage(loginMsg);
                emsg.setSeverity(Severity.OK);
                page.addMessage(emsg);
            }
        }

        TRACE.exit1( METHOD, loginMsg );

        return;
    }

    public static void clearLoginInfoMessage(HttpSession hs)
    {
        final String METHOD = "clearLoginInfoMessage";

        TRACE.entry1( METHOD );

        if (hs != null)
        {
            hs.removeAttribute("loginInformation");
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void clearLoginWarningMessage(HttpSession hs)
    {
        final String METHOD = "clearLoginWarningMessage";

        TRACE.entry1( METHOD );

        if (hs != null)
        {
            hs.removeAttribute("loginWarning");
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static String getAppName(RequestState state)
        throws GarrefenException
    {
        final String METHOD = "getAppName";

        TRACE.entry1( METHOD );

        String appName = (String)state.getOption("appName");
        if (appName == null)
        {
            Message msg = new Message("AN_MISSING_APPNAME_APPTYPE", null);
            throw new GarrefenException(msg);
        }

        TRACE.exit1( METHOD, appName );

        return appName;
    }

    public static String getAppType(RequestState state)
        throws GarrefenException
    {
        final String METHOD = "getAppType";

        TRACE.entry1( METHOD );

        String appType = (String)state.getOption("appType");
        if (appType == null) {
            Message msg =
                new Message("AN_MISSING_APPNAME_APPTYPE", null);
            throw new GarrefenException(msg);
        }

        TRACE.exit1( METHOD, appType );

        return appType;
    }

    public static String getAccountId(RequestState state,
                                      String appName,
                                      ObjectRef lmgRef,
                                      Locale locale)
        throws GarrefenException
    {
        final String METHOD = "getAccountId";

        TRACE.entryMsg1( METHOD, "appName={0}, lmgRef={1}", appName, lmgRef );

        String uidParam = SessionFactory.getUidParameter(appName, lmgRef);
        String userid = state.getParameter(uidParam);
        if (userid == null) {
            throw new GarrefenException(Catalog.format("UI_ERROR_ACCOUNT_ID_NEEDED", locale));
        }

        TRACE.exit1( METHOD, userid );

        return userid;
    }

    public static String getLoginMode(RequestState state)
        throws GarrefenException
    {
        final String METHOD = "getLoginMode";

        TRACE.entry1( METHOD );

        String loginMode = (String)state.getOption("loginMode");
        if (loginMode == null) {
            Message msg =
                new Message("AN_MISSING_LOGIN_MODE", null);
            throw new GarrefenException(msg);
        }

        TRACE.exit1( METHOD, loginMode );

        return loginMode;
    }

    public static boolean interactiveLoginMode(String loginMode)
    {
        final String METHOD = "interactiveLoginMode";

        TRACE.entryMsg1( METHOD, "loginMode={0}", loginMode );

        boolean interactiveLoginMode = (loginMode != null &&
                                        (loginMode.equalsIgnoreCase("interactive") ||
                                         loginMode.equalsIgnoreCase("interactive challenge")));

        TRACE.exit1( METHOD, interactiveLoginMode?"true":"false" );

        return interactiveLoginMode;
    }

    public static boolean disabledLoginMode(String loginMode)
    {
        final String METHOD = "disabledLoginMode";

        TRACE.entryMsg1( METHOD, "loginMode={0}", loginMode );

        boolean disabledLoginMode = (loginMode != null &&
                                         loginMode.equalsIgnoreCase("disabled"));

        TRACE.exit1( METHOD, disabledLoginMode?"true":"false" );

        return disabledLoginMode;
    }

    public static boolean containsNonUserAuthnProperties(String loginMode,
                                                         String appName,
                                                         int lmIndex)
        throws GarrefenException
    {
        return LoginHelper.containsNonUserAuthnProperties(loginMode,
                                                          appName,
                                                          (ObjectRef)null,
                                                          lmIndex);
    }
    
    public static boolean containsNonUserAuthnProperties(String loginMode,
                                                         String appName,
                                                         ObjectRef lmgRef,
                                                         int lmIndex)
        throws GarrefenException
    {
        final String METHOD = "containsNonUserAuthnProperties";

        TRACE.entryMsg1( METHOD, "loginMode={0}, appName={1}, lmgRef={2}, lmIndex={3}", loginMode, appName, lmgRef, Integer.valueOf(lmIndex) );

        boolean nonUserProps = false;

        if (interactiveLoginMode(loginMode))
        {
            nonUserProps = SessionFactory.appLoginConfigEntryContainsNonUserAuthnProperties(lmIndex, appName, lmgRef);
        }
        else
        {
            nonUserProps = SessionFactory.appLoginConfigContainsNonUserAuthnProperties(appName, lmgRef);
        }

        TRACE.exit1( METHOD, Boolean.valueOf(nonUserProps) );

        return nonUserProps;
    }

    public static boolean isUserInputRequired(String loginMode,
                                              String appName,
                                              int lmIndex)
        throws GarrefenException
    {
        return isUserInputRequired(loginMode, appName, (ObjectRef)null, lmIndex);
    }
    
    public static boolean isUserInputRequired(String loginMode,
                                              String appName,
                                              ObjectRef lmgRef,
                                              int lmIndex)
        throws GarrefenException
    {
        final String METHOD = "isUserInputRequired";

        TRACE.entryMsg1( METHOD, "loginMode={0}, appName={1}, lmgRef={2}, lmIndex={3}", loginMode, appName, lmgRef, Integer.valueOf(lmIndex) );

        boolean userInputRequired = false;

        if (interactiveLoginMode(loginMode))
        {
            userInputRequired = SessionFactory.isUserInputRequired(lmIndex, appName, lmgRef);
        }
        else
        {
            userInputRequired = SessionFactory.isUserInputRequired(appName, lmgRef);
        }

        TRACE.exit1( METHOD, userInputRequired?"true":"false" );

        return userInputRequired;
    }

    public static void assimilateNonFormData(HttpServletRequest req,
                                             GenericObject view,
                                             String loginMode,
                                             String appName,
                                             ObjectRef lmgRef,
                                             int lmIndex)
        throws GarrefenException
    {
        final String METHOD = "assimilateNonFormData";

        TRACE.entryMsg1( METHOD, "loginMode={0}, appName={1}, lmgRef={2}, lmIndex={3}", loginMode, appName, lmgRef, Integer.valueOf(lmIndex) );

        if (TRACE.level1(METHOD))
        {
            TRACE.info( METHOD, view.toXml() );
        }

        LoginConfig.LoginConfigEntry.AuthnProperty prop = null;
        List nonUserProps = SessionFactory.getAppLoginConfigEntryNonUserAuthnProperties(lmIndex, appName, lmgRef);

        if (nonUserProps != null && nonUserProps.size() > 0)
        {
            for (int i = 0; i < nonUserProps.size(); i++)
            {
                prop = (LoginConfig.LoginConfigEntry.AuthnProperty) nonUserProps.get(i);
                if (prop != null)
                {
                    String name = prop.getName();
                    if (name != null)
                    {
                        if (prop.getDataSource().equalsIgnoreCase("http remote user"))
                        {
                            String value = ServletUtil.getRemoteUser(req);
                            if (value != null)
                                view.put(name, value);
                        }
                        else
                        if (prop.getDataSource().equalsIgnoreCase("http attribute"))
                        {
                            Object value = ServletUtil.getAttribute(req, name);
                            if (value != null)
                                view.put(name, value);
                        }
                        else
                        if (prop.getDataSource().equalsIgnoreCase("http header"))
                        {
                            String value = ServletUtil.getHeader(req, name);
                            if (value != null)
                                view.put(name, value);
                        }
                        else
                        if (prop.getDataSource().equalsIgnoreCase("http request"))
                        {
                            String value = ServletUtil.getParameter(req, name);
                            if (value != null)
                                view.put(name, value);
                        }
                        else
                        if (prop.getDataSource().equalsIgnoreCase("x509 certificate"))
                        {
                            Object value = ServletUtil.getX509Cert(req, name);
                            if (value != null)
                                view.put(name, value);
                        }
                        else
                        if (prop.getDataSource().equalsIgnoreCase("resource attribute"))
                        {
                            Object value = prop.getValue();
                            if (value != null)
                                view.put(name, value);
                        }
                    }
                }
            }
        }

        TRACE.exit1( METHOD, view.toXml() );

        return;
    }

    public static void clearLoginInProgressInfo(HttpSession hs)
    {
        final String METHOD = "clearLoginInProgressInfo";

        TRACE.entry1( METHOD );

        // remove all saved loginInfo attributes
        List attrList = (List)hs.getAttribute("loginInfoAttrNames");
        hs.removeAttribute("loginInfoAttrNames");

        if (attrList != null && attrList.size() > 0) {
            for (int i=0; i < attrList.size(); i++) {
                String attrName = (String) attrList.get(i);
                hs.removeAttribute(attrName);
            }
        }

        hs.removeAttribute("CONTINUE_AUTHENTICATION_INFO");
        hs.removeAttribute("loginModuleIndex");
        hs.removeAttribute("loginModuleSucceeded");
        hs.removeAttribute("loginModuleExceptions");
        hs.removeAttribute("obfuscateLoginModuleExceptions");
        hs.removeAttribute("loginPasswordExpired");

        TRACE.exit1( METHOD );

        return;
    }

    public static void saveLoginInProgressInfo(HttpSession hs, Session s)
    {
        final String METHOD = "saveLoginInProgressInfo";

        TRACE.entry1( METHOD );

        // save loginInfo
        LoginInfo loginInfo = s.getLoginInfo();
        if (loginInfo != null)
        {
            Map loginInfoMap = loginInfo.getLoginInfo();
            if (loginInfoMap != null && loginInfoMap.size() > 0)
            {
                Iterator loginInfoIterator = loginInfoMap.entrySet().iterator();
                Map.Entry loginInfoEntry = null;
                List attrList = new ArrayList();

                while (loginInfoIterator.hasNext())
                {
                    loginInfoEntry = (Map.Entry) loginInfoIterator.next();
                    String key = (String) loginInfoEntry.getKey();
                    if (!key.equals("CONTINUE_AUTHENTICATION_ACCOUNT_HANDLE") &&
                        !key.equals("CONTINUE_AUTHENTICATION_PREVIOUS_ATTR"))
                    {
                        Object value = loginInfoEntry.getValue();
                        if (value instanceof String)
                        {
                            hs.setAttribute(key, (String)value);
                            attrList.add(key);
                        }
                        else
                        if (value instanceof EncryptedData)
                        {
                            hs.setAttribute("encrypted:"+key,
                                            ((EncryptedData)value).toString());
                            attrList.add("encrypted:"+key);
                        }
                        else
                        if (value instanceof GarrefenResult)
                        {
                            hs.setAttribute(key, ((GarrefenResult)value).toXml());
                        }
                    }
                }

                // save list of attribute names
                if (attrList != null && attrList.size() > 0)
                    hs.setAttribute("loginInfoAttrNames", attrList);
            }

            // save login module index
            int loginModuleIndex = s.getLoginModuleIndex();
            hs.setAttribute("loginModuleIndex",
                            Util.itoa(loginModuleIndex));

            // save login module return status
            String[] loginSucceeded = s.getLoginSucceeded();
            StringBuffer succeededBuf = new StringBuffer();
            for (int i = 0; i < loginSucceeded.length; i++) {
                if (i == 0)
                    succeededBuf.append(loginSucceeded[i]);
                else
                    succeededBuf.append("," + loginSucceeded[i]);
            }
            hs.setAttribute("loginModuleSucceeded",
                            succeededBuf.toString());

            // save login module exception return status
            String[] loginExceptions = s.getLoginExceptions();
            StringBuffer exceptionsBuf = new StringBuffer();
            for (int i = 0; i < loginExceptions.length; i++) {
                if (i == 0)
                    exceptionsBuf.append(loginExceptions[i]);
                else
                    exceptionsBuf.append("," + loginExceptions[i]);
            }
            hs.setAttribute("loginModuleExceptions",
                            exceptionsBuf.toString());

            hs.setAttribute("obfuscateLoginModuleExceptions",
                            s.obfuscateLoginErrors());

            // save login password return status
            boolean[] loginPasswordExpired = s.getLoginPasswordExpired();
            StringBuffer expiredBuf = new StringBuffer();
            for (int i = 0; i < loginPasswordExpired.length; i++) {
                if (i == 0)
                    expiredBuf.append(loginPasswordExpired[i]?"true":"false");
                else
                    expiredBuf.append(loginPasswordExpired[i]?",true":",false");
            }
            hs.setAttribute("loginPasswordExpired",
                            expiredBuf.toString());

        }

        TRACE.exit1( METHOD );

        return;
    }

    public static Map getLoginInProgressInfo(HttpSession hs)
        throws GarrefenException
    {
        final String METHOD = "getLoginInProgressInfo";

        TRACE.entry1( METHOD );

        Map loginInfo = new HashMap();

        StringTokenizer tok = null;

        // get accountId
        String accountId = (String)hs.getAttribute("accountId");
        if (accountId != null)
            loginInfo.put("accountId", accountId);

        // get CONTINUE_AUTHENTICATION_INFO
        String resultXml =
            (String)hs.getAttribute("CONTINUE_AUTHENTICATION_INFO");
        if (resultXml != null)
        {
            GarrefenResult loginResult = new GarrefenResult(resultXml);
            loginInfo.put("CONTINUE_AUTHENTICATION_INFO", loginResult);
        }

        // get loginModuleIndex
        String sLoginModuleIndex =
            (String)hs.getAttribute("loginModuleIndex");
        if (sLoginModuleIndex != null)
        {
            Integer loginModuleIndex =
                Integer.valueOf(Util.atoi(sLoginModuleIndex));
            loginInfo.put("loginModuleIndex", loginModuleIndex);
        }

        // get loginModuleSucceeded
        String[] loginSucceeded = null;
        String sLoginSucceeded =
            (String)hs.getAttribute("loginModuleSucceeded");
        if (sLoginSucceeded != null)
        {
            tok = new StringTokenizer(sLoginSucceeded, ",");
            if ( tok != null && tok.countTokens() > 0 )
            {
                loginSucceeded = new String[tok.countTokens()];
                int i = 0;
                while ( tok.hasMoreTokens() )
                {
                    String val = tok.nextToken();
                    if (val != null && val.equals("null"))
                        loginSucceeded[i++] = null;
                    else
                        loginSucceeded[i++] = val;
                }
                loginInfo.put("loginModuleSucceeded", loginSucceeded);
            }
        }

        // get loginModuleExceptions
        String[] loginExceptions = null;
        String sLoginExceptions =
            (String)hs.getAttribute("loginModuleExceptions");
        if (sLoginExceptions != null)
        {
            tok = new StringTokenizer(sLoginExceptions, ",");
            if ( tok != null && tok.countTokens() > 0 )
            {
                loginExceptions = new String[tok.countTokens()];
                int i = 0;
                while ( tok.hasMoreTokens() )
                {
                    String val = tok.nextToken();
                    if (val != null && val.equals("null"))
                        loginExceptions[i++] = null;
                    else
                        loginExceptions[i++] = val;
                }
                loginInfo.put("loginModuleExceptions", loginExceptions);
            }
        }

        // get obfuscateLoginModuleExceptions
        loginInfo.put("obfuscateLoginModuleExceptions",
                      hs.getAttribute("obfuscateLoginModuleExceptions"));

        // get loginPasswordExpired
        boolean[] loginPasswordExpired = null;
        String sLoginPasswordExpired =
            (String)hs.getAttribute("loginPasswordExpired");
        if (sLoginPasswordExpired != null)
        {
            tok = new StringTokenizer(sLoginPasswordExpired, ",");
            if ( tok != null && tok.countTokens() > 0 )
            {
                loginPasswordExpired = new boolean[tok.countTokens()];
                int i = 0;
                while ( tok.hasMoreTokens() )
                {
                    String val = tok.nextToken();
                    if (val != null && val.equals("true"))
                        loginPasswordExpired[i++] = true;
                    else
                        loginPasswordExpired[i++] = false;
                }
                loginInfo.put("loginPasswordExpired", loginPasswordExpired);
            }
        }

        // get all saved loginInfo attributes
        List attrList = (List)hs.getAttribute("loginInfoAttrNames");
        if (attrList != null && attrList.size() > 0)
        {
            loginInfo.put("loginInfoAttrNames", attrList);
            for (int i=0; i < attrList.size(); i++)
            {
                String attrName = (String) attrList.get(i);
                String attrVal = (String) hs.getAttribute(attrName);
                loginInfo.put(attrName, attrVal);
            }
        }

        TRACE.exit1( METHOD, loginInfo.toString() );

        return loginInfo;
    }

    public static void setInteractiveLoginFormTitle( Form form,
                                                     String appName,
                                                     ObjectRef lmgRef,
                                                     int lceIndex,
                                                     String loginMode,
                                                     Locale locale )
        throws GarrefenException
    {
        final String METHOD = "setInteractiveLoginFormTitle";

        TRACE.entryMsg1( METHOD, "lmgRef={0}, lceIndex={1}", lmgRef, Integer.valueOf(lceIndex) );

        // set title
        LoginModGroup.LoginConfigEntryRef lceref = SessionFactory.getAppLoginConfigEntryRef(lceIndex, appName, lmgRef);
        String resDisplayName = lceref.getAuthnResourceDisplayName();
        if (resDisplayName != null)
        {
            Object[] msg_args = { resDisplayName };
            if ("interactive".equals(loginMode))
            {
               form.setTitle(Catalog.format(locale,
                                            "UI_LOGIN_TITLE_TO_RESOURCE",
                                            msg_args));
            }
            else if ("interactive challenge".equals(loginMode))
            {
                form.setTitle(Catalog.format(locale,
                                             "UI_LOGIN_CHALLENGE",
                                             msg_args));
            }
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static void setInteractiveLoginFormSubTitle( Form form,
                                                        String appName,
                                                        ObjectRef lmgRef,
                                                        int lceIndex,
                                                        String loginMode,
                                                        boolean forgotUserIdMode,
                                                        boolean forgotPasswordMode,
                                                        boolean recoverLoginMode,
                                                        Locale locale )
        throws GarrefenException
    {
        final String METHOD = "setInteractiveLoginFormSubTitle";

        TRACE.entryMsg1( METHOD, "lmgRef={0}, lceIndex={1}", lmgRef, Integer.valueOf(lceIndex) );

        // set subTitle
        if ( !SessionFactory.isUserInputRequired(lceIndex, appName, lmgRef) )
        {
            form.setSubTitle("");
        }
        else if ("interactive".equals(loginMode))
        {
            String system = null;
            if (appName.equalsIgnoreCase("Auditor")) {
               system = new Message ("AUDITOR_PRODUCT_NAME").toString (locale);
            }
            else
               system = new Message ("PRODUCT_NAME").toString (locale);

            Object[] param = new Object[1];
            param[0] = system;
            
            // Differentiate the welcome message depending on the forgot options enabled.
            String msg = "";
            if ( recoverLoginMode )
            {
                msg = "UI_LOGIN_WELCOME7";
            }
            else
            {
                if ( forgotUserIdMode && forgotPasswordMode )
                {
                    msg = "UI_LOGIN_WELCOME6";
                }
                else if ( forgotUserIdMode && !forgotPasswordMode )
                {
                    msg = "UI_LOGIN_WELCOME5";
                }
                else if (!forgotUserIdMode && forgotPasswordMode )
                {
                    msg = "UI_LOGIN_WELCOME4";
                }
                else // (!forgotUserIdMode && !forgotPasswordMode)
                {
                    msg = "UI_LOGIN_WELCOME3";
                }
            }    
            form.setSubTitle(
                Catalog.format(
                    locale,
                    msg,
                    param));
        }
        else if ("interactive challenge".equals(loginMode))
        {
            form.setSubTitle(Catalog.format(locale,
                                            "UI_LOGIN_CHALLENGE_INFO"));
        }

        TRACE.exit1( METHOD );

        return;
    }

    public static Session getAnonymousSession( HttpSession httpSession,
                                               HttpServletResponse response,
                                               JspWriter out )
        throws GarrefenException
    {
        final String METHOD = "getAnonymousSession";

        TRACE.entry1( METHOD );

        Session session = null;
        String token = (String)httpSession.getAttribute("_wsSubj");
        String appName = "User Interface";
        String appType = "User";

        if (token != null)
        {
            try
            {
                Subject subject = new Subject(token);
                session = SessionFactory.getSession(subject, appName, appType);
            }
            catch (Throwable th)
            {
                TRACE.caught1( METHOD, th );
            }
        }

        if (session == null) {
            try {
                session = SessionFactory.getResetSession();
                LoginHelper.saveSubject(httpSession, session);
            }
            catch (Throwable th) {
                TRACE.throwing1( METHOD, th );
                throw new GarrefenException("UI_EXCEPTION_98");
            }
        }

        TRACE.exit1( METHOD );

        return session;
    }

    public static boolean isAnonymous(Session s) {
        final String METHOD = "isAnonymous";

        TRACE.entry1( METHOD );

        boolean anon = s.getUser().equals("Reset");

        TRACE.exit1( METHOD, anon?"true":"false" );

        return anon;
    }

    public static String getAnonymousUser(HttpSession s) {
        final String METHOD = "isAnonymousUser";

        TRACE.entry1( METHOD );

        String anonuser = (String)s.getAttribute("_anonUser");

        TRACE.exit1( METHOD, anonuser );

        return anonuser;
    }

    public static void setAnonymousUser(HttpSession s, String value) {
        final String METHOD = "setAnonymousUser";

        TRACE.entryMsg1( METHOD, "value={0}", value );

        if (value != null)
            s.setAttribute("_anonUser", value);
        else
            s.removeAttribute("_anonUser");

        TRACE.exit1( METHOD );

        return;
    }

    public static Form.Field getField(LoginConfig.LoginConfigEntry.AuthnProperty prop) 
    {
        final String METHOD = "getField";

        TRACE.entryMsg1( METHOD, "prop={0}", prop );

        Form.Field f = new Form.Field();
        String type = prop.getFormFieldType();
        f.setName(prop.getName());
        f.setDisplayClass("Text");
        f.setDisplayProperty("title", prop.getDisplayName());
        f.setDisplayProperty("size", "32");
        f.setDisplayProperty("maxLength", "128");
        f.setDisplayProperty("noTrim", Boolean.toString(prop.isNoTrim()));
        if (type != null && type.equals("password"))
            f.setDisplayProperty("secret", "true");

        TRACE.exit1( METHOD, f.toXml() );

        return (f);
    }

    /**
     * Determines whether the forgot userId option is enabled or not.  This 
     * checks uiConfig for either ui.web.admin.disableForgotUserId or the 
     * similar ui.web.user.disableForgotUserId.
     * 
     * Since the LoginHelper can handle all of the user interface login pages 
     * (eg. admin, user, auditor) the RequestState is passed to this class and 
     * the appType is determined so that the option can be determined.
     * 
     * @param state The RequestState for the current user.
     * 
     * @return true if the forgot userId is enabled
     */
    public static boolean getForgotUserIdMode(RequestState state)
    {
        final String METHOD = "getForgotUserIdMode";

        TRACE.entry1( METHOD );

        // Default to true.
        // This should be the default if the uiConfig element can't be found.
        boolean ret = true;
        try
        {
            Object o = state.getOption(LoginHelper.FORGOT_USERID_MODE);
            if ( o != null )
            {
                // Use the option if one is set.
                ret = Boolean.valueOf(o.toString()).booleanValue();
            }
            else
            {
                GenericObject sysCfg =
                    SystemConfiguration.getConfiguration(Server.getServer().getCache());
                if ( sysCfg != null )
                {
                    String appType = LoginHelper.getAppType(state);
                    if ( appType != null )
                    {
                        String propertyPath = "ui.web.user.disableForgotUserId";
                        if (appType.equals("Admin"))
                            propertyPath = "ui.web.admin.disableForgotUserId";

                        if ( sysCfg.get(propertyPath) != null )
                        {
                            // Look up the one that is stored.
                            ret = !sysCfg.getBoolean(propertyPath);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            TRACE.caught3( METHOD, e );
        }

        TRACE.exit1( METHOD, ret );

        return ret;
    }

    /**
     * Determines whether the recover login option is enabled or not.  If this
     * option is enabled, the user will be given the option to recover
     * a username or password.
     * 
     * This checks uiConfig for either ui.web.admin.disableLoginRecovery or the 
     * similar ui.web.user.disableLoginRecovery.
     * 
     * Since the LoginHelper can handle all of the user interface login pages 
     * (eg. admin, user, auditor) the RequestState is passed to this class and 
     * the appType is determined so that the option can be determined.
     * 
     * @param state The RequestState for the current user.
     * 
     * @return true if login recovery is enabled, false (default) if not.
     */
    public static boolean getRecoverLoginMode(RequestState state)
    {
        final String METHOD = "getRecoverLoginMode";

        TRACE.entry1( METHOD );

        // Default to false.
        // This should be the default if the uiConfig element can't be found.
        boolean ret = false;
        try
        {
            Object o = state.getOption(LoginHelper.RECOVER_LOGIN_MODE);
            if ( o != null )
            {
                // Use the option if one is set.
                ret = Boolean.valueOf(o.toString()).booleanValue();
            }
            else
            {
                GenericObject sysCfg =
                    SystemConfiguration.getConfiguration(Server.getServer().getCache());
                if ( sysCfg != null )
                {
                    String appType = LoginHelper.getAppType(state);
                    if ( appType != null )
                    {
                        String propertyPath = "ui.web.user.disableLoginRecovery";
                        if (appType.equals("Admin"))
                            propertyPath = "ui.web.admin.disableLoginRecovery";
                        
                        if (sysCfg.get(propertyPath) != null)
                        {
                            // Look up the one that is stored.
                            ret = !sysCfg.getBoolean(propertyPath);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            TRACE.caught3( METHOD, e );
        }

        TRACE.exit1( METHOD, ret );

        return ret;
    }

    /**
     * Determines whether the forgot password option is enabled or not.
     * This will be accomplished by checking the uiConfig for either
     * ui.web.admin.disableForgotPassword or ui.web.user.disableForgotPassword.
     * If the property is not set, it defaults to true.
     * @param state The request state for the current user.  This is 
     * used to determine if the user is admin or guest (helpful for
     * knowing which uiConfig to examine.
     * @return true if the forgot password is enabled (default), false if not
     * enabled.
     */
    public static boolean getForgotPasswordMode(RequestState state)
    {
        final String METHOD = "getForgotPasswordMode";

        TRACE.entry1( METHOD );

        // Default to true enabling forgotPassword.
        // This should be the default if the uiConfig element can't be found.
        boolean ret = true;
        try
        {
            Object o = state.getOption(LoginHelper.FORGOT_PASSWORD_MODE);
            if ( o != null )
            {
                // Use the option if one is set.
                ret = Boolean.valueOf(o.toString()).booleanValue();
            }
            else
            {
                GenericObject sysCfg =
                    SystemConfiguration.getConfiguration(Server.getServer().getCache());
                if ( sysCfg != null )
                {
                    String appType = LoginHelper.getAppType(state);
                    if ( appType != null )
                    {
                        String propertyPath = "ui.web.user.disableForgotPassword";
                        if (appType.equals("Admin"))
                            propertyPath = "ui.web.admin.disableForgotPassword";

                        if ( sysCfg.get(propertyPath) != null )
                        {
                            // Look up the one that is stored.
                            ret = !sysCfg.getBoolean(propertyPath);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            TRACE.caught3( METHOD, e );
        }

        TRACE.exit1( METHOD, ret );

        return ret;
    }

    /**
     * Determines whether the forceRecover mode is enabled.  This will force
     * the user into the recovery options.
     * This will be accomplished by checking the uiConfig for either
     * ui.web.admin.questionLogin.forceLoginRecovery or 
     * ui.web.user.questionLogin.forceLoginRecovery.
     * If the property is not set, it defaults to false.
     * @param state The request state for the current user.  This is 
     * used to determine if the user is admin or guest (helpful for
     * knowing which uiConfig to examine.
     * @return true if forced recovery is enabled, false (default) if not.
     */
    public static boolean getForceRecoverMode(RequestState state)
    {
        final String METHOD = "getForceRecoverMode";

        TRACE.entry1( METHOD );

        // Default to false.
        // This should be the default if the uiConfig element can't be found.
        boolean ret = false;
        try
        {
            Object o = state.getOption(LoginHelper.FORCE_RECOVER_MODE);
            if ( o != null )
            {
                // Use the option if one is set.
                ret = Boolean.valueOf(o.toString()).booleanValue();
            }
            else
            {
                GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());
                if ( sysCfg != null )
                {
                    String appType = LoginHelper.getAppType(state);
                    if ( appType != null )
                    {
                        String propertyPath = "ui.web.user.questionLogin.forceLoginRecovery";
                        if (appType.equals("Admin"))
                            propertyPath = "ui.web.admin.questionLogin.forceLoginRecovery";

                        if ( sysCfg.get(propertyPath) != null )
                        {
                            // Look up the one that is stored.
                            ret = sysCfg.getBoolean(propertyPath);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            TRACE.caught3( METHOD, e );
        }

        TRACE.exit1( METHOD, ret );

        return ret;
    }

    
    public static Locale getLocale(HttpServletRequest request, Session session)
    {
        String wps_lang = null;
        String wps_cntry = null;

        // Only go down the lang path if internationalization is enabled
        // in the garrefenProperties file.
        if ((GarrefenProperties.getBoolean ("Internationalization.enabled",
                                           false)) && (request != null))
        {
            // Use the language and country request parameters if given.
            String lang = request.getParameter ("lang");

            if ((null != lang) && (lang.length() > 0))
                wps_lang = XmlUtil.escape(lang);

            String cntry = request.getParameter ("cntry");

            if ((null != cntry) && (cntry.length() > 0))
                wps_cntry = XmlUtil.escape(request.getParameter ("cntry"));

            // If we have a session, then just grab it if we have no language
            // parameter. This handles the case where the user may have just logged
            // and we want to keep the same language selection in the UI.
            if ((session != null) && (wps_lang == null))
            {
                if (session.getLocale () == null)
                {
                    // The Session is still authenticating, so just use the
                    // query parameters.
                    wps_lang = request.getParameter ("lang");
                    wps_cntry = request.getParameter ("cntry");
                }
                else
                {
                    wps_lang = session.getLocale ().getLanguage ();
                    wps_cntry = session.getLocale ().getCountry ();
                }
            }

            if (wps_lang == null)
            {
                // Now try to read the Accept-Language header and see if
                // it's in a supported language pack.
                String accept_lang = request.getHeader ("Accept-Language");
                String pref_lang = null;

                if (accept_lang != null)
                {
                    StringTokenizer st_tok = new StringTokenizer (accept_lang, ",");

                    while ((wps_lang == null) && (st_tok.hasMoreTokens ()))
                    {
                        String my_token = st_tok.nextToken ();
                        StringTokenizer sub_tok = new StringTokenizer (my_token, ";");

                        pref_lang = sub_tok.nextToken ();

                        if ((pref_lang != null) && (pref_lang.length() >= 2))
                        {
                            // Check if this is a supported language pack
                            wps_lang = pref_lang.substring(0, 2);

                            if (pref_lang.length() >= 5)
                                wps_cntry = pref_lang.substring(3, 5);

                            // Just pass an empty string if the country code is null
                            Locale locale = new Locale (wps_lang,   (wps_cntry != null) ? wps_cntry : "");

                            if (!Catalog.isSupported (locale))
                            {
                                // The current accept language is not supported so keep searching..
                                wps_lang = null;
                                wps_cntry = null;
                            }
                        }
                    }
                }
            }
        }

        if (wps_lang == null)
        {
            // If we don't have a lang then set it to english (default for
            // unspecified preference anyways)
            wps_lang = "en";
            wps_cntry = "US";
        }

        if (wps_cntry == null)
        {
            wps_cntry = "";
        }
        
        return new Locale (wps_lang, wps_cntry); 
    }

    private static String getConfigurationProperty(String name, String defaultValue)
    {
        String result = defaultValue;

        try
        {
            GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());
            Object prop = sysCfg.get(name);
            if (prop != null)
                result = String.valueOf(prop);
        }
        catch (GarrefenException we) { }

        return (result);
    }    

    /**
     * Redirects to the disabled login page if the specified RequestState
     * specifies a login application that is disabled.
     * 
     * @param state The RequestState to use.
     * @return Returns true if the specified RequestState specifies a login
     * application that is currently disabled, false otherwise.
     */
    public static boolean redirectIfAppIsDisabled(RequestState state)
        throws GarrefenException
    {
        final String METHOD = "redirectAppIsDisabled";

        TRACE.entry1( METHOD );

        String appName = getAppName(state);
        LoginApp app = SessionFactory.getLoginApp(appName);
        boolean disabled = (app == null) ? false : app.isDisabled();

        try
        {
            if (app != null && disabled)
            {                
                PageInformation pi = state.getPageInformation();
                Locale locale = state.getLocale();

                URLBuilder url = new URLBuilder();
                url.setBase("loginDisabled.jsp");
                url.setLocale(locale);
                url.put("loginApp", appName);

                String encodedUrl = pi.encodeRedirectURL(url.toString());
                state.getResponse().sendRedirect(encodedUrl);                
            }
        }
        catch (IOException e)
        {
            TRACE.caught1( METHOD, e );
            return disabled;
        }
        finally
        {
            TRACE.exit1( METHOD, disabled );
    	}

        return disabled;
    }

    // Name of the session attribute and cookie that hold the CSRF guard token.
    public static final String CSRFGUARD_TOKEN = "CSRFGUARD_TOKEN";
    // Number of random bytes in a generated token.
    public static final int CSRFTOKEN_SIZE = 32;

    /**
     * Gets the csrfGuardToken that is currently stored in the session.
     * 
     * @param session the HttpSession which should contain the csrfGuardToken.
     * @return a byte array which is a serialized instance of a SessionToken.
     */
    private static byte[] getCSRFToken(HttpSession session) {
        return ((byte[]) session.getAttribute(CSRFGUARD_TOKEN));
    }

    /**
     * Determines whether the current session has a csrfGuardToken set.
     * 
     * @param session the HttpSession which should contain the csrfGuardToken
     * @return true if the csrfGuardToken can be found on the session
     */
    private static boolean hasCSRFToken(HttpSession session) {
        return (getCSRFToken(session) != null);
    }

    /**
     * Creates a token value and a bogus token and stores both values
     * in a SessionToken instance which will then be stored in the
     * user session.
     * 
     * @param session the HttpSession which will contain the csrfGuardToken
     * @throws IOException will be thrown if the csrfGuardToken could not be added
     *             to the session.
     */
    private static void setNewCSRFToken(HttpSession session) 
        throws IOException {

        final String METHOD = "setNewCSRFToken";
        TRACE.entry1(METHOD);

        String token = generateCSRFToken(CSRFTOKEN_SIZE);

        SessionToken sessionToken = new SessionToken();
        sessionToken.setSlotA(token);
        sessionToken.setSlotB("Bogus"); // initially the slot B value is invalid

        byte[] buffer  = sessionToken.serialize();
        session.setAttribute(CSRFGUARD_TOKEN, buffer);

        TRACE.exit1(METHOD);

    } // setNewCSRFToken()
    
    /**
     * Replaces the value in Slot A of the stored SessionToken with a
     * newly generated value.  The previous value in Slot A is moved
     * to Slot B.  The new token that was created is stored on the
     * user session in a SessionToken instance.
     * 
     * @param session the HttpSession which will contain the csrfGuardToken
     * @throws IOException will be thrown if the csrfGuardToken could not be added
     *             to the session.
     * @throws ClassNotFoundException will be thrown if there was a problem
     *             deserializing the SessionToken.
     */
    private static void setCSRFToken(HttpSession session) 
        throws IOException, ClassNotFoundException {
        
        final String METHOD = "setCSRFToken";
        TRACE.entry1(METHOD);

        String newTokenVal  = generateCSRFToken(CSRFTOKEN_SIZE);

        byte[] oldSerializedToken = getCSRFToken(session);
        SessionToken oldSessionToken = new SessionToken(oldSerializedToken);

        SessionToken newSessionToken = new SessionToken();
        newSessionToken.setSlotA(newTokenVal);
        newSessionToken.setSlotB(oldSessionToken.getSlotATokenValue());

        byte[] buffer  = newSessionToken.serialize();
        session.setAttribute(CSRFGUARD_TOKEN, buffer);

        TRACE.exit1(METHOD);

    } // setCSRFToken()

    /**
     * Generates a random token with a SHA1PRNG SecureRandom. This is used
     * to generate CSRFGUARD_TOKEN values.
     * 
     * @param size the size of the byte[] to generate for the token
     * @return a String containing the encoded token
     */
    private static String generateCSRFToken(int size) {

        String tokenString = null;
        
        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            byte[] bytes = new byte[size];
            
            secureRandom.nextBytes(bytes);
    
            tokenString = URLEncoder.encode(Base64.encode(bytes), "UTF-8");
    
        } // try
        catch(Exception e) {
            // don't need to handle this.  the token will be null regardless.
        } // catch

        return (tokenString);

    } // generateCSRFToken()
    
    /**
     * Invalidate the CSRFGuardToken cookie.  This should only be used
     * when the user has been detected to be sending in a bad token.
     * 
     * @param request the current HttpServletRequest.
     * @param response the HttpServletResponse that gets the expired cookie.
     * @param httpOnly whether the cookie is marked HttpOnly.
     * @throws IOException
     */
    private static void invalidateTokenCookie(HttpServletRequest request,
                                              HttpServletResponse response,
                                              boolean httpOnly) 
        throws IOException {

        String path = request.getContextPath();
        if (path.length() <= 0)
            path = "/";

        StringBuffer cookieHeader = new StringBuffer();
        
        cookieHeader.append(CSRFGUARD_TOKEN);
        cookieHeader.append("=");
        cookieHeader.append("; Max-Age=0;");
        cookieHeader.append("; Path=");
        cookieHeader.append(path);
        if ( httpOnly )
        {
            cookieHeader.append("; HttpOnly");
        }
        else
        {
            cookieHeader.append(";");
        }

        response.addHeader("Set-Cookie", cookieHeader.toString());

    } // invalidateTokenCookie()

    /**
     * Add a cookie containing the SlotA token to the response.
     * 
     * @param request the HttpServletRequest requiring the cookie.
     * @param response the HttpServletResponse to which the cookie should be added.
     * @param httpOnly whether the cookie is marked HttpOnly.
     * @throws IOException will be thrown if the cookie could not be
     *             added to the response.
     */
    private static void addCSRFCookieToResponse(HttpServletRequest request,
                                                HttpServletResponse response,
                                                boolean httpOnly)
        throws IOException, ClassNotFoundException {

        final String METHOD = "addCSRFCookieToResponse";
        TRACE.entry1(METHOD);

        byte[] serializedToken = getCSRFToken(request.getSession(false));
        SessionToken sessionToken = new SessionToken(serializedToken);

        String path = request.getContextPath();
        if (path.length() <= 0)
            path = "/";

        StringBuffer cookieHeader = new StringBuffer();
        
        cookieHeader.append(CSRFGUARD_TOKEN);
        cookieHeader.append("=");
        cookieHeader.append(sessionToken.getSlotATokenValue());
        cookieHeader.append("; Path=");
        cookieHeader.append(path);
        if ( httpOnly )
        {
            cookieHeader.append("; HttpOnly");
        }
        else
        {
            cookieHeader.append(";");
        }

        response.addHeader("Set-Cookie", cookieHeader.toString()); 

        TRACE.exit1(METHOD);

    } // addCSRFCookieToResponse()

    /**
     * Main public method used to invoke the checking of the csrfguardToken.  This
     * function is not directly involved with the filtering the user's request.
     * 
     * This method will perform several actions based on the following combinations:
     * 
     *   CASE 1:  User has no token in session
     *     1. generate and add CSRFGuardToken to the session
     *     2. generate and add cookie to the response.  The value should be SlotA's token.
     *   CASE 2:  User has a token in session
     *     A. user has valid request and valid token
     *       1. generate new SlotA token value, move old SlotA value into SlotB
     *       2. generate and add cookie to the response.  The value should be new SlotA token.
     *     B. user does not have valid request, but has a valid SlotB token
     *       1. generate and add cookie to the response.  The value should be SlotA's token.
     *     C. user with a subject sends in a bogus request
     *       1. invalidate the cookie
     *       2. log the error
     *     
     * @param request the user's HttpServletRequest object
     * @param response the HttpServletResponse object which should be updated with a new cookie.
     * @param session the HttpSession which should contain the csrfGuardToken.
     */
    public static void handleCSRFGuardToken(HttpServletRequest request,
                                              HttpServletResponse response,
                                              HttpSession session) {

        final String METHOD = "handleCSRFGuardToken";
        TRACE.entry1(METHOD);

        boolean httpOnlyCookies = true;
        try 
        {
            if ( ! csrfGuardTokenEnabled() ) {
                return;
            }

            // Determine whether or not the HttpOnly attribute should be
            // used on the cookie(s).
            httpOnlyCookies = httpOnlyCookiesEnabled();
        }
        catch (GarrefenException wse) {
            TRACE.caught1(METHOD, wse);
            return;
        }
        
        boolean requestIsValid = true;

        // CASE 1:  User has no token in session
        //   1. generate and set CSRFGuardToken in the session
        //   2. add cookie to response
        if (!hasCSRFToken(session)) {

            try {
                setNewCSRFToken(session);
                addCSRFCookieToResponse(request, response, httpOnlyCookies);
            }
            catch (IOException ioe) {
                String error = ioe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, ioe);
            }
            catch (ClassNotFoundException cnfe) {
                String error = cnfe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, cnfe);
            }
            
        }
        // CASE 2:  User has a token in session
        //   A. user has valid request and valid token
        //     1. generate new token value, update CSRFGuardToken in the session
        //     2. add cookie to response
        //   B. user does not have valid request, but has a valid SlotB token
        //     1. add cookie to response
        //   C. user with a subject sends in a bogus request
        //     1. invalidate the cookie
        //     2. log the error
        else if ( isValidRequest(session, request) ) {

            try {
                setCSRFToken(session);
                addCSRFCookieToResponse(request, response, httpOnlyCookies);
            }
            catch (IOException ioe) {
                String error = ioe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, ioe);
            }
            catch (ClassNotFoundException cnfe) {
                String error = cnfe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, cnfe);
            }

        }
        else if ( isSlotBTokenValid(session, request) ) {

            try {
                addCSRFCookieToResponse(request, response, httpOnlyCookies);
            }
            catch (IOException ioe) {
                String error = ioe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, ioe);
            }
            catch (ClassNotFoundException cnfe) {
                String error = cnfe.getLocalizedMessage();            
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, cnfe);
            }
            
        }
        else if ( hasSubject( request ) ) 
        {
            requestIsValid = false;

            // There is a subject but neither the current nor the previous
            // token matches the cookie.
            Syslog SYSLOG = SyslogManager.getLogger(Component.SERVER);
            Message msg = new Message("LG_SYSLOG_SECURITY_INVALID_REQUEST", request.getRemoteHost());
            SYSLOG.fatal("SECURITY", msg);

            session.setAttribute("loginError", msg.toString(request.getLocale()));

            // We don't want the user with a valid subject doing anything
            // but consent to the notification
            sessionCleanup(session);

            try
            {
                invalidateTokenCookie(request, response, httpOnlyCookies);
            }
            catch (IOException ioe)
            {
                String error = ioe.getLocalizedMessage();
                session.setAttribute("loginError", error);
                sessionCleanup( session );
                TRACE.caught1(METHOD, ioe);
            }
        }
        
        TRACE.exit1(METHOD, "requestIsValid=" + requestIsValid);

    } // handleCSRFGuardToken()

    /**
     * Clean up the session when we have detected a malformed token request.
     * We don't want the user with a valid subject doing anything
     * but consent to the notification.
     * 
     * @param session the HttpSession for the current user.
     */
    private static void sessionCleanup( HttpSession session )
    {
        session.removeAttribute("_wsSubj");
        session.removeAttribute(CSRFGUARD_TOKEN);
    }

    private static boolean hasSubject( HttpServletRequest request )
    {
        return request.getSession().getAttribute("_wsSubj") != null;
    }

    /**
     * Determines whether or not the session token is valid.
     * 
     * @param session the HttpSession object for the current user.
     * @param request the HttpServletRequest object for the current user.
     * @return true if the session token is valid, false if not.
     */
    private static boolean isValidRequest(HttpSession session, HttpServletRequest request) {
        
        final String METHOD = "isValidRequest";
        TRACE.entry1(METHOD);

        String cookieToken = null;
        String tokenValue = null;
        byte[] serializedToken = null;
        boolean validity = false;
       
        try {
            serializedToken = (byte[]) session.getAttribute(CSRFGUARD_TOKEN);
            SessionToken sessionToken = new SessionToken(serializedToken);
            tokenValue = sessionToken.getSlotATokenValue();

            Cookie[] cookies = request.getCookies();
            if (null == cookies) {
                validity = false;
                TRACE.exit1(METHOD, "no cookies sent with request");
                return (validity);
            }

            for (int i = 0; i < cookies.length; i++) {

                if (cookies[i].getName().equals(CSRFGUARD_TOKEN)) {
                    cookieToken = cookies[i].getValue();
                    break;
                }
            }

            if (cookieToken != null && cookieToken.equals(tokenValue)) {
                validity = true;
            }
        } 
        catch (IOException ioe) {
            validity = false;
            TRACE.caught1(METHOD, ioe);
        }
        catch (ClassNotFoundException cnfe) {
            validity = false;
            TRACE.caught1(METHOD, cnfe);
        }
        
        TRACE.exit1(METHOD, "validity=" + Boolean.toString(validity));

        return (validity);

    } // isValidRequest()
    
    /**
     * Determines whether or not slotBToken (old CSRFToken) matches the
     * request cookie and is still within the configured time to live.
     * 
     * @param session the HttpSession object for the current user.
     * @param request the HttpServletRequest object for the current user.
     * @return true if the slotB token is valid and alive, false if not.
     */
    private static boolean isSlotBTokenValid(HttpSession session, HttpServletRequest request) {
        
        final String METHOD = "isSlotBTokenValid";
        TRACE.entry1(METHOD);

        long TTL = 0;
        
        try {
			TTL = getTimeToLive();
		} catch (GarrefenException e) {
			TTL = 0;
			TRACE.caught1(METHOD, e);
		}

        String cookieToken = null;
        String tokenValue = null;
        byte[] serializedToken = null;
        boolean validity = false;
       
        long slotBAge = 0;
        
        try {
            serializedToken = (byte[]) session.getAttribute(CSRFGUARD_TOKEN);
            SessionToken sessionToken = new SessionToken(serializedToken);
            tokenValue = sessionToken.getSlotBTokenValue();
            slotBAge = sessionToken.getSlotBTokenAge();

            Cookie[] cookies = request.getCookies();
            if (null == cookies) {
                validity = false;
                TRACE.exit1(METHOD, "no cookies sent with request");
                return (validity);
            }

            for (int i = 0; i < cookies.length; i++) {

                if (cookies[i].getName().equals(CSRFGUARD_TOKEN)) {
                    cookieToken = cookies[i].getValue();
                    break;
                }
            }

            if (cookieToken != null && cookieToken.equals(tokenValue) && sessionToken.isSlotBTokenValid(TTL)) {
                validity = true;
            }
        } 
        catch (IOException ioe) {
            validity = false;
            TRACE.caught1(METHOD, ioe);
        }
        catch (ClassNotFoundException cnfe) {
            validity = false;
            TRACE.caught1(METHOD, cnfe);
        }
        
        TRACE.exit1(METHOD, "validity=" + Boolean.toString(validity)
                + ", sessionTokenAge=" + Long.toString(slotBAge)
                + ", TTL=" + Long.toString(TTL));

        return (validity);

    } // isSlotBTokenValid()

    
    /**
     * Get the configurable Time-To-Live for SlotB token.
     * 
     * @return the configured time to live, or 0 if not set.
     * @throws GarrefenException
     */
    private static long getTimeToLive() throws GarrefenException
    {
        final String METHOD = "getTimeToLive";

        TRACE.entry1( METHOD );

        long ttl = 0;

        GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());

        if ( sysCfg != null )
        {
            String propertyPath = "security.csrfGuardToken.slotBTokenTTL";
            
            if (sysCfg.get(propertyPath) != null)
            {
                ttl = sysCfg.getLong(propertyPath);
            }
        }

        TRACE.exit1( METHOD, Long.toString(ttl) );

        return ttl;
    }

    
    /**
     * Determines whether or not the CSRF token is enabled.
     * @return true if the csrf token is enabled, false if not.
     */
    private static boolean csrfGuardTokenEnabled() throws GarrefenException
    {
        final String METHOD = "csrfGuardTokenEnabled";

        TRACE.entry1( METHOD );

        boolean enabled =  false;

        GenericObject sysCfg = SystemConfiguration.getConfiguration(Server.getServer().getCache());

        if ( sysCfg != null )
        {
            String propertyPath = "security.csrfGuardToken.enable";
            
            if (sysCfg.get(propertyPath) != null)
            {
                enabled = sysCfg.getBoolean(propertyPath);
            }
        }

        TRACE.exit1( METHOD, Boolean.toString(enabled) );

        return enabled;
    }

    /**
     * Determines whether or not the CSRF cookies should be set to HttpOnly.
     * @return true if the cookies should be HttpOnly (default), false if not.
     */
    private static boolean httpOnlyCookiesEnabled() throws GarrefenException
    {
        final String METHOD = "httpOnlyCookiesEnabled";

        TRACE.entry1( METHOD );

        boolean enabled =  true;

        GenericObject sysCfg =
            SystemConfiguration.getConfiguration(Server.getServer().getCache());

        if ( sysCfg != null )
        {
            String propertyPath = "security.csrfGuardToken.httpOnlyCookies";
            
            if ( sysCfg.get(propertyPath) != null )
            {
                enabled = sysCfg.getBoolean(propertyPath);
            }
        }

        TRACE.exit1( METHOD, Boolean.toString(enabled) );

        return enabled;
    }

}
