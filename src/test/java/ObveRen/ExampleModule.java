package ObveRen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

/**
 * Example module. Arguments: a name, then "fail" to make pass 2 fail once (it is retried). It
 * greets, asks the host for a picture, then prints one line a pass until the host ends it.
 */
public class ExampleModule extends CmoreDllBase {
    volatile int passes;
    volatile boolean paused, failed;

    public ExampleModule(Context context, String arguments, Handler handler, int intervalSeconds) {
        super(context, arguments, handler, true, intervalSeconds);
    }

    @Override public void onConstructed() { toast("Hello", getArgument(1)); }
    @Override public void onPageChanged() { startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 7); }
    @Override public void onExternalActivityResult(int requestCode, int resultCode, Intent data) { toast("Got " + data); }
    @Override public void onThreadConstructed() { }
    @Override public void threadStart() { printOut(Color.GREEN, new String[]{getArgument(1), "started"}); }
    @Override public boolean threadPauseSwitch() { return paused; }
    @Override public boolean threadStopSwitch() { return false; }
    @Override public void threadLoop() {
        if (++passes == 2 && "fail".equals(getArgument(2)) && !failed) {
            failed = true;
            throw new IllegalStateException("pass 2 failed");
        }
        printOut(Color.WHITE, new String[]{"pass " + passes});
    }
    @Override public boolean threadRetry() { return true; }
    @Override public void threadEnd() { printOut(Color.GRAY, new String[]{"ended"}); }
    @Override public void invoke(String entity, String action) { paused = "pause".equals(action); }
    @Override public void onExit() { toast("Bye"); }
}
