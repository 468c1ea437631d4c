package com.renlevel;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.LockingTransaction;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.PushbackReader;
import java.io.Reader;

// (defn- update-config [c] ...): loads the map in config file c into the config
public class configurator$update_config__27 extends AFunction{
static public final Var READER_VAR =
		RT.var("clojure.contrib.duck-streams", "reader");
static public final Var READ_VAR =
		RT.var("clojure.core", "read");
static public final Var ALTER_VAR =
		RT.var("clojure.core", "alter");
static public final Var INC_VAR =
		RT.var("clojure.core", "inc");
static public final Var SEND_VAR =
		RT.var("clojure.core", "send");
static public final Var MERGE_VAR =
		RT.var("clojure.core", "merge");
static public final Var CONFIG_VERSION_VAR =
		RT.var("com.renlevel.configurator", "*config-version*");
static public final Var CONFIG_VAR =
		RT.var("com.renlevel.configurator", "*config*");

public Object invoke(Object c) throws Exception{
    // As with-in-reader: a PushbackReader on c, closed after the read even when the read throws.
    // A missing file, an empty one or bad syntax throws here, before anything changes.
    PushbackReader stream = new PushbackReader((Reader)((IFn)READER_VAR.get()).invoke(c));
    final Object config;
    try {
        config = ((IFn)READ_VAR.get()).invoke(stream);
    } finally {
        stream.close();
    }
    // The version rises and the merge is sent in one transaction; the send is dispatched when it
    // commits, so a retry sends nothing twice.
    return LockingTransaction.runInTransaction(new AFunction(){
        public Object invoke() throws Exception{
            ((IFn)ALTER_VAR.get()).invoke(CONFIG_VERSION_VAR.get(), INC_VAR.get());
            return ((IFn)SEND_VAR.get()).invoke(CONFIG_VAR.get(), MERGE_VAR.get(), config);
        }
    });
}
}
