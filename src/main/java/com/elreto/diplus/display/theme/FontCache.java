/*
 * Keeps a local content-addressed cache of font files, each stored in cacheDir as df-<SHA-256
 * hex>.ttf, plus an aliases map from font names to those stored names, saved as
 * aliases.properties. Fonts reach the cache from a device over a small socket protocol (list,
 * download and upload requests framed by sendRequest) or from a font pack resource inside a theme
 * file. Every stored font passes validateFont and a digest check. embedFonts and unpackFonts move
 * fonts between the cache and a theme's resources, uploadFonts pushes cached fonts the device
 * lacks, and resolveFontFile maps any font path through the aliases to a cache file.
 */
package com.elreto.diplus.display.theme;

import app.config.CollectionFactory;
import app.instrument.ThemeMatcher;
import app.support.LazySupplier;
import app.support.LimitedInputStream;
import app.support.ThemeItemFilter;
import app.support.UploadConnector;
import app.support.ValueSupplier;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import lombok.SneakyThrows;

public final class FontCache {
	/**
	 * Directory holding the df-<hash>.ttf files and aliases.properties; every cache path in this
	 * class is built under it.
	 */
	public final File cacheDir;
	/**
	 * Maps a font name (for example a device font name or a name taken from a theme) to its stored
	 * df-<hash>.ttf name. It is loaded once by the constructor and rewritten in full whenever a
	 * mapping changes.
	 */
	public final Properties aliases = new Properties();

	/**
	 * Command codes sent in the request header; sendRequest expects the reply to carry the same
	 * code with the high bit set.
	 */
	static final int FONT_LIST_COMMAND = 9;
	static final int FONT_DOWNLOAD_COMMAND = 10;
	static final int FONT_UPLOAD_COMMAND = 11;

	/**
	 * Limits applied to device font lists, font packs and reference blocks; MAX_FONT_SIZE is 32
	 * MiB.
	 */
	static final int MAX_FONT_COUNT = 64;
	static final int MAX_FONT_NAME_LENGTH = 128;
	static final int MIN_FONT_SIZE = 12;
	static final int MAX_FONT_SIZE = 32 * 1024 * 1024;

	/**
	 * Gathers every font reference from all resources with the reference name into one map keyed
	 * by stored file name, in the order they are read. Duplicate stored names are rejected even
	 * when they come from different resources.
	 */
	public static LinkedHashMap<String, FontReference> readFontReferences(ThemeFile document) throws IOException {
		LinkedHashMap<String, FontReference> references = new LinkedHashMap<>();
		for (ThemeFile.ThemeResource attachment : document.resources) {
			if (attachment.name.equals("/DiPlus/FontReferencesV1")) {
				ThemeArchive.ThemeReader reader = new ThemeArchive.ThemeReader(attachment.data);
				// font reference block magic
				if (reader.readInt() != 827475524) throw new IOException("字库引用无效");
				int count = reader.readCount(8);
				if (count > MAX_FONT_COUNT) throw new IOException("字库过多");
				for (int i = 0; i < count; i++) {
					String storedName = reader.readPrefixedString();
					String alias = reader.readPrefixedString();
					// Each entry needs a df-<64 lowercase hex>.ttf stored name and an alias that
					// is non-empty, at most 128 characters and free of '/' (fileName would strip
					// anything up to a slash, so equality means no slash).
					if (!storedName.matches("df-[0-9a-f]{64}\\.ttf") || alias.isEmpty()
							|| alias.length() > MAX_FONT_NAME_LENGTH || !fileName(alias).equals(alias)
							|| references.containsKey(storedName)) {
						throw new IOException("字库引用无效");
					}
					references.put(storedName, new FontReference(storedName, alias));
				}
				// Trailing bytes after the last entry make the block invalid.
				reader.assertFullyRead();
			}
		}
		return references;
	}

	@SneakyThrows
	public final void syncFonts(DiPlusTheme theme, UploadConnector connector) {
		theme.applyOverrides(false);
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (ThemeBuilder2.ViewNode node : theme.getComponentIndex().nodes) {

			if (ThemeRules.isRootPageElement(node)
					&& node.binding != null
					&& node.binding.textEdited
					&& !node.getString("Node.Font").isEmpty())
			{
				names.add(fileName(node.getString("Node.Font")));
			}
		}
		// With no fonts in use, the device is never contacted.
		if (names.isEmpty()) return;

		// Two names can match the same device font; the set keeps that hash from being checked and
		// fetched twice.
		HashSet<String> handledHashes = new HashSet<>();
		boolean metadataChanged = false;
		Collection<FontEntry> fonts;
		// The list is read on its own connection, which is closed before any download; fetchFont
		// opens a fresh connection per font.
		try (Socket socket = connector.connect()) {
			fonts = readFontList(socket);
		}
		for (String name : names) {
			FontEntry info = fonts.stream()
					.filter(new ThemeMatcher(name, 3))
					.findFirst()
					.orElseThrow(new LazySupplier(name, 0));
			theme.cache.put(name, "df-" + info.hash + ".ttf");
			if (!handledHashes.contains(info.hash) && !isFontCached(info.hash)) fetchFont(info, connector);
			handledHashes.add(info.hash);
			String fontFile = "df-" + info.hash + ".ttf";
			if (!fontFile.equals(aliases.getProperty(name))) {
				aliases.setProperty(name, fontFile);
				metadataChanged = true;
			}
		}
		// Aliases are written once at the end rather than once per name.
		if (metadataChanged) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			aliases.store(out, null);
			writeFileAtomically(new File(cacheDir, "aliases.properties"), out.toByteArray());
		}
	}

	/**
	 * Downloads one font by its digest and stores it only after the size matches the listed size
	 * and the SHA-256 of the bytes matches the listed hash.
	 */
	public final void fetchFont(FontEntry info, UploadConnector connector) throws IOException {
		byte[] font;
		try (Socket socket = connector.connect()) {
			byte[] hash = new byte[32];
			// Turns the 64-character hex hash into 32 bytes, two characters per byte; for example
			// "0a" gives 10 and "ff" gives (byte) 255, which is -1.
			for (int i = 0; i < 32; i++) {
				hash[i] = (byte) Integer.parseInt(info.hash.substring(i * 2, i * 2 + 2), 16);
			}
			DataInputStream in = sendRequest(FONT_DOWNLOAD_COMMAND, socket, hash);
			int fontSize = in.readInt();
			if (fontSize != info.size) throw new IOException("字库大小变化");
			font = new byte[fontSize];
			in.readFully(font);
			// Bytes still available after the font body mean the response length does not match
			// the listed size.
			if (in.available() != 0) throw new IOException("字库响应长度无效");
		}
		if (!sha256Hex(font).equals(info.hash)) throw new IOException("字库摘要不符");
		storeFont(info.name, font);
	}

	public final String storeFont(String name, byte[] font) throws IOException {
		validateFont(font);
		String hash = sha256Hex(font);
		String fileName = "df-" + hash + ".ttf";
		if (!isFontCached(hash)) {
			writeFileAtomically(new File(cacheDir, fileName), font);
		}
		// aliases.properties is rewritten only when this mapping is new or different.
		if (!fileName.equals(aliases.getProperty(name))) {
			aliases.setProperty(name, fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			aliases.store(out, null);
			writeFileAtomically(new File(cacheDir, "aliases.properties"), out.toByteArray());
		}
		return "file://./Resource_Font/" + fileName;
	}

	@SneakyThrows
	public final void embedFonts(ThemeFile document, boolean required) {
		LinkedHashMap<String, FontReference> references = readFontReferences(document);
		LinkedHashMap<String, byte[]> packed = new LinkedHashMap<>();
		for (Map<String, ThemeFile.ThemeProperty> section : document.sections.values()) {
			ThemeFile.ThemeProperty value = section.get("Node.Font");
			if (value != null && value.value instanceof String) {
				String path = (String) value.value;
				// Paths already in df-<hash>.ttf form are left as they are.
				if (path.isEmpty() || fileName(path).matches("df-[0-9a-f]{64}\\.ttf")) continue;
				File file = resolveFontFile(path);
				// resolveFontFile returns a file only when the name is, or aliases to, a
				// df-<hash>.ttf name; the file itself may still be absent, which the packing loop
				// checks.
				if (file != null) {
					section.put("Node.Font", new ThemeFile.ThemeProperty("string", "file://./Resource_Font/" + file.getName()));
					continue;
				}
				if (required) throw new IOException("缺少字库：" + fileName(path));
			}
		}
		LinkedHashSet<String> names = collectFontNames(document);
		names.removeIf(new ThemeItemFilter(9));
		for (String name : names) {
			FontReference reference = references.get(name);
			// When required is false no font is packed, so packed stays empty and the method
			// returns after filtering the resource list.
			if (!required) continue;
			File file = new File(cacheDir, name);
			// The file must exist and be at most 32 MiB before it is read into memory; the error
			// names the reference alias, or a reverse alias lookup when no reference exists.
			if (!file.isFile() || file.length() > MAX_FONT_SIZE) {
				throw new IOException("缺少字库：" + (reference == null ? findAliasKey(name) : reference.alias));
			}
			byte[] font = Files.readAllBytes(file.toPath());
			validateFont(font);
			// The cached bytes must hash to the same name they are stored under.
			if (!name.equals("df-" + sha256Hex(font) + ".ttf")) throw new IOException("字库缓存摘要不符");
			packed.put(name, font);
		}
		ArrayList<ThemeFile.ThemeResource> attachments = document.resources;
		attachments.removeIf(new ThemeItemFilter(5));
		if (packed.isEmpty()) return;
		if (packed.size() > MAX_FONT_COUNT) throw new IOException("字库过多");
		// Pack layout: magic int, entry count, then for each font its name string, byte length and
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// font pack block magic
		ThemeArchive.writeInt(out, 826691140);
		ThemeArchive.writeInt(out, packed.size());
		for (Map.Entry<String, byte[]> entry : packed.entrySet()) {
			ThemeArchive.writeString(out, entry.getKey());
			ThemeArchive.writeInt(out, entry.getValue().length);
			out.write(entry.getValue());
		}
		attachments.add(new ThemeFile.ThemeResource("/DiPlus/FontPackV1", 4, out.toByteArray()));
	}

	/**
	 * Reads each FontPackV1 resource, stores every font after checking that its name equals
	 * df-<digest>.ttf, then maps each font reference's alias to its stored file and saves aliases
	 * if any mapping changed.
	 */
	public final void unpackFonts(ThemeFile document) throws IOException {
		boolean aliasesChanged = false;
		for (ThemeFile.ThemeResource attachment : document.resources) {
			if (attachment.name.equals("/DiPlus/FontPackV1")) {
				ThemeArchive.ThemeReader reader = new ThemeArchive.ThemeReader(attachment.data);
				if (reader.readInt() != 826691140) throw new IOException("字库包无效");
				int count = reader.readCount(8);
				if (count > MAX_FONT_COUNT) throw new IOException("字库过多");
				for (int i = 0; i < count; i++) {
					String name = reader.readPrefixedString();
					byte[] font = reader.readBytes(reader.readInt());
					if (!name.equals("df-" + sha256Hex(font) + ".ttf")) throw new IOException("字库摘要不符");
					// Passing the df- name here also maps that name to itself in the aliases.
					storeFont(name, font);
				}
				reader.assertFullyRead();
			}
		}
		// References are applied after all packs are stored, so aliases can point to files
		// unpacked in the same call.
		for (FontReference reference : readFontReferences(document).values()) {
			if (!reference.fileName.equals(aliases.getProperty(reference.alias))) {
				aliases.setProperty(reference.alias, reference.fileName);
				aliasesChanged = true;
			}
		}
		if (aliasesChanged) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			aliases.store(out, null);
			writeFileAtomically(new File(cacheDir, "aliases.properties"), out.toByteArray());
		}
	}

	/**
	 * Parses the theme bytes, unpacks any embedded fonts into the cache, uploads to the device
	 * each used font whose hash the device does not list, and returns the theme re-serialised
	 * after filtering its resources.
	 */
	public final byte[] uploadFonts(byte[] theme, UploadConnector connector) throws IOException {
		ThemeFile document = ThemeFile.parse(theme);
		unpackFonts(document);
		LinkedHashSet<String> names = collectFontNames(document);
		names.removeIf(new ThemeItemFilter(9));
		ArrayList<ThemeFile.ThemeResource> attachments = document.resources;
		ThemeItemFilter filter;
		if (names.isEmpty()) {
			// With no fonts to upload, the device is never contacted.
			filter = new ThemeItemFilter(6);
		} else {
			ArrayList<FontEntry> fonts;
			try (Socket socket = connector.connect()) {
				fonts = readFontList(socket);
			}
			HashSet<String> deviceHashes = new HashSet<>();
			for (FontEntry font : fonts) {
				deviceHashes.add(font.hash);
			}
			for (String name : names) {
				// Takes the 64 hex characters after "df-" in df-<hash>.ttf (indices 3 to 66), so
				// each remaining name must have that form.
				String hash = name.substring(3, 67);
				if (deviceHashes.contains(hash)) continue;
				// A font the device lacks must be present and valid in the local cache, otherwise
				// the upload stops with an error.
				if (!isFontCached(hash)) throw new IOException("本机缺少字库：" + name);
				byte[] font = Files.readAllBytes(new File(cacheDir, name).toPath());
				// Upload payload: 32 raw hash bytes, the font length as a big-endian int, then the
				// font bytes.
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(payload);
				byte[] hashBytes = new byte[32];
				for (int i = 0; i < 32; i++) {
					hashBytes[i] = (byte) Integer.parseInt(hash.substring(i * 2, i * 2 + 2), 16);
				}
				out.write(hashBytes);
				out.writeInt(font.length);
				out.write(font);
				// Each upload uses its own connection; sendRequest requires the reply to carry no
				// body.
				try (Socket socket = connector.connect()) {
					sendRequest(FONT_UPLOAD_COMMAND, socket, payload.toByteArray());
				}
				deviceHashes.add(hash);
			}
			filter = new ThemeItemFilter(7);
		}
		attachments.removeIf(filter);
		return document.toBytes();
	}

	/**
	 * Looks up an override by the old font's file name; when one exists it is a stored file name
	 * and is resolved as a Resource_Font path, otherwise the old path is resolved as given.
	 */
	public final File resolveAlias(String oldFont, LinkedHashMap<String, String> overrides) {
		String override = overrides.get(fileName(oldFont));
		return resolveFontFile(override != null ? "file://./Resource_Font/" + override : oldFont);
	}

	/**
	 * Takes the last path segment; a name not already in df-<hash>.ttf form is replaced by its
	 * alias, if any. Example: ".../Foo.ttf" with alias Foo.ttf=df-ab…ttf gives cacheDir/df-ab…ttf;
	 * without an alias the result is null. The file is not checked for existence.
	 */
	public final File resolveFontFile(String path) {
		String fileName = fileName(path);
		if (!fileName.matches("df-[0-9a-f]{64}\\.ttf")) fileName = aliases.getProperty(fileName, fileName);
		return fileName.matches("df-[0-9a-f]{64}\\.ttf") ? new File(cacheDir, fileName) : null;
	}

	/**
	 * True only when the hash is 64 lowercase hex characters and the cached file exists, is at
	 * most 32 MiB, passes validateFont and hashes back to the same value. The hex check also keeps
	 * the hash from adding path parts to the file name.
	 */
	public final boolean isFontCached(String hash) throws IOException {
		if (!hash.matches("[0-9a-f]{64}")) return false;
		String name = "df-" + hash + ".ttf";
		File file = new File(cacheDir, name);
		if (!file.isFile() || file.length() > MAX_FONT_SIZE) return false;
		byte[] font = Files.readAllBytes(file.toPath());
		try {
			validateFont(font);
			return sha256Hex(font).equals(hash);
		} catch (IOException exception) {
			return false;
		}
	}

	/**
	 * Loads existing aliases when the properties file exists; otherwise the map starts empty.
	 */
	public FontCache(File cacheDir) throws IOException {
		this.cacheDir = cacheDir;
		File file = new File(cacheDir, "aliases.properties");
		if (file.isFile()) {
			try (FileInputStream stream = new FileInputStream(file)) {
				aliases.load(stream);
			}
		}
	}

	/**
	 * Writes data to a synced temporary file in the target directory, then renames it over the
	 * target in one atomic move, so readers see either the old file or the complete new one.
	 */
	public static void writeFileAtomically(File output, byte[] data) throws IOException {
		File directory = output.getParentFile();
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("无法创建字库缓存");
		}
		File temporaryFile = File.createTempFile("font-", ".pending", directory);
		try {
			try (FileOutputStream stream = new FileOutputStream(temporaryFile)) {
				stream.write(data);
				stream.getFD().sync();
			}
			Files.move(
				temporaryFile.toPath(),
				output.toPath(),
				StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
		} finally {
			// After a successful move the temporary file is gone and this delete does nothing;
			// after a failure it removes the partial file.
			temporaryFile.delete();
		}
	}


	public static String sha256Hex(byte[] data) {
		try {
			return toHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException exception) {
			throw new IllegalStateException(exception);
		}
	}

	/**
	 * Lowercase hex of each byte, high nibble first; for example byte -1 becomes 0xff after
	 * masking and yields "ff".
	 */
	public static String toHex(byte[] data) {
		final String chars = "0123456789abcdef";
		char[] output = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			int value = data[i] & 0xff;
			int offset = i * 2;
			output[offset] = chars.charAt(value >>> 4);
			output[offset + 1] = chars.charAt(value & 15);
		}
		return new String(output);
	}

	// Checks the sfnt header and that every table record lies inside the data.
	public static void validateFont(byte[] data) throws IOException {
		// Twelve bytes is the smallest header that can be read; anything above 32 MiB is rejected
		// before parsing.
		if (data.length < 12 || data.length > MAX_FONT_SIZE) throw new IOException("字库大小无效");
		int version = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16)
				| ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		// Table count is the big-endian 16-bit value at bytes 4 and 5; each 16-byte table record
		// starts at offset 12, so 2 tables need at least 44 bytes.
		int tables = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
		// Only two version tags are accepted, and the count must be 1 to 256 with the whole record
		// directory inside the data.
		if ((version != 0x00010000 && version != 0x4f54544f) || tables == 0 || tables > 256
				|| 12 + tables * 16 > data.length) {
			throw new IOException("不支持或损坏的字库");
		}
		for (int i = 0; i < tables; i++) {
			int offset = 12 + i * 16;
			long tableOffset = 0;
			long length = 0;
			// Offset and length are unsigned 32-bit values at record bytes 8 and 12, built in
			// longs so values above Integer.MAX_VALUE stay positive.
			for (int j = 0; j < 4; j++) {
				tableOffset = (tableOffset << 8) | (data[offset + 8 + j] & 0xff);
				length = (length << 8) | (data[offset + 12 + j] & 0xff);
			}
			// Written as length > data.length - tableOffset so the sum cannot overflow.
			if (tableOffset > data.length || length > data.length - tableOffset) {
				throw new IOException("字库表越界");
			}
		}
	}

	/**
	 * Reply body: a count from 0 to 64, then for each font an int name length (1 to 128), ASCII
	 * name, int size and 32 raw hash bytes, which become the 64-character hex hash.
	 */
	public static ArrayList<FontEntry> readFontList(Socket socket) throws IOException {
		DataInputStream in = sendRequest(FONT_LIST_COMMAND, socket, new byte[0]);
		int count = in.readInt();
		if (count < 0 || count > MAX_FONT_COUNT) throw new IOException("字库清单过大");
		ArrayList<FontEntry> fonts = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int nameLength = in.readInt();
			if (nameLength < 1 || nameLength > MAX_FONT_NAME_LENGTH) throw new IOException("字库名称无效");
			byte[] name = new byte[nameLength];
			in.readFully(name);
			FontEntry font = new FontEntry();
			font.name = new String(name, StandardCharsets.US_ASCII);
			// Names are limited to letters, digits, '_', '.' and '-' and must end in .ttf or .otf.
			if (!font.name.matches("[a-zA-Z0-9_.-]+\\.(ttf|otf)")) throw new IOException("字库名称无效");
			font.size = in.readInt();
			byte[] hash = new byte[32];
			in.readFully(hash);
			font.hash = toHex(hash);
			if (font.size < MIN_FONT_SIZE || font.size > MAX_FONT_SIZE) throw new IOException("字库大小无效");
			fonts.add(font);
		}
		// Bytes still available after the last entry make the list invalid.
		if (in.available() != 0) throw new IOException("字库清单长度无效");
		return fonts;
	}

	/**
	 * Sends a header of magic, command and payload length, then the payload, and checks the reply
	 * header. The returned stream is limited to the reply body, so callers read only this
	 * response; every blocking read times out after 60 seconds.
	 */
	public static DataInputStream sendRequest(int command, Socket socket, byte[] payload) throws IOException {
		socket.setSoTimeout(60000);
		OutputStream outputStream = socket.getOutputStream();
		DataOutputStream out = new DataOutputStream(outputStream);
		// protocol magic, echoed back by the receiver
		out.writeInt(1145656369);
		out.writeInt(command);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
		InputStream inputStream = socket.getInputStream();
		BufferedInputStream buffered = new BufferedInputStream(inputStream, 65536);
		DataInputStream in = new DataInputStream(buffered);
		// responses carry the command with the high bit set
		if (in.readInt() != 1145656369 || in.readInt() != (0x80000000 | command)) {
			throw new IOException("字库响应无效");
		}
		// The reply length counts the zero status int read next, so the body is length - 4 bytes;
		// an upload reply must be exactly 4, meaning no body.
		int length = in.readInt();
		if (in.readInt() != 0 || length < 4 || length > 33619968) {
			throw new IOException("仪表字库功能不可用，请更新仪表主题接收程序");
		}
		if (command == FONT_UPLOAD_COMMAND && length != 4) throw new IOException("字库响应长度无效");
		LimitedInputStream body = new LimitedInputStream(in, length - 4);
		return new DataInputStream(body);
	}

	/**
	 * Lists cached df-<hash>.ttf files as theme paths in sorted order; a missing or unreadable
	 * directory gives an empty list.
	 */
	public final ArrayList<String> listCachedFonts() {
		TreeSet<String> names = new TreeSet<>();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().matches("df-[0-9a-f]{64}\\.ttf")) {
					names.add("file://./Resource_Font/" + file.getName());
				}
			}
		}
		return new ArrayList<>(names);
	}

	/**
	 * Returns, for each font the document uses that cannot be resolved to a usable cache file, the
	 * name to show: the reference alias if the document has one, otherwise a reverse alias lookup.
	 */
	public final ArrayList<String> findMissingFonts(ThemeFile document, boolean verifyDigest) throws IOException {
		LinkedHashMap<String, FontReference> references = readFontReferences(document);
		ArrayList<String> missing = new ArrayList<>();
		for (String name : collectFontNames(document)) {
			File file = resolveFontFile(name);
			// With verifyDigest the file is fully validated and hashed; without it only existence
			// and the 12-byte to 32 MiB size range are checked.
			boolean available = file != null && (verifyDigest
					? isFontCached(file.getName().substring(3, 67))
					: file.isFile() && file.length() >= MIN_FONT_SIZE && file.length() <= MAX_FONT_SIZE);
			if (!available) {
				FontReference reference = references.get(name);
				missing.add(reference == null ? findAliasKey(name) : reference.alias);
			}
		}
		return missing;
	}

	@SneakyThrows
	public final void downloadMissingFonts(ThemeFile document, UploadConnector connector) {
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (String name : collectFontNames(document)) {
			File file = resolveFontFile(name);
			// resolveFontFile only returns df-<hash>.ttf names, so characters 3 to 66 are the
			// hash.
			if (file == null || !isFontCached(file.getName().substring(3, 67))) names.add(name);
		}
		if (names.isEmpty()) return;
		Collection<FontEntry> fonts;
		try (Socket socket = connector.connect()) {
			fonts = readFontList(socket);
		}
		LinkedHashMap<String, FontReference> references = readFontReferences(document);
		for (String name : names) {
			FontReference reference = references.get(name);
			FontEntry font = fonts.stream()
					.filter(new ThemeMatcher(name, 4))
					.findFirst()
					.orElseThrow(new ValueSupplier(0, reference, name));
			fetchFont(font, connector);
		}
	}

	/**
	 * Recomputes the theme's node values with a fresh builder and writes, per layout path, the
	 * Node.Font of each edited root page text node, resolved through theme.cache to a cache path
	 * when possible, and otherwise the configured value.
	 */
	public final ThemeFile createFontDocument(DiPlusTheme theme) {
		ThemeBuilder2 builder = new ThemeBuilder2(
				theme.archive, theme.properties, theme.prefabComponents, theme.layoutNodes);
		builder.computeValues(theme.components, theme.getMergedOverrides(), java.util.Collections.emptyMap(), false);
		ThemeFile document = new ThemeFile();
		for (ThemeBuilder2.ViewNode node : builder.nodes) {
			if (!ThemeRules.isRootPageElement(node) || node.binding == null || !node.binding.textEdited
					|| node.getString("Node.Font").isEmpty()) {
				continue;
			}
			String configured = node.getString("Node.Font");
			File resolved = resolveAlias(configured, theme.cache);
			String fontPath = resolved == null
					? configured
					: "file://./Resource_Font/" + resolved.getName();
			Map section = (Map) document.sections.computeIfAbsent(ThemeRules.toLayoutPath(node.path), new CollectionFactory(17));
			section.put("Node.Font", new ThemeFile.ThemeProperty("string", fontPath));
		}
		return document;
	}

	/**
	 * Reverse lookup in the aliases: returns a key mapped to this stored name that is not itself a
	 * df- name and ends in .ttf or .otf. When several keys qualify, the one returned depends on
	 * Properties iteration order; with none, the stored name itself is returned.
	 */
	public final String findAliasKey(String font) {
		String storedName = fileName(font);
		for (Map.Entry<Object, Object> entry : aliases.entrySet()) {
			String alias = entry.getKey().toString();
			if (storedName.equals(entry.getValue())
					&& !alias.startsWith("df-") && (alias.endsWith(".ttf") || alias.endsWith(".otf"))) {
				return alias;
			}
		}
		return storedName;
	}

	public static String fileName(String path) {
		int index = path.lastIndexOf('/');
		return index >= 0 ? path.substring(index + 1) : path;
	}

	/**
	 * File names of all non-empty string Node.Font values across sections, without duplicates, in
	 * first-seen order.
	 */
	public static LinkedHashSet<String> collectFontNames(ThemeFile document) {
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (Map<String, ThemeFile.ThemeProperty> section : document.sections.values()) {
			ThemeFile.ThemeProperty value = section.get("Node.Font");
			if (value != null && value.value instanceof String && !((String) value.value).isEmpty()) {
				names.add(fileName((String) value.value));
			}
		}
		return names;
	}

	/**
	 * One entry of a font reference block: the stored df-<hash>.ttf name and the alias it stands
	 * for.
	 */
	public static final class FontReference {
		public final String fileName;
		public final String alias;

		public FontReference(String fileName, String alias) {
			this.fileName = fileName;
			this.alias = alias;
		}
	}

	/**
	 * One font from the device list; hash is the lowercase hex of the 32 hash bytes and size is in
	 * bytes.
	 */
	public static final class FontEntry {
		public String name;
		public String hash;
		public int size;
	}
}
