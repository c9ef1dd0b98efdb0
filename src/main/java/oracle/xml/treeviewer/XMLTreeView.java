/*
 * Mirrors a DOM document as a Swing tree. setXMLDocument replaces the tree's whole model with one
 * that createNode builds. createNode recurses over every child, so each DOM node, the document
 * node included, gets one tree entry whose text comes from label.
 */
package oracle.xml.treeviewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows a document as a tree with one entry for each node: elements with their attributes, and
 * the text of the other nodes.
 */
public class XMLTreeView extends JPanel {
  /**
   * Until a document is set, the tree holds only an empty root.
   */
  JTree tree = new JTree(new DefaultMutableTreeNode());

  public XMLTreeView() {
    super(new BorderLayout());
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  public void setXMLDocument(Document doc) {
    tree.setModel(new DefaultTreeModel(createNode(doc)));
  }

  static DefaultMutableTreeNode createNode(Node node) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(label(node));
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      treeNode.add(createNode(child));
    return treeNode;
  }

  static String label(Node node) {
    // An element shows its name and then its attributes in map order, so <person id="1"> becomes
    // person id="1". Attributes are not DOM children, so they get no entries of their own.
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      StringBuffer sb = new StringBuffer(node.getNodeName());
      NamedNodeMap attributes = node.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
        sb.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
          .append(attributes.item(i).getNodeValue()).append('"');
      return sb.toString();
    }
    // Other nodes show their trimmed value. A node with no value, such as the document node, shows
    // its name instead, and whitespace-only text still gets an entry with an empty label.
    return node.getNodeValue() == null ? node.getNodeName() : node.getNodeValue().trim();
  }
}
