/*
 * Holds an XSL buffer in six tabs in fixed order: DB, File, Tree View, Source View, Editor and
 * Error, indexed 0 to 5. The DB and File panels share one ConnectData with this panel and fire
 * action events. fileSelected and sqlSubmited then parse the buffer with a fresh DOMParser and
 * push the document into the tree, source and editor views. Tab enabling follows the parse
 * outcome: success opens the views and disables Error, while failure closes the tree and source
 * views and shows the error text. tabChanged reparses edited text when a view tab is chosen, and
 * xslBuffer_modified records that the buffer changed.
 */
package oracle.xml.xmltypebean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.srcviewer.XMLSourceView;
import oracle.xml.treeviewer.XMLTreeView;

class XSLPanel extends JPanel implements ComponentListener

{


// Object to store DB or File connection information

  ConnectData            conData = new ConnectData();

  int mode = 0;

  Color editColor = new Color(224 , 224,255);

  /**
   * Tabs sit at the bottom; every setEnabledAt and setSelectedIndex call below depends on the tab
   * order fixed in init.
   */
  JTabbedPane tabxml = new JTabbedPane(JTabbedPane.BOTTOM);

// View Panels for display

  XMLTreeView   xmlTreeView   = new XMLTreeView();
  XMLSourceView xmlSourceView = new XMLSourceView();
  XMLSourceView xmlEditorView = new XMLSourceView();

// File and Database panels for getting input

  FilePanel           filePanel  = new FilePanel(conData);
  DBPanel             dbPanel    = new DBPanel(conData);

  /**
   * Replaced in init by the editor view's own text pane, so text set here appears in the Editor
   * tab.
   */
  JTextPane xmlTextPane = new JTextPane();
  JTextPane errTextPane = new JTextPane();

  XMLDocument         xmlDoc = null;
  URL                 xmlUrl = null;
 // Parser used to parse xml document
  DOMParser        parser;
  
  String fileName;
  /**
   * Scratch copies filled by xmlTextPaneChanged: the edited text and the text the view last
   * loaded.
   */
  String xmltext;
  String xmloldtext;

// locale data

  Locale           eLocale;
  Locale           defaultLocale = new Locale("en", "US");
  /**
   * Base name of the resource bundle that loadText reads the localized strings from.
   */
  static String    eFilename     = "oracle.xml.transviewer.mesg.UserInterface";
  ResourceBundle   resBundle;

// Data for Messages

  String XSLBufferText     = "XSL Buffer:";
  /**
   * These English strings are the defaults kept when the bundle or a key is missing.
   */
  String EmptyText         = "Empty";

  String DBTagText         = "DB  ";
  String FileTagText       = "File  ";
  String TreeViewTagText   = "Tree View";
  String SourceViewTagText = "Source View";
  String EditorTagText     = "Editor";
  String ErrorTagText      = "Error  ";

  String ParseSuccText     = "Parsing successfull";
  String ParseFailedText   = "Warning: Parse failed. ";

  String ParseTagText      = "Parse";

// flag that tells of xsl buffer is modified

  boolean xslBuffer_modified = false;




  /**
   * loadText must run before init so the tab titles added there already use localized text; both
   * input panels then show the buffer as empty.
   */
  public XSLPanel() {
    loadText();
    init();
    dbPanel.BufferNameLB.setText(XSLBufferText);
    dbPanel.BufferStatusLB.setText(EmptyText);
    filePanel.BufferNameLB.setText(XSLBufferText);
    filePanel.BufferStatusLB.setText(EmptyText);

  }


//--------------------------------------------------------------------------
//  Component Listener Methods
//--------------------------------------------------------------------------

  /** componentListener method for events when hidden.  */
  public void componentHidden(ComponentEvent e){}

  /** componentListener method for events when moved.  */
  public void componentMoved(ComponentEvent e){}

  /** componentListener method to handle events when resized.  */
  public void componentResized(ComponentEvent e){

     // Keeps the tab pane one pixel smaller than the panel, e.g. a 300x400 panel gives a 299x399
     // preferred size, then refreshes the UI.
     Dimension dnew = getSize();
     dnew.width=dnew.width - 1;
     dnew.height=dnew.height - 1;
// set size of tabbed panes
     tabxml.setPreferredSize(dnew);
     updateUI();
  }

  public void componentShown(ComponentEvent e){}

//----------------------------------------------------------
//  URL helpers
//----------------------------------------------------------

  static URL createURL(String s) {
    URL url = null;
    try {
      url = new URL(s);
    } catch (MalformedURLException ex) {
      File f = new File(s);
      try {
        String path = f.getAbsolutePath();
        String sep = System.getProperty("file.separator");
        // Separators are rewritten and the leading slash added only when the separator is a single
        // character.
        if (sep.length() == 1) {
          char sepChar = sep.charAt(0);
          if (sepChar != '/') {
            path = path.replace(sepChar,'/');
          }
//  Put in a '/' at the start of the DOS paths as the URL class seems to need
//  this
          if (path.charAt(0) != '/') {
            path = '/' + path;
          }
        }
        path = "file://" + path;
        url = new URL(path);
      } catch(MalformedURLException ex1) {
          // If even the file URL is malformed, the message is printed and the JVM exits.
          System.out.println("Cannot create url for: " + s);
          System.exit(0);
      }
    }
    return url;
  }

//--------------------------------------------------------------------------
//  Transformer  data
//--------------------------------------------------------------------------

  void disableDBSubmit() {
     dbPanel.SubmitBT.setEnabled(false);
  }


  /**
   * Runs on the File panel's action event after that panel has filled conData; both buffer labels
   * show the new source, and the method returns true only when parsing succeeds.
   */
  boolean fileSelected(ActionEvent e) {

     dbPanel.BufferStatusLB.setText(conData.dataSourceString);
     filePanel.BufferStatusLB.setText(conData.dataSourceString);
     fileName = conData.xmlFileName;
     filePanel.statusTextLabel.setText("");
     parser = new DOMParser();
     // The flag is raised before parsing, so it stays set even when the parse fails.
     xslBuffer_modified = true;

  	 try {
	    parser.setPreserveWhitespace(false);

        // A null xmlText means only a file name is known, so the parser reads from its URL, with
        // the base URL set so relative references resolve against the file; otherwise the text
        // already in conData is parsed.
        if (conData.xmlText == null) {
          xmlUrl = createURL(fileName);
	      parser.setBaseURL(xmlUrl);
	      parser.parse(xmlUrl);
        }
        else
          parser.parse(new StringReader(conData.xmlText));
	    
        xmlDoc = parser.getDocument();
        xmlTreeView.setXMLDocument(xmlDoc);
        xmlSourceView.setXMLDocument(xmlDoc);
        xmlEditorView.setXMLDocument(xmlDoc);
        // The buffer is replaced by the serialized text from the source view, so later comparisons
        // and saves use that form.
        conData.xmlText = xmlSourceView.getText();
        xmlEditorView.setBackground(editColor);
        errTextPane.setText(ParseSuccText);

        // Success: view and editor tabs open, the error tab is disabled and Source View is shown.
        tabxml.setEnabledAt(0,true);  
        tabxml.setEnabledAt(1,true);  
        tabxml.setEnabledAt(2,true);  
        tabxml.setEnabledAt(3,true);
        tabxml.setEnabledAt(4,true); 
        tabxml.setEnabledAt(5,false); 

        tabxml.setSelectedIndex(3);
        return true;

     } catch (Exception ex) {
            // Failure: the views get an empty document, and the raw file text is read if needed
            // and placed in the editor pane so it can be corrected there.
            xmlDoc = new XMLDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            xmlEditorView.setBackground(editColor);

        if (conData.xmlText == null && conData.xmlFileName != null)
            conData.xmlText = conData.loadFile(conData.xmlFileName);
            xmlTextPane.setText(conData.xmlText);
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());
            errTextPane.setText(ex.toString());
 
            // Tree and source views close while editor and error stay usable, and the error tab is
            // selected.
            tabxml.setEnabledAt(0,true);  
            tabxml.setEnabledAt(1,true);  
            tabxml.setEnabledAt(2,false);  
            tabxml.setEnabledAt(3,false);
            tabxml.setEnabledAt(4,true); 
            tabxml.setEnabledAt(5,true); 
            tabxml.setTitleAt(5,ErrorTagText);
            tabxml.setSelectedIndex(5);


     }

     return false;

  }


  XMLDocument getDocument() 
  {
     return xmlDoc; 
  }


  URL getXSLURL(){

       URL url = null;
       String s;

       // Null until fileSelected has stored a file name.
       if (fileName != null) {
           s = fileName;
           url =  createURL(s);
       }
       return url;

  }


  boolean getxslModified()
  {
     // Either this panel's flag or the DB panel's loaded flag counts as a modification.
     return xslBuffer_modified || dbPanel.getbufferLoaded();
  }


  void init()   {

     setBackground(Color.gray);

     // Tab indices 0 to 5 follow this insertion order; only the two input tabs start enabled
     // because no document exists yet.
     tabxml.addTab(DBTagText, dbPanel);
     tabxml.addTab(FileTagText, filePanel);
     tabxml.addTab(TreeViewTagText, xmlTreeView);
     tabxml.addTab(SourceViewTagText, xmlSourceView);
     tabxml.addTab(EditorTagText, xmlEditorView);
     tabxml.addTab(ErrorTagText, errTextPane);
    
     tabxml.setEnabledAt(0,true);
     tabxml.setEnabledAt(1,true);
     tabxml.setEnabledAt(2,false);
     tabxml.setEnabledAt(3,false);
     tabxml.setEnabledAt(4,false);
     tabxml.setEnabledAt(5,false); 

     xmlEditorView.setEditable(true);
     // From here on xmlTextPane is the editor view's own pane.
     xmlTextPane = xmlEditorView.getJTextPane();


// Add different listeners

    filePanel.addActionListener(new ActionListener() {
        // Each input panel's action event drives its matching load method.
        public void actionPerformed(ActionEvent e) { 
                fileSelected(e);
        }
    }
    );

    dbPanel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { 
                sqlSubmited(e);
        }
    }
    );

    tabxml.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                   tabChanged(e);
            }
    } );

    // Resizing this panel resizes the tab pane through componentResized.
    addComponentListener(this);

    setPreferredSize(new Dimension(300, 400));
    tabxml.setPreferredSize(new Dimension(300, 400));
    tabxml.setSelectedIndex(0);

    add(tabxml);

    doLayout();
    show();

  }

  private void loadText() {
   try {
     // getLocale throws IllegalComponentStateException when the component has no locale of its own
     // and no parent yet, as during construction; en_US is used then.
     eLocale = getLocale();
   } catch (IllegalComponentStateException x) {
     eLocale = defaultLocale;
   }

   try {
       // A missing bundle or key stops the assignments at that point; strings already read keep
       // the bundle's values and the rest keep their defaults.
       resBundle = ResourceBundle.getBundle(eFilename, eLocale);

       XSLBufferText          = resBundle.getString("T100");
       EmptyText              = resBundle.getString("T102");
       DBTagText              = resBundle.getString("T103");
       FileTagText            = resBundle.getString("T104");
       TreeViewTagText        = resBundle.getString("T105");
       SourceViewTagText      = resBundle.getString("T106");
       EditorTagText          = resBundle.getString("T107");
       ErrorTagText           = resBundle.getString("T108");
       ParseSuccText          = resBundle.getString("T109");
       ParseFailedText        = resBundle.getString("T110");
       ParseTagText           = resBundle.getString("T113");
     }
   catch (Exception e) {
        // can't find resource bundle, use Strings loaded already
   }

  }


  boolean parseAndSet () {

        // Parses the editor's current text; the text is stored in conData even when empty, and
        // null or empty text returns false without touching the views.
        String text = xmlEditorView.getEditedText();

        conData.xmlText = text;

        if ( text == null)
	   return false;
        else if (text.length() == 0)
	   return false;
       
        parser = new DOMParser();

        try {
            StringReader stream = new StringReader(text);
            parser.setPreserveWhitespace(false);
            parser.parse(stream);
            xmlDoc = parser.getDocument();

            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);

            conData.xmlText = xmlSourceView.getText();

            // The file panel receives the same document.
            filePanel.xmlDoc = xmlDoc;
            xmlEditorView.setBackground(editColor);

            errTextPane.setText(ParseSuccText);

            tabxml.setEnabledAt(0,true);  
            tabxml.setEnabledAt(1,true);
            tabxml.setEnabledAt(2,true);
            tabxml.setEnabledAt(3,true);
            tabxml.setEnabledAt(4,true); 
            tabxml.setEnabledAt(5,false); 

            filePanel.statusTextLabel.setText("");

	    return true;

        } catch (Exception ex) {
            // On failure the views keep their previous document and no tab is selected here; the
            // caller chooses.
            errTextPane.setText(ex.toString());
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());

            tabxml.setEnabledAt(0,true);  
            tabxml.setEnabledAt(1,true);  
            tabxml.setEnabledAt(2,false);  
            tabxml.setEnabledAt(3,false);
            tabxml.setEnabledAt(4,true); 
            tabxml.setEnabledAt(5,true); 
            tabxml.setTitleAt(5,ErrorTagText);

            return false;

         }

  }


  void setxslModified(boolean value)
  {
     xslBuffer_modified = value;
     // Keeps the DB panel's loaded flag in step with this panel's flag.
     dbPanel.setbufferLoaded(value);
  }

  /**
   * Same flow as fileSelected for text the DB panel put into conData.xmlText, except the buffer is
   * not rewritten from the source view on success. A null buffer reaches the failure branch,
   * because StringReader rejects null.
   */
  boolean sqlSubmited(ActionEvent e) {

     dbPanel.BufferStatusLB.setText(conData.dataSourceString);
     filePanel.BufferStatusLB.setText(conData.dataSourceString);
     String xslText = conData.xmlText;
     parser = new DOMParser();
     xslBuffer_modified = true;

  	 try {
	    parser.setPreserveWhitespace(false);
	    parser.parse(new StringReader(xslText));
            xmlDoc = parser.getDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
 
            xmlEditorView.setBackground(editColor);
            errTextPane.setText(ParseSuccText);

            tabxml.setEnabledAt(0,true);  
            tabxml.setEnabledAt(1,true);  
            tabxml.setEnabledAt(2,true);  
            tabxml.setEnabledAt(3,true);
            tabxml.setEnabledAt(4,true); 
            tabxml.setEnabledAt(5,false); 

            tabxml.setSelectedIndex(3);
            return true;

     } catch (Exception ex) {
            xmlDoc = new XMLDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            xmlEditorView.setBackground(editColor);
            // The unparsed text goes into the editor pane for correction.
            xmlTextPane.setText(conData.xmlText);
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());
            errTextPane.setText(ex.toString());
            tabxml.setEnabledAt(0,true);  
            tabxml.setEnabledAt(1,true);  
            tabxml.setEnabledAt(2,false);  
            tabxml.setEnabledAt(3,false);
            tabxml.setEnabledAt(4,true); 
            tabxml.setEnabledAt(5,true); 
            tabxml.setTitleAt(5,ErrorTagText);
            tabxml.setSelectedIndex(5);
     }

     return false;
  }


  // Method used to handle changes to tabbed panel


  void tabChanged(ChangeEvent e) {

     JTabbedPane pane          = (JTabbedPane) e.getSource();
     int         selectedIndex = pane.getSelectedIndex();

// Leaving for an input tab copies the edited text into conData so the DB or File panel works on
// what was typed.
if (selectedIndex == 0) {
    conData.xmlText = xmlEditorView.getEditedText();
    pane.setSelectedIndex(0);
}

if (selectedIndex == 1) {
    conData.xmlText = xmlEditorView.getEditedText();
    pane.setSelectedIndex(1);
}

// if selected view = treeview

if (selectedIndex == 2)
    if (xmlTextPaneChanged()) {
       // The views reparse only when the editor text differs from what they last loaded; a failed
       // parse moves to the error tab, which fires this handler again with index 5.
       if (parseAndSet())
	   pane.setSelectedIndex(selectedIndex);
       else
           pane.setSelectedIndex(5);
   }
  
// if selected view = source view

if (selectedIndex == 3)
    if (xmlTextPaneChanged()) {
       if (parseAndSet())
	   pane.setSelectedIndex(selectedIndex);
       else
           pane.setSelectedIndex(5);
   }

// if selected view = source editor

if (selectedIndex == 4) {
   // Opening the editor relabels the error tab as Parse, so choosing it parses the edited text.
   tabxml.setTitleAt(5,ParseTagText);
   tabxml.setEnabledAt(5,true);
}

// if selected view = error view

if (selectedIndex == 5) {
    // Both outcomes stay on this tab, which shows either the success text or the error.
    if (parseAndSet())
        pane.setSelectedIndex(selectedIndex);
    else
        pane.setSelectedIndex(5);
    // Marks the buffer modified even when parsing failed.
    xslBuffer_modified = true;
  }


}

  

  boolean xmlTextPaneChanged() {

       // getEditedText holds the user's edits and getText the text last set in the view; any
       // difference sets the modified flag.
       xmltext = xmlEditorView.getEditedText();
       xmloldtext = xmlEditorView.getText();

       if (xmltext.compareTo(xmloldtext) != 0) {
	   xslBuffer_modified = true;
	   return true;
       }
       
       return false;
 
  }


}
