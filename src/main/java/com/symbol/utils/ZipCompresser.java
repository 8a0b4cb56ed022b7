/*
 * Builds a temporary ZIP file from a list of image paths. Each path is loaded as a bitmap through
 * Util, turned to bytes and stored under the file's base name. Any file that fails is printed and
 * skipped, so the archive can hold fewer entries than the list.
 */
package com.symbol.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompresser {

	
	
	public static File zip(List<String> filelist)throws Exception{
		File tempfile = File.createTempFile("Photo_", ".ZIP");
		FileOutputStream fos = new FileOutputStream(tempfile);
		ZipOutputStream out = new ZipOutputStream(fos);
		
		// Two paths that share a base name make putNextEntry throw, so the catch skips the second
		// file.
		for (String fn : filelist) {
			try {
			
			Bitmap btm = Util.getPathBitmap(fn,400,300 );
			
			byte[] tempbyte = Util.imageToByte(btm);
		
			
			
			zip(out,tempbyte,new File(fn).getName());
			}catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}
		out.flush();
		fos.flush();
		// Closing the zip stream writes the archive's central directory, so it must run before the
		// file is returned.
		out.close();
		fos.close();
		
		// The temp file is deleted only when the JVM exits, so the caller can still read it after
		// this returns.
		tempfile.deleteOnExit();  
		return tempfile;   
		 
		
	}
 
	
	public static void zip(ZipOutputStream out, InputStream inputStream,
			String fileName) throws Exception {
		
		out.putNextEntry(new ZipEntry(fileName));

		BufferedInputStream bi = new BufferedInputStream(inputStream);
		int b;
		// Copies one byte per read until end of stream, then closes both streams before closing
		// the entry.
		while ((b = bi.read()) != -1) {
			out.write(b);
		}
		bi.close();
		inputStream.close();
		out.closeEntry();
	}
	
	public static void zip(ZipOutputStream out, byte[] inputBytes,
			String fileName) throws Exception {
		
		out.putNextEntry(new ZipEntry(fileName));

		out.write(inputBytes);
		out.closeEntry();
	}
	
}
