/*
 * Drives ExampleModule through the CmoreDllBase life cycle and checks the Handler messages it
 * sends its host. Messages collect in got on the main looper. Each one is copied with
 * Message.obtain, because the looper recycles the original after handling it. TpmsHost.waitUntil
 * runs the looper until the expected messages are there. The tests cover the greeting, the picture
 * request, pausing and resuming passes, a failed pass being retried, ending, positional arguments,
 * and sending with no handler set.
 */
package ObveRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenreren.tmps.TpmsHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A module on CmoreDllBase, run by a host that reads its Handler messages. */
@RunWith(RobolectricTestRunner.class)
public class CmoreDllBaseTest {
    final List<Message> got = new ArrayList<>();
    /**
     * add returns true, so every message counts as handled by this callback.
     */
    final Handler host = new Handler(Looper.getMainLooper(), message -> got.add(Message.obtain(message)));

    /** The printOut lines with their colour, as the host would show them. */
    List<String> printed() {
        List<String> lines = new ArrayList<>();
        for (Message message : got) {
            // Only what 7259 messages are read: arg2 holds the colour and obj a String[]. For
            // example, Color.WHITE with {"pass 1"} becomes "<white int> pass 1".
            if (message.what == 7259) {
                lines.add(message.arg2 + " " + String.join(" ", (String[]) message.obj));
            }
        }
        return lines;
    }

    @Test
    public void exampleModuleRunsForItsHost() throws Exception {
        // Arguments are split on <emt> and counted from 1, so getArgument(1) is "Ann" and
        // getArgument(2) is "fail".
        ExampleModule module = new ExampleModule(RuntimeEnvironment.getApplication(), "Ann<emt>fail", host, 1);
        // The position set here comes back as arg1 on every message, which the loop below checks.
        module.PAAS_POSITION = 3;
        module.onConstructed();
        module.onPageChanged();
        module.runThread(module.arguments);
        TpmsHost.waitUntil(() -> printed().contains(Color.WHITE + " pass 1"));
        // While paused, no pass runs. Waiting 1.5 s is longer than the 1 s interval, so passes
        // still being 1 afterwards shows the pause held.
        module.doThis("loop", "pause");
        Thread.sleep(1500);
        assertEquals(1, module.passes);
        module.doThis("loop", "go");
        TpmsHost.waitUntil(() -> printed().contains(Color.WHITE + " pass 3"));
        CmoreDllBase.processThread loop = module.thisThread;
        // The thread is kept in loop before endAll, so that join can wait for that thread to end
        // and passes can then be read safely.
        module.endAll();
        loop.join(3000);
        TpmsHost.waitUntil(() -> printed().size() == 6);
        assertFalse(loop.isAlive());
        assertEquals(3, module.passes);
        List<Integer> whats = new ArrayList<>();
        for (Message message : got) {
            whats.add(message.what);
            assertEquals(3, message.arg1);
        }
        // In order: the greeting, the picture request, five printOut lines (started, pass 1,
        // ended, started, pass 3), then "Bye", then the last "ended". onExit's toast therefore
        // arrives before the final threadEnd line.
        assertEquals(Arrays.asList(5010, 8888, 7259, 7259, 7259, 7259, 7259, 5010, 7259), whats);
        assertEquals("Hello\nAnn\n", got.get(0).obj);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) got.get(1).obj).getAction());
        // arg2 carries request code 7, the one onPageChanged passed to startActivityForResult.
        assertEquals(7, got.get(1).arg2);
        assertEquals("Bye", got.get(7).obj);
        // pass 2 failed: its thread ended, then a retried one started again, at pass 3
        assertEquals(Arrays.asList(Color.GREEN + " Ann started", Color.WHITE + " pass 1", Color.GRAY + " ended",
                Color.GREEN + " Ann started", Color.WHITE + " pass 3", Color.GRAY + " ended"), printed());
    }

    @Test
    public void argumentsAreReadByPosition() {
        // Position 0, empty fields between two <emt>, and positions past the end all read as "",
        // rather than throwing.
        ExampleModule three = new ExampleModule(null, "a<emt><emt>c", null, 0);
        assertArrayEquals(new String[]{"", "a", "", "c", ""},
                new String[]{three.getArgument(0), three.getArgument(1), three.getArgument(2), three.getArgument(3), three.getArgument(4)});
        ExampleModule one = new ExampleModule(null, "a", null, 0);
        assertArrayEquals(new String[]{"", "a", ""}, new String[]{one.getArgument(0), one.getArgument(1), one.getArgument(2)});
    }

    @Test
    public void messagesWithoutAThread() {
        ExampleModule alone = new ExampleModule(null, "", null, 0);
        // handler is still null here, so this toast is dropped and only three messages arrive in
        // all.
        alone.toast("not sent");
        alone.handler = host;
        alone.toast("a", "b");
        // printOut without a colour sends arg2 as 0.
        alone.printOut(new String[]{"no colour"});
        alone.endAll();
        TpmsHost.waitUntil(() -> got.size() == 3);
        assertEquals("a\nb\n", got.get(0).obj);
        assertEquals(Arrays.asList(7259, 0), Arrays.asList(got.get(1).what, got.get(1).arg2));
        assertEquals("Bye", got.get(2).obj);
        // activated is true after endAll even though no thread was ever started.
        assertTrue(alone.activated);
    }
}
