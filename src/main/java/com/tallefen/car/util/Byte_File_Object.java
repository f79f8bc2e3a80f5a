/*
 * Static helpers that move data between files, byte arrays and Java-serialized objects.
 * getFileFromBytes and getBytesFromFile are inverses, as are getBytesFromObject and
 * getObjectFromBytes.
 */
package com.tallefen.car.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Byte_File_Object {
	// 读取文件，返回字节数组
	public static byte[] getBytesFromFile(File file) {
		// Returns null both for a null file and for a read failure, so callers cannot tell the two
		// apart. The stream is closed in finally on every path.
		FileInputStream in = null;
		try {
			if (file != null) {
				in = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] b = new byte[1000];
				int n;

				while ((n = in.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				bos.close();
				return bos.toByteArray();
			} else {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// 把字节数组保存为一个文件
	public static File getFileFromBytes(byte[] b, String outputFile) {
		// Returns null if opening, writing or closing fails. Closing also flushes the buffer, so a
		// failed close means the file may be incomplete.
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					file = null;
				}
			}
		}
		return file;
	}

	// 将字节数组转换为Object
	public static Object getObjectFromBytes(byte[] objBytes) throws Exception {
		// Null or empty input yields null; malformed data or an unknown class propagates as an
		// exception.
		if (objBytes == null || objBytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
		ObjectInputStream oi = new ObjectInputStream(bi);
		return oi.readObject();
	}

	// 将Object转换为byte数组
	public static byte[] getBytesFromObject(Serializable obj) throws Exception {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(obj);
		return bo.toByteArray();
	}
}
