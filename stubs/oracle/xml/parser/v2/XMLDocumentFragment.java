// Stand-in for the XML parser library's document fragment: the node that a transformation fills.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl {
  XMLDocumentFragment(XMLDocument owner) {
    super(owner);
  }
}
