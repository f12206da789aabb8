package com.syrora.jiatianxia.utils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sorts a list of beans by one property, read through its getter ("icon_index" reads
 * getIcon_index()). Numbers compare by value, other values by compareTo or their text; beans
 * whose value is null go last.
 */
public class SortListUtils {

	public <E> void sort(List<E> list, final boolean asc, final String field) {
		if (list == null || list.size() < 2 || field == null || field.length() == 0) {
			return;
		}
		final String getter = "get" + field.substring(0, 1).toUpperCase(Locale.ROOT) + field.substring(1);
		Collections.sort(list, new Comparator<E>() {
			@Override
			public int compare(E a, E b) {
				Object va = read(a, getter);
				Object vb = read(b, getter);
				if (va == null || vb == null) {
					if (va == vb) {
						return 0;
					}
					return va == null ? 1 : -1;
				}
				int result = compareValues(va, vb);
				return asc ? result : -result;
			}
		});
	}

	private static Object read(Object bean, String getter) {
		if (bean == null) {
			return null;
		}
		try {
			Method m = bean.getClass().getMethod(getter);
			return m.invoke(bean);
		} catch (Exception e) {
			LogUtil.e("SortListUtils", "no " + getter + " on " + bean.getClass().getName());
			return null;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
