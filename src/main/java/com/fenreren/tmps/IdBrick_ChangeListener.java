/*
 * Runs two sensor re-learning flows for tire-position bricks, driven by checkbox clicks, dialog
 * buttons and TpmsApplication callbacks. In Mode 1 the user checks two bricks and confirms. IDMODE
 * is then sent, followed by two change-sensor requests that swap their ids, each paced by a
 * learning-success callback, and then RETURNSENSORINFO and NORMAL. In Mode 2, addIdBrickArray
 * marks the given bricks as targets and sends RELIEFMODE. It then walks the position queue
 * pos_array, showing a deflation prompt for targets and sending JUMP past the rest until NORMAL
 * ends the run. The field command holds the last command sent, and onTpmsReceivedCommand combines
 * it with IDMODE or RELIEFMODE to pick the next step. registerTpmsHandler and
 * unregisterTpmsHandler add and remove this listener with the application.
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

/**
 * Serves both as the click listener for each brick's checkbox (onClick) and as the application's
 * TPMS callback handler; startChangingTrigger is a separate click listener kept as a field.
 */
public class IdBrick_ChangeListener implements View.OnClickListener, TpmsApplication.TpmsHandler {

    public static final String TAG = IdBrick_ChangeListener.class.getSimpleName();
    /**
     * Application object cast from the context; all commands and change requests are sent through
     * it.
     */
    TpmsApplication mApplication;
    /**
     * Bricks on screen. addIdBrick keeps at most one per pos2, while addIdBrickArray replaces this
     * list with the caller's own list object.
     */
    ArrayList<IdBrick> id_array = new ArrayList<IdBrick>();
    Context context;
    final CharSequence[] choicelist = {"洩壓配對","ID配對","更換感測器"};
    /**
     * 1 selects the two-brick id swap, 2 the deflation walk; both constructors overwrite the
     * default -1.
     */
    int Mode = -1;
    /**
     * Bricks selected for the current operation. In Mode 1 these are the checked bricks in check
     * order, and indexes 0 and 1 drive the swap. In Mode 2 they are every brick passed to
     * addIdBrickArray, plus any checked later.
     */
    ArrayList<IdBrick> change_id_array = new ArrayList<IdBrick>();
    /**
     * Queue of positions still to visit in Mode 2; the head is the current position, and each JUMP
     * or RETURNSENSORINFO reply removes it.
     */
    ArrayList<String> pos_array = new ArrayList<String>();
    /**
     * Counts learning-success callbacks during a Mode 1 swap; it reaches 2 and is then reset to 0
     * on a worker thread.
     */
    int change_count = 0;
    /**
     * True from the swap confirmation until the NORMAL reply that ends the swap.
     */
    boolean IDMODE = false;

    /**
     * Current deflation prompt, kept so the next prompt or the NORMAL reply can dismiss it.
     */
    public AlertDialog ReliefDialog;

    /**
     * True while the Mode 2 walk runs; it is only set together with command, so command is
     * non-null wherever both are tested.
     */
    boolean RELIEFMODE = false;
    /**
     * Last command this listener sent; replies are interpreted by comparing against it, so it has
     * to be assigned before each sendCommand whose reply matters.
     */
    String command;


    /**
     * Starts with no bricks, which come later through addIdBrick or addIdBrickArray;
     * startChangingTrigger casts this context to SensorLearningCar, so it has to be that activity.
     */
    public IdBrick_ChangeListener(Context context,final int Mode){
        Log.e(TAG,"IdBrick_ChangeListener(Context context, final int Mode)");
        mApplication = (TpmsApplication)context.getApplicationContext();
        this.Mode  = Mode;
        this.context = context;

        init_pos_array();

    }

    /**
     * Same as the other constructor but seeds id_array with one brick, without the pos2 duplicate
     * check of addIdBrick.
     */
    public IdBrick_ChangeListener(Context context,IdBrick id,final int Mode){
        Log.e(TAG,"IdBrick_ChangeListener(Context context, IdBrick id, final int Mode)");
        mApplication = (TpmsApplication)context.getApplicationContext();
        this.Mode  = Mode;
        id_array.add(id);
        this.context = context;

        init_pos_array();

    }
    /**
     * The first brick for a position wins: a brick whose pos2 equals one already held is dropped.
     */
    public void addIdBrick(IdBrick id){

        Log.d(TAG,"addIdBrick : "+ id.pos2);
        Log.d(TAG,"addIdBrick : "+ id.id2);
        if(id_array.size() != 0){

            for(IdBrick idBrick : id_array){
                if(idBrick.pos2.equals(id.pos2)){
                    return;
                }
            }
            id_array.add(id);
        }else{
            id_array.add(id);
        }

    }

    /**
     * In Mode 2 this starts the whole deflation walk at once: every brick becomes a target,
     * RELIEFMODE is sent and the prompt for the head position is shown.
     */
    public void addIdBrickArray(ArrayList<IdBrick> id_array){

        for(IdBrick idBrick : id_array){
            Log.d(TAG,"addIdBrickArray : "+ idBrick.pos2);
            Log.d(TAG,"addIdBrickArray : "+ idBrick.id2);
            if(Mode == 2){
                change_id_array.add(idBrick);
            }

        }



        // Keeps a reference to the caller's list rather than a copy, so changes the caller makes
        // to it later are seen by the loops here.
        this.id_array = id_array;

        if(Mode == 2){
            Toast.makeText(context,context.getResources().getString(R.string.sensorlearning_learnbydeflation_working),Toast.LENGTH_SHORT).show();
            RELIEFMODE =true;
            command = TpmsApplication.RELIEFMODE;
            mApplication.sendCommand(command);

            // The constructor filled the queue, so on a first call the head is RF.
            ReliefmodeDialog(pos_array.get(0));
        }



    }

    /**
     * Advances both flows on each command reply. Mode 2 example with targets RF and LB and queue
     * RF, RB, LB, LF, ST: the RELIEFMODE reply finds RF and waits, and learning sends
     * RETURNSENSORINFO. Its reply drops RF, finds RB not a target and sends JUMP. That reply drops
     * RB and prompts LB. After LB is learned, the reply drops LB and jumps LF. The next reply
     * drops LF and, with only ST left and not a target, sends NORMAL, whose reply cleans up.
     */
    public void onTpmsReceivedCommand() {

        Log.d(TAG,"onTpmsReceivedCommand");
        // Mode 1 finish: the RETURNSENSORINFO reply triggers NORMAL, and the NORMAL reply clears
        // IDMODE and reports success.
        if(Mode == 1 && IDMODE == true && command.equals(TpmsApplication.RETURNSENSORINFO)){
            command = TpmsApplication.NORMAL;
            mApplication.sendCommand(command);
        }else if(Mode == 1 && IDMODE == true && command.equals(TpmsApplication.NORMAL)){
            IDMODE = false;
            Toast.makeText(context,context.getResources().getString(R.string.change_success2),Toast.LENGTH_SHORT).show();
        }

        // The first reply after RELIEFMODE only checks the head: for a target it returns and waits
        // for onTpmsLearningFinish, otherwise it sends JUMP.
        if(Mode == 2 && RELIEFMODE && command.equals(TpmsApplication.RELIEFMODE)){

            Log.e(TAG,"RELIEFMODE pos_array.size() : "+pos_array.size());

            if(pos_array.size() !=0){
                boolean HaveFound = false;
                for(IdBrick idBrick : change_id_array){
                    if(idBrick.pos2.equals(pos_array.get(0))){
                        Log.e(TAG,"RELIEFMODE HaveFound pos_array.get(0) : "+pos_array.get(0));
                        HaveFound = true;
                        break;
                    }
                }
                if(!HaveFound){
                    command = TpmsApplication.JUMP;
                    mApplication.sendCommand(command);
                }
                return;
            }

        }else if(Mode == 2 && RELIEFMODE && command.equals(TpmsApplication.JUMP)){

            if(pos_array.size() !=0){
                pos_array.remove(0);

                Log.e(TAG,"JUMP pos_array.size() : "+pos_array.size());
                if(pos_array.size() !=0){
                    boolean HaveFound = false;
                    for(IdBrick idBrick : change_id_array){
                        if(idBrick.pos2.equals(pos_array.get(0))){
                            Log.e(TAG,"JUMP HaveFound pos_array.get(0) : "+pos_array.get(0));
                            HaveFound = true;
                            break;
                        }
                    }
                    if(!HaveFound){
                        if(pos_array.size() != 1){
                            command = TpmsApplication.JUMP;
                            mApplication.sendCommand(command);
                        }else{
                            command = TpmsApplication.NORMAL;
                            mApplication.sendCommand(command);
                        }

                        return;
                    }
                    ReliefmodeDialog(pos_array.get(0));
                }else{
                    command = TpmsApplication.NORMAL;
                    mApplication.sendCommand(command);
                }

            }else{
                command = TpmsApplication.NORMAL;
                mApplication.sendCommand(command);
            }
        }else if(Mode == 2 && RELIEFMODE && command.equals(TpmsApplication.RETURNSENSORINFO)){

            if(pos_array.size() !=0){
                pos_array.remove(0);

                Log.e(TAG,"RETURNSENSORINFO pos_array.size() : "+pos_array.size());
                if(pos_array.size() !=0){
                    boolean HaveFound = false;
                    for(IdBrick idBrick : change_id_array){
                        if(idBrick.pos2.equals(pos_array.get(0))){
                            Log.e(TAG,"RETURNSENSORINFO HaveFound pos_array.get(0) : "+pos_array.get(0));
                            HaveFound = true;
                            break;
                        }

                    }
                    if(!HaveFound){
                        if(pos_array.size() != 1){
                            command = TpmsApplication.JUMP;
                            mApplication.sendCommand(command);
                        }else{
                            command = TpmsApplication.NORMAL;
                            mApplication.sendCommand(command);
                        }
                        return;
                    }
                    ReliefmodeDialog(pos_array.get(0));
                }else{
                    command = TpmsApplication.NORMAL;
                    mApplication.sendCommand(command);
                }

            }else{
                command = TpmsApplication.NORMAL;
                mApplication.sendCommand(command);
            }
        }else if(Mode == 2 && RELIEFMODE && command.equals(TpmsApplication.NORMAL)){
            RELIEFMODE = false;
            Log.e(TAG,"NORMAL pos_array.size() : "+pos_array.size());

            for(IdBrick idBrick: id_array ){
                    idBrick.setCheckFrameInvisible();
            }
            change_id_array.clear();
            init_pos_array();
            Toast.makeText(context,context.getResources().getString(R.string.change_success3),Toast.LENGTH_SHORT).show();

            if(ReliefDialog != null && ReliefDialog.isShowing()){
                ReliefDialog.dismiss();
            }
        }
    }

    /**
     * This and the remaining interface callbacks below only log, or do nothing, in this listener.
     */
    public void onAppReceivedData(TpmsSensorData sensordata){
        Log.d(TAG,"onAppReceivedData");
    }

    public void onAppCheckAlarmSetting(){ Log.d(TAG,"onAppCheckAlarmSetting");}

    public void onAppReceivedSensorInfo(TpmsSensorInfo sensorInfo){

        Log.d(TAG,"onAppReceivedSensorInfo");
    }



    /**
     * Runs when a deflated sensor has been learned during the walk. It marks the head done and
     * asks for sensor info, and the reply to that request moves the queue on.
     */
    public void onTpmsLearningFinish(){

        Log.d(TAG,"onTpmsLearningFinish");
        if(Mode == 2 && RELIEFMODE){

            boolean HaveFound = false;

            // With only ST left, control falls through to the last-position handling below; with
            // more left, the head is handled here and the method returns.
            if(pos_array.size() == 1){

            }else{


                for(IdBrick idBrick : change_id_array){
                    if(idBrick.pos2.equals(pos_array.get(0))){
                        HaveFound = true;
                        break;
                    }
                }

                // If the head is not a target, nothing is sent here and the walk waits for the
                // prompt's jump button.
                if(HaveFound){
                    Toast.makeText(context,context.getResources().getString(R.string.change_success4),Toast.LENGTH_SHORT).show();

                    for(IdBrick idBrick: id_array ){
                        if(idBrick.pos2.equals(pos_array.get(0))){
                            idBrick.setCheckFrameInvisible();

                        }
                    }
                    command = TpmsApplication.RETURNSENSORINFO;
                    mApplication.sendCommand(command);
                }


                return;
            }




            // Last position: if it is not a target, its frame is hidden and NORMAL ends the walk
            // directly. If it is a target, RETURNSENSORINFO is sent, and its reply empties the
            // queue and then sends NORMAL.
            for(IdBrick idBrick : change_id_array){
                if(idBrick.pos2.equals(pos_array.get(0))){
                    HaveFound = true;
                    break;
                }
            }
            if(!HaveFound){


                for(IdBrick idBrick: id_array ){
                    if(idBrick.pos2.equals(pos_array.get(0))){
                        idBrick.setCheckFrameInvisible();
                    }
                }
                command = TpmsApplication.NORMAL;
                mApplication.sendCommand(command);

                return;
            }
            for(IdBrick idBrick: id_array ){
                if(idBrick.pos2.equals(pos_array.get(0))){
                    idBrick.setCheckFrameInvisible();

                }
            }

            mApplication.sensorcount = 5;
            command = TpmsApplication.RETURNSENSORINFO;
            mApplication.sendCommand(command);
        }

    }


    /**
     * Drives the second half of the Mode 1 swap. With brick A at index 0 and B at index 1, the
     * confirmation already wrote A's id to B's position. The first success writes B's id to A's
     * position. The second success hides the check frames and sends RETURNSENSORINFO.
     */
    public void onTpmsSensorLearningSuccess(final TpmsSensorLearningSuccess sensorLearningSuccess){

        Log.d(TAG,"onTpmsSensorLearningSuccess");

        Log.d("MainActivity","onTpmsSensorLearningSuccess : "+sensorLearningSuccess.Id );

        Log.d(TAG,"Mode : "+Mode );

        if(Mode == 1 && IDMODE == true){
            change_count ++;
            if(change_count == 1){

                try {
                    // Pauses whichever thread delivered the callback for 500 ms before the next
                    // change request.
                    Thread.sleep(500);

                } catch (InterruptedException e) {

                    e.printStackTrace();

                }

                // The second change request is sent from a new thread, so this callback returns
                // without waiting for the send.
                new Thread(new Runnable() {

                    public void run() {

                        TpmsSensorInfo sensorinfo = new TpmsSensorInfo();
                        sensorinfo.setId(change_id_array.get(1).id2);
                        sensorinfo.setPos(change_id_array.get(0).pos2);
                        mApplication.sendChangeSensor(sensorinfo);

                    }

                }).start();

            }


            if(change_count == 2){

                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
                for(IdBrick idBrick : id_array){

                    idBrick.setCheckFrameInvisible();
                }

                // The worker sets command before sending, so onTpmsReceivedCommand recognises the
                // RETURNSENSORINFO reply; it then resets the swap state for the next pair.
                new Thread(new Runnable() {
                    public void run() {
                        command = TpmsApplication.RETURNSENSORINFO;
                        mApplication.sendCommand(TpmsApplication.RETURNSENSORINFO);
                        change_id_array.clear();
                        change_count = 0;
                    }
                }).start();
            }



        }



    }

    public void onBluetoothState(TpmsApplication.btstate btstate){

        Log.d(TAG,"onBluetoothState");
    }

    public void onAppReceivedSensorCount(int count){

        Log.d(TAG,"onAppReceivedSensorCount");
    }
    public void onAutoCloseActivity(){

    }

    public void onStartRead(){

        Log.d(TAG,"onStartRead");
    }
    public void onThemeCahnge(){Log.d(TAG,"onThemeCahnge");}
    public void onPreviewCar(int imgid){Log.d(TAG,"onPreviewCar");}
    public void onPreviewBackground(int imgid){Log.d(TAG,"onPreviewBackground");}
    public void onWarningOnOff(boolean mode){Log.d(TAG,"onWarningOnOff");}


    /**
     * With a complete pair in Mode 1 it opens the swap confirmation. Otherwise, and always in Mode
     * 2, it sends NORMAL and closes the hosting activity; the cast throws ClassCastException if
     * the context is not a SensorLearningCar.
     */
    public View.OnClickListener startChangingTrigger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,"startChangingTrigger");
            Log.e(TAG,"change_id_array.size() : "+change_id_array.size());
            switch (Mode){

                case 1 :   if(change_id_array.size() == 2){
                               myAlertDialog();
                           }else{

                                mApplication.sendCommand(TpmsApplication.NORMAL);
                                ((SensorLearningCar) context).CloseActivity();
                           }
                           break;
                case 2 :  mApplication.sendCommand(TpmsApplication.NORMAL);
                          ((SensorLearningCar) context).CloseActivity();
                          break;
                default :break;

            }

        }


    };

    /**
     * Confirmation for the Mode 1 swap, which cannot be cancelled without a button. Yes starts the
     * swap when none is running. Yes during a running swap, or No, sends NORMAL, unchecks every
     * brick and clears the selection.
     */
    private void myAlertDialog(){
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
        MyAlertDialog.setTitle(context.getResources().getString(R.string.sensorlearning_tireroation));
        MyAlertDialog.setMessage(context.getResources().getString(R.string.sensorlearning_tireroation_info));
        DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener(){


            public void onClick(DialogInterface dialog, int which) {

                if(IDMODE == false){

                    Toast.makeText(context,context.getResources().getString(R.string.sensorlearning_tireroation_working),Toast.LENGTH_SHORT).show();
                    IDMODE =true;
                    command = TpmsApplication.IDMODE;
                    mApplication.sendCommand(command);

                    try {
                        // Holds the dialog's click thread for 500 ms between the IDMODE command
                        // and the first change request.
                        Thread.sleep(500);

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    }

                    // First half of the swap: the id of the first checked brick is written to the
                    // second brick's position; the second half follows in
                    // onTpmsSensorLearningSuccess.
                    TpmsSensorInfo sensorinfo = new TpmsSensorInfo();
                    sensorinfo.setId(change_id_array.get(0).id2);
                    sensorinfo.setPos(change_id_array.get(1).pos2);
                    mApplication.sendChangeSensor(sensorinfo);

                }else{
                    mApplication.sendCommand(TpmsApplication.NORMAL);
                    for(IdBrick idBrick: id_array ){
                        idBrick.setCheckBoxUnChecked();

                    }
                    change_id_array.clear();
                }



            }
        };
        DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener(){


            public void onClick(DialogInterface dialog, int which){

                mApplication.sendCommand(TpmsApplication.NORMAL);
                for(IdBrick idBrick: id_array ){
                    idBrick.setCheckBoxUnChecked();

                }
                change_id_array.clear();


            }
        };

        MyAlertDialog.setCancelable(false);
        MyAlertDialog.setPositiveButton(context.getResources().getString(R.string.yes), YesClick);
        MyAlertDialog.setNegativeButton(context.getResources().getString(R.string.no), NoClick);

        MyAlertDialog.show();
    }

    /**
     * Keeps change_id_array in step with the checkboxes; v is cast to CheckBox and matched to a
     * brick by reference against idBrick.check.
     */
    public void onClick(final View v) {
        if(Mode != 1){


            if(((CheckBox)v).isChecked()) {
                for(IdBrick idBrick: id_array ){
                    Log.e("IdBrick_ChangeListener isChecked",idBrick.id2);
                    if(v == idBrick.check){
                        Log.e("IdBrick_ChangeListener isChecked2",idBrick.pos2);
                        Log.e("IdBrick_ChangeListener isChecked2",idBrick.id2);

                        change_id_array.add(idBrick);
                        Log.e("IdBrick_ChangeListener isChecked2",change_id_array.size()+"");
                        return;
                    }
                }
            }else{
                for(IdBrick idBrick: change_id_array ){
                    Log.e("IdBrick_ChangeListener isUnChecked",idBrick.pos2);
                    Log.e("IdBrick_ChangeListener isUnChecked",idBrick.id2);
                    if(v == idBrick.check){
                        Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.pos2);
                        Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.id2);
                        // Returning right after remove ends the for-each loop, so iteration never
                        // continues over the modified list.
                        change_id_array.remove(idBrick);
                        Log.e("IdBrick_ChangeListener isUnChecked2",change_id_array.size()+"");
                        return;
                    }
                }

            }
        }else {
            // Mode 1 allows two checked bricks; checking a third brings up a message whose button
            // unchecks it again.
            if (((CheckBox)v).isChecked()) {
                if(change_id_array.size() == 2){
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
                    MyAlertDialog.setTitle(context.getResources().getString(R.string.message));
                    MyAlertDialog.setMessage(context.getResources().getString(R.string.message_info));
                    DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                ((CheckBox)v).setChecked(false);

                        }

                    };

                    DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mApplication.sendCommand(TpmsApplication.NORMAL);
                            for(IdBrick idBrick: id_array ){
                                idBrick.setCheckBoxUnChecked();

                            }

                        }

                    };
                    MyAlertDialog.setPositiveButton(context.getResources().getString(R.string.yes), YesClick);

                    MyAlertDialog.show();

                }else{
                    // Only a checkbox that belongs to a brick in id_array is added; any other is
                    // ignored.
                    for(IdBrick idBrick: id_array ){

                        Log.e("IdBrick_ChangeListener isChecked",idBrick.pos2);
                        Log.e("IdBrick_ChangeListener isChecked",idBrick.id2);

                        if(v == idBrick.check){
                            Log.e("IdBrick_ChangeListener isChecked2",idBrick.pos2);
                            Log.e("IdBrick_ChangeListener isChecked2",idBrick.id2);
                            change_id_array.add(idBrick);
                            Log.e("IdBrick_ChangeListener isChecked2",change_id_array.size()+"");
                            break;
                        }
                    }
                }
            } else {
                for(IdBrick idBrick: change_id_array ){
                    Log.e("IdBrick_ChangeListener isUnChecked",idBrick.pos2);
                    Log.e("IdBrick_ChangeListener isUnChecked",idBrick.id2);
                    if(v == idBrick.check){
                        Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.pos2);
                        Log.e("IdBrick_ChangeListener isUnChecked2",idBrick.id2);
                        change_id_array.remove(idBrick);
                        Log.e("IdBrick_ChangeListener isUnChecked2",change_id_array.size()+"");
                        return;
                    }
                }
                // An uncheck never reaches the pair test below.
                return;

            }

            // Checking the second brick completes the pair: IDMODE is sent and the swap
            // confirmation opens.
            if(change_id_array.size() == 2){
                mApplication.sendCommand(TpmsApplication.IDMODE);
                myAlertDialog();
            }

        }




    }

    /**
     * Confirmation that starts a deflation walk. Yes sends RELIEFMODE when no walk runs. Yes
     * during a walk, or No, sends NORMAL, unchecks every brick, clears the selection and refills
     * the queue. Unlike addIdBrickArray, it shows no position prompt.
     */
    private void myAlertDialog2(){
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
        MyAlertDialog.setTitle(context.getResources().getString(R.string.sensorlearning_learnbydeflation));
        MyAlertDialog.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_info));
        DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener(){


            public void onClick(DialogInterface dialog, int which) {

                if(RELIEFMODE == false){

                    Toast.makeText(context,context.getResources().getString(R.string.sensorlearning_learnbydeflation_working),Toast.LENGTH_SHORT).show();
                    RELIEFMODE =true;
                    command = TpmsApplication.RELIEFMODE;
                    mApplication.sendCommand(command);

                    try {
                        Thread.sleep(500);

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    }


                }else{
                    mApplication.sendCommand(TpmsApplication.NORMAL);
                    for(IdBrick idBrick: id_array ){
                        idBrick.setCheckBoxUnChecked();

                    }
                    change_id_array.clear();

                    init_pos_array();
                }



            }
        };
        DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener(){


            public void onClick(DialogInterface dialog, int which){

                mApplication.sendCommand(TpmsApplication.NORMAL);
                for(IdBrick idBrick: id_array ){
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
     * Replaces any open prompt with one for the given position. The message is chosen by position,
     * and a value outside the five position constants gets no message. The dialog cannot be
     * cancelled, so its jump button is the only way out apart from a dismiss call.
     */
    private void ReliefmodeDialog(String mode){

        if(ReliefDialog != null && ReliefDialog.isShowing()){
            ReliefDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.sensorlearning_learnbydeflation));


        // A switch on strings requires the TpmsApplication position names to be compile-time
        // constants.
        switch (mode){

            case TpmsApplication.RF :  builder.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_12));
                         break;
            case TpmsApplication.RB :  builder.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_34));
                         break;
            case TpmsApplication.LB :  builder.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_67));
                         break;
            case TpmsApplication.LF :  builder.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_89));
                         break;
            case TpmsApplication.ST :  builder.setMessage(context.getResources().getString(R.string.sensorlearning_learnbydeflation_99));
                         break;
        }

        DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        };

        DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // the last position ends the deflation learning, any other one is skipped
                if (pos_array.get(0).equals(TpmsApplication.ST)) {
                    command = TpmsApplication.NORMAL;
                    mApplication.sendCommand(command);
                } else {
                    command = TpmsApplication.JUMP;
                    mApplication.sendCommand(command);
                }


            }

        };

        builder.setNegativeButton(context.getResources().getString(R.string.jump), NoClick);

        builder.setCancelable(false);

        ReliefDialog = builder.create();
        ReliefDialog.show();



    }



    /**
     * Adds this listener to the application's handlers; both flows advance only through the
     * callbacks it receives there.
     */
    public void registerTpmsHandler(){
        mApplication.registerTpmsHandler(this);
    }

    public void unregisterTpmsHandler(){
        mApplication.unregisterTpmsHandler(this);
    }

    /**
     * Refills the queue in the fixed visiting order RF, RB, LB, LF, ST. Because ST comes last, the
     * walk and the jump button send NORMAL instead of JUMP once it is reached.
     */
    public void init_pos_array(){
        pos_array.clear();
        pos_array.add(TpmsApplication.RF);
        pos_array.add(TpmsApplication.RB);
        pos_array.add(TpmsApplication.LB);
        pos_array.add(TpmsApplication.LF);
        pos_array.add(TpmsApplication.ST);
    }


}
