/*
 * Describes the bean to JavaBeans introspection, reporting no properties and resolving the panel
 * class by name on first use.
 */
package oracle.xml.xmltypebean;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XMLTypeAccessBeanInfo extends SimpleBeanInfo {
    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return new PropertyDescriptor[0];
    }

    /**
     * Resolves the panel class once into the static field; a missing class is thrown as
     * NoClassDefFoundError.
     */
    Class beanClass = 
       (xmlTransformPanelClass != null) 
    ? xmlTransformPanelClass 
    : (xmlTransformPanelClass = 
       classForName("oracle.xml.xmltypebean.XMLTransformPanel"));
    static Class xmlTransformPanelClass;
}
