/*
 * Drives the MIDlet end to end through Phone, one test per menu job. Each test starts a fresh
 * emulator with Phone or Phone.atMainMenu and works the screens with select, type, choose and
 * press. It then checks the alert text, the next screen, and the SMS lines or platform URLs that
 * Phone captured since that start. Tests that need a profile call register first, which grows the
 * menu from 9 to 11 items. joined puts multipart SMS back together so that report and feedback
 * payloads can be compared whole.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the program, each on a freshly started MIDlet with empty stores. */
public class JobsTest {

    /**
     * Twelve characters, the length the profile and Add PUs screens accept; RulesTest shows
     * shorter codes refused and reuses this value.
     */
    static final String CODE = "ABCDEFGHIJKL";

    /** The text sent across the parts, each part checked for its header and size. */
    static String joined(java.util.List<String> sms) {
        // Strips the header from each captured line and joins the rest in order, so a payload
        // split across messages compares as one string. Every part must carry the header and keep
        // its body within 155 characters, and a failing assertion names the offending message.
        StringBuilder text = new StringBuilder();
        for (String message : sms) {
            assertTrue(message, message.startsWith("5550100: RVD "));
            String part = message.substring("5550100: RVD ".length());
            assertTrue(message, part.length() <= 155);
            text.append(part);
        }
        return text.toString();
    }

    /**
     * Reads the form's first item as text. The help, device, civic desk, hotline and information
     * screens all keep their body in a StringItem at index 0; any other layout makes the cast
     * fail.
     */
    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() {
        // Taken before Phone starts so the measured gap covers the whole splash. The plain
        // constructor does not interrupt the splash thread the way atMainMenu does, so the menu
        // appears only after the full wait of at least 5000 ms.
        long started = System.currentTimeMillis();
        Phone phone = new Phone();
        Form splash = (Form) phone.current();
        assertEquals("ReVoDa Mobile", splash.getTitle());
        assertNotNull(((ImageItem) splash.get(0)).getImage());

        List menu = phone.waitFor(List.class);
        assertTrue(System.currentTimeMillis() - started >= 5000);
        // Nine items while no profile is stored; registering adds two more, as the next test
        // shows.
        assertEquals(9, menu.size());
        assertEquals("Profile", menu.getString(0));
        assertEquals("Help", menu.getString(8));
    }

    @Test
    public void profileIsStoredSentAndAddsTheReportAndPuItems() {
        Phone phone = Phone.atMainMenu();
        // The name contains a space; both the SMS and the stored field show it as an underscore,
        // and the expected text has two spaces after RVD.
        phone.select("Profile").type("Polling Unit Code:", CODE).type("Full Name:", "Ada Obi").press("Register");
        assertEquals("Profile Updated", phone.alert());
        assertEquals(Arrays.asList("5550100: RVD  +pu=" + CODE + " +name=Ada_Obi +phone=MicroEmulator-2.0"), phone.sms());

        // Once the alert is dismissed, the menu is rebuilt with 11 items: Make Report at index 1
        // and Add PUs at index 9.
        List menu = (List) phone.dismiss().waitFor(List.class);
        assertEquals(11, menu.size());
        assertEquals("Make Report", menu.getString(1));
        assertEquals("Add PUs", menu.getString(9));

        // Reopening Profile shows the stored values read back, with the name in its underscored
        // form.
        phone.select("Profile");
        assertEquals(CODE, phone.item("Polling Unit Code:", TextField.class).getString());
        assertEquals("Ada_Obi", phone.item("Full Name:", TextField.class).getString());
    }

    @Test
    public void reportIsSentInPartsWithEveryCharacter() {
        // register sends the profile SMS, so that first message is skipped below with subList(1,
        // ...).
        Phone phone = Phone.atMainMenu().register(CODE, "Ada");
        // Long enough that the encoded report runs past one part and is split into exactly two.
        String results = "cnpp=20 gdp=5 aaaa=100 bbbb=200 cccc=300 dddd=400 eeee=500 ffff=600 gggg=700";
        phone.select("Make Report").choose("Election Type*", "Presidential")
                .choose("Electoral Officials' Arrival", "On Time").choose("Materials Availability", "Insufficient")
                .choose("Voting", "Yes").choose("Accreditation", "Fail").choose("Votes Counting", "Late")
                .choose("Result Annoucement", "No").choose("Violence", "No").choose("Fraud", "Yes")
                .choose("Police Behaviour", "Helpful")
                .type("Results (format 'party=votes' e.g cnpp=20 gdp=5) :", results).press("Send");

        assertEquals("SMS Report Generated Successfully", phone.alert());
        java.util.List<String> sms = phone.sms().subList(1, phone.sms().size());
        assertEquals(2, sms.size());
        // Each choice goes out as a short key plus an abbreviated option, e.g. Presidential
        // becomes elec=Pre and On Time becomes inec=O. The results text is wrapped in braces
        // unchanged.
        assertEquals(" +pu=" + CODE + " +elec=Pre +inec=O +mate=I +vote=Y +accr=F +coll=L +anno=N +viol=N +frau=Y"
                + " +polc=H +result={" + results + "}", joined(sms));
    }

    @Test
    public void deleteRemovesTheSelectedPu() {
        Phone phone = Phone.atMainMenu().register(CODE, "Ada");
        // Three distinct twelve-character codes, so deleting the middle one proves that the chosen
        // entry is removed, not merely some entry.
        for (String code : new String[] {"AAAAAAAAAAA1", "BBBBBBBBBBB2", "CCCCCCCCCCC3"}) {
            phone.select("Add PUs").type("PU Code:", code).press("Add");
            assertEquals("PU successfully added.", phone.alert());
            phone.dismiss();
        }
        phone.select("Add PUs").press("Browse");
        ChoiceGroup list = phone.item("Polling Unit Code", ChoiceGroup.class);
        assertEquals(3, list.size());
        // After Delete the browse form is current again, and its chooser is fetched afresh from it
        // below.
        phone.choose("Polling Unit Code", "BBBBBBBBBBB2").press("Delete");
        phone.waitFor(Form.class);
        list = phone.item("Polling Unit Code", ChoiceGroup.class);
        assertEquals(2, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertTrue(list.getString(i), !list.getString(i).equals("BBBBBBBBBBB2"));
        }
    }

    @Test
    public void feedbackArrivesWholeAcrossTheParts() {
        Phone phone = Phone.atMainMenu();
        StringBuilder note = new StringBuilder();
        // Builds a 150-character note by cycling the 20 letters a to t; with the +fb={...} wrapper
        // this needs two SMS parts.
        while (note.length() < 150) {
            note.append("abcdefghijklmnopqrst".charAt(note.length() % 20));
        }
        phone.select("Feedback").type("Note:", note.toString()).press("Send");

        assertEquals("Feedback Sent Successfully", phone.alert());
        // No profile was registered, so these two parts are the only messages captured.
        assertEquals(2, phone.sms().size());
        assertEquals(" +fb={" + note + "}", joined(phone.sms()));
    }

    @Test
    public void tellAFriendSendsTheInvitationAndCountsEachShare() {
        Phone phone = Phone.atMainMenu();
        phone.select("Tell A Friend").press("Send");
        // Sending with no number gives this error alert and sends no SMS; the trailing space is
        // part of the expected text.
        assertEquals("SMS Error: No Phone Number included ", phone.alert());
        phone.dismiss().press("Back");
        // Four successful shares, each sent to the typed number rather than the report number;
        // each one raises the count that is sent later.
        for (int i = 0; i < 4; i++) {
            phone.select("Tell A Friend").type("Your Friend's Number:", "5550199").press("Send");
            assertEquals("SMS sent", phone.alert());
            phone.dismiss().press("Back");
        }
        assertEquals("5550199: I've been using this tool (ReVoDa Mobile) to create reports for the elections"
                + " & thought you might like to try it out.Download from http://election-app.example/", phone.sms().get(0));
        assertEquals(4, phone.sms().size());

        // Help's SendShareCount sends the number of successful shares, 4 here, as the fifth
        // captured message at index 4.
        phone.select("Help").press("SendShareCount");
        assertEquals("5550100: RVD +FriendCount=4", phone.sms().get(4));
    }

    @Test
    public void helpShowsDeviceInfoAndSendsTheShareCount() {
        Phone phone = Phone.atMainMenu();
        Form help = (Form) phone.select("Help").current();
        assertEquals("ReVoDa Mobile - Help", help.getTitle());
        assertTrue(text(help).startsWith("ReVoDa Mobile Help"));

        Form device = (Form) phone.press("Device").waitFor(Form.class);
        assertEquals("ReVoDa Mobile - Device Info", device.getTitle());
        String[] lines = text(device).split("\n");
        // The first three rows give memory figures as label and number; the check only needs them
        // consistent, with used equal to total minus free.
        long free = Long.parseLong(lines[0].substring("Free Memory = ".length()));
        long total = Long.parseLong(lines[1].substring("Total Memory = ".length()));
        long used = Long.parseLong(lines[2].substring("Used Memory = ".length()));
        assertTrue(free > 0 && total >= free && used == total - free);
        // Configuration and profile must match the emulator's own system properties, so the
        // expected values are read from them rather than fixed.
        assertEquals("Configuration = " + System.getProperty("microedition.configuration"), lines[3]);
        assertEquals("Profile = " + System.getProperty("microedition.profiles"), lines[4]);
        assertEquals("Platform = MicroEmulator-2.0", lines[5]);

        phone.press("Back").select("Help").press("SendShareCount");
        assertEquals("SMS sent. ", phone.alert());
        assertEquals(Arrays.asList("5550100: RVD +FriendCount=0"), phone.sms());
    }

    @Test
    public void civicDeskCallsBothHotlinesAndOpensTheWebsite() throws Exception {
        Phone phone = Phone.atMainMenu();
        Form company = (Form) phone.select("Contact Civic Desk").current();
        assertTrue(text(company).startsWith("Civic Desk"));
        // Two commands share the label Call, and nth 0 and 1 pick them in order. urls(n) waits
        // until n URLs are recorded since start and returns all of them, so the list grows with
        // each step.
        assertEquals(Arrays.asList("tel:5550101"), phone.press("Call", 0).urls(1));
        assertEquals(Arrays.asList("tel:5550101", "tel:5550102"), phone.press("Call", 1).urls(2));
        // The third recorded URL, at index 2, is the one Browse opens.
        assertEquals("http://civicdesk.example/", phone.press("Browse").urls(3).get(2));
    }

    @Test
    public void inecHotlinesDialEachNumber() throws Exception {
        Phone phone = Phone.atMainMenu();
        Form hotlines = (Form) phone.select("INEC Info").current();
        assertTrue(text(hotlines).contains("07070273679"));
        // Hotline1 to Hotline9 each dial a number ending in n; the n-th URL since start is at
        // index n-1.
        for (int n = 1; n <= 9; n++) {
            assertEquals("tel:0707027367" + n, phone.press("Hotline" + n).urls(n).get(n - 1));
        }
    }

    @Test
    public void informationScreensShowTheirTexts() throws Exception {
        Phone phone = Phone.atMainMenu();
        String[][] screens = {
            {"Party Acronym", "party.txt", "ReVoDa Mobile - Party Codes"},
            {"INEC Officers Info", "rec.txt", "ReVoDa Mobile - Resident Electoral Commissioners"},
            {"Police Info", "psc.txt", "ReVoDa Mobile - Police Service Commision numbers"},
            {"About", "about.txt", "ReVoDa Mobile - About"},
        };
        for (String[] screen : screens) {
            // About is a command on the menu, not a list entry, so it is pressed; the other
            // screens are menu entries.
            if (screen[0].equals("About")) {
                phone.press("About");
            } else {
                phone.select(screen[0]);
            }
            Form form = phone.waitFor(Form.class);
            assertEquals(screen[2], form.getTitle());
            // The form text must equal the resource file decoded as ISO-8859-1, where each byte
            // maps to one character.
            assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/text", screen[1])), "ISO-8859-1"), text(form));
            phone.press("Back");
        }
    }

    @Test
    public void backReturnsToTheMainMenuAndExitEndsTheMidlet() {
        Phone phone = Phone.atMainMenu();
        List menu = (List) phone.current();
        phone.select("Feedback").press("Back");
        // assertSame shows that Back brings back the same List instance, not a newly built menu.
        assertSame(menu, phone.waitFor(List.class));
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

        phone.press("Exit");
        // After Exit the bridge no longer reports this MIDlet as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
