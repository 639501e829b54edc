package com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FutureLightningMainConfig }
     * 
     */
    public FutureLightningMainConfig createFutureLightningMainConfig() {
        // Returns an empty config in which strings, enums and dates are null, ints are 0, booleans
        // are false, and both lists are null until their getters create them. A JAXBContext built
        // from this package finds the class through this registry.
        return new FutureLightningMainConfig();
    }

}
