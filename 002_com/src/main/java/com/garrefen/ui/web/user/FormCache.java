/*
 * Reads forms from XML resources under the includes directory and caches each parsed Form by name,
 * so a name is read and parsed only once. getForm goes through the shared instance that
 * getFormCache creates lazily.
 */
package com.garrefen.ui.web.user;

import com.garrefen.object.Form;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FormCache {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: FormCache.java,v 1.3 2009/03/06 20:15:55 devuser1 Exp $";

  private static final String INCLUDES_DIR = "includes" + File.separator;

  private static FormCache _singleton;

  public static synchronized FormCache getFormCache() {
    if (_singleton == null)
      _singleton = new FormCache();

    return _singleton;
  }

  Map _cache;

    public FormCache() {
        _cache = new HashMap();
    }


    /**
     * Synchronized so that concurrent misses on one name do not both load it; if reading or
     * parsing throws, nothing is cached and the next call retries.
     */
    public synchronized Form get(String name) throws GarrefenException {

        Form form = (Form) _cache.get(name);
        if (form == null) {
            String xml = Util.readGarrefenResource(INCLUDES_DIR + name);
            form = (Form) XmlObjectFactory.create(xml, true);

            _cache.put(name, form);
        }

        return form;
    }

    public static Form getForm(String name) throws GarrefenException {
        FormCache cache = getFormCache();
        return cache.get(name);
    }
}
