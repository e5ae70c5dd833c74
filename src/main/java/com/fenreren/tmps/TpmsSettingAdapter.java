/*
 * Backs an expandable settings list whose headers come from a title list and whose child rows each
 * show a label and one button, with the button's text, colour and click action chosen by the row's
 * group and child positions. The buttons open dialogs that pick the temperature or pressure unit,
 * edit the front, rear, spare or temperature alarm thresholds, try warning sounds, or toggle
 * warnings. Each change reads the current units and thresholds from the shared TpmsApplication,
 * builds a complete TpmsAlarmSetting and sends it, then sets command and SendSetting. The adapter
 * is also the application's registered handler, so onTpmsReceivedCommand answers each device reply
 * with the next follow-up command until the sequence ends.
 */
package com.fenreren.tmps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the list adapter and as the application's TpmsHandler. Every unit code and
 * threshold it shows is read from TpmsApplication when a row is bound or a dialog opens, never
 * cached here.
 */
public class TpmsSettingAdapter extends BaseExpandableListAdapter implements TpmsApplication.TpmsHandler {

	public static final String TAG = TpmsSettingAdapter.class.getSimpleName();
	private Context _context;
    /**
     * Header order matters: getChildView gives rows their behaviour by group index 0, 1 and 2, so
     * this list must hold the headers in that order.
     */
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Shared state source: tempunit, pressunit, tempset, frontset, backset, spareset and warning
     * are read from it, and every setting and command goes out through its send methods.
     */
    TpmsApplication mApplication;
    
    /**
     * Indexed by temperature unit code minus one, so code 1 shows ℃ and code 2 shows ℉. These are
     * the same codes the unit dialog produces as which+1.
     */
    final CharSequence[] templist = { "\u2103", "\u2109"};
    /**
     * Indexed by pressure unit code minus one: code 1 is PSI, 2 is KPA and 3 is BAR. Unit labels
     * on the threshold buttons are built by appending these strings.
     */
    final CharSequence[] pressurelist = { "PSI", "KPA", "BAR"};
    
    /**
     * Current step of the follow-up sequence. It is set to "E3" right after each alarm setting is
     * sent, then moved through NORMAL and CHECKSETTING by onTpmsReceivedCommand. It is null until
     * the first send.
     */
    String command;
    /**
     * True from a send until the CHECKSETTING reply. Because it is tested first in
     * onTpmsReceivedCommand, replies with no send pending are ignored and command is never
     * compared while still null.
     */
    boolean SendSetting = false;
    
    public TpmsSettingAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
		// The application context must be a TpmsApplication or this cast throws. Registering in
		// the constructor means callbacks can reach the adapter as soon as it exists.
		this.mApplication = (TpmsApplication) this._context.getApplicationContext();
		this.mApplication.registerTpmsHandler(this);
    }
 
    
	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are looked up by header title, so every header string must be a key in the
		// child map, or get returns null and size() throws. Headers with the same title share one
		// child list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		 return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they follow a row's place in the list rather than its
		// content.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is only its position within its group, so children in different groups share
		// ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		String headerTitle = (String) getGroup(groupPosition);
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		// The group is expanded each time its header is bound, so children show without a tap and
		// a collapsed group reopens the next time its header is drawn.
		mExpandableListView.expandGroup(groupPosition);   
		// Inflates only when there is no recycled view. The null root means the layout's root
		// layout parameters are not applied from the list.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.setting_group, null);
		}

		TextView lblListHeader = convertView
				.findViewById(R.id.setting_tv_group);
		// Header text is always bold; the typeface is set on each bind because recycled views are
		// reused.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		Log.e("groupPosition", "groupPosition:"+groupPosition);
		// The row label is the child title; the button below is what differs by position.
		final String childText = (String) getChild(groupPosition, childPosition);

		// A recycled row keeps the button text, colour and listener of the row it last showed. The
		// position branches below overwrite them for each known row.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.setting_item, null);
		}

		TextView txtListChild = convertView
				.findViewById(R.id.setting_tv_item);
		// The label colour is reset on every bind because recycled views are reused.
		txtListChild.setTextColor(Color.BLACK);
		txtListChild.setText(childText);
		Button button;
		
		// Group 0 holds the unit choices: child 0 is the temperature unit and child 1 is the
		// pressure unit.
		if(groupPosition == 0){
			if (childPosition == 0) {
				button = convertView
						.findViewById(R.id.button1);
				// Unit code 0 counts as unset and gives an empty label. Codes other than 0, 1 and
				// 2 leave whatever text the recycled button already had.
				if(mApplication.tempunit != 0){
					switch (mApplication.tempunit) {
					case 1:
						button.setText(templist[0]);
						break;
					case 2:
						button.setText(templist[1]);
						break;
					default:
						break;
					}
				}else{
					button.setText("");
				}
				button.setBackgroundColor(0xff003297);
				button.setTextColor(Color.WHITE);

				// A final copy lets the dialog listener rewrite this button's label after a
				// choice.
				final Button button1 = button;
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each click builds a new dialog, so it shows the units as they are at
						// that moment.
						AlertDialog.Builder builder = new AlertDialog.Builder(_context);
						builder.setTitle(_context.getResources().getString(R.string.setting_temp_unit));

						// No item is preselected (-1). The dialog has no buttons and is not
						// cancelable, so picking a unit is the only way to close it, and the pick
						// is sent at once.
						builder.setSingleChoiceItems(templist, -1,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										button1.setText(templist[which]);
										// The whole setting is rebuilt on every send. Every unit
										// and threshold goes to the device, and only the
										// temperature unit and temperature threshold are changed
										// by this choice.
										TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
										alarmsetting.setPressUnit(mApplication.pressunit);
										alarmsetting.setTempUnit((which+1));
										Log.e("why", ""+mApplication.tempunit);
										Log.e("why", ""+which);	
										Log.e("why", ""+mApplication.tempset);	
										Log.e("why", ""+((int) (Math.ceil(mApplication.tempset*1.8f)+32)));										
										// The temperature threshold is converted when the unit
										// changes. ℃ to ℉ uses ceil(t*1.8)+32, so 70 gives 126+32
										// = 158. ℉ to ℃ floors t-32, divides by 1.8 and truncates,
										// so 160 gives 128/1.8 = 71.1, sent as 71. Choosing the
										// unit already set sends the value unchanged, and any
										// stored code other than 1 is handled as ℉.
										if (mApplication.tempunit == 1) {
											if((which+1) == 1){
												alarmsetting.setTempSet(mApplication.tempset);
											}else{
												alarmsetting.setTempSet(((int) (Math.ceil(mApplication.tempset*1.8f)+32)));
											}										
										}else{
											if((which+1) == 1){
												alarmsetting.setTempSet(((int) (Math.floor(mApplication.tempset - 32) / (9/5.0f))));
											}else{
												alarmsetting.setTempSet(mApplication.tempset);
											}
										}
										
										// Stored kPa thresholds are sent 100 lower, as in every
										// send path in this class. PSI and bar thresholds are sent
										// as stored, with bar in tenths.
										if(mApplication.pressunit == 2){
											alarmsetting.setFrontSet(mApplication.frontset - 100);
											alarmsetting.setBackSet(mApplication.backset - 100);
											alarmsetting.setSpareSet(mApplication.spareset - 100);
										}else{
											alarmsetting.setFrontSet(mApplication.frontset);
											alarmsetting.setBackSet(mApplication.backset);
											alarmsetting.setSpareSet(mApplication.spareset);
										}
										// Setting command to "E3" and SendSetting to true starts
										// the follow-up sequence in onTpmsReceivedCommand. Every
										// send path sets both, in that order.
										command = "E3";
										Log.d("20161209", "send to set : "
												+ alarmsetting.TempUnit);
										Log.d("20161209", "send to set : "
												+ alarmsetting.TempSet);
										mApplication.sendAlarmSetting(alarmsetting);
										SendSetting = true;
										dialog.cancel();
									}
								});

						// Back and outside touches are disabled, so the dialog stays until a unit
						// is chosen.
						builder.setCancelable(false);
						builder.show();
					}
				});
			}

			// This is the pressure unit row. Codes 1 to 3 pick the label, and any other code
			// leaves the recycled button text.
			if (childPosition == 1) {
				button = convertView.findViewById(R.id.button1);
					
					switch (mApplication.pressunit) {
					case 1:
						button.setText(pressurelist[0]);
						break;
					case 2:
						button.setText(pressurelist[1]);
						break;
					case 3:
						button.setText(pressurelist[2]);
						break;
					default:
						break;
				}
				button.setBackgroundColor(0xff003297);
				button.setTextColor(Color.WHITE);

				final Button button1 = button;
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(_context);
						builder.setTitle(_context.getResources().getString(R.string.setting_pressure_unit));

						// As with temperature, nothing is preselected and the dialog has no
						// buttons, so a choice is the only way out. The chosen index plus one
						// becomes the new pressure unit code.
						builder.setSingleChoiceItems(pressurelist, -1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								button1.setText(pressurelist[which]);
								// The temperature unit and temperature threshold are copied
								// unchanged. Only the pressure unit and the three pressure
								// thresholds differ from what is stored.
								TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
								alarmsetting.setPressUnit((which+1));
								alarmsetting.setTempUnit(mApplication.tempunit);
								
								Log.e("Pressure Unit", "pressure unit index :"+mApplication.pressunit);
								Log.e("Pressure Unit", "which :"+(which+1));
								Log.e("Pressure Unit", "frontset :"+mApplication.frontset);
								Log.e("Pressure Unit", "backset :"+mApplication.backset);
								Log.e("Pressure Unit", "spareset :"+mApplication.spareset);
								
								// All three thresholds are converted from the stored unit to the
								// chosen one. From 32 PSI, KPA sends ceil(32*6.9)-100 = 221-100 =
								// 121, and BAR sends floor(32*0.069*10) = 22 tenths. From a stored
								// 220 kPa, PSI sends floor(220/6.9) = 31, KPA sends 120, and BAR
								// sends 22. From 22 tenths of bar, PSI sends floor(2.2/0.069) =
								// 31, KPA sends 220-100 = 120, and BAR sends 22. Any stored code
								// other than 1 or 2 is treated as bar.
								if (mApplication.pressunit == 1) {
									if((which+1) == 1){
										alarmsetting.setFrontSet(mApplication.frontset);
										alarmsetting.setBackSet(mApplication.backset);
										alarmsetting.setSpareSet(mApplication.spareset);
									}else if((which+1) == 2){
										alarmsetting.setFrontSet(((int) (Math.ceil(mApplication.frontset*6.9f)-100)));
										alarmsetting.setBackSet(((int) (Math.ceil(mApplication.backset *6.9f)-100)));
										alarmsetting.setSpareSet(((int) (Math.ceil(mApplication.spareset *6.9f)-100)));
									}else{
										alarmsetting.setFrontSet(((int) (Math.floor(mApplication.frontset*0.069f*10))));
										alarmsetting.setBackSet(((int) (Math.floor(mApplication.backset *0.069f*10))));
										alarmsetting.setSpareSet(((int) (Math.floor(mApplication.spareset *0.069f*10))));
									}
								}else if(mApplication.pressunit == 2){
									if((which+1) == 1){
										alarmsetting.setFrontSet(((int) (Math.floor(mApplication.frontset/6.9f))));
										alarmsetting.setBackSet(((int) (Math.floor(mApplication.backset/6.9f))));
										alarmsetting.setSpareSet(((int) (Math.floor(mApplication.spareset/6.9f))));
									}else if((which+1) == 2){
										alarmsetting.setFrontSet( mApplication.frontset-100);
										alarmsetting.setBackSet( mApplication.backset-100);
										alarmsetting.setSpareSet( mApplication.spareset-100);
									}else{
										alarmsetting.setFrontSet(mApplication.frontset/10);
										alarmsetting.setBackSet(mApplication.backset/10);
										alarmsetting.setSpareSet(mApplication.spareset/10);
									}									
								}else{
									if((which+1) == 1){
										alarmsetting.setFrontSet(((int) (Math.floor(mApplication.frontset/10.0f/0.069f))));
										alarmsetting.setBackSet(((int) (Math.floor(mApplication.backset/10.0f/0.069f))));
										alarmsetting.setSpareSet(((int) (Math.floor(mApplication.spareset/10.0f/0.069f))));
									}else if((which+1) == 2){
										alarmsetting.setFrontSet(mApplication.frontset*10-100);
										alarmsetting.setBackSet(mApplication.backset*10-100);
										alarmsetting.setSpareSet(mApplication.spareset*10-100);
									}else{
										alarmsetting.setFrontSet(mApplication.frontset);
										alarmsetting.setBackSet(mApplication.backset);
										alarmsetting.setSpareSet(mApplication.spareset);
									}
								}
									// The temperature threshold goes out as stored, so a pressure
									// unit change never alters it.
									alarmsetting.setTempSet(mApplication.tempset);
									
									command = "E3";
									
					
										Log.d("20161209", "send to set : "
												+ alarmsetting.PressUnit);
										Log.d("20161209", "send to set : "
												+ alarmsetting.FrontSet);										
										Log.d("20161209", "send to set : "
												+ alarmsetting.BackSet);										
										Log.d("20161209", "send to set : "
												+ alarmsetting.SpareSet);
										// Sending and arming the sequence happen before the dialog
										// closes, and the label was already updated above without
										// waiting for a reply.
										mApplication.sendAlarmSetting(alarmsetting);
										SendSetting = true;
										dialog.cancel();
									}
								});
								builder.setCancelable(false);
								builder.show();
								
							}
						});
			}
		}
			
			// Group 1 holds the sound rows: child 0 opens the test sound list and child 1 toggles
			// warnings.
			if(groupPosition == 1){
				if (childPosition == 0) {
					final Button button1 = convertView.findViewById(R.id.button1);
					button1.setBackgroundColor(0xff003297);
					// This button only opens the sound list, so it has a fixed label and no state
					// from the application.
					button1.setText(". . .");
					button1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mySoundListDialog();
						}
					});
					
				}
				
				if ( childPosition == 1) {
					button = convertView.findViewById(R.id.button1);					
					// The label follows mApplication.warning, but the click handler decides by
					// comparing the label with the localized on string. Label and flag must
					// therefore change together.
					if(mApplication.warning){
						button.setBackgroundColor(0xff003297);
						button.setText(_context.getResources().getString(R.string.on)); 
					}else{
						button.setBackgroundColor(Color.RED);						
						button.setText(_context.getResources().getString(R.string.off));
					}						
					
					final Button button1 = button;
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The toggle goes by the current label, not by mApplication.warning.
							// Each click flips the text, the colour and the application flag
							// together, with no dialog and no send sequence.
							if(button1.getText().equals(_context.getResources().getString(R.string.on))){
								
								button1.setText(_context.getResources().getString(R.string.off));
								button1.setBackgroundColor(Color.RED);
								mApplication.setWarning(false);							
							}else{
								button1.setText(_context.getResources().getString(R.string.on));
								button1.setBackgroundColor(0xff003297);
								mApplication.setWarning(true);
							}
						}
					});
				}
			}
		
			// Group 2 holds the thresholds: child 0 is front, 1 is rear, 2 is spare pressure and 3
			// is the temperature threshold. Bar thresholds are stored in tenths, so a stored 22
			// shows as 2.2BAR, while PSI and kPa show the stored number.
			if(groupPosition == 2){
				if (childPosition == 0) {
					button = convertView.findViewById(R.id.button1);						
					switch (mApplication.pressunit) {
					case 1:
						button.setText(String.valueOf(mApplication.frontset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 2:
						button.setText(String.valueOf(mApplication.frontset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 3:
						button.setText(String.valueOf(mApplication.frontset/10.0f)+pressurelist[(mApplication.pressunit)-1]);
						break;
					default:
						break;
					}
					
					
					button.setBackgroundColor(0xff003297);
					button.setTextColor(Color.WHITE);

					final Button button1 = button;
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(_context);
							builder.setTitle(_context.getResources().getString(R.string.setting_front_value));		
							
							// A fresh dialog view is inflated on each click, so the watcher and
							// fields below belong to this dialog only.
							View view = LayoutInflater.from(_context).inflate(R.layout.pressure_setting, null);
							final TextView editHint = view.findViewById(R.id.textView2);
							final EditText editText = view.findViewById(R.id.editText1);
							final TextView editInfo = view.findViewById(R.id.textView1); 
							
							// PSI and kPa allow whole numbers only, while bar also allows a
							// decimal point. An unknown unit keeps the layout's own input type.
							switch (mApplication.pressunit) {
								case 1:
									editText.setInputType(InputType.TYPE_CLASS_NUMBER);
									break;
								case 2:
									editText.setInputType(InputType.TYPE_CLASS_NUMBER);
									break;
								case 3:
									editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
									break;
								default:
									break;
								}
							

							// The watcher is attached before the stored value is put in the field
							// below. The opening value is therefore checked, and its alert line
							// shown, as soon as the dialog appears.
							editText.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {

								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									// The rule must match the whole text, so it accepts valid
									// values and their prefixes. PSI takes 27 to 50 plus the
									// single digits 2 to 5 while typing, and kPa takes 190 to 350
									// with prefixes such as 1, 19, 2, 3 and 34. An unknown unit
									// keeps the empty rule, so any non-empty text is trimmed
									// without a toast.
									String RegularExpressionRule = "";
									
									switch (mApplication.pressunit) {
									case 1:
										RegularExpressionRule = "[2-5]|2[7-9]{1}|[3-4][0-9]|50";
										break;
									case 2:
										RegularExpressionRule = "[1-3]|19|19[0-9]{1}|2[0-9]{1}|2[0-9]{1}[0-9]{1}|3[0-4]{1}|3[0-4]{1}[0-9]{1}|35|350";
										break;
									case 3:
										// Bar accepts 1.9 to 3.5 with one decimal, plus prefixes
										// such as "2" and "2.". The decimal input type keeps the
										// field to digits and a point.
										RegularExpressionRule = "[1-3]|[1-3]\\.|1\\.9|[2-3]\\.|2\\.[0-9]{1}|3\\.[0-5]{1}";
										break;
									default:
										break;
									}
									
										
										String string = editText.getText().toString();
										// On a match, the alert line appears only for a complete
										// value and shows 1.3 and 0.7 times it. A value of 32 psi
										// gives >41 and <22 after truncation, 220 kPa gives >286
										// and <154, and 2.2 bar gives >2.9 and <1.5 to one
										// decimal. A partial value clears the line.
										if (string.matches(RegularExpressionRule)) {
											
											switch (mApplication.pressunit) {
											case 1:
												if(string.length() == 2){
													editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" psi "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" psi " +_context.getResources().getString(R.string.alert)); 
												}else{
													editInfo.setText("");
												}
												break;
											case 2:
												if(string.length() == 3){
													editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" kpa "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" kpa " +_context.getResources().getString(R.string.alert));
												}else{
													editInfo.setText("");
												}
												break;
											case 3:
												if(string.length() == 3){
													editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+String.format("%.1f",(Float.valueOf(string) * 1.3f)) +" bar "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+String.format("%.1f",(Float.valueOf(string) * 0.7f)) +" bar "+ _context.getResources().getString(R.string.alert));
												}else{
													editInfo.setText("");
												}
												break;
											default:
												break;
										
											}
										}else{
											
											// A rejected edit drops the last character, wherever
											// the new one was typed, and shows the unit's range as
											// a toast. The setText call re-enters this watcher
											// with the shorter text, so typing 26 in PSI becomes
											// 2, which matches, and the toast shows once. A
											// rejected single character clears the field, and an
											// empty field is left alone without a toast.
											boolean showMessage = true;
											
											if(string.length() == 0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												// The cursor is placed back at the end after the
												// text is replaced, so typing continues after the
												// kept prefix.
												editText.setSelection(editText.getText().length());
											}
											if(showMessage){
												
												switch (mApplication.pressunit) {
												case 1:
													Toast.makeText(_context, _context.getResources().getString(R.string.input_range_psi), Toast.LENGTH_SHORT).show();
													break;
												case 2:
													Toast.makeText(_context, _context.getResources().getString(R.string.input_range_kpa), Toast.LENGTH_SHORT).show();
													break;
												case 3:
													Toast.makeText(_context, _context.getResources().getString(R.string.input_range_bar), Toast.LENGTH_SHORT).show();
													break;
												default:
													break;
												}
												
												
											}
										}
									}
							});
							
							// The range text is shown both as the field hint and in the label
							// above it, picked by the current pressure unit.
							switch (mApplication.pressunit) {
							case 1:
								editText.setHint(_context.getResources().getString(R.string.input_range_psi));
								editHint.setText(_context.getResources().getString(R.string.input_range_psi));
								break;
							case 2:
								editText.setHint(_context.getResources().getString(R.string.input_range_kpa));
								editHint.setText(_context.getResources().getString(R.string.input_range_kpa));
								break;
							case 3:
								editText.setHint(_context.getResources().getString(R.string.input_range_bar));
								editHint.setText(_context.getResources().getString(R.string.input_range_bar));
								break;
							default:
								break;
							}
							
							// The field starts with the stored value: PSI and kPa as they are, and
							// bar as tenths divided by ten, so 22 becomes "2.2". This also runs
							// the watcher, which trims a stored value outside the accepted range.
							switch (mApplication.pressunit) {
							case 1:
								editText.setText(String.valueOf(mApplication.frontset));
								break;
							case 2:
								editText.setText(String.valueOf(mApplication.frontset));
								break;
							case 3:
								editText.setText(String.valueOf(mApplication.frontset/10.0f));
								break;
							default:
								break;
							}
							
							builder.setView(view);

							builder.setPositiveButton(_context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The watcher leaves a prefix of a valid value, and only
											// one as wide as the unit's values (two digits in PSI,
											// three characters in kPa and bar) is complete and sent,
											// so "2" in PSI mode sends nothing.
											if(editText.getText()!=null)
											{
												if(editText.getText().length() == (mApplication.pressunit == 1 ? 2 : 3))
													{
														// The button label becomes the typed text plus the
														// unit, for example "220KPA", before any device
														// reply.
														button1.setText(editText.getText().toString() + pressurelist[(mApplication.pressunit)-1]);			
														TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
														// The typed value replaces only the front threshold.
														// Rear and spare keep their stored values, converted
														// the same way as in every other send.
														alarmsetting.setPressUnit(mApplication.pressunit);
														alarmsetting.setTempUnit(mApplication.tempunit);
														if(mApplication.pressunit == 1){
															alarmsetting.setFrontSet(Integer.parseInt(editText.getText().toString()));
															alarmsetting.setBackSet(mApplication.backset);
															alarmsetting.setSpareSet(mApplication.spareset);
														}else{
															if(mApplication.pressunit == 2){															
																// In kPa a typed 220 is sent as 120, and the stored
																// rear and spare thresholds are lowered by 100 to
																// match.
																int setvalue = Integer.parseInt(editText.getText().toString());															
																setvalue = setvalue - 100;
																alarmsetting.setFrontSet(setvalue);	
																alarmsetting.setBackSet(mApplication.backset-100);
																alarmsetting.setSpareSet(mApplication.spareset-100);
															}else{
																// Bar text becomes tenths: "2.5" gives 25.
																alarmsetting.setFrontSet((int)(Float.parseFloat(editText.getText().toString())*10));
																alarmsetting.setBackSet(mApplication.backset);
																alarmsetting.setSpareSet(mApplication.spareset);
															}
														}														
														alarmsetting.setTempSet(mApplication.tempset);														
														command = "E3";
														mApplication.sendAlarmSetting(alarmsetting);
														SendSetting = true;
													}
											}							
											
										}
							});
							// Cancelling closes the dialog without sending, and the button keeps
							// its old label.
							builder.setNegativeButton(_context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					});		
					
				}
				
				// The rear threshold row uses the same label format, validation and send rules as
				// the front row, but the typed value replaces the rear threshold.
				if (childPosition == 1) {
					button = convertView.findViewById(R.id.button1);
					
					switch ((mApplication.pressunit)) {
					case 1:
						button.setText(String.valueOf(mApplication.backset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 2:
						button.setText(String.valueOf(mApplication.backset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 3:
						button.setText(String.valueOf(mApplication.backset/10.0f)+pressurelist[(mApplication.pressunit)-1]);
						break;
					default:
						break;
					}
					button.setBackgroundColor(0xff003297);
					button.setTextColor(Color.WHITE);

					final Button button1 = button;
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(_context);
							builder.setTitle(_context.getResources().getString(R.string.setting_rear_value));	
							
							View view = LayoutInflater.from(_context).inflate(R.layout.pressure_setting, null);
							final TextView editHint = view.findViewById(R.id.textView2);
							final EditText editText = view.findViewById(R.id.editText1);
							final TextView editInfo = view.findViewById(R.id.textView1); 
							
							switch (mApplication.pressunit) {
							case 1:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER);
								break;
							case 2:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER);
								break;
							case 3:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
								break;
							default:
								break;
							}
							
							editText.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {

								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									String RegularExpressionRule = "";
									// The text is read once before the unit switch, and each unit
									// case does its own match, alert line and trimming.
									String string = editText.getText().toString();
									switch (mApplication.pressunit) {
									case 1:
										RegularExpressionRule = "[2-5]|2[7-9]{1}|[3-4][0-9]|50";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 2){												
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" psi "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" psi " +_context.getResources().getString(R.string.alert)); 
											}else{
												editInfo.setText("");
											}
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											if(showMessage){
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_psi), Toast.LENGTH_SHORT).show();
											}
										}
										break;
									case 2:
										RegularExpressionRule = "[1-3]|19|19[0-9]{1}|2[0-9]{1}|2[0-9]{1}[0-9]{1}|3[0-4]{1}|3[0-4]{1}[0-9]{1}|35|350";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 3){
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" kpa "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" kpa " +_context.getResources().getString(R.string.alert));
											}else{
												editInfo.setText("");
											}
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											
											if(showMessage){												
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_kpa), Toast.LENGTH_SHORT).show();
											}
										}
										break;
									case 3:
										RegularExpressionRule = "[1-3]|[1-3]\\.|1\\.9|[2-3]\\.|2\\.[0-9]{1}|3\\.[0-5]{1}";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 3){
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+String.format("%.1f",(Float.valueOf(string) * 1.3f)) +" bar "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+String.format("%.1f",(Float.valueOf(string) * 0.7f)) +" bar "+ _context.getResources().getString(R.string.alert));																								
											}else{
												editInfo.setText("");
											}										
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											if(showMessage){												
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_bar), Toast.LENGTH_SHORT).show();
											}
										}																				 
										break;
									// This branch runs for an unknown unit, where the rule stays
									// empty: non-empty text is trimmed one character at a time
									// through the watcher re-entering until the field is empty,
									// with no toast.
									default:
										// unknown unit: only empty input is accepted
										if (!string.matches(RegularExpressionRule)) {
											if (string.length() == 1) {
												editText.setText("");
											} else if (string.length() > 1) {
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
										}
										break;
									
									}
								}
							});
							
							switch (mApplication.pressunit) {
							case 1:
								editText.setHint(_context.getResources().getString(R.string.input_range_psi));
								editHint.setText(_context.getResources().getString(R.string.input_range_psi));
								break;
							case 2:
								editText.setHint(_context.getResources().getString(R.string.input_range_kpa));
								editHint.setText(_context.getResources().getString(R.string.input_range_kpa));
								break;
							case 3:
								editText.setHint(_context.getResources().getString(R.string.input_range_bar));
								editHint.setText(_context.getResources().getString(R.string.input_range_bar));
								break;
							default:
								break;
							}
							
							// This pre-fills the rear threshold in the current unit, with bar
							// tenths shown as a decimal, and runs the watcher on it.
							switch (mApplication.pressunit) {
							case 1:
								editText.setText(String.valueOf(mApplication.backset));
								break;
							case 2:
								editText.setText(String.valueOf(mApplication.backset));
								break;
							case 3:
								editText.setText(String.valueOf(mApplication.backset/10.0f));
								break;
							default:
								break;
							}
							
							builder.setView(view);

							builder.setPositiveButton(_context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											
											if(editText.getText()!=null)
											{
												// Only a complete value is sent, meaning two digits
												// in PSI or three characters in kPa and bar.
												// Anything shorter closes the dialog with no change.
												if(editText.getText().length() == (mApplication.pressunit == 1 ? 2 : 3))
													{
														button1.setText(editText.getText().toString() + pressurelist[(mApplication.pressunit)-1]);			
														TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
														alarmsetting.setPressUnit(mApplication.pressunit);
														alarmsetting.setTempUnit(mApplication.tempunit);
														if(mApplication.pressunit == 1){
															// In PSI the typed number becomes the rear
															// threshold, while front and spare keep their stored
															// values.
															alarmsetting.setBackSet(Integer.parseInt(editText.getText().toString()));
															alarmsetting.setFrontSet(mApplication.frontset);
															alarmsetting.setSpareSet(mApplication.spareset);
														}else{
															if(mApplication.pressunit == 2){															
																int setvalue = Integer.parseInt(editText.getText().toString());															
																setvalue = setvalue - 100;
																alarmsetting.setBackSet(setvalue);	
																alarmsetting.setFrontSet(mApplication.frontset-100);
																alarmsetting.setSpareSet(mApplication.spareset-100);
															}else{
																// In bar, the text "2.5" is sent as 25 tenths, and
																// front and spare go as stored tenths.
																alarmsetting.setBackSet((int)(Float.parseFloat(editText.getText().toString())*10));
																alarmsetting.setFrontSet(mApplication.frontset);
																alarmsetting.setSpareSet(mApplication.spareset);
															}
														}														
														alarmsetting.setTempSet(mApplication.tempset);														
														command = "E3";
														mApplication.sendAlarmSetting(alarmsetting);
														SendSetting = true;
													}
											}							
											
										}
							});
							builder.setNegativeButton(_context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					});	
					
					
				}
				
				// The spare threshold row follows the same pattern, with the typed value replacing
				// the spare threshold.
				if (childPosition == 2) {
					button = convertView.findViewById(R.id.button1);
					
					switch ((mApplication.pressunit)) {
					case 1:
						button.setText(String.valueOf(mApplication.spareset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 2:
						button.setText(String.valueOf(mApplication.spareset)+pressurelist[(mApplication.pressunit)-1]);
						break;
					case 3:
						button.setText(String.valueOf(mApplication.spareset/10.0f)+pressurelist[(mApplication.pressunit)-1]);
						break;
					default:
						break;
					}
					button.setBackgroundColor(0xff003297);
					button.setTextColor(Color.WHITE);

					final Button button1 = button;
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(_context);
							builder.setTitle(_context.getResources().getString(R.string.setting_spare_value));
							
							View view = LayoutInflater.from(_context).inflate(R.layout.pressure_setting, null);
							final TextView editHint = view.findViewById(R.id.textView2);
							final EditText editText = view.findViewById(R.id.editText1);
							final TextView editInfo = view.findViewById(R.id.textView1); 
							
							switch (mApplication.pressunit) {
							case 1:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER);
								break;
							case 2:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER);
								break;
							case 3:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
								break;
							default:
								break;
							}
							
							// This uses the same per-unit rules as the rear dialog: prefixes of a
							// valid value are kept, the rejected last character is dropped, and a
							// toast shows the range.
							editText.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {

								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									String RegularExpressionRule = "";
									String string = editText.getText().toString();
									switch (mApplication.pressunit) {
									case 1:
										RegularExpressionRule = "[2-5]|2[7-9]{1}|[3-4][0-9]|50";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 2){
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" psi "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" psi " +_context.getResources().getString(R.string.alert));												
											}else{
												editInfo.setText("");
											}
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											if(showMessage){								
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_psi), Toast.LENGTH_SHORT).show();
											}
										}
										break;
									case 2:
										RegularExpressionRule = "[1-3]|19|19[0-9]{1}|2[0-9]{1}|2[0-9]{1}[0-9]{1}|3[0-4]{1}|3[0-4]{1}[0-9]{1}|35|350";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 3){
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+((int)(Float.valueOf(string) * (1.3f)))+" kpa "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+((int)(Float.valueOf(string) * 0.7f))+" kpa " +_context.getResources().getString(R.string.alert));												
											}else{
												editInfo.setText("");
											}
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											
											if(showMessage){
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_kpa), Toast.LENGTH_SHORT).show();
												
											}
										}
										break;
									case 3:
										RegularExpressionRule = "[1-3]|[1-3]\\.|1\\.9|[2-3]\\.|2\\.[0-9]{1}|3\\.[0-5]{1}";
										if (string.matches(RegularExpressionRule)) {
											
											if(string.length() == 3){
												editInfo.setText(_context.getResources().getString(R.string.pressure)+">"+String.format("%.1f",(Float.valueOf(string) * 1.3f)) +" bar "+_context.getResources().getString(R.string.or)+" "+_context.getResources().getString(R.string.pressure)+"<"+String.format("%.1f",(Float.valueOf(string) * 0.7f)) +" bar "+ _context.getResources().getString(R.string.alert));																
											}else{
												editInfo.setText("");
											}
										}else{
											
											boolean showMessage = true;
											
											if(string.length()==0){
												showMessage = false;
											}else if (string.length() == 1) {
												editText.setText("");
											}else{
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
											if(showMessage){												
												Toast.makeText(_context, _context.getResources().getString(R.string.input_range_bar), Toast.LENGTH_SHORT).show();
											}
										}									
										break;
									default:
										// unknown unit: only empty input is accepted
										if (!string.matches(RegularExpressionRule)) {
											if (string.length() == 1) {
												editText.setText("");
											} else if (string.length() > 1) {
												editText.setText(string.substring(0,string.length() - 1));
												editText.setSelection(editText.getText().length());
											}
										}
										break;
									}									
								}
							});
							
							switch (mApplication.pressunit) {
							case 1:
								editText.setHint(_context.getResources().getString(R.string.input_range_psi));
								editHint.setText(_context.getResources().getString(R.string.input_range_psi));
								break;
							case 2:
								editText.setHint(_context.getResources().getString(R.string.input_range_kpa));
								editHint.setText(_context.getResources().getString(R.string.input_range_kpa));
								break;
							case 3:
								editText.setHint(_context.getResources().getString(R.string.input_range_bar));
								editHint.setText(_context.getResources().getString(R.string.input_range_bar));
								break;
							default:
								break;
							}
							
							// This pre-fills the spare threshold in the current unit, and the
							// watcher checks it at once.
							switch (mApplication.pressunit) {
							case 1:
								editText.setText(String.valueOf(mApplication.spareset));
								break;
							case 2:
								editText.setText(String.valueOf(mApplication.spareset));
								break;
							case 3:
								editText.setText(String.valueOf(mApplication.spareset/10.0f));
								break;
							default:
								break;
							}
							
							builder.setView(view);

							builder.setPositiveButton(_context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if(editText.getText()!=null)
											{
												// The same completeness check applies: two
												// characters in PSI, otherwise three, so "2." or
												// "19" sends nothing.
												if(editText.getText().length() == (mApplication.pressunit == 1 ? 2 : 3))
													{
														button1.setText(editText.getText().toString() + pressurelist[(mApplication.pressunit)-1]);			
														TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
														alarmsetting.setPressUnit(mApplication.pressunit);
														alarmsetting.setTempUnit(mApplication.tempunit);
														alarmsetting.setTempSet(mApplication.tempset);
														if(mApplication.pressunit == 1){
															alarmsetting.setSpareSet(Integer.parseInt(editText.getText().toString()));
															alarmsetting.setFrontSet(mApplication.frontset);
															alarmsetting.setBackSet(mApplication.backset);
														}else{
															if(mApplication.pressunit == 2){															
																// In kPa the typed spare value and the stored front
																// and rear thresholds are all sent 100 lower.
																int setvalue = Integer.parseInt(editText.getText().toString());															
																setvalue = setvalue - 100;
																alarmsetting.setSpareSet(setvalue);	
																alarmsetting.setFrontSet(mApplication.frontset-100);
																alarmsetting.setBackSet(mApplication.backset-100);
															}else{
																// In bar, decimal text is converted to tenths, so
																// "3.1" is sent as 31.
																alarmsetting.setSpareSet((int)(Float.parseFloat(editText.getText().toString())*10));
																alarmsetting.setFrontSet(mApplication.frontset);
																alarmsetting.setBackSet(mApplication.backset);
															}
														}														
														command = "E3";
														mApplication.sendAlarmSetting(alarmsetting);
														SendSetting = true;
													}
											}									
										}
							});
							builder.setNegativeButton(_context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					});	
					
					
				}				
				
				// This is the temperature threshold row. The label is the stored number plus ℃ or
				// ℉, and with unit code 0 the recycled text stays.
				if (childPosition == 3) {
					final Button button1 = convertView.findViewById(R.id.button1);				
						
					if(mApplication.tempunit != 0){
						button1.setText(String.valueOf(mApplication.tempset)+templist[(mApplication.tempunit)-1]);
					}
					button1.setBackgroundColor(0xff003297);
					button1.setTextColor(Color.WHITE);
					
					button1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(_context);
							builder.setTitle(_context.getResources().getString(R.string.setting_temp_vlue));
							
							View view = LayoutInflater.from(_context).inflate(R.layout.pressure_setting, null);
							final TextView editHint = view.findViewById(R.id.textView2);
							final EditText editText = view.findViewById(R.id.editText1);
							
							// The field allows digits only, and the watcher below limits the value
							// for the current unit.
							editText.setInputType(InputType.TYPE_CLASS_NUMBER);
							
							editText.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
							         
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									String RegularExpressionRule = "";
										String string = editText.getText().toString();
										// ℃ accepts 60 to 99, with the digits 6 to 9 as prefixes.
										// ℉ accepts 140 to 210, with prefixes 1, 2, 14 to 19, 20
										// and 21. On a match the text is kept as typed, and on a
										// miss the last character is dropped and the range toast
										// shows, as in the pressure dialogs.
										switch (mApplication.tempunit) {
										case 1:
											RegularExpressionRule = "[6-9]|[6-9]{1}[0-9]{1}";
										 	if (string.matches(RegularExpressionRule)) {
										 		
										 		switch (mApplication.tempunit) {
												case 1:
													
													
													break;
												case 2:
													
													
													break;
												default:
													break;
												}
										 		
										 		
										   
											 }else{
												 
												 boolean showMessage = true;												 
												 if(string.length()==0){
													 showMessage = false;												 
													 }else if (string.length() == 1) {													 
														 editText.setText("");													 
													 }else{
														 editText.setText(string.substring(0,string.length() - 1));
														 editText.setSelection(editText.getText().length());
													 }												 
													 if(showMessage){
														 Toast.makeText(_context, _context.getResources().getString(R.string.input_range_c), Toast.LENGTH_SHORT).show();
													 }
												 }
											 break;
										case 2:
											RegularExpressionRule = "[1-2]|1[4-9]{1}|2[0-1]{1}|1[4-9]{1}[0-9]{1}|20[0-9]{1}|210";
										 	if (string.matches(RegularExpressionRule)) {
										 		
										 		switch (mApplication.tempunit) {
												case 1:
													
													
													break;
												case 2:
													
													
													break;
												default:
													break;
												}
										   
											 }else{
												 
												 boolean showMessage = true;
													
												 
												 if(string.length()==0){
													 
													 showMessage = false;
													 
												 }else if (string.length() == 1) {
													 
													 editText.setText("");
													 
												 }else{
													 
													 editText.setText(string.substring(0,string.length() - 1));
													 editText.setSelection(editText.getText().length());
													 
												 }
												 
												 if(showMessage){
													 
													 Toast.makeText(_context, _context.getResources().getString(R.string.input_range_f), Toast.LENGTH_SHORT).show();
													 
												 }
											 }																				 
											 break;
										default:
											// unknown unit: only empty input is accepted
											if (!string.matches(RegularExpressionRule)) {
												if (string.length() == 1) {
													editText.setText("");
												} else if (string.length() > 1) {
													editText.setText(string.substring(0,string.length() - 1));
													editText.setSelection(editText.getText().length());
												}
											}
											break;
									
										}									
									}
							});
							
							// The range text for the current temperature unit goes into the field
							// and label hints; an unknown unit gets none.
							switch (mApplication.tempunit) {
							case 1:
								editText.setHint(_context.getResources().getString(R.string.input_range_c));
								editHint.setHint(_context.getResources().getString(R.string.input_range_c));
								break;
							case 2:
								editText.setHint(_context.getResources().getString(R.string.input_range_f));
								editHint.setHint(_context.getResources().getString(R.string.input_range_f));
								break;
							default:
								break;
							}
							
							// With unit code 0 the field starts empty; otherwise it starts at the
							// stored threshold, which the watcher then checks.
							if(mApplication.tempunit != 0){
								editText.setText(String.valueOf(mApplication.tempset));
							}
							
							builder.setView(view);
							builder.setPositiveButton(_context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Only a complete entry is sent: two digits in ℃,
											// three in ℉.
											if(editText.getText()!=null)
											{
												if(editText.getText().length() == (mApplication.tempunit == 1 ? 2 : 3))
													{
														button1.setText(editText.getText().toString() + templist[(mApplication.tempunit)-1]);			
														TpmsAlarmSetting alarmsetting = new TpmsAlarmSetting();
														alarmsetting.setPressUnit(mApplication.pressunit);
														alarmsetting.setTempUnit(mApplication.tempunit);
														// The typed number is sent as the threshold in the
														// current unit with no conversion. Pressure units
														// are kept, and stored kPa thresholds again go out
														// 100 lower.
														alarmsetting.setTempSet(Integer.parseInt(editText.getText().toString()));
														if(mApplication.pressunit == 2){
															alarmsetting.setFrontSet(mApplication.frontset - 100);
															alarmsetting.setBackSet(mApplication.backset - 100);
															alarmsetting.setSpareSet(mApplication.spareset - 100);
														}else{
															alarmsetting.setFrontSet(mApplication.frontset);
															alarmsetting.setBackSet(mApplication.backset);
															alarmsetting.setSpareSet(mApplication.spareset);
														}														
														Log.e("20161209", ""+mApplication.tempunit);
														Log.e("20161209", ""+Integer.parseInt(editText.getText().toString()));
														// This arms the same follow-up sequence as the other
														// send paths.
														command = "E3";
														mApplication.sendAlarmSetting(alarmsetting);
														SendSetting = true;
													}
											}
										}
							});
							builder.setNegativeButton(_context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					});	
				}
					
			}
		// Rows outside the handled positions return with only their label updated.
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onTpmsReceivedCommand() {
		Log.d(TAG, "onTpmsReceivedCommand");
		// Each command reply moves the sequence one step. After E3 it sends NORMAL, after NORMAL
		// it sends CHECKSETTING, and after CHECKSETTING it clears SendSetting and sends SETTING. A
		// new send in the middle resets command to "E3" and starts again from the first step.
		if (SendSetting && command.equals("E3")) {
			command = TpmsApplication.NORMAL;
			mApplication.sendCommand(command);
		} else if (SendSetting && command.equals(TpmsApplication.NORMAL)) {
			command = TpmsApplication.CHECKSETTING;
			mApplication.sendCommand(command);
		} else if (SendSetting && command.equals(TpmsApplication.CHECKSETTING)) {
			SendSetting = false;
			mApplication.sendCommand(TpmsApplication.SETTING);
		}
	}


	/**
	 * This and the remaining TpmsHandler callbacks only log or have empty bodies. Sensor data,
	 * learning, connection and theme events do not change this settings list.
	 */
	@Override
	public void onAppReceivedData(TpmsSensorData data) {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onAppCheckAlarmSetting() {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo info) {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onTpmsLearningFinish() {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onAppReceivedSensorCount(int count) {
		Log.d(TAG, "onTpmsReceivedCommand");
	}


	@Override
	public void onStartRead() {
		Log.d(TAG, "onTpmsReceivedCommand");
	}
	
	

    @Override
    public void onThemeCahnge() {

    }


	@Override
	public void onPreviewCar(int imgid) {
		
	}



	@Override
	public void onPreviewBackground(int imgid) {
		
	}
    
	
	@Override
	public void onWarningOnOff(boolean mode) {
		
	}

    
    /**
     * Opens a list of three sounds. Picking one calls warning_test with its index, 0 to 2, and
     * leaves the dialog open so several can be tried. Back and outside touches are disabled, and
     * the dialog's only button, labelled with the yes string, dismisses it.
     */
    private void mySoundListDialog() {

		// These strings are shown as written; the list position, not the text, selects the sound
		// passed to warning_test.
		String[] ListStr = {"warning_1","warning_2","warning_3" };

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(_context);
		builderSingle.setTitle(_context.getResources().getString(R.string.setting_sound_file));

		builderSingle.setNegativeButton(_context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builderSingle.setSingleChoiceItems(ListStr, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
					mApplication.warning_test(0);
					break;
				case 1:
					mApplication.warning_test(1);
					break;
				case 2:
					mApplication.warning_test(2);
					break;

				default:
					break;
				}

			}
		});
		
		builderSingle.setCancelable(false);
		
		builderSingle.show();

	}

	/**
	 * This handler callback does nothing in the adapter.
	 */
	@Override
	public void onAutoCloseActivity() {
		
	}




}
