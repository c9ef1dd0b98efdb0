/*
 * Describes the XMLTransformPanel bean to builder tools: it exposes no properties and supplies
 * four icons, chosen by kind and loaded by file name relative to this class.
 */
package oracle.xml.xmltypebean;

import java.awt.Image;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XMLTransformPanelBeanInfo extends SimpleBeanInfo
{
    /**
     * Loads XMLTransformPanel by name once and caches it in the static field; a missing class
     * surfaces as NoClassDefFoundError.
     */
    Class beanClass = XMLTransformPanelBeanInfo.xmlTransformPanelClass != null ? XMLTransformPanelBeanInfo.xmlTransformPanelClass : (XMLTransformPanelBeanInfo.xmlTransformPanelClass = classForName("oracle.xml.xmltypebean.XMLTransformPanel"));

    String iconColor16x16Filename = "trpan16c.gif";
    String iconColor32x32Filename = "trpan32c.gif";
    String iconMono16x16Filename = "trpan16m.gif";
    String iconMono32x32Filename = "trpan32m.gif";

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // An empty array declares no properties, whereas null would ask introspection to find them
        // by reflection.
        return new PropertyDescriptor[] {};
    }

    public Image getIcon(int iconKind)
    {
        // Any other icon kind returns null, meaning no icon.
        switch (iconKind)
        {
            case ICON_COLOR_16x16:
                return loadImage(iconColor16x16Filename);

            case ICON_COLOR_32x32:
                return loadImage(iconColor32x32Filename);

            case ICON_MONO_16x16:
                return loadImage(iconMono16x16Filename);

            case ICON_MONO_32x32:
                return loadImage(iconMono32x32Filename);
        }

        return null;
    }

    static Class xmlTransformPanelClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
