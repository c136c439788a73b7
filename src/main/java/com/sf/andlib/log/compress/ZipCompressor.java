/*
 * Packs one file or directory tree, or a list or array of them, into a single ZIP archive at dest.
 * Each public method opens one ZipOutputStream on dest, wraps it in a byte channel and allocates a
 * 2 KB buffer. compresFile then walks each source, adding directory entries and recursing, and the
 * private compress copies each regular file. Stream, channel and buffer serve every entry of one
 * call and are closed in finally even if a copy throws.
 */
package com.sf.andlib.log.compress;

import android.text.TextUtils;

import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor implements IFileCompressor {

	public ZipCompressor() {
	}

	@Override
	public void compress(File dest, List<File> files) throws IOException {
		// An empty or null list returns before dest is opened, so no archive file is created or
		// truncated.
		if (files == null || files.isEmpty()) {
			return;
		}
		WritableByteChannel outputChannel = null;
		ZipOutputStream outputStream = null;
		try {
			outputStream = new ZipOutputStream(new FileOutputStream(dest));
			outputChannel = Channels.newChannel(outputStream);
			ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 2);

			for (File file : files) {
				// Top-level entries take each file's own name, so two sources with one name would
				// give a duplicate entry, which ZipOutputStream rejects.
				compresFile(dest, file, file.getName(), outputStream,
						outputChannel, byteBuffer);
			}

		} finally {
			HelpUtil.closeSilently(outputChannel);
			HelpUtil.closeSilently(outputStream);
		}
	}

	@Override
	public void compress(File dest, File[] files) throws IOException {
		if (files == null || files.length == 0) {
			return;
		}
		WritableByteChannel outputChannel = null;
		ZipOutputStream outputStream = null;
		try {
			outputStream = new ZipOutputStream(new FileOutputStream(dest));
			outputChannel = Channels.newChannel(outputStream);
			ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 2);

			for (File file : files) {
				compresFile(dest, file, file.getName(), outputStream,
						outputChannel, byteBuffer);
			}

		} finally {
			HelpUtil.closeSilently(outputChannel);
			HelpUtil.closeSilently(outputStream);
		}
	}

	@Override
	public void compress(String dest, String src, String fileName)
			throws IOException {
		compress(new File(dest), new File(src), fileName);
	}

	@Override
	public void compress(File dest, File src, String fileName)
			throws IOException {
		WritableByteChannel outputChannel = null;
		ZipOutputStream outputStream = null;
		try {
			outputStream = new ZipOutputStream(new FileOutputStream(dest));
			outputChannel = Channels.newChannel(outputStream);
			ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 2);

			// TextUtils.isEmpty covers both null and an empty string, so either falls back to the
			// source's own name; e.g. src logs holding a.txt with fileName null gives entries
			// logs/ and logs/a.txt.
			compresFile(dest, src, TextUtils.isEmpty(fileName) ? src.getName()
					: fileName, outputStream, outputChannel, byteBuffer);

		} finally {
			HelpUtil.closeSilently(outputChannel);
			HelpUtil.closeSilently(outputStream);
		}
	}

	private void compresFile(File dest, File src, String fileName,
			ZipOutputStream outputStream, WritableByteChannel outputChannel,
			ByteBuffer byteBuffer) throws IOException {
		if (src.isFile()) {
			compress(outputStream, outputChannel, src, fileName, byteBuffer);
		} else {
			// A directory entry ends in the separator; an empty or unlistable directory gets only
			// this entry.
			outputStream
					.putNextEntry(new ZipEntry(fileName + File.separator));
			File[] files = src.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
			for (File childFile : files) {
				// 跳过压缩目标文件本身
				if (childFile.getAbsolutePath().equals(dest.getAbsolutePath())) {
					continue;
				}
				compresFile(dest, childFile, fileName + File.separator
						+ childFile.getName(), outputStream, outputChannel,
						byteBuffer);
			}
		}
	}

	private void compress(ZipOutputStream outputStream,
			WritableByteChannel outputChannel, File file, String fileName,
			ByteBuffer byteBuffer) throws IOException {
		outputStream.putNextEntry(new ZipEntry(fileName));

		FileChannel fileChannel = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			fileChannel = fileInputStream.getChannel();
			byteBuffer.clear();

			// putNextEntry above closes any entry still open; read returns -1 at end of file,
			// ending the loop, and flip exposes the bytes just read for writing.
			while (fileChannel.read(byteBuffer) > 0) {
				byteBuffer.flip();
				outputChannel.write(byteBuffer);
				byteBuffer.clear();
			}

		} finally {
			HelpUtil.closeSilently(fileInputStream);
			HelpUtil.closeSilently(fileChannel);
		}

	}
}
