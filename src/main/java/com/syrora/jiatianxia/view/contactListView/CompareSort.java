/*
 * Sorts User entries by their letter: "@" comes before everything, then letters matching [A-z]+ in
 * String.compareTo order, then all other letters last, which tie with one another.
 */
package com.syrora.jiatianxia.view.contactListView;

import java.util.Comparator;

// 排序
public class CompareSort implements Comparator<User> {
	@Override
	public int compare(User lhs, User rhs) {
		if (lhs.getLetter().equals("@")
				|| rhs.getLetter().equals("@")) {
			if (lhs.getLetter().equals(rhs.getLetter())) {
				return 0;
			} else if (lhs.getLetter().equals("@")) {
				return -1;
			} else {
				return 1;
			}
		} else {
				if (lhs.getLetter().matches("[A-z]+")) {
					if (rhs.getLetter().matches("[A-z]+")) {
						return lhs.getLetter().compareTo(
								rhs.getLetter());
					} else {
						return -1;
					}
				} else {
					// Both sides are non-letters here, so they return 0 and keep their relative
					// order under a stable sort.
					return rhs.getLetter().matches("[A-z]+") ? 1 : 0;
				}
		}
	}

}
