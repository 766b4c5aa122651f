/*
 * Reads and writes small UTF-8 text files in a folder on external storage, each whole file holding
 * one value.
 */
package com.qualelio.data;

import android.os.Environment;

import com.qualelio.outInterface.LoginParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在SD卡的 LoginParams.folderName 目录下保存udid和昵称,卸载重装后仍可找回。
 */
public class SdCard {

	public static String getUdid() {
		return read("udid");
	}

	public static void addUdid(String udid) {
		write("udid", udid);
	}

	public static String getNick() {
		return read("nick");
	}

	public static void addNick(String nick) {
		write("nick", nick);
	}

	private static File file(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), LoginParams.folderName), name);
	}

	/** 文件不存在或无法读取时返回 "" */
	private static String read(String name) {
		try {
			FileInputStream in = new FileInputStream(file(name));
			// The buffer is sized from the file length and filled by one read; a missing or
			// unreadable file lands in the catch and gives an empty string.
			byte[] bytes = new byte[(int) file(name).length()];
			int n = in.read(bytes);
			in.close();
			return new String(bytes, 0, Math.max(n, 0), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static void write(String name, String value) {
		try {
			// Creates the folder first; each write replaces the file's whole content, and failures
			// are only printed.
			file(name).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file(name));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}
}
