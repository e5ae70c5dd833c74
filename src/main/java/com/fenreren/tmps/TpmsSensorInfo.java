/*
 * Carries a sensor's position and four-byte ID. The byte constructor takes them from a 7-byte
 * frame whose byte 6 must equal the nibble sum of bytes 0 to 5. Otherwise callers set them, and
 * toSend encodes header E5, position and ID with that checksum appended.
 */
package com.fenreren.tmps;

import android.util.Log;

import java.io.Serializable;

public class TpmsSensorInfo implements Serializable {
	private static final long serialVersionUID = 6144801463685684445L;
	public String Header = "E5";
	public String Pos;
	public String Id;
	
	public TpmsSensorInfo()
    {
        
    }

	public TpmsSensorInfo(byte[] data)
	{
		int sum;
		sum = ((data[0]>>4)&0x0F)+(data[0]&0x0F)+((data[1]>>4)&0x0F)+(data[1]&0x0F)+((data[2]>>4)&0x0F)+(data[2]&0x0F)+((data[3]>>4)&0x0F)+(data[3]&0x0F)+((data[4]>>4)&0x0F)+(data[4]&0x0F)+((data[5]>>4)&0x0F)+(data[5]&0x0F);
		Log.d("SUM", ""+sum);
		Log.d("SUM", ""+(data[6]&0xFF));
		// On a mismatch Pos and Id stay null; the frame needs at least 7 bytes.
		if(sum==(data[6]&0xFF))
		{
			Pos = String.format("%02X", data[1]);

			// Bytes 2 to 5 become eight uppercase hex digits, so 00 1A 2B 3C gives "001A2B3C".
			Id = String.format("%02X", data[2])+String.format("%02X", data[3])+String.format("%02X", data[4])+String.format("%02X", data[5]);
		}
	}
    
    public TpmsSensorInfo setId(String ID)
    {
    	Id = ID;
		return this;
    }
    
    public TpmsSensorInfo setPos(String POS)
    {
    	Pos = POS;
		return this;
    }
    
    @Override
    public String toString() {
        
		return "TpmsSensorInfo : POS = " + Pos
    		+ " ID = " + Id;
    }
    
    /**
     * Pos must be two hex digits and Id eight, giving 12 characters, six bytes and a seventh slot
     * for the checksum. That slot is still zero when the checksum reads byte 6, so the sum covers
     * just the six data bytes, as the byte constructor expects.
     */
    public byte[] toSend()
	{
		String command;
		byte[] senddata;
        command = Header+Pos+Id;
        senddata=getHexStringToHexAddChecksum(command);
        return senddata;
	}
    
    public byte[] getHexStringToHex(String str_value)
	{
		byte[] byte_data;
	    int str_length = str_value.length()/2;
	    byte_data = new byte[str_length];
	    try
	    {
		    for (int i=0; i<str_length; i++)
		    {
		    	String st = str_value.substring(0, 2);
		    	str_value = str_value.substring(2);
		    	int buffer = Integer.parseInt(st, 16);
		    	// The byte cast alone already maps values above 127 to negatives.
		    	if (buffer > 128)
		    		buffer = buffer - 256;

		    	byte_data[i] = (byte) buffer;
		    }
	    }
	    catch (Exception e)
	    {
	    	// Here a bad pair returns the array filled only up to that pair.
	    	e.printStackTrace();
	    }
	    return byte_data;
	}

	/**
	 * An odd trailing hex digit is dropped. The checksum takes the last slot. Returns null when a
	 * pair is not hex.
	 */
	public byte[] getHexStringToHexAddChecksum(String str_value)
	{
		byte[] byte_data;
		int str_length = str_value.length()/2;
		// Last byte is reserved for the checksum
		byte_data = new byte[str_length + 1];
		try
		{
			for (int i=0; i<str_length; i++)
			{
				String st = str_value.substring(0, 2);
				str_value = str_value.substring(2);
				int buffer = Integer.parseInt(st, 16);
				if (buffer > 128)
					buffer = buffer - 256;

				byte_data[i] = (byte) buffer;
			}
		}
		catch (Exception e)
		{
			// A Pos or Id that is not hex gives no frame, and nothing is sent.
			e.printStackTrace();
			return null;
		}

		// Checksum is the sum of all nibbles of the first seven bytes
		byte_data[str_length]=(byte)(((byte_data[0]>>4)&0x0F)+(byte_data[0]&0x0F)+((byte_data[1]>>4)&0x0F)+(byte_data[1]&0x0F)+((byte_data[2]>>4)&0x0F)+(byte_data[2]&0x0F)+((byte_data[3]>>4)&0x0F)
				+(byte_data[3]&0x0F)+((byte_data[4]>>4)&0x0F)+(byte_data[4]&0x0F)+((byte_data[5]>>4)&0x0F)+(byte_data[5]&0x0F)+((byte_data[6]>>4)&0x0F)+(byte_data[6]&0x0F)&0xFF);
		return byte_data;
	}
}
