/*
 * Sets up the com.renlevel.configurator namespace when the class is initialised. The static block
 * runs load once under a pushed namespace binding, and load switches into the namespace, brings in
 * the listed library names and DateTime, then defines its vars in source order. Four private vars
 * hold shared state: a ref starting at 0, a ref holding an empty set, an agent holding an empty
 * map, and a poll interval in milliseconds. update-config and check-for-updates are bound as
 * function objects, and helper function objects are invoked between the definitions. Unless files
 * are being compiled, check-for-updates is then scheduled to run periodically on one daemon
 * thread.
 */
package com.renlevel;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.Namespace;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentHashSet;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class configurator__init{
static public final Var NS_VAR =
		(Var)RT.var("clojure.core", "ns");
static public final Var IN_NS_VAR =
		(Var)RT.var("clojure.core", "in-ns");
static public final AFn CONFIGURATOR_NS_SYMBOL =
		Symbol.create(null, "com.renlevel.configurator");
static public final Var USE_VAR =
		(Var)RT.var("clojure.core", "use");
/**
 * Each spec is a vector of a library symbol, :only and a vector of names, which is the shape use
 * accepts; only the names in that vector are referred.
 */
static public final AFn DUCK_STREAMS_SPEC =
		(AFn)RT.vector(Symbol.create(null, "clojure.contrib.duck-streams"), Keyword.intern(Symbol.create(null, "only")), RT.vector(Symbol.create(null, "with-in-reader"), Symbol.create(null, "slurp*")));
static public final AFn TEST_IS_SPEC =
		(AFn)RT.vector(Symbol.create(null, "clojure.contrib.test-is"), Keyword.intern(Symbol.create(null, "only")), RT.vector(Symbol.create(null, "testing"), Symbol.create(null, "with-test"), Symbol.create(null, "is")));
static public final AFn DEF_SPEC =
		(AFn)RT.vector(Symbol.create(null, "clojure.contrib.def"), Keyword.intern(Symbol.create(null, "only")), RT.vector(Symbol.create(null, "defvar-")));
static public final Var IMPORT_VAR =
		(Var)RT.var("clojure.core", "import");
static public final Var REFER_CLOJURE_VAR =
		(Var)RT.var("clojure.core", "refer-clojure");
static public final Var REFER_VAR =
		(Var)RT.var("clojure.core", "refer");
static public final AFn CLOJURE_CORE_SYMBOL =
		Symbol.create(null, "clojure.core");
/**
 * Together with EXCLUDE_GET_VECTOR this forms the :exclude [get] option passed to refer, so
 * clojure.core/get is not referred into the namespace.
 */
static public final Object EXCLUDE_KEYWORD =
		Keyword.intern(Symbol.create((String)null, "exclude"));
static public final AFn EXCLUDE_GET_VECTOR =
		(AFn)RT.vector(Symbol.create(null, "get"));
static public final Var DEFVAR_PRIVATE_VAR =
		(Var)RT.var("clojure.contrib.def", "defvar-");
static public final Var DEFVAR_VAR =
		(Var)RT.var("clojure.contrib.def", "defvar");
static public final Var CONFIG_VERSION_VAR =
		(Var)RT.var("com.renlevel.configurator", "*config-version*");
static public final Object FILE_KEY =
		Keyword.intern(Symbol.create((String)null, "file"));
static public final Object LINE_KEY =
		Keyword.intern(Symbol.create((String)null, "line"));
/**
 * These numbers are recorded as :line metadata on the vars defined in load, next to the :file
 * path.
 */
static public final Object LINE_9 =
		9;
static public final Object PRIVATE_KEY =
		Keyword.intern(Symbol.create((String)null, "private"));
static public final Var REF_VAR =
		(Var)RT.var("clojure.core", "ref");
static public final Object ZERO =
		0;
static public final Var REGISTERED_CONFIGS_VAR =
		(Var)RT.var("com.renlevel.configurator", "*registered-configs*");
static public final Object LINE_10 =
		10;
static public final Var CONFIG_VAR =
		(Var)RT.var("com.renlevel.configurator", "*config*");
static public final Object LINE_11 =
		11;
static public final Var AGENT_VAR =
		(Var)RT.var("clojure.core", "agent");
static public final Var UPDATE_INTERVAL_VAR =
		(Var)RT.var("com.renlevel.configurator", "*update-interval*");
static public final Object LINE_12 =
		12;
static public final Var MULTIPLY_VAR =
		(Var)RT.var("clojure.core", "*");
static public final Object FIVE =
		5;
/**
 * FIVE, SIXTY and THOUSAND are multiplied in load: 5 * 60 * 1000 = 300000, the poll period in
 * milliseconds, which is five minutes.
 */
static public final Object SIXTY =
		60;
static public final Object THOUSAND =
		1000;
static public final Var WITH_TEST_VAR =
		(Var)RT.var("clojure.contrib.test-is", "with-test");
static public final Var DOTO_VAR =
		(Var)RT.var("clojure.core", "doto");
static public final Var LET_VAR =
		(Var)RT.var("clojure.core", "let");
static public final Var DEFN_PRIVATE_VAR =
		(Var)RT.var("clojure.core", "defn-");
static public final Var DEFN_VAR =
		(Var)RT.var("clojure.core", "defn");
static public final Var UPDATE_CONFIG_VAR =
		(Var)RT.var("com.renlevel.configurator", "update-config");
static public final Object UPDATE_CONFIG_LINE =
		35;
static public final Object ARGLISTS_KEY =
		Keyword.intern(Symbol.create((String)null, "arglists"));
/**
 * A list holding one argument vector [c], stored as :arglists so update-config is described as
 * taking one argument. CHECK_FOR_UPDATES_ARGLISTS holds only the empty vector.
 */
static public final Object UPDATE_CONFIG_ARGLISTS =
		PersistentList.create(Arrays.asList(RT.vector(Symbol.create(null, "c"))));
static public final Var FN_VAR =
		(Var)RT.var("clojure.core", "fn");
static public final Var CHECK_FOR_UPDATES_VAR =
		(Var)RT.var("com.renlevel.configurator", "check-for-updates");
static public final Object CHECK_FOR_UPDATES_LINE =
		70;
static public final Object CHECK_FOR_UPDATES_ARGLISTS =
		PersistentList.create(Arrays.asList(RT.vector()));
static public final Var WHEN_VAR =
		(Var)RT.var("clojure.core", "when");
static public final Var NOT_VAR =
		(Var)RT.var("clojure.core", "not");
static public final Var COMPILE_FILES_VAR =
		(Var)RT.var("clojure.core", "*compile-files*");
/**
 * With a single worker thread, checks run one after another. A run that threw would make the
 * executor suppress all later runs, so check-for-updates reports a config that fails to load
 * instead of throwing.
 */
static public final Object POOL_SIZE =
		1;
/**
 * An initial delay of zero runs the first check as soon as the poller is scheduled, without
 * waiting one interval.
 */
static public final Object INITIAL_DELAY =
		0;

static{
  // pushNS gives this thread its own binding of the current namespace, so the in-ns call in load
  // changes only that binding. Popping it in the finally block restores the caller's namespace
  // even if load throws.
  clojure.lang.Compiler.pushNS();
  try {
    load();
  } finally {
    Var.popThreadBindings();
  }
}

/**
 * Each var is bound before any later step runs. Checked exceptions from Class.forName or the
 * invoked functions are caught and passed through rethrow unchanged, so load needs no throws
 * clause.
 */
public static void load(){try{
    ((IFn)IN_NS_VAR.get()).invoke(CONFIGURATOR_NS_SYMBOL);
    ((IFn)USE_VAR.get()).invoke(DUCK_STREAMS_SPEC, TEST_IS_SPEC, DEF_SPEC);
    ((Namespace)RT.CURRENT_NS.deref()).importClass(Class.forName("org.joda.time.DateTime"));
    ((IFn)REFER_VAR.get()).invoke(CLOJURE_CORE_SYMBOL, EXCLUDE_KEYWORD, EXCLUDE_GET_VECTOR);

    Var v = CONFIG_VERSION_VAR;
            // Each var gets its root value first and then metadata marking it private, with its
            // source file and line.
            v.bindRoot(((IFn)REF_VAR.get()).invoke(ZERO));
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, LINE_9, PRIVATE_KEY, Boolean.TRUE)));
    
    v = REGISTERED_CONFIGS_VAR;
            v.bindRoot(((IFn)REF_VAR.get()).invoke(PersistentHashSet.EMPTY));
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, LINE_10, PRIVATE_KEY, Boolean.TRUE)));
    
    v = CONFIG_VAR;
            v.bindRoot(((IFn)AGENT_VAR.get()).invoke(PersistentArrayMap.EMPTY));
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, LINE_11, PRIVATE_KEY, Boolean.TRUE)));
    
    v = UPDATE_INTERVAL_VAR;
            // Evaluates (* 5 60 1000) = 300000. The value is read only once, when the poller is
            // scheduled below.
            v.bindRoot(((IFn)MULTIPLY_VAR.get()).invoke(FIVE, SIXTY, THOUSAND));
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, LINE_12, PRIVATE_KEY, Boolean.TRUE)));

    ((IFn)new configurator$fn__2()).invoke();
    
    v = UPDATE_CONFIG_VAR;
            // Callers that go through the var see this root binding, while the poller below
            // captures the check-for-updates object itself.
            v.bindRoot(new configurator$update_config__27());
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, UPDATE_CONFIG_LINE, 
    ARGLISTS_KEY, UPDATE_CONFIG_ARGLISTS, 
    PRIVATE_KEY, Boolean.TRUE)));

    ((IFn)new configurator$fn__31()).invoke();
    
    v = CHECK_FOR_UPDATES_VAR;
            v.bindRoot(new configurator$check_for_updates__80());
            v.setMeta(((IPersistentMap)RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, CHECK_FOR_UPDATES_LINE, 
    ARGLISTS_KEY, CHECK_FOR_UPDATES_ARGLISTS, 
    PRIVATE_KEY, Boolean.TRUE)));

    ((IFn)new configurator$fn__88()).invoke();
    
    // Poll for config updates periodically, except while compiling ahead of time
    Object notCompiling = ((IFn)NOT_VAR.get()).invoke(COMPILE_FILES_VAR.get());
    // In Clojure only nil and false count as false, so both are tested. When *compile-files* is
    // true, not returns false and no poller starts.
    if(notCompiling != null && notCompiling != Boolean.FALSE) 
       {
    // The thread is a daemon, so the poller does not keep the JVM running once the program is done.
    new ScheduledThreadPoolExecutor(((Number)POOL_SIZE).intValue(), r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
              .scheduleAtFixedRate((Runnable)CHECK_FOR_UPDATES_VAR.get(), ((Number)INITIAL_DELAY).longValue(),
                      ((Number)UPDATE_INTERVAL_VAR.get()).longValue(), TimeUnit.MILLISECONDS);
}} catch (Throwable thrown) {
    // When this runs during static initialisation, any exception other than an Error reaches the
    // first user of the class wrapped in ExceptionInInitializerError.
    throw rethrow(thrown);
}
}

// Rethrows any throwable, checked or not, without wrapping it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime and T is inferred as RuntimeException at the call site,
    // so any throwable leaves here unchanged. The return type only lets callers write throw
    // rethrow(...), and nothing is ever returned.
    throw (T) thrown;
}
}
