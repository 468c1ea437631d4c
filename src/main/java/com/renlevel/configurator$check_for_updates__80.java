package com.renlevel;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.File;

import org.joda.time.DateTime;

// (defn- check-for-updates [] ...): reloads each registered config changed within the last interval
public class configurator$check_for_updates__80 extends AFunction{
static public final Var DEREF_VAR =
		RT.var("clojure.core", "deref");
static public final Var REGISTERED_CONFIGS_VAR =
		RT.var("com.renlevel.configurator", "*registered-configs*");
static public final Var UPDATE_INTERVAL_VAR =
		RT.var("com.renlevel.configurator", "*update-interval*");
static public final Var UPDATE_CONFIG_VAR =
		RT.var("com.renlevel.configurator", "update-config");

public Object invoke() throws Exception{
    DateTime since = new DateTime().minus(((Number)UPDATE_INTERVAL_VAR.get()).longValue());
    for(ISeq s = RT.seq(((IFn)DEREF_VAR.get()).invoke(REGISTERED_CONFIGS_VAR.get())); s != null; s = s.next())
        {
        Object c = s.first();
        // A run that threw would make the executor suppress all later runs, so a config that fails
        // to load is reported and the check goes on with the others.
        try {
            if(new DateTime(new File(c.toString()).lastModified()).isAfter(since))
                ((IFn)UPDATE_CONFIG_VAR.get()).invoke(c);
        } catch (Exception e) {
            System.err.println("Could not reload config " + c + ": " + e);
        }
    }
    return null;
}
}
