/*
 * Turns XML text into a compact binary form and back, through either a DOM path or a SAX path. The
 * DOM path parses the text (from a stream, string, CLOB or XMLType) into an XMLDocument and writes
 * it with writeExternal to an ObjectOutputStream over the binary output stream; expanding reads it
 * back with readExternal and can print it to a text stream. The SAX path passes parse events to a
 * CXMLHandlerBase that writes to the binary stream. Callers must set the streams through the
 * setters, or use the File overloads, which open them and record sizes for getCompPercent.
 */
package oracle.xml.xmlcompbean;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;
import oracle.xml.comp.CXMLHandlerBase;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * Stream fields are transient, so they are not kept across serialization and must be set again
 * with the setters before the next compress or expand.
 */
public class XMLCompress implements Serializable {
   
  /**
   * Holds the last parsed, given or expanded document; each DOM compress replaces it and each
   * expand starts from a fresh one.
   */
  private XMLDocument doc;
  private transient OutputStream binos;
  private transient OutputStream txtos;
  private transient InputStream binis; 
  private transient InputStream txtis;
  
  /**
   * Recorded only by the File overloads of compress; txtif and binof give the sizes stored below.
   */
  private File   txtif;
  private File   txtof;
  private File   binif;
  private File   binof;
  
  /**
   * Set only by the File compress overloads, and read by getCompPercent; both stay zero otherwise.
   */
  private long   textSize;
  private long   compSize;
  
  /**
   * Upper bound, in characters, of each CLOB read in DOMCompress(CLOB).
   */
  private static int CLOB_MAXVAL = 30000;

  public XMLCompress ( ) {
    doc     = new XMLDocument();
    binos   = null;
    binis   = null;
    txtis   = null;
    txtos   = null;
  }
   
  /**
   * Needs txtis and binos set first; parses non-validating, dropping ignorable whitespace and
   * keeping CDATA sections, then hands the tree to DOMCompress(XMLDocument).
   */
  public void DOMCompress() throws XMLParseException,SAXException,IOException {
    DOMParser parser = new DOMParser();
    // non-validating
    parser.setValidationMode(0);
    parser.setPreserveWhitespace(false);
    parser.retainCDATASection(true);

    parser.parse(txtis);
    doc =  parser.getDocument();

    // call method to compress from XMLDocument
    DOMCompress(doc);
  }
  
  public void DOMCompress(File txtif, File binof) throws IOException,
                                                         XMLParseException,
                                                         SAXException,
                                                         SQLException {
    this.txtif = txtif;
    // Text size is read before compressing so getCompPercent can compare it with the output size.
    textSize = this.txtif.length();
    this.binof = binof;
    setXmlTextInputStream(new FileInputStream(txtif));
    setBinOutputStream(new FileOutputStream(binof));
    try {
      DOMCompress();
    } finally {
      // Only the text input is closed here, because DOMCompress(XMLDocument) already closes the
      // binary output.
      txtis.close();
    }
    // Measured after the output stream is closed, so the file length counts every written byte.
    compSize = this.binof.length();
  }
  
  public void DOMCompress(InputStream txtis) throws XMLParseException,
                                                    SAXException,
                                                    IOException {
    setXmlTextInputStream(txtis);
    DOMCompress();                                                     
  }
  
  public void DOMCompress(String txt) throws XMLParseException,
                                              SAXException,
                                              IOException {
    // Same parser settings as the stream version, but the text comes from a StringReader.
    DOMParser parser = new DOMParser();
    StringReader sr = new StringReader(txt);
    parser.setValidationMode(0);
    parser.setPreserveWhitespace(false);
    parser.retainCDATASection(true);
    parser.parse(sr);
    doc =  parser.getDocument();
    
    // call method to compress from XMLDocument
    DOMCompress(doc);
  }
  
  public void DOMCompress(CLOB clob) throws XMLParseException,
                                            SAXException,
                                            IOException,
                                            SQLException {
    StringBuffer sb = new StringBuffer(1000);                                          
    long lobLength = clob.length();
    // CLOB positions start at 1, hence i+1; for a length of 70000 the reads are 30000 at 1, 30000
    // at 30001, then 10000 at 60001, the last taking the remainder.
    int  maxLength = CLOB_MAXVAL;
    // read the CLOB in chunks of at most maxLength characters
    for ( int i=0; i < lobLength; i+=maxLength) 
      sb.append(clob.getSubString(i+1, ((lobLength-i-maxLength)>=0) ? maxLength : ((int)(lobLength-i))));
    DOMCompress(sb.toString());
  }  
  
  public void DOMCompress(XMLType xmld) throws IOException,
                                               XMLParseException,
                                               SAXException,
                                               SQLException {
    // call method to compress from XML Text
    DOMCompress(xmld.getStringVal());
  }
  
  /**
   * The document is written to an ObjectOutputStream wrapped around binos, and both are closed, so
   * a fresh output stream must be set before the next compress.
   */
  public void DOMCompress(XMLDocument doc) throws IOException {
    setXMLDocument(doc);
    ObjectOutputStream oos = new ObjectOutputStream(binos);
    this.doc.writeExternal( oos );
    oos.close();
    binos.close();
  }
  
  public void DOMExpand() throws IOException, EOFException, ClassNotFoundException {
    // Reset first so readExternal fills an empty document instead of adding to the previous one.
    resetXMLDoc();
    ObjectInputStream ois = new ObjectInputStream(binis);
    doc.readExternal( ois );
    ois.close();
    // Without a text output stream the expanded tree is only reachable through getXMLDocument.
    if (txtos != null) {
      txtos.flush();
      doc.print(txtos);
      txtos.close();
    }
  }

  public void DOMExpand(File binif, File txtof) throws IOException,
                                                       XMLParseException,
                                                       SQLException,
                                                       ClassNotFoundException {   
    this.setBinInputStream(new FileInputStream(binif));
    this.setXmlTextOutputStream(new FileOutputStream(txtof));                   
    this.DOMExpand();
  }
  
  public void DOMExpand(InputStream binis) throws IOException,
                                                  EOFException, 
                                                  ClassNotFoundException {        
    this.setBinInputStream(binis);
    this.DOMExpand();                                               
  }
  
  public void DOMExpand(BLOB blob) throws SQLException,
                                          IOException,
                                          EOFException, 
                                          ClassNotFoundException {        
    // The BLOB's binary stream becomes the input for the shared expand path.
    this.setBinInputStream(blob.getBinaryStream());
    this.DOMExpand();                                               
  }
  
  public void SAXCompress(File txtif, File binof) throws IOException,
                                                         XMLParseException,
                                                         SAXException {
    this.txtif = txtif;
    textSize = this.txtif.length();
    this.binof = binof;
    setXmlTextInputStream(new FileInputStream(txtif));
    setBinOutputStream(new FileOutputStream(binof));
    try {
      SAXCompress(txtis);
    } finally {
      // Both streams are closed here, because SAXCompress(InputStream) closes neither.
      txtis.close();
      binos.close();
    }
    compSize = this.binof.length();
  }
  
  public void SAXCompress(InputStream txtis) throws SAXException,
                                                    XMLParseException,
                                                    IOException {
    ObjectOutputStream oos = new ObjectOutputStream(binos);
    // The handler is built on the object stream and set as both document handler and entity
    // resolver, so parse events reach it; binos must already be set.
    CXMLHandlerBase handler = new CXMLHandlerBase(oos);
    SAXParser sp = new SAXParser();
    sp.setDocumentHandler(handler);
    sp.setEntityResolver(handler);
    sp.setValidationMode( 0 );
    sp.parse(txtis);
  } 

  /**
   * Same as the stream version but parses from a StringReader; the caller closes binos.
   */
  public void SAXCompress(String txt) throws SAXException,
                                             XMLParseException,
                                             IOException {
                                                     
    ObjectOutputStream oos = new ObjectOutputStream(binos);
    CXMLHandlerBase handler = new CXMLHandlerBase(oos);
    StringReader sr = new StringReader(txt);
    SAXParser sp = new SAXParser();
    sp.setDocumentHandler(handler);
    sp.setEntityResolver(handler);
    sp.setValidationMode( 0 );
    sp.parse(sr);
  }
  
  public float getCompPercent() {
    float compPer = 0f;
    // Percentage saved, or 0 when either size is unknown; text 1000 bytes and output 400 give
    // (1000-400)/1000*100 = 60, and a larger output gives a negative value.
    if ( (textSize != 0) && (compSize != 0) )
      compPer = (((float)textSize - (float)compSize) / (float)textSize) * 100;
    return compPer;
  }
  
  /**
   * Prints the current document into a string, returning an empty string when doc is null.
   */
  String getXMLData() throws IOException {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    if (doc != null) {
      doc.print(pw);
    }
    String doctxt = sw.toString();
    sw.flush();
    return doctxt;
  }

  public XMLDocument getXMLDocument() {
    return doc;
  }

  private void resetXMLDoc() {
    doc = new XMLDocument();
  }
  
  public void setBinInputStream(InputStream binis) {
    this.binis = binis;
  }
  
  public void setBinOutputStream(OutputStream binos) {
    this.binos = binos;
  }
    
  public void setXMLDocument(XMLDocument doc) {
    this.doc = doc;
  }
  
  public void setXmlTextInputStream(InputStream txtis) {
    this.txtis = txtis;
  }
  
  public void setXmlTextOutputStream(OutputStream txtos) {
    this.txtos = txtos;
  }
}
