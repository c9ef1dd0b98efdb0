/*
 * Bean descriptor for XMLCompress that resolves its class once, caching it in a static field, and
 * reports no properties.
 */
package oracle.xml.xmlcompbean;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XMLCompressBeanInfo extends SimpleBeanInfo {
  
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  static Class xmlCompressClass;

  Class beanClass = (xmlCompressClass != null) ? xmlCompressClass :
    (xmlCompressClass = classForName("oracle.xml.xmlcompbean.XMLCompress"));
    
  /**
   * Returns an empty array rather than null, so introspection finds no properties for the bean.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    return new PropertyDescriptor[0];
  }
}
