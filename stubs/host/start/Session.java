// The start's example, inside Robolectric: launches the main activity, then evaluates each line
// of standard input as Java statements (BeanShell), with `host` for the host's steps.
package start;

import android.app.Activity;

import com.tp.android.crazydentist2match3game.MainActivity;

import bsh.Interpreter;
import bsh.Primitive;
import bsh.TargetError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void run() throws Exception {
        Host host = new Host(Robolectric.buildActivity(MainActivity.class).setup());
        Interpreter bsh = new Interpreter();
        bsh.set("host", host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
                continue;
            }
            System.out.println("> " + line);
            bsh.set("activity", (Activity) host.activity());
            try {
                Object value = bsh.eval(line);
                if (value != null && value != Primitive.VOID) {
                    // Primitive results are unwrapped, so 1+1 prints "= 2".
                    System.out.println("= " + (value instanceof Primitive ? ((Primitive) value).getValue() : value));
                }
            } catch (TargetError e) {
                System.out.println("error: " + e.getTarget());
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
            // Runs even after an error, so what a line started or posted is printed before the
            // next line.
            host.settle();
        }
    }
}
