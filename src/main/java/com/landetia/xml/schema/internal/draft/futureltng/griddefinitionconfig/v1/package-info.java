/**
 * Sets the XML namespace for this package's JAXB bindings; with QUALIFIED, child elements must
 * also be namespace-qualified when read or written.
 */
@XmlSchema(namespace = "http://xml.landetia.com/schema/internal/draft/futureLtng/gridDefinitionConfig/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
