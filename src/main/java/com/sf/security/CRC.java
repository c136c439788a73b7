package com.sf.security;

public enum CRC {
	INSTANCE;

//	 Calc Cyclic Redundancy Checks 
	public long crc64(byte[] value) {
		return CRC64.getValue(value);
	}

//	 Calc Cyclic Redundancy Checks 
	public long crc64(String value)
	{
		return CRC64.getValue(value);
	}
}
