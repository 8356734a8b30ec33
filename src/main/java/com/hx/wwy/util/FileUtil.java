/*
 * Writes text files into Constants.CACHE_PATH in Constants.DEFAULT_ENCODING, creating the
 * directory on first use.
 */
package com.hx.wwy.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写：文件放在应用的缓存目录Constants.CACHE_PATH下
 */
public class FileUtil {

	/**
	 * 将字符串写入缓存目录下的文件，已有的内容被覆盖
	 */
	public static void writeString(String content, String fileName) throws IOException {
		File dir = new File(Constants.CACHE_PATH);
		// Throws IOException when the directory is absent and cannot be made. The writer is closed
		// in finally even if writing throws.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)),
				Constants.DEFAULT_ENCODING);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
}
