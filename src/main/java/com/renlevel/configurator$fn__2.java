/*
 * Running invoke once binds the root of the get var to a one-argument lookup into the current
 * config and returns the var, as a def form does. It also attaches the var's source metadata. The
 * lookup resolves deref and get through their vars on every call rather than capturing them, so a
 * later rebinding of either var is seen by later lookups.
 */
package com.renlevel;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

// (defn get [k] ...): the top-level form that defines the public get
public class configurator$fn__2 extends AFunction{
static public final Var GET_VAR =
		RT.var("com.renlevel.configurator", "get");
static public final Var CORE_GET_VAR =
		RT.var("clojure.core", "get");
static public final Var DEREF_VAR =
		RT.var("clojure.core", "deref");
static public final Var CONFIG_VAR =
		RT.var("com.renlevel.configurator", "*config*");
static public final Object FILE_KEY =
		Keyword.intern(Symbol.create(null, "file"));
static public final Object LINE_KEY =
		Keyword.intern(Symbol.create(null, "line"));
static public final Object GET_LINE =
		14;
static public final Object ARGLISTS_KEY =
		Keyword.intern(Symbol.create(null, "arglists"));
/**
 * A list holding one vector, [k], so the var's :arglists reads as ([k]): a single arity of one
 * parameter.
 */
static public final Object GET_ARGLISTS =
		PersistentList.create(Arrays.asList(RT.vector(Symbol.create(null, "k"))));

public Object invoke() throws Exception{
    Var v = GET_VAR;
            // The value of k in the map that the config agent holds now, nil when it has none
            v.bindRoot(new AFunction(){
                public Object invoke(Object k) throws Exception{
                    // Deref of the agent returns its current state without waiting for pending
                    // sends, so a lookup made while a merge is still queued sees the old map.
                    return ((IFn)CORE_GET_VAR.get()).invoke(((IFn)DEREF_VAR.get()).invoke(CONFIG_VAR.get()), k);
                }
            });
            v.setMeta(RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, GET_LINE, ARGLISTS_KEY, GET_ARGLISTS));
    return v;
}
}
