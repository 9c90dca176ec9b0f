package com.DalleNex;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class the way MicroEmulator runs the program: headless 240x320 device, in-memory
 * record stores, and the program's classes loaded (and rewritten) by a fresh MIDlet class loader,
 * so each test class starts from clean static state and reads the suite's resources.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {
	/**
	 * Shared by every test class in the run: boot() builds it once, so later classes reuse the
	 * same emulator and device.
	 */
	static Common emulator;
	/** The last URL the MIDlet asked the platform to open. */
	static String requestedUrl;

	/**
	 * JUnit receives the test class as loaded by a fresh MIDlet class loader, not the class passed
	 * in, so the tests work on the program's own copies of its classes.
	 */
	public EmulatorRunner(Class testClass) throws InitializationError {
		super(load(testClass));
	}

	/** Starts the emulator once per test run, ready to start the MIDlet named in the suite. */
	static synchronized Common boot() throws Exception {
		if (emulator == null) {
			// A headless context: no window, with the J2SE font, input and display
			// implementations.
			EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent displayComponent = new NoUiDisplayComponent();
				private final InputMethod inputMethod = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				// Resolves against the class of whichever MIDlet is current at call time, so
				// lookups use that MIDlet's class loader.
				public InputStream getResourceAsStream(String name) {
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				// Records the URL for tests to read. Returning false tells the MIDlet it need not
				// exit before the request is served.
				public boolean platformRequest(String url) {
					requestedUrl = url;
					return false;
				}
			};
			List args = new ArrayList();
			// Record stores live in memory, so saved data lasts only as long as this JVM. The last
			// option names the MIDlet class that initMIDlet starts.
			String[] options = { "--rms", "memory", "--resizableDevice", "240", "320", "--appclasspath", "target/classes",
					"--propertiesjad", "src/main/midlet/MANIFEST.MF", "com.DalleNex.DalleNex" };
			for (int i = 0; i < options.length; i++) {
				args.add(options[i]);
			}
			emulator = new Common(context);
			emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		return emulator;
	}

	/** Starts the suite's MIDlet in the emulator, as the start command does, and returns it. */
	static MIDlet startMidlet() throws Exception {
		boot().initMIDlet(true);
		return MIDletBridge.getCurrentMIDlet();
	}

	/** One of the running MIDlet's classes, through the MIDlet's own class loader. */
	static Class type(String className) throws Exception {
		// The MIDlet's loader returns its own copy of the class. A copy loaded here would have
		// separate statics that are not the running program's.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("com.DalleNex." + className);
	}

	/** A static field of one of the running MIDlet's classes. */
	static Object field(String className, String name) throws Exception {
		return get(type(className), null, name);
	}

	/** A field of one of the running MIDlet's objects, or a static one of a class given by type. */
	static Object field(Object target, String name) throws Exception {
		return target instanceof Class ? get((Class) target, null, name) : get(target.getClass(), target, name);
	}

	private static Object get(Class type, Object target, String name) throws Exception {
		// getDeclaredField sees one class only, so this walks up the superclasses. It throws
		// NoSuchFieldException when none of them declares the field.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The scene GameController runs, or the child GameScreen hosts. */
	static Object scene() throws Exception {
		Object scene = field(field(field("AppScreen", "canvas"), "controller"), "scene");
		// GameScreen only hosts another scene, so tests see its child rather than the host.
		return scene.getClass().getName().endsWith("GameScreen") ? field(scene, "child") : scene;
	}

	/** Presses and releases a key on the current screen, a few frames apart, as a user does. */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		// The pauses let the game loop see the press and the release on separate frames.
		Thread.sleep(200);
		display.keyReleased(keyCode);
		Thread.sleep(300);
	}

	/** Presses the key until an int field of one of the MIDlet's objects reaches the value given. */
	static void pressUntil(int keyCode, Object target, String name, int value) throws Exception {
		// Gives up after 20 presses, and the assertion then reports the value actually reached.
		for (int i = 0; i < 20 && ((Integer) field(target, name)).intValue() != value; i++) {
			press(keyCode);
		}
		org.junit.Assert.assertEquals(name, value, ((Integer) field(target, name)).intValue());
	}

	/** Waits up to ten seconds for a field of one of the MIDlet's objects to hold the value given. */
	static void waitFor(Object target, String name, Object expected) throws Exception {
		// Compares string forms, so null, Integer and Boolean expectations all work. 100 polls of
		// 100 ms make the ten seconds.
		for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(field(target, name))); i++) {
			Thread.sleep(100);
		}
		org.junit.Assert.assertEquals(name, String.valueOf(expected), String.valueOf(field(target, name)));
	}

	/** Waits up to ten seconds for the current scene to be of the class, in the state given, and settled for a few frames. */
	static Object waitForScene(String className, int state) throws Exception {
		// The scene must match on three polls in a row, about 300 ms, with
		// GameController.nextScene at -1. A single matching poll is not enough.
		for (int i = 0, settled = 0; i < 100; i++) {
			Object scene = scene();
			if (scene != null && scene.getClass().getName().equals("com.DalleNex." + className) && field(scene, "state").equals(Integer.valueOf(state))
					&& field("GameController", "nextScene").equals(Integer.valueOf(-1))) {
				if (++settled == 3) {
					return scene;
				}
			} else {
				settled = 0;
			}
			Thread.sleep(100);
		}
		Object scene = scene();
		throw new AssertionError("scene " + scene + " in state " + (scene == null ? null : field(scene, "state")) + ", not " + className + " " + state);
	}

	/** A first run to the main menu: English, no sound, past the splash. */
	static Object toMainMenu() throws Exception {
		startMidlet();
		waitForScene("IntroScreen", 1);
		press(-5);
		waitForScene("IntroScreen", 2);
		press(-6);
		waitForScene("MenuScene", 22);
		press(-5);
		return waitForScene("MenuScene", 0);
	}

	/** The text of the menus' message panel, in characters. */
	static String messageText() throws Exception {
		Object text = field(field(field("Sudoku", "messagePanel"), "label"), "text");
		Object font = field("GfxUtil", "gameFont");
		// The label holds the font's glyph codes, not Java chars. The font's toStr turns them into
		// text; it is called reflectively because BitmapFont here is the MIDlet loader's class.
		return (String) font.getClass().getMethod("toStr", char[].class).invoke(font, text);
	}

	/** Moves the current menu's cursor to the item and chooses it. */
	static void choose(int item) throws Exception {
		Object menu = field(scene(), "menu");
		for (int i = 0; i < 20 && ((Integer) field(menu, "cursor")).intValue() != item; i++) {
			// Steps one item per press toward the target, for at most 20 presses.
			press(((Integer) field(menu, "cursor")).intValue() < item ? -2 : -1);
		}
		press(-5);
		// the chosen item flashes for five frames before the menu acts on it
		Thread.sleep(500);
	}

	private static Class load(Class testClass) throws InitializationError {
		try {
			boot();
			MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
			config.setDelegationType("delegating");
			config.addAppClassPath("target/classes");
			// Test classes share the loader with the program's classes, so they form the same
			// runtime package and can reach package-private members.
			config.addAppClassPath("target/test-classes");
			MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
				// JUnit and the emulator itself stay shared with the runner.
				public boolean classLoadByParent(String name) {
					// These classes come from the parent so that @Test, Assert and the emulator's
					// statics are the very classes the runner uses; copies from this loader would
					// not be recognised.
					return super.classLoadByParent(name) || name.startsWith("org.junit.") || name.startsWith("org.hamcrest.")
							|| name.startsWith("org.microemu.");
				}
			};
			loader.configure(config, true);
			// The program's resource lookups go through this loader, so they see both class-path
			// entries.
			MIDletResourceLoader.classLoader = loader;
			// A new loader per test class makes the program's statics start over for each class.
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
