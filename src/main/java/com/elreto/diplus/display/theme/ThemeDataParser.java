/*
 * Parses a binary theme stream through one shared reader into node, property and event records,
 * turning integer indices into names through the string table. readNode walks the node tree
 * depth-first and recursively, adding each node to a flat list before its children, with
 * slash-joined paths. For each property it reads keys, bindings, values and ranges, and checks
 * them against fixed patterns to set a scale, selected value, image name, visibility or default
 * flag. readTriggerAction consumes one trigger with its actions and conditions, and fills a
 * TriggerResult only for a few recognized shapes. readEvents reads a header, event groups and
 * trailing records, then checks that the stream was fully consumed.
 */
package com.elreto.diplus.display.theme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method advances the same reader, so calls on one instance depend on each other's order and
 * must follow the layout of the stream.
 */
public final class ThemeDataParser {
	// Reference range rows: three header values followed by six extra values.
	public static final int[][] nodeTable = { { 18, 200, 0, 0, 0, 0, 0, 0, 0 }, { 18, 100, 0, 0, 0, 0, 0, 1, 0 },
			{ 1, 300, 0, 301, 0, 0, 0, 1, 0 }, { 0, 301, 0, 0, 0, 0, 0, 0, 0 } };

	/**
	 * Used for a one-key auto-range property: the first three entries must equal start, stop and
	 * step, and the remaining six must equal the extra ints.
	 */
	public static final int[][] defaultTable = { { 3, 100, 0, 200, 0, 0, 0, 0, 0 } };
	/**
	 * Used in the same way as defaultTable, but for a two-key auto-range property.
	 */
	public static final int[][] fallbackTable = { { 3, 101, 0, 100, 0, 0, 0, 0, 0 } };
	/**
	 * Used for three-key auto-range properties and indexed by range position, so the first range
	 * is checked against row 0 and the third against row 2.
	 */
	public static final int[][] gaugeTable = { { 3, 102, 0, 101, 0, 0, 0, 1, 0 }, { 3, 100, 0, 200, 0, 0, 0, 0, 0 },
			{ 2, 301, 0, 300, 0, 0, 0, 0, 0 } };

	/**
	 * Compared with a dispatch action's MessageType in readTriggerAction; a match with exactly one
	 * argument value supplies TriggerResult.stringValue.
	 */
	private static final String DEFAULT_LOAD_MESSAGE = "Message.PrefabViewConcept.LoadAsynchronously";
	/**
	 * A dispatch action with this MessageType under an attach trigger sets TriggerResult.flag.
	 */
	private static final String DEFAULT_PLAY_MESSAGE = "Message.AnimationPlayer.Play";

	/**
	 * Copied into the id of every NodeInfo and EventInfo this parser creates.
	 */
	public final String themeName;
	public final ThemeArchive.ThemeReader reader;
	public final ThemeDictionary stringTable;

	public ThemeDataParser(ThemeDictionary stringTable, ThemeArchive.ThemeReader reader, String themeName) {
		this.stringTable = stringTable;
		this.reader = reader;
		this.themeName = themeName;
	}

	/**
	 * One record per node; child nodes are separate entries in the same output list, linked only
	 * by path.
	 */
	public static final class NodeInfo {
		public String id;
		public String path;
		public String name;
		public String typeName;
		public String themeName;
		public ThemeDictionary.ThemeNode propertyMap;
		/**
		 * Holds this node's PropertyInfo entries, not its child nodes.
		 */
		public final ArrayList<PropertyInfo> children = new ArrayList<>();
		public final TriggerResult triggerResult = new TriggerResult();
	}

	/**
	 * The derived fields (scale, stringValues, selectedValue, imageName, visible, isDefault) keep
	 * their default null, zero or false values unless their pattern matches.
	 */
	public static final class PropertyInfo {
		public String name;
		public int type;
		public String key;
		public String stringProperty;
		public String[] stringValues;
		public float scale;
		public String selectedValue;
		public String imageName;
		public boolean visible;
		public boolean isDefault;
		public final ArrayList<String> keys = new ArrayList<>();
		public final ArrayList<Integer> indices = new ArrayList<>();
	}

	/**
	 * One record per inner entry; path, name and type are shared by every entry read from the same
	 * group.
	 */
	public static final class EventInfo {
		public String id;
		public String path;
		public String name;
		public String type;
		public String label;
		public int count;
		public final ArrayList<EventAction> actions = new ArrayList<>();
	}

	public static final class EventAction {
		public String name;
		public ThemeDictionary.ThemeNode propertyMap;
		public final TriggerResult triggerResult = new TriggerResult();
	}

	/**
	 * Filled by readTriggerAction only for recognized trigger shapes; when a node has several
	 * triggers, a later one can overwrite a value set by an earlier one.
	 */
	public static final class TriggerResult {
		public String stringValue;
		public boolean flag;
		public Object value;

		public TriggerResult() {
		}
	}

	/**
	 * An action buffered until the trigger's conditions are known; values keeps insertion order so
	 * its single value can be taken with an iterator.
	 */
	public static final class ActionRecord {
		public int typeId;
		public int argCount;
		public ThemeDictionary.ThemeNode arguments;
		public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	}

	/**
	 * Reads one node and then, recursively, its subtree; depth beyond 128 is rejected so that
	 * deeply nested input cannot recurse without bound.
	 */
	public final void readNode(ArrayList<NodeInfo> output, String parentPath, int depth) {
		if (depth > 128) {
			throw ThemeArchive.invalidThemeError();
		}

		NodeInfo nodeInfo = new NodeInfo();
		nodeInfo.id = this.themeName;
		// The first string is used only to build the path; the second becomes the name.
		String nodeName = this.readString();
		nodeInfo.name = this.readString();

		int classIndex = this.reader.readInt();
		List<String> metaclassNames = this.stringTable.metaclassNames;
		// An index of -1 or an empty metaclass list gives an empty type name instead of a lookup.
		nodeInfo.typeName = classIndex == -1 || metaclassNames.isEmpty() ? ""
				: ThemeDictionary.lookup(classIndex, metaclassNames);

		// For example, parent "root" and node "bar" give "root/bar"; a top-level call with ""
		// gives just "bar".
		nodeInfo.path = parentPath.isEmpty() ? nodeName : parentPath + "/" + nodeName;
		nodeInfo.propertyMap = this.readPropertyMap();
		// The node is added before its children are read, so the output is in pre-order.
		output.add(nodeInfo);

		// Child subtrees are read before this node's properties, so in the stream they sit between
		// the property map and the property list.
		for (int i = this.reader.readCount(28); i > 0; --i) {
			this.readNode(output, nodeInfo.path, depth + 1);
		}

		this.reader.position();

		for (int i = this.reader.readCount(32); i > 0; --i) {
			PropertyInfo propertyInfo = new PropertyInfo();
			this.reader.position();
			propertyInfo.name = this.stringTable.propertyName(this.reader.readInt());
			propertyInfo.type = this.reader.readInt();
			this.reader.skip(8);

			int keyCount = this.reader.readCount(12);
			// Width analysis applies only to a type 0 "Node.Width" property with one to three
			// keys; any later mismatch turns it off.
			boolean analyzeValues = propertyInfo.name.equals("Node.Width") && propertyInfo.type == 0
					&& keyCount >= 1 && keyCount <= 3;

			String[] keys = analyzeValues ? new String[keyCount] : null;
			String selectedKey = null;
			int imageMarker = -1;

			// j counts down, so keys[keyCount - j] fills the array from index 0.
			for (int j = keyCount; j > 0; --j) {
				String key = this.readString();
				String stringProperty = this.stringTable.propertyName(this.reader.readInt());
				int marker = this.reader.readInt();

				// Only a single-key property records its key, bound property name and marker.
				if (keyCount == 1) {
					propertyInfo.key = key;
					propertyInfo.stringProperty = stringProperty;
					imageMarker = marker;
				}

				if (analyzeValues) {
					keys[keyCount - j] = key;
					boolean lastKey = keyCount > 1 && j == 1;
					// Every key except the last must be bound to "Node.ActualWidth"; with three
					// keys the last must be one of three names, and with two keys one of two. With
					// one key lastKey is false, so that key must be ActualWidth. A nonzero marker
					// also disqualifies the property.
					boolean accepted = lastKey
							? keyCount == 3
									? stringProperty.equals("MyPercentage")
											|| stringProperty.equals("DiPlusGaugeProgress")
											|| stringProperty.equals("Common_FloatProperty")
									: stringProperty.equals("fPrecentage") || stringProperty.equals("RedStep")
							: stringProperty.equals("Node.ActualWidth");

					if (marker != 0 || !accepted) {
						analyzeValues = false;
					}

					// The last key's bound property name becomes selectedValue in the two-key
					// case.
					if (lastKey) {
						selectedKey = stringProperty;
					}
				}
			}

			for (int j = this.reader.readCount(4); j > 0; --j) {
				propertyInfo.indices.add(this.reader.position());
				propertyInfo.keys.add(this.readString());
			}

			int valueCount = this.reader.readCount(8);
			Serializable value = null;
			// Each value is read to advance the reader, but only the last one is kept.
			for (int j = valueCount; j > 0; --j) {
				int typeId = this.reader.readInt();
				value = ThemeDictionary.readValue(this.reader, ThemeDictionary.typeName(typeId));
			}

			int rangeCount = this.reader.readCount(4);
			// For example, one key, no key list, one value float[]{2.5f} and one range keeps this
			// true, provided the range then matches defaultTable. Two keys need zero values; three
			// keys need three ranges.
			boolean hasAutoRange = analyzeValues && propertyInfo.keys.isEmpty()
					&& (keyCount == 2 ? valueCount == 0
							: valueCount == 1 && value instanceof float[] && ((float[]) value).length == 1)
					&& rangeCount == (keyCount == 3 ? 3 : 1);
			// Matches a type 0 gauge property with no keys, no values, one range and exactly one
			// key-list entry with the given name; the range must then be 0..400 step 0 with all
			// extras zero.
			boolean hasDefault = keyCount == 0 && valueCount == 0 && rangeCount == 1 && propertyInfo.type == 0
					&& ("fPrecentage".equals(propertyInfo.name) || "RedStep".equals(propertyInfo.name))
					&& propertyInfo.keys.size() == 1
					&& propertyInfo.keys.get(0).equals("General.GaugeFuelRedPrecentageFloat");

			boolean plainSingleKey = keyCount == 1 && imageMarker == 0 && propertyInfo.keys.isEmpty();

			boolean hasImage = false;
			// An image candidate needs one String value on "Image2D.Image", bound to one of two
			// names, and exactly four ranges that must match the nodeTable rows in order.
			if (plainSingleKey && valueCount == 1 &&
				value instanceof String && "Image2D.Image".equals(propertyInfo.name) &&
				("IntThemeLightMode".equals(propertyInfo.stringProperty) || "CommonInt".equals(propertyInfo.stringProperty))
				&& rangeCount == 4) {
				hasImage = true;
			}

			for (int j = rangeCount; j > 0; --j) {
				int rangeType = this.reader.readInt();
				// Range type 0 carries start, stop, step and six extra ints; type 1 carries a
				// string and eight skipped bytes; any other type is invalid.
				if (rangeType == 0) {
					int startInt = this.reader.readInt();
					int stopInt = this.reader.readInt();
					int stepInt = this.reader.readInt();

					// Requires a plain single-key property with no values and exactly one range,
					// so at most one range can set it; nonzero extras clear it below.
					boolean visible = plainSingleKey && valueCount == 0 && rangeCount == 1 &&
						startInt == 0 && stopInt == 100 && stepInt == 0;

					// rangeCount - j is the position of this range, 0 for the first.
					int[] imgRow = hasImage ? nodeTable[rangeCount - j] : null;
					int[] defaultRow = null;
					if (hasAutoRange) {
						if (keyCount == 1) {
							defaultRow = defaultTable[0];
						} else if (keyCount == 2) {
							defaultRow = fallbackTable[0];
						} else {
							defaultRow = gaugeTable[rangeCount - j];
						}
					}

					// defaultRow is never null here, because it is assigned whenever hasAutoRange
					// is still true.
					if (hasAutoRange && (startInt != defaultRow[0] || stopInt != defaultRow[1] || stepInt != defaultRow[2])) {
						hasAutoRange = false;
					}
					if (hasDefault && (startInt != 0 || stopInt != 400 || stepInt != 0)) {
						hasDefault = false;
					}
					if (hasImage && (startInt != imgRow[0] || stopInt != imgRow[1] || stepInt != imgRow[2])) {
						hasImage = false;
					}

					// All six extras are read even after every pattern has failed, which keeps the
					// reader aligned with the next range.
					for (int k = 0; k < 6; ++k) {
						int extra = this.reader.readInt();
						if (extra != 0) {
							visible = false;
						}
						if (hasImage && extra != imgRow[k + 3]) {
							hasImage = false;
						}
						if (hasAutoRange && extra != defaultRow[k + 3]) {
							hasAutoRange = false;
						}
						if (hasDefault && extra != 0) {
							hasDefault = false;
						}
					}

					propertyInfo.visible = visible;
				} else if (rangeType == 1) {
					// A string-based range disqualifies all three patterns.
					this.readString();
					this.reader.skip(8);
					hasAutoRange = false;
					hasImage = false;
					hasDefault = false;
				} else {
					throw ThemeArchive.invalidThemeError();
				}
			}

			if (hasImage) {
				propertyInfo.imageName = (String) value;
			}

			// With two keys, stringValues gets the key strings and selectedValue gets the last
			// key's property name.
			if (hasAutoRange && keyCount == 2) {
				propertyInfo.stringValues = keys;
				propertyInfo.selectedValue = selectedKey;
			} else if (hasAutoRange) {
				// hasAutoRange guarantees a one-element float array. The scale is kept only when
				// it is finite and positive, so 0 or NaN leaves stringValues null.
				float[] values = (float[]) value;
				if (Float.isFinite(values[0]) && values[0] > 0.0f) {
					propertyInfo.stringValues = keys;
					propertyInfo.scale = values[0];
				}
			}

			propertyInfo.isDefault = hasDefault;
			this.reader.position();
			nodeInfo.children.add(propertyInfo);
		}

		this.reader.position();

		// All triggers of the node write into the same triggerResult.
		for (int i = this.reader.readCount(16); i > 0; --i) {
			this.readTriggerAction(nodeInfo.triggerResult);
		}

		nodeInfo.themeName = this.readString();
	}

	/**
	 * The stream must start with three zero ints before the event groups.
	 */
	public final ArrayList<EventInfo> readEvents() {
		if (this.reader.readInt() != 0 || this.reader.readInt() != 0 || this.reader.readInt() != 0) {
			throw ThemeArchive.invalidThemeError();
		}

		ArrayList<EventInfo> events = new ArrayList<>();

		for (int i = this.reader.readCount(16); i > 0; --i) {
			String path = this.readString();
			String name = this.stringTable.propertyName(this.reader.readInt());
			String type = this.readString();

			for (int j = this.reader.readCount(12); j > 0; --j) {
				EventInfo event = new EventInfo();
				this.reader.position();
				event.id = this.themeName;
				event.path = path;
				event.name = name;
				event.type = type;
				event.label = this.readString();
				event.count = this.reader.readInt();

				for (int k = this.reader.readCount(16); k > 0; --k) {
					EventAction action = new EventAction();
					this.reader.position();
					action.name = this.readString();
					action.propertyMap = this.readPropertyMap();

					for (int l = this.reader.readCount(4); l > 0; --l) {
						this.readTriggerAction(action.triggerResult);
					}

					// Bindings are stored in the action's property map and replace any entry with
					// the same name.
					Map<String, String> values = action.propertyMap.values;
					for (int l = this.reader.readCount(8); l > 0; --l) {
						values.put(this.stringTable.propertyName(this.reader.readInt()), this.reader.readPrefixedString());
					}

					this.reader.position();
					event.actions.add(action);
				}

				this.reader.position();
				events.add(event);
			}

			// Trailing records are parsed only to advance the reader, and their contents are
			// discarded.
			for (int j = this.reader.readCount(24); j > 0; --j) {
				this.readString();
				this.readString();
				this.reader.skip(12);

				int count = this.reader.readCount(4);
				int stored = count;
				while (count > 0) {
					this.readPropertyMap();
					this.readString();
					this.reader.skip(8);
					int key = this.reader.readInt();
					if (key < 0 || key > 1) {
						throw ThemeArchive.invalidThemeError();
					}
					int valueType = this.reader.readInt();
					if (valueType == 0) {
						this.readString();
					} else {
						this.reader.readInt();
						this.skipValue(valueType);
					}
					--count;
				}

				// A record with no entries carries a single typed value instead.
				if (stored == 0) {
					int typeId = this.reader.readInt();
					this.reader.readInt();
					this.skipValue(typeId);
				}
			}
		}

		// Confirms that no bytes remain after the last record.
		this.reader.assertFullyRead();
		return events;
	}

	/**
	 * Uses the value of a found property when there is one, otherwise the plain values map; the
	 * result is null when neither has the key.
	 */
	public static Object getProperty(ThemeDictionary.ThemeNode node, String key) {
		ThemeDictionary.ThemeProperty property = node.findProperty(key);
		return property == null ? node.values.get(key) : property.value;
	}

	/**
	 * Reads the trigger's type id, a string and a property map before checking the type; only a
	 * few combinations of trigger and action write to output.
	 */
	public final void readTriggerAction(TriggerResult output) {
		int typeId = this.reader.readInt();
		this.readString();

		ThemeDictionary jobType = this.stringTable;
		ThemeDictionary.ThemeNode node1 = this.readPropertyMap();

		// Animation players and interpolators carry no further trigger data.
		if (jobType.matches(typeId, 15, "Kanzi.AnimationPlayer")
				|| jobType.matches(typeId, 25, "Kanzi.PropertyTargetInterpolator")) {
			return;
		}
		// Any trigger type outside this accepted set makes the whole theme invalid.
		if (!jobType.matches(typeId, 6, "Kanzi.OnAttachedTrigger") && !jobType.matches(typeId, 8, "Kanzi.OnPropertyChangedTrigger")
				&& !jobType.matches(typeId, 18, "Kanzi.TimerTrigger") && !jobType.matches(typeId, 24, "Kanzi.MessageTrigger")
				&& !jobType.matches(typeId, 9, "General.DarkLightSwitchCompleteStateEvent")
				&& !jobType.matches(typeId, 27, "General.Cluster_LoadCompleteStateEvent")) {
			throw ThemeArchive.invalidThemeError();
		}

		boolean isOnAttached = jobType.matches(typeId, 6, "Kanzi.OnAttachedTrigger");
		// A message trigger qualifies only for the completed-animation message from source ".".
		boolean isMessageTriggerNode = jobType.matches(typeId, 24, "Kanzi.MessageTrigger") && "Message.AnimationPlayer.Completed".equals(getProperty(node1, "MessageType")) && ".".equals(getProperty(node1, "MessageTrigger.MessageSource"));

		// Actions are buffered only when output is non-null and the trigger qualifies; otherwise
		// their values are read and dropped.
		ArrayList<ActionRecord> pendingRecords = (output != null && (isOnAttached || isMessageTriggerNode)) ? new ArrayList<>() : null;

		int actionCount = this.reader.readCount(4);
		while (actionCount > 0) {
			int aid = this.reader.readInt();
			if (!jobType.matches(aid, 7, "Kanzi.DispatchMessageAction") && !jobType.matches(aid, 16, "Kanzi.SetPropertyAction") && !jobType.matches(aid, 9, "General.DarkLightSwitchCompleteStateEvent") && !jobType.matches(aid, 27, "General.Cluster_LoadCompleteStateEvent")) {
				throw ThemeArchive.invalidThemeError();
			}

			ThemeDictionary.ThemeNode propertyMapNode = this.readPropertyMap();
			ActionRecord record = (pendingRecords != null) ? new ActionRecord() : null;

			int varCount = this.reader.readCount(16);
			if (record != null) {
				record.typeId = aid;
				record.arguments = propertyMapNode;
				record.argCount = varCount;
			}

			// Parameter type 0 is a typed literal stored under its property name; 1 skips 8 bytes,
			// 2 reads a string and skips 8 bytes, and 3 reads a string.
			while (varCount > 0) {
				int propId = this.reader.readInt();
				this.reader.skip(4);
				int paramType = this.reader.readInt();
				if (paramType == 0) {
					Object val = ThemeDictionary.readValue(this.reader, ThemeDictionary.typeName(this.reader.readInt()));
					if (record != null) {
						record.values.put(jobType.propertyName(propId), val);
					}
				} else if (paramType == 1) {
					this.reader.skip(8);
				} else if (paramType == 2) {
					this.readString();
					this.reader.skip(8);
				} else if (paramType == 3) {
					this.readString();
				} else {
					throw ThemeArchive.invalidThemeError();
				}
				--varCount;
			}

			if (pendingRecords != null) {
				pendingRecords.add(record);
			}
			--actionCount;
		}

		// Each condition must be an expression condition with two operands, read only to advance
		// the reader.
		int conditionCount = this.reader.readCount(4);
		int totalConditions = conditionCount;
		while (conditionCount > 0) {
			if (!jobType.matches(this.reader.readInt(), 17, "Kanzi.ExpressionCondition")) {
				throw ThemeArchive.invalidThemeError();
			}
			this.readPropertyMap();
			this.reader.readInt();
			for (int i = 0; i < 2; ++i) {
				int paramType = this.reader.readInt();
				if (paramType == 0) {
					int valType = this.reader.readInt();
					// Value types 9 and 11 are read as string-table indices instead of through
					// readValue.
					if (valType == 9 || valType == 11) {
						this.readString();
					} else {
						ThemeDictionary.readValue(this.reader, ThemeDictionary.typeName(valType));
					}
				} else if (paramType == 1) {
					this.reader.skip(8);
				} else if (paramType == 2) {
					this.readString();
					this.reader.skip(8);
				} else {
					throw ThemeArchive.invalidThemeError();
				}
			}
			--conditionCount;
		}

		// Results come only from triggers without conditions, and they are applied after all
		// conditions have been consumed.
		if (totalConditions == 0 && pendingRecords != null) {
			for (ActionRecord record : pendingRecords) {
				// The dispatch must target ".", with DispatchMode 2 and RoutingTargetLookup 0.
				if (jobType.matches(record.typeId, 7, "Kanzi.DispatchMessageAction") && ".".equals(getProperty(record.arguments, "DispatchMessageAction.RoutingTarget")) && Integer.valueOf(2).equals(getProperty(record.arguments, "DispatchMessageAction.DispatchMode")) && Integer.valueOf(0).equals(getProperty(record.arguments, "DispatchMessageAction.RoutingTargetLookup"))) {
					Object msgType = getProperty(record.arguments, "MessageType");
					if (isOnAttached && DEFAULT_LOAD_MESSAGE.equals(msgType) && record.argCount == 1 && record.values.size() == 1) {
						Object val = record.values.values().iterator().next();
						if (val instanceof String) {
							output.stringValue = (String) val;
						}
					}
					if (isOnAttached && DEFAULT_PLAY_MESSAGE.equals(msgType)) {
						output.flag = true;
					}
				} else if (isMessageTriggerNode && jobType.matches(record.typeId, 16, "Kanzi.SetPropertyAction") && ".".equals(getProperty(record.arguments, "MessageArgument.SetPropertyAction.TargetObjectPath"))) {
					Object val = record.values.get("Node.Opacity");
					if (val instanceof float[]) {
						float[] arr = (float[]) val;
						if (arr.length == 1 && Float.isFinite(arr[0]) && arr[0] >= 0.0f && arr[0] <= 1.0f) {
							output.value = val;
						}
					}
				}
			}
		}
	}

	/**
	 * Delegates to the string table, which reads the map from this parser's reader.
	 */
	public final ThemeDictionary.ThemeNode readPropertyMap() {
		return this.stringTable.readNode(this.reader);
	}

	/**
	 * Type ids 6 to 8 skip 8 bytes; 5 and 9 to 11 skip 4; other ids from 0 to 15 skip nothing; ids
	 * outside 0 to 15 are invalid. For example, id 7 skips 8 bytes.
	 */
	public final void skipValue(int typeId) {
		int length;
		if (typeId == 6 || typeId == 7 || typeId == 8) {
			length = 8;
		} else if (typeId == 5 || typeId == 9 || typeId == 10 || typeId == 11) {
			length = 4;
		} else if (typeId < 0 || typeId > 15) {
			throw ThemeArchive.invalidThemeError();
		} else {
			length = 0;
		}

		this.reader.skip(length);
	}

	/**
	 * Strings are stored as int indices into the string table and resolved with stringAt.
	 */
	public final String readString() {
		int index = this.reader.readInt();
		return this.stringTable.stringAt(index);
	}
}
