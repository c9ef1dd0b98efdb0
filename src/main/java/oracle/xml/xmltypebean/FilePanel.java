/*
 * Swing panel that picks the XML source and saves the current text, working on a ConnectData it
 * shares with its owner. New, Open, Browse and Enter in the file field each update xmlFileName,
 * xmlText and dataSourceString on that object and then fire a "fileopen" ActionEvent to registered
 * listeners, which read the new source from it. Save and Save As write conData.xmlText to a file
 * and report the outcome in the status label. Labels come from a resource bundle, falling back to
 * the English defaults below, and components are placed at fixed coordinates.
 */
package oracle.xml.xmltypebean;

import java.awt.Color;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.jdeveloper.layout.XYConstraints;
import oracle.jdeveloper.layout.XYLayout;
import oracle.xml.parser.v2.XMLDocument;

class FilePanel extends JPanel implements Serializable {
  // eventlisteners
  Vector actionListeners;

  XYLayout xYLayout1 = new XYLayout();
  JButton newButton = new JButton();
  JButton openButton = new JButton();
  JLabel fileNameLabel = new JLabel();
  JButton saveButton = new JButton();
  JButton saveasButton = new JButton();
  JTextField fileTextField = new JTextField();
  JButton browseButton = new JButton();
  JLabel statusTextLabel = new JLabel();
  String fileText = "";
  /**
   * Replaced by the instance passed to the constructor, so changes here are seen by whoever
   * created the panel.
   */
  ConnectData conData = new ConnectData();
  XMLDocument xmlDoc = null;

  String defaultFilter = "";
  String defaultDescription = "";

  JLabel BufferNameLB = new JLabel();
  JLabel BufferStatusLB = new JLabel();

  Locale eLocale;
  Locale defaultLocale = new Locale("en","US");
  /**
   * Base name of the resource bundle read by loadText.
   */
  static String eFilename = "oracle.xml.transviewer.mesg.UserInterface";
  ResourceBundle resBundle;

  // Initialize variable with default text
  String fileName = "untitled.xml";
  String newFileName = "untitled.xml";
  /**
   * English defaults, kept for any key loadText cannot read.
   */
  String FileNameLabel = "File Name:";
  String OpenButtonText = "Open";
  String NewButtonText = "New";
  String SaveButtonText = "Save";
  String SaveAsButtonText = "Save As";
  String BrowseButtonText = "Browse";
  String XMLBufferText = "XML Buffer: ";
  String EmptyText = "Empty";
  String SavedText = " saved";
  String ErrorSavingText = "Error saving the file";

  /**
   * loadText runs before jbInit so the buttons and labels receive the localized strings.
   */
  public FilePanel(ConnectData conData) {
    this.conData = conData;
    loadText();
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
	 * Registers the <code>ActionListener</code> specified by <b>a</b>
	 * @param a  the <code>ActionListener</code> to be registered
	 * @see java.awt.event.ActionEvent
	 * @see java.awt.event.ActionListener
	 */
	synchronized void addActionListener(ActionListener a) {
	  // Copy-on-write: the list is copied, extended and swapped in, so a fire already looping over
	  // the old Vector is unaffected; a listener already present is not added twice.
	  Vector v = actionListeners == null ? new Vector(2) :  /* involve clone */
	  (Vector) actionListeners.clone();

    if (!v.contains(a)) {
	    v.addElement(a);
	    actionListeners = v;
	  }
	}
	void browseButton_actionPerformed(ActionEvent e) {
    // A cancelled dialog leaves fileName null and changes nothing else.
    fileName = chooseFile(2);
    if (fileName != null) {
        fileTextField.setText(fileName);
        conData.xmlFileName = fileName;
        conData.xmlText = null;
        conData.dataSourceString = new StringBuffer("Loaded, filename=").
          append(conData.xmlFileName).toString();
        fireActionPerformed(new ActionEvent(this,1,
         "fileopen"));
    }
  }
  
  /**
   * Returns the chosen path, or null when the dialog is cancelled or fails.
   */
  String chooseFile(int type) {
    String filename = "";

    // creates a file dialog for selecting a file
    JFileChooser ch = new JFileChooser();

    // invokes the showDialog method to open the file dialog.
    // Note that 'this' refers to the current container
    // holding the button.
    switch (ch.showOpenDialog(this)) {
    case JFileChooser.CANCEL_OPTION :
	    filename = null;
	    break;
    case JFileChooser.APPROVE_OPTION :
	    filename = (ch.getSelectedFile()).toString();
	    break;
    case JFileChooser.ERROR_OPTION :
	    filename = null;
	    break;
    }
    return (filename);
  }

/** <p>This routine processes actionPerformed events from
 * the filename entry box represented by <b>fileTextField</b>.
 */
  void fileTextField_actionPerformed(ActionEvent e) {
    // Runs when Enter is pressed in the field; same effect as the Open button.
    fileName = fileTextField.getText();
    conData.xmlFileName = fileName;
    conData.xmlText = null;
    conData.dataSourceString = new StringBuffer("Loaded, filename=").
      append(conData.xmlFileName).toString();
    fireActionPerformed(new ActionEvent(this,1,
      "fileopen"));
  }
  
/** <p>This method forwards actionPerformed event to all listeners.
 */
  protected void fireActionPerformed(ActionEvent e) {
    if (actionListeners != null) {
      // Works on the Vector reference taken here; since add and remove replace the Vector instead
      // of changing it, listeners that register or unregister during the loop do not disturb it.
      Vector listeners = actionListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
      }
    }
  }
  
  ConnectData getConnectData() {
    // The field text is copied in first, so callers see any name typed but not yet confirmed.
    conData.xmlFileName = fileTextField.getText();
    return conData;
  }
  private void jbInit() throws Exception {
    newButton.setText(NewButtonText);
    openButton.setText(OpenButtonText);
    saveButton.setText(SaveButtonText);
    saveasButton.setText(SaveAsButtonText);
    browseButton.setText(BrowseButtonText);
    fileNameLabel.setText(FileNameLabel);
    BufferNameLB.setText(XMLBufferText);
    BufferStatusLB.setText(EmptyText);
    // XYConstraints below are x, y, width and height within this 506 by 297 area.
    xYLayout1.setHeight(297);
    xYLayout1.setWidth(506);
    newButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    newButton.setBounds(new Rectangle(0, 0, 59, 25));
    openButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newButton_actionPerformed(e);
      }
    });
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openButton_actionPerformed(e);
      }
    });
    fileNameLabel.setForeground(Color.black);
    fileNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    saveButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    saveasButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    saveasButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveasButton_actionPerformed(e);
      }
    });
    browseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    BufferNameLB.setFont(new Font("Dialog", Font.PLAIN, 12));
    BufferStatusLB.setForeground(Color.white);
    BufferStatusLB.setFont(new Font("Dialog", Font.PLAIN, 12));
    BufferStatusLB.setBackground(Color.black);
    BufferNameLB.setBackground(new Color(46, 204, 204));
    BufferNameLB.setForeground(Color.darkGray);
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseButton_actionPerformed(e);
      }
    });
    fileTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fileTextField_actionPerformed(e);
      }
    });
    setLayout(xYLayout1);
    add(newButton,       new XYConstraints(8, 59, 91, 20));
    add(openButton,       new XYConstraints(102, 59, 93, 20));
    add(fileNameLabel,   new XYConstraints(7, 9, 66, 20));
    add(saveButton,      new XYConstraints(198, 59, 85, 20));
    add(saveasButton,    new XYConstraints(285, 59, 85, 20));
    add(fileTextField,   new XYConstraints(75, 9, 210, 20));
    add(browseButton,     new XYConstraints(289, 9, 80, 20));
    add(statusTextLabel, new XYConstraints(8, 107, 360, 20));
    add(BufferNameLB,    new XYConstraints(8, 89, 88, -1));
    add(BufferStatusLB,  new XYConstraints(99, 89 , 399, -1));
  }
  
  private void loadText() {
    try {
      // Component.getLocale throws IllegalComponentStateException when the panel has no locale and
      // no parent yet, which is the case during construction, so en_US is used then.
      eLocale = this.getLocale();
    }
    catch (IllegalComponentStateException iCSE_Comp) {
      eLocale = defaultLocale;
    }

    // Keys are read in order, so if one is missing the strings read before it are localized and
    // the rest keep their defaults.
    try {
      resBundle = ResourceBundle.getBundle(eFilename,eLocale);

      fileName = resBundle.getString("T200");
      newFileName = resBundle.getString("T200");
      FileNameLabel = resBundle.getString("T201");
      OpenButtonText = resBundle.getString("T202");
      NewButtonText = resBundle.getString("T203");
      SaveButtonText = resBundle.getString("T204");
      SaveAsButtonText = resBundle.getString("T205");
      BrowseButtonText = resBundle.getString("T206");
      XMLBufferText = resBundle.getString("T207");
      EmptyText = resBundle.getString("T208");
      SavedText = resBundle.getString("T209");
      ErrorSavingText = resBundle.getString("T210");
    }
    catch (Exception excp) {
    }
  }

  void newButton_actionPerformed(ActionEvent e) {
    fileName = null;
    conData.xmlFileName = null;
    // A new document lives only as text, so xmlFileName is cleared; open and browse do the
    // reverse, nulling xmlText, which lets listeners tell the two sources apart.
    conData.xmlText = "<?xml version='1.0'?><enter/>";
    conData.dataSourceString = "Loaded with new file";
    fireActionPerformed(new ActionEvent(this,1,
      "fileopen"));
  }
  void openButton_actionPerformed(ActionEvent e) {
    fileName = fileTextField.getText();
    conData.xmlFileName = fileName;
    conData.xmlText = null;
    conData.dataSourceString = new StringBuffer("Loaded, filename=").
      append(conData.xmlFileName).toString();
    fireActionPerformed(new ActionEvent(this,1,
      "fileopen"));
  }

  void readObject(ObjectInputStream stream) throws ClassNotFoundException,
                                                   IOException {
    stream.defaultReadObject();
  }

  /**
	 * Removes an <code>ActionListener</code>
	 * @param a  the ActionListener to be removed
	 * @see java.awt.event.ActionEvent
	 * @see java.awt.event.ActionListener
	 */
	synchronized void removeActionListener(ActionListener a) {
    // Removal also copies before changing, matching addActionListener, and does nothing for an
    // unknown listener.
    if (actionListeners != null && actionListeners.contains(a)) {
	    Vector v = (Vector) actionListeners.clone();
	    v.removeElement(a);
	    actionListeners = v;
	  }
	}

  void saveButton_actionPerformed(ActionEvent e) {
    fileName = fileTextField.getText();
    conData.xmlFileName = fileName;
    // A null xmlText makes write throw, which the catch below turns into an error message in the
    // status label.
    try (BufferedWriter br = new BufferedWriter(
          new FileWriter( fileName ) )) {
        br.write( conData.xmlText );
        br.flush();
        br.close();
        statusTextLabel.setText(new StringBuffer(String.valueOf(fileName)).append(" saved").toString());
    }
    catch (Exception excp) {
        statusTextLabel.setText(new StringBuffer("Error saving the file ").
          append(excp.toString()).toString() );
    }
    // The field shows the name used, whether or not the save worked.
    fileTextField.setText(fileName);
  }
  
  /**
   * Save-dialog twin of chooseFile: the chosen path, or null on cancel or error.
   */
  String saveFile(int type) {
    String filename = "";

    JFileChooser ch = new JFileChooser();

    switch (ch.showSaveDialog(this)) {
    case JFileChooser.CANCEL_OPTION :
	    filename = null;
	    break;
    case JFileChooser.APPROVE_OPTION :
	    filename = (ch.getSelectedFile()).toString();
	    break;
    case JFileChooser.ERROR_OPTION :
	    filename = null;
	    break;
    }
    return (filename);
  }

  void saveasButton_actionPerformed(ActionEvent e) {
    // On cancel fileName becomes null but neither conData nor the field changes.
    fileName = saveFile(2);
    if (fileName != null) {
        conData.xmlFileName = fileName;
        try (BufferedWriter br = new BufferedWriter(new FileWriter(fileName) )) {
          br.write(conData.xmlText);
          br.flush();
          br.close();
          // Unlike Save, this message uses the localized SavedText and ErrorSavingText.
          statusTextLabel.setText(new StringBuffer(String.valueOf(fileName)).
            append(" ").append(SavedText).toString());
        }
        catch (Exception excp) {
            statusTextLabel.setText(new StringBuffer(String.valueOf(ErrorSavingText)).
               append(" ").append(excp.toString()).toString());
        }
        fileTextField.setText(fileName);
    }
  }

  void setFilterAttributes(String filter, String description) {
    this.defaultFilter = filter;
    this.defaultDescription = description;
  }

  void writeObject(ObjectOutputStream stream) throws IOException {
    stream.defaultWriteObject();
  }
}
