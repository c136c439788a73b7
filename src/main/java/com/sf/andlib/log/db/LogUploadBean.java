/*
 * Plain holder for one upload-task row, whose public fields mirror the log_upload columns and are
 * copied to and from the table by LogUploadDao.
 */
package com.sf.andlib.log.db;

public class LogUploadBean {
	
	public long id;
	public long checksum;
	public String filePath;
	public String url;
	public String headers;
	public String otherBody;
	public String fileName;
	public String fileValue;
	public long upStart;
	public long upEnd;
	public String userTag;
	public String msgTag;
	/**
	 * The DAO's queries pick state 3 for retry and treat anything other than 4 as not yet
	 * uploaded.
	 */
	public int state = 1;// 失败3 成功4
	public long compressFileStartTime;
	public long compressFileEndTime;
	public String logTag;
	public int failCount;
	public String createTime;
	public String filePathParent;

	@Override
	public LogUploadBean clone() {
		// Copies every field except id, which stays 0 in the copy.
		LogUploadBean b = new LogUploadBean();
		b.checksum = checksum;
		b.filePath = filePath;
		b.url = url;
		b.headers = headers;
		b.otherBody = otherBody;
		b.fileName = fileName;
		b.fileValue = fileValue;
		b.upStart = upStart;
		b.upEnd = upEnd;
		b.userTag = userTag;
		b.msgTag = msgTag;
		b.state = state;
		b.compressFileStartTime = compressFileStartTime;
		b.compressFileEndTime = compressFileEndTime;
		b.logTag = logTag;
		b.failCount = failCount;
		b.createTime = createTime;
		b.filePathParent = filePathParent;
		return b;
	}
}
