/*
 * Top-level bean panel with three tabs: an XML buffer, an XSL buffer and a result panel. Selecting
 * either of the first two refreshes that panel's DB lists. Selecting the third reparses any
 * modified buffer. If any of the three panels reports a change, it applies the XSL document to the
 * XML document with an XSLProcessor and shows the output in resPanel. Afterward all three modified
 * flags are cleared, so returning to the result tab without edits skips the transform.
 */
package oracle.xml.xmltypebean;

import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

public class XMLTransformPanel extends JPanel
{
    JTabbedPane tabmain = new JTabbedPane(JTabbedPane.TOP);
    XMLPanel xmlPanel = new XMLPanel();
    XSLPanel xslPanel = new XSLPanel();
    RESPanel resPanel = new RESPanel();
    RESPanel htmlPanel = new RESPanel();
    JPanel filePanel = new JPanel();
    JPanel jPanel1 = new JPanel();

    XMLDocument xmlDoc;
    XMLDocument xslDoc;
    XMLDocument resDoc;
    URL xslUrl;
    XMLParser parser;
    Locale eLocale;
    Locale defaultLocale = new Locale("en", "US");
    static String eFilename = "oracle.xml.transviewer.mesg.UserInterface";

    ResourceBundle resBundle;
    String msg1 = "XSL buffer stylesheet applied to the XML buffer data";
    String msg2 = "Process XSL error: ";
    String xmlTabName = "XML";
    String xslTabName = "XSL";
    String transformTabName = "Transform";

    public XMLTransformPanel()
    {
        // Labels are localized first because addElements uses them as tab titles.
        loadText();

        try
        {
            // Any failure while building the tabs is printed, and construction continues with
            // whatever was added.
            addElements();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void addElements() throws Exception
    {
        tabmain.add(xmlTabName, xmlPanel);
        tabmain.add(xslTabName, xslPanel);
        tabmain.add(transformTabName, resPanel);
        // The result panel gets no save, DB load or DB submit action, and the XSL panel gets no DB
        // submit action.
        resPanel.disableSave();
        resPanel.disableDBLoad();
        resPanel.disableDBSubmit();
        xslPanel.disableDBSubmit();
        tabmain.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                tabmainChanged(e);
            }
        });

        addComponentListener(new ComponentListener()
        {
            public void componentHidden(ComponentEvent e)
            {
            }

            public void componentMoved(ComponentEvent e)
            {
            }

            public void componentResized(ComponentEvent e)
            {
                componentIsResized(e);
            }

            public void componentShown(ComponentEvent e)
            {
            }
        });

        tabmain.setPreferredSize(new Dimension(520, 580));
        tabmain.setSelectedIndex(0);
        add(tabmain);
        doLayout();
        show();
    }

    /**
     * The tab pane is kept one pixel smaller than this panel in each dimension.
     */
    void componentIsResized(ComponentEvent ce)
    {
        Dimension d = this.getSize();
        d.width--;
        d.height--;
        tabmain.setPreferredSize(d);
        this.updateUI();
    }

    private void loadText()
    {
        try
        {
            // Falls back to en_US when no locale can be obtained yet during construction.
            eLocale = getLocale();
        } catch (IllegalComponentStateException icse)
        {
            eLocale = defaultLocale;
        }
        try
        {
            resBundle = ResourceBundle.getBundle(eFilename, eLocale);
            msg1 = resBundle.getString("T001");
            msg2 = resBundle.getString("T002");
            xmlTabName = resBundle.getString("T003");
            xslTabName = resBundle.getString("T004");
            transformTabName = resBundle.getString("T005");
        } catch (Exception e)
        {
        }
    }

    /**
     * Indices follow the order in addElements: 0 is XML, 1 is XSL and 2 is the transform result.
     */
    void tabmainChanged(ChangeEvent e)
    {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        int index = tabbedPane.getSelectedIndex();

        if (index == 0)
        {
            tabbedPane.setSelectedIndex(index);
            xmlPanel.dbPanel.listXMLTypeNames();
            xmlPanel.dbPanel.listXMLTypeTables();
        }
        if (index == 1)
        {
            tabbedPane.setSelectedIndex(index);
            xslPanel.dbPanel.listXMLTypeNames();
            xslPanel.dbPanel.listXMLTypeTables();
        }
        if (index == 2)
        {
            resPanel.dbPanel.listXMLTypeNames();
            resPanel.dbPanel.listXMLTypeTables();
            // Short-circuiting means a buffer is reparsed only when it is modified; a failed or
            // empty reparse sends the user back to that buffer's tab and skips the transform.
            if (xmlPanel.getxmlModified() && !xmlPanel.parseAndSet())
            {
                tabbedPane.setSelectedIndex(0);
            } else if (xslPanel.getxslModified() && !xslPanel.parseAndSet())
            {
                tabbedPane.setSelectedIndex(1);
            } else if (xmlPanel.getxmlModified()
                       || xslPanel.getxslModified()
                       || resPanel.getresModified())
            {
                // Reached only when at least one of the three panels reports a change; otherwise
                // the previous result stays shown.
                XSLProcessor processor = new XSLProcessor();

                xmlDoc = xmlPanel.getDocument();
                // Returning here for a missing document leaves the modified flags set, so the next
                // visit tries again.
                if (xmlDoc == null)
                {
                    tabbedPane.setSelectedIndex(0);
                    return;
                }

                xslDoc = xslPanel.getDocument();
                if (xslDoc == null)
                {
                    tabbedPane.setSelectedIndex(1);
                    return;
                }

                xslUrl = xslPanel.getXSLURL();

                try
                {
                    XSLStylesheet xsl = new XSLStylesheet(xslDoc, xslUrl);

                    // Process XSL and obtain the document
                    XMLDocumentFragment docf = processor.processXSL(xsl, xmlDoc);
                    // The transform returns a fragment, so it is wrapped in a new XMLDocument
                    // before being shown.
                    resDoc = new XMLDocument();
                    resDoc.appendChild(docf);
                    resPanel.conData.dataSourceString = msg1;
                    resPanel.errTextPane.setText(msg1);
                    resPanel.setDocument(resDoc);
                    resPanel.tabxml.setSelectedIndex(4);
                    tabbedPane.setSelectedIndex(index);
                    resPanel.tabxml.setEnabledAt(0, true);
                    resPanel.tabxml.setEnabledAt(1, true);
                    resPanel.tabxml.setEnabledAt(2, true);
                    resPanel.tabxml.setEnabledAt(3, true);
                    resPanel.tabxml.setEnabledAt(4, true);
                    resPanel.tabxml.setEnabledAt(5, false);
                } catch (Exception ex)
                {
                    resPanel.tabxml.setEnabledAt(0, true);
                    resPanel.tabxml.setEnabledAt(1, true);
                    resPanel.tabxml.setEnabledAt(2, false);
                    resPanel.tabxml.setEnabledAt(3, false);
                    resPanel.tabxml.setEnabledAt(4, false);
                    resPanel.tabxml.setEnabledAt(5, true);
                    // On failure the XML and XSL panels are left as they are; only the result
                    // panel shows the error.
                    resPanel.errTextPane.setText(msg2 + "\n" + ex.toString());
                    resPanel.tabxml.setSelectedIndex(5);
                }
                // Cleared after success and failure alike, so a failed transform is not retried
                // until a panel changes again.
                xmlPanel.setxmlModified(false);
                xslPanel.setxslModified(false);
                resPanel.setresModified(false);
            }
        }
    }
}
