/*
 * Checks the refusals the jobs rely on and which PU a report carries. Each test drives a fresh
 * MIDlet through Phone, makes an invalid entry and compares the alert text. It then uses the
 * captured SMS count to show that nothing extra was sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The checks the jobs rest on: what is refused, and the report's choice of PU. */
public class RulesTest {

    @Test
    public void puCodesMustBeGivenAndTwelveCharactersLong() {
        Phone phone = Phone.atMainMenu();
        // A lone space counts as no code, while eleven characters pass that check but fail the
        // length rule; both refusals leave the menu at 9 items.
        phone.select("Profile").type("Polling Unit Code:", " ").press("Register");
        assertEquals("Error: No Polling Unit Number added", phone.alert());
        phone.dismiss().type("Polling Unit Code:", "ABCDEFGHIJK").press("Register");
        assertEquals("Error: Invalid Polling Unit Number", phone.alert());
        phone.dismiss().press("Back");
        assertEquals(9, phone.waitFor(List.class).size());

        // From here the profile SMS is the only expected message, so the refused PU additions must
        // send none.
        phone.register(JobsTest.CODE, "Ada");
        phone.select("Add PUs").press("Add");
        assertEquals("No Polling Unit Number added.", phone.alert());
        phone.dismiss().type("PU Code:", "ABC").press("Add");
        assertEquals("Invalid Polling Unit Number.", phone.alert());
        phone.dismiss().press("Browse");
        // Browse lists no stored PUs after both refusals.
        assertEquals(0, phone.item("Polling Unit Code", ChoiceGroup.class).size());
        assertEquals(1, phone.sms().size());
    }

    @Test
    public void reportWithoutElectionTypeIsNotSent() {
        Phone phone = Phone.atMainMenu().register(JobsTest.CODE, "Ada");
        // Voting is chosen but Election Type is left unset, which blocks sending.
        phone.select("Make Report").choose("Voting", "Yes").press("Send");
        assertEquals("Error: Election Type has not been selected.", phone.alert());
        assertEquals(1, phone.sms().size());
    }

    @Test
    public void reportSendsTheChosenStoredPuAndLeavesOutNone() {
        Phone phone = Phone.atMainMenu().register(JobsTest.CODE, "Ada");
        phone.select("Add PUs").type("PU Code:", "AAAAAAAAAAA1").press("Add").dismiss();
        phone.select("Make Report");
        ChoiceGroup pus = phone.item("Polling Unit", ChoiceGroup.class);
        // The chooser holds two entries, with the profile code at index 1. Choosing the added code
        // puts it in +pu instead, and choices left unset are dropped, leaving only elec and an
        // empty result.
        assertEquals(2, pus.size());
        assertEquals(JobsTest.CODE, pus.getString(1));
        phone.choose("Polling Unit", "AAAAAAAAAAA1").choose("Election Type*", "Senate").press("Send");
        assertEquals("5550100: RVD  +pu=AAAAAAAAAAA1 +elec=Sen +result={}", phone.sms().get(1));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        Phone phone = Phone.atMainMenu();
        // Whitespace alone counts as no information.
        phone.select("Feedback").type("Note:", "   ").press("Send");
        assertEquals("Error: No information entered.", phone.alert());
        assertTrue(phone.sms().isEmpty());
    }
}
