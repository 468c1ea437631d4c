/*
 * Running invoke binds register-config's root to a one-argument function, sets the var's metadata
 * and returns the var. A call first loads c through update-config, which reads the file and sends
 * its merge to the *config* agent. It then adds c to the *registered-configs* ref in a transaction
 * of its own. Last, it blocks in await until the agent has run the actions sent so far. The load
 * and the registration are two separate transactions, so another thread can see c's values merged
 * before c appears in the registered collection.
 */
package com.renlevel;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

// (defn register-config [c] ...): the top-level form that defines the public register-config
public class configurator$fn__31 extends AFunction{
static public final Var REGISTER_CONFIG_VAR =
		RT.var("com.renlevel.configurator", "register-config");
static public final Var UPDATE_CONFIG_VAR =
		RT.var("com.renlevel.configurator", "update-config");
static public final Var ALTER_VAR =
		RT.var("clojure.core", "alter");
static public final Var CONJ_VAR =
		RT.var("clojure.core", "conj");
static public final Var AWAIT_VAR =
		RT.var("clojure.core", "await");
static public final Var REGISTERED_CONFIGS_VAR =
		RT.var("com.renlevel.configurator", "*registered-configs*");
static public final Var CONFIG_VAR =
		RT.var("com.renlevel.configurator", "*config*");
static public final Object FILE_KEY =
		Keyword.intern(Symbol.create(null, "file"));
static public final Object LINE_KEY =
		Keyword.intern(Symbol.create(null, "line"));
static public final Object REGISTER_CONFIG_LINE =
		56;
static public final Object ARGLISTS_KEY =
		Keyword.intern(Symbol.create(null, "arglists"));
static public final Object REGISTER_CONFIG_ARGLISTS =
		PersistentList.create(Arrays.asList(RT.vector(Symbol.create(null, "c"))));

public Object invoke() throws Exception{
    Var v = REGISTER_CONFIG_VAR;
            // c is declared final so the inner transaction function can capture it.
            v.bindRoot(new AFunction(){
                public Object invoke(final Object c) throws Exception{
                    // Loaded first: a config that fails to load throws here and is never registered.
                    ((IFn)UPDATE_CONFIG_VAR.get()).invoke(c);
                    // runInTransaction runs the body as dosync would; on a conflict the body is
                    // retried, and alter then applies conj to the ref's value as it stands at that
                    // retry.
                    LockingTransaction.runInTransaction(new AFunction(){
                        public Object invoke() throws Exception{
                            // alter replaces the ref's value with (conj current c) and returns the
                            // new collection.
                            return ((IFn)ALTER_VAR.get()).invoke(REGISTERED_CONFIGS_VAR.get(), CONJ_VAR.get(), c);
                        }
                    });
                    // Waits for the merge sent by update-config, so a get right after this sees c's values.
                    return ((IFn)AWAIT_VAR.get()).invoke(CONFIG_VAR.get());
                }
            });
            v.setMeta(RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, REGISTER_CONFIG_LINE, ARGLISTS_KEY, REGISTER_CONFIG_ARGLISTS));
    return v;
}
}
