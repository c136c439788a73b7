/*
 * Contract for packing files or directories into one archive at dest; the String overload takes
 * paths, and fileName, where given, names the entry.
 */
package com.sf.andlib.log.compress;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IFileCompressor {
	/**
	 * 压缩文件
	 * 
	 * @param dest 压缩后文件保存路径
	 * @param src 要压缩的文件
	 * @throws IOException
	 */
	void compress(File dest, File src, String fileName) throws IOException;

	void compress(String dest, String src, String fileName) throws IOException;
	
	void compress(File dest, List<File> src) throws IOException;

	void compress(File dest, File[] src) throws IOException;
}
