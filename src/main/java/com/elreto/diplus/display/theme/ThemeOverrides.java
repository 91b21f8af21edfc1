/*
 * Manages per-appearance overrides of a ThemeComponent's visibility, font colour and image. Mode 1
 * selects the appearanceImage1 slot (day), mode 2 the appearanceImage2 slot (night), and mode 0
 * the component's own fields. applyDizbTheme loads overrides from the archive's /DiPlus/DizbV1
 * resource and keeps a copy of each as the original. setOverride edits them, overrideEquals
 * compares them, and toProperties turns one back into named node properties.
 */
package com.elreto.diplus.display.theme;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ThemeOverrides {
	/**
	 * A null field means not overridden, so the component's base value applies.
	 */
	public static final class Override {
		public Boolean visible;
		public Integer fontColor;
		public String image;
	}

	/**
	 * For modes 1 and 2, only a field that differs from its effective value (the override's if
	 * set, else the component's) is recorded. Font colour is compared only when textEdited is set.
	 * Fields are never cleared here. Example: visible true and no override, then mode 2 with
	 * visible false creates slot 2 holding visible=false and fontColor null.
	 */
	public static void setOverride(DiPlusTheme.ThemeComponent component, int mode, boolean visible, int fontColor) {
		if (mode == 0) {
			component.visible = visible;
			component.fontColor = fontColor;
			return;
		}
		Override override = mode == 1 ? component.appearanceImage1 : component.appearanceImage2;
		Override current = mode == 0 ? null : mode == 1 ? component.appearanceImage1 : component.appearanceImage2;
		boolean defaultVisible = current != null && current.visible != null ? current.visible : component.visible;
		boolean editVisible = visible != defaultVisible;
		boolean editColor = false;
		if (component.textEdited) {
			Override colorParent = mode == 0 ? null : mode == 1 ? component.appearanceImage1 : component.appearanceImage2;
			int defaultColor = colorParent != null && colorParent.fontColor != null ? colorParent.fontColor : component.fontColor;
			editColor = fontColor != defaultColor;
		}
		if (!editVisible && !editColor) {
			return;
		}
		// The override is created lazily, so an edit that changes nothing leaves the slot null.
		if (override == null) {
			override = new Override();
			if (mode == 1) {
				component.appearanceImage1 = override;
			} else {
				component.appearanceImage2 = override;
			}
		}
		if (editVisible) {
			override.visible = visible;
		}
		if (editColor) {
			override.fontColor = fontColor;
		}
	}

	public static LinkedHashMap<String, Object> toProperties(Override o, String referenceId) {
		LinkedHashMap<String, Object> out = new LinkedHashMap<>();
		if (o.visible != null) {
			out.put("Node.Visible", o.visible ? 1 : 0);
		}
		if (o.fontColor != null) {
			out.put("TextBlockConcept.FontColor", new float[] {
					((o.fontColor >>> 16) & 0xff) / 255.0f,
					((o.fontColor >>> 8) & 0xff) / 255.0f,
					(o.fontColor & 0xff) / 255.0f,
					((o.fontColor >>> 24) & 0xff) / 255.0f
			});
		}
		if (o.image != null) {
			out.put("Image2D.Image", "kzb://" + referenceId + o.image.replace("/Images/", "/Textures/"));
		}
		return out;
	}

	/**
	 * All three fields hold immutable values, so a field-by-field copy is independent of the
	 * source.
	 */
	public static Override copyOverride(Override source) {
		if (source == null) {
			return null;
		}
		Override copy = new Override();
		copy.visible = source.visible;
		copy.fontColor = source.fontColor;
		copy.image = source.image;
		return copy;
	}

	/**
	 * Returns with no changes when the resource is absent. For each indexed node bound to a
	 * component, it reads the day and night sections named by the node's layout path. A missing or
	 * empty section leaves that slot untouched. A present section replaces the slot with a fresh
	 * Override, so properties absent from the section end up null.
	 */
	public static void applyDizbTheme(DiPlusTheme theme) {
		if (!theme.archive.entries.containsKey("/DiPlus/DizbV1")) {
			return;
		}
		ThemeFile file = ThemeFile.parse(theme.archive.getResource("/DiPlus/DizbV1"));
		HashMap<String, DiPlusTheme.ThemeComponent> components = new HashMap<>();
		for (DiPlusTheme.ThemeComponent component : theme.components) {
			components.put(component.key, component);
		}
		for (ThemeBuilder2.ViewNode node : theme.getComponentIndex().nodes) {
			DiPlusTheme.ThemeComponent component = components.get(node.instanceKey);
			if (component == null) {
				continue;
			}
			for (int mode = 1; mode <= 2; mode++) {
				Map<String, ThemeFile.ThemeProperty> layout = file.sections.get((mode == 1 ? "appearance/day/" : "appearance/night/") + ThemeRules.toLayoutPath(node.path));
				if (layout == null || layout.isEmpty()) {
					continue;
				}
				Override override = new Override();
				ThemeFile.ThemeProperty visible = layout.get("Node.Visible");
				if (visible != null) {
					// Only an Integer value of 1 counts as visible; any other value sets false.
					override.visible = Integer.valueOf(1).equals(visible.value);
				}
				ThemeFile.ThemeProperty fontColor = layout.get("TextBlockConcept.FontColor");
				if (fontColor != null) {
					override.fontColor = DiPlusTheme.toArgb((float[]) fontColor.value);
				}
				ThemeFile.ThemeProperty image = layout.get("Image2D.Image");
				if (image != null && image.value instanceof String) {
					// The reference has every '@' removed before it is looked up among the index's
					// textures.
					String reference = ((String) image.value).replace("@", "");
					override.image = theme.getComponentIndex().textures.get(reference);
				}
				if (mode == 1) {
					component.appearanceImage1 = override;
				} else {
					component.appearanceImage2 = override;
				}
				// The original is a separate copy, so later edits through setOverride change only
				// the live slot.
				Override original = copyOverride(override);
				if (mode == 1) {
					component.originalAppearanceImage1 = original;
				} else {
					component.originalAppearanceImage2 = original;
				}
			}
		}
	}

	/**
	 * Two nulls are equal, but null never equals an Override, even one whose fields are all null.
	 */
	public static boolean overrideEquals(Override a, Override b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return Objects.equals(a.visible, b.visible) && Objects.equals(a.fontColor, b.fontColor) && Objects.equals(a.image, b.image);
	}
	
}
