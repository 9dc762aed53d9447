// Stand-in for the game's native library (not on these machines): the shadows beside this file
// route each native method here, which logs the call and answers from a table that the start's
// example and tests fill; with no entry it answers the call's default (false, 0 or null).
package nativelib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLibrary {

    private static final Map<String, Object> answers = new HashMap<>();
    /** Every call made, as "Class.method(args)". */
    public static final List<String> calls = new ArrayList<>();

    /** key: "Class.method", or "Class.method(firstArgument)" for an answer to that argument alone. */
    public static void set(String key, Object answer) {
        answers.put(key, answer);
    }

    public static void reset() {
        answers.clear();
        calls.clear();
    }

    @SuppressWarnings("unchecked")
    static <T> T call(String cls, String method, T fallback, Object... args) {
        String name = cls + "." + method;
        String call = name + "(" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
        Object answer = fallback;
        String keyed = args.length > 0 ? name + "(" + args[0] + ")" : null;
        if (keyed != null && answers.containsKey(keyed)) {
            answer = answers.get(keyed);
        } else if (answers.containsKey(name)) {
            answer = answers.get(name);
        }
        if (fallback instanceof Number && answer instanceof Number) {
            Number n = (Number) answer;
            answer = fallback instanceof Float ? (Object) n.floatValue() : fallback instanceof Long ? (Object) n.longValue()
                    : fallback instanceof Double ? (Object) n.doubleValue() : (Object) n.intValue();
        }
        calls.add(call);
        System.out.println("native " + call + (answer != null ? " -> " + answer : ""));
        return (T) answer;
    }
}
