/*
 * Decodes and encodes a theme container: parse checks a fixed header, then reads named sections of
 * typed property values and a list of named binary resources, throwing
 * ThemeArchive.invalidThemeError on any limit breach, duplicate or unsupported name. toBytes
 * writes the same layout from the public maps and parses its own output before returning it, so it
 * only returns bytes that parse accepts. LinkedHashMap keeps sections and properties in file order
 * both ways.
 */
package com.elreto.diplus.display.theme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binary theme container.
 *
 * <p>Layout: magic, version=1, width=1920, height=720, section count,
 * property records, resource count, resource records.
 */
public final class ThemeFile {
	public final LinkedHashMap<String, Map<String, ThemeProperty>> sections = new LinkedHashMap<>();
	public final ArrayList<ThemeResource> resources = new ArrayList<>();

	public static ThemeFile parse(byte[] bytes) {
		// The 33554432-byte (32 MiB) cap is checked before any read; toBytes applies the same cap.
		if (bytes.length > 33554432) {
			throw ThemeArchive.invalidThemeError();
		}
		ThemeArchive.ThemeReader reader = new ThemeArchive.ThemeReader(bytes, 0, bytes.length);
		// Four ints in order: the fixed magic value, version 1, width 1920 and height 720; any
		// mismatch fails.
		if (reader.readInt() != 1113213252 ||
				reader.readInt() != 1 ||
				reader.readInt() != 1920 ||
				reader.readInt() != 720) {
			throw ThemeArchive.invalidThemeError();
		}
		ThemeFile out = new ThemeFile();
		int sectionCount = reader.readCount(8);
		if (sectionCount > 4096) {
			throw ThemeArchive.invalidThemeError();
		}
		for (; sectionCount > 0; sectionCount--) {
			String section = reader.readPrefixedString();
			// Section names must be non-empty, at most 1024 chars and unique; at most 4096
			// sections and 64 properties per section are accepted.
			if (section.isEmpty() || section.length() > 1024 || out.sections.containsKey(section)) {
				throw ThemeArchive.invalidThemeError();
			}
			LinkedHashMap<String, ThemeProperty> properties = new LinkedHashMap<>();
			int propCount = reader.readCount(12);
			if (propCount > 64) {
				throw ThemeArchive.invalidThemeError();
			}
			for (; propCount > 0; propCount--) {
				String property = reader.readPrefixedString();
				String type = ThemeDictionary.typeName(reader.readInt());
				// Only names accepted by ThemeRules.isSupportedProperty are allowed, each at most
				// once per section.
				if (!ThemeRules.isSupportedProperty(property) || properties.containsKey(property)) {
					throw ThemeArchive.invalidThemeError();
				}
				// Each value is decoded from its own reader over exactly its declared length;
				// assertFullyRead then rejects a value with trailing bytes the decoder did not
				// use.
				byte[] valueBytes = reader.readBytes(reader.readInt());
				ThemeArchive.ThemeReader value = new ThemeArchive.ThemeReader(valueBytes, 0, valueBytes.length);
				Serializable decoded = ThemeDictionary.readValue(value, type);
				value.assertFullyRead();
				if (decoded instanceof String && ((String) decoded).length() > 4096) {
					throw ThemeArchive.invalidThemeError();
				}
				properties.put(property, new ThemeProperty(type, decoded));
			}
			out.sections.put(section, properties);
		}
		int resourceCount = reader.readCount(12);
		if (resourceCount > 256) {
			throw ThemeArchive.invalidThemeError();
		}
		HashSet<String> resourceNames = new HashSet<>();
		while (resourceCount > 0) {
			String name = reader.readPrefixedString();
			int kind = reader.readInt();
			byte[] data = reader.readBytes(reader.readInt());
			// Resource names must start with "/DiPlus/", be at most 512 chars and unique; kind
			// must be 1 to 4, and at most 256 resources are read.
			if (!name.startsWith("/DiPlus/") || name.length() > 512 || !resourceNames.add(name) ||
					kind < 1 || kind > 4) {
				throw ThemeArchive.invalidThemeError();
			}
			out.resources.add(new ThemeResource(name, kind, data));
			resourceCount--;
		}
		// Any bytes after the last resource make the file invalid.
		reader.assertFullyRead();
		MapRegionReader.readMapRegion(out);
		return out;
	}

	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		ThemeArchive.writeInt(payload, 1113213252);
		ThemeArchive.writeInt(payload, 1);
		ThemeArchive.writeInt(payload, 1920);
		ThemeArchive.writeInt(payload, 720);
		ThemeArchive.writeInt(payload, sections.size());
		for (Map.Entry<String, Map<String, ThemeProperty>> section : sections.entrySet()) {
			ThemeArchive.writeString(payload, section.getKey());
			ThemeArchive.writeInt(payload, section.getValue().size());
			for (Map.Entry<String, ThemeProperty> property : section.getValue().entrySet()) {
				ThemeArchive.writeString(payload, property.getKey());
				String type = property.getValue().type;
				int typeCode;
				// "int" is code 1, "string" is 9, and any other name is its index among the first
				// 14 TYPE_NAMES entries; an unknown name fails.
				if (type.equals("int")) {
					typeCode = 1;
				} else if (type.equals("string")) {
					typeCode = 9;
				} else {
					// Other types are encoded by their index in the type name table.
					typeCode = -1;
					for (int i = 0; i < 14; i++) {
						if (type.equals(ThemeDictionary.TYPE_NAMES[i])) {
							typeCode = i;
							break;
						}
					}
					if (typeCode < 0) {
						throw ThemeArchive.invalidThemeError();
					}
				}
				ThemeArchive.writeInt(payload, typeCode);
				byte[] value = ThemeDictionary.encodeValue(property.getValue().value, property.getValue().type);
				ThemeArchive.writeInt(payload, value.length);
				payload.write(value, 0, value.length);
			}
		}
		ThemeArchive.writeInt(payload, resources.size());
		for (ThemeResource resource : resources) {
			ThemeArchive.writeString(payload, resource.name);
			ThemeArchive.writeInt(payload, resource.kind);
			byte[] data = resource.data;
			ThemeArchive.writeInt(payload, data.length);
			payload.write(data, 0, data.length);
		}
		if (payload.size() > 33554432) {
			throw ThemeArchive.invalidThemeError();
		}
		byte[] encoded = payload.toByteArray();
		// Parsing the fresh encoding enforces every read-side limit, such as 64 properties per
		// section, so invalid in-memory state throws here instead of being written.
		parse(encoded);
		out.write(encoded);
		return out.toByteArray();
	}

	/**
	 * A decoded value with the type name it was stored under; toBytes uses that name to pick the
	 * type code and encoder.
	 */
	public static final class ThemeProperty {
		public final String type;
		public final Object value;

		public ThemeProperty(String type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	public static final class ThemeResource {
		public final String name;
		public final int kind;
		public final byte[] data;

		public ThemeResource(String name, int kind, byte[] data) {
			this.name = name;
			this.kind = kind;
			this.data = data;
		}
	}
}
