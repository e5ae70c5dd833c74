/*
 * Abstract base for pluggable modules. It holds a Context, a Handler and a "<emt>"-separated
 * argument string, and subclasses fill in lifecycle hooks. runThread starts an optional background
 * worker that calls threadStart, then repeats threadLoop with stop, pause and sleep checks, then
 * threadEnd, and can start again through threadRetry. Requests to the host, such as toasts,
 * printouts and activity launches, are sent as Messages to the handler with PAAS_POSITION in arg1.
 * The public wrappers catch and print exceptions thrown by the hooks.
 */
package ObveRen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class CmoreDllBase {
	
	/* Variables */
	public static final String LOGTAG = "TEST";
	public static final String EMPTY_STRING = "";
	/**
	 * Separator used by getArgument; String.split treats it as a regex, and it holds no regex
	 * metacharacters.
	 */
	public static final String SPLIT_COMMA = "<emt>";
	static int version = 0;
	
	public Context context;
	public Handler handler;
	public String arguments;
	public int PAAS_POSITION = 0;
	/**
	 * Set true in the constructor; endAll clears it only when a worker thread was created.
	 */
	public boolean activated;
	/* For threading */
	public processThread thisThread = null;
	/**
	 * Set true when the worker's run starts and false when it leaves the loop, on an interrupted
	 * sleep, or on a hook exception.
	 */
	public boolean threadIsRunning;
	/* Arguments */
	public boolean threadRun;
	public long threadInterval;
	
	public CmoreDllBase(Context context, String arguments, Handler handler, 
			boolean thisThreadRuns, int sleepIntervalInSeconds) {
		super();
		this.context = context;
		this.arguments = arguments;
		this.handler = handler;
		this.threadRun = thisThreadRuns;
		// The multiplication is done in int before widening to long, so 5 seconds gives 5000 ms.
		this.threadInterval = sleepIntervalInSeconds * 1000;
		this.activated = true;
	}
	
	/**
	 * Get argument
	 * @param argPosition 1 based position
	 * @return 指定位置的參數，不存在時為空字串
	 */
	public String getArgument(int argPosition) {
		String result = EMPTY_STRING;
		// Example: "a<emt>b<emt>c" with position 2 gives "b", and position 4 gives "". Without the
		// separator, only position 1 returns the whole string.
		if (arguments.indexOf(SPLIT_COMMA) != -1) {
			// split drops trailing empty pieces, so "a<emt>" yields one element and position 2
			// falls to the empty-string branch.
			String[] tempsArguments = arguments.split(SPLIT_COMMA);
			if (argPosition <= 0) {
				result = EMPTY_STRING;
			} else {
				if ((argPosition) <= tempsArguments.length) {
					result = tempsArguments[argPosition - 1];
				} else {
					result = EMPTY_STRING;
				}
			}
		} else {
			if (argPosition == 1) {
				result = arguments;
			} else {
				result = EMPTY_STRING;
			}
		}
		return result;
	}
	
	/* Mandatory Override Methods */
	/**
	 * 當頁面開始時觸發事件，與通知結束原本一樣，但這件事情可以不一定與跳頁有關<br>
	 * 這裡需要宣告變數，同時不要去執行會造成長時間等待的工作
	 */
	public abstract void onConstructed() throws Exception;
	
	/**
	 * 當儀器跳頁或指定時觸發，與通知進入原本一樣，但這件事情可以不一定與跳頁有關
	 */
	public abstract void onPageChanged() throws Exception;
	
	/**
	 * 通知DLL要結束的事件，DLL要暫時關閉或關閉模組時執行，例如設定檔，DB Communication
	 */	
	public abstract void onExit() throws Exception;
	
	/**
	 * 外部Activity回傳結果時觸發
	 */
	public abstract void onExternalActivityResult(int requestCode, int resultCode, Intent data) throws Exception;
	
	/**
	 * 背景程式建立後、啟動前執行
	 */
	public abstract void onThreadConstructed() throws Exception;
	
	/**
	 * 回圈在判斷threadStopSwitch時，用true或false決定要不要執行threadLoop()
	 * @return 不執行threadLoop(true)，執行(false)
	 */
	public abstract boolean threadPauseSwitch() throws Exception;
	
	/**
	 * 回圈每次執行前判斷是否要結束這隻程式
	 * @return result(true)結束，(false)繼續
	 */
	public abstract boolean threadStopSwitch() throws Exception;
	
	/**
	 * 當此Thread發生Exception而中斷，詢問是否應該要重試
	 * @return result(true)重試，(false)結束
	 */
	public abstract boolean threadRetry() throws Exception;
	
	/**
	 * 背景程式開始時第一次執行的工作，這裡需要宣告變數，同時不要去執行會造成長時間等待的工作
	 */	
	public abstract void threadStart() throws Exception;
	
	/**
	 * 背景程式執行時，會重複執行的工作
	 */	
	public abstract void threadLoop() throws Exception;

	/**
	 * 背景程式結束要做的工作
	 */	
	public abstract void threadEnd() throws Exception;
	
	/**
	 * 由doThis()呼叫，處理其他module的要求
	 */
	public abstract void invoke(String entity, String action) throws Exception;
	
	/* Optional Methods */
	/**
	 * 執行Thread的run
	 */
	public void runThread(String passOfArguments) {
		thisThread = new processThread(passOfArguments);
		// Duplicates the assignment already made in the constructor; retryThread later reads this
		// copy.
		thisThread.cloneArguments = passOfArguments;
		try {
			// Runs on the caller's thread before start(), so setup done here is finished before
			// threadStart runs.
			onThreadConstructed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		thisThread.start();
	}
	
	/**
	 * 把Thread收起，但還是會等Thread內執行到陳式結束
	 */
	public void threadCut() {
		// Only clears the loop flag; the worker exits after its current iteration and sleep, then
		// runs threadEnd.
		thisThread.threadStop();
	}
	
	/**
	 * 如果Thread有Exception將會依此Method呼叫再度執行一次
	 * @param passOfArguments
	 */
	public void retryThread(final String passOfArguments) {
		new Thread() {
        	@Override
        	public void run() {
        		// The loop does no waiting: runThread is called once, on the pass where tempI is
        		// 10, from a new thread.
        		for (int tempI = 0; tempI <= 10; tempI++) {
        			if (tempI == 10) {
        				// Replaces thisThread, so threadCut and endAll then act on the new worker.
        				runThread(passOfArguments);
        			}
        		}
        	}
        }.start();
	}
	
	/**
	 * 外部Activity回傳結果時呼叫，會再呼叫onExternalActivityResult(int requestCode, int resultCode, Intent data)
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onExternalActivityReturn(int requestCode, int resultCode, Intent data) {
		try {
			onExternalActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 透過handler要求執行startActivityForResult()
	 * @param intent
	 * @param requestCode 給Satellite可以進行辨認使用的
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		Message msg = new Message();
		msg.what = 8888;
		// Every handler message sends PAAS_POSITION in arg1 and uses what to mark the kind of
		// request.
		msg.arg1 = PAAS_POSITION;
		msg.arg2 = requestCode;
		msg.obj = intent;
		handler.sendMessage(msg);
	}
	
	/**
	 * 透過handler顯示Toast<br>
	 * 多個Arguments會以換行串接成一段文字
	 * @param stringToToast
	 */
	protected void toast(String... stringToToast) {
		String toastString = "";
		if (stringToToast == null || this.handler == null) {
			return;
		} else {
			// A single string is sent as is; several are each followed by "\n", so ("a","b")
			// becomes "a\nb\n", and an empty array sends "".
			if (stringToToast.length == 1) {
				toastString = stringToToast[0];
			} else {
				for (String toastThis : stringToToast) {
					toastString += toastThis;
					toastString += "\n";
				}
			}
			Message tempMsg = new Message();
			tempMsg.what = 5010;
			tempMsg.arg1 = PAAS_POSITION;
			tempMsg.obj = toastString;
			handler.sendMessage(tempMsg);
		}
	}
	
	/**
	 * 不同的module之間的交互，或是別人問到此module時，向外執行的Method
	 * @param methodName
	 * @param toInvoke
	 */
	public void doThis(String methodName, String toInvoke) {
		try {
			invoke(methodName, toInvoke);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 印出給DLL用的String Array，但已被取代
	 * @param val
	 * @deprecated Use printOut(int textColor, String[] val)
	 */
	@Deprecated
	public void printOut(String[] val) {
		Message m = new Message();
	    m.what = 7259;
	    m.arg1 = PAAS_POSITION;
	    m.obj = val;
	    handler.sendMessage(m);
	}
	
	/**
	 * 印出給DLL用的String Array
	 * @param textColor
	 * @param val
	 */
	public void printOut(int textColor, String[] val) {
		Message m = new Message();
	    m.what = 7259;
	    m.arg1 = PAAS_POSITION;
	    m.arg2 = textColor;
	    m.obj = val;
	    handler.sendMessage(m);
	}
	
	/**
	 * 結束所有事情，停止Thread的回圈，同時呼叫onExit()
	 */
	public void endAll() {
		// onExit is called even when no thread was ever started.
		if (thisThread != null) {
			thisThread.threadStop();
			this.activated = false;
		}
		try {
			onExit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class IntentAndBundle {
		Intent intent;
		Bundle bundle;
		public IntentAndBundle(Intent intent, Bundle bundle) {
			this.intent = intent;
			this.bundle = bundle;
		}
		public Intent getIntent() {
			return intent;
		}
		public Bundle getBundle() {
			return bundle;
		}
	}
	
	public class processThread extends Thread {
		long runInterval;
		private volatile boolean loop;
		String cloneArguments;
		
		public processThread(String passOfArguments) {
			// When threadRun is false, loop starts false, so run calls threadStart and threadEnd
			// once and never calls threadLoop.
			if (threadRun) {
				runInterval = threadInterval;
				loop = threadRun;
				cloneArguments = passOfArguments;
			} else {
				runInterval = 0;
				loop = false;
				cloneArguments = passOfArguments;
			}
		}
		
		@Override
		public void run() {
			threadIsRunning = true;
			boolean retry = false;
			try {
				threadStart();
				// threadStopSwitch is checked before each iteration; a true from threadPauseSwitch
				// skips threadLoop but still sleeps runInterval.
				while(loop) {
					if (threadStopSwitch()) {
						break;
					}
					if (!threadPauseSwitch()) {
						threadLoop();
					}
					try {
						Thread.sleep(runInterval);
					} catch (InterruptedException e) {
						// An interrupt does not leave the loop; only the loop flag,
						// threadStopSwitch or an exception does.
						threadIsRunning = false;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				threadIsRunning = false;
				try {
					// A retry starts a fresh thread once this one has called threadEnd().
					retry = threadRetry();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			threadIsRunning = false;
			try {
				// Runs on normal exit and after exceptions, always before any retry begins.
				threadEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (retry) {
				retryThread(cloneArguments);
			}
		}
		
		public void threadStop() {
			this.loop = false;
		}
	}
}
