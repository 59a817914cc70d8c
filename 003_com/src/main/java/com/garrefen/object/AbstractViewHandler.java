package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base view handler. create, get, checkout, checkin, commit and delete throw unless overridden;
 * unlock does nothing and refresh returns the view unchanged.
 */
public abstract class AbstractViewHandler implements ViewHandler, ViewConstants {
	
	public static final String code_id = "$Id: AbstractViewHandler.java,v 1.5 2009/03/06 20:03:17 dev1 Exp $";

	private static final String CLASS = "com.garrefen.object.AbstractViewHandler";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
	
	/**
	 * Throws an exception indicating the operation is not supported.
	 */
	public void throwUnsupported(String methodName) throws GarrefenException {
		
		final String METHOD = "throwUnsupported";
		if (TRACE.level1(METHOD)) TRACE.entry(0, METHOD, "methodName="+methodName);
		
		String cname = this.getClass().getName();
		Object[] args = { cname, methodName };
		GarrefenException ex = new GarrefenException(new Message("SES_CLASS_ERROR", args));
		
		TRACE.throwing1(METHOD, ex);
		
		throw ex;
	}
	
	
	/**
	 * Not supported by default.
	 */
	public GenericObject createView(ViewMaster vm, Map options) throws GarrefenException {
		throwUnsupported("createView");
		return null;
	}
	
	/**
	 * Should implement creating a GenericObject from the ViewMaster
	 */
	public GenericObject getView(ViewMaster vm, String id, Map options) throws GarrefenException {
		throwUnsupported("getView");
		return null;
	}
	
	
	/**
	 * Default form handler.  Provides a reasonable default of first looking
	 * at the "Form" option and then returning the form (if any) from the view.
	 */
	public Form getForm (ViewMaster vm, GenericObject view, String formId, Map options) throws GarrefenException {
		Form form = null;
		
		// An explicit formId wins over the "Form" option. The view's own form is used only when no
		// form was found by id.
		if ((null == formId) && (null != options)) {
			formId = (String) options.get("Form");
		}
		
		if (null != formId) {
			form = ViewUtil.getForm(vm, formId);
		}

		if ((null == form) && (null != view)){
			form = view.getForm();
		}

		return form;
	}
	
	
	public GenericObject checkoutView(ViewMaster vm, String id, Map options) throws GarrefenException {
		throwUnsupported("checkoutView");
		return null;
	}
	
	public void unlockView(ViewMaster vm, GenericObject view, Map options) throws GarrefenException {
		// Does nothing by default.
	}
	
	public GarrefenResult checkinView(ViewMaster vm, GenericObject view, Map options) throws GarrefenException {
		throwUnsupported("checkinView");
		return null;
	}
	
	public GarrefenResult commitView(ViewMaster vm, GenericObject view, Map options) throws GarrefenException {
		throwUnsupported("commitView");
		return null;
	}
	
	/**
	 * Provides a default implementation of refreshing the view that just
	 * returns the given view.
	 */
	public GenericObject refreshView(ViewMaster vm, GenericObject view, Map options) throws GarrefenException {
		//Default just returns the same view.
		return view;
	}
	
	/**
	 * Returns whether or not this handler is a FormHandler.
	 */
	public boolean isFormHandler() {
		return false;
	}
	
    public GenericObject getFormOptions(Form form, Map options) throws GarrefenException {
		
        GenericObject combined = new GenericObject();

		// Assimilate the view options.
		if (null != options) {
			combined.putAll(options);
		}
		
		if (null != form) {
			List props = form.getProperties();
			if (null != props) {
				combined = new GenericObject();
				
				// Assimilate the view options first.  
				if (null != options) {
					combined.putAll(options);
				}
				
				// Form property values are evaluated with a fresh ExState and override view
				// options of the same name.
				for (int i = 0; i < props.size(); i++) {
					Property p = (Property)props.get(i);
					combined.put(p.getName(), p.getValue(new ExState()));
				}
			}
		}
		
		return combined;

	}
	
	
	/** Copies the options from the options map into the view. */
	public void saveViewOptions(Map options, GenericObject view, String[] exclusions) {

		if (null != options) {
			// viewOptions is created only once an option passes the exclusions, so no empty
			// viewOptions is added. Keys must be Strings and are compared to exclusions by exact
			// name.
			GenericObject viewOptions = view.getObject("viewOptions");

			Iterator it = options.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String name = (String)entry.getKey();
				
				boolean allowed = true;
				if (null != exclusions) {
					for (int i = 0; i < exclusions.length; i++) {
						if (name.equals(exclusions[i])) {
							allowed = false;
							break;
						}
					}
				}
				
				if (allowed) {
					if (null == viewOptions) {
						viewOptions = new GenericObject();
						view.put("viewOptions", viewOptions);
					}
					viewOptions.put(name, entry.getValue());
				}
			}
		}
		
	}
	
	/** Returns a Map of the viewOptions */
	public Map getOptions(GenericObject view, Map options) {
		
		Map combined = null;
		GenericObject viewOptions = view.getObject("viewOptions");
		
		// Saved viewOptions win over options on conflicts. When one side is missing, the other map
		// is returned itself, not a copy.
		if (null == viewOptions) {
			combined = options;
		} else if (null == options) {
			combined = viewOptions;
		} else {
			combined = new HashMap(options);
			combined.putAll(viewOptions);
		}
		
		return combined;
	}
	
	
	
	/** Returns true if the option exists in the given Map and is a boolean true. Else false. */
	public boolean checkOption(Map options, String name) {

		boolean b = false;
		
		if ((null != options) && (null != name)) {
			Object o = options.get(name);
			
			if (null != o) {
				if (o instanceof Boolean) {
					b = ((Boolean)o).booleanValue();
				} else if (o instanceof String) {
					// Only the exact lowercase string "true" counts; "TRUE" or "yes" give false.
					b = ((String)o).equals("true");
				}
			} 
		}
		
		return b;		
	}

	
	/** Assimilates the given PersistentObject's properties and returns a GenericObject. */
	public GenericObject getPropertiesView(PersistentObject obj) throws GarrefenException {
		// Returns null, not an empty view, when the object has no property list.
		GenericObject view = null;
		PropertyList props = obj.getPropertyList();
		if (null != props) {
			view = new GenericObject();
			view.assimilate(props);
		}
		return view;
	}
	
	/** Copies the contents of the view into the PersistentObject's properties */
	public void setPropertiesView(GenericObject view, PersistentObject obj) {
		// A null view leaves the properties untouched. Otherwise they are replaced as a whole, so
		// keys absent from the view are dropped.
		if (null != view) {
			PropertyList props = new PropertyList();
			props.putAll(view);
			obj.setPropertyList(props);
		}
	}	
	
	/**
	 * Default implementation of deleteView.
	 */
	public GarrefenResult deleteView(ViewMaster vm, String id, Map options) throws GarrefenException {
		throwUnsupported("deleteView");
		return null;
	}	
	
}
