/*
 * Hosts a bottom-tabbed XML buffer with six tabs in fixed order: DB source (0), file source (1),
 * tree view (2), source view (3), editable source (4) and error/parse (5). A selection from either
 * source panel arrives through an action listener and is parsed by a fresh DOMParser. On success
 * the resulting XMLDocument is pushed into the three views; on failure an empty document is
 * installed and the exception is shown on tab 5. Both source panels share one ConnectData, whose
 * xmlText carries the buffer text between tabs. Editor changes are reparsed when the user moves to
 * a view or error tab, and the modified flag tells callers the buffer needs processing again.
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

class XMLPanel extends JPanel implements ComponentListener
{
    /**
     * Passed to both filePanel and dbPanel through their constructors; its xmlText, xmlFileName
     * and dataSourceString carry the buffer between them and this panel.
     */
    ConnectData conData = new ConnectData();
    int mode = 0;
    /**
     * Applied to the editor view after each document load.
     */
    Color editColor = new Color(0xE0, 0xE0, 0xFF);
    JTabbedPane tabxml = new JTabbedPane(JTabbedPane.BOTTOM);
    XMLTreeView xmlTreeView = new XMLTreeView();
    XMLSourceView xmlSourceView = new XMLSourceView();
    XMLSourceView xmlEditorView = new XMLSourceView();
    FilePanel filePanel = new FilePanel(conData);
    DBPanel dbPanel = new DBPanel(conData);
    /**
     * Replaced in init by the editor view's own JTextPane, so text set through this field lands in
     * the editor tab.
     */
    JTextPane xmlTextPane = new JTextPane();
    JTextPane errTextPane = new JTextPane();

    /**
     * Stays null until the first load; after a failed file or DB load it holds an empty
     * XMLDocument rather than null.
     */
    XMLDocument xmlDoc = null;
    URL xmlUrl = null;
    DOMParser parser;
    String fileName;
    /**
     * Scratch copies written by xmlTextPaneChanged: the editor's current text and the text it was
     * last given. parseAndSet uses its own local of the same name instead.
     */
    String xmltext;
    String xmloldtext;

    Locale eLocale;
    Locale defaultLocale = new Locale("en", "US");
    /**
     * Base name of the resource bundle that loadText reads the localized labels from.
     */
    static String eFilename = "oracle.xml.transviewer.mesg.UserInterface";

    ResourceBundle resBundle;

    /**
     * English defaults; loadText overwrites them from the bundle, and any string not reached keeps
     * its default.
     */
    String EmptyText = "Empty";
    String XMLBufferText = "XML Buffer:";
    String DBTagText = "DB  ";
    String FileTagText = "File  ";
    String TreeViewTagText = "Tree View";
    String SourceViewTagText = "Source View";
    String EditorTagText = "Editor";
    String ErrorTagText = "Error  ";
    String ParseSuccText = "Parsing successfull";
    String ParseFailedText = "Warning: Parse failed. ";
    String ParseTagText = "Parse";

    /**
     * Set whenever a buffer is loaded, reparsed from the error tab or edited; getxmlModified also
     * counts dbPanel's loaded state.
     */
    boolean xmlBuffer_modified = false;

    /**
     * loadText must run before init, because init uses the tab title fields as it adds the tabs.
     */
    public XMLPanel()
    {
        loadText();
        init();
        dbPanel.BufferNameLB.setText(XMLBufferText);
        dbPanel.BufferStatusLB.setText(EmptyText);
        filePanel.BufferNameLB.setText(XMLBufferText);
        filePanel.BufferStatusLB.setText(EmptyText);
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    /*
        Keeps the tabbed pane one pixel smaller than the panel
        in both width and height.
    */

    public void componentResized(ComponentEvent e)
    {
        Dimension size = this.getSize();
        size.width--;
        size.height--;
        tabxml.setPreferredSize(size);
        this.updateUI();
    }

    public void componentShown(ComponentEvent e)
    {
    }

    static URL createURL(String xmlFilename)
    {
        URL url = null;
        try
        {
            url = new URL(xmlFilename);
        } catch (MalformedURLException mue)
        {
            File file = new File(xmlFilename);
            try
            {
                String fullname = file.getAbsolutePath();
                String sp = System.getProperty("file.separator");
                // With a separator longer than one character, this normalization is skipped and
                // the absolute path is used as it is.
                if (sp.length() == 1)
                {
                    char sep = sp.charAt(0);
                    if (sep != '/')
                        fullname = fullname.replace(sep, '/');
                    if (fullname.charAt(0) != '/')
                        fullname = '/' + fullname;
                }
                fullname = "file://" + fullname;
                url = new URL(fullname); // Create URL from this filename
            } catch (MalformedURLException e)
            {
                // If even the file form is rejected, the message is printed and the whole JVM
                // exits with status 0.
                System.out.println("Cannot create url for: " + xmlFilename);
                System.exit(0);
            }
        }
        return url;
    }

    /**
     * Handles the source panels' action event. Text already in conData.xmlText takes priority;
     * only when it is null is the file named by conData.xmlFileName parsed through its URL.
     * Returns true and selects the source view (tab 3) on success, or false and selects the error
     * tab on failure.
     */
    boolean fileSelected(ActionEvent e)
    {
        dbPanel.BufferStatusLB.setText(conData.dataSourceString);
        filePanel.BufferStatusLB.setText(conData.dataSourceString);
        fileName = conData.xmlFileName;
        filePanel.statusTextLabel.setText("");
        parser = new DOMParser();
        // Marked modified before parsing, so the transform step reprocesses this buffer whether or
        // not the parse succeeds.
        xmlBuffer_modified = true;
        try
        {
            // Parse the file
            parser.setPreserveWhitespace(false);
            if (conData.xmlText == null)
            {
                // no buffered text: parse straight from the selected file
                xmlUrl = createURL(fileName);
                // The base URL lets relative references inside the document resolve against the
                // file's location.
                parser.setBaseURL(xmlUrl);
                parser.parse(xmlUrl);
            } else
            {
                parser.parse(new StringReader(conData.xmlText));
            }

            // Obtain the document
            xmlDoc = parser.getDocument();

            // Set the documents in the panels

            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            // The buffer is replaced with the source view's rendering of the parsed document.
            conData.xmlText = xmlSourceView.getText();
            xmlEditorView.setBackground(editColor);
            errTextPane.setText(ParseSuccText);
            // Tabs 2 to 4 need a document, so they are enabled; the error tab is disabled while
            // the parse is good.
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, true);
            tabxml.setEnabledAt(3, true);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, false);
            tabxml.setSelectedIndex(3);
            return (true);
        } catch (Exception ex)
        {
            // An empty document keeps the views from holding a null document after a failure, and
            // the raw text goes into the editor tab so it can be corrected there.
            xmlDoc = new XMLDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            xmlEditorView.setBackground(editColor);
            // Only a file-based selection with no buffered text needs its raw contents read for
            // editing.
            if (conData.xmlText == null && conData.xmlFileName != null)
            {
                conData.xmlText = conData.loadFile(conData.xmlFileName);
            }
            xmlTextPane.setText(conData.xmlText);
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());
            errTextPane.setText(ex.toString());
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, false);
            tabxml.setEnabledAt(3, false);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, true);
            // Tab 4 may have renamed this tab to the parse label, so the error title is restored.
            tabxml.setTitleAt(5, ErrorTagText);
            tabxml.setSelectedIndex(5);
            return (false);
        }
    }

    XMLDocument getDocument()
    {
        return (xmlDoc);
    }

    /**
     * Rebuilt from fileName on each call and null before any file is chosen; createURL may exit
     * the JVM on a name it cannot turn into a URL.
     */
    URL getXMLURL()
    {
        if (fileName != null)
        {
            return createURL(fileName);
        } else
        {
            return null;
        }
    }

    /**
     * True if this panel marked the buffer modified or dbPanel reports a loaded buffer.
     */
    boolean getxmlModified()
    {
        return (xmlBuffer_modified || dbPanel.getbufferLoaded());
    }

    /**
     * The order in which tabs are added fixes the indices 0 to 5 that the other methods enable and
     * select by number; only the two source tabs start enabled.
     */
    void init()
    {
        setBackground(Color.gray);
        tabxml.addTab(DBTagText, dbPanel);
        tabxml.addTab(FileTagText, filePanel);
        tabxml.addTab(TreeViewTagText, xmlTreeView);
        tabxml.addTab(SourceViewTagText, xmlSourceView);
        tabxml.addTab(EditorTagText, xmlEditorView);
        tabxml.addTab(ErrorTagText, errTextPane);
        tabxml.setEnabledAt(0, true);
        tabxml.setEnabledAt(1, true);
        tabxml.setEnabledAt(2, false);
        tabxml.setEnabledAt(3, false);
        tabxml.setEnabledAt(4, false);
        tabxml.setEnabledAt(5, false);
        xmlEditorView.setEditable(true);
        // From here on, xmlTextPane is the editor view's pane, not the one created with the field.
        xmlTextPane = xmlEditorView.getJTextPane();
        filePanel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fileSelected(e);
            }
        });
        dbPanel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                sqlSubmited(e);
            }
        });
        // Fires for every selection change, including those made by setSelectedIndex inside the
        // handlers.
        tabxml.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                tabChanged(e);
            }
        });
        addComponentListener(this);
        setPreferredSize(new Dimension(300, 400));
        tabxml.setPreferredSize(new Dimension(300, 400));
        tabxml.setSelectedIndex(0);
        add(tabxml);
        doLayout();
        show();
    }

    /**
     * Component.getLocale throws IllegalComponentStateException when no locale is set and there is
     * no parent yet, as during construction, so en_US is used instead.
     */
    private void loadText()
    {
        try
        {
            eLocale = getLocale();
        } catch (IllegalComponentStateException icse)
        {
            eLocale = defaultLocale;
        }
        try
        {
            // Any failure, such as a missing bundle or key, is ignored; strings assigned before it
            // keep their bundle values and the rest keep their defaults.
            resBundle = ResourceBundle.getBundle(eFilename, eLocale);
            EmptyText = resBundle.getString("T102");
            XMLBufferText = resBundle.getString("T101");
            DBTagText = resBundle.getString("T103");
            FileTagText = resBundle.getString("T104");
            TreeViewTagText = resBundle.getString("T105");
            SourceViewTagText = resBundle.getString("T106");
            EditorTagText = resBundle.getString("T107");
            ErrorTagText = resBundle.getString("T108");
            ParseSuccText = resBundle.getString("T109");
            ParseFailedText = resBundle.getString("T110");
            ParseTagText = resBundle.getString("T113");
        } catch (Exception e)
        {
        }
    }

    /**
     * Reparses the editor tab's text and, on success, pushes the new document to every view and to
     * filePanel. Null or empty text returns false without touching the tabs. It never changes the
     * selected tab, leaving that to the caller.
     */
    boolean parseAndSet()
    {
        String xmltext = xmlEditorView.getEditedText();
        // The buffer is updated before the checks, so even null or empty edited text replaces it.
        conData.xmlText = xmltext;
        if (xmltext == null)
            return false;
        if (xmltext.length() == 0)
            return false;
        parser = new DOMParser();
        try
        {
            StringReader reader = new StringReader(xmltext);
            parser.setPreserveWhitespace(false);
            parser.parse(reader);
            xmlDoc = parser.getDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            conData.xmlText = xmlSourceView.getText();
            filePanel.xmlDoc = xmlDoc;
            xmlEditorView.setBackground(editColor);
            errTextPane.setText(ParseSuccText);
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, true);
            tabxml.setEnabledAt(3, true);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, false);
            filePanel.statusTextLabel.setText("");
            return true;
        } catch (Exception ex)
        {
            // Unlike a failed load, the previous document stays in the views; only the tab states
            // and the messages change.
            errTextPane.setText(ex.toString());
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, false);
            tabxml.setEnabledAt(3, false);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, true);
            tabxml.setTitleAt(5, ErrorTagText);
            return false;
        }
    }

    /**
     * Sets this panel's flag and passes the same value to dbPanel's loaded state, the two inputs
     * that getxmlModified combines.
     */
    void setxmlModified(boolean modified)
    {
        xmlBuffer_modified = modified;
        dbPanel.setbufferLoaded(modified);
    }

    /**
     * Handles the DB panel's action event by parsing whatever conData.xmlText holds. A null buffer
     * makes the StringReader constructor throw NullPointerException, which lands in the failure
     * branch. Unlike fileSelected, it leaves conData.xmlText unchanged on success.
     */
    boolean sqlSubmited(ActionEvent e)
    {
        dbPanel.BufferStatusLB.setText(conData.dataSourceString);
        filePanel.BufferStatusLB.setText(conData.dataSourceString);
        String xmlText = conData.xmlText;
        parser = new DOMParser();
        xmlBuffer_modified = true;
        try
        {
            // Parse the buffered text
            parser.setPreserveWhitespace(false);
            // Prints the parser's release string to standard output on every submit.
            System.out.println(parser.getReleaseVersion());

            parser.parse(new StringReader(xmlText));

            // Obtain the document
            xmlDoc = parser.getDocument();
            // Set the documents in the panels
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            xmlEditorView.setBackground(editColor);
            errTextPane.setText(ParseSuccText);
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, true);
            tabxml.setEnabledAt(3, true);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, false);
            tabxml.setSelectedIndex(3);
            return (true);
        } catch (Exception ex)
        {
            xmlDoc = new XMLDocument();
            xmlTreeView.setXMLDocument(xmlDoc);
            xmlSourceView.setXMLDocument(xmlDoc);
            xmlEditorView.setXMLDocument(xmlDoc);
            xmlEditorView.setBackground(editColor);
            xmlTextPane.setText(conData.xmlText);
            filePanel.statusTextLabel.setText(ParseFailedText + " " + ex.toString());
            errTextPane.setText(ex.toString());
            tabxml.setEnabledAt(0, true);
            tabxml.setEnabledAt(1, true);
            tabxml.setEnabledAt(2, false);
            tabxml.setEnabledAt(3, false);
            tabxml.setEnabledAt(4, true);
            tabxml.setEnabledAt(5, true);
            tabxml.setTitleAt(5, ErrorTagText);
            tabxml.setSelectedIndex(5);
            return (false);
        }
    }

    /**
     * Keeps the buffer and views in step as the user moves between tabs. Moving to a source tab
     * saves the edited text into conData. The view tabs reparse only when the editor text has
     * changed, while the error tab always reparses.
     */
    void tabChanged(ChangeEvent e)
    {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        int index = tabbedPane.getSelectedIndex();
        if (index == 0)
        {
            conData.xmlText = xmlEditorView.getEditedText();
            tabbedPane.setSelectedIndex(0);
        }
        if (index == 1)
        {
            conData.xmlText = xmlEditorView.getEditedText();
            tabbedPane.setSelectedIndex(1);
        }
        if (index == 2)
        {
            // When the editor is unchanged the reparse is skipped and the view keeps the current
            // document.
            if (xmlTextPaneChanged())
            {
                // On failure, switching to tab 5 fires another change event, so this method runs
                // again for index 5 and parses once more.
                if (parseAndSet())
                    tabbedPane.setSelectedIndex(index);
                else
                    tabbedPane.setSelectedIndex(5);
            }
        }
        if (index == 3)
        {
            if (xmlTextPaneChanged())
            {
                if (parseAndSet())
                    tabbedPane.setSelectedIndex(index);
                else
                    tabbedPane.setSelectedIndex(5);
            }
        }
        if (index == 4)
        {
            // Retitles tab 5 with the parse label and enables it, so selecting it from the editor
            // runs a reparse.
            tabxml.setTitleAt(5, ParseTagText);
            tabxml.setEnabledAt(5, true);
        }
        if (index == 5)
        {
            if (parseAndSet())
                tabbedPane.setSelectedIndex(index);
            else
                tabbedPane.setSelectedIndex(5);
            // Set even when the parse fails, so the transform step reprocesses the buffer after
            // this tab has been used.
            xmlBuffer_modified = true;
        }
    }

    /**
     * True when the editor's edited text differs from the text it was last given, and in that case
     * the buffer is also marked modified; equal texts leave the flag as it was.
     */
    boolean xmlTextPaneChanged()
    {
        xmltext = xmlEditorView.getEditedText();
        xmloldtext = xmlEditorView.getText();
        if (xmltext.compareTo(xmloldtext) != 0)
        {
            xmlBuffer_modified = true;
            return (true);
        }
        return (false);
    }
}
