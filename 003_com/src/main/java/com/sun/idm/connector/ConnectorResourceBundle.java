/*
 * Builds a resource bundle of localized connector strings. Between braces, the catalog name
 * carries a Base64-encoded resource name, which is decoded and looked up in the object cache. That
 * resource's connector info supplies the connector display name, plus a display name and help
 * message for each configuration property. All the work happens in the constructor under the
 * requested locale; getContents only returns the table built there.
 */
package com.sun.idm.connector;

import com.garrefen.msgcat.Severity;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.util.Base64;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;

import org.identityconnectors.common.l10n.CurrentLocale;
import org.identityconnectors.framework.api.APIConfiguration;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConfigurationProperty;
import org.identityconnectors.framework.api.ConnectorInfo;

public class ConnectorResourceBundle extends
        ListResourceBundle {

    /**
     * Stays an empty table when the catalog name has no "{...}" section, so such a bundle has no
     * keys.
     */
    private Object[][] _contents = new Object[0][2];

    @SuppressWarnings("unchecked")
    ConnectorResourceBundle(ObjectCache objectCache, 
                            String catalogName,
    			            Locale locale)
    throws GarrefenException
    {
        // The hash is the text between the first '{' and the first '}'.
        int idx = catalogName.indexOf('{');
        if (idx != -1) {
            int endIdx = catalogName.indexOf("}");
            if (endIdx != -1) {
                String hash = catalogName.substring(idx+1, endIdx);
                byte [] decodedHashBytes = Base64.decode(hash);
                // The decoded bytes become the resource name through the platform default charset.
                String decodedHash = new String(decodedHashBytes);

                Resource res = (Resource)objectCache.getObjectIfExists(Type.RESOURCE, 
                                                                       decodedHash);

                // An unknown resource throws, which ConnectorResourceBundleFactory turns into a
                // null bundle.
                if (res == null) {
                    throw new GarrefenException("Catalog key refers to unknown resource '"+
                                               decodedHash+"'",
                                               Severity.ERROR);
                }

                Resource.ConnectorRef connectorRef = res.getConnectorRef();

                // NOTE: There may be an issue if there are multiple locales being
                //       used at the same time and in the same thread.
                boolean localeWasSet = CurrentLocale.isSet();
                // The current locale is swapped for the requested one while connector info is
                // read. The finally block restores the prior locale, or clears it if none was set,
                // so the thread's locale is unchanged afterwards.
                Locale previousLocale = CurrentLocale.get();
                CurrentLocale.set(locale);
                try {

                ConnectorInfo connectorInfo = 
                    ConnectorUtil.getConnectorInfo(objectCache, 
                                                   connectorRef);

                String typeDisplayName = connectorInfo.getConnectorDisplayName();

                APIConfiguration apiConfig = connectorInfo.createDefaultAPIConfiguration();
                ConfigurationProperties configProps = apiConfig.getConfigurationProperties();            

                List<String> propNames = configProps.getPropertyNames();
                // One row for the connector display name plus two per property. For example,
                // properties "host" and "port" give five rows: connectorDisplayName, host_DISPLAY,
                // host_HELP, port_DISPLAY, port_HELP.
                int numProps = 1;
                if (propNames != null) {
                    numProps += propNames.size() * 2;
                }
                _contents = new Object[numProps][2];
                int objIdx = 0;

                _contents[objIdx][0] = "connectorDisplayName";
                _contents[objIdx][1] = typeDisplayName;
                objIdx++;

                if (propNames != null) {
                    for (String propName : propNames) {
                        ConfigurationProperty configProp = configProps.getProperty(propName);
                        String displayName = configProp.getDisplayName(propName);
                        String helpMessage = configProp.getHelpMessage(propName);

                        _contents[objIdx][0] = propName+"_DISPLAY";
                        _contents[objIdx][1] = displayName;
                        objIdx++;

                        _contents[objIdx][0] = propName+"_HELP";
                        _contents[objIdx][1] = helpMessage;
                        objIdx++;
                    }
                }
                } finally {
                    if (localeWasSet) {
                        CurrentLocale.set(previousLocale);
                    } else {
                        CurrentLocale.clear();
                    }
                }
            }
        }
    }

    @Override
    protected Object[][] getContents()
    {
        return _contents;
    }
}
