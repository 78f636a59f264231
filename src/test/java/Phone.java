import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the README's start command does, and works
 * its screens the way a user does: menu items, commands, fields. What the phone hands on is
 * recorded: each SMS the stand-in prints and each URL given to platformRequest.
 */
class Phone {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static final java.util.List<String> urls = new ArrayList<String>();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text.startsWith(prefix)) {
                    synchronized (urls) {
                        urls.add(text.substring(prefix.length()));
                    }
                }
            }
        });
    }

    final revoda midlet;
    final Display display;
    private final int outStart = out.size();
    private final int urlStart = urls.size();

    /** Starts the MIDlet with empty record stores and waits for the splash form. */
    Phone() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "revoda",
                "--propertiesjad", "revoda.jad"});
        midlet = (revoda) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        waitFor(Form.class);
    }

    /** Starts the MIDlet and ends the splash wait early, the way an interrupt does. */
    static Phone atMainMenu() {
        Phone phone = new Phone();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SplashScreenSwitcher) {
                thread.interrupt();
            }
        }
        phone.waitFor(List.class);
        return phone;
    }

    Displayable current() {
        return display.getCurrent();
    }

    /** Waits up to 10 s for a screen of the given type to be current. */
    <T extends Displayable> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current()) && System.currentTimeMillis() < end) {
            settle();
        }
        return type.cast(current());
    }

    /** Lets the host's event thread run all that is queued. */
    void settle() {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            try {
                done.await(5, TimeUnit.SECONDS);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Chooses an item of the main menu, as the select key does. */
    Phone select(String label) {
        List menu = waitFor(List.class);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(label)) {
                menu.setSelectedIndex(i, true);
                return fire(List.SELECT_COMMAND, menu);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Fires the command with this label on the current screen. */
    Phone press(String label) {
        return press(label, 0);
    }

    /** Fires the command that is the nth (from 0) with this label on the current screen. */
    Phone press(String label, int nth) {
        Displayable screen = current();
        for (Object c : (Vector<?>) call(Displayable.class, screen, "getCommands")) {
            if (((Command) c).getLabel().equals(label) && nth-- == 0) {
                return fire((Command) c, screen);
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Dismisses the alert on show, as its Done key does. */
    Phone dismiss() {
        Alert alert = waitFor(Alert.class);
        return fire(Alert.DISMISS_COMMAND, alert);
    }

    private Phone fire(final Command command, final Displayable screen) {
        final CommandListener listener = (CommandListener) call(Displayable.class, screen, "getCommandListener");
        display.callSerially(new Runnable() {
            public void run() {
                listener.commandAction(command, screen);
            }
        });
        settle();
        return this;
    }

    /** The item with this label on the current form. */
    <T extends Item> T item(String label, Class<T> type) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (type.isInstance(form.get(i)) && label.equals(form.get(i).getLabel())) {
                return type.cast(form.get(i));
            }
        }
        throw new AssertionError("no item " + label + " on " + form.getTitle());
    }

    Phone type(String label, String text) {
        item(label, TextField.class).setString(text);
        return this;
    }

    /** Chooses the option with this text in the chooser with this label. */
    Phone choose(String label, String option) {
        ChoiceGroup group = item(label, ChoiceGroup.class);
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(option)) {
                group.setSelectedIndex(i, true);
                return this;
            }
        }
        throw new AssertionError("no option " + option + " in " + label);
    }

    /** Registers a profile and comes back to the rebuilt main menu. */
    Phone register(String code, String name) {
        select("Profile").type("Polling Unit Code:", code).type("Full Name:", name).press("Register");
        return dismiss();
    }

    /** The text of the alert on show. */
    String alert() {
        return waitFor(Alert.class).getString();
    }

    /** The SMS the stand-in has printed since this start, each as "number: text". */
    java.util.List<String> sms() {
        java.util.List<String> sent = new ArrayList<String>();
        byte[] bytes = out.toByteArray();
        for (String line : new String(bytes, outStart, bytes.length - outStart).split("\r?\n")) {
            if (line.startsWith("SMS to ")) {
                sent.add(line.substring("SMS to ".length()));
            }
        }
        return sent;
    }

    /** The URLs handed to platformRequest so far, waiting briefly for the host's thread. */
    java.util.List<String> urls(int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (urls) {
                if (urls.size() - urlStart >= expected) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        synchronized (urls) {
            return new ArrayList<String>(urls.subList(urlStart, urls.size()));
        }
    }

    private static Object call(Class<?> owner, Object target, String method) {
        try {
            Method m = owner.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
