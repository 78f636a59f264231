/*
 * An election-observer MIDlet. It keeps a profile (a 12-character polling unit code and a name)
 * and a list of extra polling unit codes, and it builds a polling-station report from popup
 * choices. Profile, report, feedback, share count and friend invitations all go out as SMS. The
 * constructor builds the splash form and the main menu, and every screen built afterwards
 * registers this object as its listener, so commandAction routes all input. Screen fields such as
 * noteField, reportForm and the choice groups are reassigned by whichever screen was built last.
 * Stored data uses DB names "pref", "pu" and "share", written with DataOutputStream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Acts as the single CommandListener for every screen it creates. Handlers therefore assume the
 * screen that owns a field is the one on display when its command fires.
 */
public class revoda extends MIDlet  implements CommandListener {


  /**
   * Each hotline command carries its number only in the long label. commandAction matches the
   * command by reference and dials a separate string literal, so a label and its dial string must
   * be changed together.
   */
  private static final Command  callHotline1 = new Command("Hotline1", "Call 07070273671", Command.SCREEN, 1);
  private static final Command  callHotline2 = new Command("Hotline2", "Call 07070273672", Command.SCREEN, 1);
  private static final Command  callHotline3 = new Command("Hotline3", "Call 07070273673", Command.SCREEN, 1);
  private static final Command  callHotline4 = new Command("Hotline4", "Call 07070273674", Command.SCREEN, 1);
  private static final Command  callHotline5 = new Command("Hotline5", "Call 07070273675", Command.SCREEN, 1);
  private static final Command  callHotline6 = new Command("Hotline6", "Call 07070273676", Command.SCREEN, 1);
  private static final Command  callHotline7 = new Command("Hotline7", "Call 07070273677", Command.SCREEN, 1);
  private static final Command  callHotline8 = new Command("Hotline8", "Call 07070273678", Command.SCREEN, 1);
  private static final Command  callHotline9 = new Command("Hotline9", "Call 07070273679", Command.SCREEN, 1);

  /**
   * The two call commands share the short label "Call" and are told apart only by object identity.
   * The numbers they dial come from the application properties "EIEnumber" and "EIEnumber2".
   */
  private static final Command callCenterHotline1 = new Command("Call", "Call Civic Desk Hotline 1", Command.SCREEN, 1);
  private static final Command callCenterHotline2 = new Command("Call", "Call Civic Desk Hotline 2", Command.SCREEN, 1);
  /**
   * Opens the address held in the "EIEurl" application property through platformRequest.
   */
  private static final Command browseWebsite = new Command("Browse", "Open Civic Desk Website", Command.SCREEN, 2);


  /**
   * These two commands both read "Send" but are distinct objects. commandAction can therefore
   * route tell-a-friend and feedback to different branches.
   */
  private Command sendSmsCommand = new Command("Send", Command.SCREEN, 1);
  private Command sendFeedbackCommand = new Command("Send", Command.SCREEN, 1);
  private Command  exitCommand   = new Command("Exit", Command.EXIT, 0);
  private Command  aboutCommand = new Command("About", Command.SCREEN, 1);
  private Command  addPuCommand = new Command("Add", Command.SCREEN, 1);
  private Command deletePuCommand = new Command("Delete", Command.SCREEN, 1);
  private Command viewPusCommand = new Command("Browse", Command.SCREEN, 1);
  /**
   * Only the Make Report form carries this command, so SendReport can assume that form's choice
   * groups and results field exist.
   */
  private Command  sendReportCommand = new Command("Send", "Send Report", Command.SCREEN, 1);
  /**
   * Back always returns to mainMenu, whichever screen carried it.
   */
  private Command  backCommand  = new Command("Back", Command.BACK, 0);
  private Command  registerCommand = new Command("Register", Command.SCREEN, 1);
  private Command deviceInfoCommand = new Command("Device", "Device Info", Command.SCREEN, 1);
  private Command shareCountCommand = new Command("SendShareCount", "Send Share Counter", Command.SCREEN, 1);

  private Form splashForm;
  private Form reportForm;
  private Form profileForm;
  private Form infoForm;
  /**
   * Each image stays null if its resource fails to load. ImageItem and List.append accept a null
   * image, so startup continues without it.
   */
  private Image logoImage;
  private Image bulletImage;
  private Display display;
  private TextField  profilePuField;
  private TextField  profileNameField;
  /**
   * Free-text tally entered on the report form. It is sent inside braces as the +result token.
   */
  private TextField resultsField;
  /**
   * Number typed on the Tell A Friend form. It is cleared only after a successful send.
   */
  private TextField friendNumberField;
  /**
   * Shared by the Feedback form (up to 150 characters) and the Add PUs form (up to 12 characters).
   * Whichever of those forms was opened last owns it, and the feedback branch and addPU read it.
   */
  private TextField noteField;
  private Alert alert;
  /**
   * True when the "pref" DB has at least one record; refreshed by buildMainMenu. It decides which
   * menu entries exist and which switch in commandAction maps the selected index.
   */
  private boolean hasProfile;

  /**
   * Recreated each time Make Report is opened, so selections reset and SendReport reads the newest
   * form.
   */
  private ChoiceGroup arrivalGroup;
  private ChoiceGroup materialsGroup;
  private ChoiceGroup fraudGroup;
  private ChoiceGroup violenceGroup;
  private ChoiceGroup votingGroup;
  private ChoiceGroup resultGroup;
  private ChoiceGroup countingGroup;
  private ChoiceGroup electionTypeGroup;
  private ChoiceGroup policeGroup;
  private ChoiceGroup accreditationGroup;

  /**
   * puGroup lists codes on the View PUs screen, and its index lines up with viewPuIds.
   * puChoiceGroup sits on the report form, and its index lines up with puCodes.
   */
  private ChoiceGroup puGroup;
  private ChoiceGroup puChoiceGroup;

  //Electoral Options
  private String[] electionTypeOptions = {"None","Assembly (State)","Representative","Senate","Governorship","Presidential"};
  /**
   * Index 0 ("None") is the default and SendReport leaves it out. Any other choice is sent as its
   * first letter, or the first three letters for election type. The first letters within each
   * array are distinct, and any added option must keep them so for the codes to stay unambiguous.
   */
  private String[] arrivalOptions = {"None","On Time","No","Late"};
  private String[] materialsOptions = {"None","Yes","No","Insufficient"};
  /**
   * Shared by the counting and result-announcement groups. Both send Y, N or L.
   */
  private String[] lateOptions = {"None","Yes","No","Late"};
  private String[] votingOptions = {"None","Yes","No"};
  private String[] accreditationOptions = {"None","On Time","Fail","No"};
  private String[] violenceOptions = {"None","Yes","No"};
  private String[] fraudOptions = {"None","Yes","No"};
  private String[] policeOptions = {"None","Helpful","Biased","Intimidating"};


  /**
   * Parallel arrays filled by showPuList: position k holds the code shown at chooser index k and
   * the record ID used to delete it.
   */
  private String[] viewPuCodes = {};
  private int[] viewPuIds = {};
  /**
   * Filled by loadPuCodes with the stored codes in enumeration order, then the profile's code in
   * the last slot.
   */
  private String[] puCodes = {};
  private List mainMenu;


  /**
   * The hasProfile value set here is overwritten when buildMainMenu reads the "pref" store.
   */
  public revoda() {
    display = Display.getDisplay(this);
    hasProfile = true;
    final dummyCanvas oGraphics = new dummyCanvas();
    oGraphics.getWidth();
    oGraphics.getHeight();

    try {
      logoImage = Image.createImage("/icons/revodalogo.png");
      bulletImage = Image.createImage("/icons/bullet_add_1.png");
    } catch(Exception e) {
    }

//splash screen form
    ImageItem splashImage = new ImageItem("",logoImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE, "Splash ");
    splashForm = new Form("ReVoDa Mobile");
    splashForm.append(splashImage);
    // Builds the menu now so its entries match the stored profile before startApp runs.
    buildMainMenu();


  }

  /**
   * Each call creates and starts a new SplashScreenSwitcher with the splash form and menu. No
   * screen is set directly here.
   */
  public void startApp() {

    SplashScreenSwitcher screenSwitcher = new SplashScreenSwitcher(display, splashForm, mainMenu);
    screenSwitcher.start();
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    
  }

  /**
   * Dispatches by comparing the command with each field in turn. Anything unmatched falls to the
   * final branch, which treats the event as a selection on the implicit main menu List.
   */
  public void commandAction(Command c, Displayable s) {
    if (c == exitCommand) {
      destroyApp(false);
      notifyDestroyed();
    } else if (c == backCommand) {
      display.setCurrent(mainMenu);
    } else 
     if (c == aboutCommand) {
        DisplayResFile("/text/about.txt", "ReVoDa Mobile - About");
    } else if (c == addPuCommand) {
    	addPU();
    } else if (c == viewPusCommand) {
    	showPuList();
    } else if (c == deletePuCommand) {
        // The record ID of the selected row is passed as the record argument. The list is rebuilt
        // afterwards so the chooser reflects the store.
        System.out.print(puGroup.getSelectedIndex());
        DB recordStore;
        try {
        	recordStore = new DB("pu");
        	// The record ID is used rather than the chooser position. Example: chooser index 2
        	// reads viewPuIds[2], taken from the same enumeration that filled the chooser. With an
        	// empty chooser the index is -1, the array access throws, and the catch only prints
        	// it, so nothing is deleted.
        	recordStore.deleteRecord(viewPuIds[puGroup.getSelectedIndex()]);        
        	recordStore.close();      	
	    	ShowInfoBox2("PU Deleted!");
	    	showPuList();

	      } catch (Exception e) {
	        System.out.println(e.toString());
	      }        
    } else if (c == callCenterHotline1) {
        // The boolean from dialNumber is ignored here and in every hotline branch.
        dialNumber(getAppProperty("EIEnumber"));
    } else if (c == callCenterHotline2) {
        dialNumber(getAppProperty("EIEnumber2"));
    } else if (c == browseWebsite) {
        String url = getAppProperty("EIEurl");
        try {
            // Any exception from platformRequest is swallowed, so a failed browse leaves the
            // current screen unchanged.
            platformRequest(url);
        } catch (Exception ignored) {
        }

    } else if (c == callHotline1) {
        dialNumber("07070273671");
    }  else if (c == callHotline2) {
        dialNumber("07070273672");
    } else if (c == callHotline3) {
        dialNumber("07070273673");
    }  else if (c == callHotline4) {
        dialNumber("07070273674");
    }     else if (c == callHotline5) {
        dialNumber("07070273675");
    } else if (c == callHotline6) {
        dialNumber("07070273676");
    } else if (c == callHotline7) {
        dialNumber("07070273677");
    }  else if (c == callHotline8) {
        dialNumber("07070273678");
    } else if (c == callHotline9) {
        dialNumber("07070273679");
    } else if (c == sendSmsCommand) {
        // This text must stay within sendSms's 160-character limit, or every invitation is
        // rejected before sending.
        String message = "I've been using this tool (ReVoDa Mobile) to create reports for the elections & thought you might like to try it out."
                + "Download from http://election-app.example/";
        // A rejected or failed message leaves sendSms's error up, the number kept and nothing
        // counted.
        if (sendSms(message,friendNumberField.getString())) {
            // The share counter goes up only after sendSms reports success.
            UpdateShareCounter();
            friendNumberField.setString("");
            ShowInfoBox2("SMS sent");
        }

    } else if (c == sendFeedbackCommand) {
        // Checks the trimmed note, so a note of only spaces counts as empty and shows an error.
        if (!noteField.getString().trim().equals("")) {
            // A part of 155 characters plus the 4-character header gives 159, which fits the
            // 160-character check in sendSms.
            int part = 155;
            StringBuffer buf = new StringBuffer("");
            buf.append(" +fb={");
            buf.append(noteField.getString().trim());
            buf.append("} ");

            int len = buf.toString().length();
            String messageHeader = "RVD ";
            String smspart = null;
            boolean sent = true;
            // Example: a full 150-character note makes a 158-character buffer. The first pass
            // sends characters 0–154. The second pass takes substring(155,157), which is the last
            // note character and "}" without the trailing space. A short note fits in one pass
            // that stops before the final space.
            for (int i = 0; i < len; i+=part) {
               if ((len-i) > (part-1)) {
                  smspart = messageHeader + buf.toString().substring(i,i+part);
                } else {
                  smspart = messageHeader + buf.toString().substring(i,(len-i-1)+i);
                }
                // sendSms is evaluated before "&& sent", so every part is still attempted after an
                // earlier failure. sent stays true only if all parts succeed.
                sent = sendSms(smspart,getAppProperty("SMSnumber")) && sent;

            }

            // On failure, the error alert from sendSms is left on screen instead of a success
            // message.
            if (sent) {
                ShowInfoBox("Feedback Sent Successfully",mainMenu);
            }
        } else {
            ShowInfoBox2("Error: No information entered.");
        }
    } else if (c == registerCommand) {
        SavePreference();
    } else if (c == shareCountCommand) {
        SendShareCounter();
    } else if (c == deviceInfoCommand ) {
        DisplayStrings(SystemProperties(), "ReVoDa Mobile - Device Info");
    } else if (c == sendReportCommand) {
        SendReport();        
    } else {
        // main menu selection; item positions depend on whether a profile exists
        List menu = (List) display.getCurrent();

        // With a profile the menu has 11 entries (0–10). Without one it has 9, because "Make
        // Report" and "Add PUs" are absent and later entries shift. Both switches must follow the
        // order used in buildMainMenu.
        if (hasProfile) {
          switch (menu.getSelectedIndex()) {
            case 0:
              ShowPreference();
              break;
            case 1:
              arrivalGroup =   new ChoiceGroup("Electoral Officials' Arrival", Choice.POPUP,  arrivalOptions, null);
              materialsGroup =   new ChoiceGroup("Materials Availability", Choice.POPUP,  materialsOptions, null);
              votingGroup =   new ChoiceGroup("Voting", Choice.POPUP,  votingOptions, null);
              accreditationGroup = new ChoiceGroup("Accreditation", Choice.POPUP,  accreditationOptions, null);
              countingGroup =   new ChoiceGroup("Votes Counting", Choice.POPUP,  lateOptions, null);
              resultGroup =   new ChoiceGroup("Result Annoucement", Choice.POPUP,  lateOptions, null);
              electionTypeGroup =   new ChoiceGroup("Election Type*", Choice.POPUP,  electionTypeOptions, null);
              violenceGroup =   new ChoiceGroup("Violence", Choice.POPUP,  violenceOptions, null);
              fraudGroup =   new ChoiceGroup("Fraud", Choice.POPUP,  fraudOptions, null);
              policeGroup =   new ChoiceGroup("Police Behaviour", Choice.POPUP,  policeOptions, null);              
              // loadPuCodes reads both stores and reassigns puCodes. It runs again on the next
              // line, and again in SendReport.
              puChoiceGroup =   new ChoiceGroup("Polling Unit", Choice.POPUP,  loadPuCodes(), null);

              resultsField = new TextField("Results (format 'party=votes' e.g cnpp=20 gdp=5) :", "",200,TextField.ANY);

              reportForm = new Form("ReVoDa Mobile - Make Report");
              reportForm.append("Create report by updating [Election Type] field and any other relevant Election data then click the [Send] menu.");
              reportForm.append(new Spacer(20,20));
              // A length above 1 means at least one extra stored code besides the profile's.
              // Otherwise the chooser is hidden and SendReport uses the profile code.
              if (loadPuCodes().length>1) {
            	  reportForm.append(puChoiceGroup);
                  reportForm.append(new Spacer(20,20));
              }              
              reportForm.append(electionTypeGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(arrivalGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(materialsGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(votingGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(accreditationGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(countingGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(resultGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(violenceGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(fraudGroup);
              reportForm.append(new Spacer(20,20));
              reportForm.append(policeGroup);
              reportForm.append(new Spacer(20,20));

              reportForm.append(resultsField);
              reportForm.append(new Spacer(20,20));
              reportForm.append("* Mandatory");
              
              reportForm.addCommand(sendReportCommand);
              reportForm.addCommand(backCommand);
              reportForm.setCommandListener(this);
              display.setCurrent(reportForm);
              break;
            case 2:
             showCompanyAbout();
              break;
            case 3:
                showTellFriendForm();
                break;
            case 4:
                DisplayResFile("/text/party.txt", "ReVoDa Mobile - Party Codes");
                break;
            case 5:
                showFeedbackForm();
                break;
            case 6:
                showInecHotlines();
                break;
            case 7:
                DisplayResFile("/text/rec.txt", "ReVoDa Mobile - Resident Electoral Commissioners");
                break;
            case 8:
				DisplayResFile("/text/psc.txt", "ReVoDa Mobile - Police Service Commision numbers");
				break;
            case 9:
                Form form = new Form("ReVoDa Mobile - PUs");
                form.append("Enter a Polling Unit Code and click the [Add] menu. ");

                // The 12-character limit matches the exact length that addPU requires after
                // trimming.
                noteField = new TextField("PU Code:", "",12,TextField.ANY);
                form.append(new Spacer(20,20));
                form.append(noteField);

                form.addCommand(backCommand);
                form.addCommand(addPuCommand);
                form.addCommand(viewPusCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            case 10:
                DisplayResFile("/text/help.txt", "ReVoDa Mobile - Help");
                break;
                
            
          }
        } else {
          switch (menu.getSelectedIndex()) {
        	  case 0:
                  ShowPreference();
                  break;
              case 1:
                 showCompanyAbout();
                  break;
                case 2:
                    showTellFriendForm();
                    break;
                case 3:
                    DisplayResFile("/text/party.txt", "ReVoDa Mobile - Party Codes");
                    break;
                case 4:
                    showFeedbackForm();
                    break;
                case 5:
                    showInecHotlines();
                    break;
                case 6:
                    DisplayResFile("/text/rec.txt", "ReVoDa Mobile - Resident Electoral Commissioners");
                    break;
                case 7:
                    DisplayResFile("/text/psc.txt", "ReVoDa Mobile - Police Service Commision numbers");
                    break;
                case 8:
        			DisplayResFile("/text/help.txt", "ReVoDa Mobile - Help");
        			break;
          }
          
        }
        
    }

  }

  /**
   * The count is read before close, and a failing close is ignored. Zero records means no profile.
   */
  private static boolean profileExists() {
    DB recordStore = new DB("pref");
    int len = recordStore.count();
    try {
      recordStore.close();
    } catch (Exception e) {

    }

    if (len < 1) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Creates a new List on each call and reassigns mainMenu. Later setCurrent(mainMenu) calls
   * therefore show the rebuilt menu, including the alerts that return to it.
   */
  private void buildMainMenu() {
    hasProfile = profileExists();

    mainMenu = new List("ReVoDa Mobile", Choice.IMPLICIT);
    mainMenu.append("Profile", bulletImage);
    if (hasProfile) {
      mainMenu.append("Make Report", bulletImage);
    }
    
    mainMenu.append("Contact Civic Desk", bulletImage);
    mainMenu.append("Tell A Friend", bulletImage);
    mainMenu.append("Party Acronym", bulletImage);
    mainMenu.append("Feedback", bulletImage);    
    mainMenu.append("INEC Info", bulletImage);
    mainMenu.append("INEC Officers Info", bulletImage);
    mainMenu.append("Police Info", bulletImage);
    if (hasProfile) {
	      mainMenu.append("Add PUs", bulletImage);
	}
    
    mainMenu.append("Help", bulletImage);

    mainMenu.addCommand(exitCommand);
    mainMenu.addCommand(aboutCommand);
    mainMenu.setCommandListener(this);
  }

  private void showFeedbackForm() {
      Form form = new Form("ReVoDa Mobile - Feedback");
      form.append("Enter your feedback, comment or observation of not more than 150 characters. To send, click the [Send] menu. ");

      // 150 characters plus the 6-character prefix and 2-character suffix gives at most 158
      // characters, which means at most two SMS parts.
      noteField = new TextField("Note:", "",150,TextField.ANY);
      form.append(new Spacer(20,20));
      form.append(noteField);

      form.addCommand(backCommand);
      form.addCommand(sendFeedbackCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
  }


    /**
     * Requires an election type. The polling unit code comes from the profile when no extra codes
     * are stored, and from the report form's chooser otherwise. Each non-"None" choice becomes a "
     * +key=letter" token, and the text is sent in SMS-sized parts.
     */
    public void SendReport() {

      int len = 0;

      String result;
      String profilePu = "";
      String profileName = null;
      if (electionTypeGroup.getSelectedIndex() == 0) {
             ShowInfoBox2("Error: Election Type has not been selected.");
       } else {
           DB recordStore;
    	   // A length of 1 means the array holds only the profile's code, so the code is read from
    	   // "pref" directly.
    	   if (loadPuCodes().length==1) {    		   
            try
            {
              recordStore = new DB("pref");
              len = recordStore.count();
              // With no profile, the user is sent back to the main menu and nothing is sent.
              if (len < 1) {
                ShowInfoBox("Error: Please setup your profile first.",mainMenu);
                recordStore.close();
                return;
              }
              RecordEnumeration re = recordStore.enumerate();
              // If several records exist, the last one enumerated supplies the code and name.
              while ( re.hasNextElement() )
              {
                byte[] rec = re.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream inputStream = new DataInputStream(bais);

                profilePu = inputStream.readUTF();
                System.out.println(profilePu);
                profileName = inputStream.readUTF();
                System.out.println(profileName);
              }
              recordStore.close();

              re.destroy();
            }
            catch ( Exception e )
            {
            	System.out.println(e.toString());
            }
                    
      } else {	  
    	  // Indexes puCodes as just refreshed at the length check above. This lines up with
    	  // puChoiceGroup as long as the "pu" and "pref" stores are unchanged since the form was
    	  // built.
    	  profilePu = puCodes[puChoiceGroup.getSelectedIndex()];
      }

        int part = 155;
        StringBuffer buf = new StringBuffer("");

        // Example: Senate, arrival Late, everything else None, and results "cnpp=20". The buffer
        // becomes " +pu=" plus the code, then " +elec=Sen +inec=L +result={cnpp=20} ".
        buf.append(" +pu="+profilePu);
        result = electionTypeOptions[electionTypeGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +elec="+result.substring(0,3));
        
        result = arrivalOptions[arrivalGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +inec="+result.substring(0,1));
        
        result = materialsOptions[materialsGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +mate="+result.substring(0,1));
        
        result = votingOptions[votingGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +vote="+result.substring(0,1));
        
        result = accreditationOptions[accreditationGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +accr="+result.substring(0,1));
        
        result = lateOptions[countingGroup.getSelectedIndex()];
        // Vote counting is sent under the key "coll".
        buf.append(result.equals("None") ? "" : " +coll="+result.substring(0,1));
        
        result = lateOptions[resultGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +anno="+result.substring(0,1));
        
        result = violenceOptions[violenceGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +viol="+result.substring(0,1));
       
        result = fraudOptions[fraudGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +frau="+result.substring(0,1));       
       
        result = policeOptions[policeGroup.getSelectedIndex()];
        buf.append(result.equals("None") ? "" : " +polc="+result.substring(0,1));

        // The result token is always added, as " +result={} " when the field is empty.
        buf.append(" +result={");
        buf.append(resultsField.getString().trim());
        buf.append("} ");


       // split the report into SMS-sized parts
        len = buf.toString().length();
        String header = "RVD ";
        String msgpart = null;
        boolean sent = true;
        for (int i = 0; i < len; i+=part) {
           if ((len-i) > (part-1)) {
              msgpart = header + buf.toString().substring(i,i+part);
            } else {
              msgpart = header + buf.toString().substring(i,(len-i-1)+i);
            }
            sent = sendSms(msgpart, getAppProperty("SMSnumber")) && sent;
        }
        if (sent) {
            ShowInfoBox("SMS Report Generated Successfully",mainMenu);
        }
      }
    }



    public void addPU() {

        // Validation trims the input, but the value written below is the untrimmed field text.
        if (noteField.getString().trim().equals("")) {
          ShowInfoBox2("No Polling Unit Number added.");
          return;
        } else if (noteField.getString().trim().length() != 12) {
          ShowInfoBox2("Invalid Polling Unit Number.");
          return;
        }
  	  try{

        DB recordStore = new DB("pu");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(baos);

        // Each "pu" record holds a single UTF string. showPuList and loadPuCodes each read exactly
        // one readUTF per record.
        dataOutput.writeUTF(noteField.getString());

        dataOutput.flush();
        dataOutput.close();

        // There is no duplicate check, so a code already stored is added again as another record.
        recordStore.add(baos.toByteArray());
        recordStore.close();
        baos.close();
        // On success, the alert returns to the main menu. On failure, the exception is only
        // printed and the form stays.
        ShowInfoBox("PU successfully added.",mainMenu);

      } catch (Exception e) {
        System.out.println(e.toString());
      }
    }
    
    /**
     * Rebuilds viewPuCodes and viewPuIds from the "pu" store, then shows them in a new chooser
     * with Delete and Add. The form is stored in reportForm.
     */
    private void showPuList() {

        String profilePu = null;
        int i = 0;

    	  try {
    	        DB recordStore = new DB("pu");
    	        int len = recordStore.count();
    	        System.out.print(len);
    	        viewPuCodes = new String[len];
    	        viewPuIds = new int[len];
    	        RecordEnumeration re = recordStore.enumerate();
    	        while ( re.hasNextElement() )
    	        {
    	          // nextRecordId is used instead of nextRecord so the ID can be kept for deletion.
    	          // The bytes are then fetched by that ID.
    	          viewPuIds[i] = re.nextRecordId();
    	          byte[] rec = recordStore.getRecord(viewPuIds[i]);
    	          ByteArrayInputStream bais = new ByteArrayInputStream(rec);
    	          DataInputStream inputStream = new DataInputStream(bais);

    	          profilePu = inputStream.readUTF();
    	          System.out.println(profilePu);
    	          viewPuCodes[i] = profilePu;
    	          i = i + 1;
    	          System.out.print(i);               
    	        }
    	        re.destroy();
    	        recordStore.close();
    	      }
    	      catch ( Exception e )
    	      {
    	    	  System.out.println(e.toString());
    	      }
    
    	      reportForm = new Form("View PUs");
    	      puGroup =   new ChoiceGroup("Polling Unit Code", Choice.POPUP,  viewPuCodes, null);
    	      reportForm.append("To delete, select Polling Unit Code and click the [Delete] menu.");
    	      reportForm.append(new Spacer(20,20));
    	      reportForm.append(puGroup);
    	      reportForm.append(new Spacer(20,20));

    	      reportForm.addCommand(backCommand);
    	      reportForm.addCommand(deletePuCommand);
    	      reportForm.addCommand(addPuCommand);
    	      reportForm.setCommandListener(this);
    	      display.setCurrent(reportForm);


    }    

    // stored PU codes followed by the profile's PU code
    private String[] loadPuCodes() {
    	// If "pref" is empty, it returns puCodes unchanged, which is whatever the last call
    	// produced or the initial empty array. Example: two stored codes give [code1, code2,
    	// profileCode].
    	int len = 0;
    	int i = 0;
    	String profilePu = "";
    	String profileName = null;
        DB recordStore;
        try
        {
          recordStore = new DB("pref");
          len = recordStore.count();
          if (len < 1) {
        	recordStore.close();
        	return puCodes;
          }
          RecordEnumeration re = recordStore.enumerate();
          // Keeps the values from the last record enumerated.
          while ( re.hasNextElement() )
          {
            byte[] rec = re.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream inputStream = new DataInputStream(bais);

            profilePu = inputStream.readUTF();
            System.out.println(profilePu);
            profileName = inputStream.readUTF();
            System.out.println(profileName);            
          }          

          recordStore.close();

          re.destroy();
        }
        catch ( Exception e )
        {
        	System.out.println(e.toString());
        }

        try {
            recordStore = new DB("pu");
            len = recordStore.count();
            // One extra slot is reserved for the profile's code after the stored codes.
            puCodes = new String[len+1];
            RecordEnumeration re = recordStore.enumerate();
            while ( re.hasNextElement() )
            {
              byte[] rec = re.nextRecord();
              ByteArrayInputStream bais = new ByteArrayInputStream(rec);
              DataInputStream inputStream = new DataInputStream(bais);

              String puCode = inputStream.readUTF();
              System.out.println(puCode);
              puCodes[i]= puCode;
              i = i + 1;              
            }
            // After the loop, i equals the number of stored codes, so the profile code goes in the
            // last slot.
            puCodes[i]= profilePu;            

            re.destroy();
            recordStore.close();
          }
          catch ( Exception e )
          {
        	  System.out.println(e.toString());
          }
          return puCodes;        
    }

    /**
     * Shows the bundled company text with commands to call the two property-configured numbers or
     * open the website.
     */
    private void showCompanyAbout() {
        String msg = ReadResFile("/text/company.txt");
        infoForm = new Form("ReVoDa Mobile - About Civic Desk");
        infoForm.append(new StringItem(null, msg));
        infoForm.append(new Spacer(20,20));
        infoForm.addCommand(backCommand);
        infoForm.addCommand(callCenterHotline1);
        infoForm.addCommand(callCenterHotline2);
        infoForm.addCommand(browseWebsite);
        infoForm.setCommandListener(this);
        display.setCurrent(infoForm);
    }

    /**
     * Shows the bundled hotline text with one call command per hotline.
     */
    private void showInecHotlines() {
        String inecHotlines = ReadResFile("/text/inec.txt");
        infoForm = new Form("ReVoDa Mobile - INEC Hotlines");
        infoForm.append(new StringItem(null, inecHotlines));
        infoForm.append(new Spacer(20,20));
        infoForm.addCommand(backCommand);
        infoForm.addCommand(callHotline1);
        infoForm.addCommand(callHotline2);
        infoForm.addCommand(callHotline3);
        infoForm.addCommand(callHotline4);
        infoForm.addCommand(callHotline5);
        infoForm.addCommand(callHotline6);
        infoForm.addCommand(callHotline7);
        infoForm.addCommand(callHotline8);
        infoForm.addCommand(callHotline9);
        infoForm.setCommandListener(this);
        display.setCurrent(infoForm);
    }


    /**
     * Requires a 12-character code after trimming, then saves code and name as the single profile
     * record. It then rebuilds the menu and sends a registration SMS.
     */
    public void SavePreference() {

      if (profilePuField.getString().trim().equals("")) {
        ShowInfoBox2("Error: No Polling Unit Number added");
        return;
      } else if (profilePuField.getString().trim().length() != 12) {
          ShowInfoBox2("Error: Invalid Polling Unit Number");
          return;
        }

      try {
        DB recordStore = new DB("pref");

        recordStore.deleteRecordData();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(baos);

        dataOutput.writeUTF(profilePuField.getString());
        // Spaces in the name become underscores, so the name stays one token in the
        // space-separated SMS. ShowPreference later displays it with the underscores.
        dataOutput.writeUTF(profileNameField.getString().replace(' ', '_'));

        dataOutput.flush();
        dataOutput.close();

        recordStore.add(baos.toByteArray());
        baos.close();


        recordStore.close();
        
        // Rebuilt before the alert below so that "Make Report" and "Add PUs" appear once a profile
        // exists, and the alert returns to the new menu.
        buildMainMenu();
        
        StringBuffer buf = new StringBuffer("");
        buf.append("RVD ");

        String report = "";
        boolean isSmscPresent = false;

        // The SMSC property is optional, so the +smsc token is added only when the platform
        // reports one.
        String smscStr = System.getProperty("wireless.messaging.sms.smsc");
        if (smscStr != null) {
            isSmscPresent = true;
        }

        // Example result: "RVD +pu=" plus the code, then " +name=First_Last +phone=" plus the
        // platform string.
        report = profilePuField.getString().trim().equals("") ? "" : " +pu=" + profilePuField.getString().trim();
        buf.append(report);

        report = profileNameField.getString().trim().equals("") ? "" : " +name=" + profileNameField.getString().trim().replace(' ', '_');
        buf.append(report);

        report = " +phone=" + System.getProperty("microedition.platform");
        buf.append(report);

        if (isSmscPresent) {
            report = " +smsc=" + System.getProperty("wireless.messaging.sms.smsc");
            buf.append(report);
        }

        // The profile is already saved at this point. If the platform or SMSC strings push the
        // text past 160 characters, only the SMS is rejected.
        if (sendSms(buf.toString(), getAppProperty("SMSnumber"))) {
            ShowInfoBox("Profile Updated",mainMenu);
        }

  } catch (Exception e) {
    // Storage or stream failures are shown as a persistent error alert.
    ShowAlert(e);
  }        


    }

    private void showTellFriendForm() {
        Form form = new Form("ReVoDa Mobile - Tell a Friend");
        form.append("Please help tell your friends about this service via SMS. Enter your friend's number and press [Send] menu.");

        // The PHONENUMBER constraint limits input to number characters, at most 20.
        friendNumberField = new TextField("Your Friend's Number:", "",20,TextField.PHONENUMBER);
        form.append(new Spacer(20,20));
        form.append(friendNumberField);

        form.addCommand(backCommand);
        form.addCommand(sendSmsCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Reads the counter from record 1 if the store has one, adds 1, and writes it back. An empty
     * store starts at 1. Example: stored 4 becomes 5.
     */
    public void UpdateShareCounter(){
      int count = 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(baos);

try {
  DB recordStore = new DB("share");

  if (recordStore.count() > 0) {
      // Record 1 is the only record this method reads or edits. A record is added only when the
      // store is empty.
      byte[] bytes = recordStore.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream inputStream = new DataInputStream(bais);
        count  = inputStream.readInt();
        count = count + 1;
  }

        dataOutput.writeInt(count);
        dataOutput.flush();
        dataOutput.close();

        if (recordStore.count() > 0) {
            recordStore.edit(1, baos.toByteArray());
        } else {
            recordStore.add(baos.toByteArray());
        }
        baos.close();

        recordStore.close();
        } catch (Exception e) {

        }

    }


    /**
     * Sends the stored invitation count in one SMS. An empty store sends "RVD +FriendCount=0".
     */
    public void SendShareCounter() {

      int count = 0;
    	  try{

  			DB recordStore = new DB("share");

  			// count first holds the record count, then the stored counter value.
  			count = recordStore.count();
  	          	
  	          if (count > 0) {		          
  	            byte[] bytes = recordStore.getRecord(1);
  	      		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
  	      		DataInputStream inputStream = new DataInputStream(bais);
  	      		count  = inputStream.readInt();  	      			
  	          } 	 	          
  	          recordStore.close();
  	          StringBuffer buf = new StringBuffer("");
  	          buf.append("RVD +FriendCount=");
  	          buf.append(String.valueOf(count));    		  		  
  	          if (sendSms(buf.toString(), getAppProperty("SMSnumber"))) {
  	              ShowInfoBox("SMS sent. ",mainMenu);
  	          }

  			} catch (Exception e) {

  			}       

      }


    /**
     * Prefills the profile form from the last "pref" record. Any read failure is swallowed,
     * leaving both fields blank.
     */
    public void ShowPreference() {

        String profilePu = "";
        String profileName = "";

          try
          {
        	DB recordStore = new DB("pref");
            RecordEnumeration re = recordStore.enumerate();
            while ( re.hasNextElement() )
            {
              byte[] rec = re.nextRecord();
              ByteArrayInputStream bais = new ByteArrayInputStream(rec);
              DataInputStream inputStream = new DataInputStream(bais);

              profilePu = inputStream.readUTF();
              System.out.println(profilePu);
              profileName = inputStream.readUTF();
              System.out.println(profileName);
            }


            recordStore.close();

            re.destroy();
          } catch ( Exception e )
          {

          }


      profileForm = new Form("ReVoDa Mobile - Profile");
      // The stored values came from these same fields (underscores replace spaces without changing
      // length), so they fit these sizes. The TextField constructor throws if the initial text
      // exceeds its maximum size.
      profilePuField = new TextField("Polling Unit Code:", profilePu,15,TextField.ANY);
      profileNameField = new TextField("Full Name:", profileName,30,TextField.ANY);
      profileForm.append("Please enter your details and click [Register] menu option to update the Civic Desk Network with your info.");

      profileForm.append(profilePuField);
      profileForm.append(profileNameField);

      profileForm.addCommand(backCommand);
      profileForm.addCommand(registerCommand);
      profileForm.setCommandListener(this);
      display.setCurrent(profileForm);
    }


    private boolean sendSms(String message,String phoneNumber) {
        // Empty text and text over 160 characters are rejected with an alert and nothing is sent.
        // A failed send also shows an alert. Returns true only when the message was sent.
        if (message.length()==0) {
          ShowInfoBox2("SMS Error: No message included ");
            return false;
        } else if (message.length() > 160) {
          ShowInfoBox2("SMS Error: message is more than 160 characters");
            return false;
        } else if (phoneNumber.length()==0) {
          ShowInfoBox2("SMS Error: No Phone Number included ");
            return false;
        }
        try {
            // Open the message connection.
            String address = "sms://" + phoneNumber;

            MessageConnection conn = (MessageConnection)Connector.open(address);

            TextMessage txtMessage = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMessage.setPayloadText(message);
            conn.send(txtMessage);
            conn.close();
        } catch (Exception ex) {
        	ShowInfoBox2("An error has occured.");
            return false;
        }
        return true;
    }

    /**
     * Passes a "tel:" URL to platformRequest. The result is platformRequest's boolean, which MIDP
     * sets to true when the MIDlet must exit before the call can proceed, and false on any
     * exception.
     */
    private boolean dialNumber(String phoneNumber)
    {
        boolean bStatus;
        bStatus=false;
        try
        {
            bStatus = platformRequest("tel:"+ phoneNumber);

        } catch(Exception exp)
        {
            // dialing failed; report false
        }
        return bStatus;
    }

    /**
     * Reads one byte at a time and casts each byte to a char, so only single-byte text decodes
     * correctly. A missing resource makes the read throw, and the catch returns null.
     */
    public String ReadResFile(String ResFileName)
    {
        InputStream in = getClass().getResourceAsStream(ResFileName);
        StringBuffer sb = new StringBuffer();

        try
        {
             int ch;
             while ((ch = in.read()) != -1) {
                sb.append((char) ch);
             }
             in.close();


          } catch (Exception e) {
            return null;
          }
        return sb.toString();

    }

    /**
     * Shows nothing when ReadResFile returns null. Only the help screen also gets the device-info
     * and share-count commands.
     */
    public void DisplayResFile(String ResFileName, String title) {
    	
    	String text = null;


        if ((text = ReadResFile(ResFileName)) != null)

        {
            infoForm = new Form(title);
            infoForm.append(new StringItem(null, text));
            infoForm.addCommand(backCommand);
            if (ResFileName.equals("/text/help.txt")){
                infoForm.addCommand(deviceInfoCommand);
                infoForm.addCommand(shareCountCommand);
            }

            infoForm.setCommandListener(this);
            display.setCurrent(infoForm);
        }
    }

    /**
     * A null text, which SystemProperties returns on failure, leaves the current screen unchanged.
     */
    public void DisplayStrings(String text, String title) {

        if (text != null)
        {
            infoForm = new Form(title);
            infoForm.append(new StringItem(null, text));
            infoForm.addCommand(backCommand);
            infoForm.setCommandListener(this);
            display.setCurrent(infoForm);
        }
    }


  /**
   * An alert shown with setCurrent(alert) alone returns to the screen that was current once the
   * user dismisses it. With FOREVER timeout it needs dismissal.
   */
  public void ShowAlert(Exception ex) {
    ex.printStackTrace();
    System.out.println(ex.toString());
      alert = new Alert("ReVoDa Mobile Error: ", ex.toString(), null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
  }
  /**
   * After the user dismisses the alert, the display moves to nextScreen.
   */
  public void ShowInfoBox(String message, Displayable nextScreen) {
      // The FOREVER timeout keeps the message up until the user dismisses it.
      alert = new Alert("ReVoDa Mobile", message, null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, nextScreen);
  }
  
  /**
   * Like ShowInfoBox, but after dismissal the display returns to the screen that was current.
   */
  public void ShowInfoBox2(String message) {
	  alert = new Alert("ReVoDa Mobile", message, null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
}


  /**
   * Builds newline-separated lines of memory and platform properties. Used memory is total minus
   * free, so with 2000000 total and 500000 free it reports 1500000.
   */
  public String SystemProperties() {
      Runtime runtime = Runtime.getRuntime();
      StringBuffer buf = new StringBuffer();
      try
      {
        buf.append("Free Memory = " + runtime.freeMemory() + "\n");
        buf.append("Total Memory = " + runtime.totalMemory() + "\n");
        buf.append("Used Memory = " + (runtime.totalMemory() - runtime.freeMemory()) + "\n");
        buf.append("Configuration = " + System.getProperty("microedition.configuration") + "\n");
        buf.append("Profile = " + System.getProperty("microedition.profiles") + "\n");
        buf.append("Platform = " + System.getProperty("microedition.platform") + "\n");
        return buf.toString();
      }
      catch ( Exception e )  {
        return null;
      }
    }

}
