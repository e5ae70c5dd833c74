/*
 * Reacts to taps on an ID brick by switching the device into ID mode and asking for a new sensor
 * ID in a dialog. The dialog's field accepts up to eight hex digits. Confirming a non-empty value
 * sends a TpmsSensorInfo with the brick's position and the padded ID through the application, and
 * declining sends NORMAL. As a TpmsApplication.TpmsHandler it only logs most callbacks, but a
 * sensor learning success may set the application's sensorcount and always asks for sensor info
 * again. registerTpmsHandler and unregisterTpmsHandler tie this object to the application.
 */
package com.fenreren.tmps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreren.tmps.brick.IdBrick;

import java.util.ArrayList;

public class IdBrick_Listener implements View.OnClickListener, TpmsApplication.TpmsHandler {
	TpmsApplication mApplication;
	/**
	 * Bricks this listener answers for; the constructor adds one, and onClick reacts only to a
	 * view found here.
	 */
	ArrayList<IdBrick> id_array = new ArrayList<IdBrick>();
	Context context;

	public IdBrick_Listener(Context context, IdBrick id) {
		// The cast requires the application object to be a TpmsApplication; any other class throws
		// ClassCastException here.
		mApplication = (TpmsApplication) context.getApplicationContext();
		id_array.add(id);
		this.context=context;
	}
	
	final CharSequence[] choicelist = {"洩壓配對", "ID配對", "更換感測器" };
	@Override
	public void onClick(View v) {
		for(IdBrick idBrick : id_array) {
			// This is an identity comparison.
			if(v == idBrick) {
				Log.e("IdBrick_Listener",idBrick.pos2);
				Log.e("IdBrick_Listener",idBrick.id2);
				// IDMODE goes out before the dialog opens; only the negative button sends NORMAL
				// afterwards.
				mApplication.sendCommand(TpmsApplication.IDMODE);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.change_sensor_info));
				final EditText editText = new EditText(context);
				editText.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) 
					{
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) 
					{
					}
					@Override
					public void afterTextChanged(Editable s)
					{
						// Only up to 8 hex digits are accepted; drop the character just typed otherwise
						String RegularExpressionRule = "|[a-fA-F0-9]{1,8}";
						String value = editText.getText().toString();
						boolean showMessage = true;

						if(!value.matches(RegularExpressionRule)){
							if (value.length() == 0) {
								showMessage = false;
							} else if (value.length() == 1) {
								// Clearing the field fires afterTextChanged again with an empty
								// text, which matches, so the check stops there.
								editText.setText("");
							} else {
								// The character before the cursor goes, or the last one when setText
								// has put the cursor at the start. The delete fires afterTextChanged
								// again, so the shortened text is re-checked, and the cursor stays.
								int cursor = editText.getSelectionEnd() > 0 ? editText.getSelectionEnd() : value.length();
								// Example: typing "G" after "12" leaves "12G" with the cursor at
								// 3, so the range 2 to 3 is deleted and "12" remains.
								s.delete(cursor-1, cursor);
							}

							if (showMessage) {
								Toast.makeText(IdBrick_Listener.this.context, IdBrick_Listener.this.context.getResources().getString(R.string.input_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				builder.setView(editText);
				builder.setPositiveButton(context.getResources().getString(R.string.change),new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int i) 
					{
						// An empty field sends nothing. Upper-casing matches the uppercase hex
						// that TpmsSensorInfo produces when it decodes IDs; leading zeros fill a shorter ID
						// to the 8 digits the frame needs.
						if(editText.getText()!=null&&!"".equals(editText.getText().toString()))
	          	        		{
	          	            			TpmsSensorInfo sensorinfo = new TpmsSensorInfo();
							// Example: "a1b" becomes "A1B", "%8s" pads it with five leading
							// spaces, and the spaces turn into zeros, giving "00000A1B". The
							// filter caps input at eight digits, so nothing is cut.
							sensorinfo.setId(String.format("%8s", editText.getText().toString().toUpperCase()).replace(' ', '0'));
							// The position comes from the brick tapped in onClick, captured by
							// this handler.
							sensorinfo.setPos(idBrick.pos2);
							mApplication.sendChangeSensor(sensorinfo);
	          	        		}
					}
				});
		        	builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
        			{
		            		@Override
				     	public void onClick(DialogInterface dialog, int i) 
					{
						// Sending NORMAL leaves the ID mode entered when the dialog opened.
						mApplication.sendCommand(TpmsApplication.NORMAL);
						dialog.cancel();
					}
				});
				// A non-cancelable dialog cannot be dismissed with the back key, so it closes only
				// through one of the two button handlers.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	@Override
	public void onTpmsReceivedCommand() {
		Log.d("IdBrick_Listener","onTpmsReceivedCommand");
	}

	@Override
	public void onAppReceivedData(TpmsSensorData data) {
		Log.d("IdBrick_Listener","onAppReceivedData");
	}

	@Override
	public void onAppCheckAlarmSetting() {
		Log.d("IdBrick_Listener","onAppCheckAlarmSetting");
	}

	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo data) {
		Log.d("IdBrick_Listener","onAppReceivedSensorInfo");
		
	}

	@Override
	public void onTpmsLearningFinish() {
		Log.d("IdBrick_Listener","onTpmsLearningFinish");
		
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
		Log.d("IdBrick_Listener","onTpmsSensorLearningSuccess");
		Log.d("MainActivity","onTpmsSensorLearningSuccess : " + info.Id);
		// A learned ID equal to TpmsApplication.ST sets the application's sensorcount to 5; in
		// every case RETURNSENSORINFO is then requested.
		if(info.Id.equals(TpmsApplication.ST)) {
			mApplication.sensorcount = 5;
		}
		mApplication.sendCommand(TpmsApplication.RETURNSENSORINFO);
	}

	@Override
	public void onAutoCloseActivity() {
		
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		Log.d("IdBrick_Listener","onBluetoothState");
	}

	@Override
	public void onAppReceivedSensorCount(int count) {
		Log.d("IdBrick_Listener","onAppReceivedSensorCount");
		
	}

	@Override
	public void onStartRead() {
		Log.d("IdBrick_Listener","onStartRead");
		
	}

	@Override
	public void onThemeCahnge() {
		Log.d("IdBrick_Listener","onThemeCahnge");
		
	}

	@Override
	public void onPreviewCar(int imgid) {
		Log.d("IdBrick_Listener","onPreviewCar");
		
	}

	@Override
	public void onPreviewBackground(int imgid) {
		Log.d("IdBrick_Listener","onPreviewBackground");
		
	}

	@Override
	public void onWarningOnOff(boolean mode) {
		Log.d("IdBrick_Listener","onWarningOnOff");
		
	}

	/**
	 * Passes this object to the application's registerTpmsHandler; pair it with
	 * unregisterTpmsHandler when the listener is no longer needed.
	 */
	public void registerTpmsHandler() {
		mApplication.registerTpmsHandler(this);
	}
	
	public void unregisterTpmsHandler() {
		mApplication.unregisterTpmsHandler(this);
	}
}
