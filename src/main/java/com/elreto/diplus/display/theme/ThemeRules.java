/*
 * Holds the fixed rules that decide which node properties are handled or skipped, how a node path
 * maps to a section name in the layout file, and whether a node counts as a root page element.
 * ThemeOverrides uses toLayoutPath to find appearance sections. The rules work only on path
 * strings and node fields.
 */
package com.elreto.diplus.display.theme;

import util.PathRules;

public final class ThemeRules {
	/**
	 * Width and height are skipped for nodes whose state manager ends with /NumberPic. Width alone
	 * is skipped once widthChanged is set. An empty image value is always skipped. Opacity is
	 * skipped when PathRules.opacityRootMatch is nonzero or on either UI_Layout1 path; && binds
	 * tighter than ||.
	 */
	public static boolean isIgnoredProperty(ThemeBuilder2.ViewNode node, String property, Object value) {
		if (property.equals("Node.Width") || property.equals("Node.Height")) {
			boolean primaryNumberPictureWidth = node.getString("Node.StateManager").endsWith("/NumberPic");
			if (primaryNumberPictureWidth) {
				return true;
			}
		}
		if (property.equals("Node.Width") && node.widthChanged) {
			return true;
		}
		return property.equals("Image2D.Image") && "".equals(value)
				|| property.equals("Node.Opacity") && (PathRules.opacityRootMatch(node.path) != 0 || node.path.equals("Screen/RootPage/Content/UI_Layout1") || node.path.equals("Screen/RootPage/UI_Layout1"));
	}

	/**
	 * An exact, case-sensitive list of fifteen property names.
	 */
	public static boolean isSupportedProperty(String property) {
		return property.equals("Node.Visible") || property.equals("Node.Opacity") || property.equals("Node.Width") || property.equals("Node.Height")
				|| property.equals("Node.HorizontalAlignment") || property.equals("Node.VerticalAlignment") || property.equals("Node2D.RenderTransformation")
				|| property.equals("Node2D.LayoutTransformation") || property.equals("TextBlockConcept.FontSize") || property.equals("TextBlockConcept.FontColor")
				|| property.equals("Node.Font") || property.equals("TextBlockConcept.Font") || property.equals("ColorBrush.Color")
				|| property.equals("Node2D.BackgroundBrush") || property.equals("Image2D.Image");
	}

	/**
	 * Strips the Screen/RootPage/ and then Content/ prefixes and renames path segments. It then
	 * returns a fixed vehicle key for known readouts, or otherwise the path prefixed with layout/.
	 * Example: Screen/RootPage/Content/Cluster/X/DiPlusNum becomes layout/Cluster/X/Num. Each
	 * replace rewrites every occurrence anywhere in the path.
	 */
	public static String toLayoutPath(String path) {
		if (path.equals("Screen/RootPage") || path.equals(".")) {
			return "instrument";
		}
		if (path.startsWith("Screen/RootPage/")) {
			path = path.substring("Screen/RootPage/".length());
		}
		if (path.startsWith("Content/")) {
			path = path.substring("Content/".length());
		}
		// Map node paths to the names used by the layout sections.
		path = path.replace("Cluster/content/Prefab_Cluster_Electricity_Fuel/", "Cluster/content/Prefab_Battery_Fuel/");
		path = path.replace("/Fuel/content/Guage", "/Fuel/Guage");
		path = path.replace("/Fuel/content/Num_Icon", "/Fuel/Icon");
		path = path.replace("/Prefab_Electricity_STEB/Electricity/", "/Prefab_Electricity_Fuel_STHA/Electricity/");
		path = path.replace("/DiPlusNum", "/Num");
		path = path.replace("/DiPlusIcon", "/Icon");
		path = path.replace("/DiPlusGauge/Guage", "/Guage");
		path = path.replace("Indicator/Prefab_Indicator/content/Prefab View 2D/", "Indicator/Prefab View 2D/");
		// Only the last segment is renamed; the parent path is kept.
		if (path.endsWith("/ScheduleCharging")) {
			path = path.substring(0, path.lastIndexOf('/') + 1) + "ReservationCharging_1";
		}
		if (path.endsWith("/ScheduleChargOff")) {
			path = path.substring(0, path.lastIndexOf('/') + 1) + "ReservationChargingOff_1";
		}
		// These exact matches are checked after prefix stripping, so they apply to
		// Screen/RootPage/Background/BG and Screen/RootPage/Background/Gear.
		if (path.equals("Background/BG")) {
			path = "BG_New";
		}
		if (path.equals("Background/Gear")) {
			path = "Gear";
		}
		// Suffix checks run after the renames and return keys without the layout/ prefix, so the
		// key does not depend on where the node sits.
		if (path.endsWith("/SpeedShow/SpeedShowText")) {
			return "vehicle.speed.value";
		}
		if (path.endsWith("/SpeedShow/Km_Per_Hour")) {
			return "vehicle.speed.unit";
		}
		if (path.endsWith("/PowerShow/PowerShowText")) {
			return "vehicle.power.value";
		}
		if (path.endsWith("/PowerShow/Power_Unit")) {
			return "vehicle.power.unit";
		}
		if (path.endsWith("/Time/Stack_Time")) {
			return "vehicle.clock";
		}
		if (path.endsWith("/ExternalTemperature")) {
			return "vehicle.temperature";
		}
		if (path.endsWith("/Mileage_Information")) {
			return "vehicle.odometer";
		}
		if (path.endsWith("/Navi_Compass")) {
			return "vehicle.compass";
		}
		return "layout/" + path;
	}

	/**
	 * Excludes the gear Prefab_Indicator subtree. It also excludes any node at or under an
	 * Electricity or Fuel gauge or icon whose container holds a DiPlusGauge or DiPlusNum sibling,
	 * and any node with a 3D kind on itself or an ancestor. Otherwise it returns true only for
	 * Screen/RootPage and paths under it.
	 */
	public static boolean isRootPageElement(ThemeBuilder2.ViewNode node) {
		if (node.path.equals("Screen/RootPage/Background/Gear/Prefab_Indicator") || node.path.startsWith("Screen/RootPage/Background/Gear/Prefab_Indicator/")) {
			return false;
		}
		for (ThemeBuilder2.ViewNode current = node; current != null; current = current.parent) {
			if (current.path.endsWith("/Electricity/Guage") || current.path.endsWith("/Fuel/content/Guage")) {
				ThemeBuilder2.ViewNode parent = current.parent;
				// Fuel paths sit one level deeper under content, so the check moves up to the
				// grandparent to reach the level that holds the DiPlusGauge sibling.
				if (current.path.endsWith("/Fuel/content/Guage") && parent != null) {
					parent = parent.parent;
				}
				if (parent != null) {
					for (ThemeBuilder2.ViewNode sibling : parent.children) {
						if (sibling.path.endsWith("/DiPlusGauge")) {
							return false;
						}
					}
				}
			}
			if (current.path.endsWith("/Electricity/Icon") || current.path.endsWith("/Fuel/content/Num_Icon")) {
				ThemeBuilder2.ViewNode parent = current.parent;
				if (current.path.endsWith("/Fuel/content/Num_Icon") && parent != null) {
					parent = parent.parent;
				}
				if (parent != null) {
					for (ThemeBuilder2.ViewNode sibling : parent.children) {
						if (sibling.path.endsWith("/DiPlusNum")) {
							return false;
						}
					}
				}
			}
		}
		for (ThemeBuilder2.ViewNode current = node; current != null; current = current.parent) {
			if (current.kind.contains("3D")) {
				return false;
			}
		}
		// The trailing slash keeps a sibling path such as Screen/RootPageX from matching.
		return node.path.equals("Screen/RootPage") || node.path.startsWith("Screen/RootPage/");
	}
}
