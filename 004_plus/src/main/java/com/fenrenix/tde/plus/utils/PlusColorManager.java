/*
 * Caches SWT colours keyed by RGB value, so each RGB gets one Color, created on first request and
 * shared after that; dispose releases every cached colour at once.
 */
package com.fenrenix.tde.plus.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/** Holds one colour per RGB value for a PLUS editor and disposes them with it. */
public class PlusColorManager {

	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB TYPE = new RGB(0, 0, 192);
	public static final RGB STRING = new RGB(42, 0, 255);
	public static final RGB SINGLE_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB DEFAULT = new RGB(0, 0, 0);
	public static final RGB BACKGROUND = new RGB(255, 255, 255);

	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * Clearing the map after disposing means a later getColor builds a fresh colour instead of
	 * returning a disposed one.
	 */
	public void dispose() {
		for (Color color : colors.values())
			color.dispose();
		colors.clear();
	}
}
