/*
 * Decodes a 3-byte learning-success frame: when byte 2 equals the nibble sum of bytes 0 and 1, Id
 * becomes byte 1 as two uppercase hex digits, otherwise it stays null.
 */
package com.fenreren.tmps;

import android.util.Log;

import java.io.Serializable;

public class TpmsSensorLearningSuccess implements Serializable {
	private static final long serialVersionUID = 908760779922903917L;
	public String Id;
	
	public TpmsSensorLearningSuccess()
    {
        
    }

	public TpmsSensorLearningSuccess(byte[] data)
	{
		int sum;
		sum = ((data[0]>>4)&0x0F)+(data[0]&0x0F)+((data[1]>>4)&0x0F)+(data[1]&0x0F);
		Log.d("SUM", ""+sum);
		Log.d("SUM", ""+(data[2]&0xFF));
		if(sum==(data[2]&0xFF))
		{
			Id = String.format("%02X", data[1]);
		}
	}
}
