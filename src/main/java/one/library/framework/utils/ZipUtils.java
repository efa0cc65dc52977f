/*
 * Unpacks zip archives into a folder, either all entries or one named entry, packs a file or
 * folder tree into a new archive, and reads an archive's entry list or one entry's stream. The
 * full unpack sends every entry name through resolveEntryFile, which rejects names that resolve
 * outside the output folder. Packing recurses through zipFiles, naming each entry by its path
 * relative to the input's parent. Each method closes its streams before a normal return, except
 * upZip, whose returned stream is left open for the caller.
 */
package one.library.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类(用于压缩或解压文件或文件夹)
 */
public final class ZipUtils {

	/**
	 * 解压缩zip
	 * 
	 * @param inputZipPath      压缩包输入路径
	 * @param unZipOutputFolder 解压缩输出文件夹
	 */
	public static void unzipFolder(String inputZipPath, String unZipOutputFolder)
			throws Exception {
		FileOutputStream out = null;
		ZipEntry zipEntry = null;
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
				inputZipPath));
		while ((zipEntry = zipIn.getNextEntry()) != null) {
			String fileName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// Directory entry names end in a slash, so dropping the last character turns
				// "docs/" into "docs" before the path is resolved.
				fileName = fileName.substring(0, fileName.length() - 1);
				File file = resolveEntryFile(unZipOutputFolder, fileName);
				file.mkdirs();
			} else {
				File file = resolveEntryFile(unZipOutputFolder, fileName);
				// Parents are created because a file entry may arrive before, or without, an entry
				// for its folder; an existing file is truncated and overwritten by the stream
				// below.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				out = new FileOutputStream(file);
				int a = 0;
				byte b[] = new byte[1024];
				// ZipInputStream.read returns -1 at the end of the current entry, not the archive,
				// so this copies exactly one entry in 1024-byte chunks.
				while ((a = zipIn.read(b)) != -1) {
					out.write(b, 0, a);
					out.flush();
				}
				out.close();
			}
		}
		zipIn.close();
	}

	/**
	 * 根据条目名生成输出文件,且该文件必须位于输出文件夹之内
	 * 
	 * @param outputFolder 解压缩输出文件夹
	 * @param entryName    压缩包中的条目名
	 */
	private static File resolveEntryFile(String outputFolder, String entryName)
			throws IOException {
		// Both paths are canonicalised so ".." segments and symbolic links are resolved before
		// comparing; e.g. folder /out with entry ../etc/x resolves to /etc/x, which fails the
		// prefix test and throws.
		File base = new File(outputFolder + File.separator).getCanonicalFile();
		File file = new File(outputFolder + File.separator + entryName);
		File canonical = file.getCanonicalFile();
		String basePath = base.getPath();
		// Appending the separator keeps a sibling such as /out2/x from passing the prefix test for
		// /out.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!canonical.equals(base) && !canonical.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry is outside of the target folder: "
					+ entryName);
		}
		// The uncanonicalised path is returned; the canonical form only gates it.
		return file;
	}

	/**
	 * 解压缩zip
	 * 
	 * @param inputZipPath          压缩包输入路径
	 * @param unZipOutputFolder     解压缩输出文件夹
	 * @param specifiedSingleZipped 指定单个文件被解出
	 */
	public static void unzipFolder(String inputZipPath,
			String unZipOutputFolder, String specifiedSingleZipped)
			throws Exception {
		ZipInputStream Zin = new ZipInputStream(new FileInputStream(
				inputZipPath));
		ZipEntry entry = null;
		FileOutputStream fileOutputStream = null;
		while ((entry = Zin.getNextEntry()) != null) {
			// Only an entry whose name matches exactly is written, and the scan still reads to the
			// end of the archive.
			if (!entry.getName().equals(specifiedSingleZipped)) {
				continue;
			}
			// For a directory name only the folder itself is created, since its children carry
			// different entry names.
			if (entry.isDirectory()) {
				// 文件夹条目名去掉末尾的分隔符
				String dirName = specifiedSingleZipped.substring(0,
						specifiedSingleZipped.length() - 1);
				File file = new File(unZipOutputFolder + File.separator
						+ dirName);
				file.mkdirs();
			} else {
				File file = new File(unZipOutputFolder + File.separator
						+ specifiedSingleZipped);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
				int a = 0;
				byte b[] = new byte[1024];
				while ((a = Zin.read(b)) != -1) {
					fileOutputStream.write(b, 0, a);
					fileOutputStream.flush();
				}
				fileOutputStream.close();
			}
		}
		Zin.close();
	}

	/**
	 * 压缩文件夹
	 * 
	 * @param inputFolderPath 文件或文件夹输入路径
	 * @param zipOutputPath   压缩包输出路径
	 */
	public static void zipFolder(String inputFolderPath, String zipOutputPath)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipOutputPath));
		// With input /data/logs the base is "/data/" and the first path "logs", so entries are
		// named like logs + separator + a.txt, keeping the top folder's name inside the archive.
		File file = new File(inputFolderPath).getAbsoluteFile();
		zipFiles(file.getParent() + File.separator, file.getName(), out);
		// finish writes the archive's central directory; close then releases the file.
		out.finish();
		out.close();
	}

	/**
	 * 压缩文件和文件夹
	 * 
	 * @param folderPath      文件夹输入路径
	 * @param filePath        文件路径
	 * @param zipOutputStream 压缩文件输出流
	 */
	private static void zipFiles(String folderPath, String filePath,
			ZipOutputStream zipOutputStream) throws Exception {
		// A null stream makes the call a silent no-op.
		if (zipOutputStream == null)
			return;
		File file = new File(folderPath + filePath);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(filePath);
			FileInputStream inputStream = new FileInputStream(file);
			zipOutputStream.putNextEntry(zipEntry);
			int len = 0;
			byte[] buffer = new byte[4096];
			while ((len = inputStream.read(buffer)) != -1) {
				zipOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			zipOutputStream.closeEntry();
		} else {
			String fileList[] = file.list();
			// 如果文件夹为空,则给一个空Entry
			if (fileList.length <= 0) {
				ZipEntry empty = new ZipEntry(filePath + File.separator);
				zipOutputStream.putNextEntry(empty);
				zipOutputStream.closeEntry();
			}
			// Each child recurses with the same base folder and a longer relative path.
			for (int i = 0; i < fileList.length; i++) {
				zipFiles(folderPath, filePath + File.separator + fileList[i],
						zipOutputStream);
			}
		}
	}

	/**
	 * 获取压缩包中指定条目的输入流
	 * 
	 * @param fileName 压缩文件路径
	 * @param filename 压缩包中的条目名
	 */
	public static InputStream upZip(String fileName, String filename)
            throws Exception {
		ZipFile zipFile = new ZipFile(fileName);
		// getEntry returns null when no entry has that exact name.
		ZipEntry zipEntry = zipFile.getEntry(filename);
		return zipFile.getInputStream(zipEntry);
	}

	/**
	 * 获取zip文件中的文件列表
	 * 
	 * @param includeDir
	 *            文件列表是否要包含文件夹
	 * @param includeFile
	 *            文件列表是否要包含文件
	 */
	public static List<File> getFileList(String zipFileString,
			boolean includeDir, boolean includeFile) throws Exception {
		List<File> fileList = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// 获取部件的文件夹名
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(szName);
				if (includeDir) {
					fileList.add(folder);
				}
			} else {
				File file = new File(szName);
				if (includeFile) {
					fileList.add(file);
				}
			}
		}
		inZip.close();
		return fileList;
	}

}
