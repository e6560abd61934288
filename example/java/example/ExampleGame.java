/*
 * Example host: does what a game does to start the SDK. Robolectric stands in for Android (it
 * starts MiApplication from the manifest); this class plays the native engine: it creates a game
 * activity and SDKDispatcher, then runs a session file of engine calls and player taps.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=example.ExampleGame -Dsession=example/session.txt
 * Session lines: "call <method> <json>", "tap <view id name>", "tap \"<visible text>\"",
 * "type <EditText id name> <text>"; '#' starts a comment.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsdk.dispatcher.SDKDispatcher;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Holds the JUnit entry point and the Host test; main runs Host through JUnit so that
 * Robolectric's runner builds the Android environment before any SDK code runs.
 */
public class ExampleGame {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure f : result.getFailures()) {
			// An AssertionError here is the problem count raised at the end of run, so only its
			// message prints; any other failure prints its full trace.
			System.out.println("SESSION FAILED: " + (f.getException() instanceof AssertionError ? f.getMessage() : f.getTrace()));
		}
		// Exit status is 0 when the session passed and 1 otherwise, so a script can check the run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The game's own activity: a plain screen that hosts the SDK. */
	public static class GameActivity extends Activity {
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		/**
		 * Finds the level letter, slash, tag, colon and space in a streamed log line; group 1 is
		 * the tag. Example: "I/BTPay: ok" gives tag BTPay and message "ok".
		 */
		private static final Pattern LOG_LINE = Pattern.compile("(?:^|\\s)[VDIWEA]/([^:\\s]+): ");
		/**
		 * Every activity built so far, oldest first; index 0 is the game activity. Finished ones
		 * are destroyed but stay in the list.
		 */
		private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
		private Application app;
		/**
		 * Counts as of the last report call; report compares fresh counts with these to tell
		 * whether anything happened.
		 */
		private int toastsSeen, eventsSeen;
		/**
		 * Atomic because printLog is also reached from the log stream, on whatever thread writes a
		 * log.
		 */
		private final AtomicInteger logsPrinted = new AtomicInteger();
		/**
		 * What report last printed, so a screen or dialog line appears only when it changes.
		 */
		private Object lastScreen, lastDialog;
		/**
		 * Steps that could not be done; any nonzero count fails the session after the last step.
		 */
		private int problems;

		@Test
		public void run() throws Exception {
			String session = System.getProperty("session", "example/session.txt");
			platformserver.PlatformServer.start();
			app = RuntimeEnvironment.getApplication();
			screens.add(Robolectric.buildActivity(GameActivity.class).setup());
			SDKDispatcher dispatcher = new SDKDispatcher();
			dispatcher.onCreate(screens.get(0).get());
			// Replays logs written before the stream below was installed; later ones arrive
			// through that stream instead.
			for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
				printLog(l.tag, l.msg);
			}
			// From here on, log lines are printed as they are written, in order with the rest.
			ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
				@Override
				public void println(String line) {
					Matcher m = LOG_LINE.matcher(line);
					if (m.find()) {
						printLog(m.group(1), line.substring(m.end()));
					}
				}
			};
			// Lets start-up work posted to the main looper finish before the first step.
			settle();
			for (String raw : Files.readAllLines(Paths.get(session))) {
				String line = raw.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("\n> " + line);
				// Splits into at most three parts so JSON containing spaces stays whole: call pay
				// {"id": 1} gives "call", "pay" and the JSON text {"id": 1}.
				String[] p = line.split("\\s+", 3);
				try {
					if (p[0].equals("call")) {
						JSONObject prms = new JSONObject(p.length > 2 ? p[2] : "{}");
						// Looks up a public dispatcher method taking one JSONObject; a non-null
						// return value is printed.
						Object answer = dispatcher.getClass().getMethod(p[1], JSONObject.class).invoke(dispatcher, prms);
						if (answer != null) {
							System.out.println("  returned: " + answer);
						}
					} else if (p[0].equals("tap")) {
						// Drops the word tap; a quoted argument is matched as visible text with
						// its first and last characters removed, anything else as an id name.
						String what = line.substring(4).trim();
						View v = what.startsWith("\"") ? findByText(what.substring(1, what.length() - 1)) : findById(what);
						// Climbs to the nearest clickable ancestor, since the matched text or id
						// may sit inside the view that has the listener; it stops at the window
						// root.
						while (v != null && !v.isClickable() && v.getParent() instanceof View) {
							v = (View) v.getParent();
						}
						// performClick returns false when no click listener ran, which also counts
						// as a failed tap.
						if (v == null || !v.performClick()) {
							problem("nothing to tap: " + what);
						}
					} else if (p[0].equals("type")) {
						View v = findById(p[1]);
						if (v instanceof EditText) {
							((EditText) v).setText(p.length > 2 ? p[2] : "");
						} else {
							problem("no EditText: " + p[1]);
						}
					} else {
						problem("unknown step: " + line);
					}
				} catch (java.lang.reflect.InvocationTargetException e) {
					problem("call threw " + e.getCause());
					e.getCause().printStackTrace(System.out);
				} catch (NoSuchMethodException e) {
					problem("no such dispatcher method: " + p[1] + "(JSONObject)");
				}
				settle();
			}
			Dialog d = topDialog();
			System.out.println("\n= end of session: screen " + current().getClass().getSimpleName() + ", dialog "
					+ (d == null ? "none showing" : d.getClass().getSimpleName() + " still showing " + texts(d.getWindow().getDecorView()))
					+ "; the engine received " + AndroidNDKHelper.messages().size() + " receiveCallBack messages");
			if (problems > 0) {
				throw new AssertionError(problems + " session step(s) could not be done");
			}
		}

		/** Prints the log lines of the stand-ins only (their tag is their simple class name). */
		private void printLog(String tag, String msg) {
			// Example: tag BTPay prints, tag BTSDKCore does not.
			if ((tag.startsWith("BT") && !tag.startsWith("BTSDK")) || tag.equals("AIHelpSupport") || tag.equals("MiitInterface")) {
				System.out.println("  [" + tag + "] " + msg);
				logsPrinted.incrementAndGet();
			}
		}

		private void problem(String text) {
			problems++;
			System.out.println("  !! " + text);
		}

		/** Pumps the main looper (advancing its clock as real time passes) until things go quiet. */
		private void settle() throws InterruptedException {
			// Bounded by 8000 ms of real time. Each pass runs main-looper tasks due within the
			// next 25 ms of its clock, then sleeps 25 ms so other threads, such as network
			// callbacks, can post work.
			long start = System.currentTimeMillis();
			long quietSince = start;
			while (System.currentTimeMillis() - start < 8000) {
				try {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
					if (report()) {
						quietSince = System.currentTimeMillis();
					}
				} catch (RuntimeException e) {
					// A failing posted task is counted as a problem and pumping continues.
					problem("main looper task threw " + e);
					e.printStackTrace(System.out);
				}
				Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
				// getNextScheduledTaskTime is zero when nothing is queued. A task due 5000 ms
				// ahead is not soon, so settle may return before it runs.
				boolean soon = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 3000;
				// Returns once no task is due within 3000 ms and report has seen no change for
				// over a second.
				if (!soon && System.currentTimeMillis() - quietSince > 1000) {
					return;
				}
				Thread.sleep(25);
			}
		}

		/** Brings up started activities, retires finished ones and prints what changed. */
		private boolean report() {
			boolean changed = false;
			Intent intent;
			// Each queued start intent becomes a real activity built and set up here; a class that
			// cannot be loaded or is not an Activity is printed instead.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				try {
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					screens.add(Robolectric.buildActivity(cls, intent).setup());
				} catch (Exception e) {
					System.out.println("  [started elsewhere] " + intent);
				}
			}
			for (ActivityController<? extends Activity> c : screens) {
				// Drives finishing activities through pause, stop and destroy so their onDestroy
				// runs, as PlatformActivity's does when it clears its page.
				if (c.get().isFinishing() && !c.get().isDestroyed()) {
					changed = true;
					c.pause().stop().destroy();
				}
			}
			if (current() != lastScreen) {
				lastScreen = current();
				System.out.println("  [screen] " + current().getClass().getSimpleName());
			}
			if (topDialog() != lastDialog) {
				lastDialog = topDialog();
				System.out.println("  [dialog] " + (lastDialog == null ? "closed" : lastDialog.getClass().getSimpleName()
						+ " " + texts(((Dialog) lastDialog).getWindow().getDecorView())));
			}
			// Only the latest toast is printed, even if several were shown since the last report;
			// a toast without text prints its custom view's texts.
			if (toastsSeen < ShadowToast.shownToastCount()) {
				Toast t = ShadowToast.getLatestToast();
				String text = ShadowToast.getTextOfLatestToast();
				System.out.println("  [toast] " + (text != null ? text : t.getView() == null ? "" : texts(t.getView())));
			}
			toastsSeen = ShadowToast.shownToastCount();
			// Toasts, printed logs and engine messages all count as events, so any of them resets
			// settle's quiet timer.
			int events = toastsSeen + logsPrinted.get() + AndroidNDKHelper.messages().size();
			changed |= events != eventsSeen;
			eventsSeen = events;
			return changed;
		}

		/** The newest started activity that is still open. */
		private Activity current() {
			// Stops above index 0, so the game activity is returned when every later one is
			// finishing, even if it is finishing too.
			for (int i = screens.size() - 1; i > 0; i--) {
				if (!screens.get(i).get().isFinishing()) {
					return screens.get(i).get();
				}
			}
			return screens.get(0).get();
		}

		private Dialog topDialog() {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// The list may still hold dismissed dialogs, so the newest one still showing is
			// picked.
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing()) {
					return shown.get(i);
				}
			}
			return null;
		}

		/** The windows the player can touch: the top dialog first, then the current screen. */
		private List<View> windows() {
			List<View> roots = new ArrayList<>();
			if (topDialog() != null) {
				roots.add(topDialog().getWindow().getDecorView());
			}
			roots.add(current().getWindow().getDecorView());
			return roots;
		}

		private View findById(String name) {
			// getIdentifier returns 0 for an unknown name; the framework's ids are tried next, so
			// a name such as button1 on an AlertDialog also resolves.
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			if (id == 0) {
				id = app.getResources().getIdentifier(name, "id", "android");
			}
			for (View root : windows()) {
				if (id != 0 && root.findViewById(id) != null) {
					return root.findViewById(id);
				}
			}
			return null;
		}

		private View findByText(String text) {
			for (View root : windows()) {
				for (TextView v : visibleTexts(root, new ArrayList<TextView>())) {
					// An exact, case-sensitive match on the whole text; contentEquals also
					// compares styled CharSequence text.
					if (text.contentEquals(v.getText())) {
						return v;
					}
				}
			}
			return null;
		}

		/** The visible texts inside a view, for printing a dialog or a custom toast. */
		private static String texts(View v) {
			StringBuilder out = new StringBuilder();
			for (TextView t : visibleTexts(v, new ArrayList<TextView>())) {
				out.append('"').append(t.getText()).append("\" ");
			}
			return out.toString().trim();
		}

		private static List<TextView> visibleTexts(View v, List<TextView> out) {
			// Walks depth-first, parents before children. A view that is not VISIBLE adds nothing
			// and hides its whole subtree; empty texts are skipped.
			if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add((TextView) v);
			}
			for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
			}
			return out;
		}
	}
}
