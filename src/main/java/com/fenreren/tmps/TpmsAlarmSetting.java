/*
 * Holds the alarm settings frame: header E3, pressure unit, temperature unit, and the front, back,
 * temperature and spare thresholds. Each value is kept both as an int and as a two-digit uppercase
 * hex string. The setters update both and clamp a threshold to a range chosen by the unit already
 * set, so units should be set first. The byte constructor fills the fields from an 8-byte frame
 * only when its checksum holds. toSend joins the hex strings and turns them into bytes with the
 * same nibble-sum checksum appended.
 */
package com.fenreren.tmps;

import android.util.Log;

import java.io.Serializable;

public class TpmsAlarmSetting implements Serializable {
	private static final long serialVersionUID = 5501870514749996006L;
	public String Header = "E3";
	public String PressUnit;
	public String TempUnit;
	public String FrontSet;
	public String BackSet;
	public String TempSet;
	public String SpareSet;
	public int pressunit;
	public int tempunit;
	public int frontset;
	public int backset;
	public int tempset;
	public int spareset;

	public TpmsAlarmSetting(){

	}

	public TpmsAlarmSetting(byte[] data){
		int sum;
		// Adds the high and low nibble of bytes 0 to 6; the maximum, 14 times 15 = 210, fits in
		// one unsigned byte. Example: E3 01 01 1E 1E 50 1E gives 17+1+1+15+15+5+15 = 69, so byte 7
		// must be 0x45.
		sum = ((data[0]>>4)&0x0F)+(data[0]&0x0F)+((data[1]>>4)&0x0F)+(data[1]&0x0F)+((data[2]>>4)&0x0F)+(data[2]&0x0F)+((data[3]>>4)&0x0F)+(data[3]&0x0F)+((data[4]>>4)&0x0F)+(data[4]&0x0F)+((data[5]>>4)&0x0F)+(data[5]&0x0F)+((data[6]>>4)&0x0F)+(data[6]&0x0F);
		Log.d("SUM", ""+sum);
		Log.d("SUM", ""+(data[7]&0xFF));
		// The frame needs at least 8 bytes; on a mismatch every field keeps its default, null
		// strings and zero ints.
		if(sum==(data[7]&0xFF))
		{
			pressunit = data[1]&0xFF;
			PressUnit = String.format("%02X", pressunit);
			tempunit = data[2]&0xFF;
			TempUnit = String.format("%02X", tempunit);
			frontset = data[3]&0xFF;
			FrontSet = String.format("%02X", frontset);
			backset = data[4]&0xFF;
			BackSet = String.format("%02X", backset);
			spareset = data[6]&0xFF;
			SpareSet = String.format("%02X", spareset);
			// For pressure unit 2 only the int thresholds are raised by 100; the hex strings keep
			// the raw bytes, so a raw 0x8C gives frontset 240 and FrontSet "8C".
			if(pressunit==2){frontset=frontset+100;backset=backset+100;spareset=spareset+100;}
			tempset = data[5]&0xFF;
			TempSet = String.format("%02X", tempset);
		}
	}

	/**
	 * Each setter returns this so calls can be chained.
	 */
	public TpmsAlarmSetting setPressUnit(int value)
	{
		pressunit=value;
		PressUnit = String.format("%02X", value);
		return this;
	}

	public TpmsAlarmSetting setTempUnit(int value)
	{
		tempunit=value;
		TempUnit = String.format("%02X", value);
		return this;
	}

	public TpmsAlarmSetting setFrontSet(int value)
	{
		int value_check=value;

		Log.d("20161206", "value " + value);
		Log.d("20161206", "pressunit " + pressunit);
		// Unit 1 clamps to 27..50, unit 2 to 90..250 and unit 3 to 19..35; any other unit keeps
		// the value as is. Example: 20 under unit 1 becomes 27. The bounds keep the value within
		// one byte, so the hex string stays two digits.
		switch (pressunit)
		{
			case 1:
				if (value < 27)
					value_check = 27;

				if (value > 50)
					value_check = 50;
				break;
			case 2:
				if (value < 90)
					value_check = 90;

				if (value > 250)
					value_check = 250;
				break;
			case 3:
				if (value < 19)
					value_check = 19;

				if (value > 35)
					value_check = 35;
				break;
			default:
				break;
		}
		Log.d("20161206", "value_check " + value_check);
		frontset=value_check;
		FrontSet = String.format("%02X", value_check);
		return this;
	}

	public TpmsAlarmSetting setBackSet(int value)
	{
		int value_check=value;
		switch (pressunit)
		{
			case 1:
				if (value < 27)
					value_check = 27;

				if (value > 50)
					value_check = 50;
				break;
			case 2:
				if (value < 90)
					value_check = 90;

				if (value > 250)
					value_check = 250;
				break;
			case 3:
				if (value < 19)
					value_check = 19;

				if (value > 35)
					value_check = 35;
				break;
			default:
				break;
		}
		backset=value_check;
		BackSet = String.format("%02X", value_check);
		return this;
	}

	public TpmsAlarmSetting setTempSet(int value)
	{
		int value_check=value;
		// Unit 1 clamps to 60..99 and unit 2 to 140..210; other units leave the value unchanged,
		// so 100 under unit 1 becomes 99.
		switch (tempunit)
		{
			case 1:
				if (value < 60)
					value_check = 60;

				if (value > 99)
					value_check = 99;
				break;
			case 2:
				if (value < 140)
					value_check = 140;

				if (value > 210)
					value_check = 210;
				break;
			default:
				break;
		}
		tempset=value_check;
		TempSet = String.format("%02X", value_check);
		return this;
	}

	public TpmsAlarmSetting setSpareSet(int value)
	{
		int value_check=value;
		switch (pressunit)
		{
			case 1:
				if (value < 27)
					value_check = 27;

				if (value > 50)
					value_check = 50;
				break;
			case 2:
				if (value < 90)
					value_check = 90;

				if (value > 250)
					value_check = 250;
				break;
			case 3:
				if (value < 19)
					value_check = 19;

				if (value > 35)
					value_check = 35;
				break;
			default:
				break;
		}
		spareset=value_check;
		SpareSet = String.format("%02X", value_check);
		return this;
	}

	@Override
    public String toString() {
        
		return "TpmsAlarmSetting : HEADER = " + Header
    		+ " PRESSUNIT = " + PressUnit
    		+ " TEMPUNIT = " + TempUnit
    		+ " FRONTSET = " + FrontSet
    		+ " BACKSET = " + BackSet
    		+ " TEMPSET = " + TempSet
    		+ " SPARESET = " + SpareSet;
    }
	
	/**
	 * All six strings must be set and two digits long, giving 14 hex characters, a 7-byte body and
	 * one checksum byte.
	 */
	public byte[] toSend()
	{
		Log.e("Bibby", toString());
		String command;
		byte[] senddata;
        command = Header+PressUnit+TempUnit+FrontSet+BackSet+TempSet+SpareSet;
		Log.d("20161209","command : "+ command);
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
		    	// The cast to byte wraps values above 127 on its own, so "C8" (200) ends up as -56
		    	// either way.
		    	if (buffer > 128)
		    		buffer = buffer - 256;

		    	byte_data[i] = (byte) buffer;
		    }
	    }
	    catch (Exception e)
	    {
	    	// On a pair that is not hex, the array is returned filled up to that pair, with zeros
	    	// after it.
	    	e.printStackTrace();
	    }
	    return byte_data;
	}

    /**
     * Reads bytes 0 to 6 for the checksum whatever the length, so the string needs at least 14 hex
     * characters; a shorter one throws ArrayIndexOutOfBoundsException.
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
            // A bad pair still yields a frame: the zero-filled rest is checksummed and returned.
            e.printStackTrace();
        }

        // Checksum is the sum of all nibbles of the first seven bytes
        byte_data[str_length]=(byte)(((byte_data[0]>>4)&0x0F)+(byte_data[0]&0x0F)+((byte_data[1]>>4)&0x0F)+(byte_data[1]&0x0F)+((byte_data[2]>>4)&0x0F)+(byte_data[2]&0x0F)+((byte_data[3]>>4)&0x0F)
                +(byte_data[3]&0x0F)+((byte_data[4]>>4)&0x0F)+(byte_data[4]&0x0F)+((byte_data[5]>>4)&0x0F)+(byte_data[5]&0x0F)+((byte_data[6]>>4)&0x0F)+(byte_data[6]&0x0F)&0xFF);
        return byte_data;
    }
}
