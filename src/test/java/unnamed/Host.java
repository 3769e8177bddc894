/*
 * Runs the game MIDlet inside an in-process emulator with no UI, an in-memory record store and a
 * 240x320 device, and loads the test class through the MIDlet's own class loader so both see the
 * same game statics. The Screen display component gates the event thread: every repaint request
 * waits in hold() until the test allows one more frame. So step() advances exactly one painted
 * frame, and the game thread stays blocked in the meantime. Keys and taps go through
 * DisplayAccess, and the events they queue are run by drain() right after each frame. SMS sends
 * can be routed to a fake connection that records them.
 */
package unnamed;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.*;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.*;
import org.microemu.device.*;
import org.microemu.device.j2se.*;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.microedition.ImplFactory;

/** Runs game.CMIDlet as MicroEmulator hosts it headless, one painted frame at a time. */
public final class Host {
	/**
	 * Recreated by start; copy-on-write lists because game threads add to them while the test
	 * reads.
	 */
	public static List<String> platformRequests, smsSent;
	/** What was printed to System.err since the MIDlet started: the game prints what it catches there. */
	public static final StringBuffer printed = new StringBuffer();
	static {
		// Each byte still reaches the real stderr and is also appended as a char.
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) { err.write(b); printed.append((char) b); }
		}, true));
	}
	private static Screen s = new Screen();
	private static Object sms;

	/** After each paint the event thread parks here, the game thread waiting in serviceRepaints. */
	static final class Screen extends NoUiDisplayComponent {
		/**
		 * painted counts gated frames, allowed is the frame count the test permits, tapDue is the
		 * frame on which a pending pointer release fires.
		 */
		int painted, allowed, tapDue, tapX, tapY;
		volatile boolean gated = true, parked, destroyed;
		volatile AssertionError error;
		DisplayAccess da;

		/**
		 * The first hold waits for permission to paint. After the paint is counted, the second
		 * hold parks until the next step, then drain runs events queued meanwhile, before the game
		 * polls again.
		 */
		public void repaintRequest(int x, int y, int w, int h) {
			boolean on = hold();
			super.repaintRequest(x, y, w, h);
			if (!on) return;
			synchronized (this) { painted++; }
			// Sending the release on a later frame than the press lets the game see the pointer
			// held for at least one frame.
			if (tapDue > 0 && tapDue <= painted) { tapDue = 0; da.pointerReleased(tapX, tapY); }
			if (hold()) drain();
		}

		/**
		 * Setting parked and notifying lets step() see the event thread waiting. An interrupt or
		 * ungating releases it for good, and the false return then lets repaints run freely.
		 */
		synchronized boolean hold() {
			parked = true;
			notifyAll();
			while (gated && painted >= allowed) try { wait(); } catch (InterruptedException e) { gated = false; }
			parked = false;
			return gated;
		}

		/** Runs the events queued since the last frame before the game thread polls again. */
		void drain() {
			try {
				Object ed = field(Display.class, "eventDispatcher").get(da.getDisplay());
				Class<?> c = EventDispatcher.class;
				Field head = field(c, "head"), next = field(EventDispatcher.Event.class, "next");
				for (Object e; (e = head.get(ed)) != null;) {
					synchronized (ed) {
						head.set(ed, next.get(e));
						if (next.get(e) == null) field(c, "tail").set(ed, null);
						if (e instanceof EventDispatcher.PaintEvent) field(c, "scheduledPaintEvent").set(ed, null);
					}
					if (!(e instanceof EventDispatcher.PaintEvent)) ((Runnable) e).run();
				}
			} catch (Throwable t) {
				error = new AssertionError("the game threw on the event thread", t);
			}
		}
	}

	static Field field(Class<?> c, String n) throws NoSuchFieldException {
		Field f = c.getDeclaredField(n);
		f.setAccessible(true);
		return f;
	}

	/** Fresh emulator, record store and MIDlet, parked before frame 1; returns the test class loaded beside the game. */
	static Class<?> start(Class<?> test) throws Exception {
		Screen sc = s = new Screen();
		platformRequests = new CopyOnWriteArrayList<String>();
		smsSent = new CopyOnWriteArrayList<String>();
		printed.setLength(0);
		Common common = new Common(new EmulatorContext() {
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return sc; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { platformRequests.add(url); return false; }
		}) {
			// Ungating first keeps the event thread from staying stuck in hold; destroyed is set
			// even if the superclass call throws.
			public void notifyDestroyed(MIDletContext c) {
				synchronized (sc) { sc.gated = false; sc.notifyAll(); }
				try { super.notifyDestroyed(c); } finally { synchronized (sc) { sc.destroyed = true; sc.notifyAll(); } }
			}
		};
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320", "game.CMIDlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		MIDletClassLoader loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
		if (midlet.getClass().getClassLoader() != loader) throw new AssertionError("game.CMIDlet did not start");
		// Widens the loader's noPreporcessingNames set so that JUnit, Hamcrest,
		// jdk.internal.reflect and the Host and HostRunner classes also match.
		Field names = field(MIDletClassLoader.class, "noPreporcessingNames");
		names.set(loader, new HashSet<Object>((Set<?>) names.get(loader)) {
			public boolean contains(Object n) {
				return super.contains(n) || n.toString().matches("(org\\.junit|junit|org\\.hamcrest|jdk\\.internal\\.reflect)\\..*|unnamed\\.Host(Runner)?(\\$.*)?");
			}
		});
		// Lets the test class load through the MIDlet loader, next to the game classes the running
		// MIDlet uses.
		loader.addURL(test.getProtectionDomain().getCodeSource().getLocation());
		Class<?> c;
		synchronized (loader) {
			MIDletClassLoader.instrumentMIDletClasses = false; // test code: the class rewriter cannot read lambdas
			try { c = loader.loadClass(test.getName()); } finally { MIDletClassLoader.instrumentMIDletClasses = true; }
		}
		// Sets frameIntervalMs on the GameCanvas class the MIDlet loader holds, which is the copy
		// the running game reads.
		loader.loadClass("unnamed.GameCanvas").getField("frameIntervalMs").setByte(null, (byte) 0);
		// Waits up to 10 s for the event thread to park and for no MIDlet thread to be runnable.
		for (long end = System.currentTimeMillis() + 10000; (!sc.parked || !threads(true).isEmpty()) && System.currentTimeMillis() < end;) Thread.sleep(5);
		if (!sc.parked) throw new AssertionError("no first frame");
		sc.da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		return c;
	}

	private static List<Thread> threads(boolean running) {
		List<Thread> l = new ArrayList<Thread>();
		// Selects MIDlet threads by whether their state is RUNNABLE.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof MIDletThread && running == (t.getState() == Thread.State.RUNNABLE)) l.add(t);
		return l;
	}

	static void stop() {
		if (sms != null) ImplFactory.unregistedGCF("sms", sms);
		sms = null;
		try {
			((Timer) field(J2SEInputMethod.class, "keyReleasedDelayTimer").get(DeviceFactory.getDevice().getInputMethod())).cancel();
			Common.dispose();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Thread.stop is called reflectively; where that fails, the thread is interrupted instead.
		for (Thread t : threads(false)) try { Thread.class.getMethod("stop").invoke(t); } catch (Exception e) { t.interrupt(); }
		synchronized (s) { s.gated = false; s.notifyAll(); }
	}

	private static boolean step() throws InterruptedException {
		Screen sc = s;
		synchronized (sc) {
			// Permits one more frame, then waits in 20 ms slices until that frame is painted and
			// the event thread has parked again, or an error or destruction ends the wait.
			int target = sc.allowed = sc.painted + 1;
			sc.notifyAll();
			for (long end = System.currentTimeMillis() + 10000; sc.error == null && !sc.destroyed && (sc.painted < target || !sc.parked); sc.wait(20))
				if (System.currentTimeMillis() > end) throw new AssertionError("frame " + target + " not painted in 10 s");
			if (sc.error != null) throw sc.error;
			return !sc.destroyed;
		}
	}

	public static int frame() { return s.painted; }

	public static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) if (!step()) throw new AssertionError("MIDlet destroyed after frame " + frame());
	}

	public static void until(Callable<Boolean> cond, int maxFrames) throws Exception {
		// The condition is checked before each step, so maxFrames 3 allows at most 3 new frames,
		// and a condition already true costs none.
		for (int i = 0; !cond.call(); i++)
			if (i == maxFrames) throw new AssertionError("condition not met within " + maxFrames + " frames");
			else if (!step() && !cond.call()) throw new AssertionError("MIDlet destroyed before the condition held");
	}

	/**
	 * Press and release are queued together; drain runs both after the next frame.
	 */
	public static void key(int keyCode) { hold(keyCode); release(keyCode); }

	public static void hold(int keyCode) { s.da.keyPressed(keyCode); }

	public static void release(int keyCode) { s.da.keyReleased(keyCode); }

	public static void tap(int x, int y) {
		s.da.pointerPressed(x, y);
		// The release is due one frame after the current count, and never before frame 2.
		synchronized (s) { s.tapDue = Math.max(s.painted, 1) + 1; s.tapX = x; s.tapY = y; }
	}

	public static boolean destroyed() { return s.destroyed; }

	public static void hide() { MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp(); }

	public static void show() throws Exception { MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp(); }

	public static void screenshot(String path) throws IOException {
		javax.imageio.ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) s.getDisplayImage()).getImage(), "png", new File(path));
	}

	/** For this test only: sms sends take 200 ms, then record "address|payload" or fail. */
	public static void smsHandler(boolean succeed) {
		// Replaces the connector for the "sms" scheme until stop unregisters it. The local class
		// acts as both the connection and its text message.
		ImplFactory.registerGCF("sms", sms = new org.microemu.microedition.io.ConnectorAdapter() {
			public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) {
				class Sms implements MessageConnection, TextMessage {
					String text;
					public Message newMessage(String type) { return new Sms(); }
					public void setPayloadText(String data) { text = data; }
					public void close() {}
					/**
					 * Sleeps 200 ms, then records "address|payload" when succeed is true or throws
					 * IOException when it is false.
					 */
					public void send(Message msg) throws IOException {
						try { Thread.sleep(200); } catch (InterruptedException e) { throw new InterruptedIOException(); }
						if (!succeed) throw new IOException("refused by Host.smsHandler(false)");
						smsSent.add(name + "|" + ((Sms) msg).text);
					}
				}
				return new Sms();
			}
		});
	}
}
