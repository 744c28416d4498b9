// Stand-in for com.squareup.duktape.Duktape, whose engine is a native library for Android ABIs
// only: the script is handed to Mozilla Rhino.
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.io.Closeable;

public final class Duktape implements Closeable {
  private final Context context;
  private final Scriptable scope;

  private Duktape() {
    context = Context.enter();
    scope = context.initStandardObjects();
  }

  public static Duktape create() {
    return new Duktape();
  }

  /** What the script yields as a String, Double or Boolean; null otherwise. Throws on a script error. */
  public Object evaluate(String script) {
    Object result = context.evaluateString(scope, script, "?", 1, null);
    if (result instanceof Number) {
      return ((Number) result).doubleValue();
    }
    if (result instanceof Boolean) {
      return result;
    }
    return result instanceof CharSequence ? result.toString() : null;
  }

  @Override
  public void close() {
    Context.exit();
  }
}
