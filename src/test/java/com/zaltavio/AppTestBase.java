package com.zaltavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zaltavio.stubs.ContentServer;
import com.zaltavio.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * What the phone does for every run: the stub content server on this machine, Picasso's provider
 * as the process start installs it, and a clean signed-out state.
 */
public abstract class AppTestBase {

    @Before
    public void startPhone() throws Exception {
        // Started before each test, so the app's localhost:8765 URLs answer.
        ContentServer.start();
        // The authority is the application id followed by the provider's class name.
        Robolectric.setupContentProvider(PicassoProvider.class, "app.zaltavio.com.squareup.picasso");
        // Constant fields are static and outlive every activity and test, so each run starts
        // signed out.
        Constant.user_id = "";
        Constant.userItem = null;
        Constant.isUpdate = false;
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s plus the time the looper work takes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs onPostExecute and anything else the background threads posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that became true in the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Holds the AsyncTasks queued after this until the latch is counted down (5 s at most). */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch held = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocker delays every task queued after
        // it. After 5 s it gives up and they proceed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { held.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        return held;
    }

    /** Waits until the AsyncTasks queued so far have done their background work; the main looper is not run. */
    public static void awaitBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queued behind everything already on the serial executor, so it runs only once those
        // tasks finish.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("timed out");
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views are skipped together with their children, and so are empty texts.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
