/*
 * Runs a script against one module the way the engine would, with fake time moving only on wait
 * lines.
 */
package com.cc.apicloud.module;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the engine's part: makes the module on a page, makes each call of the calls file
 * (-Dcalls=FILE, else Example.calls beside this file) as a page would, lets time pass, and closes
 * the page at the end. Lines: "method {json}" calls jsmethod_method; "wait ms" lets the app run.
 * Results print through UZModuleContext.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		APIModuleNAudio module = new APIModuleNAudio(new UZWebView(RuntimeEnvironment.getApplication()));
		String calls = System.getProperty("calls", "src/test/java/com/cc/apicloud/module/Example.calls");
		for (String line : Files.readAllLines(Paths.get(calls))) {
			// Splits only at the first run of whitespace, so JSON containing spaces stays whole in
			// call[1]; a blank line gives an empty first token and is skipped.
			String[] call = line.trim().split("\\s+", 2);
			if (call[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (call[0].equals("wait")) {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(call[1])));
			} else {
				JSONObject params = new JSONObject(call.length > 1 ? call[1] : "{}");
				try {
					// getMethod finds only a public method taking exactly UZModuleContext; an
					// unknown name throws NoSuchMethodException, which is not caught and ends the
					// run.
					module.getClass().getMethod("jsmethod_" + call[0], UZModuleContext.class)
							.invoke(module, new UZModuleContext(params));
				} catch (InvocationTargetException e) {
					// The engine outlives a call that throws.
					System.out.println("exception " + e.getCause());
				}
			}
		}
		// Called last, so anything the script left playing is released, just as the tests expect
		// of onClean.
		module.onClean();
	}
}
