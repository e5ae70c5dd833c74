/*
 * Drives two ways of re-pairing tyre sensors from a car screen of IdBrick check boxes, chosen by
 * Mode: Mode 1 swaps the sensors of exactly two selected bricks, and Mode 2 walks the fixed
 * position queue in pos_array and learns each selected position in turn. Check box clicks in
 * onClick collect the selected bricks into change_id_array, and startChangingTrigger opens a
 * confirm dialog whose Yes button sends the first command. After that, the TpmsHandler callbacks
 * onTpmsReceivedCommand, onTpmsLearningFinish and onTpmsSensorLearningSuccess read the shared
 * command field, the IDMODE and RELIEFMODE flags and the queue to decide the next command.
 * Callbacks arrive only after registerTpmsHandler has been called.
 */
package com.fenreren.tmps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fenreren.tmps.activitys.SensorLearningCar;
import com.fenreren.tmps.brick.IdBrick;

import java.util.ArrayList;

public class IdBrick_ChangeListener2 implements View.OnClickListener,
		TpmsApplication.TpmsHandler {
    public static final String TAG = IdBrick_ChangeListener2.class.getSimpleName();
	TpmsApplication mApplication;
	Context context;
	/**
	 * Every brick shown on screen, used to find the brick whose check box was clicked and to hide
	 * or uncheck all of them after a run.
	 */
	ArrayList<IdBrick> id_array = new ArrayList<IdBrick>();
	final CharSequence[] choicelist = { "洩壓配對", "ID配對", "更換感測器" };
	/**
	 * Last command this object sent to the application; the callbacks branch on it to pick the
	 * next step.
	 */
	String command;
	/**
	 * 1 selects the two-sensor swap and 2 selects the position walk; any other value only collects
	 * selections in onClick and does nothing in startChangingTrigger.
	 */
	int Mode = -1;
	/**
	 * Bricks the user has ticked, in tick order; in Mode 1 index 0 and index 1 are the two sensors
	 * being swapped.
	 */
	ArrayList<IdBrick> change_id_array = new ArrayList<IdBrick>();
	/**
	 * Queue of positions still to visit in Mode 2; the head is the position being handled now.
	 */
	ArrayList<String> pos_array = new ArrayList<String>();
	/**
	 * Counts learning-success callbacks during one Mode 1 swap, so the first and second halves of
	 * the swap can be told apart.
	 */
	int change_count = 0;

	/**
	 * True while a Mode 1 swap is in progress; RELIEFMODE plays the same role for Mode 2.
	 */
	boolean IDMODE = false;
	boolean RELIEFMODE = false;

	public IdBrick_ChangeListener2(Context context, final int Mode) {
		Log.e("IdBrick_ChangeListener",
				"IdBrick_ChangeListener(Context context, final int Mode)");
		mApplication = (TpmsApplication) context.getApplicationContext();
		this.Mode = Mode;
		this.context = context;
        // Fill the queue now so the first Mode 2 run starts from the full position list.
        init_pos_array();
	}
	
	public IdBrick_ChangeListener2(Context context, IdBrick id, final int Mode) {
		Log.e("IdBrick_ChangeListener",
				"IdBrick_ChangeListener(Context context, IdBrick id, final int Mode)");
		mApplication = (TpmsApplication) context.getApplicationContext();
		this.Mode = Mode;
		id_array.add(id);
		this.context = context;
        init_pos_array();
	}

	/**
	 * Adds a brick unless one with the same pos2 is already held, so the first brick added for a
	 * position wins and later ones are dropped.
	 */
	public void addIdBrick(IdBrick id) {
		Log.d("IdBrick_ChangeListener", "addIdBrick : " + id.pos2);
		Log.d("IdBrick_ChangeListener", "addIdBrick : " + id.id2);
		if (id_array.size() != 0) {
			
				for (IdBrick idBrick : id_array) {
		
					if (idBrick.pos2.equals(id.pos2)) {
					
						return;
					}
				}
				id_array.add(id);
		}
		else{
			
			id_array.add(id);
			
		}
	}

	/**
	 * Replaces the held list with the caller's list object itself, so later changes to that list
	 * are seen here, and the pos2 check in addIdBrick is skipped.
	 */
	public void addIdBrickArray(ArrayList<IdBrick> id_array) {
	
		for (IdBrick idBrick : id_array) {
			Log.d("IdBrick_ChangeListener", "addIdBrickArray : " + idBrick.pos2);
			Log.d("IdBrick_ChangeListener", "addIdBrickArray : " + idBrick.id2);
		}
		this.id_array = id_array;
	}

	@Override
	public void onTpmsReceivedCommand() {
		Log.d("IdBrick_ChangeListener", "onTpmsReceivedCommand");

		// Mode 1 tail: after the swap, RETURNSENSORINFO is followed by NORMAL, and once NORMAL has
		// been sent the run ends with a success toast.
		if (Mode == 1) {
			if (IDMODE) {
				if (command.equals(TpmsApplication.RETURNSENSORINFO)) {
						
						command=TpmsApplication.NORMAL;
	
						mApplication.sendCommand(command);
				
				}
				else if(command.equals(TpmsApplication.NORMAL)){
					IDMODE = false;

					Toast.makeText(context,
							context.getResources().getString(R.string.change_success2),
							Toast.LENGTH_SHORT).show();

					
					
				}
			}
		}

		if (Mode == 2) {
			if (RELIEFMODE) {

				// Run just started: if the head position (RF on a fresh queue) is not selected,
				// send JUMP to skip it; if it is selected, send nothing and wait for
				// onTpmsLearningFinish.
				if (command.equals(TpmsApplication.RELIEFMODE)) {
					Log.e(TAG, "RELIEFMODE pos_array.size() : "
							+ pos_array.size());

					if (pos_array.size() != 0) {

						boolean HaveFound = false;
						for (IdBrick idBrick : change_id_array) {

							if (idBrick.pos2.equals(pos_array.get(0))) {
								Log.e(TAG, "RELIEFMODE HaveFound pos_array.get(0) : " +pos_array.get(0));
							
								HaveFound = true;
								break;
							}

						}

						if (HaveFound != true) {
							command = TpmsApplication.JUMP;
							//Jump

							mApplication.sendCommand(command);
						}

					
					}
				} else if (command.equals(TpmsApplication.JUMP)) {
					
					
					
					// JUMP handling: drop the head, then look at the new head. Example with only
					// LB selected: RF is dropped, RB is not selected and four positions remain, so
					// JUMP is sent again; on the next pass RB is dropped, LB is selected, and
					// nothing is sent until learning finishes.
					if (pos_array.size() != 0) {
						pos_array.remove(0);
						Log.e(TAG, "JUMP pos_array.size() : "
								+ pos_array.size());
						
						if (pos_array.size() != 0) {

							boolean HaveFound = false;
							for (IdBrick idBrick : change_id_array) {

								if (idBrick.pos2.equals(pos_array.get(0))) {
									Log.e(TAG, "JUMP HaveFound pos_array.get(0) : " +pos_array.get(0));
									HaveFound = true;
									break;
								}

							}

							if (HaveFound != true) {
							
								// When the new head is the last position left and is not selected,
								// send NORMAL instead of JUMP, which ends the walk.
								if (pos_array.size() != 1) {

				
						      		command = TpmsApplication.JUMP;
				
						       	mApplication.sendCommand(command);
		
								}

								else {

			
									command = TpmsApplication.NORMAL;
	
									mApplication.sendCommand(command);

								}
							}
						}
						
						else {

			
							command = TpmsApplication.NORMAL;
	
							mApplication.sendCommand(command);

						}
					}
					else{
						// The queue was already empty, so the walk is ended with NORMAL.
						command = TpmsApplication.NORMAL;
				
					
						mApplication.sendCommand(command);
					}

				} else if (command.equals(TpmsApplication.RETURNSENSORINFO)) {
				
					// RETURNSENSORINFO follows a learned position: drop it and move on with the
					// same rule as JUMP. Continuing the LB example: LB is dropped and LF remains
					// unselected with two left, so JUMP is sent; that drops LF and leaves only ST,
					// which is unselected, so NORMAL is sent.
					if (pos_array.size() != 0) {
						pos_array.remove(0);
						Log.e(TAG, "RETURNSENSORINFO pos_array.size() : "
								+ pos_array.size());
						if (pos_array.size() != 0) {

							boolean HaveFound = false;
							for (IdBrick idBrick : change_id_array) {

								if (idBrick.pos2.equals(pos_array.get(0))) {
									Log.e(TAG, "RETURNSENSORINFO HaveFound pos_array.get(0) : " +pos_array.get(0));
									HaveFound = true;
									break;
								}

							}

							if (HaveFound != true) { // 如果聽對應的不在使用者
														// 他挑選的範圍內
								if (pos_array.size() != 1) {
									
								
									command = TpmsApplication.JUMP;
							

									mApplication.sendCommand(command);
								} else {
				
									command = TpmsApplication.NORMAL;
						
									mApplication.sendCommand(command);

								}
							}
						}
						else{
					
							command = TpmsApplication.NORMAL;
				
								mApplication.sendCommand(command);
								

						}
					}else{
					
						command = TpmsApplication.NORMAL;
				
							mApplication.sendCommand(command);
							

					}
				}
			
					
				else if (command.equals(TpmsApplication.NORMAL)) { // 離開進入一般模式
					
					// End of a Mode 2 run: clear the flag, hide every frame, clear the selection
					// and refill the queue so the next run starts from RF again.
					RELIEFMODE = false;
					
					Log.e(TAG, "NORMAL pos_array.size() : " + pos_array.size());
					for (IdBrick idBrick : id_array) {
						idBrick.setCheckFrameInvisible();
					}
					change_id_array.clear();
					init_pos_array();
						
					Toast.makeText(context,
							context.getResources().getString(R.string.change_success3),
							Toast.LENGTH_SHORT).show();

				
				}

			}

		}

	}
		

	@Override
	public void onAppReceivedData(TpmsSensorData data) {
		
		Log.d("IdBrick_ChangeListener", "onAppReceivedData");
	

	}

	@Override
	public void onAppCheckAlarmSetting() {
		Log.d("IdBrick_ChangeListener", "onAppCheckAlarmSetting");

	}

	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo info) {
		Log.d("IdBrick_ChangeListener", "onAppReceivedSensorInfo");
	
	}

	@Override
	public void onTpmsLearningFinish() {
		Log.d("IdBrick_ChangeListener", "onTpmsLearningFinish");

		// Only the Mode 2 walk reacts to a finished learning step; it uses the head of pos_array
		// as the position that was just learned.
		if (Mode == 2) {
			if (RELIEFMODE) {

				// Last position left: hide its frame in both cases, then end with NORMAL if it is
				// not selected, or send RETURNSENSORINFO if it is, which empties the queue and
				// leads to NORMAL.
				if (pos_array.size() == 1) {
					boolean HaveFound = false;
					for (IdBrick idBrick : change_id_array) {

						if (idBrick.pos2.equals(pos_array.get(0))) {
		
							HaveFound = true;
							break;
						}

					}
					
					if (HaveFound != true) {
						
					
						for (IdBrick idBrick : id_array) {
							if (idBrick.pos2.equals(pos_array.get(0))) {
								idBrick.setCheckFrameInvisible();
							}
						}
						
						command = TpmsApplication.NORMAL;
						
						mApplication.sendCommand(command);
					}	
					else{
						for (IdBrick idBrick : id_array) {
							if (idBrick.pos2.equals(pos_array.get(0))) {
								idBrick.setCheckFrameInvisible();
							}
						}
		
						command = TpmsApplication.RETURNSENSORINFO;
						
						mApplication.sendCommand(command);
					}
				}	
				else{
					// More than one position left: if the head is selected, report success, hide
					// its frame and send RETURNSENSORINFO so the queue advances; if it is not
					// selected, nothing is sent.
					boolean HaveFound = false;
					for (IdBrick idBrick : change_id_array) {

						if (idBrick.pos2.equals(pos_array.get(0))) {
							HaveFound = true;
							break;
						}
					}
					if (HaveFound) {
						Toast.makeText(context,
								context.getResources().getString(R.string.change_success4),
								Toast.LENGTH_SHORT).show();
						for (IdBrick idBrick : id_array) {
							if (idBrick.pos2.equals(pos_array.get(0))) {
							idBrick.setCheckFrameInvisible();
							}	
						}
						command = TpmsApplication.RETURNSENSORINFO;
						
						mApplication.sendCommand(command);
					}
				}
			}
		}
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
		Log.d("IdBrick_ChangeListener", "onTpmsSensorLearningSuccess");
		Log.d("MainActivity", "onTpmsSensorLearningSuccess : " + info.Id);
		Log.d("IdBrick_ChangeListener", "Mode : " + Mode);

		// The Mode 1 swap has two halves, started by the dialog with the id of brick 0 at the
		// position of brick 1; each success callback increments change_count to move to the next
		// half.
		if (Mode == 1) {
			if (IDMODE) {
			
				change_count = change_count + 1;
			
				// First success: send the second half, the id of brick 1 at the position of brick
				// 0, from a new thread.
				if (change_count == 1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {

						@Override
						public void run() {

							TpmsSensorInfo sensorinfo = new TpmsSensorInfo();
							sensorinfo.setId(change_id_array.get(1).id2);
							sensorinfo.setPos(change_id_array.get(0).pos2);
						
							mApplication.sendChangeSensor(sensorinfo);
						}
					}).start();
				}

				// Second success: hide all frames, then send RETURNSENSORINFO and reset the
				// selection and counter from a background thread; onTpmsReceivedCommand then
				// finishes the run.
				if (change_count == 2) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					for (IdBrick idBrick : id_array) {
						idBrick.setCheckFrameInvisible();
					}

					new Thread(new Runnable() {

						@Override
						public void run() {
							command = TpmsApplication.RETURNSENSORINFO;
							mApplication.sendCommand(command);
						
							change_id_array.clear();
							change_count = 0;

						}
					}).start();
				}

			}

		}
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		Log.d("IdBrick_ChangeListener", "onBluetoothState");

	}

	@Override
	public void onAppReceivedSensorCount(int count) {
		Log.d("IdBrick_ChangeListener", "onAppReceivedSensorCount");

	}

	@Override
	public void onAutoCloseActivity() {

	}

	@Override
	public void onStartRead() {
		Log.d("IdBrick_ChangeListener", "onStartRead");
	}

	@Override
	public void onThemeCahnge() {
		Log.d("IdBrick_ChangeListener", "onThemeCahnge");
	}

	@Override
	public void onPreviewCar(int imgid) {
		Log.d("IdBrick_ChangeListener", "onPreviewCar");
		
	}

	@Override
	public void onPreviewBackground(int imgid) {

		Log.d("IdBrick_ChangeListener", "onPreviewBackground");
	}

	@Override
	public void onWarningOnOff(boolean mode) {
		Log.d("IdBrick_ChangeListener", "onWarningOnOff");

	}


	/**
	 * Confirm dialog for the Mode 1 swap; the caller has already checked that exactly two bricks
	 * are selected, because the Yes handler reads change_id_array indexes 0 and 1.
	 */
	private void myAlertDialog() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(context.getResources().getString(R.string.sensorlearning_tireroation));
		MyAlertDialog.setMessage(context.getResources().getString(R.string.sensorlearning_tireroation_info));
		DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
				// Only start a swap when none is running; pressing Yes again during a run sends
				// NORMAL, unchecks every brick and clears the selection instead.
				if (IDMODE != true) {
					Toast.makeText(context,
							context.getResources().getString(R.string.sensorlearning_tireroation_working),
							Toast.LENGTH_SHORT).show();
					IDMODE = true;
					command = TpmsApplication.IDMODE;
			
					mApplication.sendCommand(command);
				
					// Pause for 500 ms between the IDMODE command and the first change-sensor
					// request.
					try { 
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			
					TpmsSensorInfo sensorinfo = new TpmsSensorInfo();
					sensorinfo.setId(change_id_array.get(0).id2);
					sensorinfo.setPos(change_id_array.get(1).pos2);
			
					mApplication.sendChangeSensor(sensorinfo);
					
				} else {
			
					mApplication.sendCommand(TpmsApplication.NORMAL);

					for (IdBrick idBrick : id_array) {
						idBrick.setCheckBoxUnChecked();
					}
					change_id_array.clear();
				
				}
				
			}
		};
		// Declining returns the device to NORMAL and clears the selection, so the next attempt
		// starts with no bricks ticked.
		DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
 
				mApplication.sendCommand(TpmsApplication.NORMAL);

				for (IdBrick idBrick : id_array) {
					idBrick.setCheckBoxUnChecked();
				}
				change_id_array.clear();

			}
		};
		MyAlertDialog.setPositiveButton(context.getResources().getString(R.string.yes), YesClick);
		MyAlertDialog.setNegativeButton(context.getResources().getString(R.string.no), NoClick);
		MyAlertDialog.show();

	}

	@Override
	public void onClick(View v) {

		// 輪胎對調
		if (Mode == 1) {

			if (((CheckBox) v).isChecked()) // 選取
			{

				// A third tick while two are already held shows a message whose Yes unticks the
				// box again; change_id_array stays at two, so the block below is skipped.
				if (change_id_array.size() == 2) {
					
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								context);
						MyAlertDialog.setTitle(context.getResources().getString(R.string.message));
						MyAlertDialog.setMessage(context.getResources().getString(R.string.message_info));
						DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								((CheckBox) v).setChecked(false);
							}
						};
						DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								mApplication.sendCommand(TpmsApplication.NORMAL);

								for (IdBrick idBrick : id_array) {
									idBrick.setCheckBoxUnChecked();
								}
							}
						};
						MyAlertDialog.setPositiveButton(context.getResources().getString(R.string.yes),
								YesClick);
						MyAlertDialog.show();
				
				}

				if (change_id_array.size() != 2) {
		
					// Find the brick whose check box was clicked and record it as the next swap
					// partner.
					for (IdBrick idBrick : id_array) {
					
						Log.e("IdBrick_ChangeListener isChecked", idBrick.pos2);
						Log.e("IdBrick_ChangeListener isChecked", idBrick.id2);
						if (v == idBrick.check) {
			
							Log.e("IdBrick_ChangeListener isChecked2",
									idBrick.pos2);
							Log.e("IdBrick_ChangeListener isChecked2",
									idBrick.id2);
							change_id_array.add(idBrick);

		
							Log.e("IdBrick_ChangeListener isChecked2", ""
									+ change_id_array.size());
							break;
						}
			
					}
				}

			} else {
			
				// Untick: remove the matching brick and stop at once, so the list is not iterated
				// again after it has changed.
				for (IdBrick idBrick : change_id_array) {
				
					Log.e("IdBrick_ChangeListener isUnChecked", idBrick.pos2);
					Log.e("IdBrick_ChangeListener isUnChecked", idBrick.id2);

					if (v == idBrick.check) {
		
						Log.e("IdBrick_ChangeListener isUnChecked2",
								idBrick.pos2);
						Log.e("IdBrick_ChangeListener isUnChecked2",
								idBrick.id2);
						change_id_array.remove(idBrick);
					
						Log.e("IdBrick_ChangeListener isUnChecked2", ""
								+ change_id_array.size());
						break;
					}
				
				}
			}

			if (change_id_array.size() == 2) {
			}

		}

		// 洩壓配對
		if (Mode != 1) {
			// In every mode other than 1, any number of bricks may be ticked; each one becomes a
			// position the walk will learn.
			if (((CheckBox) v).isChecked()) // 選取
			{
				for (IdBrick idBrick : id_array) {

		
					Log.e("IdBrick_ChangeListener isChecked", idBrick.pos2);
					Log.e("IdBrick_ChangeListener isChecked", idBrick.id2);
					if (v == idBrick.check) {
					
						Log.e("IdBrick_ChangeListener isChecked2", idBrick.pos2);
						Log.e("IdBrick_ChangeListener isChecked2", idBrick.id2);
						change_id_array.add(idBrick);
						
						Log.e("IdBrick_ChangeListener isChecked2",
								"" + change_id_array.size());
						break;
					}
				}
			} else {
				for (IdBrick idBrick : change_id_array) {
				
					Log.e("IdBrick_ChangeListener isUnChecked", idBrick.pos2);
					Log.e("IdBrick_ChangeListener isUnChecked", idBrick.id2);
					if (v == idBrick.check) {
					
						Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.pos2);
						Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.id2);
						change_id_array.remove(idBrick);
						
						Log.e("IdBrick_ChangeListener isUnChecked2",
								"" + change_id_array.size());
						break;
					}
				}
			}

		}

	}

	/**
	 * Confirm dialog for the Mode 2 walk; Yes sends RELIEFMODE, and onTpmsReceivedCommand then
	 * starts stepping through pos_array.
	 */
	private void myAlertDialog2() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(context.getResources().getString(R.string.sensorlearning_learnbydeflation));
		MyAlertDialog.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_info));
		DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
				// A second Yes during a running walk cancels it instead: NORMAL is sent, the
				// selection is cleared and the queue is refilled.
				if (RELIEFMODE != true) {
					Toast.makeText(context,
							context.getResources().getString(R.string.sensorlearning_learnbydeflation_working),
							Toast.LENGTH_SHORT).show();
					RELIEFMODE = true;
					command = TpmsApplication.RELIEFMODE;
			
					mApplication.sendCommand(command);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
				
					mApplication.sendCommand(TpmsApplication.NORMAL);

					for (IdBrick idBrick : id_array) {
						idBrick.setCheckBoxUnChecked();
					}
					change_id_array.clear();
  
					init_pos_array();
				}
				
			}
		};
		// Declining also refills the queue so that a later run starts from the full list.
		DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				mApplication.sendCommand(TpmsApplication.NORMAL);

				for (IdBrick idBrick : id_array) {
					idBrick.setCheckBoxUnChecked();
				}

				change_id_array.clear();
				
				init_pos_array();
			}
		};
		MyAlertDialog.setPositiveButton(context.getResources().getString(R.string.yes), YesClick);
		MyAlertDialog.setNegativeButton(context.getResources().getString(R.string.no), NoClick);
		MyAlertDialog.show();

	}

	/**
	 * Start button handler: starts a run only when the selection fits the mode, otherwise sends
	 * NORMAL and closes the screen, which needs context to be a SensorLearningCar.
	 */
	public View.OnClickListener startChangingTrigger = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.e("IdBrick_ChangeListener", "startChangingTrigger");

		

			Log.e("IdBrick_ChangeListener", "change_id_array.size() : "
					+ change_id_array.size());
			switch (Mode) {
			case 1:
				// A swap needs exactly two sensors; with any other count the screen is closed.
				if (change_id_array.size() == 2) {
				
					myAlertDialog();
				}
				else{
				
					mApplication.sendCommand(TpmsApplication.NORMAL);
					((SensorLearningCar) context).CloseActivity();
				}
				break;

			case 2:

				// The walk needs at least one selected position; with none the screen is closed.
				if (change_id_array.size() != 0) {
				
					myAlertDialog2();
				}
				else{
					
					mApplication.sendCommand(TpmsApplication.NORMAL);
					((SensorLearningCar) context).CloseActivity();
				}
				break;

			}
			

		}

	};

	/**
	 * Must be called before a run starts, or no callback ever reaches this object; pair it with
	 * unregisterTpmsHandler.
	 */
	public void registerTpmsHandler() {
		mApplication.registerTpmsHandler(this);
	}

	public void unregisterTpmsHandler() {

		mApplication.unregisterTpmsHandler(this);
	}
	
    public void init_pos_array(){
    	// sensor position codes, visited in this order; a new run starts from the full list
    	pos_array.clear();
    	pos_array.add(TpmsApplication.RF);
    	pos_array.add(TpmsApplication.RB);
    	pos_array.add(TpmsApplication.LB);
    	pos_array.add(TpmsApplication.LF);
    	pos_array.add(TpmsApplication.ST);
    	
    	
    }

}
