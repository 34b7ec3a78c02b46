/*
 * Static file and storage helpers for an Android app: text and byte I/O, copying, deleting and
 * listing trees, MD5 and CRC32 hashing, readable size strings, storage-volume queries, name
 * cleanup and zip extraction. Overloads funnel into a few workers; for example, the path-based
 * writeBytes writes to a timestamp-prefixed temporary file through the File-based writer and then
 * renames it over the target, and formatSize hands its text to two trimming helpers. Volume
 * lookups go through FileStorageSys, asset and zip helpers reach the app context through
 * LibCommonCtx, and all three zip extractors pass each entry through resolveZipEntry before
 * writing. The only shared mutable state is a cached flag recording whether secondary storage is
 * writable, set by isDirAccessableInV4_4 on its first probe.
 */
package com.dralabex.module.common.file;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.log.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
	private static final String TAG = "FileUtils";

	public static final String DEFAULT_NAME = "index.html";

	/**
	 * Maps a nibble value to a character: index 0..15 gives '0'..'f'. appendHexPair reads it when
	 * building MD5 strings.
	 */
	private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] DIGITS_UPPER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Copies only the top-level keys into a HashMap; nested objects and arrays stay as org.json
	 * values rather than being converted. For example, {"a":1,"b":{}} gives a→1 and b→a
	 * JSONObject. Malformed input prints the stack trace and returns null, so callers must
	 * null-check.
	 */
	public static Map<String, Object> jsonToMap(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keys = jsonObject.keys();
			Map<String, Object> map = new HashMap<String, Object>();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.get(key));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Recursive byte total in which fileSize is a running accumulator. Callers normally pass 0,
	 * and each recursive call returns the new total. A directory adds only the lengths of the
	 * files beneath it; a null or missing file returns the accumulator unchanged. Example: a
	 * folder holding files of 100 and 250 bytes, called with 0, returns 350.
	 */
	public static long caculateFileSize(File file, long fileSize) {

		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] allFiles = file.listFiles();
				// listFiles returns null when a directory cannot be read, so such folders add
				// nothing.
				if (allFiles != null) {
					for (File fileItem : allFiles) {
						fileSize = caculateFileSize(fileItem, fileSize);
					}
				}
			} else {
				fileSize += file.length();
			}

		}

		return fileSize;
	}

	public static String[] readTextFile(String fullFilename) throws IOException {
		return readTextFile(new File(fullFilename));
	}

	/**
	 * Returns null when the file is missing, otherwise one element per line with the terminators
	 * removed, decoded with the platform default charset through FileReader. An empty file gives a
	 * zero-length array.
	 */
	public static String[] readTextFile(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		List<String> contentList = new ArrayList<String>();
		BufferedReader reader = null;
		reader = new BufferedReader(new FileReader(file));
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			contentList.add(line);
		}
		reader.close();

		return contentList.toArray(new String[contentList.size()]);
	}

	/**
	 * The stream opened here is closed by the InputStream overload once all lines are read.
	 */
	public static String[] readTextFile(File file, String codePage) throws IOException {
		return readTextFile(new FileInputStream(file), codePage);
	}

	public static String[] readTextFile(InputStream inputStream) throws IOException {
		return readTextFile(inputStream, null);
	}

	/**
	 * A null codePage falls back to the platform default charset; an unknown charset name makes
	 * InputStreamReader throw. On success both the reader and the caller's stream are closed, so
	 * the stream cannot be reused afterwards.
	 */
	public static String[] readTextFile(InputStream inputStream, String codePage)
			throws IOException {
		List<String> contentList = new ArrayList<String>();
		BufferedReader reader = null;
		if (codePage != null) {
			reader = new BufferedReader(new InputStreamReader(inputStream, codePage));
		} else {
			reader = new BufferedReader(new InputStreamReader(inputStream));
		}
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			contentList.add(line);
		}
		reader.close();
		inputStream.close();
		return contentList.toArray(new String[contentList.size()]);
	}

	public static void writeTextFile(File dstFile, Collection<String> contentLines)
			throws IOException {
		writeTextFile(dstFile, contentLines.toArray(new String[contentLines.size()]), false);
	}

	public static void writeTextFile(File dstFile, Collection<String> contentLines,
			boolean isAppendMode) throws IOException {
		writeTextFile(dstFile, contentLines.toArray(new String[contentLines.size()]),
				isAppendMode);
	}

	/**
	 * Creates any missing parent directories, then writes each element followed by the platform
	 * line separator. When isAppendMode is true it appends instead of truncating. An empty array
	 * with append off leaves an empty file.
	 */
	public static void writeTextFile(File dstFile, String[] contentLines, boolean isAppendMode)
			throws IOException {
		File dstDir = dstFile.getParentFile();
		if (dstDir != null && !dstDir.exists()) {
			dstDir.mkdirs();
		}
		PrintWriter writer = new PrintWriter(new FileWriter(dstFile, isAppendMode));
		for (int i = 0; i < contentLines.length; i++) {
			writer.println(contentLines[i]);
		}
		writer.close();
	}

	public static void copy(File[] srcFiles, File toDir) throws IOException {
		copy(srcFiles, toDir, false);
	}

	/**
	 * Copies each non-null source into toDir under its own name, sharing one 64 KB buffer across
	 * all files. A file is copied when overriding is requested, when the destination is missing,
	 * or when the destination is not newer than the source. A destination at 1000 ms with a source
	 * at 1000 ms is copied again; a destination at 2000 with a source at 1000 is skipped.
	 */
	public static void copy(File[] srcFiles, File toDir, boolean overrideIfExists)
			throws IOException {
		String toDirName = toDir.getAbsolutePath() + File.separatorChar;
		byte[] tempBuffer = new byte[64 * 1024];
		for (int i = 0; i < srcFiles.length; i++) {
			File srcFile = srcFiles[i];
			if (srcFile != null) {
				File destFile = new File(toDirName + srcFile.getName());
				if (overrideIfExists || !destFile.exists()
						|| (destFile.lastModified() <= srcFile.lastModified())) {
					copy(srcFile, destFile, tempBuffer);
				}
			}
		}
	}

	public static void copy(File fromFile, File toFile) throws IOException {
		// Single-file entry point with a 128 KB buffer; the batch overload shares a 64 KB buffer
		// instead.
		byte[] tempBuffer = new byte[128 * 1024];
		copy(fromFile, toFile, tempBuffer);
	}

	/**
	 * Creates the destination's parent directories first. If toFile names an existing directory,
	 * the copy goes inside it under the source's name, so copy(a.txt, dir) writes dir/a.txt. An
	 * existing target file is truncated and rewritten, and try-with-resources closes both streams
	 * even when a read or write throws.
	 */
	private static void copy(File fromFile, File toFile, byte[] tempBuffer) throws IOException {
		File toDir = toFile.getParentFile();
		if (!toDir.exists()) {
			toDir.mkdirs();
		}
		if (toFile.isDirectory()) {
			toFile = new File(toFile, fromFile.getName());
		}
		try (InputStream inputStream = new FileInputStream(fromFile);
				OutputStream outputStream = new FileOutputStream(toFile)) {

			int availableSizeInTmpBuffer = 0;
			while ((availableSizeInTmpBuffer = inputStream.read(tempBuffer)) != -1) {
				outputStream.write(tempBuffer, 0, availableSizeInTmpBuffer);
			}

		} catch (IOException e) {
			throw e;
		}

	}

	public static void writePropertiesFile(File dstFile, Map<String, String> definitions)
			throws IOException {
		writePropertiesFile(dstFile, '=', definitions);
	}

	/**
	 * Sorts the keys by natural order so the output does not depend on map iteration order. It
	 * then writes one key, separator, value line per entry, replacing the file. For {b=2, a=1}
	 * with '=', the file holds a=1 then b=2.
	 */
	public static void writePropertiesFile(File dstFile, char separatorChar,
			Map<String, String> definitions) throws IOException {
		Object[] keyArray = definitions.keySet().toArray();
		Arrays.sort(keyArray);

		String[] contentLines = new String[keyArray.length];
		for (int i = 0; i < contentLines.length; i++) {
			Object key = keyArray[i];
			Object value = definitions.get(key);
			contentLines[i] = key.toString() + separatorChar + value.toString();
		}

		FileUtils.writeTextFile(dstFile, contentLines, false);
	}

	public static void copyDirectoryContents(File srcDir, String dirTo, boolean copyDirectories)
			throws IOException {
		// A null or empty destination path makes the call a no-op.
		if (dirTo == null || dirTo.length() == 0) {
			return;
		}
		copyDirectoryContents(srcDir, new File(dirTo), copyDirectories);
	}

	/**
	 * Recursively mirrors srcDir under dstDir. Subdirectories are never created directly: copy
	 * creates each target parent when a file lands there, so empty source directories produce
	 * nothing. The copyDirectories flag selects the overwrite rule for files: false copies every
	 * file unconditionally, true copies only when the target is missing or older.
	 */
	public static void copyDirectoryContents(File srcDir, File dstDir, boolean copyDirectories)
			throws IOException {
		if (!srcDir.isDirectory()) {
			throw new IllegalArgumentException("Cannot copy contents of the file ["
					+ srcDir.getAbsolutePath() + "]: specify a directory instead.");
		}

		String[] fileNames = srcDir.list();

		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			File child = new File(srcDir.getAbsolutePath(), fileName);
			if (child.isDirectory()) {
				String newDirTo = dstDir.getAbsolutePath() + File.separatorChar + fileName;
				copyDirectoryContents(child, newDirTo, copyDirectories);
			} else {
				File dstFile = new File(dstDir, fileName);
				if (!copyDirectories) {
					copy(child, dstFile);
				} else {
					// only copy when the target is missing or older
					if (!dstFile.exists()
							|| child.lastModified() > dstFile.lastModified()) {
						copy(child, dstFile);
					}
				}
			}
		}
	}

	/**
	 * Depth-first removal: children are deleted before the directory itself because File.delete
	 * cannot remove a non-empty directory. The first child that fails stops the walk and returns
	 * false, leaving the remaining entries in place. Each deleted name is logged at debug level,
	 * and a missing path returns false from File.delete.
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			String[] files = file.list();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					boolean success = delete(new File(file, files[i]));
					if (!success) {
						return false;
					}
				}
			}
		}
		LogUtils.d("SettingFragment", "当前删除的文件：" + file.getName());
		return file.delete();
	}

	/**
	 * Always truncates the target. A null codePage uses FileWriter with the platform default
	 * charset; otherwise the named charset encodes the lines.
	 */
	public static void writeTextFile(File dstFile, String[] contentLines, String codePage)
			throws IOException {
		File dstDir = dstFile.getParentFile();
		if (dstDir != null && !dstDir.exists()) {
			dstDir.mkdirs();
		}
		PrintWriter writer = null;
		if (codePage != null) {
			writer = new PrintWriter(
					new OutputStreamWriter(new FileOutputStream(dstFile), codePage));
		} else {
			writer = new PrintWriter(new FileWriter(dstFile));
		}
		for (int i = 0; i < contentLines.length; i++) {
			writer.println(contentLines[i]);
		}
		writer.close();
	}

	/**
	 * Returns an empty list when folder is missing, is a regular file, or cannot be listed.
	 * Without subFolder the direct children come back as a fixed-size list backed by the array, so
	 * callers cannot add to it.
	 */
	public static List<File> listFiles(File folder, FileFilter filter, boolean subFolder) {

		List<File> resultsList = new ArrayList<File>();
		if (!folder.exists() || folder.isFile()) {
			return resultsList;
		}
		File[] files = folder.listFiles(filter);
		if (files == null) {
			return resultsList;
		}

		List<File> srcFolderContentsList = Arrays.asList(files);

		if (!subFolder) {
			return srcFolderContentsList;
		}

		// breadth-first walk through all sub folders
		LinkedList<File> foldersToProcessList = new LinkedList<File>(srcFolderContentsList);
		// Queue-based breadth-first walk. Every visited entry, directories included, is added to
		// the results in level order. The filter applies at every level, so a directory it rejects
		// is never descended into. Example: a root holding a/ and x.txt, with a/ holding y.txt,
		// yields a, x.txt, y.txt, with sibling order following listFiles.
		while (!foldersToProcessList.isEmpty()) {
			File fileOrFolder = foldersToProcessList.removeFirst();

			resultsList.add(fileOrFolder);
			if (fileOrFolder.isDirectory()) {
				files = fileOrFolder.listFiles(filter);
				if (files == null) {
					continue;
				}
				for (int i = 0; i < files.length; i++) {

					foldersToProcessList.addLast(files[i]);
				}
			}
		}
		return resultsList;
	}

	/**
	 * Reads the whole file into memory in 4 KB chunks. A missing file raises FileNotFoundException
	 * to the caller, and both streams are closed in finally.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		byte[] ret = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			byte[] b = new byte[4096];
			int n;
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			ret = out.toByteArray();
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return ret;
	}

	public static final String EXT_BAK = ".bak";

	/**
	 * Backup name used while swapping files in writeBytes: "/d/a.txt" becomes "/d/a.txt.bak".
	 */
	public static String genBackupFilePath(String path) {
		return path + EXT_BAK;
	}

	/**
	 * A null array returns false; otherwise the whole array goes through the temp-file-and-rename
	 * path with no header and no sync.
	 */
	public static boolean writeBytes(String dir, String fileName, byte[] bytes) {
		if (bytes == null) {
			return false;
		}
		return writeBytes(dir, fileName, bytes, 0, bytes.length);
	}

	/**
	 * Writes head followed by all of bytes. Only bytes is null-checked; the file writer simply
	 * skips a null head.
	 */
	public static boolean writeBytes(String dir, String fileName, byte[] head, byte[] bytes) {
		if (bytes == null) {
			return false;
		}
		return writeBytes(dir, fileName, head, bytes, 0, bytes.length, false);
	}

	public static boolean writeBytes(String dir, String fileName, byte[] data, int offset,
			int length) {
		return writeBytes(dir, fileName, null, data, offset, length, false);
	}

	// writes into a temporary file first, then renames it over the target (keeping a backup while swapping)
	public static boolean writeBytes(String dir, String fileName,
		    										byte[] head, byte[] bytes, int offset, int length, boolean ensureFinished) {
		    		boolean ret = false;
		    		// An empty directory or file name, or null data, fails before any file is
		    		// touched.
		    		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName) || bytes == null) {
		    			return ret;
		    		}
		    		// The temporary name puts the current millisecond count in front of the target
		    		// name in the same directory; for example, time 12345 and a.dat give
		    		// 12345a.dat. This keeps the rename below within one directory.
		    		String safeFileName = System.currentTimeMillis() + fileName;
		    		// createNewFile deletes any file already using the temporary name and creates
		    		// parent directories as needed.
		    		File safeFile = FileUtils.createNewFile(
		    				new File(dir, safeFileName).getAbsolutePath());
		    		if (writeBytes(safeFile,head, bytes, offset, length , ensureFinished)) {
		    			String dstFilename = new File(dir, fileName).getAbsolutePath();
		    			// If renaming over the target fails, any older backup is removed, the
		    			// existing target is moved to the .bak name, and the rename is retried.
		    			// The backup is removed once the retry succeeds. When the retry also
		    			// fails, the method returns false with the old content still under the
		    			// .bak name.
		    			if (!FileUtils.rename(safeFile, dstFilename)) {
		    				String bakFileName = FileUtils.genBackupFilePath(dstFilename);
		    				FileUtils.delete(bakFileName);
		    				FileUtils.rename(new File(dstFilename), bakFileName);
		    				if (FileUtils.rename(safeFile, dstFilename)) {
		    					FileUtils.delete(bakFileName);
		    				} else {
		    					return ret;
		    				}
		    			}
		    			ret = true;
		    		}

		    		return ret;
		    	}

	/**
	 * Truncates or creates file, writes the optional head and then length bytes starting at
	 * offset, and flushes. With ensureFinished the file descriptor is synced so the data reaches
	 * storage before returning true. Any exception, including an offset or length outside the
	 * array, is logged and becomes false, and the stream is closed in every case.
	 */
	public static boolean writeBytes(File file, byte[] head, byte[] bytes, int offset, int length,
			boolean ensureFinished) {
		boolean ret = false;

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			if (head != null) {
				outputStream.write(head);
			}

			outputStream.write(bytes, offset, length);
			outputStream.flush();
			if (ensureFinished) {
				FileDescriptor fd = outputStream.getFD();
				if (fd != null) {
					fd.sync();
				}
			}
			ret = true;
		} catch (Exception e) {
			Log.d(TAG, "Some errors", e);
		} finally {
			IOUtil.safeClose(outputStream);
		}

		return ret;
	}

	public static boolean writeBytes(File file, byte[] bytes, int offset, int length) {
		return writeBytes(file, null, bytes, offset, length, false);
	}

	public static File createNewFile(String fileName) {
		return createNewFile(fileName, false);
	}

	/**
	 * Opens in read-write mode, creating the file when missing without truncating it. With append
	 * the pointer moves to the end so later writes extend the file; otherwise it stays at 0.
	 * Failure prints the trace and returns null.
	 */
	public static RandomAccessFile openFile(String fileName, boolean append) {
		RandomAccessFile randomFile = null;
		try {
			randomFile = new RandomAccessFile(fileName, "rw");
			if (append) {
				long fileLength = randomFile.length();

				if (fileLength > 0) {
					randomFile.seek(fileLength);
				}
			}

		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return randomFile;
	}

	/**
	 * Position codes for the RandomAccessFile writer: the current pointer, the start of the file,
	 * the end of the file, or the explicit pos argument.
	 */
	public static final byte WRITE_POS_CURRENT_POS = 0x00;
	public static final byte WRITE_POS_BEGIN = 0x01;
	public static final byte WRITE_POS_END = 0X02;
	public static final byte WRITE_POS_SPECIFIED = 0X03;

	/**
	 * Seeks according to writePos and writes all of bytes in place without truncating. Writing 3
	 * bytes at WRITE_POS_SPECIFIED pos 4 into a 10-byte file changes bytes 4 to 6 and keeps length
	 * 10. An unrecognised code writes at the current pointer, and any failure is reported only as
	 * false. The caller keeps ownership of randomFile, which stays open.
	 */
	public static boolean writeBytes(RandomAccessFile randomFile, byte writePos, int pos,
			byte[] bytes) {
		boolean ret = false;
		if (randomFile == null || bytes == null || bytes.length == 0) {
			return ret;
		}

		try {
			switch (writePos) {
				case WRITE_POS_CURRENT_POS :
					break;
				case WRITE_POS_BEGIN :
					randomFile.seek(0);
					break;
				case WRITE_POS_END :
					randomFile.seek(randomFile.length());
					break;
				case WRITE_POS_SPECIFIED :
					randomFile.seek(pos);
					break;
			}

			randomFile.write(bytes);
			ret = true;
		} catch (Throwable throwable) {
		}

		return ret;
	}

	/**
	 * Opens without append, so the pointer starts at 0 and WRITE_POS_CURRENT_POS behaves like
	 * WRITE_POS_BEGIN. The file is closed after the single write.
	 */
	public static boolean writeBytes(String fileName, byte writePos, int pos, byte[] bytes) {
		boolean ret = false;
		RandomAccessFile randomFile = openFile(fileName, false);
		if (randomFile == null) {
			return ret;
		}
		ret = writeBytes(randomFile, writePos, pos, bytes);
		IOUtil.safeClose(randomFile);
		return ret;
	}

	public static boolean delete(String fileName) {
		return delete(new File(fileName));
	}
	
	/**
	 * File.renameTo reports failure by returning false rather than throwing.
	 */
	public static boolean rename(File file, String newFileName) {
		return file.renameTo(new File(newFileName));
	}

	/**
	 * Unless keepExists is true, an existing file is deleted first so the result starts empty.
	 * Parent directories are created as needed. Creation errors are only printed, so the returned
	 * File may not exist and callers should check.
	 */
	public static File createNewFile(String fileName, boolean keepExists) {
		File file = new File(fileName);
		if (!keepExists && file.exists()) {
			file.delete();
		}

		if (!file.exists()) {
			try {
				final File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}

				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Decodes with the platform default charset. A missing file, an unreadable file and an empty
	 * file all give an empty string.
	 */
	public static String readString(String fileName) {
		byte[] bytes = readBytes(fileName);
		if (bytes != null) {
			return new String(bytes);
		}

		return "";
	}

	public static String readString(File file) {
		byte[] bytes = readBytes(file);
		if (bytes != null) {
			return new String(bytes);
		}

		return "";
	}

	/**
	 * Returns null when the file is missing or unreadable, or when charsetName is not supported.
	 * An empty charsetName uses the platform default.
	 */
	public static String readFile2String(File file, String charsetName) {
		byte[] bytes = readBytes(file);
		if (bytes == null) {
			return null;
		}
		try {
			return TextUtils.isEmpty(charsetName) ? new String(bytes) : new String(bytes, charsetName);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] readBytes(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return readBytes(new File(fileName));
	}

	/**
	 * Null signals a missing file or a logged read error; an existing empty file gives a
	 * zero-length array.
	 */
	public static byte[] readBytes(File file) {
		byte[] ret = null;

		if (!file.exists()) {
			return null;
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			ret = IOUtil.readFullBytes(inputStream);
		} catch (Exception e) {
			Log.d(TAG, "Some errors", e);
		} finally {
			IOUtil.safeClose(inputStream);
		}

		return ret;
	}

	/**
	 * Reports 0 when external storage is not mounted or its directory is missing. The block count
	 * is widened to long before multiplying so large volumes do not overflow int: 4096-byte blocks
	 * × 16,000,000 blocks = 65,536,000,000 bytes, beyond the int range.
	 */
	public static final long getSDCardTotalSize() {
		long totalSize = 0L;
		StatFs statFs = null;
		File dir = null;

		if (isSDCardExist()) {
			dir = Environment.getExternalStorageDirectory();
			if (dir == null || !dir.exists()) {
				return totalSize;
			}

			statFs = new StatFs(dir.getPath());
			totalSize = statFs.getBlockSize() * (long) statFs.getBlockCount();
		}
		return totalSize;
	}

	/**
	 * Same calculation for any path; a missing path or a StatFs failure yields 0.
	 */
	public static final long getSDCardTotalSize(String path) {
		long totalSize = 0L;
		StatFs statFs = null;

		try {
			if (!isPathExist(path))
				return totalSize;

			statFs = new StatFs(path);
			totalSize = statFs.getBlockSize() * (long) statFs.getBlockCount();
		} catch (Exception e) {
			totalSize = 0;
			e.printStackTrace();
		}
		return totalSize;
	}

	/**
	 * Counts only the blocks available to the app, so the result is usually smaller than the
	 * total.
	 */
	public static final long getSDCardAvailableSize() {
		long availableSize = 0;
		StatFs statFs;

		if (isSDCardExist()) {
			File dir = Environment.getExternalStorageDirectory();
			if (dir == null || !dir.exists()) {
				return availableSize;
			}
			statFs = new StatFs(dir.getPath());
			availableSize = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
		}

		return availableSize;
	}

	/**
	 * Unlike the other size getters, this returns -1 rather than 0 when the path does not exist.
	 */
	public static final long getSDCardAvailableSize(String path) {
		long availableSize = -1;
		StatFs statFs;

		if (isPathExist(path)) {
			statFs = new StatFs(path);
			availableSize = 1L * statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
		}

		return availableSize;
	}

	/**
	 * Measures the system partition returned by Environment.getRootDirectory rather than external
	 * storage.
	 */
	public static final long getSystemTotalSize() {
		long totalSize = 0L;
		StatFs statFs = null;
		File dir = null;

		dir = Environment.getRootDirectory();
		if (dir == null || !dir.exists()) {
			return totalSize;
		}

		statFs = new StatFs(dir.getPath());
		totalSize = statFs.getBlockSize() * (long) statFs.getBlockCount();

		return totalSize;
	}

	public static final long getSystemAvailable() {
		long availableSize = 0;
		StatFs statFs;

		File dir = Environment.getRootDirectory();
		if (dir == null || !dir.exists()) {
			return availableSize;
		}
		statFs = new StatFs(dir.getPath());
		availableSize = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();

		return availableSize;
	}

	/**
	 * Converts a byte count by repeated division by 1024, stopping at the first unit under 1024.
	 * Counts of 1 byte or less give "0KB", and so do counts of 1024 TB or more. KB values lose
	 * their fraction: 1536 → 1.5 → "1KB", and 512 → "0KB". Larger units keep two truncated
	 * decimals: 5,000,000 → 4882.8125 KB → 4.76837158203125 MB → "4.76MB".
	 */
	public static final String formatSize(float length) {
		double size = 0;
		if ((length - PRICISION) <= 0) {
			return "0KB";
		}

		if ((size = (length / SIZE_1024)) < SIZE_1024) {
			return converTextUnit(String.valueOf(size) + "KB");
		}
		size /= SIZE_1024;
		if (size < SIZE_1024) {
			return converSizeFormatText(String.valueOf(size) + "MB");
		}

		size /= SIZE_1024;
		if (size < SIZE_1024) {
			return converSizeFormatText(String.valueOf(size) + "GB");
		}

		size /= SIZE_1024;
		if (size < SIZE_1024) {
			return converSizeFormatText(String.valueOf(size) + "TB");
		}
		return "0KB";

	}

	// drops the fractional part, keeping the two-character unit
	private static final String converTextUnit(String textWithUnit) {
		String r = "";
		// Treats the last two characters as the unit, so everything between the point and the unit
		// is dropped: "1.5KB" → "1KB".
		int index = textWithUnit.indexOf(".");
		if (index != -1) {
			r = merge(textWithUnit.substring(0, index),
					textWithUnit.substring(textWithUnit.length() - 2));
		} else {
			r = textWithUnit;
		}
		return r;
	}

	// keeps at most two decimals, followed by the two-character unit
	private static final String converSizeFormatText(String textWithUnit) {
		int indexPoint = textWithUnit.indexOf(".");
		int indexB = textWithUnit.indexOf('B');
		// Truncates only when more than three characters sit between the point and 'B', meaning
		// more than two decimals plus the unit letter. It cuts rather than rounds, so "1.999MB" →
		// "1.99MB", while "1.99MB" is left alone.
		if (indexPoint != -1 && (indexB - indexPoint) > 4) {
			textWithUnit = merge(textWithUnit.substring(0, indexPoint + 3),
					textWithUnit.substring(textWithUnit.length() - 2));
		}
		return textWithUnit;
	}

	/**
	 * Only the fully mounted state counts; a read-only mount or any exception from the query gives
	 * false.
	 */
	public static boolean isSDCardExist() {
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isPathExist(String path) {
		boolean ret = false;
		if (TextUtils.isEmpty(path)) {
			return ret;
		}

		ret = new File(path).exists();
		return ret;
	}

	/**
	 * Splits on whichever of '/' or '\' appears last. A path with no slash returns null rather
	 * than the input, and a trailing slash gives an empty name: "a/b.txt" → "b.txt", "b.txt" →
	 * null, "a/" → "".
	 */
	public static String getFileName(String filePath) {
		String fileName = null;
		int index = getLastSlashIndex(filePath);
		if (index < 0) {
			return null;
		}

		if (index < filePath.length()) {
			fileName = filePath.substring(index + 1);
		}

		return fileName;
	}

	/**
	 * Keeps the trailing slash: "a/b.txt" → "a/". A path with no slash gives null.
	 */
	public static String getDirectoryPath(String filePath) {
		String directory = null;
		int index = getLastSlashIndex(filePath);
		if (index < 0) {
			return null;
		}

		if (index < filePath.length()) {
			directory = filePath.substring(0, index + 1);
		}

		return directory;
	}

	/**
	 * Returns -1 for null or empty input and when neither slash kind occurs.
	 */
	public static int getLastSlashIndex(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}

		return Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\"));

	}

	public static String convertLocalFileUri2FileName(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return fileName;
		}
		if (fileName.length() > 7 && fileName.startsWith("file://")) {
			return fileName.substring(7);
		}
		return fileName;
	}

	/**
	 * Looks up the MediaStore DATA column for the URI. A null cursor returns an empty string. An
	 * empty result makes getString throw because there is no row; the exception is caught and the
	 * empty string is kept. The cursor is closed in every path.
	 */
	public static String getImageRealPathFromURI(Context context, Uri uri) {

		String str = "";
		Cursor cursor = null;
		try {

			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor == null) {
				return str;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			str = cursor.getString(column_index);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return str;
	}

	/**
	 * Decodes the whole stream into a Bitmap. Any error, or data that BitmapFactory cannot decode,
	 * gives null.
	 */
	public static Bitmap getMmsImageBitmap(Context context, Uri uri) {
		Bitmap bm = null;
		InputStream isInputStream = null;
		try {
			isInputStream = context.getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(isInputStream);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (isInputStream != null) {
				IOUtil.safeClose(isInputStream);
			}
		}
		return bm;
	}

	/**
	 * Returns the file's bytes, or null when the file is missing or unreadable.
	 */
	public static byte[] readSmallFileContent(String fileName, boolean needCache) {
		byte[] content = null;
		byte[] bs = readBytes(fileName);
		if (bs != null) {
			content = bs;
		}
		return content;
	}

	/**
	 * Always decodes as UTF-8; returns null when the file cannot be read.
	 */
	public static String readSmallFileTextContent(String fileName, boolean needCache) {
		byte[] content = readSmallFileContent(fileName, needCache);
		if (content == null) {
			return null;
		}

		String ret = null;
		try {
			ret = new String(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Rejects an empty name or empty content and encodes with charset, using the platform default
	 * when charset is empty. An unsupported charset returns false. The bytes go straight into the
	 * target, without the temporary-file swap or a sync.
	 */
	public static boolean writeSmallFileTextContent(String fileName, String content, String charset,
			boolean needCache) {
		boolean ret = false;
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content)) {
			return ret;
		}

		byte[] data = null;
		try {
			if (!TextUtils.isEmpty(charset)) {
				data = content.getBytes(charset);
			} else {
				data = content.getBytes();
			}
		} catch (Throwable e) {
			return ret;
		}

		if (data == null) {
			return false;
		}

		return writeBytes(new File(fileName), data, 0, data.length);
	}

	/**
	 * Streams the file through MD5 in 8 KB chunks and renders the digest via BigInteger, which
	 * drops leading zeros. A digest whose first byte is 0x0a therefore yields 31 hex characters
	 * instead of 32. Any failure, including a missing file, returns an empty string.
	 */
	public static String getMd5ByFile(File file) {
		String value = null;
		MessageDigest md5;
		FileInputStream in = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);

			byte[] buffer = new byte[8192];
			int length;

			while ((length = in.read(buffer)) > 0) {
				md5.update(buffer, 0, length);
			}

			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null == value ? "" : value;
	}

	// returns an empty string when hashing takes longer than timeout (ms, only if > 0)
	public static String getFileMD5String(File file, long timeout) throws IOException {
		// The deadline is checked after each 16 KB read and before that chunk is hashed, so a
		// single slow read can run past timeout. A timeout of 0 or below disables the check. A
		// completed hash is 32 lowercase hex characters, and a missing file throws
		// FileNotFoundException to the caller.
		long start = System.currentTimeMillis();

		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		InputStream fis = null;
		fis = new BufferedInputStream(new FileInputStream(file));
		byte[] buffer = new byte[16384];
		int len;
		while ((len = fis.read(buffer)) > 0) {
			long now = System.currentTimeMillis();
			if (timeout > 0 && (now - start) > timeout) {
				fis.close();
				messagedigest.reset();
				return "";
			}
			messagedigest.update(buffer, 0, len);
		}
		fis.close();
		return bufferToHex(messagedigest.digest());
	}

	/**
	 * Computes CRC32 over the file in 64 KB chunks and renders it with Long.toHexString, which
	 * drops leading zeros: a value of 0xABCD gives "abcd". An I/O error, including a missing file,
	 * returns null.
	 */
	public static String getCrc32String(String path) {
		try {
			InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
			CRC32 crc = new CRC32();
			byte[] buf = new byte[64 * 1024];
			int len = 0;
			while ((len = inputStream.read(buf)) > 0) {
				crc.update(buf, 0, len);
			}
			inputStream.close();
			return Long.toHexString(crc.getValue()).toLowerCase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Masks before shifting so negative bytes index correctly. 0xAB (-85 as a byte) gives (0xA0 >>
	 * 4) = 10 → 'a', then 0xB → 'b'.
	 */
	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		char c0 = DIGITS_LOWER[(bt & 0xf0) >> 4];
		char c1 = DIGITS_LOWER[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	/**
	 * Converts n bytes starting at index m; the buffer is presized to two characters per byte.
	 */
	private static String bufferToHex(byte[] bytes, int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	public static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	/**
	 * Returns false for a null, missing or non-regular file, an empty expected value, a timed-out
	 * hash, or an I/O error. After an I/O error md5 stays empty, so it cannot equal the non-empty
	 * expected value. The comparison trims and lowercases both sides, so " ABC " matches "abc".
	 */
	public static boolean checkFileMd5(File file, String dstMd5, long timeout) {
		if (file == null || !file.exists() || !file.isFile() || TextUtils.isEmpty(dstMd5)) {
			return false;
		}
		String md5 = "";
		try {
			md5 = getFileMD5String(file, timeout);
			if (TextUtils.isEmpty(md5)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dstMd5.trim().toLowerCase(Locale.ENGLISH)
				.equals(md5.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Threshold for getFileSizeDesp: counts up to this many bytes are shown in K, larger ones in
	 * M.
	 */
	public static final double SIZE_100KB_FOR_BYTE = 100000.0;
	public static final double SIZE_1MB_FOR_BYTE = 1000000.0;
	/**
	 * Binary divisor used by formatSize and getFileSizeDesp.
	 */
	public static final double SIZE_1024 = 1024.0;
	public static final int TRAFFIC_FEED_RATE = 1024;
	/**
	 * formatSize treats any length not above this many bytes as zero.
	 */
	public static final long PRICISION = 1;

	/**
	 * Counts up to 100000 bytes are divided by 1024 and shown with at most one decimal plus K.
	 * Larger counts are divided by 1024² and shown with at most two decimals plus M. DecimalFormat
	 * rounds and uses the default locale's decimal separator. Examples: 2048 → "2K", 100000 →
	 * "97.7K", 1572864 → "1.5M".
	 */
	public static String getFileSizeDesp(double fileSize) {
		String fileSizeString;
		if (fileSize <= SIZE_100KB_FOR_BYTE)
		{
			DecimalFormat df = new DecimalFormat("#.#");
			fileSizeString = df.format(fileSize / SIZE_1024) + "K";
		} else {
			DecimalFormat df = new DecimalFormat("#.##");
			fileSizeString = df.format(fileSize / (SIZE_1024 * SIZE_1024)) + "M";
		}
		return fileSizeString;
	}

	/**
	 * Falls back to defaultSize when formatting yields an empty string or throws.
	 */
	public static String getFileSizeDesp(long fileSize, String defaultSize) {
		try {
			String despSize = getFileSizeDesp(fileSize);
			if (TextUtils.isEmpty(despSize))
				return defaultSize;
			else
				return despSize;
		} catch (Exception e) {
			return defaultSize;
		}
	}

	public static String getFileSizeDesp(long fileSize) {
		double sizeDouble = fileSize * 1.0;
		return getFileSizeDesp(sizeDouble);
	}

	/**
	 * Returns NULL_FILE for an empty path and ALREADY_FILE whenever something exists there, even a
	 * regular file. Returns SUCCESS when mkdirs creates the directory chain, and UNKONW_ERROR
	 * otherwise.
	 */
	public static byte makeDirs(final String path) {

		if (TextUtils.isEmpty(path)) {
			return NULL_FILE;
		}
		File file = new File(path);
		if (file.exists()) {
			return ALREADY_FILE;
		}
		if (file.mkdirs()) {
			return SUCCESS;
		}
		return UNKONW_ERROR;
	}

	/**
	 * Result codes shared by makeDirs, deleteFile and copyFile(File, String).
	 */
	public static final byte SUCCESS = 0x00;
	public static final byte NULL_FILE = 0x01;
	public static final byte ALREADY_FILE = 0x02;
	public static final byte MKDIR_ERROR = 0x03;
	public static final byte NO_SPACE = 0x04;
	public static final byte UNKONW_ERROR = 0x05;
	public static final byte NOT_ALL = 0x06;
	public static final byte FAILED = 0x07;

	// FAILED for a missing file, NOT_ALL when the file or any child could not be deleted
	public static byte deleteFile(File file) {
		byte result = FAILED;
		if (file != null && file.exists()) {
			byte result_1 = SUCCESS;
			File[] files;
			if (file.isDirectory() && (files = file.listFiles()) != null) {
				for (File file_1 : files) {
					byte b = deleteFile(file_1);
					// Any child that did not return SUCCESS, whether FAILED or NOT_ALL, marks the
					// subtree as NOT_ALL.
					if (result_1 != b) {
						result_1 = NOT_ALL;
					}
				}
			}
			if (file.delete()) {
				result = SUCCESS;
			}
			// The result is SUCCESS only when the file itself and every child were removed. If
			// only the file's own delete fails, FAILED differs from SUCCESS and becomes NOT_ALL.
			// If a child failed, result_1 is NOT_ALL, which again differs and gives NOT_ALL.
			if (result != result_1) {
				result = NOT_ALL;
			}
		}
		return result;
	}

	/**
	 * Copies a file or directory tree into toDir without overwriting; a clashing name gets a
	 * numbered variant. A missing source gives NULL_FILE, a failed mkdir gives MKDIR_ERROR, and
	 * any exception while copying a single file is reported as NO_SPACE. Nested results are not
	 * propagated, so a directory copy returns SUCCESS once its own folder is created.
	 */
	public static byte copyFile(File fromFile, String toDir) {

		if (fromFile == null || !fromFile.exists()) {
			return NULL_FILE;
		}
		String tempString = null;
		tempString = toDir + "/" + fromFile.getName();
		File toFile = new File(tempString);
		if (toFile.exists()) {
			// find a free name like "name(1).ext"
			int count = 1;
			StringBuffer tooFileName = null;

			String houZhui = null;
			String qianZHui = null;
			String fromFileName = fromFile.getName();
			// Splits at the last dot so the counter goes before the extension: a.txt → a(1).txt,
			// then a(2).txt. Without a dot the whole name becomes the suffix, so readme →
			// (1)readme, and .bashrc → (1).bashrc.
			if (-1 != fromFileName.lastIndexOf('.')) {
				houZhui = fromFileName.substring(fromFileName.lastIndexOf('.'));
				qianZHui = fromFileName.substring(0, fromFileName.lastIndexOf('.'));
			} else {
				houZhui = fromFileName;
				qianZHui = "";
			}

			tooFileName = new StringBuffer();
			while (toFile.exists()) {
				tooFileName.delete(0, tooFileName.length());
				tooFileName.append(toDir);

				tooFileName.append("/");
				tooFileName.append(qianZHui);
				tooFileName.append("(");
				tooFileName.append(count);
				tooFileName.append(")");
				tooFileName.append(houZhui);
				tempString = tooFileName.toString();
				toFile = new File(tempString);
				count++;
			}
		}
		if (fromFile.isDirectory()) {
			// Uses mkdir rather than mkdirs, so toDir must already exist.
			if (!toFile.mkdir()) {
				return MKDIR_ERROR;
			}
			if (fromFile.listFiles() != null) {
				File[] files = fromFile.listFiles();
				for (File file : files) {
					copyFile(file, toFile.getPath());
				}
			}
		} else {
			try {
				copyOneFile(fromFile, toFile);
			} catch (Exception e) {
				e.printStackTrace();
				return NO_SPACE;
			}
		}
		return SUCCESS;
	}

	public static void copyOneFile(File source, File target) throws IOException {
		copyOneFile(source, target, false);
	}

	/**
	 * Streams through buffered wrappers 8 KB at a time. Any exception propagates after the finally
	 * block closes whatever was opened.
	 */
	public static void copyOneFile(File source, File target, boolean copyAll) throws IOException {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		BufferedInputStream bi = null;
		BufferedOutputStream bo = null;
		try {
			fi = new FileInputStream(source);
			bi = new BufferedInputStream(fi);
			// copyAll is passed as the append flag: true adds to the end of an existing target;
			// the two-argument overload passes false, so it replaces the target.
			fo = new FileOutputStream(target, copyAll);
			bo = new BufferedOutputStream(fo);

			byte[] c = new byte[8192];
			int len;
			while ((len = bi.read(c)) != -1) {
				bo.write(c, 0, len);
			}

		} finally {
			// bo.close() flushes, and closes fo even when that flush fails.
			if (bi != null) {
				bi.close();
			}
			if (fi != null) {
				fi.close();
			}
			if (bo != null) {
				bo.close();
			}
			if (fo != null) {
				fo.close();
			}
		}

	}

	/**
	 * Substrings that isFileNameCorrect rejects and fixFileName strips.
	 */
	private static final String[] mCs = { "/", "\\", "?", "*", ":",
			new String(new byte[] { 0x3C }),
			new String(new byte[] { 0x3E }), "|", "\"" };

	/**
	 * The name is trimmed before checking, so " a.txt " is accepted while "a/b" or a blank string
	 * is not. Names containing surrogate characters are also rejected.
	 */
	public static boolean isFileNameCorrect(String fileName) {

		if (fileName == null) {
			return false;
		}

		fileName = fileName.trim();

		if (fileName.length() == 0) {
			return false;
		}

		for (String element : mCs) {
			if (fileName.contains(element)) {
				return false;
			}
		}

		if (StringUtils.containsSurrogateChar(fileName)) {
			return false;
		}

		return true;
	}

	/**
	 * Removes every forbidden substring and any surrogate characters instead of replacing them. So
	 * "a/b" → "ab", and an input made only of forbidden characters becomes empty.
	 */
	public static String fixFileName(String filename) {
		if (filename == null)
			return null;

		StringBuilder newName = new StringBuilder(filename);
		String stemp = newName.toString();

		for (String element : mCs) {
			stemp = stemp.replace(element, "");
		}

		if (StringUtils.containsSurrogateChar(stemp)) {
			stemp = StringUtils.removeSurrogateChars(stemp);
		}

		newName.delete(0, newName.length());
		newName.append(stemp);

		return newName.toString();
	}

	/**
	 * Returns the name unchanged when it is shorter than limit or when limit is not positive. With
	 * an extension, the stem is cut so that stem, dot and extension total limit: "abcdefgh.txt"
	 * with limit 8 → "abcd.txt". When the extension alone is too long the stem shrinks to nothing,
	 * so "abcdef.txt" with limit 3 → ".txt". Without an extension, the first limit characters are
	 * kept.
	 */
	public static String reduceFileName(String filename, int limit) {
		if (filename == null || filename.length() < limit) {
			return filename;
		}

		if (limit <= 0) {
			return filename;
		}

		String extName = getExtension(filename);

		if (extName != null) {
			filename = filename.substring(0, (limit - extName.length() - 1) > 0 ? (limit
					- extName.length() - 1) : 0)
					+ "." + extName;
		} else {
			filename = filename.substring(0, limit);
		}

		return filename;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" → "gz". Returns null when there is no dot,
	 * the only dot is at index 0 (".bashrc"), or the dot is trailing.
	 */
	public static String getExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int dot = filename.lastIndexOf('.');
		if (0 < dot && dot != filename.length() - 1) {
			return filename.substring(dot + 1);
		}
		return null;
	}

	/**
	 * With a separator present, returns the last segment without its extension, or null when that
	 * segment has no usable extension: "/x/a.txt" → "a", "/x/a" → null. Without a separator the
	 * input comes back whole, extension included.
	 */
	public static String getFileNameFromPath(String filePath) {
		if (filePath == null) {
			return null;
		}

		int index = filePath.lastIndexOf(File.separator);
		if (0 <= index && index < filePath.length()) {
			String fileName = filePath.substring(index + 1);
			int dotIndex = fileName.lastIndexOf('.');

			if (0 < dotIndex && dotIndex != fileName.length() - 1) {
				return fileName.substring(0, dotIndex);
			} else {
				return null;
			}
		} else {
			return filePath;
		}
	}

	/**
	 * Same mounted check as isSDCardExist, but prints the exception.
	 */
	public static final boolean isDiskMounted() {
		boolean sdCardExist = false;
		try {
			sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sdCardExist;
	}

	public static final boolean hasStorge() {
		return isDiskMounted();
	}

	public static File getExternalStorage() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Only checks existence, so a regular file at folderPath also returns true.
	 */
	public static boolean isFolderExists(String folderPath) {
		return isFileExists(folderPath);
	}

	public static boolean isFileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		try {
			File f = new File(filePath);
			if (f.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies an asset from the application context registered in LibCommonCtx to dstPath,
	 * overwriting it. The parent directory must already exist. Errors are printed and not reported
	 * to the caller.
	 */
	public static void copyAssetFile(String filePath, String dstPath) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			inputStream = LibCommonCtx.getInstanceApp().getAssets().open(filePath);
			outputStream = new FileOutputStream(dstPath);

			byte[] buffer = new byte[8096];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates targetDir when it is missing and writes targetFileName inside it. If targetDir
	 * already exists as a regular file, the resource is written over that file and targetFileName
	 * is ignored. Returns true only after the whole resource was copied.
	 */
	public static boolean copyRawFile(Context context, int resId, String targetDir,
			String targetFileName) {
		boolean result = false;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			inputStream = context.getResources().openRawResource(resId);
			File targetfolderFile = new File(targetDir);
			if (!targetfolderFile.exists()) {
				targetfolderFile.mkdirs();
			}

			if (targetfolderFile.isDirectory()) {
				targetfolderFile = new File(targetDir, targetFileName);
			}
			fos = new FileOutputStream(targetfolderFile);

			byte[] buffer = new byte[8096];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			result = true;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first available storage root, in FileStorageSys order, that is a string prefix
	 * of path, or null if none is.
	 */
	public static String pathToSdcardRoot(String path) {
		if (path == null) {
			return null;
		}
		List<String> storageList = FileStorageSys.getInstance().getStorageListAvailable();
		for (String one : storageList) {
			if (path.startsWith(one)) {
				return one;
			}
		}
		return null;
	}

	/**
	 * Returns every available storage root except the primary one, in the same order.
	 */
	public static List<String> getSecondaryStorages(Context context) {

		List<String> storageList = FileStorageSys.getInstance().getStorageListAvailable();
		String primary = FileStorageSys.getInstance().getStoragePrimary();
		List<String> secondarys = new ArrayList<String>();
		for (String one : storageList) {
			if (one.equals(primary)) {
				continue;
			}
			secondarys.add(one);
		}
		return secondarys;
	}

	/**
	 * Invokes getExternalFilesDirs by reflection on the given context. If the lookup or the call
	 * throws, the trace is printed and null is returned.
	 */
	public static File[] getExternalFilesDirs(Context context, String type) {
		File[] dirs = null;
		try {
			Method method = context.getClass().getMethod("getExternalFilesDirs", String.class);
			if (method == null) {
				dirs = new File[0];
			}
			dirs = (File[]) method.invoke(context, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirs;
	}

	/**
	 * Returns the secondary storage root that path starts with, or null when path is on the
	 * primary storage or on none.
	 */
	public static String getSndStorageByPath(Context context, String path) {
		List<String> secondarys = getSecondaryStorages(context);
		for (String one : secondarys) {
			if (path.startsWith(one)) {
				return one;
			}
		}
		return null;
	}

	/**
	 * Returns the first of the app's external files directories whose absolute path starts with
	 * prefix. Null entries are skipped, and an empty prefix returns null.
	 */
	public static File getPrivateFileDir(Context context, String type, String prefix) {
		if (TextUtils.isEmpty(prefix)) {
			return null;
		}
		File[] files = getExternalFilesDirs(context, null);
		if (files == null) {
			return null;
		}
		for (int i = 0; i < files.length; ++i) {
			File file = files[i];
			if (file != null && file.getAbsolutePath() != null
					&& file.getAbsolutePath().startsWith(prefix)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Maps a path on secondary storage to the app's private files directory on the same volume, or
	 * returns null.
	 */
	public static String getPrivateDirByPath(Context context, String path) {
		String sndStoragePath = getSndStorageByPath(context, path);
		if (sndStoragePath == null) {
			return null;
		}
		File file = getPrivateFileDir(context, null, sndStoragePath);
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	// 0: not probed yet, 1: secondary storage writable, -1: not writable
	private static int mEnableWriteToExtsdcardInV4_4 = 0;

	/**
	 * Below API 19 every path counts as accessible, and a cached positive probe returns true at
	 * once. Otherwise only paths on a secondary storage with a private app directory are tested. A
	 * path inside that private dir is accessible. For a path outside it, the first call probes by
	 * creating and deleting a timestamp-named file in the storage root and caches 1 or -1. Paths
	 * on no secondary storage return true.
	 */
	public static boolean isDirAccessableInV4_4(Context context, String path) {
		if (Build.VERSION.SDK_INT < 19) {
			return true;
		}
		if (mEnableWriteToExtsdcardInV4_4 == 1) {
			return true;
		}

		List<String> secondarys = getSecondaryStorages(context);
		for (String one : secondarys) {
			if (path.startsWith(one)) {
				File file = getPrivateFileDir(context, null, one);
				if (file != null) {
					// The local flag is true when the path lies outside the private dir, and the
					// method returns its negation. Outside paths are therefore allowed only after
					// a successful probe.
					boolean accessable = !path.startsWith(file.getAbsolutePath());
					if (accessable && mEnableWriteToExtsdcardInV4_4 == 0) {
						// probe writability by creating a temporary file in the storage root
						String testPath = (one.endsWith(File.separator) ? (one) : (one + File.separator))
								+ System.currentTimeMillis();
						File testFile = new File(testPath);
						try {
							testFile.createNewFile();
						} catch (IOException e) {
						}
						if (testFile.exists()) {
							testFile.delete();
							mEnableWriteToExtsdcardInV4_4 = 1;
							accessable = false;
						} else {
							mEnableWriteToExtsdcardInV4_4 = -1;
						}
					}
					return !accessable;
				}

				// A matching storage with no private dir ends the search and falls through to
				// true.
				break;
			}
		}
		return true;
	}

	/**
	 * Sums available and total bytes over every available storage; a volume that StatFs cannot
	 * read contributes zeros.
	 */
	public static DiskInfo getTotalDiskInfo() {
		DiskInfo diskInfo = new DiskInfo();
		List<String> storages = FileStorageSys.getInstance().getStorageListAvailable();
		for (String storage : storages) {
			DiskInfo info = getDiskInfo(storage);
			diskInfo.mAvailableSize += info.mAvailableSize;
			diskInfo.mTotalSize += info.mTotalSize;
		}
		return diskInfo;
	}

	/**
	 * Both sizes stay 0 if StatFs throws for the path.
	 */
	public static DiskInfo getDiskInfo(String path) {
		DiskInfo diskInfo = new DiskInfo();
		StatFs fs;
		try {
			fs = new StatFs(path);
			diskInfo.mAvailableSize = 1L * fs.getBlockSize() * (long) fs.getAvailableBlocks();
			diskInfo.mTotalSize = 1L * fs.getBlockSize() * (long) fs.getBlockCount();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return diskInfo;
	}

	/**
	 * Byte counts for one volume, or for the sum of all volumes.
	 */
	public static class DiskInfo {
		public long mAvailableSize;
		public long mTotalSize;
	}

	/**
	 * Adds a separator only when path does not end with one and name does not start with one:
	 * ("a", "b") → "a/b", ("a/", "b") → "a/b", ("a", "/b") → "a/b".
	 */
	public static String joinPathAndName(String path, String name) {
		boolean needSeperator = true;
		int pathLen = path.length();
		if (pathLen > 0 && path.charAt(pathLen - 1) == File.separatorChar) {
			needSeperator = false;
		}
		if (needSeperator) {
			if (name.length() > 0 && name.charAt(0) == File.separatorChar) {
				needSeperator = false;
			}
		}

		return needSeperator ? (path + File.separatorChar) + name : path + name;
	}

	// "name" -> "name(1)", "name(n)" -> "name(n+1)"
	public static final String generateRepeatFileName(String path) {

		try {
			// A trailing separator is removed first, so "dir(2)/" becomes "dir(3)". A number too
			// long for int, or a null path, lands in the catch and yields just "(1)".
			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}

			Pattern p = Pattern.compile("\\((\\d+)\\)$");
			Matcher m = p.matcher(path);
			if (m.find()) {
				String number = m.group(1);
				int n = 0;
				if (number != null) {
					n = Integer.parseInt(number);
				}
				path = path.substring(0, m.start(1)) + (n + 1) + path.substring(m.end(1));
			} else {
				path = FileUtils.merge(path, "(1)");
			}
		} catch (Exception e) {
			path = FileUtils.merge("", "(1)");
		}

		return path;
	}

	/**
	 * Recursively makes sure each ancestor exists, then creates one level at a time through
	 * ensureDirExits. That helper may pick a numbered name when a regular file blocks the way, and
	 * the returned path is the one actually created. For example, if /a is a file, makeDir("/a/b")
	 * yields "/a(1)/b".
	 */
	public static String makeDir(String path) {

		File fPath = new File(path);
		if (fPath.isDirectory()) {
			return path;
		}

		String parentPath = fPath.getParent();
		if (!TextUtils.isEmpty(parentPath)) {
			path = makeDir(parentPath);
		}

		String name = fPath.getName();
		if (!TextUtils.isEmpty(name)) {
			// Skips the extra slash when the parent is the root "/", so the result is "/a" rather
			// than "//a".
			if (path.length() > 1) {
				path = FileUtils.merge(path, "/");
			}
			path = FileUtils.ensureDirExits(FileUtils.merge(path, name));
		}

		return path;
	}

	// concatenates the non-empty parts, skipping "null" strings
	public static String merge(final CharSequence... args) {

		// A null array returns null. Null, empty and literal "null" parts are dropped: merge("a",
		// null, "null", "b") → "ab".
		if (args == null)
			return null;
		int count = args.length;
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < count; i++) {

			if (args[i] != null && args[i].length() > 0 && !args[i].toString().equals("null"))
				sb.append(args[i]);
		}

		return sb.toString();
	}

	/**
	 * Returns at once if a directory already exists, and bumps the "(n)" suffix past names held by
	 * regular files. It then creates the directory. If mkdir fails, it tries one more numbered
	 * name and returns that name when it exists as a directory. Otherwise the unchanged name is
	 * returned, with no guarantee that it exists.
	 */
	private static String ensureDirExits(String dir) {

		while (true) {

			File file = new File(dir);
			if (file.exists()) {

				if (file.isDirectory()) {
					return dir;
				} else {
					dir = generateRepeatFileName(dir);
				}
			} else {
				break;
			}
		}

		File file = new File(dir);
		boolean ok = file.mkdir();
		if (!ok) {
			file.delete();
			String newDir = generateRepeatFileName(dir);

			file = new File(newDir);
			if (!file.exists()) {
				ok = file.mkdir();
			}

			if (ok || (file.exists() && file.isDirectory())) {
				return newDir;
			}
		}

		return dir;
	}

	/**
	 * Produces the next candidate name when a file or directory name is already taken.
	 */
	public interface IDuplicateFileRenamer {
		String rename(String filename, boolean isFile);
	}

	/**
	 * The file pattern matches an optional "(n)" before an optional final extension at the end of
	 * the name. The directory pattern matches an optional "(n)" before an optional trailing
	 * separator. The number plus one replaces the counter, and the extension or separator is kept:
	 * "a(1).txt" → "a(2).txt", "d(3)/" → "d(4)/".
	 */
	private static final IDuplicateFileRenamer sDefaultFileRenamer = new IDuplicateFileRenamer() {
		private java.util.regex.Pattern mFilePattern = java.util.regex.Pattern
				.compile("(\\((\\d++)\\))?(\\.[^\\.]*+)?+$");
		private java.util.regex.Pattern mDirPattern = java.util.regex.Pattern.compile("(\\(("
				+ "\\d++)\\))?(\\" + File.separator + "?)$");

		@Override
		public String rename(String filename, boolean isFile) {
			java.util.regex.Pattern pattern = isFile ? mFilePattern : mDirPattern;
			java.util.regex.Matcher matcher = pattern.matcher(filename);
			// Both patterns can match an empty tail at the end, so find() always succeeds;
			// group(2) is null when no counter exists.
			matcher.find();
			int id = StringUtils.parseInt(matcher.group(2), 0);
			return matcher.replaceFirst("(" + (id + 1) + ")$3");
		}
	};

	public static IDuplicateFileRenamer getDefaultDuplicateFileRenamer() {
		return sDefaultFileRenamer;
	}

	public static String createWriteableDir(String path) {
		return createWriteableDir(path, sDefaultFileRenamer, 10);
	}

	/**
	 * Returns the absolute path of path if it is, or can be made, a writable directory. Otherwise
	 * the parent is first made writable, recursively. The last segment is then retried up to tries
	 * times with names from renamer, such as logs, logs(1), logs(2). Reaching a path with no
	 * distinct parent, or running out of tries, gives null.
	 */
	public static String createWriteableDir(String path, IDuplicateFileRenamer renamer, int tries) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (file.isDirectory() && file.canWrite()) {
			return file.getAbsolutePath();
		}
		String parentPath = file.getParent();
		// Stops at the filesystem root, where getParent is null, so the recursion ends.
		if (parentPath == null || path.equals(parentPath)) {
			return null;
		}
		parentPath = createWriteableDir(parentPath, renamer, tries);
		if (parentPath == null) {
			return null;
		}
		String name = file.getName();
		for (int i = 0; i < tries; ++i) {
			String itemPath = FileUtils.merge(parentPath, File.separator, name);
			file = new File(itemPath);
			if (!file.exists()) {
				file.mkdir();
			}
			if (file.isDirectory() && file.canWrite()) {
				return file.getAbsolutePath();
			}
			name = renamer.rename(name, false);
		}

		return null;
	}

	/**
	 * Resolves the parent to its canonical form first, so only the last component is tested. The
	 * entry is a link when its canonical path differs from that resolved path. Empty input and I/O
	 * errors give false.
	 */
	public static boolean isSymlink(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		File fileToTest = new File(path);
		File canonicalToTest = null;
		if (fileToTest.getParent() == null) {
			canonicalToTest = fileToTest;
		} else {
			try {
				File portableParent = fileToTest.getParentFile()
						.getCanonicalFile();
				canonicalToTest = new File(portableParent,
						fileToTest.getName());
			} catch (IOException e) {
			}
		}

		try {
			if (canonicalToTest != null) {
				if (!canonicalToTest.getCanonicalFile().equals(
						canonicalToTest.getAbsoluteFile())) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Creates the directory, writes the bitmap as JPEG at quality 80 to path/imgName, overwriting
	 * any file, and returns that full path. Returns null on error.
	 */
	public static String saveImage(Bitmap bm, String imgName, String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		path = path + "/" + imgName;
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * PNG variant that returns a boolean. PNG is lossless, so Bitmap.compress ignores the quality
	 * value.
	 */
	public static boolean saveImagePng(Bitmap bm, String imgName, String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		path = path + "/" + imgName;
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Reads lines with the default charset and joins them with no separator, so a file with lines
	 * a and b gives "ab". Returns null when the file is missing; a read error returns whatever was
	 * gathered so far.
	 */
	public static String file2String(String path) {
		String result = null;
		FileInputStream in = null;
		File file = new File(path);
		if (file.exists()) {
			try {
				in = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				result = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					result += line;
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

					}
				}
			}
		}
		return result;
	}

	/**
	 * Deletes children recursively, ignoring their results, and reports only whether dir itself
	 * was removed. A regular file passed in is simply deleted.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Returns true only when the source exists and every byte was copied. The target is truncated
	 * or created, and its parent must exist.
	 */
	public static boolean copyFile(String oldPathFile, String newPathFile) {
		try {
			File oldfile = new File(oldPathFile);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPathFile);
						FileOutputStream outStream = new FileOutputStream(newPathFile)) {
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, length);
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts as true and becomes false only when opening, reading or writing throws, for example
	 * on a missing source.
	 */
	public static boolean copyFileBuffer(String oldPathFile, String newPathFile) {

		boolean success = true;
		try (FileInputStream fis = new FileInputStream(oldPathFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
				FileOutputStream fos = new FileOutputStream(newPathFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos)) {

			byte[] buf = new byte[1024];
			int flag = 0;

			flag = bis.read(buf);
			while (flag != -1) {
				bos.write(buf, 0, flag);
				flag = bis.read(buf);
			}

			bos.flush();
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Lists direct children whose names end in .db and returns path + separator + name for each. A
	 * missing or unreadable directory gives an empty list.
	 */
	public static ArrayList<String> getDBOnDisk(String path) {
		ArrayList<String> dbList = new ArrayList<String>();
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File fl : files) {
					String name = fl.getName();
					if (name.endsWith(".db")) {
						dbList.add(path + File.separator + name);
					}
				}
			}
		}
		return dbList;
	}

	/**
	 * targetNum -1 means no filter. Any other number must occur anywhere in the name as text, so 1
	 * matches both a1.db and a12.db.
	 */
	public static ArrayList<String> getDBOnDisk(String path, int targetNum) {
		if (targetNum == -1) {
			return getDBOnDisk(path);
		}
		ArrayList<String> dbList = new ArrayList<String>();
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File fl : files) {
					String name = fl.getName();
					if (name.endsWith(".db") && name.contains(String.valueOf(targetNum))) {
						dbList.add(path + File.separator + name);
					}
				}
			}
		}
		return dbList;
	}

	/**
	 * Callback run once after every entry has been extracted; it is not called when extraction
	 * throws.
	 */
	public interface unzipListener {
		public void done();
	}

	/**
	 * Canonicalizes both paths so ".." segments and links are resolved, then requires the entry to
	 * be the base directory or to start with base plus separator. The separator check keeps a
	 * sibling like /t/outx from passing as inside /t/out. An entry such as "../x" throws
	 * IOException.
	 */
	private static File resolveZipEntry(File targetDir, String entryName) throws IOException {
		File realFile = new File(targetDir, entryName);
		String basePath = targetDir.getCanonicalPath();
		String filePath = realFile.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + entryName);
		}
		return realFile;
	}

	/**
	 * Extracts an asset zip into targetDir, overwriting existing files. Each entry is checked by
	 * resolveZipEntry before anything is written. An exception stops extraction partway and skips
	 * the listener. The zip stream, and the asset stream beneath it, is closed in finally.
	 */
	public static void unzipFromAssets(String zipFile, File targetDir, unzipListener listener)
			throws IOException {
		InputStream inputStream = LibCommonCtx.getInstanceApp().getAssets().open(zipFile);
		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
		try {
			ZipEntry ze;
			int count;
		   	byte[] buffer = new byte[1024 * 10];
		   	while ((ze = zipInputStream.getNextEntry()) != null) {
		   		File realFile = resolveZipEntry(targetDir, ze.getName());
		   		File dir = ze.isDirectory()? realFile : realFile.getParentFile();
		   		// Parent directories are created even when the archive has no directory entries
		   		// for them.
		   		if (!dir.isDirectory() && !dir.mkdirs()) {
		   		throw new FileNotFoundException("Failed to ensure directory: " +
		   			dir.getAbsolutePath());
		   		}
		   		if (ze.isDirectory()) continue;
		   		try (FileOutputStream fout = new FileOutputStream(realFile)) {
		   			// read returns -1 at the end of the current entry, not of the whole archive,
		   			// so each file receives only its own bytes.
		   			while ((count = zipInputStream.read(buffer)) != -1) {
		   				fout.write(buffer, 0, count);
		   			}
		   		}

		   	}
		   	if (listener != null) listener.done();
		} finally {
			zipInputStream.close();
		}
	}

	/**
	 * Same extraction as unzipFromAssets, but it reads a zip file from disk.
	 */
	public static void unzipFile(File zipFile, File targetDir,unzipListener listener) throws IOException {

		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		try {
	   	ZipEntry ze;
	   	int count;
	   	byte[] buffer = new byte[1024*10];
	   	while ((ze = zis.getNextEntry()) != null) {
	   		File realFile = resolveZipEntry(targetDir, ze.getName());
	   		File dir = ze.isDirectory()? realFile : realFile.getParentFile();
	   		if (!dir.isDirectory() && !dir.mkdirs()) {
	   		throw new FileNotFoundException("Failed to ensure directory: " +
	   			dir.getAbsolutePath());
	   		}
	   		if (ze.isDirectory()) continue;
	   		try (FileOutputStream fout = new FileOutputStream(realFile)) {
	   			while ((count = zis.read(buffer)) != -1) {
	   				fout.write(buffer, 0, count);
	   			}
	   		}

	   	}
	   	if(listener != null){
	   		listener.done();
	   	}
		} finally {
	   	zis.close();
		}
	}


	/**
	 * Streams the response body into filePath/fileName in 2 KB chunks, creating the directory and
	 * overwriting the file. The body and both streams are closed in finally. An I/O error then
	 * propagates; on success the written File is returned.
	 */
	public static File saveFile(Response response, String filePath, String fileName) throws IOException {
		InputStream inputStream = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;

		try {
			inputStream = response.body().byteStream();
			response.body().contentLength();

			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			while ((len = inputStream.read(buf)) != -1) {
				fos.write(buf, 0, len);
				OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
			fos.flush();

			return file;

		} finally {
			try {
				response.body().close();
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}

	}


	/**
	 * Returns true for an empty directory. It also returns true when the path does not exist or is
	 * a regular file, since listFiles then returns null.
	 */
	public static boolean isEmptyDir(String str) {
		boolean result=false;
		File dir=new File(str);
		File[] files=dir.listFiles();
		if(files==null||files.length==0){
			result=true;
		}
		return result;
	}

	/**
	 * Truncates dstFile, then writes all lines of each source in list order, each ending with the
	 * platform separator. A null or empty list returns without touching dstFile.
	 */
	public static void mergeStringFiles(ArrayList<File> srcFiles, File dstFile) throws IOException {
		if (srcFiles == null || srcFiles.size() < 1) {
			return;
		}
		PrintWriter writer = new PrintWriter(dstFile);
		BufferedReader reader = null;
		try {
			for (File srcFile : srcFiles) {
				reader = new BufferedReader(new FileReader(srcFile));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						writer.println(line);
					}
				} finally {
					reader.close();
				}
			}
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Extracts a zip read from the caller's stream into targetDir, with the same entry checks.
	 * Closing the ZipInputStream also closes inputStream, and close errors are ignored.
	 */
	public static void unzipByInputStream(InputStream inputStream, File targetDir) throws IOException {

		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			while ((ze = zipInputStream.getNextEntry()) != null) {
				File realFile = resolveZipEntry(targetDir, ze.getName());
				File dir = ze.isDirectory() ? realFile : realFile.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new FileNotFoundException("Failed to ensure directory: " +
							dir.getAbsolutePath());
				}
				if (ze.isDirectory()) continue;
				FileOutputStream fout = new FileOutputStream(realFile);
				try {
					while ((count = zipInputStream.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
				} finally {
					try {
						fout.close();
					} catch (IOException ex) {
					}
				}

			}
		} finally {
			try {
				zipInputStream.close();
			} catch (IOException ex) {
			}
		}
	}

}
