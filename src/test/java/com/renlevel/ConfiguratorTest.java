/*
 * JUnit tests that load the configurator namespace once and drive its public vars from Java
 * through RT.var. Helpers call a var by name, look up a keyword, read the version and read the
 * current collection of registered configs. Each test writes its config files into a fresh
 * temporary folder. All tests share the one loaded namespace and its state, so they compare
 * against counts and versions taken at their own start rather than fixed numbers.
 */
package com.renlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import clojure.lang.IPersistentSet;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfiguratorTest{
static final String NS = "com.renlevel.configurator";

@Rule public TemporaryFolder folder = new TemporaryFolder();

/**
 * Runs once before any test; requiring the namespace evaluates its top-level forms, which bind the
 * vars the tests call.
 */
@BeforeClass public static void requireNamespace() throws Exception{
    RT.var("clojure.core", "require").invoke(Symbol.create(NS));
}

static Object call(String name, Object... args) throws Exception{
    // With no arguments RT.seq of the empty array gives null, and applyTo then makes a
    // zero-argument call.
    return RT.var(NS, name).applyTo(RT.seq(args));
}

static Object value(String key) throws Exception{
    return call("get", Keyword.intern(key));
}

static long version() throws Exception{
    return ((Number)call("config-version")).longValue();
}

static IPersistentSet registered(){
    // The ref's value is read outside a transaction and cast to a set;
    // registerMergesConfigsAndKeepsOneCopyOfEach relies on this being a set.
    return (IPersistentSet)((clojure.lang.Ref)RT.var(NS, "*registered-configs*").get()).deref();
}

File write(File f, String text) throws Exception{
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
}

@Test public void requireBindsThePublicFunctions() throws Exception{
    Object publics = RT.var("clojure.core", "ns-publics").invoke(Symbol.create(NS));
    for(String name : new String[]{"get", "register-config", "config-version"})
        assertTrue(name, RT.var(NS, name).isBound() && RT.contains(publics, Symbol.create(name)) == Boolean.TRUE);
    // Loading started the poller's thread, which must be a daemon so that the JVM can exit.
    int pollers = 0;
    // Pollers are found by stack trace, so any thread whose frames mention
    // ScheduledThreadPoolExecutor is counted and must also be a daemon.
    for(Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
        if(Arrays.toString(t.getValue()).contains("ScheduledThreadPoolExecutor")){
            assertTrue(t.getKey().getName(), t.getKey().isDaemon());
            pollers++;
        }
    assertTrue(pollers > 0);
}

@Test public void getReadsTheRegisteredConfigAndConfigVersionRises() throws Exception{
    long before = version();
    // The config is one merged map shared by every test, so each test uses keys no other test here
    // writes; no test writes get-c, so it reads nil.
    call("register-config", write(folder.newFile(), "{:get-a \"one\" :get-b \"two\"}").getPath());
    assertEquals("one", value("get-a"));
    assertEquals("two", value("get-b"));
    assertNull(value("get-c"));
    // Greater rather than before + 1, since a background reload may also raise the version during
    // the test.
    assertTrue(version() > before);
}

@Test public void registerMergesConfigsAndKeepsOneCopyOfEach() throws Exception{
    File first = write(folder.newFile(), "{:shared \"first\" :only-first \"kept\"}");
    File second = write(folder.newFile(), "{:shared \"second\"}");
    int count = registered().count();
    // Files rather than paths are registered here; the reader and check-for-updates' c.toString()
    // both accept a File.
    call("register-config", first);
    call("register-config", second);
    call("register-config", second);
    assertEquals("second", value("shared"));
    assertEquals("kept", value("only-first"));
    // Second is merged last, so its :shared wins. The repeated registration adds no entry, so
    // three calls grow the set by 2.
    assertEquals(count + 2, registered().count());
}

@Test public void registerThrowsAndRegistersNothingForAFileThatFailsToLoad() throws Exception{
    // Two inputs that fail to load: a path with no file behind it, and an empty file from newFile,
    // where read finds no form.
    for(String bad : new String[]{new File(folder.getRoot(), "missing.clj").getPath(), folder.newFile().getPath()}){
        try {
            call("register-config", bad);
            fail(bad);
        } catch (Exception expected) {
        }
        assertFalse(bad, registered().contains(bad));
    }
}

@Test public void checkForUpdatesReloadsFilesChangedWithinTheInterval() throws Exception{
    File a = write(folder.newFile(), "{}"), b = write(folder.newFile(), "{}"), stale = write(folder.newFile(), "{}");
    for(File f : new File[]{a, b, stale})
        call("register-config", f);
    // The broken file is the one the check meets first, so the other shows that it goes on.
    File broken = null, fresh = null;
    for(ISeq s = registered().seq(); s != null; s = s.next())
        if(s.first() == a || s.first() == b)
            if(broken == null) broken = (File)s.first(); else fresh = (File)s.first();
    // Written after registration, so only the periodic check can load this content.
    write(broken, "{:broken");
    write(fresh, "{:fresh \"new\"}");
    // The modification time goes back 600000 ms after the write, so the check skips stale; the
    // assertion holds only while *update-interval* is under ten minutes.
    write(stale, "{:stale \"new\"}").setLastModified(System.currentTimeMillis() - 10 * 60 * 1000);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream systemErr = System.err;
    // System.err is swapped to capture the line printed for broken; the finally restores it even
    // if run throws.
    System.setErr(new PrintStream(err, true));
    try {
        ((Runnable)RT.var(NS, "check-for-updates").get()).run();
    } finally {
        System.setErr(systemErr);
    }
    // The check only sends merges to the agent, so awaiting the agent makes fresh's values visible
    // before the assertions.
    RT.var("clojure.core", "await").invoke(RT.var(NS, "*config*").get());
    assertEquals("new", value("fresh"));
    assertNull(value("stale"));
    assertTrue(err.toString(), err.toString().contains(broken.toString()));
}
}
