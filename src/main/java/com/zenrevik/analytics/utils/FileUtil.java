package com.zenrevik.analytics.utils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * @desc 文件IO的工具类，用于文件读取，写入和列出文件。
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileUtil {

	/**
	 * @func：读取指定文件路径的内容
	 * @param filepath
	 *            文件路径
	 * @return 返回文件内容，当出现任何问题时候，直接返回NULL。
	 */
	public static String readText(String filepath) {
		// A null or empty path returns null without touching the disk.
		if (TextUtils.isEmpty(filepath)) {
			return null;
		}

		File file = new File(filepath);
		byte[] bytes = readBytes(file);
		if (bytes == null) {
			return null;
		}
		// Bytes are decoded with the platform default charset, matching writeText. Running out of
		// memory on a large file returns null.
		try {
			// Construct a String object using the specified byte array as its container
			return new String(bytes);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static void closeQuietly(Closeable closeable) {
		// A null argument fails instanceof, so passing null does nothing.
		if (closeable instanceof Closeable) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @func：将数据写入指定的文件，如果文件已经存在，原内容会被覆盖。如果文件不存在，则创建新文件，然后将数据写入。
	 * @param file
	 *            写入文件对象
	 * @param data
	 *            写入的数据
	 * @return boolean 是否成功
	 */
	public static boolean writeBytes(File file, byte[] data) {
		boolean result = true;
		FileOutputStream fos = null;
		// createNewFile throws when the parent directory is missing, which leads to the false
		// result. FileOutputStream truncates an existing file.
		try {
			// PATH不存在，创建报错会抛出异常，返回FALSE
			file.createNewFile();
			// 书写文件
			fos = new FileOutputStream(file);
			fos.write(data);
		}
		catch (Exception e) {
			e.printStackTrace();
			// 如果出现异常，删除创建的文件
			deleteRecursively(file.getPath());
			result = false;
		} finally {
			// 关闭文件输出流
			closeQuietly(fos);
		}
		return result;
	}

	/**
	 * @func：将数据写入指定文件路径，如果文件已经存在，原内容会被覆盖。如果文件不存在，则创建新文件，然后将数据写入。
	 * @param filepath
	 *            写入文件路径
	 * @param data
	 *            写入的文本数据
	 * @return boolean 是否成功
	 */
	public static boolean writeText(String filepath, String data) {
		// 判断文件路径是否有效
		if (data == null || TextUtils.isEmpty(filepath)) {
			return false;
		}
		try {
			// 创建文件对象
			File file = new File(filepath);
			// The text is encoded with the platform default charset, the same one readText decodes
			// with.
			return writeBytes(file, data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @func：读取指定文件的内容。 当出现任何问题时候，直接返回NULL
	 * @param file
	 *            指定要读取文件的对象
	 * @return 返回文件内容
	 */
	public static byte[] readBytes(File file) {
		FileInputStream is = null;
		byte[] data = null;
		// 如果文件存在，开始创建文件输入流
		if (!file.exists()) {
			return null;
		}

		try {
			// 创建文件输入流
			is = new FileInputStream(file);
			// 获取文件内容
			data = new byte[is.available()];
			is.read(data);
		} catch (Throwable e) {
			e.printStackTrace();
			data = null;
		} finally {
			closeQuietly(is);
		}
		return data;
	}

	/**
	 * @func：获取文件列表
	 * @param path
	 *            获取文件列表所有文件父目录路径
	 * @param prefix
	 *            文件名需包含的字符串
	 * @param format
	 *            文件名需匹配的正则表达式，为空时不判断
	 * @return 返回文件列表，路径无效或不是目录时返回NULL
	 */
	public static File[] listFiles(String path, final String prefix, final String format) {
		// 判断路径不为为空
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(prefix)) {
			// The prefix is required here: an empty prefix returns null rather than listing
			// everything.
			return null;
		}

		// 判断文件夹路径是否为有效
		File f = new File(path);
		if (!f.isDirectory()) {
			return null;
		}

		// 使用匿名子类实现FilenameFilter
		return f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// 排除名字为空或者不包含指定字符串的
				if (TextUtils.isEmpty(filename) || !filename.contains(prefix)) {
					return false;
				}

				// 判断文件名的格式是否合法。
				if (!TextUtils.isEmpty(format)) {
					// The name must both contain the prefix and match the whole regex, since
					// String.matches anchors at both ends.
					return filename.matches(format);
				}
				return true;
			}
		});
	}

	/**
	 * @func：判断指定路径的文件是否存在
	 * @param path
	 *            指定判断的路径路径
	 * @return boolean 返回值
	 */
	public static boolean exists(String path) {
		if (TextUtils.isEmpty(path))
			return false;
		// 判断文件是否存在
		return new File(path).exists();
	}

	/**
	 * @func： 删除给出路径的文件，如果是文件夹，则删除其子目录下所有文件。如果是文件，则直接删除文件。
	 * @param path
	 *            指定的文件路径
	 * @return 是否成功, boolean
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public static boolean deleteRecursively(String path) {
		// 判断删除的文件路径是否为NULL
		if (TextUtils.isEmpty(path)) {
			// A null or empty path, or a path that does not exist, counts as already deleted.
			return true;
		}

		// 判断文件是否存在
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		// 如果是一个目录，则删除目录下的内容
		if (file.isDirectory()) {
			// 获得此文件下的所有的文件名
			String[] list = file.list();

			if (list != null) {
				// 遍历删除文件
				for (String subPath : list) {
					// Stops at the first child that cannot be removed. Children deleted before it
					// stay deleted.
					if (!deleteRecursively(path + File.separator + subPath)) {
						return false;
					}
				}
			}
		}

		// The entry is renamed to its absolute path plus the current millis, then deleted. If the
		// rename fails, it is deleted in place.
		File temp = new File(file.getAbsolutePath() + System.currentTimeMillis());
		// 方法一:将文件重命名为临时文件，然后删除
		if (file.renameTo(temp)) {
			return temp.delete();
		} else {
			// 方法二：重命名失败，则直接删除
			return file.delete();
		}
	}

	/**
	 * @func: 创建多级目录
	 * @param path
	 *            要创建的多级目录
	 * @return 创建是否成功
	 */
	public static boolean mkdirs(String path) {
		File dir = new File(path);
		// 判断目录是否存在，不存在就新建一个
		if (dir.exists() && dir.isDirectory()) {
			return true;
		} else {
			return dir.mkdirs();
		}
	}

}
