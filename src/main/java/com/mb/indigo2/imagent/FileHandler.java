package com.mb.indigo2.imagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * @Class Name : FileHandler.java
 * @Description : 파일 처리를 담당하는 FileHandler Class
 */

public class FileHandler {
	/**
	 * method name  : writeFile
	 * method desc  : 파일 생성 및 추가 기록
	 */

	public void writeFile(String str, String filePath) throws IOException {
		writeFile(str, filePath, false);
	}

	public void writeFile(String str, String filePath, boolean append)
			throws IOException {
		try {
			File f = new File(filePath);
			File dir = f.getParentFile();
			if (!dir.exists()) {
				makeSubDirectory(dir.getAbsolutePath());
			}
			if (!dir.canWrite())
				throw new IOException("has no permission write "
						+ dir.getAbsolutePath());

			FileWriter fw = new FileWriter(filePath,
					append);
			try {
				fw.write(str);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * method name  : readFile
	 * method desc  : 파일 읽기
	 */

	public String readFile(String filePath) throws IOException {
		StringBuffer content = new StringBuffer();
		FileReader fis = null;
		BufferedReader bis = null;
		try {
			fis = new FileReader(filePath);
			bis = new BufferedReader(fis);
			String aLine = "";
			while ((aLine = bis.readLine()) != null) {
				content.append(aLine + "\n");
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ioe) {}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {}
		}
		
		return content.toString();
	}

	/**
	 * method name  : readFile
	 * method desc  : 파일 읽기
	 */
	public String readFile(File file_path) throws IOException {
		StringBuffer content = new StringBuffer();
		FileReader fis  = null;
		BufferedReader bis = null;
		try {
			fis = new FileReader(file_path);
			bis = new BufferedReader(fis);
			String aLine = "";
			while ((aLine = bis.readLine()) != null) {
				content.append(aLine + "\n");
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ioe) {}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {}
		}
		
		return content.toString();
	}

	/**
	 * method name  : deleteFile
	 * method desc  : 파일 삭제
	 */

	public void deleteFile(String filePath) throws IOException {
		File f = new File(filePath);
		if (!f.exists()) {
			throw new IOException(filePath + " is not exist");
		} else if (f.isDirectory()) {
			throw new IOException(filePath + " is not file");
		}

		if (!f.canWrite()) {
			throw new IOException(filePath + " has no write permission");
		}

		// file 삭제
		if (!f.delete()) {
			throw new IOException("fail to remove " + filePath);
		}
	}

	/**
	 * method name  : deleteAllFile
	 * method desc  : 지정된 디렉토리 아래의 파일을 삭제
	 */

	public void deleteAllFile(String filePath) throws IOException {
		File f = new File(filePath);
		if (f.isFile()) {
			throw new IOException(filePath + " is not directory");
		}

		String[] list = null;

		// 디렉토리 내의 파일 List
		list = f.list();

		if (list == null) {
			list = new String[0];
		}

		for (int i = 0; i < list.length; i++) {
			File aFile = new File(filePath + File.separator + list[i]);

			if (!aFile.canWrite()) {
				throw new IOException(list[i] + " has no write permission");
			}
			if (aFile.isFile()) {
				// 파일만 삭제
				if (!aFile.delete()) {
					throw new IOException("fail to remove " + list[i]);
				}
			}
		}
	}

	/**
	 * method name  : makeSubDirectory
	 * method desc  : 전달된 path 이하 디렉토리 생성
	 */

	public void makeSubDirectory(String filePath) throws IOException {

		File f = new File(filePath);

		// 이미 존재하는 디렉토리이면
		if (f.exists()) {
			return;
		}

		f = f.getParentFile();

		// 상위 경로가 파일이면 생성 불가
		if (f.isFile()) {
			throw new IOException(filePath + " is not directory");
		}

		// 디렉토리 생성
		File newDirectory = new File(filePath);
		if (!newDirectory.mkdirs()) {
			throw new IOException("fail to make " + filePath + " directory");
		}
	}
}
