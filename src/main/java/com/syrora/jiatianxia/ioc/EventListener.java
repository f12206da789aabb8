package com.syrora.jiatianxia.ioc;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Listener that forwards view events to methods of a handler object, found by name through
 * reflection (declared methods of the handler's class and its superclasses, any visibility).
 * Click: name(View); long click: boolean name(View); item click and long click:
 * name(AdapterView, View, int, long); item selected: name(AdapterView, View, int, long); nothing
 * selected: name(AdapterView).
 */
public class EventListener implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {

	private final Object handler;

	private String clickMethod;
	private String longClickMethod;
	private String itemClickMethod;
	private String itemLongClickMethod;
	private String itemSelectMethod;
	private String nothingSelectedMethod;

	public EventListener(Object handler) {
		this.handler = handler;
	}

	public EventListener click(String method) {
		this.clickMethod = method;
		return this;
	}

	public EventListener longClick(String method) {
		this.longClickMethod = method;
		return this;
	}

	public EventListener itemClick(String method) {
		this.itemClickMethod = method;
		return this;
	}

	public EventListener itemLongClick(String method) {
		this.itemLongClickMethod = method;
		return this;
	}

	public EventListener select(String method) {
		this.itemSelectMethod = method;
		return this;
	}

	public EventListener noSelect(String method) {
		this.nothingSelectedMethod = method;
		return this;
	}

	@Override
	public void onClick(View v) {
		invoke(handler, clickMethod, new Class<?>[] { View.class }, v);
	}

	@Override
	public boolean onLongClick(View v) {
		return asBoolean(invoke(handler, longClickMethod, new Class<?>[] { View.class }, v));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invoke(handler, itemClickMethod, new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
				parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return asBoolean(invoke(handler, itemLongClickMethod,
				new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, view, position, id));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		invoke(handler, itemSelectMethod, new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
				parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		invoke(handler, nothingSelectedMethod, new Class<?>[] { AdapterView.class }, parent);
	}

	private static boolean asBoolean(Object result) {
		return result instanceof Boolean && (Boolean) result;
	}

	/**
	 * An empty method name does nothing. A name with no matching method on the handler is a
	 * programming error and throws; an exception thrown by the handler method is rethrown as is
	 * (checked ones wrapped), so failures surface where they happen.
	 */
	private static Object invoke(Object handler, String methodName, Class<?>[] paramTypes, Object... args) {
		if (handler == null || methodName == null || methodName.trim().length() == 0) {
			return null;
		}
		Method method = findMethod(handler.getClass(), methodName.trim(), paramTypes);
		if (method == null) {
			throw new IllegalStateException("no method " + methodName + " with " + paramTypes.length
					+ " parameter(s) in " + handler.getClass().getName());
		}
		try {
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Method findMethod(Class<?> type, String name, Class<?>[] paramTypes) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, paramTypes);
			} catch (NoSuchMethodException e) {
				// keep looking in the superclass
			}
		}
		try {
			return type.getMethod(name, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
