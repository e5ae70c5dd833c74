/*
 * Carries one tyre reading: position, pressure, temperature, battery and status as strings. The
 * byte constructor decodes a 6-byte frame only when byte 5 equals the nibble sum of bytes 0 to 4.
 * Otherwise the fields are set through the chained setters.
 */
package com.fenreren.tmps;

import java.io.Serializable;

public class TpmsSensorData implements Serializable {
	private static final long serialVersionUID = -715622528546521418L;
	/**
	 * LeftFront
	 * LeftBack
	 * RightFront
	 * RightBack
	 * Spare
	 *
	 */
    public enum POS {
    	/**
    	 * Decoding fills pos2 from the frame; pos is set only through setPos(POS).
    	 */
    	LF,LB,RF,RB,ST;
    }

    public String header = "FE";
    public POS pos;
    public String pos2;
    public String pressure;
    public String temperature;
    public String batterystatus;
    public String tpmsstatus;

    public TpmsSensorData()
    {
        
    }

    public TpmsSensorData(byte[] data)
    {
		int sum;
		sum = ((data[0]>>4)&0x0F)+(data[0]&0x0F)+((data[1]>>4)&0x0F)+(data[1]&0x0F)+((data[2]>>4)&0x0F)+(data[2]&0x0F)+((data[3]>>4)&0x0F)+(data[3]&0x0F)+((data[4]>>4)&0x0F)+(data[4]&0x0F);
		if(sum==(data[5]&0xFF))
		{
			// data[1] is boxed as a Byte, and %X prints a negative Byte unsigned, so 0xFF gives
			// "FF".
			pos2 = String.format("%02X", data[1]);
			pressure = String.valueOf(data[2]&0xFF);
			// Bit 2 of byte 4 marks a negative temperature and byte 3 holds its size, so 0x0A with
			// the bit set gives "-10".
			if(((data[4]>>2)&0x1)==1)
				temperature = String.valueOf(0-(data[3]&0xFF));
			else
				temperature = String.valueOf(data[3]&0xFF);
			// The high nibble of byte 4 is the status and its low two bits the battery; 0x32 gives
			// status "3", battery "2" and a positive temperature.
			tpmsstatus = String.valueOf((data[4]>>4)&0x0F);
			batterystatus = String.valueOf(data[4]&0x3);
		}
    }
    
    public TpmsSensorData setPos(TpmsSensorData.POS pos)
    {
		this.pos=pos;
		return this;
    }
	public TpmsSensorData setPos(String pos)
	{
		pos2 = pos;
		return this;
	}
    public TpmsSensorData setPressure(String value)
    {
		pressure=value;
		return this;
    }
    
    public TpmsSensorData setTemperature(String value)
    {
		temperature=value;
		return this;
    }       
    
    public TpmsSensorData setBatteryStatus(String status)
    {
		batterystatus=status;
		return this;
    }
    
    public TpmsSensorData setTpmsStatus(String status)
    {
    	tpmsstatus=status;
		return this;
    }
    
    public boolean toCheck(){
        return false;
    }
    
    @Override
    public String toString() {
        
    	return "TpmsSensorData : POS = " + pos2
    		+ " PRESSURE = " + pressure
    		+ " TEMPERATURE = " + temperature
    		+ " BATTERYSTATUS = " + batterystatus
    		+ " TPMSSTATUS = " + tpmsstatus;
    }

	/**
	 * Unlike the other decoders here, this returns null when a pair is not hex.
	 */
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
		    	if (buffer > 128)
		    		buffer = buffer - 256;

		    	byte_data[i] = (byte) buffer;
		    }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    return byte_data;
	}
}
