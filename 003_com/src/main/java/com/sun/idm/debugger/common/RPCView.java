/*
 * Carries interface method calls across an ObjectSource view refresh. On the calling side,
 * Client.createClientProxy returns a dynamic proxy whose ClientProxyHandler turns each call into a
 * Message.Request, writes it into a GenericObject whose ID is the view type, sends it through
 * ObjectSource.refreshView and reads a Message.Response from the reply. On the serving side,
 * Server.doRefresh reads the Request back, invokes the method on the given implementation and
 * writes a Response into a new GenericObject with the same ID. Methods and exceptions travel as
 * class-name strings and maps, so both sides must be able to load the named classes.
 */
package com.sun.idm.debugger.common;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RPCView {
	public static final String code_id = "$Id: RPCView.java,v 1.6 2008/11/05 21:57:59 dev0001 Exp $";

	/**
	 * Created on the first getInstance call under the class lock and never reset.
	 */
	private static RPCView _instance;

	/**
	 * _client and _server are each created on first request by getClient or getServer and then
	 * reused; neither holds any state.
	 */
	private Client _client;
	private Server _server;

	/**
	 * Base for the two wire messages. Each subclass writes itself into a GenericObject with
	 * serialize and reads itself back through a GenericObject constructor, while the static
	 * helpers turn classes, methods and exceptions into strings, maps and lists and back.
	 */
	private static abstract class Message {
		public abstract void serialize(GenericObject container);

		private static Object serializeClass(Class clazz) {
			return clazz.getName();
		}

		/**
		 * Class.forName cannot load primitive types by name, so these are matched first; for
		 * example int.class.getName() is "int".
		 */
		private static final Class[] PRIMITIVES = { boolean.class, byte.class, char.class, double.class, float.class, int.class, long.class, short.class };

		private static Class deserializeClass(Object value) throws ClassNotFoundException {
			String name = (String) value;
			for (int i = 0; i < PRIMITIVES.length; i++) {
				Class primitive = PRIMITIVES[i];
				if (primitive.getName().equals(name)) {
					return primitive;
				}
			}
			// Non-primitive names, including array names such as "[I", go to Class.forName; a
			// class unknown here throws ClassNotFoundException to the caller.
			return Class.forName(name);
		}

		private static final String EXCEPTION_CLASS = "class";
		private static final String EXCEPTION_MESSAGE = "message";

		/**
		 * Only the class name and message are sent; the stack trace and cause are dropped.
		 */
		private static Object serializeException(Throwable exception) {
			Map rv = new HashMap();
			rv.put(EXCEPTION_CLASS, exception.getClass().getName());
			rv.put(EXCEPTION_MESSAGE, exception.getMessage());
			return rv;			
		}

		/**
		 * The fallback is a RuntimeException that joins class name and message, e.g. "x.Missing:
		 * bad id" when x.Missing cannot be loaded or has no public (String) constructor. When the
		 * class loads and has one, e.g. IllegalStateException with "bad id", the result is new
		 * IllegalStateException("bad id").
		 */
		private static Throwable deserializeException(Object value) {
			Map map = (Map) value;
			String className = (String) map.get(EXCEPTION_CLASS);
			String message = (String) map.get(EXCEPTION_MESSAGE);
			Throwable rv = new RuntimeException(className + ": " + message);
			Class clazz;
			try {
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e) {
				return rv;
			}
			Constructor con;
			try {
				con = clazz.getConstructor(new Class[] {String.class});
			}
			catch (NoSuchMethodException e) {
				return rv;
			}
			// Any failure here, including a loaded class that is not a Throwable (the cast throws
			// ClassCastException), leaves the fallback in place.
			try {
				rv = (Throwable) con.newInstance(new Object[] {message});
			}
			catch (Exception e) {
				//return generic exception 
			}
			return rv;
		}

		private static final String METHOD_DECLARING_CLASS = "declaringClass";
		private static final String METHOD_NAME = "name";
		private static final String METHOD_PARAM_TYPES = "parameterTypes";

		/**
		 * Describes a method by declaring class name, method name and parameter type names in
		 * declaration order, which is enough for deserializeMethod to find it again by exact
		 * signature.
		 */
		private static Object serializeMethod(Method method) {
			Map rv = new HashMap();
			rv.put(METHOD_DECLARING_CLASS, serializeClass(method.getDeclaringClass()));
			rv.put(METHOD_NAME, method.getName());
			Class[] parameterTypes = method.getParameterTypes();
			List paramTypeNames = new ArrayList();
			// The list is put into the map before it is filled; the map holds this same list, so
			// the names added below appear in it.
			rv.put(METHOD_PARAM_TYPES, paramTypeNames);
			for (int i = 0; i < parameterTypes.length; i++) {
				paramTypeNames.add(serializeClass(parameterTypes[i]));
			}
			return rv;
		}

		/**
		 * Uses getDeclaredMethod, so the method must be declared on the sent declaring class with
		 * exactly these parameter types; otherwise NoSuchMethodException propagates.
		 */
		private static Method deserializeMethod(Object value) throws ClassNotFoundException, NoSuchMethodException {
			Map map = (Map) value;
			Class declaringClass = deserializeClass(map.get(METHOD_DECLARING_CLASS));
			String name = (String) map.get(METHOD_NAME);
			List paramTypeNames = (List) map.get(METHOD_PARAM_TYPES);
			Class[] paramTypes = new Class[paramTypeNames.size()];
			for (int i = 0; i < paramTypes.length; i++) {
				paramTypes[i] = deserializeClass(paramTypeNames.get(i));
			}
			return declaringClass.getDeclaredMethod(name, paramTypes);
		}

		private static final class Request extends Message {
			private Method _method;
			private Object[] _arguments;

			private static final String METHOD_PATH = "method";
			private static final String ARGUMENTS_PATH = "arguments";

			public Request(Method method, Object[] args) {
				_method = method;
				_arguments = args;
			}

			/**
			 * Reading constructor used by the server; throws when the method or one of its classes
			 * cannot be found on this side.
			 */
			public Request(GenericObject container) throws ClassNotFoundException, NoSuchMethodException {
				super();
				deserialize(container);
			}

			public Method getMethod() {
				return _method;
			}

			public Object[] getArguments() {
				return _arguments;
			}

			public void serialize(GenericObject container) {
				container.put(METHOD_PATH, serializeMethod(_method));
				// Arguments are sent as an ArrayList copy of the array; the array must not be
				// null, which the proxy handler ensures.
				container.put(ARGUMENTS_PATH, new ArrayList(Arrays.asList(_arguments)));
			}

			private void deserialize(GenericObject container) throws ClassNotFoundException, NoSuchMethodException {
				_method = deserializeMethod(container.get(METHOD_PATH));
				List argsList = (List) container.get(ARGUMENTS_PATH);
				_arguments = argsList.toArray();
			}
		}

		/**
		 * The outcome of a call: a return value or an exception.
		 */
		private static final class Response extends Message {
			private Object _return;
			private Throwable _exception;

			private static final String RETURN_PATH = "return";
			private static final String EXCEPTION_PATH = "exception";

			public Response(Object ret, Throwable exception) {
				_return = ret;
				_exception = exception;
			}

			public Response(GenericObject container) {
				deserialize(container);
			}

			public Object getReturn() {
				return _return;
			}

			public Throwable getException() {
				return _exception;
			}

			/**
			 * An exception takes precedence: when one is set, the return value is not written, so
			 * the reader sees only the exception.
			 */
			public void serialize(GenericObject container) {
				if (_exception != null) {
					container.put(EXCEPTION_PATH, serializeException(_exception));
				}
				else {
					container.put(RETURN_PATH, _return);
				}
			}

			/**
			 * The presence of an exception entry decides the outcome; otherwise the return entry
			 * is read, which may be null.
			 */
			private void deserialize(GenericObject container) {
				Object exception = container.get(EXCEPTION_PATH);
				if (exception != null) {
					_exception = deserializeException(exception);
				}
				else {
					_return = container.get(RETURN_PATH);
				}
			}
		}
	}

	/**
	 * Calling-side proxy handler; holds the ObjectSource that carries each request and the view
	 * type used as the request ID.
	 */
	private static class ClientProxyHandler implements InvocationHandler {
		private ObjectSource _context;
		private String _viewType;

		public ClientProxyHandler(ObjectSource context, String viewType) {
			_context = context;
			_viewType = viewType;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Proxy passes null for a method with no parameters; an empty array keeps
			// Arrays.asList in Request.serialize from failing.
			if (args == null) {
				args = new Object[0];
			}
			// Only Object itself is assignable from Object.class, so equals, hashCode and toString
			// run locally on this handler instead of being sent.
			if (method.getDeclaringClass().isAssignableFrom(Object.class)) {
				//handle certain object-level methods on our own
				try {
					return method.invoke(this, args);
				}
				catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so the caller sees the original exception.
					throw e.getTargetException();
				}
			}
			Message.Request request = new Message.Request(method, args);
			Message.Response response = handleRequest(request);
			if (response.getException() != null) {
				// The rebuilt exception is thrown as is; under the Proxy rules, a checked
				// exception the interface method does not declare reaches the caller wrapped in
				// UndeclaredThrowableException.
				throw response.getException();
			}
			else {
				return response.getReturn();
			}
		}

		/**
		 * The request is written into a new GenericObject identified by the view type and passed
		 * to refreshView; the returned GenericObject is read as a Response. Failures in
		 * refreshView itself propagate out of invoke.
		 */
		private Message.Response handleRequest(Message.Request request) throws Exception {
			GenericObject requestObject = new GenericObject();
			requestObject.setId(_viewType);
			request.serialize(requestObject);
			return new Message.Response(_context.refreshView(requestObject, null));
		}
	}

	public final static class Client {
		private Client() {
		}

		public Object createClientProxy(ObjectSource context, String viewType, Class serviceInterface) {
			// Each call builds a new proxy and handler bound to this context and view type; the
			// interface's own class loader defines the proxy class.
			return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] { serviceInterface }, new ClientProxyHandler(context, viewType));
		}
	}

	public final static class Server {
		private Server() {
		}

		/**
		 * Does a refresh on a view corresponding to an service interface's proxy.
		 * @param object A GenericObject whose ID is a view type. This will ordinarily be the type of the service interface, but does not have to be.
		 * @param exposedInterface The interface whose methods may be invoked.
		 * @param implementation The object the methods are invoked on.
		 * @return A GenericObject with the same ID as the given object.
		 */
		public GenericObject doRefresh(GenericObject object, Class exposedInterface, Object implementation) {
			Message.Response response;
			try {
				// Decoding failures, such as a class or method unknown here, are caught below and
				// returned as an exception response.
				Message.Request request = new Message.Request(object);
				response = handleRequest(request, exposedInterface, implementation);
			}
			catch (Exception e) {
				e.printStackTrace();
				response = new Message.Response(null, e);
			}
			GenericObject container = new GenericObject();
			// The reply keeps the request's ID, which ties it to the view type it was asked for.
			container.setId(object.getId());
			response.serialize(container);
			return container;
		}

		private Message.Response handleRequest(Message.Request request, Class exposedInterface, Object implementation) {
			Object result = null;
			Exception exception = null;
			// The method's declaring class must be the exposed interface or one of its supertypes;
			// otherwise nothing is invoked and an exception response is returned.
			if (!request.getMethod().getDeclaringClass().isAssignableFrom(exposedInterface)) {
				exception = new RuntimeException("Invoking method " + request.getMethod() + " not on exposed interface " + exposedInterface.getName());
			}
			else {
				try {
					result = request.getMethod().invoke(implementation, request.getArguments());
				}
				catch (InvocationTargetException e) {
					// Exceptions from the implementation are returned unwrapped; Errors are
					// rethrown and escape doRefresh, which catches only Exception.
					Throwable target = e.getTargetException();
					if (target instanceof Exception) {
						exception = (Exception) target;
					}
					else {
						throw (Error) target;
					}
				}
				catch (Exception e) {
					// Reflection failures, such as a wrong argument count or type
					// (IllegalArgumentException) or IllegalAccessException, are returned as the
					// response exception.
					exception = e;
				}
			}
			return new Message.Response(result, exception);
		}
	}

	private RPCView() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized RPCView getInstance() {
		if (_instance == null) {
			_instance = new RPCView();
		}
		return _instance;
	}

	public Server getServer() {
		synchronized (this) {
			if (_server == null) {
				_server = new Server();
			}
		}
		return _server;
	}

	public Client getClient() {
		synchronized (this) {
			if (_client == null) {
				_client = new Client();
			}
		}
		return _client;
	}
}
