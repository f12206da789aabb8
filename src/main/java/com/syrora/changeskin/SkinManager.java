package com.syrora.changeskin;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Background skins. A skin is a suffix ("0".."3"); changing it re-applies resources to every
 * registered activity:
 * <ul>
 * <li>the window background becomes drawable main_bg_&lt;suffix&gt;;</li>
 * <li>a view whose tag is "skin:&lt;name&gt;:&lt;attr&gt;" (attr background, src or textColor)
 * gets resource &lt;name&gt;_&lt;suffix&gt;, or &lt;name&gt; when that does not exist.</li>
 * </ul>
 * Activities register in onCreate and unregister in onDestroy (BaseActivity does both).
 */
public class SkinManager {

	private static final String SKIN_BACKGROUND = "main_bg";
	private static final String TAG_PREFIX = "skin:";

	private static SkinManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private String suffix = "";

	private SkinManager() {
	}

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	public void register(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
	}

	/** Switches to skin suffix and applies it to every registered activity. */
	public void changeSkin(String suffix) {
		this.suffix = suffix == null ? "" : suffix.trim();
		for (Activity activity : new ArrayList<Activity>(activities)) {
			apply(activity);
		}
	}

	private void apply(Activity activity) {
		if (activity.getWindow() == null) {
			return;
		}
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		int bgId = find(res, pkg, SKIN_BACKGROUND, "drawable");
		if (bgId != 0) {
			activity.getWindow().setBackgroundDrawableResource(bgId);
		}
		applyToViews(activity.getWindow().getDecorView(), res, pkg);
	}

	private void applyToViews(View view, Resources res, String pkg) {
		Object tag = view.getTag();
		if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
			applyTag(view, (String) tag, res, pkg);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyToViews(group.getChildAt(i), res, pkg);
			}
		}
	}

	private void applyTag(View view, String tag, Resources res, String pkg) {
		String[] parts = tag.split(":");
		if (parts.length != 3) {
			return;
		}
		String name = parts[1];
		String attr = parts[2];
		if ("background".equals(attr)) {
			int id = find(res, pkg, name, "drawable");
			if (id == 0) {
				id = find(res, pkg, name, "color");
			}
			if (id != 0) {
				view.setBackgroundResource(id);
			}
		} else if ("src".equals(attr) && view instanceof ImageView) {
			int id = find(res, pkg, name, "drawable");
			if (id != 0) {
				((ImageView) view).setImageResource(id);
			}
		} else if ("textColor".equals(attr) && view instanceof TextView) {
			int id = find(res, pkg, name, "color");
			if (id != 0) {
				((TextView) view).setTextColor(res.getColorStateList(id));
			}
		}
	}

	/** Resource name_suffix, else name; 0 when neither exists. */
	private int find(Resources res, String pkg, String name, String type) {
		int id = 0;
		if (suffix.length() > 0) {
			id = res.getIdentifier(name + "_" + suffix, type, pkg);
		}
		if (id == 0) {
			id = res.getIdentifier(name, type, pkg);
		}
		return id;
	}
}
