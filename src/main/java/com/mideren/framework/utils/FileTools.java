/*
 * Static file helpers that read a whole file into a byte array, append bytes to a file, and zip a
 * folder with the Ant Zip task. Appending creates the file and its parent folders when they are
 * missing. Failures are logged and reported through the return value rather than thrown.
 */
package com.mideren.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

/**
 *文件操作类
 */
public class FileTools {
	private static Log log = LogFactory.getLog(FileTools.class);
	
	/**
	 * 读取文件数据
	 * @param filePath
	 * @return
	 */
	public static byte[] readFileData(String filePath) {
		File file = new File(filePath);
		FileInputStream fis = null;
		// The array is sized from the file length before the file is opened. A missing file
		// therefore gives length 0 and an empty array, and after a read error the array is still
		// returned with unread bytes left as zero.
		byte[] retByte = new byte[(int)file.length()];
		try {
			fis = new FileInputStream(file);
			fis.readNBytes(retByte, 0, retByte.length);
		} catch(Exception e) {
			if(log.isErrorEnabled()){
				log.error("读取文件数据异常!" , e);
			}
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return retByte;
	}
	
	/**
	 * 写取文件 
	 * @param filePath
	 * @param fileData
	 * @return
	 */
	public static boolean writeFileData(String filePath, byte[] fileData) {
		File file = new File(filePath);
		RandomAccessFile raf = null;
		int fileLength;
		boolean retStatus = false;
		try {
			if(!file.exists()) {
				File file2 = file.getParentFile();
				if(file2 != null && !file2.exists()) {
					file2.mkdirs();
				}
				file.createNewFile();
			}
			// Seeking to the current length makes each call append: writing 3 bytes to a 10-byte
			// file leaves 13 bytes.
			fileLength = (int)file.length();
			raf = new RandomAccessFile(file, "rw");
			raf.seek(fileLength);
			raf.write(fileData);
			retStatus = true;
		} catch(Exception e) {
			if(log.isErrorEnabled()){
				log.error("写数据异常!", e);
			}
			retStatus = false;
		} finally {
			try {
				if(raf != null)
					raf.close();
			} catch (IOException e) {
			}
		}
		return retStatus;
	}

	/**
     * 压缩文件及文件夹到指定目录
     * @param zipFileName  压缩文件名
     * @param srcPathName 源文件或源文件目录名
     */
    public static boolean zipCompress(String zipFileName, String srcPathName)
    {
        File srcdir = new File(srcPathName);
        // A missing source returns false without creating the zip file.
        if (!srcdir.exists()) {
        	if(log.isWarnEnabled()){
        		log.warn("文件夹[" + srcPathName + "]不存在");
        	}
            return false;
        }

        try {
        	File zipFile = new File(zipFileName);
            // Both the Ant task and its file set need a Project before execute runs; the file set
            // is rooted at the source path.
            Project prj = new Project();
            Zip zip = new Zip();
            zip.setProject(prj);
            zip.setDestFile(zipFile);
            FileSet fileSet = new FileSet();
            fileSet.setProject(prj);
            fileSet.setDir(srcdir);
            zip.addFileset(fileSet);
            zip.execute();
        } catch (Exception e) {
        	if(log.isErrorEnabled()){
        		log.error("压缩文件夹[" + srcPathName + "]失败", e);
        	}
        	return false;
        }
        return true;
    }

}
