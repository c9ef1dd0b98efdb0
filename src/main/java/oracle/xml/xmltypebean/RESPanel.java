/*
 * Builds a panel whose tabbed pane holds, in this order, a DB tab, a File tab, a tree view, a
 * source view, an HTML view and an error tab. The file and DB sub-panels share one ConnectData
 * with this panel; when either fires an action, fileSelected or sqlSubmited parses the XML it
 * holds with a new DOMParser. A successful parse goes to the tree and source views and is printed
 * as text into the HTML view. A failed parse puts an empty document in those views and enables and
 * selects the error tab. Labels come from a resource bundle loaded before the tabs are built, and
 * both load paths set the modified flag that callers read through getresModified.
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
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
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

import org.w3c.dom.Document;

/**
  * Panel that loads an XML buffer from the database or a file and
  * shows it in tree, source and HTML views, with parse errors in an
  * error tab.
  */
  
class RESPanel extends JPanel implements ComponentListener
{

  /**
   * Shared with FilePanel and DBPanel: they fill xmlFileName, xmlText and dataSourceString, and
   * the load methods read these and may write the printed document back into xmlText.
   */
  ConnectData conData = new ConnectData();

  /**
   * Tab indices 0 to 5 follow the addTab order in init, and every setEnabledAt and
   * setSelectedIndex call depends on that order.
   */
  JTabbedPane   tabxml = new JTabbedPane(JTabbedPane.BOTTOM);
  XMLTreeView    xmlTreeView = new XMLTreeView();
  XMLSourceView xmlSourceView = new XMLSourceView();
  HTMLPanel      htmlView = new HTMLPanel("");
  FilePanel     filePanel = new FilePanel(conData);
  DBPanel         dbPanel = new DBPanel(conData);
  JTextPane   errTextPane = new JTextPane();

  XMLDocument resDoc;
  URL            xmlUrl = null;
  DOMParser   parser;
  Locale           eLocale;
  /**
   * Used when getLocale throws because no locale can be resolved yet.
   */
  Locale   defaultLocale = new Locale("en", "US");
  static String eFilename = "oracle.xml.transviewer.mesg.UserInterface";
  ResourceBundle   resBundle;
  /**
   * These English defaults stay in effect for any key that loadText does not reach before a lookup
   * fails.
   */
  String TransBufferText = "Trans Buffer:";
  String      EmptyText = "Empty";
  String        DBTagText= "DB  ";
  String      FileTagText ="File  ";
  String  TreeViewTagText= "Tree View";
  String SourceViewTagText = "Source View";
  String  HTMLTagText= "HTML View" ;
  String  ErrorTagText = "Error  ";
  String ParseSuccText="Parsing successfull";
  String ParseFailedText="Warning: Parse failed. ";

  /**
   * Set to true by both load paths, even when the parse fails; only setresModified clears it.
   */
  boolean resBuffer_modified = false;

  public RESPanel()
  {
    // loadText must run before init, because addTab uses the tab label fields.
    loadText();
    init();
    dbPanel.BufferNameLB.setText(TransBufferText);
    dbPanel.BufferStatusLB.setText(EmptyText);

    filePanel.BufferNameLB.setText(TransBufferText);
    filePanel.BufferStatusLB.setText(EmptyText);

  }

  public void componentHidden(ComponentEvent ce)
  {
  }

  public void componentMoved(ComponentEvent ce)
  {
  }

  // listener interface

  public void componentResized(ComponentEvent ce)
  {

    Dimension d = getSize();

    // Keeps the tab pane's preferred size one pixel smaller in each direction than the panel; a
    // 300x400 panel gives 299x399.
    d.width--; d.height--;
    tabxml.setPreferredSize(d);
    updateUI();

  }

  public void componentShown(ComponentEvent ce)
  {
  }

  // utility function to resolve XML spec filename to URL
  static URL createURL(String xmlFileName)
  {

    URL    u = null;

    try
    {
      // A string that is already a valid URL is used as given; anything else is treated as a file
      // path below.
      u = new URL(xmlFileName);
    }
    catch (MalformedURLException mue)
    {
      File f = new File(xmlFileName);

      try
      {
        String path= f.getAbsolutePath();
        String fs  = System.getProperty("file.separator");

        if (fs.length() == 1)
        {
          char sep = fs.charAt(0);

          // Replaces a backslash separator with a slash; C:\data\a.xml becomes C:/data/a.xml.
          if (sep != '/')
            path = path.replace(sep, '/');

          if (path.charAt(0) != '/')
            path = '/' + path;

        }

        path = "file://" + path;
        u    = new URL(path);

      }
      catch (MalformedURLException e)
      {
        System.out.println("Cannot create url for: " + xmlFileName);
        // Ends the whole JVM with status 0 instead of returning null to the caller.
        System.exit(0);
      }

    }

    return u;

  }

  void disableDBLoad()
  {
    dbPanel.loadBT.setEnabled(false);
  }

  void disableDBSubmit()
  {
    dbPanel.SubmitBT.setEnabled(false);
  }

  void disableSave()
  {
    filePanel.openButton.setEnabled(false);
    filePanel.newButton.setEnabled(false);
    filePanel.saveasButton.setEnabled(false);
  }

  boolean fileSelected(ActionEvent ae)
  {
    dbPanel.BufferStatusLB.setText(conData.dataSourceString);
	  filePanel.BufferStatusLB.setText(conData.dataSourceString);
    String xmlFileName= conData.xmlFileName;

    filePanel.statusTextLabel.setText("");

    parser = new DOMParser();
    resBuffer_modified = true;

    try
    {
      parser.setPreserveWhitespace(false);

      // If no text is buffered, the named file is parsed through its URL; otherwise the buffered
      // text is parsed and the file name is ignored.
      if(conData.xmlText == null)
     {
      xmlUrl = createURL(xmlFileName);
      // Gives the parser the file's own URL as its base URL.
      parser.setBaseURL(xmlUrl);
      parser.parse(xmlUrl);
     }
     else
     {
        StringReader sReader = new StringReader(conData.xmlText);
        parser.parse(sReader);
     }


      resDoc = parser.getDocument();
      xmlTreeView.setXMLDocument(resDoc);
      xmlSourceView.setXMLDocument(resDoc);

      StringWriter stw = new StringWriter();

      try {
        resDoc.print(new PrintWriter(stw));
        }
      catch (Exception ex) {
      }

      htmlView.setText(stw.toString());
      // Replaces the buffer with the printed form, so a later DB submit parses this reformatted
      // text.
      conData.xmlText=stw.toString();
      errTextPane.setText(ParseSuccText);
      tabxml.setEnabledAt(0, true);
      tabxml.setEnabledAt(1, true);
      tabxml.setEnabledAt(2, true);
      tabxml.setEnabledAt(3, true);
      tabxml.setEnabledAt(4, true);
      tabxml.setEnabledAt(5, false);
      // Selects the source view after a file load; sqlSubmited selects the HTML view instead.
      tabxml.setSelectedIndex(3);
      return true;
    }
    catch (Exception ex)
    {
      // The empty document clears the tree and source views so they stop showing the previous
      // document.
      resDoc = new XMLDocument();
      xmlTreeView.setXMLDocument(resDoc);
      xmlSourceView.setXMLDocument(resDoc);

	    // After a failed parse of the named file its raw content is shown; text that came from the
	    // buffer is kept.
	    if(conData.xmlText == null && conData.xmlFileName != null )    // show the raw file content when parsing fails
         conData.xmlText = conData.loadFile( conData.xmlFileName);
	    else if(conData.xmlText == null)
		     conData.xmlText = "";

      // Shows the unparsed text in the HTML view so the user can see the input that failed.
      htmlView.setText(conData.xmlText);
      filePanel.statusTextLabel.setText(ParseFailedText+" "+ex.toString());
      errTextPane.setText(ex.toString());
      tabxml.setEnabledAt(0, true);
      tabxml.setEnabledAt(1, true);
      // The tree and source views are disabled because they now hold only the empty document.
      tabxml.setEnabledAt(2, false);
      tabxml.setEnabledAt(3, false);
      tabxml.setEnabledAt(4, true);
      tabxml.setEnabledAt(5, true);
      tabxml.setSelectedIndex(5);
      return false;
    }

  }

  boolean  getresModified()
  {
       // Reports whether a load has run since the flag was last cleared through setresModified.
       return resBuffer_modified ;
  }

  void init()
  {
    setBackground(Color.gray);

     tabxml.addTab(DBTagText,dbPanel);

     tabxml.addTab(FileTagText, filePanel);


     tabxml.addTab(TreeViewTagText, xmlTreeView);
     tabxml.addTab(SourceViewTagText, xmlSourceView);
     tabxml.addTab(HTMLTagText, htmlView);
     tabxml.addTab(ErrorTagText, errTextPane);
     // The error tab stays disabled until a parse fails.
     tabxml.setEnabledAt(5, false);

     // At startup the HTML view tab is selected.
     tabxml.setSelectedIndex(4);

    filePanel.addActionListener(new ActionListener(){

            public void  actionPerformed(ActionEvent ev)
            {
		 fileSelected(ev);
            }

          }
     );

    dbPanel.addActionListener(new ActionListener(){

            public void  actionPerformed(ActionEvent ev)
            {
		 sqlSubmited(ev);
            }

          }
     );


    tabxml.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) { tabChanged(ce); }
    });

    // The panel listens to its own resize events, so componentResized keeps the tab pane sized to
    // it.
    addComponentListener(this);

    setPreferredSize(new Dimension(300, 400));
    tabxml.setPreferredSize(new Dimension(300, 400));
    add(tabxml);
    doLayout();
    show();

  }

  private void loadText() {
     try {
       // getLocale throws IllegalComponentStateException when the component has no locale and no
       // parent to inherit one from.
       eLocale = getLocale();
     }
     catch (java.awt.IllegalComponentStateException e)
     {
       eLocale = defaultLocale;
     }
     try {
       // getString throws on the first missing key, and the catch below then stops the loop:
       // labels read before that key keep their bundle values, and the rest keep their defaults.
       resBundle    = ResourceBundle.getBundle(eFilename, eLocale);
       EmptyText    =  resBundle.getString("T101");
       DBTagText    =  resBundle.getString("T103");
       FileTagText  =  resBundle.getString("T104");
       TreeViewTagText  =  resBundle.getString("T105");
       SourceViewTagText=  resBundle.getString("T106");
       ErrorTagText =  resBundle.getString("T108");
       ParseSuccText=  resBundle.getString("T109");
       ParseFailedText=  resBundle.getString("T110");
       TransBufferText=  resBundle.getString("T111");
       HTMLTagText    = resBundle.getString("T112");
     }
     catch (Exception resex) {
     }
    }

  /**
   * Shows a document built elsewhere without parsing it and without changing the error pane, tab
   * enablement or the modified flag.
   */
  void setDocument(Document doc)
  {
    dbPanel.BufferStatusLB.setText(conData.dataSourceString);
    filePanel.BufferStatusLB.setText(conData.dataSourceString);
    xmlTreeView.setXMLDocument(doc);
    xmlSourceView.setXMLDocument(doc);

    // The cast sits inside the try, so a Document that is not an XMLDocument leaves the writer
    // empty, and both the HTML view and the buffer become an empty string.
    StringWriter stw = new StringWriter();

    try {
      ((XMLDocument)doc).print(new PrintWriter(stw));
    }
    catch (Exception ex) {
    }

    htmlView.setText(stw.toString());
    conData.xmlText=stw.toString();
  }

  void  setresModified(boolean flag)
  {
       resBuffer_modified = flag;
  }

  boolean sqlSubmited(ActionEvent ae)
  {
    dbPanel.BufferStatusLB.setText(conData.dataSourceString);
    filePanel.BufferStatusLB.setText(conData.dataSourceString);
    // A null buffer makes the StringReader constructor throw, so that case takes the failure path
    // below.
    String xmlst = conData.xmlText;

    parser = new DOMParser();
    resBuffer_modified = true;

    try
    {
      parser.setPreserveWhitespace(false);
      // Unlike fileSelected, a successful parse here leaves conData.xmlText as it is and does not
      // clear the file panel's status label.
      parser.parse(new StringReader(xmlst));


      resDoc = parser.getDocument();
      xmlTreeView.setXMLDocument(resDoc);
      xmlSourceView.setXMLDocument(resDoc);

      StringWriter stw = new StringWriter();

      try {
        resDoc.print(new PrintWriter(stw));
        }
      catch (Exception ex) {
      }

      htmlView.setText(stw.toString());
      errTextPane.setText(ParseSuccText);
      tabxml.setEnabledAt(0, true);
      tabxml.setEnabledAt(1, true);
      tabxml.setEnabledAt(2, true);
      tabxml.setEnabledAt(3, true);
      tabxml.setEnabledAt(4, true);
      tabxml.setEnabledAt(5, false);
      tabxml.setSelectedIndex(4);
      return true;
    }
    catch (Exception ex)
    {
      resDoc = new XMLDocument();
      xmlTreeView.setXMLDocument(resDoc);
      xmlSourceView.setXMLDocument(resDoc);
      htmlView.setText(conData.xmlText);
      filePanel.statusTextLabel.setText(ParseFailedText+" " +ex.toString());
      // The error pane gets the failure prefix and the exception text, while fileSelected shows
      // only the exception text.
      errTextPane.setText(ParseFailedText+" " +ex.toString());
      tabxml.setEnabledAt(0, true);
      tabxml.setEnabledAt(1, true);
      tabxml.setEnabledAt(2, false);
      tabxml.setEnabledAt(3, false);
      tabxml.setEnabledAt(4, true);
      tabxml.setEnabledAt(5, true);
      tabxml.setSelectedIndex(5);
      return false;
    }

  }


  /**
   * Runs on every tab change. For index 0 or 1 it selects the tab that is already selected, and
   * any other index is left as it is.
   */
  void tabChanged(ChangeEvent ce)
  {
    JTabbedPane jp = (JTabbedPane)ce.getSource();
    int sel = jp.getSelectedIndex();
    if( sel ==0 ) jp.setSelectedIndex(0);
    if( sel ==1 ) jp.setSelectedIndex(1);

    return;
  }

}
