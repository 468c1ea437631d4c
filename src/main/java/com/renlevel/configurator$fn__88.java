/*
 * Running invoke binds config-version's root to a zero-argument function, sets the var's metadata
 * and returns the var. The function derefs the *config-version* ref and returns its number. The
 * read happens outside any transaction, so the number can run ahead of the config itself:
 * update-config raises it in the same transaction that sends the merge, and the merge runs later
 * on the agent.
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

// (defn config-version [] ...): the top-level form that defines the public config-version
public class configurator$fn__88 extends AFunction{
static public final Var CONFIG_VERSION_FN_VAR =
		RT.var("com.renlevel.configurator", "config-version");
static public final Var DEREF_VAR =
		RT.var("clojure.core", "deref");
static public final Var CONFIG_VERSION_VAR =
		RT.var("com.renlevel.configurator", "*config-version*");
static public final Object FILE_KEY =
		Keyword.intern(Symbol.create(null, "file"));
static public final Object LINE_KEY =
		Keyword.intern(Symbol.create(null, "line"));
static public final Object CONFIG_VERSION_LINE =
		82;
static public final Object ARGLISTS_KEY =
		Keyword.intern(Symbol.create(null, "arglists"));
/**
 * RT.vector() with no items gives [], so :arglists reads as ([]): a single arity that takes no
 * arguments.
 */
static public final Object CONFIG_VERSION_ARGLISTS =
		PersistentList.create(Arrays.asList(RT.vector()));

public Object invoke() throws Exception{
    Var v = CONFIG_VERSION_FN_VAR;
            // How many times a config has been loaded: a caller that sees it rise knows the config changed
            v.bindRoot(new AFunction(){
                public Object invoke() throws Exception{
                    // A plain deref of the ref needs no transaction and never blocks on one in
                    // progress.
                    return ((IFn)DEREF_VAR.get()).invoke(CONFIG_VERSION_VAR.get());
                }
            });
            v.setMeta(RT.map(FILE_KEY, "com/renlevel/configurator.clj", LINE_KEY, CONFIG_VERSION_LINE, ARGLISTS_KEY, CONFIG_VERSION_ARGLISTS));
    return v;
}
}
