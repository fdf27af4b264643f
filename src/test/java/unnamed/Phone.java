package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.Unit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import DorbeNor.EightBall;

/**
 * Starts EightBall in the headless emulator as the phone does, presses its keys and taps its
 * screen, and keeps what it prints.
 */
public final class Phone {
    public static final int FIRE = -5;
    public static final int SOFT1 = -6;
    public static final int SOFT2 = -7;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Phone() {
    }

    public static void start() throws Exception {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new TeeStream(out), true));
        Headless.main(new String[] {"--appclassloader", "system", "--device",
                "org/microemu/device/large/device.xml", "DorbeNor.EightBall"});
        waitFor(() -> EightBall.mb != null && current() != null);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(150);
    }

    /** Dismisses both notices, then starts the game with FIRE, as a user does. */
    public static void startGame() throws Exception {
        waitFor(() -> current() instanceof DisclaimerCanvas);
        press(FIRE);
        waitFor(() -> current() instanceof DisclaimerCanvas && DisclaimerCanvas.currentText == DisclaimerCanvas.WARRANTY_TEXT);
        press(FIRE);
        waitFor(() -> current() == EightBall.mb);
        press(FIRE);
        waitFor(() -> EightBall.mb.ready);
    }

    /** Presses FIRE until the ball shows a new answer; returns the presses it took. */
    public static int askByKey() throws Exception {
        waitFor(() -> !EightBall.mb.answerShowing);
        int presses = 0;
        while (!EightBall.mb.answerShowing) {
            assertTrue("no answer after " + presses + " presses", presses < 60);
            press(FIRE);
            presses++;
        }
        return presses;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A sensor of the given channels, each of the given data type, for SensorScreen to read; none opens. */
    public static SensorInfo sensor(int channels, int dataType) {
        ChannelInfo[] all = new ChannelInfo[channels];
        Arrays.fill(all, fake(ChannelInfo.class, "getDataType", dataType, "getName", "axis",
                "getUnit", Unit.getUnit("g"), "getMeasurementRanges", new MeasurementRange[0]));
        return fake(SensorInfo.class, "getChannelInfos", all, "getPropertyNames", new String[0], "getUrl", "sensor:none");
    }

    /** Answers each named method with the value after its name, any other with 0, false or null. */
    private static <T> T fake(Class<T> type, Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1];
                }
            }
            Class<?> result = method.getReturnType();
            return result == boolean.class ? Boolean.FALSE : result == float.class ? (Object) Float.valueOf(0)
                    : result == int.class ? Integer.valueOf(0) : null;
        }));
    }

    /** What the app and the emulator printed so far. */
    public static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        public void write(int b) {
            out.write(b);
            synchronized (printed) {
                printed.write(b);
            }
        }
    }
}
