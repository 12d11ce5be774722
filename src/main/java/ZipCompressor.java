/*
 * Zips a folder into a zip file through Ant's Zip task, which needs a Project and a FileSet rooted
 * at the folder; compress logs and returns false if the folder is absent or the task throws,
 * otherwise true.
 */
import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

public class ZipCompressor {
	private static Log log = LogFactory.getLog(ZipCompressor.class);
	// 把传入的文件夹压缩成传入的zip文件
	public static boolean compress(String zipFileName, String srcPathName) {
		File srcdir = new File(srcPathName);
		if (!srcdir.exists()) {
			if (log.isWarnEnabled()) {
				log.warn("文件夹[" + srcPathName + "]不存在");
			}
			// A missing source folder returns before any zip file is created.
			return false;
		}

		try {
			File zipFile = new File(zipFileName);
			// Ant的API中的类
			Project prj = new Project();
			Zip zip = new Zip();
			// The task and the file set must share one Project before execute runs.
			zip.setProject(prj);
			zip.setDestFile(zipFile);

			FileSet fileSet = new FileSet();
			fileSet.setProject(prj);
			fileSet.setDir(srcdir);
			zip.addFileset(fileSet);

			zip.execute();
			return true;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("压缩文件夹[" + srcPathName + "]失败", e);
			}
			return false;
		}
	}
	public static void main(String[] args) {
		compress("E:/DataBackup.zip", "E:/DataBackup");
	}
}
