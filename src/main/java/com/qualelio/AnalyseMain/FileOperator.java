/*
 * Keeps a queue of records in one file on external storage. writeDataToFile appends records, and
 * readDataFromFile takes them out through readData, which marks each returned record as used
 * instead of removing it. Every record starts with a used flag byte, a realtime flag byte and an
 * 8-byte length counting the whole record, so readers hop from record to record by adding lengths.
 * fileSize bounds the scan, and reWriteToFile compacts the file by dropping used records.
 */
package com.qualelio.AnalyseMain;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;

class FileOperator {
	
	/**
	 * Cap of 40 MiB (41,943,040 bytes) on the bytes counted in fileSize. The record that passes it
	 * is still kept and counted; all further writes are refused.
	 */
	private long maxSize = 40 * 1024 * 1024L;
	
	/**
	 * Bytes held in the file as tracked here: it starts from the existing file length, grows with
	 * each write and is reset after compaction. A zero value makes readDataFromFile report nothing
	 * to read.
	 */
	long fileSize = 0; 
	
	private boolean isCapacityUsedOver = false;
	
	private File file = null;
	
	RandomAccessFile raf = null;
	
	private String s_FilePath = Environment.getExternalStorageDirectory() + "/runtimer_dat.txt";

	boolean isFileReWriteOver = false;
	
	public FileOperator() {
		//初始化
		init();
	}
	
	public void ClosedFile() {
		//关闭文件流
		if(raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * If the file or stream cannot be opened, the exception is only printed and raf stays null,
	 * which the write, rewrite and readData checks turn into false returns.
	 */
	void init() {
		//内部方法,初始化文件流以及文件
		try {
			file = new File(s_FilePath);
			if(!file.exists()) {
				file = new File(s_FilePath);
				file.createNewFile();
			}
			
			raf = new RandomAccessFile(s_FilePath,"rw");
			fileSize = raf.length(); //保留文件中已有的数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the bytes writeUTF put down, the 2-byte length prefix plus the encoded string, by
	 * reading that prefix back and restoring the pointer. "abc" gives 3+2=5, and -1 means the
	 * write failed.
	 */
	int writeUTF(RandomAccessFile raf,String str) {
		//工具方法,写String类型进文件
		int nTotalBytes = -1;
		try {
			
			long nPointStart = raf.getFilePointer();
			raf.writeUTF(str);
			long nPointEnd = raf.getFilePointer();
			raf.seek(nPointStart);
			int nStrBytes = raf.readShort();
			raf.seek(nPointEnd);
			nTotalBytes = nStrBytes+2;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
		return nTotalBytes;
	}
	
	public boolean reWriteToFile() {
		//重写文件,清除已经分析完成的data数据
		if(isFileReWriteOver) return false;
		if(raf == null) return false;
		String s_tempOutFileName = Environment.getExternalStorageDirectory() + "/temp_runtimer_dat.txt";
		File tempFile = new File(s_tempOutFileName);
		if(tempFile != null) {
			try {
				if(tempFile.exists()){
					tempFile.delete();
				}
				tempFile.createNewFile();
				
				RandomAccessFile temp_raf = new RandomAccessFile(s_tempOutFileName,"rw");
				long nFileSize = raf.length();
				long nFilePos = 0;
				// Each pass reads a record's header, copies the whole record including the header
				// only when its used flag is 0, then jumps ahead by the stored length.
				while(nFilePos < nFileSize) {
					raf.seek(nFilePos);
					byte isUsedOver = raf.readByte();
					raf.readByte(); //跳过实时标记
					long data_length = raf.readLong();
					
					if(isUsedOver == 0) {
						raf.seek(nFilePos);
						for (long i=0;i<data_length;i++) {
							byte byte_temp = raf.readByte();
							temp_raf.writeByte(byte_temp);
						}
					}
					
					nFilePos += data_length;
		
				}
				temp_raf.close();
				raf.close();
				file.delete();//删除原始文件
				tempFile.renameTo(new File(s_FilePath)); //重命名新文件
				
				// Reopening on the renamed file and taking its length keeps later writes appending
				// and limits read scans to the kept records.
				raf = new RandomAccessFile(s_FilePath,"rw");
				fileSize = raf.length();
				raf.seek(fileSize); //将文件流指针指向至文件尾部
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		isFileReWriteOver = true;
		
		return true;
	}	
	
	boolean writeDataToFile(AttachData data){
		//把数据写入文件
		if(data == null) return false;
		if(raf == null) return false;
		long nStartBytes = -1;
		try {
			if(isCapacityUsedOver)  return false;
			
			raf.seek(raf.length()); //追加到文件尾部(读取后指针不在尾部)
			nStartBytes = raf.getFilePointer(); //获取文件当前指针位置	
			//写入标记和数据总和
			raf.writeByte(data.isUsedOver);
			raf.writeByte(data.isRealtime);
			long nInsertPoint = raf.getFilePointer(); //获取文件当前指针位置，空出8个字节，之后插入写入的数据总和
			raf.writeLong(0);
			
			//写入AttachData中其他有用信息
			raf.writeInt(data.ip);
			raf.writeByte(data.jailbroken);
			raf.writeChar(data.type);
			raf.writeInt(data.timestamp);
			
			raf.writeUTF(data.udid);
			raf.writeUTF(data.user_id);
			raf.writeUTF(data.device_type);
			raf.writeUTF(data.carrier_name);
			raf.writeUTF(data.firmware_version);
			raf.writeUTF(data.language);
			raf.writeUTF(data.region);
			raf.writeUTF(data.OS_name);
			raf.writeUTF(data.resolution_name);
			
			for (int i=0;i<data.stringVec.size();i++) {	
				raf.writeUTF(data.stringVec.get(i));
			}
		
			long nEndBytes = raf.getFilePointer(); //获取文件当前指针
			// Spans from the used flag to the last string. For example, a record with nine empty
			// strings and an empty list is 10 header + 11 fixed + 9×2 = 39 bytes; the length is
			// patched into the reserved slot once the body is written.
			long nTotalBytes = nEndBytes-nStartBytes;
			
			raf.seek(nInsertPoint);
			raf.writeLong(nTotalBytes); //写入该条数据流总共的字节大小
			raf.seek(nEndBytes); //把指针置尾
			
			//计算文件大小是否已经超过指定值
			if(fileSize + nTotalBytes > maxSize) {
				isCapacityUsedOver = true;	
			}
			fileSize += nTotalBytes;
		
		} catch (Exception e) {
			e.printStackTrace();
			// A record that failed part way (a null string, say) is cut off again, so no record
			// with a zero length is left for the read and rewrite loops.
			try {
				if(nStartBytes >= 0) raf.setLength(nStartBytes);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		return true;
		
	}
	
	boolean readDataFromFile(AttachData data){
		//从文件里面取出数据（优先提取实时数据）
		if(fileSize == 0) {
			return false;
		}

		long nPointStart = 0;
		long nPointTemp = -1;
		try {
			// Returns the first unused realtime record at once and otherwise remembers the first
			// unused record, so realtime records are served before ordinary ones.
			do {
				raf.seek(nPointStart);
				byte isUsedOver = raf.readByte();
				byte isRealtime = raf.readByte();
				long data_length = raf.readLong();
				if(isUsedOver == 0) {
					if(isRealtime == 1) {
						return readData(data,nPointStart);
					}
					
					if(nPointTemp == -1) {
						nPointTemp = nPointStart;
					}
				}
				
				nPointStart += data_length;
			}while(nPointStart < fileSize-1);
			
			if(nPointTemp == -1) return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
	
		return readData(data,nPointTemp);
	}
	
	boolean readData(AttachData data,long nPointStart) {
		//根据指定的位置,从文件提取数据
		if(raf == null || data == null || nPointStart < 0) return false;
		try {	
			raf.seek(nPointStart);
			data.isUsedOver = raf.readByte();
			data.isRealtime = raf.readByte();
			long data_length = raf.readLong();
			long nPointEnd = nPointStart+data_length;

			data.ip = raf.readInt();
			data.jailbroken = raf.readByte();
			data.type = raf.readChar();
			data.timestamp = raf.readInt();
			
			data.udid = raf.readUTF();
			data.user_id = raf.readUTF();
			data.device_type = raf.readUTF();
			data.carrier_name = raf.readUTF();
			data.firmware_version = raf.readUTF();
			data.language = raf.readUTF();
			data.region = raf.readUTF();
			data.OS_name= raf.readUTF();
			data.resolution_name = raf.readUTF();
			
			long nTempPoint = raf.getFilePointer();
			// The extra strings carry no count; they are read until the pointer reaches the end
			// given by the record's stored length.
			while(nTempPoint < nPointEnd) {
				data.stringVec.add(raf.readUTF());
				
				nTempPoint = raf.getFilePointer();
			}
			
			// Marking the record used is what stops readDataFromFile from returning it again; the
			// pointer is left just after the flag, which is why writes seek to the end first.
			raf.seek(nPointStart);
			raf.writeByte(1); //写入数据已经提取完成的标志
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
		
		return true;
	}
}
