/*
 * Tests the micro-plugin framework end to end. Each test builds a plugin zip in the app cache
 * directory, hands it to the framework's bundle context and waits on the engine host until the
 * install listener reports back. The bundle is then started and stopped, and the test checks its
 * state, the services it registered and the event codes the context listeners collected. setUp
 * starts the host, then the framework, and takes the context from the started framework before any
 * test uses it.
 */
package com.milarix.uiengine.extensions.microplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.extensions.microplugin.impl.UIMicroPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MicroPluginTest {
	private EngineHost host;
	private UIMpBundleContext context;
	/**
	 * The listeners added in setUp append event type codes here in arrival order. JUnit makes a
	 * new instance for each test, so both lists start empty every time.
	 */
	private final List<Integer> bundleEvents = new ArrayList<Integer>();
	private final List<Integer> serviceEvents = new ArrayList<Integer>();

	/** The bundle's activator: its classes come with the bundle (here from the test class path). */
	public static class GreeterActivator implements UIMpBundleActivator {
		@Override
		public void onStart(UIMpBundleContext bundleContext) {
			// The only service the bundle offers. Stopping the bundle must remove it, because
			// onStop does nothing itself.
			bundleContext.registerService("test.Greeter", "hello", null);
		}

		@Override
		public void onStop(UIMpBundleContext bundleContext) {
		}
	}

	@Before
	public void setUp() throws Exception {
		host = new EngineHost().start();
		// Every install, lookup and listener registration in these tests goes through the context
		// of this framework.
		UIMpFramework framework = UIMicroPlugin.getInstance().newFramework(null);
		framework.start();
		context = framework.getBundleContext();
		context.addBundleListener(new UIMpBundleListener() {
			@Override
			public void onBundleChanged(UIMpBundleEvent event) {
				bundleEvents.add(event.getType());
			}
		});
		context.addServiceListener(new UIMpServiceListener() {
			@Override
			public void onServiceChanged(UIMpServiceEvent event) {
				serviceEvents.add(event.getType());
			}
		});
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	private UIMpBundle install(int id, String activator) throws Exception {
		// Naming the zip after the plugin id keeps the archives of different tests apart in the
		// shared cache directory.
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle" + id + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The manifest is a plist at assets/plugin.xml. Plugin-Name is what getBundleName returns,
		// and Plugin-Activator is the class name that start loads.
		out.putNextEntry(new ZipEntry("assets/plugin.xml"));
		out.write(("<plist version=\"1.0\"><dict>"
				+ "<key>Plugin-ID</key><integer>" + id + "</integer>"
				+ "<key>Plugin-Version</key><string>1.0</string>"
				+ "<key>Plugin-Date</key><string>1</string>"
				+ "<key>Plugin-Name</key><string>Greeter</string>"
				+ "<key>Plugin-Activator</key><string>" + activator + "</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		out.closeEntry();
		out.close();

		// Installing is asynchronous and reports through a listener. The anonymous class passes
		// the bundle out through this one-slot final array, and host.until blocks until the slot
		// is filled.
		final UIMpBundle[] installed = new UIMpBundle[1];
		context.installBundle(new FileInputStream(zip), new UIMpBundleListener() {
			@Override
			public void onBundleChanged(UIMpBundleEvent event) {
				installed[0] = event.getBundle();
			}
		});
		host.until("the installed bundle", () -> installed[0] != null);
		return installed[0];
	}

	@Test
	public void aZippedBundleIsInstalledStartedServesAndStops() throws Exception {
		UIMpBundle bundle = install(7, GreeterActivator.class.getName());
		assertEquals("Greeter", bundle.getBundleName());

		bundle.start();
		// start ran GreeterActivator.onStart, so the "test.Greeter" service is registered and its
		// reference points back to this bundle.
		assertEquals(UIMpBundle.ACTIVE, bundle.getBundleState());
		UIMpServiceReference reference = context.getServiceReference("test.Greeter");
		assertEquals("hello", context.getService(reference));
		assertEquals(bundle, reference.getBundle());

		bundle.stop();
		// After stop the bundle drops back to RESOLVED and its service is unregistered. The
		// service listener therefore saw exactly two events, codes 1 then 4.
		assertEquals(UIMpBundle.RESOLVED, bundle.getBundleState());
		assertNull(context.getServiceReference("test.Greeter"));
		assertEquals("[1, 4]", serviceEvents.toString());
		UIMicroPlugin.destroyInstance();
	}

	@Test
	public void aBundleWhoseActivatorIsMissingDoesNotStart() throws Exception {
		UIMpBundle bundle = install(8, "test.NoSuchActivator");
		try {
			// The activator class cannot be loaded, so start throws. The state check after the
			// catch shows that a failed start leaves the bundle RESOLVED, not ACTIVE.
			bundle.start();
			fail();
		} catch (UIMpBundleException expected) {
		}
		assertEquals(UIMpBundle.RESOLVED, bundle.getBundleState());
	}

	@Test
	public void aBundleWithoutItsManifestFailsToInstallAndSaysSo() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nomanifest.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The archive has an assets folder but no plugin.xml.
		out.putNextEntry(new ZipEntry("assets/readme.txt"));
		out.write("no plugin.xml here".getBytes("UTF-8"));
		out.closeEntry();
		out.close();

		final List<UIMpBundleEvent> events = new ArrayList<UIMpBundleEvent>();
		context.installBundle(new FileInputStream(zip), new UIMpBundleListener() {
			@Override
			public void onBundleChanged(UIMpBundleEvent event) {
				events.add(event);
			}
		});
		// The install listener is still called when the install fails. It gets an event with type
		// code 16 and no bundle.
		host.until("the install's answer", () -> !events.isEmpty());
		assertEquals(16, events.get(0).getType());
		assertNull(events.get(0).getBundle());
	}
}
