/*
 * Serves the form preview page at "/preview". A request is matched to a PreviewManager either by
 * its "previewManagerID" parameter or through the detail panel currently selected in the module.
 * Each manager has one PreviewManagerState holding a cloned form, a base Lighthouse context and a
 * J2EE simulator. getJ2EESimulator resets the simulator request and attaches the state as a
 * request attribute, which getViewSource and getLighthouseContext read later and endRequest
 * removes. The wrapped context answers calls for the "TestView" id from that state and passes
 * every other id to the base context.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LighthouseContextWrapper;
import com.garrefen.object.ViewUtil;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.editor.lighthouse.BaseHttpFormHandler;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.HttpServer;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.ObjectID;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.object.SimulatedLighthouseContext;

import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

public class HttpHandler extends BaseHttpFormHandler {

	public static final String code_id = "$Id: HttpHandler.java,v 1.28 2008/11/05 21:57:04 devuser Exp $";

	public static final String DUMMY_VIEW_ID = "TestView";
	public static final String CONTEXT_OPTION = "previewPanelContext";
	public static final String CONTEXT_EDITOR_CONNECTION = "Editor Connection";

	public static final String BASE_URL = "/preview";

	private static class PreviewManagerState {
		public static final String REQUEST_ATTRIBUTE_NAME = "PreviewManagerState";
		/**
		 * Weak keys let an entry go once its manager is unreachable. Entries are also removed
		 * explicitly when the manager resets.
		 */
		private static Map _previewManagerToState = new WeakHashMap();

		public static PreviewManagerState forManager(final PreviewManager previewManager) {
			if (previewManager == null)
				return null;
			// Lookup and creation run inside a SwingUtil.invokeAndWait callback, whose returned
			// object is the method's result.
			return (PreviewManagerState)SwingUtil.invokeAndWait(
					new SwingUtil.Invokable() {
						public Object invoke() {
							PreviewManagerState rv = (PreviewManagerState)_previewManagerToState.get(previewManager);
							if (rv == null) {
								rv = new PreviewManagerState(previewManager);
								previewManager.addResetListener(
										new PreviewManager.ResetListener() {
											// On reset the listener removes both the map entry and
											// itself, so the next request builds a fresh state
											// from the manager's current form.
											public void reset(PreviewManager previewManager) {
												_previewManagerToState.remove(previewManager);
												previewManager.removeResetListener(this);
											}
										});
								_previewManagerToState.put(previewManager, rv);
							}
							return rv;
						}
					});
		}

		public static PreviewManagerState forManagerID(String previewManagerID) {
			// An ID that resolves to no object leads to a null state through forManager.
			PreviewManager previewManager = (PreviewManager)ObjectID.getObjectByID(previewManagerID);
			return forManager(previewManager);
		}

		private Form _form;
		private GenericObject _view;
		private LighthouseContext _baseLighthouseContext;
		private J2EESimulator _j2eeSimulator = new J2EESimulator();
		private String _previewManagerID;

		private PreviewManagerState(PreviewManager previewManager) {
			_previewManagerID = ObjectID.getIDForObject(previewManager);
			try {
				Form form = previewManager.getObject();
				// The state works on a clone of the manager's form rather than the form itself.
				_form = (Form)form.cloneObject();
				String context = Options.get(CONTEXT_OPTION, CONTEXT_EDITOR_CONNECTION);
				// The context option defaults to the editor connection. When that connection is
				// unavailable, or the option names anything else, a simulated context is used
				// instead.
				if ( context.equals(CONTEXT_EDITOR_CONNECTION)) {
					Lighthouse con = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, null);
					if (con != null) {
						_baseLighthouseContext = con.getLighthouseContext();
					} else {
						_baseLighthouseContext = new SimulatedLighthouseContext();
					}
				} else {
					_baseLighthouseContext = new SimulatedLighthouseContext();
				}
			} catch (GarrefenException e) {
				// GarrefenException is rethrown unchecked because the caller runs inside an
				// Invokable that declares no checked exceptions.
				throw new RuntimeExceptionWrapper(e);
			}
		}

		public LighthouseContext getBaseLighthouseContext() {
			return _baseLighthouseContext;
		}

		public void setView(GenericObject view) {
			_view = view;
		}

		public GenericObject getView() {
			return _view;
		}

		public J2EESimulator getJ2EESimulator() {
			return _j2eeSimulator;
		}

		public Form getForm() {
			return _form;
		}

		public String getPreviewManagerID() {
			return _previewManagerID;
		}
	}


	private class PreviewManagerLighthouseContext extends LighthouseContextWrapper {
		private PreviewManagerState _state;

		public PreviewManagerLighthouseContext(LighthouseContext base, PreviewManagerState state) {
			super(base);
			_state = state;
		}

		private GenericObject getDummyView(String id) throws GarrefenException {
			// Only the "TestView" id is served here. Its view is built once with the state's form
			// and cached in the state. Any other id returns null, so the caller falls through to
			// the base context.
			if (id.equals(DUMMY_VIEW_ID)) {
				GenericObject view = _state.getView();
				if (view == null) {
					view = new GenericObject();
					view.setId(DUMMY_VIEW_ID);
					view.setForm(getForm());
					_state.setView(view);
				}
				return view;
			} else {
				return null;
			}
		}

		private Form getForm() throws GarrefenException {
			Form form = _state.getForm();
			// Includes are resolved against this context's cache on every call, changing the
			// cloned form held in the state.
			ViewUtil.resolveIncludes(form, getCache());
			return form;
		}

		public GenericObject getView(String id, Map options) throws GarrefenException {
			GenericObject rv = getDummyView(id);
			if (rv == null) rv = super.getView(id, options);
			return rv;
		}

		public GenericObject createView(String id, Map options) throws GarrefenException {
			GenericObject rv = getDummyView(id);
			if (rv == null) rv = super.createView(id, options);
			return rv;
		}

		public Form getForm(GenericObject view, Map options) throws GarrefenException {
			// A view that already carries a form is answered directly, not only the dummy view.
			if (DUMMY_VIEW_ID.equals(view.getId()) || view.getForm() != null) {
				return view.getForm();
			} else {
				return super.getForm(view, options);
			}
		}

		public GarrefenResult deleteView(String id, Map options) throws GarrefenException {
			if (DUMMY_VIEW_ID.equals(id)) {
				// Deleting the dummy view clears the cached view, so the next access rebuilds it
				// from the form.
				_state.setView(null);
				return new GarrefenResult();
			} else {
				return super.deleteView(id, options);
			}
		}

		public GenericObject checkoutView(String id, Map options) throws GarrefenException {
			GenericObject rv = getDummyView(id);
			if (rv == null) rv = super.checkoutView(id, options);
			return rv;
		}

		public GenericObject refreshView(GenericObject view, Map options) throws GarrefenException {
			if (DUMMY_VIEW_ID.equals(view.getId())) {
				return view;
			} else {
				return super.refreshView(view, options);
			}
		}

		public GarrefenResult checkinView(GenericObject view, Map options) throws GarrefenException {
			if (DUMMY_VIEW_ID.equals(view.getId())) {
				// Checking in the dummy view has no effect and reports an empty result.
				return new GarrefenResult();
			} else {
				return super.checkinView(view, options);
			}
		}

		public GarrefenResult commitView(GenericObject view, Map options) throws GarrefenException {
			if (DUMMY_VIEW_ID.equals(view.getId())) {
				// Commit and unlock store the given view as the state's view, replacing the cached
				// one.
				_state.setView(view);
				return new GarrefenResult();
			} else {
				return super.commitView(view, options);
			}
		}

		public void unlockView(GenericObject view, Map options) throws GarrefenException {
			if (DUMMY_VIEW_ID.equals(view.getId())) {
				_state.setView(view);
			} else {
				super.unlockView(view, options);
			}
		}
	}

	public static class PreviewManagerViewSource extends GenericViewSource {
		private PreviewManagerState _state;

		public PreviewManagerViewSource(RequestState req, PreviewManagerState state) {
			super(req);
			_state = state;
		}

		public void setSessionView(GenericObject view) throws GarrefenException {
			super.setSessionView(view);
			// Keeps the state's view in step with the session view, so the context's "TestView"
			// lookups return the same object.
			_state.setView(view);
		}
	}

	FormModule _module;

	public HttpHandler(FormModule module) {
		_module = module;
	}

	private String getParameter(Map requestParams, String name) {
		String[] values = (String[])requestParams.get(name);
		// Parameter maps hold String arrays. Only the first value is used, and a missing or empty
		// array gives null.
		if (values != null && values.length > 0) return values[0];
		return null;
	}

	private PreviewManagerState getPreviewManagerState(HttpServer.Request req) {
		Map requestParams = req.getParameters();
		String previewManagerID = getParameter(requestParams, "previewManagerID");
		if (previewManagerID == null) {
			// Without an explicit ID, the request uses the selected detail panel. Any selection
			// that is not a FormDetailPanel gives null.
			Object o = _module.getDetails().getSelectedDetails();
			if (o instanceof FormDetailPanel) {
				PreviewManager manager = ((FormDetailPanel)o).getPreviewManager();
				return PreviewManagerState.forManager(manager);
			} else {
				return null;
			}
		} else {
			return PreviewManagerState.forManagerID(previewManagerID);
		}
	}

	private PreviewManagerState getPreviewManagerState(HttpServletRequest req) {
		return (PreviewManagerState)req.getAttribute(PreviewManagerState.REQUEST_ATTRIBUTE_NAME);
	}

	private PreviewManagerState removePreviewManagerState(HttpServletRequest req) {
		PreviewManagerState rv = getPreviewManagerState(req);
		req.removeAttribute(PreviewManagerState.REQUEST_ATTRIBUTE_NAME);
		return rv;
	}

	private PreviewManagerState getPreviewManagerState(RequestState req) {
		return getPreviewManagerState(req.getRequest());
	}

	protected ViewSource getViewSource(RequestState req) {
		PreviewManagerState state = getPreviewManagerState(req);
		PreviewManagerViewSource src = new PreviewManagerViewSource(req, state);
		// The view id is pinned to "TestView" so the view source goes through the dummy view in
		// the wrapped context.
		src.setViewId(DUMMY_VIEW_ID);
		return src;
	}

	public String getPostUrl(HttpServletRequest req) {
		String id = getParameter(req.getParameterMap(), "previewManagerID");
		if (id == null) {
			return BASE_URL;
		} else {
			// The manager ID is carried into the post URL, URL-encoded, so a posted preview
			// reaches the same state.
			return BASE_URL + "?previewManagerID=" + URLUTF8Encoder.encode(id);
		}
	}

	protected boolean isHandled(HttpServer.Request req) {
		String url = req.getUrl();
		// Only the exact path "/preview" is claimed.
		if (url != null && url.equals(BASE_URL)) {
			return true;
		} else {
			return false;
		}
	}

	protected J2EESimulator getJ2EESimulator(HttpServer.Request req) {
		PreviewManagerState previewManagerState = getPreviewManagerState(req);
		if (previewManagerState == null) return null;
		J2EESimulator sim = previewManagerState.getJ2EESimulator();
		// The simulator is reused across requests for the same manager. Resetting it drops the
		// previous request before the new parameters and the state attribute are set, and the
		// HttpServletRequest overloads read that attribute.
		sim.resetRequest();
		sim.getRequest().setParameters(req.getParameters());
		sim.getRequest().setAttribute(PreviewManagerState.REQUEST_ATTRIBUTE_NAME, previewManagerState);
		return sim;
	}

	protected void endRequest(HttpServletRequest req) {
		// Removing the attribute at the end stops the state from carrying over into the next use
		// of the shared simulator request.
		removePreviewManagerState(req);
	}

	protected LighthouseContext getLighthouseContext(HttpServletRequest req) {
		// Reads the state that getJ2EESimulator attached earlier in the same request.
		PreviewManagerState previewManagerState = getPreviewManagerState(req);
		LighthouseContext base = previewManagerState.getBaseLighthouseContext();
		return new PreviewManagerLighthouseContext(base, previewManagerState);
	}

}
