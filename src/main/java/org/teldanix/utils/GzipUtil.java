/*
 * Converts text to and from GZIP or single-entry ZIP data, either as files or as strings that
 * carry one byte per char. compress and unCompress form a pair for GBK text, and zip and unzip
 * form another. gunzip reads the same GZIP string form but decodes the result with the platform
 * default charset. Each compressed string is carried as ISO-8859-1, so every byte becomes one char
 * and turns back into the same byte. The file helpers stream in 1024-byte chunks, unGZip collects
 * any GZIP stream into a byte array, and no state is kept between calls.
 */
package org.teldanix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GzipUtil
{
	/**
	 * GZIP压缩.
	 */
	public static String gzip(String primStr, String Dst)
	{
		// Null or empty input writes no file and returns an empty string instead of Dst.
		if (primStr == null || primStr.length() == 0)
		{
			return "";
		}

		// Declared outside the try so the finally block can close it; closing the GZIP stream
		// writes its trailer and also closes fos.
		GZIPOutputStream gzip = null;
		try
		{

			FileOutputStream fos;
			try
			{
				fos = new FileOutputStream(Dst);
				gzip = new GZIPOutputStream(fos);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				// Dst is returned here as well, so the result is the path in every non-empty case,
				// whether or not anything was written.
				return Dst;
			}

			try
			{
				// getBytes() with no argument encodes with the platform default charset.
				gzip.write(primStr.getBytes());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		finally
		{
			if (gzip != null)
			{
				try
				{
					gzip.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return Dst;
	}

	/**
	 * 压缩
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String compress(String str) throws IOException
	{
		// Null and empty input come back unchanged rather than compressed.
		if (str == null || str.length() <= 0)
		{
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("GBK"));
		gzip.close();
		// ISO-8859-1 maps each output byte to one char from 0 to 255, and unCompress reverses this
		// with getBytes in the same charset.
		return out.toString("ISO-8859-1");
	}

	/**
	 * 解压缩
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String unCompress(String str) throws IOException
	{
		if (str == null || str.length() <= 0)
		{
			return str;
		}
		// 创建一个新的 byte 数组输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 创建一个 ByteArrayInputStream，使用 buf 作为其缓冲区数组
		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		// 使用默认缓冲区大小创建新的输入流
		GZIPInputStream gzip = new GZIPInputStream(in);
		// The buffer size only sets the chunk size; read returns -1 at the end of the stream,
		// which ends the loop.
		byte[] buffer = new byte[256];
		int n = 0;
		while ((n = gzip.read(buffer)) >= 0)// 将未压缩数据读入字节数组
		{
			// 将指定 byte 数组中从偏移量 off 开始的 len 个字节写入此 byte数组输出流
			out.write(buffer, 0, n);
		}

		// The result is decoded as GBK, the same charset compress encodes with.
		return out.toString("GBK");
	}

	/**
	 * 解压缩
	 * 
	 * @param str
	 * @return
	 */
	public static String gunzip(String str)
	{
		// Only null returns early. An empty string reaches GZIPInputStream, which fails while
		// reading the header, and the catch block leaves the result null.
		String unCompress = null;
		if (str == null)
		{
			return unCompress;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPInputStream gin = null;
		ByteArrayInputStream bais = null;
		try
		{
			// Like unCompress this reads the string as ISO-8859-1; on a GZIP error it returns null.
			byte[] bytes = str.getBytes("ISO-8859-1");
			bais = new ByteArrayInputStream(bytes);
			gin = new GZIPInputStream(bais);
			// 将GZIP存储模型中的数据写入到ByteArrayOutputStream中
			byte[] buf = new byte[1024];
			int num = 0;
			while ((num = gin.read(buf)) != -1)
			{
				baos.write(buf, 0, num);
			}
			// The bytes are decoded with the platform default charset, not with GBK as unCompress
			// does.
			unCompress = baos.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{

			// Each close has its own try, so a failure in one close does not skip the others.
			if (gin != null)
			{
				try
				{
					gin.close();
				}
				catch (IOException e)
				{
				}
			}
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (IOException e)
				{
				}
			}

			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
				}
			}

		}

		return unCompress;
	}

	/**
	 * Zip 解压
	 * 
	 * @param zStr
	 * @return
	 */
	public static final String unzip(String zStr)
	{
		if (zStr == null)
		{
			return null;
		}
		String rStr = null;
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		ZipInputStream zIn = null;
		// Each char is turned back into the byte that zip stored in it; a char above 255 becomes
		// '?'.
		byte[] data = zStr.getBytes(Charset.forName("ISO-8859-1"));
		try
		{
			out = new ByteArrayOutputStream();
			in = new ByteArrayInputStream(data);
			zIn = new ZipInputStream(in);
			// Only the first entry is read, because read returns -1 at the end of that entry.
			zIn.getNextEntry();
			byte[] t_data = new byte[1024];
			int c = 0;
			while ((c = zIn.read(t_data)) != -1)
			{
				out.write(t_data, 0, c);
			}
			// Decoded with the default charset, which matches the plain getBytes() in zip.
			rStr = out.toString();
		}
		catch (IOException e)
		{

		}
		finally
		{
			if (zIn != null)
			{
				try
				{
					zIn.close();
				}
				catch (IOException e)
				{

				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{

				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{

				}
			}

		}

		// Stays null if any IOException occurred, because the catch block is empty.
		return rStr;
	}

	/**
	 * Wraps the text in one ZIP entry and returns the archive bytes as an ISO-8859-1 string, or
	 * null on null input or an IOException.
	 */
	public static final String zip(String srcStr)
	{
		if (srcStr == null)
		{
			return null;
		}
		String rStr = null;

		ZipOutputStream zOut = null;
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			zOut = new ZipOutputStream(out);
			// The entry name is fixed, and unzip ignores it and reads whichever entry comes first.
			zOut.putNextEntry(new ZipEntry("0"));
			zOut.write(srcStr.getBytes());
			zOut.closeEntry();
			// finish writes the central directory into the buffer before it is read; without it
			// the bytes would not form a complete archive.
			zOut.finish();

			// ISO-8859-1 maps every byte to one char, so unzip can read this result back.
			rStr = out.toString("ISO-8859-1");
		}
		catch (IOException e)
		{

		}
		finally
		{
			if (zOut != null)
			{
				try
				{
					zOut.close();
				}
				catch (IOException e)
				{

				}
			}

			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{

				}
			}

		}

		return rStr;
	}

	// gzip 压缩文件
	public static void zipFile(String srcFile, String descFile) throws IOException
	{
		FileInputStream in = null;
		FileOutputStream fout = null;
		GZIPOutputStream out = null;
		try
		{
			in = new FileInputStream(srcFile);
			fout = new FileOutputStream(descFile);
			out = new GZIPOutputStream(fout);

			byte[] buf = new byte[1024];
			int c;
			while ((c = in.read(buf)) != -1)
			{
				out.write(buf, 0, c);
			}
		}
		finally
		{
			// out is closed first so the GZIP trailer reaches fout. Exceptions from these closes
			// reach the caller, unlike in the string methods.
			if (out != null)
			{
				out.close();
			}

			if (fout != null)
			{
				fout.close();
			}

			if (in != null)
			{
				in.close();
			}

		}

	}

	/**
	 * 解压.
	 */
	public static byte[] unGZip(InputStream is)
	{

		GZIPInputStream gzin = null;
		byte[] bytes = null;
		try
		{

			// On success this method closes the caller's stream is as well; on any exception it
			// prints the trace and returns null.
			gzin = new GZIPInputStream(is);
			byte[] buf = new byte[1024];
			int c;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while ((c = gzin.read(buf, 0, buf.length)) != -1)
			{
				baos.write(buf, 0, c);
			}

			// The array is taken before the closes, which have no effect on a
			// ByteArrayOutputStream.
			bytes = baos.toByteArray();

			baos.flush();
			baos.close();
			gzin.close();
			is.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bytes;

	}

	/**
	 * 解压.
	 */
	public static void unZipFile(String srcFile, String descFile) throws IOException
	{
		FileInputStream fin = null;
		GZIPInputStream in = null;
		FileOutputStream out = null;

		try
		{

			fin = new FileInputStream(srcFile);
			in = new GZIPInputStream(fin);
			out = new FileOutputStream(descFile);

			byte[] buf = new byte[1024];
			int c;

			while ((c = in.read(buf, 0, buf.length)) != -1)
			{
				out.write(buf, 0, c);
			}
		}
		finally
		{

			// Exceptions from the copy loop and from these closes both reach the caller.
			if (out != null)
			{
				out.close();
			}

			if (in != null)
			{
				in.close();
			}

			if (fin != null)
			{
				fin.close();
			}
		}
	}

}
